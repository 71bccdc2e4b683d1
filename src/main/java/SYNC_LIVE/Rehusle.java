/*
 * Reads invoice, refund, delivery, journal and stock rows through JDBC statements and turns them
 * into Push_Transaction, Push_Expenses and Push_Inventory objects or into concatenated text ready
 * to post. For live sync, getEjLive or getBulkEjLive first groups line rows into an array indexed
 * by transaction id, and getTransactionLive then copies header fields onto those groups and
 * batches them under a character budget. getTransactionToSend and getDeliveries instead run a
 * query supplied by the caller, fetch each header's lines on separate statements, and wrap the
 * joined output in a client header. Every line read goes through getNikiKode. Failures are
 * printed, and whatever was built so far is returned.
 */
package SYNC_LIVE;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.LinkedList;

/**
 * All members are static and the class keeps no state, so each result depends only on the
 * statements and arguments passed in.
 */
public class Rehusle {

    /**
     * Groups every line row with ID_<TABLE> above lastId into one Push_Transaction per id, stored
     * at the index equal to that id. The array holds indices 0 to lastId + fetch, so lastId 100
     * and fetch 50 give 151 slots. A row with a higher id has no slot and is skipped, whatever
     * order the rows come in.
     */
    static public Push_Transaction[] getEjLive(int lastId, int fetch, String TABLE, Statement stateLive, Statement state,  String ID_CLIENT, String FIELD_CLIENT) {
        int leng = fetch + lastId + 1;
        Push_Transaction[] eji = new Push_Transaction[leng];
        try {
            String tableListName = "LIST";
            // Only "REFUND" switches to REFUND_LIST; any other value, null included, reads LIST. A
            // null TABLE still builds the column name "ID_null".
            if (TABLE != null && TABLE.equals("REFUND")) {
                tableListName = "REFUND_LIST";
            }
            // The query has no upper id bound and no ORDER BY, so every row above lastId is read
            // and the slot check below drops the ones that do not fit.
            String sql = " select * from APP." + tableListName + " WHERE ID_" + TABLE + " > " + lastId;

            try (ResultSet outResult2 = stateLive.executeQuery(sql)) {
                while (outResult2.next()) {
                    if (outResult2.getInt("ID_" + TABLE) >= leng) {
                        continue;
                    }
                    // The first row seen for an id creates its group, and later rows with the same
                    // id append to it, so one Push_Transaction collects all lines of one invoice.
                    if (eji[outResult2.getInt("ID_" + TABLE)] == null) {
                        eji[outResult2.getInt("ID_" + TABLE)] = new Push_Transaction();
                    }
                    Push_TransactionList list = new Push_TransactionList(ID_CLIENT, FIELD_CLIENT, TABLE, outResult2.getString("KEY_INVOICE"), outResult2.getString("CODE_UNI"),
                            outResult2.getString("NUM_LOT"), outResult2.getString("BON_LIVRAISON"), outResult2.getString("DATE_EXP"), outResult2.getInt("ID_" + TABLE),
                            outResult2.getInt("QUANTITE"), outResult2.getDouble("PRICE"), outResult2.getDouble("PRIX_REVIENT"),
                            outResult2.getDouble("TVA"), outResult2.getDouble("ORIGINAL_PRICE"), "");

                    // The lookup runs on the second statement `state` because stateLive's
                    // ResultSet is still being iterated, and re-executing that Statement would
                    // close it.
                    list.NIKI_CODE = getNikiKode(list.CODE_UNI, state);
                    eji[outResult2.getInt("ID_" + TABLE)].addList(list);
                }
            }

        } catch (Throwable e) {
            // Any failure, including a row whose id is negative, only gets logged, and the caller
            // receives the array filled up to the failing row.
            System.out.println("   ex   " + e + "   serverLastTime   " + new Date());
        }
        return eji;
    }
    
        	
    /**
     * Same grouping as getEjLive, restricted to lines still marked MIVOLIA_STATUS 'NO' with ids
     * from min to max inclusive. The array has max + 1 slots, so every id in that range fits.
     */
    static public Push_Transaction[] getBulkEjLive(int max, int min, int fetch, String TABLE, Statement stateLive, Statement state,  String ID_CLIENT, String FIELD_CLIENT) {
        int leng = max + 1;
        Push_Transaction[] eji = new Push_Transaction[leng];
        try {
            String tableListName = "LIST";
            if (TABLE != null && TABLE.equals("REFUND")) {
                tableListName = "REFUND_LIST";
            }
            String sql = "select * from APP." + tableListName + " WHERE MIVOLIA_STATUS = 'NO' AND ID_" + TABLE + " >= " + min + " AND ID_" + TABLE + " <=" + max;
            System.out.println(sql);

            try (ResultSet outResult2 = stateLive.executeQuery(sql)) {
                while (outResult2.next()) {
                    // No bound check is needed here because the WHERE clause keeps every id
                    // between min and max, and the array has max + 1 slots.
                    if (eji[outResult2.getInt("ID_" + TABLE)] == null) {
                        eji[outResult2.getInt("ID_" + TABLE)] = new Push_Transaction();
                    }
                    Push_TransactionList list = new Push_TransactionList(ID_CLIENT, FIELD_CLIENT, TABLE, outResult2.getString("KEY_INVOICE"), outResult2.getString("CODE_UNI"),
                            outResult2.getString("NUM_LOT"), outResult2.getString("BON_LIVRAISON"), outResult2.getString("DATE_EXP"), outResult2.getInt("ID_" + TABLE),
                            outResult2.getInt("QUANTITE"), outResult2.getDouble("PRICE"), outResult2.getDouble("PRIX_REVIENT"),
                            outResult2.getDouble("TVA"), outResult2.getDouble("ORIGINAL_PRICE"), "");
                    
                    // This uses `state`, not stateLive, so the open line ResultSet stays valid.
                    list.NIKI_CODE = getNikiKode(list.CODE_UNI, state);
                    eji[outResult2.getInt("ID_" + TABLE)].addList(list);
                }
            }

        } catch (Throwable e) {
            System.out.println("   ex   " + e + "   serverLastTime   " + new Date());
        }
        return eji;
    }

