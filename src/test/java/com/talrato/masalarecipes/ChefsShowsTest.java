/*
 * Runs MainActivity's chef and show screens end to end against the shared backend: side-menu lists
 * loaded page by page, a chef or show detail with its subscribe action and recipe list, the
 * subscribed lists, and favourite recipes. Each test seeds backend state with AppTestSupport.call
 * as the signed-in user before building the activity. It then waits for grid counts, texts or
 * toasts rather than fixed delays. pagedGrid and openRecipesPageByPage encode the paging sequence:
 * a first page, one load-more that fails on an expired token, then a retry that adds the rest.
 */
package com.talrato.masalarecipes;

import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.talrato.masalarecipes.activities.MainActivity;
import com.talrato.masalarecipes.controllers.UserController;
import com.talrato.masalarecipes.events.FetchedSubscribedChefsEvent;
import com.talrato.masalarecipes.fragments.ChefDetailFragment;
import com.talrato.masalarecipes.fragments.RecipesByChefFragment;
import com.talrato.masalarecipes.fragments.RecipesByShowFragment;
import com.talrato.masalarecipes.fragments.RecipesDetailFragment;
import com.talrato.masalarecipes.fragments.ShowDetailFragment;
import com.talrato.masalarecipes.jobs.FetchRecipesJob;
import com.talrato.masalarecipes.jobs.FetchSubscribedChefsJob;
import com.talrato.masalarecipes.models.Chef;
import com.talrato.masalarecipes.models.Recipe;
import com.talrato.masalarecipes.models.Show;
import com.talrato.masalarecipes.models.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.talrato.masalarecipes.AppTestSupport.idle;
import static com.talrato.masalarecipes.AppTestSupport.openSideMenu;
import static com.talrato.masalarecipes.AppTestSupport.screen;
import static com.talrato.masalarecipes.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Chefs, shows, the subscribed lists and the favourite recipes. */
@RunWith(RobolectricTestRunner.class)
public class ChefsShowsTest {

    /** Records the subscribed chefs lists posted on the app's event bus. */
    public static class ListRecorder {
        /**
         * One entry per posted event, in order, so a test can tell an earlier list from a later
         * one.
         */
        public final List<List<Chef>> lists = new ArrayList<>();

        /**
         * Registered on the app's event bus, which finds this handler by its method name and
         * parameter type; renaming it stops delivery.
         */
        public void onEventMainThread(FetchedSubscribedChefsEvent event) {
            lists.add(event.getChefs());
        }
    }

    @Before
    public void setUp() throws Exception {
        // Starts the shared server on the first test only. Later tests reuse it and only clear
        // leftover toasts.
        AppTestSupport.startBackend();
    }

