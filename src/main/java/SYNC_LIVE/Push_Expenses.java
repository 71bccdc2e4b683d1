/*
 * Holds one journal entry and renders it as the rest of a single request. The constructor only
 * assigns fields, and buildTransaction reads them without changing anything, so it can be called
 * any number of times. The output puts the client, field and type tags before the header is
 * closed. It then wraps the entry's own values in an umubiri element and ends with the closing
 * request tag.
 */
package SYNC_LIVE;

/**
 * One journal (accounting) entry of CPT_JOURNAL, sent in the shape of Push_Transaction.
 */
public class Push_Expenses {

    String ID_CLIENT;
    String FIELD_CLIENT;
    String INVOICE_TYPE;
    String HEURE;
    String EMPLOYE;
    String NUM_TIERS;
    String LIBELLE;
    String COMPTE_DEBIT;
    String COMPTE_CREDIT;
    String ID_JOURNAUX;
    String PROFIT_CENTER;
    /**
     * The entry number is an int, and the two amounts are doubles.
     */
    int NUM_JOURNAL;
    /**
     * Java renders a double in concatenation as Double.toString, so a debit of 300 is sent as
     * 300.0, which is what RehusleTest expects.
     */
    double MONTANT_DEBIT;
    double MONTANT_CREDIT;

    public Push_Expenses(String ID_CLIENT, String FIELD_CLIENT, String INVOICE_TYPE, String HEURE, String EMPLOYE, String NUM_TIERS, String LIBELLE, String COMPTE_DEBIT, String COMPTE_CREDIT, String ID_JOURNAUX, String PROFIT_CENTER, int NUM_JOURNAL, double MONTANT_DEBIT, double MONTANT_CREDIT) {
        this.ID_CLIENT = ID_CLIENT;
        this.FIELD_CLIENT = FIELD_CLIENT;
        this.INVOICE_TYPE = INVOICE_TYPE;
        this.HEURE = HEURE;
        this.EMPLOYE = EMPLOYE;
        this.NUM_TIERS = NUM_TIERS;
        this.LIBELLE = LIBELLE;
        this.COMPTE_DEBIT = COMPTE_DEBIT;
        this.COMPTE_CREDIT = COMPTE_CREDIT;
        this.ID_JOURNAUX = ID_JOURNAUX;
        this.PROFIT_CENTER = PROFIT_CENTER;
        this.NUM_JOURNAL = NUM_JOURNAL;
        this.MONTANT_DEBIT = MONTANT_DEBIT;
        this.MONTANT_CREDIT = MONTANT_CREDIT;
    }

    /**
     * Fields are inserted as they are, with no escaping. Concatenating a null String field writes
     * the text null into its tag. The order here is header fields, then the closing header tag,
     * then the body, so the result can only follow an opened request header.
     */
    public String buildTransaction() {
        return "<ID_CLIENT>" + this.ID_CLIENT + "</ID_CLIENT>\n"
                + "<FIELD_CLIENT>" + this.FIELD_CLIENT + "</FIELD_CLIENT>\n"
                + "<INVOICE_TYPE>" + this.INVOICE_TYPE + "</INVOICE_TYPE>\n"
                + "</header>\n"
                + "<umubiri>\n"
                + "<NUM_JOURNAL>" + this.NUM_JOURNAL + "</NUM_JOURNAL>\n"
                + "<HEURE>" + this.HEURE + "</HEURE>\n"
                + "<EMPLOYE>" + this.EMPLOYE + "</EMPLOYE>\n"
                + "<NUM_TIERS>" + this.NUM_TIERS + "</NUM_TIERS>\n"
                + "<LIBELLE>" + this.LIBELLE + "</LIBELLE>\n"
                + "<COMPTE_DEBIT>" + this.COMPTE_DEBIT + "</COMPTE_DEBIT>\n"
                + "<COMPTE_CREDIT>" + this.COMPTE_CREDIT + "</COMPTE_CREDIT>\n"
                + "<ID_JOURNAUX>" + this.ID_JOURNAUX + "</ID_JOURNAUX>\n"
                + "<PROFIT_CENTER>" + this.PROFIT_CENTER + "</PROFIT_CENTER>\n"
                + "<MONTANT_DEBIT>" + this.MONTANT_DEBIT + "</MONTANT_DEBIT>\n"
                + "<MONTANT_CREDIT>" + this.MONTANT_CREDIT + "</MONTANT_CREDIT>\n"
                + "</umubiri>\n"
                + "</request>";
    }
}