    /**
     * Returns the pending lines of a single transaction in result order, and an empty list, never
     * null, when there are none or an SQLException occurs. Other exceptions are not caught here.
     */
    static public LinkedList<Push_TransactionList> getEjLiveTransaction(int idTransaction, String TABLE, Statement stateLive, Statement state,  String ID_CLIENT, String FIELD_CLIENT) {
        LinkedList<Push_TransactionList> laList = new LinkedList<>();
        try {
            String tableListName = "LIST";
            if (TABLE != null && TABLE.equals("REFUND")) {
                tableListName = "REFUND_LIST";
            }
            String sql = "select * from APP." + tableListName + " WHERE MIVOLIA_STATUS = 'NO' AND ID_" + TABLE + " = " + idTransaction;
            System.out.println(sql);

            try (ResultSet outResult2 = stateLive.executeQuery(sql)) {
                while (outResult2.next()) {
                    Push_TransactionList list = new Push_TransactionList(ID_CLIENT, FIELD_CLIENT, TABLE, outResult2.getString("KEY_INVOICE"), outResult2.getString("CODE_UNI"),
                            outResult2.getString("NUM_LOT"), outResult2.getString("BON_LIVRAISON"), outResult2.getString("DATE_EXP"), outResult2.getInt("ID_" + TABLE),
                            outResult2.getInt("QUANTITE"), outResult2.getDouble("PRICE"), outResult2.getDouble("PRIX_REVIENT"),
                            outResult2.getDouble("TVA"), outResult2.getDouble("ORIGINAL_PRICE"), "");
                    
                    // The product lookup goes through `state` so that stateLive's open cursor is
                    // not disturbed.
                    list.NIKI_CODE = getNikiKode(list.CODE_UNI, state);
                    laList.add(list);
                }
            }

        } catch (SQLException e) {
            System.out.println("   ex   " + e + "   serverLastTime   " + new Date());
        }
        return laList;
    }
    
        
    /**
     * Every matching LIV_LIST row in result order, and null when no pending row exists. Delivery
     * lines always get TVA 0.0 and an empty transaction key.
     */
    static public LinkedList<Push_TransactionList> getDeliveryTransactionList(int idTransaction, String TABLE, Statement stateLive,  Statement state, String ID_CLIENT, String FIELD_CLIENT) {
      
    	// The table name is fixed whatever TABLE is; TABLE is only copied into each line's
    	// INVOICE_TYPE.
    	String tableListName = "LIV_LIST";
        Push_TransactionList list = null;
        LinkedList<Push_TransactionList> lines = new LinkedList<>();
        
        try {
           
            String sql = "select * from APP." + tableListName + " WHERE MIVOLIA_STATUS = 'NO' AND LIV_ID_INVOICE = " + idTransaction;
           
            System.out.println(sql);

            try (ResultSet outResult2 = stateLive.executeQuery(sql)) {
                while (outResult2.next()) {
                     // LIV_ID_INVOICE fills ID_INVOICE, and the transaction key is left empty
                     // because delivery lines carry none here.
                     list = new Push_TransactionList(ID_CLIENT, FIELD_CLIENT, TABLE, "", outResult2.getString("CODE_UNI"),
                            outResult2.getString("NUM_LOT"), outResult2.getString("BON_LIVRAISON"), outResult2.getString("DATE_EXP"), outResult2.getInt("LIV_ID_INVOICE"),
                            outResult2.getInt("QUANTITE"), outResult2.getDouble("PRICE"), outResult2.getDouble("PRIX_REVIENT"),
                            0.0, outResult2.getDouble("ORIGINAL_PRICE"), "");
                    
                    list.NIKI_CODE = getNikiKode(list.CODE_UNI, state);
                    lines.add(list);
                }
            }

        } catch (SQLException e) {
            System.out.println("   ex   " + e + "   serverLastTime   " + new Date());
        }
        return lines.isEmpty() ? null : lines;
    }

