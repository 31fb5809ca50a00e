/*
 * Drives the app once as a manual run rather than an assertion. It routes HTTP and HTTPS to a
 * backend on the port from the backend.port system property, gives the sign-in library a sample
 * account and taps the login button. It then starts MainActivity with the intent LoginActivity
 * asked for and waits until the recipe grid has children. Last, it writes the activity name, the
 * action bar title and an indented tree of the visible views to target/screen.txt, relative to the
 * working directory.
 */
package com.talrato.masalarecipes;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Profile;
import com.talrato.masalarecipes.activities.LoginActivity;
import com.talrato.masalarecipes.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Collections;

import static com.talrato.masalarecipes.AppTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app in its host (README): boots MyApplication and the launcher activity from the manifest
 * against the running backend stand-in (-Dbackend.port, 8080 by default), signs in the sample
 * account and writes a text dump of the screen it reaches to target/screen.txt. Not part of the
 * test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void run() throws Exception {
        // Unlike startBackend, this starts no server, so a backend must already be listening on
        // that port.
        AppTestSupport.useBackend(System.getProperty("backend.port", "8080"));
        SimpleFacebook.setAccount(new Profile("fb-sample", "Sample Cook", "female", "sample@example.com",
                "http://media.example/images/sample.jpg"), Collections.<Profile>emptyList());

        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_login).performClick();
        // Robolectric records the next started activity instead of launching it, and peek leaves
        // the intent in place for the get below.
        waitFor("sign-in", () -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        // Building with the recorded intent gives MainActivity whatever extras sign-in put on it.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        waitFor("recipes", () -> {
            GridView grid = (GridView) main.findViewById(R.id.gv_recipes);
            return grid != null && grid.getChildCount() > 0;
        });

        File screen = new File("target/screen.txt");
        try (Writer out = new FileWriter(screen)) {
            out.write(main.getClass().getSimpleName() + ": " + main.getSupportActionBar().getTitle() + "\n");
            dump(main.getWindow().getDecorView(), "", out);
        }
        System.out.println("Screen written to " + screen.getAbsolutePath());
    }

    /**
     * Writes one line per visible view, with children two spaces deeper. A view that is not
     * VISIBLE is skipped with its whole subtree, so nothing under a GONE or INVISIBLE container
     * appears.
     */
    private static void dump(View view, String indent, Writer out) throws IOException {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        // getId() > 0 leaves out views without an id, since NO_ID is -1. An id with no resource
        // entry throws, and the catch keeps that view's line without a name.
        if (view.getId() > 0 && view.getResources() != null) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException ignored) {
                // an id without a name
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        // getCount reports the adapter's items, which can be more than the child views actually
        // laid out.
        if (view instanceof AdapterView) {
            line.append(" (").append(((AdapterView<?>) view).getCount()).append(" items)");
        }
        out.write(line.append('\n').toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                dump(((ViewGroup) view).getChildAt(i), indent + "  ", out);
            }
        }
    }
}
