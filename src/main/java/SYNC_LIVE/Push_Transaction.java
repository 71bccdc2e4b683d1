/*
 * Models one invoice header and its line items for sending as XML. Header fields come from a
 * constructor or Set_Push_Transaction. addList or addDelivList then appends each line to the
 * ibyacurujwe text, and addList also adds to the sales and cost totals. buildTransaction,
 * bulkTransaction and buildDelivTransaction read that state only when called, so every line must
 * be added before building. checkSum compares the summed lines with TOTAL_A to TOTAL_D and is
 * written into the BALANCED tag.
 */
package SYNC_LIVE;

import java.util.LinkedList;

public class Push_Transaction {

    String ID_CLIENT;
    String FIELD_CLIENT;
    String INVOICE_TYPE;
    String HEURE;
    String EMPLOYE;
    String ID_TIER;
    String NAME_TIER;
    String GROUP_TIER;
    String EXT_DATA;
    String MRC;
    String TIN;
    String STATUS;
    String REFERENCE;
    String PACKAGE;
    String KEY_TRANSACTION;
    int ID_INVOICE;
    /**
     * Read only by buildDelivTransaction and set only by the nine-argument constructor.
     */
    double TOTAL;
    double TOTAL_A;
    double TOTAL_B;
    double TOTAL_C;
    double TOTAL_D;
    double TAXE_A;
    double TAXE_B;
    double TAXE_C;
    double TAXE_D;
    double CASH;
    double CREDIT;

    /**
     * Grows by quantity times cost price in addList; starts at 0.
     */
    double TOTAL_COST;
    /**
     * Filled by addList only; addDelivList leaves it unchanged.
     */
    LinkedList<Push_TransactionList> lesTransactions;

    /**
     * Creates only the line list; all header fields keep their defaults until Set_Push_Transaction
     * is called.
     */
    public Push_Transaction() {

        this.lesTransactions = new LinkedList<>();
    }

    /**
     * Overwrites the header fields on an existing object and leaves TOTAL and the line
     * accumulators untouched.
     */
    public void Set_Push_Transaction(String ID_CLIENT, String FIELD_CLIENT, String INVOICE_TYPE, String HEURE, String EMPLOYE, String ID_TIER, String NAME_TIER, String GROUP_TIER, String EXT_DATA, String MRC, String TIN, String STATUS, String REFERENCE, String PACKAGE, String KEY_TRANSACTION, int ID_INVOICE, double TOTAL_A, double TOTAL_B, double TOTAL_C, double TOTAL_D, double TAXE_A, double TAXE_B, double TAXE_C, double TAXE_D, double CASH, double CREDIT) {
        this.ID_CLIENT = ID_CLIENT;
        this.FIELD_CLIENT = FIELD_CLIENT;
        this.INVOICE_TYPE = INVOICE_TYPE;
        this.HEURE = HEURE;
        this.EMPLOYE = EMPLOYE;
        this.ID_TIER = ID_TIER;
        this.NAME_TIER = NAME_TIER;
        this.GROUP_TIER = GROUP_TIER;
        this.EXT_DATA = EXT_DATA;
        this.MRC = MRC;
        this.TIN = TIN;
        this.STATUS = STATUS;
        this.REFERENCE = REFERENCE;
        this.PACKAGE = PACKAGE;
        this.KEY_TRANSACTION = KEY_TRANSACTION;
        this.ID_INVOICE = ID_INVOICE;
        this.TOTAL_A = TOTAL_A;
        this.TOTAL_B = TOTAL_B;
        this.TOTAL_C = TOTAL_C;
        this.TOTAL_D = TOTAL_D;
        this.TAXE_A = TAXE_A;
        this.TAXE_B = TAXE_B;
        this.TAXE_C = TAXE_C;
        this.TAXE_D = TAXE_D;
        this.CASH = CASH;
        this.CREDIT = CREDIT;
    }

