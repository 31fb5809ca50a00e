/*
 * Counts app launches in a private preferences file and, on every seventh one, shows a custom
 * invite dialog whose invite button starts an invitation through the SimpleFacebook library.
 * appLaunched reads and increments the counter, may call showInviteDialog, and then commits the
 * editor. Because dialog.show() returns at once, the new count is saved before the user reacts.
 * MyInviteListener receives the library's outcome callbacks and reports them with toasts or log
 * lines, using the Context it was built with.
 */
package com.talrato.masalarecipes.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.github.johnpersano.supertoasts.SuperToast;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.listeners.OnInviteListener;
import com.talrato.masalarecipes.R;

import java.util.List;

public class AppInviter
{
    public static final String TAG = "AppInviter";

    /**
     * The test below is a remainder, not a threshold, so with 7 the dialog appears on launches 7,
     * 14, 21 and so on.
     */
    private static final int LAUNCHES_UNTIL_PROMPT = 7;

    private static final String APP_TITLE = "Masala Tv Recipes";

    private static final String SP_NAME = "app_inviter";
    private static final String SP_KEY_LAUNCH_COUNT = "launch_count";
    private static final String SP_KEY_DONTSHOWAGAIN = "dont_show_again";

    public static void appLaunched(Context context)
    {
        // Get shared preferences
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // Only the key's presence matters; while it exists, launch counting is skipped entirely.
        if (sp.contains(SP_KEY_DONTSHOWAGAIN))
        {
            // Invitation already shown
            return;
        }
        final SharedPreferences.Editor spEditor = sp.edit();

        // Increment launch counter if required
        long launchCount = 0;
        // A value of 0 would make the remainder below divide by zero; this guard skips counting
        // altogether in that case.
        if (LAUNCHES_UNTIL_PROMPT > 0)
        {
            // A missing key reads as 0, so the first launch stores 1. For example, a stored 6
            // becomes 7, 7 % 7 == 0, and the dialog shows.
            launchCount = sp.getLong(SP_KEY_LAUNCH_COUNT, 0) + 1;
            spEditor.putLong(SP_KEY_LAUNCH_COUNT, launchCount);

            if(launchCount % LAUNCHES_UNTIL_PROMPT == 0)
            {
                // Show the invite dialog
                showInviteDialog(context, spEditor);
            }
        }

        // Runs after the dialog has only been shown, so the new count is saved whether or not it
        // triggered the prompt.
        spEditor.commit();
    }

    public static void showInviteDialog(final Context context, final SharedPreferences.Editor spEditor)
    {
        // Custom-layout dialog without a title bar; setCancelable(false) leaves its two buttons as
        // the only ways to close it.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.invite_dialog);
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
        dialog.setCancelable(false);

        TextView tvTitle = (TextView) dialog.findViewById(R.id.tv_title);
        TextView tvInvite = (TextView) dialog.findViewById(R.id.tv_invite);
        Button btnInvite = (Button) dialog.findViewById(R.id.btn_invite);
        Button btnRemindMe = (Button) dialog.findViewById(R.id.btn_remindeme);

        tvTitle.setText("Invite " + APP_TITLE);
        tvInvite.setText(String.format("If you enjoy using %s, please take a moment to invite other friends for using this app. Thanks for your support!", APP_TITLE));
        btnInvite.setText("Invite " + APP_TITLE);
        btnRemindMe.setText("Remind Me Later");
        btnInvite.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                final SimpleFacebook simpleFacebook = SimpleFacebook.getInstance();
                // The outcome is reported through MyInviteListener, which keeps this dialog's
                // Context for its toasts. The prompt is dismissed right after the call, without
                // waiting for that outcome.
                simpleFacebook.invite("Check out this awesome app.", new MyInviteListener(context), "adkasfug" );
                dialog.dismiss();
            }
        });
        btnRemindMe.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Only closes the dialog; nothing is stored, so the prompt returns after another
                // seven counted launches.
                dialog.dismiss();
            }
        });

        // Show invite dialog
        dialog.show();
    }

    /**
     * Holds the Context so the callbacks can show toasts; that Context stays referenced for as
     * long as the listener itself is.
     */
    public static class MyInviteListener implements OnInviteListener
    {
        private final Context context;
        public MyInviteListener(final Context context)
        {
            this.context = context;
        }
        /**
         * Answers the callback when the invitation fails.
         *
         * @param reason The reason
         */
        @Override
        public void onFail(String reason)
        {
            Log.w(TAG, reason);
            SuperToast.create(context, reason, SuperToast.Duration.SHORT).show();
        }

        /**
         * Answers the callback with unknown exception.
         *
         * @param throwable The exception
         */
        @Override
        public void onException(Throwable throwable)
        {
            Log.e(TAG, "Bad thing happened", throwable);
        }

        /**
         * Answers the callback when invitation was sent to new friends.
         */
        @Override
        public void onComplete(List<String> invitedFriends, String requestId)
        {
            // The message uses the size of the returned list; for example, three ids give
            // "Invitation was sent to 3 friend(s)".
            SuperToast.create(context, "Invitation was sent to " + invitedFriends.size() + " friend(s) ", SuperToast.Duration.SHORT).show();
        }

        /**
         * Answers the callback when invitation sending is cancelled.
         */
        @Override
        public void onCancel()
        {
            SuperToast.create(context, "Invitation sending canceled", SuperToast.Duration.SHORT).show();
        }
    }
}
