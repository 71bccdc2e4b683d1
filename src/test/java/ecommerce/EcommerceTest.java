/*
 * Runs Ecommerce end to end in a separate JVM, with a temporary working folder. The test builds a
 * Derby database there holding run settings, one pending refund and one lot, then shuts it down so
 * the child process can open it. After writing a database folder and backup_settings.txt, it
 * starts the service with a server list whose first entry is unreachable. It waits for the backup
 * zip and the stock answer, stops the process, and then checks that the refund was written back as
 * SAVED.
 */
package ecommerce;

import BACKUP_DB.DataBase_Backup;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import support.Shop;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import static org.junit.jupiter.api.Assertions.*;

class EcommerceTest {

    @Test
    void theStartBacksUpAndPushesTheShopToTheCloudOfTheSetting(@TempDir Path work) throws Exception {
        String url = "jdbc:derby:" + work.resolve("shopdb");
        try (Connection conn = Shop.database(url)) {
            Shop.run(conn, "INSERT INTO APP.VARIABLES VALUES (1,'id_clientMAIN','RUN','CLIENT7'),(2,'ID_COMPANY_BRANCHMAIN','RUN','BRANCH1')",
                    Shop.header("REFUND", 5, "Jean", "2026-12-17 10:00:00"), Shop.line("REFUND", 5),
                    "INSERT INTO APP.PRODUCT VALUES ('P1','NIKI1',150,100,'MAKER')",
                    "INSERT INTO APP.LOT VALUES (1,'P1',4,100,'BL1','2027-01-01',NULL)");
        }
        // Derby reports a successful database shutdown by throwing an SQLException, so this throw
        // is the expected outcome.
        assertThrows(SQLException.class, () -> DriverManager.getConnection(url + ";shutdown=true"));
        Files.createDirectories(work.resolve("db\\shopdb"));
        Files.writeString(work.resolve("db\\shopdb/a"), "a");
        Files.writeString(work.resolve("db\\shopdb/b"), "b");
        Files.writeString(work.resolve("backup_settings.txt"), "shopdb\nbackups\ndb\nMAIN\n");
        File output = work.resolve("out.txt").toFile();
        File zip = work.resolve("backups\\shopdb" + DataBase_Backup.todaySingle() + ".zip").toFile();

        // Port 1 on localhost is expected to refuse the first server, so the answer has to come
        // from the Shop cloud listed second. The working directory is set to work, so
        // backup_settings.txt and db are found there.
        Process start = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true",
                "-Dcercle.servers=http://127.0.0.1:1/none," + Shop.cloud(), "-cp", System.getProperty("java.class.path"),
                "ecommerce.Ecommerce", url, "ACC1", "POS").directory(work.toFile()).redirectErrorStream(true).redirectOutput(output).start();
        try {
            // The wait is at most 600 polls of 100 ms, or 60 seconds, until both the zip and the
            // stock answer appear.
            for (int wait = 0; wait < 600 && !(zip.exists() && Files.readString(output.toPath()).contains("<STOCK_LINES>1</STOCK_LINES>")); wait++) {
                Thread.sleep(100);
            }
        } finally {
            // The service's timers keep the child process alive, so it is destroyed and then
            // waited for before its output file is read.
            start.destroy();
            start.waitFor();
        }
        assertTrue(zip.exists());
        String printed = Files.readString(output.toPath());
        assertTrue(printed.contains("response...<RESULT>SAVED</RESULT><ID_CLIENT>CLIENT7</ID_CLIENT><STOCK_LINES>1</STOCK_LINES>"), printed);
        // The database is reopened only after the child process has ended, so only one process
        // uses it at a time.
        try (Connection conn = DriverManager.getConnection(url)) {
            assertEquals("SAVED", Shop.value(conn, "SELECT MIVOLIA_STATUS FROM APP.REFUND"));
        }
    }
}