    /**
     * Reads header rows above id in ascending id order and completes the matching pre-built group
     * in EjLive, so a header whose id has no group is skipped. Before each new row it checks the
     * current text plus the last added transaction against maxCharHttpPost. For example, with a
     * limit of 1000, current at 900 chars and a last transaction of 150 chars, 1050 > 1000 returns
     * the batch built so far.
     */
    static public LinkedList<Push_Transaction> getTransactionLive(String table, int id, 
    		Statement statPush, int maxInvoicePost, int maxCharHttpPost, Push_Transaction[] EjLive,  String ID_CLIENT, String FIELD_CLIENT,String PACKAGE) {
        LinkedList<Push_Transaction> packTosend = new LinkedList<>();
        Push_Transaction lotLine = null;

        try {

            String sql = "select * from APP." + table + " WHERE ID_" + table + ">" + id + " and HEURE > '2021-01-01 00:00:00' order by ID_" + table;
            System.out.println(sql);

            try (ResultSet outResult = statPush.executeQuery(sql)) {
                // Holds the built text of every transaction added so far, and only feeds the size
                // check.
                String current = "";
                while (outResult.next()) {
                    // stop once the accumulated payload would exceed the HTTP post limit
                    if (lotLine != null && totalChar(current, lotLine.buildTransaction()) > maxCharHttpPost) {
                        return packTosend;
                    }
                    String NAME_TIER = outResult.getString("NUM_CLIENT");
                    int ID_TRANSACTION = outResult.getInt("ID_" + table);
                    // A header without NUM_CLIENT is logged and skipped, and its group in EjLive
                    // is left untouched.
                    if (NAME_TIER == null) {
                        System.err.println("LINE IS NULL " + ID_TRANSACTION);
                    } else {
                        String EMPLOYE = outResult.getString("EMPLOYE");
                        // String concatenation turns a null timestamp into the text "null" instead
                        // of throwing.
                        String HEURE = "" + outResult.getTimestamp("HEURE");
                        // The ampersand is replaced before the name is placed into the tagged
                        // output.
                        NAME_TIER = NAME_TIER.replaceAll("&", "AND");
                        String KEY_INVOICE = outResult.getString("KEY_INVOICE");
                        String EXT_DATA = outResult.getString("EXTERNAL_DATA").replaceAll("#", "");
                        String MRC = outResult.getString("MRC");
                        String TIN = outResult.getString("TIN");
                        // STATUS and REFERENCE are sent as a single space, not as empty strings.
                        String STATUS = " ";
                        String REFERENCE = " ";
                        double TOTAL_A = outResult.getDouble("TOTAL_A");
                        double TOTAL_B = outResult.getDouble("TOTAL_B");
                        double TOTAL_C = outResult.getDouble("TOTAL_C");
                        double TOTAL_D = outResult.getDouble("TOTAL_D");
                        double TAXE_A = outResult.getDouble("TAXE_A");
                        double TAXE_B = outResult.getDouble("TAXE_B");
                        double TAXE_C = outResult.getDouble("TAXE_C");
                        double TAXE_D = outResult.getDouble("TAXE_D");
                        double CASH = outResult.getDouble("CASH");
                        double CREDIT = outResult.getDouble("CREDIT");

              
                        if (EjLive[ID_TRANSACTION] != null) {

                            // The client number fills all three name slots of
                            // Set_Push_Transaction.
                            EjLive[ID_TRANSACTION].Set_Push_Transaction(ID_CLIENT, FIELD_CLIENT, table, HEURE, EMPLOYE, NAME_TIER, NAME_TIER, NAME_TIER,
                                    EXT_DATA, MRC, TIN, STATUS, REFERENCE, PACKAGE, KEY_INVOICE, ID_TRANSACTION,
                                    TOTAL_A, TOTAL_B, TOTAL_C, TOTAL_D, 
                                    TAXE_A, TAXE_B, TAXE_C, TAXE_D, CASH, CREDIT);

                            current += EjLive[ID_TRANSACTION].buildTransaction();
                            // lotLine remembers the last transaction added so the next row's size
                            // check can measure it.
                            lotLine = EjLive[ID_TRANSACTION];
                            packTosend.add(lotLine);
                        }

                    }
                }
            }

        } catch (Throwable e) {
            // Any failure, including an id past the end of EjLive, ends the batch, and the
            // transactions gathered so far are still returned.
            System.out.println(" getDataSendLive exception thrown:" + e);
        }
        return packTosend;
    }
    
