/*
 * Holds the outcome of one backup run and renders it as the tail of a cloud request. The
 * constructor stores each value as given, and makeXml concatenates them in a fixed order, then
 * closes the header and the request. The result is therefore only a fragment, meant to follow a
 * request header that is already open.
 */
package BACKUP_DB;

/**
 * Outcome of one backup run, sent to the cloud with the SEND_BACKUP_TRACKING tag.
 */
public class Backup_report {

    String id_client;
    String label;
    String dbName;
    String reportedTime;
    String path;
    String status;
    int repeat;
    int zippedFiles;
    int totalFiles;

    public Backup_report(String id_client, String label, String dbName, String reportedTime, String path, String status, int repeat, int zippedFiles, int totalFiles) {
        this.id_client = id_client;
        this.label = label;
        this.dbName = dbName;
        this.reportedTime = reportedTime;
        this.path = path;
        this.status = status;
        this.repeat = repeat;
        this.zippedFiles = zippedFiles;
        this.totalFiles = totalFiles;
    }

    /**
     * Continues the request header opened by Igicu.kohereza, then closes header and request.
     */
    public String makeXml() {
        // DataBase_BackupTest matches runs of these tags as one contiguous string, such as STATUS
        // through TOTAL_FILES. Reordering them or changing the newlines breaks those assertions.
        return "<ID_CLIENT>" + id_client + "</ID_CLIENT>\n"
                + "<LABEL>" + label + "</LABEL>\n"
                + "<DB_NAME>" + dbName + "</DB_NAME>\n"
                + "<REPORTED_TIME>" + reportedTime + "</REPORTED_TIME>\n"
                + "<PATH>" + path + "</PATH>\n"
                + "<STATUS>" + status + "</STATUS>\n"
                + "<REPEAT>" + repeat + "</REPEAT>\n"
                + "<ZIPPED_FILES>" + zippedFiles + "</ZIPPED_FILES>\n"
                + "<TOTAL_FILES>" + totalFiles + "</TOTAL_FILES>\n"
                + "</header>\n"
                + "</request>";
    }
}