    /**
     * Sets the same fields as Set_Push_Transaction in one step and also creates the empty line
     * list.
     */
    public Push_Transaction(String ID_CLIENT, String FIELD_CLIENT, String INVOICE_TYPE, String HEURE, String EMPLOYE, String ID_TIER, String NAME_TIER, String GROUP_TIER, String EXT_DATA, String MRC, String TIN, String STATUS, String REFERENCE, String PACKAGE, String KEY_TRANSACTION, int ID_INVOICE, double TOTAL_A, double TOTAL_B, double TOTAL_C, double TOTAL_D, double TAXE_A, double TAXE_B, double TAXE_C, double TAXE_D, double CASH, double CREDIT) {
        this.ID_CLIENT = ID_CLIENT;
        this.FIELD_CLIENT = FIELD_CLIENT;
        this.INVOICE_TYPE = INVOICE_TYPE;
        this.HEURE = HEURE;
        this.EMPLOYE = EMPLOYE;
        this.ID_TIER = ID_TIER;
        this.NAME_TIER = NAME_TIER;
        this.GROUP_TIER = GROUP_TIER;
        this.EXT_DATA = EXT_DATA;
        this.MRC = MRC;
        this.TIN = TIN;
        this.STATUS = STATUS;
        this.REFERENCE = REFERENCE;
        this.PACKAGE = PACKAGE;
        this.KEY_TRANSACTION = KEY_TRANSACTION;
        this.ID_INVOICE = ID_INVOICE;
        this.TOTAL_A = TOTAL_A;
        this.TOTAL_B = TOTAL_B;
        this.TOTAL_C = TOTAL_C;
        this.TOTAL_D = TOTAL_D;
        this.TAXE_A = TAXE_A;
        this.TAXE_B = TAXE_B;
        this.TAXE_C = TAXE_C;
        this.TAXE_D = TAXE_D;
        this.CASH = CASH;
        this.CREDIT = CREDIT;
        this.lesTransactions = new LinkedList<>();
    }

    /**
     * Meant for delivery records, with TOTAL set instead of TOTAL_A to TOTAL_D. It leaves
     * lesTransactions null, so addList, which adds to that list, would throw NullPointerException.
     * addDelivList does not touch the list. TOTAL_A to TOTAL_D stay 0, so checkSum compares the
     * line sum with 0.
     */
    public Push_Transaction(String ID_CLIENT, String HEURE, String ID_TIER, String NAME_TIER, String STATUS, String REFERENCE, int ID_INVOICE, double TOTAL, String EMPLOYE) {
        this.ID_CLIENT = ID_CLIENT;
        this.HEURE = HEURE;
        this.ID_TIER = ID_TIER;
        this.NAME_TIER = NAME_TIER;
        this.STATUS = STATUS;
        this.REFERENCE = REFERENCE;

        this.ID_INVOICE = ID_INVOICE;

        this.TOTAL = TOTAL;
        this.EMPLOYE = EMPLOYE;

    }

    /**
     * These accumulators start at 0 and "" and are only ever appended to in this class, so one
     * object should hold exactly one invoice.
     */
    double checkSumTransactionList = 0;
    String ibyacurujwe = "";

    /**
     * Equal within a thousandth, so line sums 0.1 + 0.2 (0.30000000000000004) match totals of 0.3.
     */
    public boolean checkSum() {
        // With TOTAL_A 5.0, TOTAL_B 2.5 and lines summing to 7.5 the difference is 0 and it
        // returns true; lines summing to 7.51 differ by 0.01 and it returns false.
        return Math.abs(checkSumTransactionList - (this.TOTAL_A + this.TOTAL_B + this.TOTAL_C + this.TOTAL_D)) < 0.001;
    }

    public void addList(Push_TransactionList list) {

        // Quantity 3 at selling price 2.5 and cost price 1.75 adds 7.5 to the line sum and 5.25 to
        // TOTAL_COST.
        checkSumTransactionList = checkSumTransactionList + list.QUANTITY * list.SELLING_PRICE;
        TOTAL_COST += list.QUANTITY * list.COST_PRICE;
        this.lesTransactions.add(list);
        this.ibyacurujwe = this.ibyacurujwe + "<LIST_LINE>\n"
                + "<INVOICE_TYPE>" + list.INVOICE_TYPE + "</INVOICE_TYPE>\n"
                + "<CODE_UNI>" + list.CODE_UNI + "</CODE_UNI>\n"
                + "<NIKI_CODE>" + list.NIKI_CODE + "</NIKI_CODE>\n"
                + "<NUM_LOT>" + list.NUM_LOT + "</NUM_LOT>\n"
                + "<BON_LIVRAISON>" + list.BON_LIVRAISON + "</BON_LIVRAISON>\n"
                + "<DATE_EXP>" + list.DATE_EXP + "</DATE_EXP>\n"
                + "<ID_INVOICE>" + list.ID_INVOICE + "</ID_INVOICE>\n"
                + "<QUANTITY>" + list.QUANTITY + "</QUANTITY>\n"
                + "<SELLING_PRICE>" + list.SELLING_PRICE + "</SELLING_PRICE>\n"
                + "<COST_PRICE>" + list.COST_PRICE + "</COST_PRICE>\n"
                + "<TVA>" + list.TVA + "</TVA>\n"
                + "<ORIGINAL_PRICE>" + list.ORIGINAL_PRICE + "</ORIGINAL_PRICE>\n"
                + "<KEY_TRANSACTION>" + list.KEY_TRANSACTION + "</KEY_TRANSACTION>\n"
                + "<COST_PRICE>" + list.COST_PRICE + "</COST_PRICE>\n"
                + "</LIST_LINE>\n";
    }