    /**
     * Runs the caller's header query on statPush and builds a fresh Push_Transaction per row. Its
     * lines come from getEjLiveTransaction on statPush2 and statPush3, which keeps statPush's
     * cursor open during the inner queries.
     */
    static public String getTransactionToSend(String table, Statement statPush, Statement statPush2, Statement statPush3,  String ID_CLIENT, String FIELD_CLIENT, String PACKAGE, String sql) {
        String packTosend = "";
        
        try {
            System.out.println(sql);

            try (ResultSet outResult = statPush.executeQuery(sql)) {
                while (outResult.next()) {
                    String NAME_TIER = outResult.getString("NUM_CLIENT");
                    int ID_TRANSACTION = outResult.getInt("ID_" + table);
                    if (NAME_TIER == null) {
                        System.err.println("LINE IS NULL " + ID_TRANSACTION);
                    } else {
                        String EMPLOYE = outResult.getString("EMPLOYE");
                        String HEURE = "" + outResult.getTimestamp("HEURE");
                        NAME_TIER = NAME_TIER.replaceAll("&", "AND");
                        String KEY_INVOICE = outResult.getString("KEY_INVOICE");
                        String EXT_DATA = outResult.getString("EXTERNAL_DATA").replaceAll("#", "");
                        String MRC = outResult.getString("MRC");
                        String TIN = outResult.getString("TIN");
                        String STATUS = " ";
                        String REFERENCE = " ";
                        double TOTAL_A = outResult.getDouble("TOTAL_A");
                        double TOTAL_B = outResult.getDouble("TOTAL_B");
                        double TOTAL_C = outResult.getDouble("TOTAL_C");
                        double TOTAL_D = outResult.getDouble("TOTAL_D");
                        double TAXE_A = outResult.getDouble("TAXE_A");
                        double TAXE_B = outResult.getDouble("TAXE_B");
                        double TAXE_C = outResult.getDouble("TAXE_C");
                        double TAXE_D = outResult.getDouble("TAXE_D");    
                        double CASH = outResult.getDouble("CASH");
                        double CREDIT = outResult.getDouble("CREDIT");

                        Push_Transaction pushTrans = new Push_Transaction();

                        pushTrans.Set_Push_Transaction(ID_CLIENT, FIELD_CLIENT, table, HEURE, EMPLOYE, NAME_TIER, NAME_TIER,NAME_TIER,
                                EXT_DATA, MRC, TIN, STATUS, REFERENCE, PACKAGE, KEY_INVOICE, ID_TRANSACTION,TOTAL_A, TOTAL_B, 
                                TOTAL_C, TOTAL_D, TAXE_A, TAXE_B, TAXE_C, TAXE_D, CASH, CREDIT);

                        // Only lines still marked MIVOLIA_STATUS 'NO' are attached, so a header
                        // whose lines are all sent contributes a transaction with no lines.
                        LinkedList<Push_TransactionList> zeList = getEjLiveTransaction(ID_TRANSACTION, table, statPush2, statPush3, ID_CLIENT, FIELD_CLIENT);

                        for (int i = 0; i < zeList.size(); i++) {
                            pushTrans.addList(zeList.get(i));
                        }

                        // Bulk output is used here, while the live path uses buildTransaction.
                        packTosend +=pushTrans.bulkTransaction(table);
                    }
                }
            }

        } catch (SQLException e) {
            System.out.println(" getDataSendLive exception thrown:" + e);
        }
        String res = "";

        // When nothing was built, the empty string is returned with no header. Otherwise the text
        // starts at the ID_CLIENT element, closes the header before the body and ends with an
        // opening request tag.
        if (!packTosend.isEmpty()) {
            res = "<ID_CLIENT>" + ID_CLIENT + "</ID_CLIENT>\n"
                    + "<FIELD_CLIENT>" + FIELD_CLIENT + "</FIELD_CLIENT>\n"
                    + "<INVOICE_TYPE>" + table + "</INVOICE_TYPE>\n" + "</header>\n" + packTosend + "<request>";
        }

        return res;
    }    
    
