/*
 * Copies the import task's title and modified date onto the import activity, then asks the
 * activity to show its preview.
 */
package com.evvorix.plannotes.activity;

import com.evvorix.plannotes.dropbox.ImportPicNoteTask;

/**
 * Task imports metadata info from Dropbox
 *
 */
final class ImportDropboxTask implements Runnable {

    final ImportActivity activity;

    ImportDropboxTask(ImportActivity importActivity) {
        this.activity = importActivity;
    }

    @Override
    public final void run() {

        //Something to display during imports
        activity.title = ((ImportPicNoteTask) activity.importTask).getTitle();
        // activity.importTask must hold an ImportPicNoteTask, or these casts throw
        // ClassCastException.
        activity.date = ((ImportPicNoteTask) activity.importTask).getModified();

        activity.showPreview();
    }
}