    /**
     * Appends the delivery line layout, tagged LIV_ID_INVOICE. It changes neither the line sum nor
     * TOTAL_COST, so checkSum and TOTAL_SALES take no account of these lines.
     */
    public void addDelivList(Push_TransactionList list) {

        this.ibyacurujwe = this.ibyacurujwe + "<LIST_LINE>\n"
                + "<INVOICE_TYPE>" + list.INVOICE_TYPE + "</INVOICE_TYPE>\n"
                + "<NIKI_CODE>" + list.CODE_UNI + "</NIKI_CODE>\n"
                + "<CODE_UNI>" + list.CODE_UNI + "</CODE_UNI>\n"
                + "<NUM_LOT>" + list.NUM_LOT + "</NUM_LOT>\n"
                + "<BON_LIVRAISON>" + list.BON_LIVRAISON + "</BON_LIVRAISON>\n"
                + "<DATE_EXP>" + list.DATE_EXP + "</DATE_EXP>\n"
                + "<LIV_ID_INVOICE>" + list.ID_INVOICE + "</LIV_ID_INVOICE>\n"
                + "<QUANTITY>" + list.QUANTITY + "</QUANTITY>\n"
                + "<SELLING_PRICE>" + list.SELLING_PRICE + "</SELLING_PRICE>\n"
                + "<ORIGINAL_PRICE>" + list.ORIGINAL_PRICE + "</ORIGINAL_PRICE>\n"
                + "<COST_PRICE>" + list.COST_PRICE + "</COST_PRICE>\n"
                + "</LIST_LINE>\n";
    }

    /**
     * Like Push_Inventory.buildXml, it starts at the header values and closes </header> and
     * </request> without opening them. TOTAL_SALES is the accumulated line sum rather than TOTAL_A
     * to TOTAL_D, and BALANCED is computed at this moment.
     */
    public String buildTransaction() {
        return "<ID_CLIENT>" + this.ID_CLIENT + "</ID_CLIENT>\n"
                + "<FIELD_CLIENT>" + this.FIELD_CLIENT + "</FIELD_CLIENT>\n"
                + "<INVOICE_TYPE>" + this.INVOICE_TYPE + "</INVOICE_TYPE>\n"
                + "</header>\n"
                + "<umubiri>\n"
                + "<ID_INVOICE>" + this.ID_INVOICE + "</ID_INVOICE>\n"
                + "<EMPLOYE>" + this.EMPLOYE + "</EMPLOYE>\n"
                + "<HEURE>" + this.HEURE + "</HEURE>\n"
                + "<ID_TIER>" + this.ID_TIER + "</ID_TIER>\n"
                + "<NAME_TIER>" + this.NAME_TIER + "</NAME_TIER>\n"
                + "<GROUP_TIER>" + this.GROUP_TIER + "</GROUP_TIER>\n"
                + "<EXT_DATA>" + this.EXT_DATA + "</EXT_DATA>\n"
                + "<MRC>" + this.MRC + "</MRC>\n"
                + "<TIN>" + this.TIN + "</TIN>\n"
                + "<STATUS>" + this.STATUS + "</STATUS>\n"
                + "<REFERENCE>" + this.REFERENCE + "</REFERENCE>\n"
                + "<TOTAL_A>" + this.TOTAL_A + "</TOTAL_A>\n"
                + "<TOTAL_B>" + this.TOTAL_B + "</TOTAL_B>\n"
                + "<TOTAL_C>" + this.TOTAL_C + "</TOTAL_C>\n"
                + "<TOTAL_D>" + this.TOTAL_D + "</TOTAL_D>\n"
                + "<TAXE_A>" + this.TAXE_A + "</TAXE_A>\n"
                + "<TAXE_B>" + this.TAXE_B + "</TAXE_B>\n"
                + "<TAXE_C>" + this.TAXE_C + "</TAXE_C>\n"
                + "<TAXE_D>" + this.TAXE_D + "</TAXE_D>\n"
                + "<TOTAL_SALES>" + this.checkSumTransactionList + "</TOTAL_SALES>\n"
                + "<TOTAL_COST>" + this.TOTAL_COST + "</TOTAL_COST>\n"
                + "<CASH>" + this.CASH + "</CASH>\n"
                + "<CREDIT>" + this.CREDIT + "</CREDIT>\n"
                + "<PACKAGE>" + this.PACKAGE + "</PACKAGE>\n"
                + "<BALANCED>" + this.checkSum() + "</BALANCED>\n"
                + "<KEY_TRANSACTION>" + this.KEY_TRANSACTION + "</KEY_TRANSACTION>\n"
                + "</umubiri>\n"
                + "<IBYACURUJWE>" + ibyacurujwe + "</IBYACURUJWE>\n"
                + "</request>";
    }

