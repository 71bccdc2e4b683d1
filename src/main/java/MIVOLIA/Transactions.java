/*
 * Sends locally stored rows to a remote service and records the outcome on each row. push_reports
 * runs one round. getTransation picks a batch of rows still marked MIVOLIA_STATUS = 'NO' and has
 * Rehusle build a payload from them. The payload goes out through ZD_CHECKSUM.KoherezaKuIgicu, and
 * updateResponse or updateDeliveryResponse writes each returned status back by row id. A row
 * leaves the 'NO' selection once any other status is written to it. getString reads settings from
 * APP.VARIABLES, used here for the client id and branch.
 */
package MIVOLIA;

import HTTP_URL.Igicu;

import SYNC_LIVE.Push_Inventory;
import SYNC_LIVE.Rehusle;

import ecommerce.Ecommerce;

import java.awt.HeadlessException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Sends rows still marked MIVOLIA_STATUS = 'NO' in batches, then writes the status returned for
 * each row back into the same table.
 */
public class Transactions {

    /**
     * Never returns an empty string. When nothing is built it returns "NOT DATA FOUND".
     */
    public static String getTransation(int counter, String table, String pack, Statement statement, Statement statement2, Statement stat3) {
        String igisubizo = "";
        // Caps the batch: counter 10 gives " FETCH FIRST 10 ROWS ONLY". The query has no ORDER BY,
        // so the database decides which pending rows come first.
        String conditionRange = " FETCH FIRST " + counter + " ROWS ONLY";
        // Read again on every call; an empty string from getString is passed on as is.
        String id_client = getString("id_client", statement);
        String FIELD_CLIENT = "MARKET";
        String sql = "select * from APP." + table + " WHERE MIVOLIA_STATUS = 'NO' " + conditionRange;
        // LIV_INVOICE rows go to getDeliveries; every other table goes to getTransactionToSend,
        // which also receives pack.
        if (table.equals("LIV_INVOICE")) {
            igisubizo = Rehusle.getDeliveries(statement, statement2, stat3, table, id_client, FIELD_CLIENT, sql);
        } else {
            igisubizo = Rehusle.getTransactionToSend(table, statement, statement2, stat3, id_client, FIELD_CLIENT, pack, sql);
        }
        // An empty payload becomes the sentinel that push_reports checks before sending anything.
        if (!igisubizo.isEmpty()) {
            return igisubizo;
        }
        return "NOT DATA FOUND";
    }

    /**
     * Has no row cap: selects every pending row whose heure falls on the day laDate, in ascending
     * id order. It always uses getTransactionToSend, even for LIV_INVOICE. laDate must hold only
     * the date part, because a time is appended to it.
     */
    public static String getTransationInPeriod(String laDate, String table, String pack, Statement statement, Statement stat2, Statement stat3) {
        String igisubizo = "";

        String id_client = getString("id_client", statement);
        String FIELD_CLIENT = "MARKET";
        // quotes doubled so the date stays inside the SQL literal
        String safeDate = String.valueOf(laDate).replace("'", "''");
        // Both bounds are inclusive, so the whole day from 00:00:00 to 23:59:59 is in the window.
        String range2 = " and heure >= '" + safeDate + " 00:00:00' and heure <='" + safeDate + " 23:59:59.999999999' ";
        // For REFUND the query ends "order by ID_REFUND", so the id column must be named ID_ plus
        // the table name.
        String sql = "select * from APP." + table + " WHERE MIVOLIA_STATUS = 'NO' " + range2 + " order by ID_" + table;
        igisubizo = Rehusle.getTransactionToSend(table, statement, stat2, stat3, id_client, FIELD_CLIENT, pack, sql);

        if (!igisubizo.isEmpty()) {
            return igisubizo;
        }
        return "NOT DATA FOUND";
    }