    /**
     * A null string counts as zero characters, so totalChar("abc", null) is 3.
     */
    static public int totalChar(String s1, String s2) {
        int len1 = 0, len2 = 0;
        if (null != s1) {
            len1 = s1.length();
        }
        if (null != s2) {
            len2 = s2.length();
        }

        return len1 + len2;
    }

    /**
     * Reads every lot with QTY_LIVE above zero and adds one stock entry per row to a new
     * Push_Inventory. ERP joins LOT with PRIX_VENTE and also reads DEPOT; any other package joins
     * LOT with PRODUCT and reads FABRICANT. Columns 1 to 7 are read by position, so the select
     * lists must keep that order.
     */
    static public Push_Inventory getStockLive(Statement statBackup, String ID_CLIENT, String PACKAGE, Statement stat) {
    	
        Push_Inventory inventory = new Push_Inventory(ID_CLIENT,PACKAGE);
        try {
            // frss is HOME for each lot, unless a POS lot has a BLA0 delivery note that names the
            // supplier.
            String frss = "HOME", DEPO="", FAB="", sql="", LOOK ="PRODUCT" ;
            
            // A null PACKAGE throws here, and the catch below then returns an inventory with no
            // stock added.
            if(PACKAGE.equals("ERP")){
            	
            	sql = "select PRIX,CODE_LOT, QTY_LIVE ,PRIX_REVIENT,  BON_LIVRAISON,"
            			+ "ID_LOTS,DATE_EXP,DEPOT, TARIF  from APP.LOT,APP.PRIX_VENTE WHERE app.lot.code_lot=app.PRIX_VENTE.code   and QTY_LIVE>0 ";
            }else{
            	 // DEPO stays empty, so FABRICANT is the eighth column of the non-ERP select.
            	 FAB =",FABRICANT ";
            	 sql = "select PRIX,CODE_LOT, QTY_LIVE ,REVIENT,  BON_LIVRAISON,"
            			+ "ID_LOTS,DATE_EXP"+DEPO+FAB+" from APP.LOT,APP."+LOOK+" WHERE lot.code_lot="+LOOK+".code   and QTY_LIVE>0 ";
            }
            
            System.out.println(sql);
            
            try (ResultSet out2 = statBackup.executeQuery(sql)) {
                
                while (out2.next()) {
                    // These are reset on each row so a depot, maker or supplier from the previous
                    // lot cannot carry over.
                    String depot="MAIN", fabricant = "";
                    frss = "HOME";
                    // truncate prices to three decimals
                    double prixVente = ((int) (out2.getDouble(1) * 1000.0)) / 1000.0;
                    String code = out2.getString(2);
                    int qtyLive = out2.getInt(3);
                    // Same truncation as the selling price, so 4.56789 becomes 4.567 and -1.2345
                    // becomes -1.234, since the int cast drops digits toward zero.
                    double prixReviens = ((int) (out2.getDouble(4) * 1000.0)) / 1000.0;
                    String bon_livraison = out2.getString(5);
                    String LOT = out2.getString(6);
                    String DATE_EXP =out2.getString(7);
                    
                    // Packages other than ERP and POS keep depot "MAIN" and an empty fabricant.
                    if(PACKAGE.equals("ERP")){
                    	depot = out2.getString(8);
                    
                    }else if(PACKAGE.equals("POS")) fabricant = out2.getString("FABRICANT");
                    
                 // getFrss returns "" when no BON_LIVRAISON row matches, so such a lot gets an
                 // empty supplier instead of HOME.
                 if((PACKAGE.equals("POS")  && bon_livraison.contains("BLA0"))) frss = getFrss(bon_livraison, stat);
                  inventory.addStock(code, LOT, DATE_EXP, depot, bon_livraison, qtyLive, prixVente, prixReviens, frss, fabricant);
                }

            }

        } catch (Throwable e) {
            System.out.println(" . .lot . exception thrown:" + e);
        }
        return inventory;
    }

