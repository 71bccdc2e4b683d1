/*
 * Runs DataBase_Backup in-process from the working folder. Each test creates database folders
 * under db and writes backup_settings.txt. It then calls run and splits the captured output on the
 * "[cercle] SEND_BACKUP_TRACKING" marker to read each report the run sent. Shop.cloud is called
 * before every test.
 */
package BACKUP_DB;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import support.Shop;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipFile;

import static org.junit.jupiter.api.Assertions.*;

/** Runs in the working folder, where backup_settings.txt is read; paths are joined with '\' as on the shop's machines. */
class DataBase_BackupTest {

    @BeforeEach
    void cloud() throws Exception {
        Shop.cloud();
    }

    /**
     * Creates db\name/sub holding files file0 through file(files-1), each with the text "data n".
     * With files 3, the folder holds three files, matching the ZIPPED_FILES and TOTAL_FILES values
     * of 3 expected below.
     */
    static void folder(String name, int files) throws Exception {
        Path dir = Files.createDirectories(Path.of("db\\" + name + "/sub"));
        for (int n = 0; n < files; n++) {
            Files.writeString(dir.resolve("file" + n), "data " + n);
        }
    }

    @Test
    void theFolderIsZippedOldArchivesGoAndBothDatabasesAreReportedBacked() throws Exception {
        folder("shop", 3);
        folder("vsdc", 2);
        // The settings lines are the main database folder, the backup folder, the source folder
        // and the label MAIN, with a second database vsdc on the last line. The assertions expect
        // that second database to be reported with the label VSDC.
        Files.writeString(Path.of("backup_settings.txt"), "shop\nbackups\ndb\nMAIN\nvsdc\n");
        File twoDaysAgo = new File("backups\\shop" + DataBase_Backup.currentDateMinus(2) + ".zip");
        File yesterday = new File("backups\\shop" + DataBase_Backup.currentDateMinus(1) + ".zip");
        twoDaysAgo.createNewFile();
        // Today's archive is deleted beforehand, so the three-entry check below always reads a zip
        // made by this run. The two older archives are there to test that the one from two days
        // ago is removed and yesterday's is kept.
        Files.deleteIfExists(Path.of("backups\\shop" + DataBase_Backup.todaySingle() + ".zip"));
        yesterday.createNewFile();

        DataBase_Backup backup = new DataBase_Backup("CLIENT7", 1);
        backup.backupDate = DataBase_Backup.currentDateMinus(2); // built two days ago by a repeating timer
        String log = Shop.printed(backup::run);

        try (ZipFile zip = new ZipFile("backups\\shop" + DataBase_Backup.todaySingle() + ".zip")) {
            assertEquals(3, zip.size());
        }
        assertTrue(new File("backups\\vsdc" + DataBase_Backup.todaySingle() + ".zip").exists());
        assertFalse(twoDaysAgo.exists());
        assertTrue(yesterday.exists());
        String[] reports = log.split("\\[cercle\\] SEND_BACKUP_TRACKING");
        // Splitting on the marker gives the text before the first report plus one piece per
        // report, so a length of 3 means exactly two reports.
        assertEquals(3, reports.length, log);
        assertTrue(reports[1].contains("<ID_CLIENT>CLIENT7</ID_CLIENT>\n<LABEL>MAIN</LABEL>\n<DB_NAME>shop</DB_NAME>"), reports[1]);
        assertTrue(reports[1].contains("<STATUS>BACKED</STATUS>\n<REPEAT>1</REPEAT>\n<ZIPPED_FILES>3</ZIPPED_FILES>\n<TOTAL_FILES>3</TOTAL_FILES>\n</header>\n</request>"), reports[1]);
        assertTrue(reports[2].contains("<LABEL>VSDC</LABEL>\n<DB_NAME>vsdc</DB_NAME>") && reports[2].contains("<STATUS>BACKED</STATUS>"), reports[2]);

        // the timer's next run backs up the main database again, then the second one
        reports = Shop.printed(backup::run).split("\\[cercle\\] SEND_BACKUP_TRACKING");
        assertTrue(reports[1].contains("<LABEL>MAIN</LABEL>\n<DB_NAME>shop</DB_NAME>"), reports[1]);
        assertTrue(reports[2].contains("<LABEL>VSDC</LABEL>\n<DB_NAME>vsdc</DB_NAME>"), reports[2]);
    }

    @Test
    void aFolderWithOneFileOrLessOrNoneIsReportedFailed() throws Exception {
        folder("lone", 1);
        for (String name : new String[] {"lone", "missing"}) {
            Files.writeString(Path.of("backup_settings.txt"), name + "\nbackups\ndb\nMAIN\n");
            // A one-file folder and a missing folder must each give a single FAILED report with
            // ZIPPED_FILES 0. The repeat value 2 given to the constructor is echoed as REPEAT.
            String log = Shop.printed(() -> new DataBase_Backup("CLIENT7", 2).run());
            String[] reports = log.split("\\[cercle\\] SEND_BACKUP_TRACKING");
            assertEquals(2, reports.length, log);
            assertTrue(reports[1].contains("<STATUS>FAILED</STATUS>\n<REPEAT>2</REPEAT>\n<ZIPPED_FILES>0</ZIPPED_FILES>"), reports[1]);
        }
    }
}
