/*
 * Builds one zip backup in the temp folder from every file under the app root plus a JSON database
 * dump. Directories named cache, log, share or temp are skipped at any depth. Subclasses call
 * createBackup, then read archivePath, errorMessage and failed, and later call deleteJsonFile to
 * remove the dump.
 */
package com.evvorix.plannotes.backup;

import android.content.Context;

import com.evvorix.plannotes.app.BackupDatabase;
import com.evvorix.plannotes.app.AppUtils;
import com.evvorix.plannotes.app.LogUtil;
import com.evvorix.plannotes.app.NoteDatabase;
import com.evvorix.plannotes.app.PlanNotesApp;
import com.evvorix.plannotes.app.StringPair;
import com.evvorix.plannotes.app.ZipArchive;

import java.io.File;
import java.util.ArrayList;

public abstract class BaseBackup
{
    /**
     * Each pair holds a file's full path and the name it gets inside the archive. The list is
     * filled by addFiles and the JSON dump, then handed whole to archive.zip.
     */
    protected ArrayList<StringPair> entries = new ArrayList<StringPair>();
    protected String archivePath;
    protected Context context;
    protected String errorMessage;
    protected boolean failed = false;
    protected ZipArchive archive;


    public BaseBackup(Context context)
    {
        this.context = context;
    }

    /**
     * Order matters here. archivePath and archive are set before anything is zipped, and the JSON
     * dump is appended last under its bare file name.
     */
    protected final void createBackup()
    {
        LogUtil.writeLog("Create zip file...");

        archivePath = PlanNotesApp.getTempPath() + "backup.tpn";
        archive = new ZipArchive(archivePath);

        String rootPath = PlanNotesApp.getRootPath();

        File[] files = new File(rootPath).listFiles();

        addFiles(files);

        LogUtil.writeLog("create json file");
        NoteDatabase noteDatabase = new NoteDatabase(context);
        BackupDatabase backupDatabase = new BackupDatabase(noteDatabase);
        File f = backupDatabase.backupAll();

        if (f != null)
            entries.add(new StringPair(f.getPath(), AppUtils.getFileName(f.getPath())));

        // The check short-circuits, so when the dump returns null the zip is never attempted.
        // Either failure sets failed and the message that subclasses report.
        if (f == null || archive.zip(entries) == false)
        {
            errorMessage = "Backup error.  Try again.";
            failed = true;
        }
    }

    /**
     * Stores each file under its path with the root path text removed. For example, root /r/ and
     * file /r/img/a.jpg give the entry name img/a.jpg.
     */
    private void addFiles(File[] fileList)
    {
        for (File f : fileList)
        {
            if (f.isDirectory() == true)
            {
                String name = f.getName();
                // This name test runs at every level of the recursion, so a nested folder named
                // log is left out too. Every other directory is walked.
                if (name.equals("cache") == false && name.equals("log") == false && name.equals("share") == false && name.equals("temp") == false)
                    addFiles(f.listFiles());
            }
            else
                entries.add(new StringPair(f.getPath(), f.getPath().replace(PlanNotesApp.getRootPath(), "")));
        }
    }


    /**
     * Removes data.json from the temp folder. The delete result is ignored, so an absent file is
     * not an error.
     */
    protected static void deleteJsonFile()
    {
        // delete json archive file
        String jsonPath = PlanNotesApp.getTempPath() + "data.json";
        File f = new File(jsonPath);
        f.delete();
    }
}
