/*
 * Callback that receives two text values and the dialog they came from.
 */
package com.evvorix.plannotes.view;

import android.app.Dialog;

public interface TextPairCallback {
    public void onTextPairAction(String first, String second, Dialog dialog);
}