    /**
     * Runs in a fixed order: a refund batch, then a stock snapshot, then a delivery batch only
     * when pack is "ERP". Only HeadlessException is caught per send. Any other exception jumps to
     * the outer catch, so a failure in the refund step also skips the stock and delivery pushes,
     * and nothing is rethrown.
     */
    public static void push_reports(String nom, Statement stat, Statement stat2, Statement stat3, String pack) {
        try {
            String id_client = Transactions.getString("id_client", stat);
            String companyBranch = Transactions.getString("ID_COMPANY_BRANCH", stat);
            String global = "<GLOBAL_ACCOUNT>" + nom + "</GLOBAL_ACCOUNT>";
            int fetch = 10;
            String TABLE = "REFUND";
            System.out.println("-------------------------------------------------------------------------------------");
            String toSend = Transactions.getTransation(fetch, TABLE, pack, stat, stat2, stat3);
            int count = 0;
            String resp2 = "SUCCESS";
            if (!toSend.equals("NOT DATA FOUND") && resp2.contains("SUCCESS")) {
                try {
                    String xmlResponse = ZD_CHECKSUM.KoherezaKuIgicu("", "PUSH_TRANSACTION_STORE_NEW", toSend);
                    // Only ids named in the reply are updated; rows the reply leaves out stay 'NO'
                    // and are sent again next round.
                    Transactions.updateResponse(xmlResponse, stat, TABLE);
                    System.out.println(count + " response...\n" + resp2);
                } catch (HeadlessException w) {
                    System.out.println("Exception... " + w);
                }
            }

            // The stock push runs on every call, whether or not refunds were sent, and its reply
            // is only printed.
            Push_Inventory inventory = Rehusle.getStockLive(stat, id_client, pack, stat2);
            String resp = Ecommerce.KoherezaUbubikoLive(global + inventory.buildXml(), companyBranch, "INSERT_STOCK_STORE_NEW");
            System.out.println("response..." + resp);
            // The match is exact and case-sensitive; any other pack skips deliveries.
            if (pack.equals("ERP")) {
                TABLE = "LIV_INVOICE";
                toSend = Transactions.getTransation(fetch, TABLE, pack, stat, stat2, stat3);
                count = 0;
                resp2 = "SUCCESS";
                System.out.println(toSend);
                if (!toSend.equals("NOT DATA FOUND") && resp2.contains("SUCCESS")) {
                    try {
                        String xmlResponse = ZD_CHECKSUM.KoherezaKuIgicu("", "PUSH_TRANSACTION_STORE_NEW", toSend);
                        Transactions.updateDeliveryResponse(xmlResponse, stat, TABLE);
                        System.out.println(count + " response...\n" + resp2);
                    } catch (HeadlessException w) {
                        System.out.println("Exception... " + w);
                    }
                }
            }

        } catch (Throwable e) {
            System.err.println("error : " + e);
        }
    }

    /**
     * Treats each "</TRANSACTION>"-separated fragment of the reply as one row's result. It returns
     * false at the first SQLException, and updates already run for earlier fragments are not
     * undone here. If the ID_INVOICE value is not an integer, parseInt throws and the exception
     * reaches the caller.
     */
    public static boolean updateResponse(String response, Statement state, String table) {
        String[] res = response.split("</TRANSACTION>");
        for (String re : res) {
            String trans_status = Igicu.getTagValue("RESULT_INVOICE_MESSAGE", re);
            String trans_list_status = Igicu.getTagValue("RESULT_INVOICE_LIST_MESSAGE", re);
            int trans_id = Integer.parseInt(Igicu.getTagValue("ID_INVOICE", re));
            // Tables whose name contains LIST take the list-level message; REFUND uses the
            // invoice-level one.
            if (table.contains("LIST")) {
                trans_status = trans_list_status;
            }
            // quotes doubled so the server's status stays inside the SQL literal
            String qry = "UPDATE APP." + table + " SET MIVOLIA_STATUS = '" + String.valueOf(trans_status).replace("'", "''") + "' WHERE ID_" + table + " = " + trans_id;
            // For REFUND, status OK and id 42 this prints UPDATE APP.REFUND SET MIVOLIA_STATUS =
            // 'OK' WHERE ID_REFUND = 42.
            System.out.println("qry: " + qry);
            try {
                state.execute(qry);
            } catch (SQLException e) {
                System.err.println(e + " error " + qry);
                return false;
            }
        }
        return true;
    }