    /**
     * Reads journal entries above id in NUM_JOURNAL order as "COMPTA" expenses. A batch stops at
     * maxInvoicePost entries, or earlier through the same character check used for transactions.
     */
    static public LinkedList<Push_Expenses> getExpensesLive(int id, Statement statPush, int maxInvoicePost, int maxCharHttpPost,
    		String ID_CLIENT,  String FIELD_CLIENT, String PACKAGE) {
        LinkedList<Push_Expenses> packTosend = new LinkedList<>();
        Push_Expenses lotLine = null;

        try {

            String sql = "select * from APP.CPT_JOURNAL WHERE NUM_JOURNAL >" + id + " order by NUM_JOURNAL";
            System.out.println(sql);

            try (ResultSet outResult = statPush.executeQuery(sql)) {
                int i = 0;
                String current = "";
                // next() runs before the count test, so when the cap is hit the cursor has already
                // moved one row past the last entry added.
                while (outResult.next() && i < maxInvoicePost) {
                    if (lotLine != null && totalChar(current, lotLine.buildTransaction()) > maxCharHttpPost) {
                        return packTosend;
                    }
                    // The columns are passed positionally, so the constructor's argument order
                    // must match this mapping exactly.
                    Push_Expenses expense = new Push_Expenses(ID_CLIENT, FIELD_CLIENT, "COMPTA", outResult.getString("HEURE"), outResult.getString("NOM_UTILISATEUR"),
                                                outResult.getString("NUM_TIERS"), outResult.getString("LIBELLE"), outResult.getString("COMPTE_DEBIT"),
                    					outResult.getString("COMPTE_CREDIT"), outResult.getString("ID_JOURNAUX"), outResult.getString("PROFIT_CENTER"),
                    					outResult.getInt("NUM_JOURNAL"), outResult.getDouble("MONTANT_DEBIT"), outResult.getDouble("MONTANT_CREDIT"));
                    
                    current += expense.buildTransaction();
                    lotLine = expense;
                    packTosend.add(expense);
                    i++;
                }
            }

        } catch (Throwable e) {
            System.out.println(" getDataSendLive exception thrown:" + e);
        }
        return packTosend;
    }

