/*
 * Shows a non-cancelable disclaimer dialog on launch until the user accepts it, and stores that
 * acceptance in a private preferences file. appLaunched first checks for the acceptance key and
 * returns without building anything if it exists. Otherwise it prepares an editor, shows the
 * dialog, and writes the key only when the agree button is tapped. A launch where the dialog never
 * gets accepted, for example because the process ends, therefore shows it again next time.
 */
package com.talrato.masalarecipes.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

public class AppDisclaimer
{
    public static final String TAG = "AppDisclaimer";

    private static final String SP_NAME = "app_disclaimer";
    private static final String SP_KEY_DONTSHOWAGAIN = "dont_show_again";

    private static final String TITLE = "Disclaimer";
    private static final String MESSAGE = "IT IS NOT AN OFFICIAL APP OF MASALA TV, IT IS ONLY USING THEIR PUBLIC CONTENT. THE INFORMATION CONTAINED IN THIS APP IS FOR GENERAL INFORMATION PURPOSE ONLY.\n\nThis app is not liable for its mistakes, errors, omissions or accuracy nor is it liable for any loss or damage caused by a person\u2019s use or reliance on the information from this app. By downloading the Application you expressly agree to hold \"Sample Studio\" and \"Masala TV\" harmless from any loss, harm, injury, or damage whatsoever resulting from or arising out of your use of the Application.";

    public static void appLaunched(Context context)
    {
        // Get shared preferences
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // Only the key's presence is tested, not its stored value, so any value written under this
        // key suppresses the dialog.
        if (sp.contains(SP_KEY_DONTSHOWAGAIN))
        {
            // Disclaimer already shown
            return;
        }

        final SharedPreferences.Editor editor = sp.edit();

        // Build and show the dialog
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(TITLE);
        alertDialogBuilder.setMessage(MESSAGE);
        // With cancel turned off, back presses and outside taps can't close the dialog. The agree
        // button is the only way out, so dismissal and the stored flag always happen together.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton("I Agree", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {
                // Never show this again
                editor.putBoolean(SP_KEY_DONTSHOWAGAIN, true);
                editor.commit();

                dialog.dismiss();
            }
        });
        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
}
