/*
 * Tests the live reads of Rehusle on the Shop test database, seeded with product P1. Invoice lines
 * are read first with getEjLive or getBulkEjLive, then grouped with their headers into
 * Push_Transaction objects. Those objects are rendered as one request per invoice with
 * xmlTransactions. The tests also cover journal entries rendered with xmlExpenses, and the stock
 * snapshot in its ERP and POS forms, including the supplier and code lookups.
 */
package SYNC_LIVE;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import support.Shop;

import java.sql.Connection;
import java.sql.Statement;
import java.util.LinkedList;

import static org.junit.jupiter.api.Assertions.*;
import static support.Shop.header;
import static support.Shop.line;

class RehusleTest {

    Connection conn;
    Statement stat, stat2;

    @BeforeEach
    void shop() throws Exception {
        conn = Shop.database();
        stat = conn.createStatement();
        stat2 = conn.createStatement();
        Shop.run(conn, "INSERT INTO APP.PRODUCT VALUES ('P1','NIKI1',150,100,'MAKER')");
    }

    LinkedList<Push_Transaction> invoicesAfter(int id, int maxChar) {
        // Reads pending lines of invoices after id, up to 10, then groups them with their headers.
        // maxChar caps the total post size.
        Push_Transaction[] lines = Rehusle.getEjLive(id, 10, "INVOICE", stat, stat2, "CLIENT7", "MARKET");
        return Rehusle.getTransactionLive("INVOICE", id, stat, 10, maxChar, lines, "CLIENT7", "MARKET", "POS");
    }

    @Test
    void invoicesAfterAnIdComeGroupedWithTheirLinesAsXml() throws Exception {
        // the line of invoice 50, beyond this batch, comes first from the unordered query
        Shop.run(conn, line("INVOICE", 50), header("INVOICE", 1, "Old", "2026-12-17 09:00:00"), line("INVOICE", 1),
                header("INVOICE", 2, "Jean", "2026-12-17 10:00:00"), line("INVOICE", 2), line("INVOICE", 2),
                header("INVOICE", 3, null, "2026-12-17 10:00:00"), line("INVOICE", 3),
                header("INVOICE", 4, "Marie", "2026-12-17 11:00:00"), line("INVOICE", 4));
        // After id 1, only invoices 2 and 4 are returned. Invoice 3, whose client name is null, is
        // left out, and the line of invoice 50 has no header.
        LinkedList<Push_Transaction> invoices = invoicesAfter(1, 100000);
        assertEquals(2, invoices.size());
        assertEquals(2, invoices.get(0).ID_INVOICE);
        assertEquals(4, invoices.get(1).ID_INVOICE);
        String xml = Rehusle.xmlTransactions(invoices);
        assertTrue(xml.startsWith("<ID_CLIENT>CLIENT7</ID_CLIENT>\n<FIELD_CLIENT>MARKET</FIELD_CLIENT>\n<INVOICE_TYPE>INVOICE</INVOICE_TYPE>\n</header>"), xml);
        // Each invoice ends with its own closing request tag, and split drops the trailing empty
        // piece, so two invoices give two pieces.
        assertEquals(2, xml.split("</request>").length);
        assertTrue(xml.contains("<TOTAL_SALES>600.0</TOTAL_SALES>") && xml.contains("<NIKI_CODE>NIKI1</NIKI_CODE>"), xml);
        // Invoice 2 has two lines and invoice 4 has one, which gives three LIST_LINE elements.
        assertEquals(3, xml.split("<LIST_LINE>").length - 1);
    }

    @Test
    void linesWithDecimalPricesBalanceTheInvoiceTotals() throws Exception {
        Shop.run(conn, header("INVOICE", 1, "Jean", "2026-12-17 10:00:00"), "UPDATE APP.INVOICE SET TOTAL_A = 0.3",
                "INSERT INTO APP.LIST (ID_INVOICE,CODE_UNI,QUANTITE,PRICE) VALUES (1,'P1',1,0.1),(1,'P1',1,0.2)");
        // In double arithmetic, 0.1 + 0.2 is 0.30000000000000004, not 0.3, yet BALANCED must be
        // true. The total check therefore has to tolerate float error.
        assertTrue(Rehusle.xmlTransactions(invoicesAfter(0, 100000)).contains("<BALANCED>true</BALANCED>"));
    }

    @Test
    void thePostSizeCapStopsTheBatchWithEachInvoiceOnce() throws Exception {
        Shop.run(conn, header("INVOICE", 1, "Jean", "2026-12-17 10:00:00"), line("INVOICE", 1),
                header("INVOICE", 2, "Marie", "2026-12-17 11:00:00"), line("INVOICE", 2));
        // A cap of 1500 characters leaves room for only the first invoice, and that invoice must
        // appear once, not repeated.
        LinkedList<Push_Transaction> capped = invoicesAfter(0, 1500);
        assertEquals(1, capped.size());
        assertEquals(1, capped.get(0).ID_INVOICE);
    }

