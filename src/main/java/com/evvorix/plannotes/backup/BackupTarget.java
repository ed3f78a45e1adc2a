package com.evvorix.plannotes.backup;

import android.content.Intent;

/**
 * Base interface for objects involved in file backup operations
 */
public interface BackupTarget
{
    /**
     * Perform the backup operation
     */
    boolean upload();

    /**
     * Get if the upload has an error
     * @return true if has error, else false
     */
    boolean hasError();

    /**
     * Get the error message
     * @return the error message if has error
     */
    String getErrorMessage();

    /**
     * pass extra info into the calling object
     */
    Intent addResultExtras(Intent data);
}
