/*
 * Runnable for the file import screen: copies the import task's title and modified date onto the
 * activity, hides its select button and shows the preview.
 */
package com.evvorix.plannotes.activity;

import com.evvorix.plannotes.dropbox.ImportPicNoteTask;

/**
 * Import data from SD Card
 *
 */
final class ImportFileTask implements Runnable {

    final ImportFileActivity activity;

    ImportFileTask(ImportFileActivity importFileActivity) {
        this.activity = importFileActivity;
    }

    @Override
    public final void run() {

        //Something to display during imports
        activity.title = ((ImportPicNoteTask) activity.importTask).getTitle();
        // As in the Dropbox variant, importTask must be an ImportPicNoteTask or the cast throws.
        activity.date = ((ImportPicNoteTask) activity.importTask).getModified();
        activity.hideSelectButton();
        activity.showPreview();
        activity.showPreview();
    }
}
