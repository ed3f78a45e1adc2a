/*
 * Restore step contract: call recover, then read failure, message and intent extras.
 */
package com.evvorix.plannotes.backup;

import android.content.Intent;

public interface BackupCallback
{
    boolean recover();

    Intent addResultExtras(Intent data);

    boolean hasFailed();

    String getErrorMessage();
}