    private static String text(Fragment fragment, int id) {
        // Throws if the id is missing from the fragment's view or is not a TextView.
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    /**
     * Looks the grid up in the current screen and waits until its count is exactly count, so more
     * items than expected also times out.
     */
    private static GridView grid(MainActivity activity, int id, int count) throws Exception {
        final GridView grid = (GridView) screen(activity).getView().findViewById(id);
        waitFor(count + " items", () -> grid.getCount() == count);
        return grid;
    }

    /**
     * Opens the side menu's list and scrolls it to its second page, which fails once while the
     * session has expired: eight entries in all.
     */
    private static GridView pagedGrid(MainActivity activity, String title, int id) throws Exception {
        openSideMenu(activity, title);
        // The first page holds 6. The expired-token attempt must fail without changing that, so
        // the second grid call still expects 6.
        AppTestSupport.failedLoadMore(screen(activity), grid(activity, id, 6));
        // With the token restored, scrolling to the end again loads the next page: 6 + 2 = 8.
        AppTestSupport.scrollToEnd(grid(activity, id, 6));
        return grid(activity, id, 8);
    }

    private static void waitForText(final Fragment fragment, final int id, final String text) throws Exception {
        // Compares the whole text, so a partial match keeps waiting.
        waitFor(text, () -> text.equals(text(fragment, id)));
    }

    private static void toggleSubscribe(MainActivity activity, String toast) throws Exception {
        // Calls the activity's menu handler directly with a fake item instead of tapping the
        // toolbar.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.action_subscribe));
        // The toast is the only completion signal. The subscriber counts the tests assert next are
        // read right after it.
        waitFor(toast, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static int subscribeIcon(MainActivity activity) throws Exception {
        final Toolbar toolbar = (Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar);
        // The subscribe item exists only once the options menu has been built, so the helper waits
        // for it before reading the icon.
        waitFor("subscribe icon", () -> toolbar.getMenu().findItem(R.id.action_subscribe) != null);
        // The shadow records the drawable resource the icon was made from, so the tests compare
        // resource ids.
        return shadowOf(toolbar.getMenu().findItem(R.id.action_subscribe).getIcon()).getCreatedFromResId();
    }

    private static void openRecipesPageByPage(MainActivity activity, Fragment detail) throws Exception {
        // The recipes button opens a recipe list screen for this chef or show, whose first page
        // holds 6.
        detail.getView().findViewById(R.id.bt_recipes).performClick();
        idle();
        GridView recipes = grid(activity, R.id.gv_recipes, 6);
        RecipesTest.PageRecorder recorder = new RecipesTest.PageRecorder();
        MyApplication.getInstance().getEventBus().register(recorder);
        // Posts a page for another category while this screen is open; the grid must ignore it and
        // stay at 6.
        MyApplication.getInstance().getJobManager().addJob(new FetchRecipesJob("Desserts", 1, 5L));
        // One recorded page means the job has finished, so the count check that follows is not
        // racing it.
        waitFor("another screen's page", () -> recorder.pages.size() == 1);
        MyApplication.getInstance().getEventBus().unregister(recorder);
        assertEquals("another screen's page is not added", 6, recipes.getCount());
        AppTestSupport.failedLoadMore(screen(activity), recipes);
        AppTestSupport.scrollToEnd(recipes);
        // After the failed attempt, the retry adds the seventh recipe, matching the Recipes (7)
        // shown on the detail.
        grid(activity, R.id.gv_recipes, 7);
    }

    @Test
    public void chefsArePagedAndADetailSubscribesAndUnsubscribes() throws Exception {
        User user = AppTestSupport.signIn();
        // Subscribes on the backend and in the cached user alike, so the detail opens in its
        // subscribed state.
        AppTestSupport.call(user, AppConstants.SUBSCRIBE_CHEF_PATH, "user_id", user.getmId(), "chef_id", "ch8");
        UserController.getInstance().getUser().getSubscribedChefs().add("ch8");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView chefs = pagedGrid(activity, "Chefs", R.id.gv_chefs);
        assertEquals("Zara Ahmed", ((Chef) chefs.getItemAtPosition(0)).getName());
        assertEquals("Tariq Hussain", ((Chef) chefs.getItemAtPosition(7)).getName());

        // Position 7 is the last of the 8 entries, the second page's last chef.
        chefs.performItemClick(null, 7, 7);
        idle();
        ChefDetailFragment detail = (ChefDetailFragment) screen(activity);
        waitForText(detail, R.id.tv_recipes, "Recipes (7)");
        // A count of 1 comes from the subscription made at the start of this test.
        assertEquals("1", text(detail, R.id.tv_subscribers));
        assertEquals("Classic family recipes.", text(detail, R.id.tv_details));
        assertEquals(R.drawable.ic_subscribe, subscribeIcon(activity));

        // Unsubscribing and then subscribing again must change both the count and the icon each
        // time. Afterwards the backend's user detail lists ch8 only, with no duplicate.
        toggleSubscribe(activity, "Chef unsubscribed successfully");
        assertEquals("0", text(detail, R.id.tv_subscribers));
        assertEquals(R.drawable.ic_unsubscribe, subscribeIcon(activity));
        toggleSubscribe(activity, "Chef subscribed successfully");
        assertEquals("1", text(detail, R.id.tv_subscribers));
        assertTrue(AppTestSupport.call(user, AppConstants.USER_DETAIL_PATH + "/" + user.getmId()).contains("\"subscribed_chefs\":[\"ch8\"]"));

        // The detail's horizontal list holds all 7 recipes, and tapping the first opens its detail
        // screen.
        AdapterView<?> recipes = (AdapterView<?>) detail.getView().findViewById(R.id.hlv_recipes);
        assertEquals(7, recipes.getAdapter().getCount());
        recipes.performItemClick(null, 0, 0);
        idle();
        assertTrue(screen(activity) instanceof RecipesDetailFragment);
    }

    @Test
    public void chefsRecipesButtonOpensThemPageByPage() throws Exception {
        MainActivity activity = AppTestSupport.startMain();
        pagedGrid(activity, "Chefs", R.id.gv_chefs).performItemClick(null, 7, 7);
        idle();
        Fragment detail = screen(activity);
        waitForText(detail, R.id.tv_recipes, "Recipes (7)");
        openRecipesPageByPage(activity, detail);
        assertTrue(screen(activity) instanceof RecipesByChefFragment);
    }

    @Test
    public void showsArePagedAndADetailShowsItsScheduleAndSubscribes() throws Exception {
        User user = AppTestSupport.signIn();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView shows = pagedGrid(activity, "Shows", R.id.gv_shows);
        assertEquals("Cool Sips", ((Show) shows.getItemAtPosition(5)).getTitle());

        // Position 6 is the first item of the second page.
        shows.performItemClick(null, 6, 6);
        idle();
        ShowDetailFragment detail = (ShowDetailFragment) screen(activity);
        waitForText(detail, R.id.tv_hostedby, "Tariq Hussain");
        assertEquals("Tariq Hussain", text(detail, R.id.tv_chefname));
        assertEquals("01:00 PM", text(detail, R.id.tv_at));
        assertEquals("Sunday", text(detail, R.id.tv_every));
        assertEquals("Recipes (7)", text(detail, R.id.tv_recipes));
        // This new user starts unsubscribed, so the icon is ic_unsubscribe before the first
        // toggle.
        assertEquals(R.drawable.ic_unsubscribe, subscribeIcon(activity));
        toggleSubscribe(activity, "Show subscribed successfully");
        assertEquals("1", text(detail, R.id.tv_subscribers));
        assertTrue(AppTestSupport.call(user, AppConstants.USER_DETAIL_PATH + "/" + user.getmId()).contains("\"subscribed_shows\":[\"sh7\"]"));
        toggleSubscribe(activity, "Show unsubscribed successfully");
        assertEquals("0", text(detail, R.id.tv_subscribers));

        openRecipesPageByPage(activity, detail);
        assertTrue(screen(activity) instanceof RecipesByShowFragment);
    }

    @Test
    public void emptyScheduleValuesHideTheirLines() throws Exception {
        MainActivity activity = AppTestSupport.startMain();
        openSideMenu(activity, "Shows");
        // The first page is enough here; item 5 is the show whose time and weekday lines are
        // expected to be hidden.
        grid(activity, R.id.gv_shows, 6).performItemClick(null, 5, 5);
        idle();
        ShowDetailFragment detail = (ShowDetailFragment) screen(activity);
        waitForText(detail, R.id.tv_hostedby, "Ayesha Noor");
        assertEquals(View.GONE, detail.getView().findViewById(R.id.tv_at).getVisibility());
        assertEquals(View.GONE, detail.getView().findViewById(R.id.tv_every).getVisibility());
    }

    @Test
    public void subscribedChefsAndShowsListWhatTheBackendHolds() throws Exception {
        User user = AppTestSupport.signIn();
        // The user subscribes to one chef and one show on the backend before the activity exists,
        // so each subscribed list holds exactly 1 item.
        AppTestSupport.call(user, AppConstants.SUBSCRIBE_CHEF_PATH, "user_id", user.getmId(), "chef_id", "ch2");
        AppTestSupport.call(user, AppConstants.SUBSCRIBE_SHOW_PATH, "user_id", user.getmId(), "show_id", "sh3");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        openSideMenu(activity, "Subscribed Chefs");
        assertEquals("Bilal Khan", ((Chef) grid(activity, R.id.gv_chefs, 1).getItemAtPosition(0)).getName());
        openSideMenu(activity, "Subscribed Shows");
        assertEquals("Sweet Tooth", ((Show) grid(activity, R.id.gv_shows, 1).getItemAtPosition(0)).getTitle());
    }

    @Test
    public void cachedSubscribedListIsShownBeforeTheBackendsList() throws Exception {
        final User user = AppTestSupport.signIn();
        AppTestSupport.call(user, AppConstants.SUBSCRIBE_CHEF_PATH, "user_id", user.getmId(), "chef_id", "ch2");
        final MyApplication app = MyApplication.getInstance();
        // The first job stores the one-chef list under SUB_CHEF_KEY_NAME. The test waits on that
        // db key instead of an event, and the recorder is registered only after it, so it never
        // sees this job's posts.
        app.getJobManager().addJob(new FetchSubscribedChefsJob(1L));
        waitFor("cached list", () -> app.getDb().exists(FetchSubscribedChefsJob.SUB_CHEF_KEY_NAME));
        // Adds a second chef on the backend after the cache was written, so the cache now holds 1
        // and the backend 2.
        AppTestSupport.call(user, AppConstants.SUBSCRIBE_CHEF_PATH, "user_id", user.getmId(), "chef_id", "ch5");
        final ListRecorder recorder = new ListRecorder();
        app.getEventBus().register(recorder);

        app.getJobManager().addJob(new FetchSubscribedChefsJob(2L));

        // The second job posts twice, the cached list of 1 and then the backend's list of 2, and
        // the indexes check that order.
        waitFor("both lists", () -> recorder.lists.size() == 2);
        assertEquals(1, recorder.lists.get(0).size());
        assertEquals(2, recorder.lists.get(1).size());
    }

    @Test
    public void favouriteRecipesListTheBackendsFavouritesAndOpenOne() throws Exception {
        User user = AppTestSupport.signIn();
        // One favourite on the backend. The screen must list it and also store it in the db under
        // recipes>favorite.
        AppTestSupport.call(user, AppConstants.FAVORITE_RECIPE_PATH, "user_id", user.getmId(), "recipe_id", "r14");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        openSideMenu(activity, "Favorite Recipes");
        GridView favourites = grid(activity, R.id.gv_recipes, 1);
        assertEquals("Mango Lassi", ((Recipe) favourites.getItemAtPosition(0)).getTitle());
        assertTrue(MyApplication.getInstance().getDb().get("recipes>favorite").contains("Mango Lassi"));
        favourites.performItemClick(null, 0, 0);
        idle();
        assertTrue(screen(activity) instanceof RecipesDetailFragment);
    }
}
