/*
 * Runs as a timer task that zips a database folder into a dated archive and reports the result.
 * The constructor reads the lines of backup_settings.txt once. Each run builds the source path
 * from settings slots 2 and 0, and the archive path from slots 1, 0 and today's date. It zips
 * every file under the source, then reopens the archive to count its entries. If that count
 * matches the number of source files, run deletes the archive from two days earlier and sends a
 * BACKED report through Igicu.kohereza; otherwise it sends a FAILED report. When a fifth settings
 * line exists, run calls itself once more for that database under the VSDC label.
 */
package BACKUP_DB;

import HTTP_URL.Igicu;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.swing.JOptionPane;

public final class DataBase_Backup extends TimerTask {

    String dataBase;
    String id_client;
    String backupDate;
    /**
     * Count of files found by the last zipDirectory call that got past its size check; run
     * compares it with the entry count read back from the archive.
     */
    int totalFiles=0;
    /**
     * Passed unchanged into each report and not otherwise used in this class.
     */
    int repeat;
    /**
     * True except during the nested run for the second database, which keeps that nested run from
     * recursing again.
     */
    boolean vsdcback=true;
    
    public DataBase_Backup(String idClient,int repeat) {
        this.id_client = idClient;
        this.repeat=repeat;
        // Computed again at each run, so a repeating timer writes each day's zip under that day.
        this.backupDate =todaySingle();
        try {
            // If reading throws, the error is logged and setting stays null.
            setting=getSettings();// getSettings from file
        } catch (IOException ex) {
            Logger.getLogger(DataBase_Backup.class.getName()).log(Level.SEVERE, null, ex);
        }

    }
    /**
     * Lines of backup_settings.txt in file order: 0 is the database folder name, 1 the destination
     * folder, 2 the folder that holds the database, 3 the report label, and 4 an optional second
     * database name.
     */
    LinkedList<String> setting;

