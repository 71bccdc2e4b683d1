/*
 * Tests Transactions against the Shop test database, seeded before each test with one product, its
 * selling price and one lot. Shop.header and Shop.line insert invoice-style header and line rows,
 * and the tests then read back MIVOLIA_STATUS. The full push round, batching of pending rows, the
 * one-day query, writing the cloud's answers back, max and min ids, and run settings are covered.
 */
package MIVOLIA;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import support.Shop;

import java.sql.Connection;
import java.sql.Statement;

import static org.junit.jupiter.api.Assertions.*;
import static support.Shop.header;
import static support.Shop.line;

class TransactionsTest {

    Connection conn;
    /**
     * Three statements are passed because the methods read nested result sets. In JDBC, running a
     * new query on a Statement closes its open ResultSet, so nested reads need separate
     * statements.
     */
    Statement stat, stat2, stat3;

    @BeforeEach
    void shop() throws Exception {
        Shop.cloud();
        conn = Shop.database();
        stat = conn.createStatement();
        stat2 = conn.createStatement();
        stat3 = conn.createStatement();
        // The single lot of 4 on delivery note BLA01 in depot DEP1 is what makes the stock push
        // report STOCK_LINES 1.
        Shop.run(conn, "INSERT INTO APP.PRODUCT VALUES ('P1','NIKI1',150,100,'MAKER')",
                "INSERT INTO APP.PRIX_VENTE VALUES ('P1',160,'T1')",
                "INSERT INTO APP.LOT VALUES (1,'P1',4,100,'BLA01','2027-01-01','DEP1')");
    }

    /**
     * Inserts an OPEN delivery with the id used as both ids and as the reference R plus id, a
     * total of 320 and client Jean. It adds one line of 2 units of P1 at 160, which gives the 320.
     */
    void delivery(int id) throws Exception {
        Shop.run(conn, "INSERT INTO APP.LIV_INVOICE (ID_LIV_INVOICE,LIV_ID_INVOICE,NUM_CLIENT,HEURE,TOTAL,EMPLOYE,STATE,REFERENCE) VALUES ("
                + id + "," + id + ",'Jean','2026-12-17 11:00:00',320,'ANA','OPEN','R" + id + "')",
                "INSERT INTO APP.LIV_LIST (LIV_ID_INVOICE,CODE_UNI,NUM_LOT,BON_LIVRAISON,DATE_EXP,QUANTITE,PRICE,PRIX_REVIENT,ORIGINAL_PRICE) VALUES ("
                + id + ",'P1','L1','BLA01','2027-01-01',2,160,100,160)");
    }

    @Test
    void pushReportsSendsRefundsStockAndDeliveriesAndWritesBackEachStatus() throws Exception {
        Shop.run(conn, header("REFUND", 5, "Jean", "2026-12-17 10:00:00"), line("REFUND", 5));
        delivery(9);
        // One round with a pending refund and delivery must write SAVED back to both tables and
        // push the stock.
        String log = Shop.printed(() -> Transactions.push_reports("ACC1", stat, stat2, stat3, "ERP"));
        assertEquals("SAVED", Shop.value(conn, "SELECT MIVOLIA_STATUS FROM APP.REFUND"));
        assertEquals("SAVED", Shop.value(conn, "SELECT MIVOLIA_STATUS FROM APP.LIV_INVOICE"));
        assertTrue(log.contains("<STOCK_LINES>1</STOCK_LINES>"), log);
    }

    @Test
    void aRoundWithNothingPendingStillPushesTheStockAndSendsNoBatch() throws Exception {
        String log = Shop.printed(() -> Transactions.push_reports("ACC1", stat, stat2, stat3, "ERP"));
        assertTrue(log.contains("[cercle] INSERT_STOCK_STORE_NEW"), log);
        // With nothing pending, the stock is still sent, but no PUSH_TRANSACTION_STORE_NEW batch
        // goes out and no "error : " line is printed.
        assertFalse(log.contains("[cercle] PUSH_TRANSACTION_STORE_NEW"), log);
        assertFalse(log.contains("error : "), log);
    }

