/*
 * Robolectric tests of LoginActivity as the launcher. With no signed-in user it stays open, shows
 * three intro pages with their indicator, and saves a push registration id. With a signed-in user
 * it starts MainActivity and finishes.
 */
package com.talrato.masalarecipes;

import android.content.Context;
import android.support.v4.view.ViewPager;

import com.talrato.masalarecipes.activities.LoginActivity;
import com.talrato.masalarecipes.activities.MainActivity;
import com.talrato.masalarecipes.gcm.GCMManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher's intro pages, push registration, and the signed-in shortcut. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startBackend();
    }

    @Test
    public void launcherShowsThreeIntroPagesAndStoresThePushRegistration() throws Exception {
        final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertNotNull(activity.findViewById(R.id.indicator));
        // The id arrives asynchronously; an empty string, the default here, means it has not been
        // stored yet.
        AppTestSupport.waitFor("registration id", () -> !activity
                .getSharedPreferences("gcm_pref", Context.MODE_PRIVATE).getString(GCMManager.PROPERTY_REG_ID, "").isEmpty());
        // With no signed-in user, the login screen must stay open.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void signedInUserGoesStraightToTheMainScreen() {
        AppTestSupport.signIn();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The intent LoginActivity started has to target MainActivity, and the activity then
        // finishes itself.
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