    /**
     * Same loop as updateResponse, but it reads the RESULT_LIV_* messages and the LIV_ID_INVOICE
     * id, which is the tag name buildDelivTransaction emits. It does not print each statement.
     */
    public static boolean updateDeliveryResponse(String response, Statement state, String table) {
        String[] res = response.split("</TRANSACTION>");
        for (String re : res) {
            String trans_status = Igicu.getTagValue("RESULT_LIV_INVOICE_MESSAGE", re);
            String trans_list_status = Igicu.getTagValue("RESULT_LIV_INVOICE_LIST_MESSAGE", re);
            int trans_id = Integer.parseInt(Igicu.getTagValue("LIV_ID_INVOICE", re));
            Igicu.getTagValue("TOKE", re);
            if (table.contains("LIST")) {
                trans_status = trans_list_status;
            }
            // quotes doubled so the server's status stays inside the SQL literal
            String qry = "UPDATE APP." + table + " SET MIVOLIA_STATUS = '" + String.valueOf(trans_status).replace("'", "''") + "' WHERE ID_" + table + " = " + trans_id;
            try {
                state.execute(qry);
            } catch (SQLException e) {
                System.err.println(e + " error " + qry);
                return false;
            }
        }
        return true;
    }

    /**
     * The where argument is appended right after the table name, so it must be empty or begin with
     * a space. MAX over no rows gives SQL NULL, which getInt reads as 0, and a SQLException also
     * returns 0.
     */
    public static Integer getMaxInvoice(String table, Statement stat, String where) {
        System.out.println("select  max(id_" + table + ") from APP." + table + where);
        ResultSet outResult;
        try {
            outResult = stat.executeQuery("select  max(id_" + table + ") from APP." + table + where);

            if (outResult.next()) {
                System.out.println(">>" + outResult.getInt(1));
                return outResult.getInt(1);
            } else {
                return 0;
            }

        } catch (SQLException e) {
            System.err.println("meneka...sasa........" + e);
            return 0;
        }
    }

    /**
     * Mirrors getMaxInvoice with MIN, using the same where format and the same 0 results.
     */
    public static Integer getMinInvoice(String table, Statement stat, String where) {
        System.out.println("select  min(id_" + table + ") from APP." + table + where);
        ResultSet outResult;
        try {
            outResult = stat.executeQuery("select  min(id_" + table + ") from APP." + table + where);

            if (outResult.next()) {
                System.out.println(">>" + outResult.getInt(1));
                return outResult.getInt(1);
            } else {
                return 0;
            }

        } catch (SQLException e) {
            System.err.println("meneka...sasa........" + e);
            return 0;
        }
    }

    /**
     * Looks up nom_variable = field_name + "MAIN" (id_client becomes id_clientMAIN) in family RUN
     * and returns column four of the first matching row. Returns "" when no row matches or the
     * query fails.
     */
    public static String getString(String field_name, Statement stat) {
        ResultSet outResult;
        String famille = "RUN";
        // quotes doubled so the name stays inside the SQL literal
        String nom = (field_name + "MAIN").replace("'", "''");
        System.out.println("select  * from APP.VARIABLES where APP.variables.nom_variable= '" + nom + "'  and APP.variables.famille_variable= '" + famille + "' ");
        try {
            outResult = stat.executeQuery("select  * from APP.VARIABLES where APP.variables.nom_variable= '" + nom + "'  and APP.variables.famille_variable= '" + famille + "' ");

            if (outResult.next()) {

                return outResult.getString(4);
            } else {

                return "";
            }

        } catch (SQLException e) {
            System.err.println("meneka..........." + e);
            return "";
        }

    }

}