    @Test
    void getTransationSendsACappedBatchOfPendingRowsOrSaysThereIsNone() throws Exception {
        // A table with no pending rows gives "NOT DATA FOUND".
        assertEquals("NOT DATA FOUND", Transactions.getTransation(10, "REFUND", "POS", stat, stat2, stat3));
        // Refund 2 is marked SAVED, so only refunds 1 and 3 are pending.
        Shop.run(conn, header("REFUND", 1, "Jean & Co", "2026-12-17 10:00:00"), line("REFUND", 1),
                header("REFUND", 2, "Marie", "2026-12-17 10:05:00"), line("REFUND", 2),
                "UPDATE APP.REFUND SET MIVOLIA_STATUS = 'SAVED' WHERE ID_REFUND = 2",
                header("REFUND", 3, "Paul", "2026-12-17 10:10:00"), line("REFUND", 3));
        String all = Transactions.getTransation(10, "REFUND", "POS", stat, stat2, stat3);
        assertTrue(all.startsWith("<ID_CLIENT>CLIENT7</ID_CLIENT>\n<FIELD_CLIENT>MARKET</FIELD_CLIENT>\n<INVOICE_TYPE>REFUND</INVOICE_TYPE>\n</header>\n<REFUND>"), all);
        // "Jean & Co" is sent as "Jean AND Co", with an upper-case AND, unlike the lower-case
        // "and" of gusukuraInteruro.
        assertTrue(all.contains("<NAME_TIER>Jean AND Co</NAME_TIER>") && all.contains("<EXT_DATA>x</EXT_DATA>") && all.contains("<NIKI_CODE>NIKI1</NIKI_CODE>"), all);
        // Splitting on the closing tag and subtracting one counts the refunds: two, because refund
        // 2 is left out.
        assertEquals(2, all.split("</REFUND>").length - 1);
        assertFalse(all.contains("<NAME_TIER>Marie</NAME_TIER>"));
        // A limit of 1 caps the batch at one refund.
        assertEquals(1, Transactions.getTransation(1, "REFUND", "POS", stat, stat2, stat3).split("</REFUND>").length - 1);

        delivery(9);
        // The second delivery line has only a code, for a product with no PRODUCT row, and a
        // quantity. It must still appear in the batch.
        Shop.run(conn, "INSERT INTO APP.LIV_LIST (LIV_ID_INVOICE,CODE_UNI,QUANTITE) VALUES (9,'P2',1)");
        String deliveries = Transactions.getTransation(10, "LIV_INVOICE", "ERP", stat, stat2, stat3);
        // The double total of 320 is rendered as 320.0.
        assertTrue(deliveries.contains("<LIV_ID_INVOICE>9</LIV_ID_INVOICE>") && deliveries.contains("<TOTAL>320.0</TOTAL>"), deliveries);
        assertTrue(deliveries.contains("<CODE_UNI>P1</CODE_UNI>") && deliveries.contains("<CODE_UNI>P2</CODE_UNI>"), deliveries);
    }

    @Test
    void getTransationInPeriodTakesOneDayInIdOrder() throws Exception {
        // The refunds are inserted out of id order, with ids 4, 3 and 5, and the last one falls on
        // the next day.
        Shop.run(conn, header("REFUND", 4, "Late", "2026-12-17 18:00:00"), line("REFUND", 4),
                header("REFUND", 3, "Early", "2026-12-17 08:00:00"), line("REFUND", 3),
                header("REFUND", 5, "NextDay", "2026-12-18 08:00:00"), line("REFUND", 5));
        String day = Transactions.getTransationInPeriod("2026-12-17", "REFUND", "POS", stat, stat2, stat3);
        // Early, with id 3, must come before Late, with id 4, and not at position 0, since the
        // batch header comes first. NextDay is outside the day.
        assertTrue(day.indexOf("<NAME_TIER>Early</NAME_TIER>") < day.indexOf("<NAME_TIER>Late</NAME_TIER>"), day);
        assertTrue(day.indexOf("<NAME_TIER>Early</NAME_TIER>") > 0);
        assertFalse(day.contains("NextDay"));
        assertEquals("NOT DATA FOUND", Transactions.getTransationInPeriod("2026-12-19", "REFUND", "POS", stat, stat2, stat3));
    }

