/*
 * Collects stock lines as ready-made XML text and wraps them with the client id and field into the
 * tail of a request. Each addStock call appends one STOCK element in call order. buildXml then
 * places all of them after the header values.
 */
package SYNC_LIVE;

import java.util.LinkedList;

public class Push_Inventory {

    String ID_CLIENT;
    String FIELD;

    LinkedList<Stock> listStock;

    public Push_Inventory(String ID_CLIENT, String FIELD) {
        this.ID_CLIENT = ID_CLIENT;
        this.FIELD = FIELD;
        this.listStock = new LinkedList<>();
    }

    /**
     * Emits closing </header> and </request> tags but no opening ones, so it is only the end of a
     * request. With no addStock calls, no STOCK elements appear.
     */
    public String buildXml() {
        return "<ID_CLIENT>" + ID_CLIENT + "</ID_CLIENT>\n<FIELD>" + FIELD + "</FIELD>\n</header>\n" + stocklines + "</request>";
    }

    String stocklines = "";

    /**
     * Each call adds to stocklines, so calling it twice with the same code writes two STOCK
     * elements.
     */
    public void addStock(String CODE, String LOT, String DATE_EXP, String DEPOT, String BON, int QUANTITE, double PRIX, double PRIX_DE_REVIENT, String FRSS, String FAB) {
        Stock line = new Stock(CODE, LOT, DATE_EXP, DEPOT, BON, QUANTITE, PRIX, PRIX_DE_REVIENT, FRSS, FAB);
        this.stocklines = this.stocklines + "<STOCK>\n" + "<CODE>" + line.CODE + "</CODE>\n" + "<QUANTITE>" + line.QUANTITE + "</QUANTITE>\n" + "<PRIX>" + line.PRIX + "</PRIX>\n" + "<PRIX_DE_REVIENT>" + line.PRIX_DE_REVIENT + "</PRIX_DE_REVIENT>\n" + "<LOT>" + line.LOT + "</LOT>\n" + "<DATE_EXP>" + line.DATE_EXP + "</DATE_EXP>\n" + "<DEPOT>" + line.DEPOT + "</DEPOT>\n" + "<SUPPLIER>" + line.FRSS + "</SUPPLIER>\n" + "<FABRICANT>" + line.FAB + "</FABRICANT>\n" + "</STOCK>\n";
    }

    /**
     * A non-static inner class, so each Stock needs an enclosing Push_Inventory; addStock supplies
     * one.
     */
    public class Stock {

        String CODE;
        String LOT;
        String DATE_EXP;
        String DEPOT;
        String BON;
        String FRSS;
        String FAB;
        int QUANTITE;
        double PRIX;
        double PRIX_DE_REVIENT;

        public Stock(String CODE, String LOT, String DATE_EXP, String DEPOT, String BON, int QUANTITE, double PRIX, double PRIX_DE_REVIENT, String FRSS, String FAB) {
            this.CODE = CODE;
            this.LOT = LOT;
            this.BON = BON;
            this.DATE_EXP = DATE_EXP;
            this.DEPOT = DEPOT;
            this.QUANTITE = QUANTITE;
            this.PRIX = PRIX;
            this.PRIX_DE_REVIENT = PRIX_DE_REVIENT;
            this.FRSS = FRSS;
            this.FAB = FAB;
        }

    }
}
