/*
 * Licence helpers. isLicensed reads a stored flag from the default shared preferences.
 * showLicenseDialog builds a dialog telling the user there is no licence, with only a close
 * action.
 */
package com.evvorix.plannotes.app;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.evvorix.plannotes.R;
import com.evvorix.plannotes.view.DialogActionClickListener;
import com.evvorix.plannotes.view.DialogView;

/**
 * Utils class for checking or requesting license
 *
 */
public final class LicenseUtils {

    public static void showLicenseDialog(Context context) {

        // Styled with the app's ics_Dialog theme; the inflated DialogView becomes the dialog's
        // whole content.
        final Dialog dialog = new Dialog(context, R.style.ics_Dialog);
        // A throwaway LinearLayout is passed as parent with attachToRoot false, so the layout's
        // root parameters are resolved without attaching the view anywhere.
        DialogView dialogView = (DialogView) LayoutInflater.from(context).inflate(R.layout.dialog, new LinearLayout(context), false);
        dialogView.setTitle(R.string.dialog_purchase_license_title);
        dialogView.setMessage(R.string.no_license_txt);
        dialogView.setCloseButton(new DialogActionClickListener(context, dialog));
        dialogView.hideButtons();

        dialog.setContentView(dialogView);
        dialog.show();

    }

    //===========================================================================
    // Use boolean stored in preferences to check if app is licensed
    //===========================================================================
    public static boolean isLicensed(Context context) {
        boolean license = false;
        SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing valid_license key counts as unlicensed, because the default is false.
        boolean isValid = mPreferences.getBoolean("valid_license", false);
        if (isValid) {
            license = true;
        }
        return license;
    }
}