    static public String xmlTransactions(LinkedList<Push_Transaction> invoices) {
        // Joins the built text of each transaction in list order; an empty list gives "".
        return invoices.stream().map((line) -> line.buildTransaction()).reduce("", String::concat);
    }

    static public String xmlExpenses(LinkedList<Push_Expenses> invoices) {
        return invoices.stream().map((line) -> line.buildTransaction()).reduce("", String::concat);
    }

    /**
     * Returns the NUM_CLIENT for a delivery note, using a new statement on stat's connection. If
     * several rows match, the last one read wins, and "" comes back when none match or on
     * SQLException.
     */
    static public String getFrss(String bon, Statement stat) {

        String frss = "";

        try {

             String sql = "select NUM_CLIENT from app.BON_LIVRAISON where BON_LIVRAISON = ?";
            try (PreparedStatement ps = stat.getConnection().prepareStatement(sql)) {
                ps.setString(1, bon);
                ResultSet outRes = ps.executeQuery();

                while (outRes.next()) {

                    frss = outRes.getString(1);

                }
            }

        } catch (SQLException ex) {

            System.err.println(">>" + ex);
        }

        return frss;

    }

    /**
     * The caller's sql must return LIV_ID_INVOICE, NUM_CLIENT, HEURE, TOTAL, EMPLOYE, STATE and
     * REFERENCE. Lines are read through stat2 and product codes through stat3, so stat's cursor
     * stays open throughout.
     */
    static public String getDeliveries(Statement stat, Statement stat2, Statement stat3, String table, String id_client, String field_client, String sql) {

        String packTosend = "";

        try {

            ResultSet outResult = stat.executeQuery(sql);

            while (outResult.next()) {

                int livId = outResult.getInt("LIV_ID_INVOICE");
                String numClient = outResult.getString("NUM_CLIENT");
                String heure = outResult.getString("HEURE");
                double total = outResult.getDouble("TOTAL");
                String employe = outResult.getString("EMPLOYE");
                String state = outResult.getString("STATE");
                String reference = outResult.getString("REFERENCE");
                
                // STATE is passed in two argument positions of this constructor.
                Push_Transaction pushTrans = new Push_Transaction(id_client, heure, state, numClient, state, reference, livId, total, employe);

                // This is null when the delivery has no line still marked MIVOLIA_STATUS 'NO', and
                // the loop then throws.
                LinkedList<Push_TransactionList> lines = getDeliveryTransactionList(livId, table, stat2, stat3, id_client, field_client);

                for (Push_TransactionList list : lines) {
                    pushTrans.addDelivList(list);
                }
                // Deliveries use their own builder, and the output is wrapped the same way as in
                // getTransactionToSend.
                packTosend += pushTrans.buildDelivTransaction(table);

            }

        } catch (SQLException e) {
            System.err.println("error : " + e);
        }

       
        String res = "";
        if (!packTosend.isEmpty()) {

            res = "<ID_CLIENT>" + id_client + "</ID_CLIENT>\n"
                    + "<FIELD_CLIENT>" + field_client + "</FIELD_CLIENT>\n"
                    + "<INVOICE_TYPE>" + table + "</INVOICE_TYPE>\n" + "</header>\n" + packTosend + "<request>";
        }

        return res;
    }
    
    /**
     * Returns the first NIKI_CODE found for the item code, and "NA" when no product row matches or
     * an SQLException occurs. A matching row with a null NIKI_CODE returns null, not "NA".
     */
    static public String getNikiKode(String itemCode, Statement stat) {

    	String nikiKode = "NA";
        
        try {

        	String sql = "SELECT niki_code FROM app.PRODUCT where CODE = ?";
            
        	// A separate prepared statement on the same connection leaves stat's own open
        	// ResultSet untouched.
        	try (PreparedStatement ps = stat.getConnection().prepareStatement(sql)) {
        		ps.setString(1, itemCode);
        		ResultSet out = ps.executeQuery();
            
        		if(!out.next()){
        			return nikiKode;
        	
        		}else {
        		
        			return out.getString("NIKI_CODE");
        		}
        	}

        } catch (SQLException E) {
        	
            System.err.println("ERROR: "+E);
            return nikiKode;
           
        }
    }

   
}