    @Test
    void updateResponsesWriteTheCloudsStatusBack() throws Exception {
        // Both refunds start with the status NO, as the check after the update shows.
        Shop.run(conn, header("REFUND", 5, "Jean", "2026-12-17 10:00:00"), header("REFUND", 6, "Marie", "2026-12-17 10:00:00"));
        delivery(9);
        // The answer names only id 6, so refund 5 keeps NO, while refund 6 takes the result
        // message DUPLICATE as its status.
        assertTrue(Transactions.updateResponse("<TRANSACTION><ID_INVOICE>6</ID_INVOICE><RESULT_INVOICE_MESSAGE>DUPLICATE</RESULT_INVOICE_MESSAGE></TRANSACTION>", stat, "REFUND"));
        assertEquals("NO", Shop.value(conn, "SELECT MIVOLIA_STATUS FROM APP.REFUND WHERE ID_REFUND = 5"));
        assertEquals("DUPLICATE", Shop.value(conn, "SELECT MIVOLIA_STATUS FROM APP.REFUND WHERE ID_REFUND = 6"));
        // Delivery answers use LIV_ID_INVOICE and RESULT_LIV_INVOICE_MESSAGE instead of the
        // invoice tags.
        assertTrue(Transactions.updateDeliveryResponse("<TRANSACTION><LIV_ID_INVOICE>9</LIV_ID_INVOICE><RESULT_LIV_INVOICE_MESSAGE>SAVED</RESULT_LIV_INVOICE_MESSAGE></TRANSACTION>", stat, "LIV_INVOICE"));
        assertEquals("SAVED", Shop.value(conn, "SELECT MIVOLIA_STATUS FROM APP.LIV_INVOICE"));
    }

    @Test
    void updateResponseFailsOnAnUnknownTableOrAnAnswerWithoutId() {
        assertFalse(Transactions.updateResponse("<TRANSACTION><ID_INVOICE>6</ID_INVOICE><RESULT_INVOICE_MESSAGE>SAVED</RESULT_INVOICE_MESSAGE></TRANSACTION>", stat, "NO_SUCH_TABLE"));
        // An unknown table gives false, but an answer without an id throws NumberFormatException
        // instead of returning.
        assertThrows(NumberFormatException.class, () -> Transactions.updateResponse("NOT DATA FOUND", stat, "REFUND"));
    }

    @Test
    void maxAndMinInvoiceHonourTheConditionAndGiveZeroWhenEmpty() throws Exception {
        // An empty table gives 0.
        assertEquals(0, Transactions.getMaxInvoice("INVOICE", stat, ""));
        Shop.run(conn, header("INVOICE", 3, "A", "2026-12-17 10:00:00"), header("INVOICE", 8, "B", "2026-12-17 10:00:00"),
                header("INVOICE", 12, "C", "2026-12-17 10:00:00"), "UPDATE APP.INVOICE SET MIVOLIA_STATUS = 'SAVED' WHERE ID_INVOICE = 12");
        // The condition is appended as it is, with its leading space. With ids 3, 8 and 12, and 12
        // SAVED, the max is 12 overall and 8 among the NO rows. The min is 3, or 8 above 3, and an
        // unknown table gives 0.
        assertEquals(12, Transactions.getMaxInvoice("INVOICE", stat, ""));
        assertEquals(8, Transactions.getMaxInvoice("INVOICE", stat, " WHERE MIVOLIA_STATUS = 'NO'"));
        assertEquals(3, Transactions.getMinInvoice("INVOICE", stat, ""));
        assertEquals(8, Transactions.getMinInvoice("INVOICE", stat, " WHERE ID_INVOICE > 3"));
        assertEquals(0, Transactions.getMinInvoice("NO_SUCH_TABLE", stat, ""));
    }

    @Test
    void getStringReadsARunSettingOrGivesEmpty() {
        // An unknown setting gives an empty string, not null.
        assertEquals("BRANCH1", Transactions.getString("ID_COMPANY_BRANCH", stat));
        assertEquals("", Transactions.getString("no_such_setting", stat));
    }
}
