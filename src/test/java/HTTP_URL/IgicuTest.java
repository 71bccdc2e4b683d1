/*
 * Tests Igicu against the local cloud from Shop.cloud, and through captured output and the CERCLE
 * log folder. The tests cover the tagged post, its proxy form, fallback from an unreachable
 * server, the fixed error when no server answers, and the email post. They also cover encryption
 * with a key and IV, amount formatting, text cleaning and tag reading. Some tests replace the
 * static Igicu.lesServeur, so the server list is shared state set per test.
 */
package HTTP_URL;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import support.Shop;

import java.io.File;
import java.net.ServerSocket;

import static org.junit.jupiter.api.Assertions.*;

class IgicuTest {

    String cloud;

    @BeforeEach
    void cloud() throws Exception {
        cloud = Shop.cloud();
    }

    /**
     * Binds any free port and closes the socket on return, so the URL names a local port that
     * nothing is listening on right afterwards.
     */
    static String unreachable() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/getag";
        }
    }

    /**
     * Counts the files in CERCLE whose names start with the tag followed by _GET_URL_THROWABLE_.
     * File.list returns null when the folder does not exist, which is counted as 0.
     */
    static int failures(String tag) {
        String[] logs = new File("CERCLE").list((dir, name) -> name.startsWith(tag + "_GET_URL_THROWABLE_"));
        return logs == null ? 0 : logs.length;
    }

    @Test
    void koherezaLooksUpTheEndpointAndPostsTheTaggedRequest() throws Exception {
        String log = Shop.printed(() -> assertTrue(Igicu.kohereza("SEND_BACKUP_TRACKING", "shop", "<STATUS>BACKED</STATUS></header></request>")
                .startsWith("<RESULT>RECEIVED</RESULT><TAG>SEND_BACKUP_TRACKING</TAG><STATUS>BACKED</STATUS>")));
        assertTrue(log.contains("[cercle] lookup SEND_BACKUP_TRACKING for shop"), log);
        // The post expected here opens the request and header itself, and inserts
        // ID_COMPANY_BRANCH with the branch before the caller's fragment.
        assertTrue(log.contains("VARIABLE=<request><header><ID_COMPANY_BRANCH>shop</ID_COMPANY_BRANCH><STATUS>BACKED</STATUS>"), log);
        // The five-argument form with port 0 and a null host is expected to answer normally. For a
        // fragment with two STOCK elements, the cloud replies with STOCK_LINES 2.
        assertEquals("<RESULT>SAVED</RESULT><ID_CLIENT>C1</ID_CLIENT><STOCK_LINES>2</STOCK_LINES>",
                Igicu.kohereza("INSERT_STOCK_STORE_NEW", "B1", "<ID_CLIENT>C1</ID_CLIENT></header><STOCK></STOCK><STOCK></STOCK></request>", 0, null));
        // Accented letters, plus and percent signs must come back unchanged, so the request body
        // has to be encoded so that none of them is altered in transit.
        assertTrue(Igicu.kohereza("SEND_BACKUP_TRACKING", "shop", "<STATUS>Café A+B 50%</STATUS>").contains("<STATUS>Café A+B 50%</STATUS>"));
    }

    @Test
    void theProxyFormGoesThroughTheProxyAndLeavesOtherCallsAlone() throws Exception {
        Igicu.lesServeur = new String[]{"http://cercle.invalid/getag"};
        assertTrue(Igicu.kohereza("SEND_BACKUP_TRACKING", "shop", "<STATUS>A</STATUS>", new java.net.URI(cloud).getPort(), "127.0.0.1")
                .contains("<STATUS>A</STATUS>"));
        // The proxy must apply to that one call only, not be left as a JVM-wide http.proxyHost
        // property.
        assertNull(System.getProperty("http.proxyHost"));
    }

    @Test
    void aServerThatCannotBeReachedIsLoggedAndTheNextOneAnswers() throws Exception {
        Igicu.lesServeur = new String[]{unreachable(), cloud};
        int logged = failures("SEND_BACKUP_TRACKING");
        assertTrue(Igicu.kohereza("SEND_BACKUP_TRACKING", "shop", "<STATUS>BACKED</STATUS>").contains("<STATUS>BACKED</STATUS>"));
        // Exactly one new failure log is expected, for the unreachable first server, before the
        // second server answers.
        assertEquals(logged + 1, failures("SEND_BACKUP_TRACKING"));
    }

    @Test
    void whenNoServerAnswersTheErrorIsReturned() throws Exception {
        Igicu.lesServeur = new String[]{unreachable()};
        // Both the tagged and the email forms return this fixed text when every server fails,
        // rather than throwing.
        assertEquals("ERROR WHILE COMMUNICATING NIMBUS SERVERS NULL RESULT", Igicu.kohereza("PUSH_TRANSACTION_STORE_NEW", "shop", "x"));
        assertEquals("ERROR WHILE COMMUNICATING NIMBUS SERVERS NULL RESULT", Igicu.koherezaEmail("SEND_EMAIL", "x", "B1"));
    }

    @Test
    void anEmailRequestIsPostedAsItIs() throws Exception {
        String email = "<request><EMAIL>shop@example.com</EMAIL><STATUS>PENDING</STATUS></request>";
        String log = Shop.printed(() -> assertTrue(Igicu.koherezaEmail("SEND_EMAIL", email, "B1").contains("<STATUS>PENDING</STATUS>")));
        // Unlike kohereza, the email form posts the caller's request after VARIABLE= as it is,
        // without adding a header.
        assertTrue(log.contains("[cercle] SEND_EMAIL\nVARIABLE=" + email), log);
        assertTrue(Igicu.koherezaEmail("SEND_EMAIL", email, "B1", new java.net.URI(cloud).getPort(), "127.0.0.1").contains("<STATUS>PENDING</STATUS>"));
    }

    @Test
    void textEncryptedWithAKeyAndIvDecryptsBack() throws Exception {
        String key = "0123456789abcdef", iv = "ABCDEFGHIJKLMNOP";
        String hidden = Igicu.GuhishaAmagambo("user=app;password=secret", key, iv);
        assertNotEquals("user=app;password=secret", hidden);
        // Both encryption methods must give the same text for the same key and IV, so the output
        // is deterministic for a fixed key and IV.
        assertEquals(hidden, Igicu.GuhishaAmagambo2("user=app;password=secret", key, iv));
        assertEquals("user=app;password=secret", Igicu.GuhishuraAmagambo(hidden, key, iv));
        assertEquals("Invalid text...", Igicu.GuhishaAmagambo("", key, iv));
        // Empty input gives "Invalid text...", and decrypting with a different key gives an empty
        // string rather than an exception.
        assertEquals("", Igicu.GuhishuraAmagambo(hidden, "fedcba9876543210", iv));
        // main prints a sample ciphertext, which must decrypt with the placeholder key and this
        // IV.
        String sample = Shop.printed(() -> Igicu.main(new String[0])).trim();
        assertEquals("user=app;password=YOUR_PASSWORD", Igicu.GuhishuraAmagambo(sample, "YOUR_16BYTE_KEY_", "ABCDEFGHIJKLMNOP"));
    }

    @Test
    void amountsGetThousandsCommasAndTwoDecimals() {
        // setVirgule groups thousands with commas and keeps two decimals, and the second argument
        // sets the sign. With 0 added, 1234567.891 shows .89. Adding 0.005 turns .899 into .90.
        assertEquals("1,234,567.89", Igicu.setVirgule(1234567.891, 1, 0));
        assertEquals("1,234,567.90", Igicu.setVirgule(1234567.899, 1, 0.005));
        assertEquals("-1,000.50", Igicu.setVirgule(1000.5, -1, 0));
        assertEquals("123.00", Igicu.setVirgule(123, 1, 0));
        assertEquals("1234567.90", Igicu.setSansVirgule(1234567.899));
        // With 0.005, 2.3461 becomes 2.3511 and gives 2.35. With 0 it gives 2.34, so the value is
        // cut down to two decimals, not rounded.
        assertEquals(2.35, Igicu.arrondir(2.3461, 1, 0.005));
        assertEquals(2.34, Igicu.arrondir(2.3461, 1, 0));
    }

    @Test
    void textIsCleanedAndTagsAreRead() {
        // The ampersand becomes "and", while $, ; and ' are dropped. A null input gives "Invalid
        // text...".
        assertEquals("Jean and Co pays 5", Igicu.gusukuraInteruro("Jean & Co pays $5;'"));
        assertEquals("Invalid text...", Igicu.gusukuraInteruro(null));
        String xml = "<A>12</A><B>2.5</B><C>x</C>";
        assertEquals("12", Igicu.getTagValue("A", xml));
        // A missing tag gives "", and null XML gives "NULL XML DATA". The numeric readers return
        // -1 for text that is not a number or a tag that is missing.
        assertEquals("", Igicu.getTagValue("D", xml));
        assertEquals("NULL XML DATA", Igicu.getTagValue("A", null));
        assertEquals(12, Igicu.getTagValueInteger("A", xml));
        assertEquals(12L, Igicu.getTagValueLong("A", xml));
        assertEquals(2.5, Igicu.getTagValueDouble("B", xml));
        assertEquals(-1, Igicu.getTagValueInteger("C", xml));
        assertEquals(-1, Igicu.getTagValueDouble("D", xml));
    }
}