    /**
     * Carries the same body as buildTransaction but wraps it in an element named by table, with no
     * header or request tags. This lets several invoices be joined into one payload.
     */
    public String bulkTransaction(String table) {
        return "<" + table + ">\n"
                + "<umubiri>\n"
                + "<ID_CLIENT>" + this.ID_CLIENT + "</ID_CLIENT>\n"
                + "<ID_INVOICE>" + this.ID_INVOICE + "</ID_INVOICE>\n"
                + "<EMPLOYE>" + this.EMPLOYE + "</EMPLOYE>\n"
                + "<HEURE>" + this.HEURE + "</HEURE>\n"
                + "<ID_TIER>" + this.ID_TIER + "</ID_TIER>\n"
                + "<NAME_TIER>" + this.NAME_TIER + "</NAME_TIER>\n"
                + "<GROUP_TIER>" + this.GROUP_TIER + "</GROUP_TIER>\n"
                + "<EXT_DATA>" + this.EXT_DATA + "</EXT_DATA>\n"
                + "<MRC>" + this.MRC + "</MRC>\n"
                + "<TIN>" + this.TIN + "</TIN>\n"
                + "<STATUS>" + this.STATUS + "</STATUS>\n"
                + "<REFERENCE>" + this.REFERENCE + "</REFERENCE>\n"
                + "<TOTAL_A>" + this.TOTAL_A + "</TOTAL_A>\n"
                + "<TOTAL_B>" + this.TOTAL_B + "</TOTAL_B>\n"
                + "<TOTAL_C>" + this.TOTAL_C + "</TOTAL_C>\n"
                + "<TOTAL_D>" + this.TOTAL_D + "</TOTAL_D>\n"
                + "<TAXE_A>" + this.TAXE_A + "</TAXE_A>\n"
                + "<TAXE_B>" + this.TAXE_B + "</TAXE_B>\n"
                + "<TAXE_C>" + this.TAXE_C + "</TAXE_C>\n"
                + "<TAXE_D>" + this.TAXE_D + "</TAXE_D>\n"
                + "<TOTAL_SALES>" + this.checkSumTransactionList + "</TOTAL_SALES>\n"
                + "<TOTAL_COST>" + this.TOTAL_COST + "</TOTAL_COST>\n"
                + "<CASH>" + this.CASH + "</CASH>\n"
                + "<CREDIT>" + this.CREDIT + "</CREDIT>\n"
                + "<PACKAGE>" + this.PACKAGE + "</PACKAGE>\n"
                + "<BALANCED>" + this.checkSum() + "</BALANCED>\n"
                + "<KEY_TRANSACTION>" + this.KEY_TRANSACTION + "</KEY_TRANSACTION>\n"
                + "</umubiri>\n"
                + "<IBYACURUJWE>" + ibyacurujwe + "</IBYACURUJWE>\n"
                + "</" + table + ">";
    }

    /**
     * A shorter body for deliveries: it writes TOTAL and LIV_ID_INVOICE and leaves out the tax,
     * payment, package and BALANCED fields.
     */
    public String buildDelivTransaction(String table) {
        return "<" + table + ">\n"
                + "<umubiri>\n"
                + "<ID_CLIENT>" + this.ID_CLIENT + "</ID_CLIENT>\n"
                + "<LIV_ID_INVOICE>" + this.ID_INVOICE + "</LIV_ID_INVOICE>\n"
                + "<EMPLOYE>" + this.EMPLOYE + "</EMPLOYE>\n"
                + "<HEURE>" + this.HEURE + "</HEURE>\n"
                + "<ID_TIER>" + this.ID_TIER + "</ID_TIER>\n"
                + "<NAME_TIER>" + this.NAME_TIER + "</NAME_TIER>\n"
                + "<STATUS>" + this.STATUS + "</STATUS>\n"
                + "<REFERENCE>" + this.REFERENCE + "</REFERENCE>\n"
                + "<TOTAL>" + this.TOTAL + "</TOTAL>\n"
                + "</umubiri>\n"
                + "<IBYACURUJWE>" + ibyacurujwe + "</IBYACURUJWE>\n"
                + "</" + table + ">";
    }

}
