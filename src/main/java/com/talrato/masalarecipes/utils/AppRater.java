/*
 * Decides on each launch whether to ask for an app-store rating, using a launch count and a
 * first-launch time kept in a private preferences file. appLaunched increments the count, records
 * the first-launch time once, and calls showRateDialog once at least seven launches and three days
 * have passed. It then commits the same editor it handed to the dialog. The rate and "No, Thanks"
 * buttons reuse that editor to set a flag that stops all future prompts. The remind button changes
 * nothing, so the prompt returns on every later launch that still meets both limits.
 */
package com.talrato.masalarecipes.utils;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.talrato.masalarecipes.R;

public class AppRater
{
    private static final int DAYS_UNTIL_PROMPT = 3;
    private static final int LAUNCHES_UNTIL_PROMPT = 7;
  
    private static final String APP_TITLE = "Masala Tv Recipes";
    private static final String APP_PACKAGE_NAME = "com.talrato.masalarecipes";

    public static void appLaunched(Context mContext) 
    {
    	// Get shared preferences
        SharedPreferences prefs = mContext.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        
        
        // This reads the stored boolean's value, so a stored false still allows prompting.
        if (prefs.getBoolean("dontshowagain", false))
        {
        	// Rate dialog already shown or dont show the dialog
        	return; 
        }
        
        // Increment launch counter
        SharedPreferences.Editor editor = prefs.edit();
        // A missing count reads as 0. The counter keeps rising past the threshold, so every launch
        // from the seventh on can prompt.
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);

        // Get date of first launch
        Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
        // Zero means "not yet recorded", so the current time is stored only on the first counted
        // launch.
        if (date_firstLaunch == 0)
        {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }

        // Wait at least n days before opening
        if (launch_count >= LAUNCHES_UNTIL_PROMPT)
        {
            // 3 * 24 * 60 * 60 * 1000 = 259,200,000 ms, which fits in an int. With a first launch
            // at time T, a seventh launch at T + 2 days fails this test, and one at T + 3 days
            // passes.
            if (System.currentTimeMillis() >= date_firstLaunch 
                    + (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000))
            {
                showRateDialog(mContext, editor);
            }
        }
        editor.commit();
    }   
    
    public static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor) 
    {
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.app_rate_dialog);
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
        dialog.setCancelable(false);
        
        TextView tvTitle = (TextView) dialog.findViewById(R.id.tv_title);
        TextView tvRate = (TextView) dialog.findViewById(R.id.tv_rate);
        Button btnRate = (Button) dialog.findViewById(R.id.btn_rate); 
        Button btnRemindMe = (Button) dialog.findViewById(R.id.btn_remindeme);
        Button btnNoThanks = (Button) dialog.findViewById(R.id.btn_nothanks);
        
        tvTitle.setText("Rate " + APP_TITLE);

        tvRate.setText(String.format("If you enjoy using %s, please take a moment to rate it. Thanks for your support!", APP_TITLE));
        
        btnRate.setText("Rate " + APP_TITLE);
        btnRate.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PACKAGE_NAME));
                try
                {
                    mContext.startActivity(intent);
                    // A null editor means the flag is not stored, so the dialog can appear again
                    // on later launches.
                    if (editor != null)
                    {
                        editor.putBoolean("dontshowagain", true);
                        editor.commit();
                    }
                }
                catch (ActivityNotFoundException e)
                {
                    // No app store app: the dialog comes again on a later launch.
                }
                dialog.dismiss();
            }
        });
        
        btnRemindMe.setText("Remind Me Later");
        btnRemindMe.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });
        
        btnNoThanks.setText("No, Thanks");
        btnNoThanks.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Declining stores the same flag as rating does, so both choices end all future
                // prompts.
                if (editor != null)
                {
                	editor.putBoolean("dontshowagain", true);
                	editor.commit();
                }
                dialog.dismiss();
            }
        });
        
        // Show rate dialog
        dialog.show();
    }
}
