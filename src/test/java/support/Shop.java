package support;

import HTTP_URL.Igicu;
import com.sun.net.httpserver.HttpServer;
import org.apache.derby.tools.ij;
import stubs.CercleStandIn;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

/** A shop database made from the shipped schema, and the cloud stand-in that the program reaches. */
public final class Shop {

    private static int databases;
    private static HttpServer cloud;

    public static Connection database(String url) throws Exception {
        Connection conn = DriverManager.getConnection(url + ";create=true");
        try (InputStream schema = Shop.class.getResourceAsStream("/schema.sql")) {
            ij.runScript(conn, schema, "UTF-8", OutputStream.nullOutputStream(), "UTF-8");
        }
        return conn;
    }

    /** A new in-memory database with id_client and ID_COMPANY_BRANCH set. */
    public static Connection database() throws Exception {
        Connection conn = database("jdbc:derby:memory:shop" + (++databases));
        run(conn, "INSERT INTO APP.VARIABLES VALUES (1,'id_clientMAIN','RUN','CLIENT7'),(2,'ID_COMPANY_BRANCHMAIN','RUN','BRANCH1')");
        return conn;
    }

    public static void run(Connection conn, String... sql) throws Exception {
        try (Statement stat = conn.createStatement()) {
            for (String s : sql) {
                stat.execute(s);
            }
        }
    }

    public static String value(Connection conn, String sql) throws Exception {
        try (Statement stat = conn.createStatement(); ResultSet rs = stat.executeQuery(sql)) {
            return rs.next() ? rs.getString(1) : null;
        }
    }

    /** Starts the stand-in once and points Igicu.lesServeur at it; returns its lookup URL. */
    public static synchronized String cloud() throws Exception {
        if (cloud == null) {
            cloud = CercleStandIn.start(0);
        }
        String url = "http://127.0.0.1:" + cloud.getAddress().getPort() + "/getag";
        Igicu.lesServeur = new String[]{url};
        return url;
    }

    /** Everything printed to System.out while the task runs, the stand-in's request log included. */
    public static String printed(ThrowingRunnable task) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream copy = new ByteArrayOutputStream();
        System.setOut(new PrintStream(copy, true));
        try {
            task.run();
        } finally {
            System.setOut(out);
        }
        return copy.toString();
    }

    public interface ThrowingRunnable {
        void run() throws Exception;
    }

    /** An invoice or refund header row with the columns that the readers need. */
    public static String header(String table, int id, String client, String heure) {
        return "INSERT INTO APP." + table + " (ID_" + table + ",NUM_CLIENT,EMPLOYE,HEURE,KEY_INVOICE,EXTERNAL_DATA,MRC,TIN,TOTAL_A,TOTAL_B,TOTAL_C,TOTAL_D,"
                + "TAXE_A,TAXE_B,TAXE_C,TAXE_D,CASH,CREDIT) VALUES (" + id + "," + (client == null ? "NULL" : "'" + client + "'")
                + ",'ANA','" + heure + "','K" + id + "','#x#','M1','T1',300,0,0,0,0,0,0,0,300,0)";
    }

    /** A line of an invoice (LIST) or refund (REFUND_LIST): 2 x P1 at 150. */
    public static String line(String table, int id) {
        String list = table.equals("REFUND") ? "REFUND_LIST" : "LIST";
        return "INSERT INTO APP." + list + " (ID_" + table + ",KEY_INVOICE,CODE_UNI,NUM_LOT,BON_LIVRAISON,DATE_EXP,QUANTITE,PRICE,PRIX_REVIENT,TVA,ORIGINAL_PRICE)"
                + " VALUES (" + id + ",'K" + id + "','P1','L1','BLA01','2027-01-01',2,150,100,0,150)";
    }
}