    @Override
    public void run() {
        System.out.println("Time's up!");
        backupDate = todaySingle();
        String DBPATH;
        System.out.println("settings...");
        System.out.println(setting.get(0));
        System.out.println(setting.get(1));
        System.out.println(setting.get(2));
        System.out.println("#########################");
        if (setting != null) {
            // Paths are joined with a backslash, so slot 2 C:\data and slot 0 shop give
            // C:\data\shop, and the archive becomes shop plus today's yyyy-MM-dd plus .zip inside
            // the slot 1 folder.
            DBPATH = setting.get(2) + "\\" + setting.get(0);
            String dropBoxPath = setting.get(1) + "\\" + setting.get(0)+backupDate + ".zip";

           System.out.println("DBPATH IS:" +DBPATH); 
           System.out.println("dropBoxPath IS:" +dropBoxPath);   
            
            File dir = new File(DBPATH);
            // False when the folder cannot be listed, holds one file or none, or a write fails.
            boolean zipped = zipDirectory(dir, dropBoxPath);
            
             int zpFileCounter=0;
             if(zipped){
                 try {
                     // Reopening the written archive gives its real entry count, so success means
                     // every counted file became an entry, not just that no exception occurred.
                     ZipFile zpFile=new ZipFile(dropBoxPath);
                     zpFileCounter=zpFile.size();
                     zpFile.close();
                 } catch (IOException ex) {
                     Logger.getLogger(DataBase_Backup.class.getName()).log(Level.SEVERE, null, ex);
                 }
             }
             
            System.out.println(zipped+" : "+totalFiles +"  vs "+zpFileCounter);
            // Both checks must hold, and a failed reopen leaves the count at 0, which also fails
            // the match.
            if (zipped&&(totalFiles==zpFileCounter)) {
                // Only the archive named with the date exactly two days back is removed, so
                // yesterday's archive stays alongside today's.
                File toRemove = new File(setting.get(1) + "\\" + setting.get(0) + currentDateMinus(2) + ".zip");
                if (toRemove.exists()) {
                    toRemove.delete();
                }
                // The report carries the id, label, database name, timestamp, source path, status,
                // repeat and both counts; a send failure is only logged.
                Backup_report br=new Backup_report(id_client,setting.get(3),setting.get(0),reported_time(),DBPATH,"BACKED", repeat, zpFileCounter, totalFiles);
                System.out.println("toSend: "+br.makeXml());
                try {
                    //sending backup tracking information
                    Igicu.kohereza("SEND_BACKUP_TRACKING",setting.get(0),br.makeXml());
                } catch (Exception ex) {
                    Logger.getLogger(DataBase_Backup.class.getName()).log(Level.SEVERE, null, ex);
                }
            }else{
             // Same fields with FAILED status, using whatever counts were gathered before the
             // failure.
             Backup_report br=new Backup_report(id_client,setting.get(3),setting.get(0),reported_time(),DBPATH,"FAILED", repeat, zpFileCounter, totalFiles);
                System.out.println("toSend: "+br.makeXml());
                try {
                    //sending backup tracking information
                    Igicu.kohereza("SEND_BACKUP_TRACKING",setting.get(0),br.makeXml());
                } catch (Exception ex) {
                    Logger.getLogger(DataBase_Backup.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            
            //Sending backup for the VSDC database
            if(setting.size()>4&&setting.get(4)!=null&&vsdcback){
                // Overwriting slots 0 and 3 makes the nested run zip and report the second
                // database. The flag is cleared first so the nested run does not enter this branch
                // again; both are put back after it for the timer's next run.
                String name = setting.get(0), label = setting.get(3);
                setting.set(0, setting.get(4));
                setting.set(3, "VSDC");
                vsdcback=false;
                run();
                setting.set(0, name);
                setting.set(3, label);
                vsdcback=true;
            }
            
        }
    }
    /**
     * getYear counts years from 1900, so 2000 + (getYear - 100) equals 1900 + getYear; getMonth is
     * zero-based, hence the + 1.
     */
    public static String todaySingle() {
        Date toDay = new Date();
        String year = (2000 + (toDay.getYear() - 100)) + "";
        String month;
        // Zero-padding keeps months and days at two digits, so month 3 gives 03 and archive names
        // sort by date.
        if ((toDay.getMonth() + 1) < (10)) {
            month = "0" + (toDay.getMonth() + 1);
        } else {
            month = "" + (toDay.getMonth() + 1);
        }
        String dd;
        if (toDay.getDate() < (10)) {
            dd = "0" + toDay.getDate();
        } else {
            dd = "" + toDay.getDate();
        }

        return year + "-" + month + "-" + dd;
    }
    /**
     * Uses the same yyyy-MM-dd format as todaySingle. minusDays crosses month and year boundaries,
     * so 2 days before the 1st lands near the end of the previous month.
     */
    public static String currentDateMinus(long days){
         LocalDateTime currentDateTime = LocalDateTime.now();
        LocalDateTime pastDateTime = currentDateTime.minusDays(days);
        int umwaka, ukwezi, umunsi;
        umwaka = pastDateTime.getYear();
        ukwezi = pastDateTime.getMonthValue();
        umunsi = pastDateTime.getDayOfMonth();
       
        System.out.println("Y:" + umwaka);
        System.out.println("M:" + ukwezi);
        System.out.println("D:" + umunsi);
        
        String year = umwaka + "";   
        String month;
        if ((ukwezi) < (10)) {
            month = "0" + (ukwezi);
        } else {
            month = "" + (ukwezi);
        }
        String dd;
        if ((umunsi) < (10)) {
            dd = "0" + umunsi;
        } else {
            dd = "" + umunsi;
        }
        System.out.println("" + year + "-" + month + "-" + dd);
        return year + "-" + month + "-" + dd;
    }
    
    /**
     * Returns dd-MM-yyyy followed by the time; only the date parts are zero-padded, so 9:05:07
     * prints as 9:5:7.
     */
    public static String reported_time() {
        LocalDateTime currentDateTime = LocalDateTime.now();
       int umwaka, ukwezi, umunsi;
        umwaka = currentDateTime.getYear();
        ukwezi = currentDateTime.getMonthValue();
        umunsi = currentDateTime.getDayOfMonth();
        
        String year = umwaka + "";   
        String month;
        if ((ukwezi) < (10)) {
            month = "0" + (ukwezi);
        } else {
            month = "" + (ukwezi);
        }
        String dd;
        if ((umunsi) < (10)) {
            dd = "0" + umunsi;
        } else {
            dd = "" + umunsi;
        }
        
        return dd + "-" + month + "-" + year+" "+currentDateTime.getHour()+":"+currentDateTime.getMinute()+":"+currentDateTime.getSecond();
    }
   
    // method for zipping a folder
    private boolean zipDirectory(File dir, String zipDirName) {
        // All files are collected before anything is written; if one file or none is found, no
        // entries are added and the method returns false.
        try {
            List<File> filesListInDir = new ArrayList<File>();
            populateFilesList(dir, filesListInDir);
            //now zip files one by one
            //create ZipOutputStream to write to the zip file
            FileOutputStream fos = new FileOutputStream(zipDirName);
            ZipOutputStream zos = new ZipOutputStream(fos);
            
            System.out.println("filesListInDir.size() : "+filesListInDir.size());
            
            if(filesListInDir.size()<=1){
                zos.close();
                return false;
            }
            
            // Recorded only after the size check has passed.
            totalFiles=filesListInDir.size();
            
            for (File filePath : filesListInDir) {
                 System.out.println("zipping..."+filePath.getName());
                //for ZipEntry we need to keep only relative file path, so we used substring on absolute path
                String zipFilePath = filePath.getCanonicalPath().substring(dir.getCanonicalPath().length() + 1, 
                        filePath.getCanonicalPath().length());
                // Entry names keep subfolders relative to dir, e.g. dir C:\db\shop and file
                // C:\db\shop\t\a.dat give t\a.dat.
                ZipEntry ze = new ZipEntry(zipFilePath);
                zos.putNextEntry(ze);
                //read the file and write to ZipOutputStream
                try ( FileInputStream fis = new FileInputStream(filePath)) {
                    byte[] buffer = new byte[1024];
                    int len;
                    // read returns -1 at end of stream, which ends the loop; a read of 0 bytes
                    // writes nothing.
                    while ((len = fis.read(buffer)) >= 0) {
                        zos.write(buffer, 0, len);
                    }
                    
                    //Close the zip entry to write to zip file
                    zos.closeEntry();
                    
                    fis.close();
                }
            }
            //Close resources
            zos.close();
            fos.close();
            
        } catch (final IOException e) {
            // Any I/O error, including an unreadable folder reported by populateFilesList, makes
            // the whole backup count as failed.
            System.err.println("ERROR::" + e);
           return false;
        }
        System.out.println("Done zipping.");
        
        return true;
    }
    
    // recursive method to add files recursively
    private void populateFilesList(File dir, List<File> filesListInDir) throws IOException {
        // listFiles returns null when dir is not a readable directory; turning that into an
        // IOException lets zipDirectory report failure.
        File[] files = dir.listFiles();
        if (files == null) {
            throw new IOException("Unable to read the folder " + dir);
        }
        for (final File file : files) {
            if (file.isFile()) {
                filesListInDir.add(file);
            } else {
                // Anything that is not a regular file is descended into, so files in subfolders at
                // any depth end up in one flat list.
                populateFilesList(file, filesListInDir);
            }
        }
    }
    
    // method for loading backup parameters
    LinkedList<String> getSettings() throws IOException {

        LinkedList<String> param = new LinkedList<String>();
        // Resolved against the working directory, with one setting per line.
        File productFile = new File("backup_settings.txt");
        String ligne = null;
        BufferedReader entree = null;
        try {
            entree = new BufferedReader(new FileReader(productFile));
        } catch (FileNotFoundException ex) {
            Logger.getLogger(DataBase_Backup.class.getName()).log(Level.SEVERE, null, ex);
        }
        try {
            ligne = entree.readLine();
        } catch (IOException e) {
            System.out.println(e);
        }
        while (ligne != null) {
            param.add(ligne);
            try {

                ligne = entree.readLine();

            } catch (IOException e) {
                JOptionPane.showMessageDialog(null, "QUESTION ", "CHECK BACKUP SETTINGS FILE", JOptionPane.PLAIN_MESSAGE);
            }

        }

        entree.close();
        // Empty lines are kept as entries, so positions stay aligned with the slot layout that run
        // expects.
        return param;
    }
    
}