    @Test
    void bulkFormGroupsPendingLinesOfAnIdRange() throws Exception {
        Shop.run(conn, line("INVOICE", 2), line("INVOICE", 3), line("INVOICE", 3), line("INVOICE", 4), line("INVOICE", 5),
                "UPDATE APP.LIST SET MIVOLIA_STATUS = 'SAVED' WHERE ID_INVOICE = 4");
        // The result has five slots, indexed by invoice id. Slot 3 holds both lines of invoice 3,
        // and slot 4 is null because its line is SAVED. Slot 2 is null too.
        Push_Transaction[] bulk = Rehusle.getBulkEjLive(4, 3, 10, "INVOICE", stat, stat2, "CLIENT7", "MARKET");
        assertEquals(5, bulk.length);
        assertNull(bulk[2]);
        assertEquals(2, bulk[3].lesTransactions.size());
        assertNull(bulk[4]);
    }

    @Test
    void journalEntriesAfterAnIdAreCappedByCountAndPostSize() throws Exception {
        for (int n = 1; n <= 4; n++) {
            // Entries 1 to 4 each debit n00, so entry 3 debits 300.
            Shop.run(conn, "INSERT INTO APP.CPT_JOURNAL VALUES (" + n + ",'2026-12-17 10:00:00','ANA','T" + n + "','Rent','601','512','J1','SHOP'," + n + "00,0)");
        }
        String all = Rehusle.xmlExpenses(Rehusle.getExpensesLive(1, stat, 10, 100000, "CLIENT7", "MARKET", "ERP"));
        // After entry 1, entries 2, 3 and 4 come back in order, giving three requests, each typed
        // COMPTA.
        assertEquals(3, all.split("</request>").length);
        assertTrue(all.indexOf("<NUM_JOURNAL>2</NUM_JOURNAL>") < all.indexOf("<NUM_JOURNAL>4</NUM_JOURNAL>"), all);
        assertTrue(all.contains("<INVOICE_TYPE>COMPTA</INVOICE_TYPE>") && all.contains("<MONTANT_DEBIT>300.0</MONTANT_DEBIT>") && !all.contains("<NUM_JOURNAL>1</NUM_JOURNAL>"), all);
        assertEquals(2, Rehusle.getExpensesLive(1, stat, 2, 100000, "CLIENT7", "MARKET", "ERP").size());
        // A count limit of 2 gives two entries. A size cap of 10 characters still gives one entry,
        // so the first entry is kept even when it exceeds the cap.
        assertEquals(1, Rehusle.getExpensesLive(1, stat, 10, 10, "CLIENT7", "MARKET", "ERP").size());
    }

    @Test
    void erpStockCarriesDepotAndTruncatedPrices() throws Exception {
        Shop.run(conn, "INSERT INTO APP.PRIX_VENTE VALUES ('P1',160.12345,'T1')",
                "INSERT INTO APP.LOT VALUES (1,'P1',4,99.9999,'BL1','2027-01-01','DEP1'),(2,'P1',0,100,'BL1','2027-01-01','DEP1')");
        // The lot with quantity 0 is left out, so one STOCK element remains. Prices are cut to
        // three decimals, not rounded: 160.12345 becomes 160.123 and 99.9999 becomes 99.999.
        String xml = Rehusle.getStockLive(stat, "CLIENT7", "ERP", stat2).buildXml();
        assertEquals(2, xml.split("</STOCK>").length);
        assertTrue(xml.contains("<QUANTITE>4</QUANTITE>\n<PRIX>160.123</PRIX>\n<PRIX_DE_REVIENT>99.999</PRIX_DE_REVIENT>\n<LOT>1</LOT>"), xml);
        // In ERP form, the depot comes from the lot, the supplier is HOME and the maker is empty.
        assertTrue(xml.contains("<DEPOT>DEP1</DEPOT>\n<SUPPLIER>HOME</SUPPLIER>\n<FABRICANT></FABRICANT>") && xml.contains("<FIELD>ERP</FIELD>"), xml);
    }

    @Test
    void posStockTakesTheMakerAndTheSupplierOfTheDeliveryNote() throws Exception {
        Shop.run(conn, "INSERT INTO APP.LOT VALUES (1,'P1',4,0,'BLA01','2027-01-01',NULL),(2,'P1',3,0,'OWN7','2027-01-01',NULL)",
                "INSERT INTO APP.BON_LIVRAISON VALUES ('BLA01','SUPPLIER1')");
        // In POS form, the price is 150 from PRODUCT, and a lot with a NULL depot is shown in
        // MAIN. BLA01 takes its supplier from BON_LIVRAISON, while OWN7, which has no such row,
        // gives HOME.
        String xml = Rehusle.getStockLive(stat, "CLIENT7", "POS", stat2).buildXml();
        assertTrue(xml.contains("<PRIX>150.0</PRIX>") && xml.contains("<DEPOT>MAIN</DEPOT>\n<SUPPLIER>SUPPLIER1</SUPPLIER>\n<FABRICANT>MAKER</FABRICANT>"), xml);
        assertTrue(xml.contains("<LOT>2</LOT>\n<DATE_EXP>2027-01-01</DATE_EXP>\n<DEPOT>MAIN</DEPOT>\n<SUPPLIER>HOME</SUPPLIER>"), xml);
        assertEquals("", Rehusle.getFrss("OWN7", stat));
        assertEquals("NIKI1", Rehusle.getNikiKode("P1", stat));
        // Unknown delivery notes give "" and unknown products give "NA".
        assertEquals("NA", Rehusle.getNikiKode("P9", stat));
    }
}
