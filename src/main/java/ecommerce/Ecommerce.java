package ecommerce;

import BACKUP_DB.DataBase_Backup;
import HTTP_URL.Igicu;
import MIVOLIA.Transactions;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The start of the sync service: args are the JDBC URL of the shop's database, the global account
 * and the package (ERP or POS). The property cercle.servers (comma-separated URLs) replaces
 * Igicu.lesServeur.
 */
public class Ecommerce {

    public static void main(String[] args) throws SQLException {
        String servers = System.getProperty("cercle.servers");
        if (servers != null) {
            Igicu.lesServeur = servers.split(",");
        }
        Connection conn = DriverManager.getConnection(args[0]);
        Statement stat = conn.createStatement();
        Statement stat2 = conn.createStatement();
        Statement stat3 = conn.createStatement();
        String id_client = Transactions.getString("id_client", stat);

        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                Transactions.push_reports(args[1], stat, stat2, stat3, args[2]);
            }
        }, 0, 60000);
        // on its own timer, so a failing backup does not stop the pushes
        new Timer().schedule(new DataBase_Backup(id_client, 1), 0);
    }

    /**
     * Sends the live stock snapshot to the cloud and returns its answer.
     */
    public static String KoherezaUbubikoLive(String xml, String companyBranch, String TAG) throws Exception {
        return Igicu.kohereza(TAG, companyBranch, xml);
    }

    /**
     * Writes text into folder/fileName, creating the folder.
     */
    public static void write(String text, String folder, String fileName) {
        try {
            Files.createDirectories(Path.of(folder));
            Files.write(Path.of(folder, fileName), text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            System.err.println("Unable to write " + fileName + " because:" + e);
        }
    }

    /**
     * Current date and time that fits in a file name on Windows too (no ':').
     */
    public static String getTime() {
        return new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss-SSS").format(new Date());
    }
}
