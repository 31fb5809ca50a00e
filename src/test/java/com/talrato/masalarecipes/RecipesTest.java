/*
 * Robolectric tests that drive the main screen's recipe features end to end against a local
 * backend started before each test. Each test signs in or opens the main screen through
 * AppTestSupport, then acts on real views (item clicks, action-bar items, editor actions, long
 * clicks) and polls with waitFor, because the app's jobs answer on other threads. Results are
 * checked in view text, toasts, started intents, events posted on the event bus, or the backend's
 * own state read with direct HTTP calls that bypass the app. The helpers categoryGrid and
 * openFirstRecipe walk to a tab's grid and to a recipe's detail. The offline and online helpers
 * hold the app's jobs back and then release them, so a test can check the screen before the
 * backend has answered.
 */
package com.talrato.masalarecipes;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.DiscCacheUtil;
import com.talrato.masalarecipes.activities.MainActivity;
import com.talrato.masalarecipes.adaptors.RecipesListAdapter;
import com.talrato.masalarecipes.controllers.UserController;
import com.talrato.masalarecipes.events.FetchedNewRecipesEvent;
import com.talrato.masalarecipes.fragments.ChefDetailFragment;
import com.talrato.masalarecipes.fragments.RecipeCategoryFragment;
import com.talrato.masalarecipes.fragments.RecipesDetailFragment;
import com.talrato.masalarecipes.fragments.ShowDetailFragment;
import com.talrato.masalarecipes.jobs.FetchRecipesJob;
import com.talrato.masalarecipes.jobs.ShareRecipeJob;
import com.talrato.masalarecipes.models.Comment;
import com.talrato.masalarecipes.models.Recipe;
import com.talrato.masalarecipes.models.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.talrato.masalarecipes.AppTestSupport.idle;
import static com.talrato.masalarecipes.AppTestSupport.screen;
import static com.talrato.masalarecipes.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Recipes by category, detail, favourites, comments, sharing, search, ShareRecipeJob and the
 * adapter filter.
 */
@RunWith(RobolectricTestRunner.class)
public class RecipesTest {

    /** Records the recipe pages posted on the app's event bus. */
    public static class PageRecorder {
        /**
         * Events are kept in the order they arrive, so index 0 is the first page posted after
         * registration.
         */
        public final List<FetchedNewRecipesEvent> pages = new ArrayList<>();

        /**
         * Runs for every FetchedNewRecipesEvent once an instance is registered on the app's event
         * bus; nothing is recorded before registration.
         */
        public void onEventMainThread(FetchedNewRecipesEvent event) {
            pages.add(event);
        }
    }

    @Before
    public void setUp() throws Exception {
        // Runs before every test, including those that never sign in, so any call the app makes
        // has a backend to answer it.
        AppTestSupport.startBackend();
    }

    /**
     * Shows the given tab of the main screen's pager and returns that tab's grid once it holds at
     * least one recipe. screen(activity) must be the fragment that owns R.id.pager, and tab must
     * be below the adapter's count (9 in these tests).
     */
    private static GridView categoryGrid(MainActivity activity, int tab) throws Exception {
        ViewPager pager = (ViewPager) screen(activity).getView().findViewById(R.id.pager);
        pager.setCurrentItem(tab);
        // Lets the pager build the tab's fragment, because getRegisteredFragment can only return a
        // fragment the pager has already created.
        idle();
        RecipeCategoryFragment.RecipeCategoryAdaptor adaptor = (RecipeCategoryFragment.RecipeCategoryAdaptor) pager.getAdapter();
        final GridView grid = (GridView) adaptor.getRegisteredFragment(tab).getView().findViewById(R.id.gv_recipes);
        // Returns only after the first page has arrived, so callers can count items or tap
        // position 0 straight away.
        waitFor("first page", () -> grid.getCount() > 0);
        return grid;
    }

    /** Opens the main screen and taps the first recipe of the "All" tab, Chicken Karahi. */
    private static RecipesDetailFragment openFirstRecipe(MainActivity activity) throws Exception {
        // Taps position 0 of tab 0. The view argument is null and the id is 0, which is enough
        // because only the position picks the recipe.
        categoryGrid(activity, 0).performItemClick(null, 0, 0);
        idle();
        // The tap must have replaced the shown screen with the detail fragment; if it opened
        // anything else, this cast throws.
        final RecipesDetailFragment detail = (RecipesDetailFragment) screen(activity);
        // The title is filled in asynchronously, so the fragment is returned only once the
        // expected recipe is on screen.
        waitFor("recipe detail", () -> "Chicken Karahi".equals(text(detail, R.id.tv_title)));
        return detail;
    }

    private static String text(RecipesDetailFragment fragment, int id) {
        // Reads the text of a TextView in the fragment's current view. The fragment must already
        // have a view and the id must belong to a TextView.
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    private static void actionBar(MainActivity activity, int id) {
        // Delivers the item as if it were tapped in the options panel. The following idle runs the
        // work the handler posts on the main looper before the caller asserts.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(id));
        idle();
    }

    @Test
    public void categoryTabsPageTheirGridAndOpenATappedRecipe() throws Exception {
        MainActivity activity = AppTestSupport.startMain();
        ViewPager pager = (ViewPager) screen(activity).getView().findViewById(R.id.pager);
        // The pager has 9 tabs, and tab 6 is titled Main Course.
        assertEquals(9, pager.getAdapter().getCount());
        final GridView grid = categoryGrid(activity, 6);
        assertEquals("Main Course", pager.getAdapter().getPageTitle(6));
        // That category's first page holds 6 recipes, so the grid must settle at exactly 6 before
        // paging starts.
        waitFor("page 1", () -> grid.getCount() == 6);
        AppTestSupport.failedLoadMore(((RecipeCategoryFragment.RecipeCategoryAdaptor) pager.getAdapter()).getRegisteredFragment(6), grid);
        AppTestSupport.scrollToEnd(grid);
        // Scrolling to the end loads page 2, which adds 2 recipes for a total of 8, the whole
        // category.
        waitFor("page 2", () -> grid.getCount() == 8);
        AppTestSupport.scrollToEnd(grid);
        idle();
        // A second scroll past the last page must add nothing, so the count stays at 8.
        assertEquals("no page after the last", 8, grid.getCount());
        assertEquals("Chicken Karahi", ((Recipe) grid.getAdapter().getItem(0)).getTitle());

        grid.performItemClick(null, 0, 0);
        idle();
        assertTrue(screen(activity) instanceof RecipesDetailFragment);
    }

    @Test
    public void cachedPageIsShownFirstThenTheBackendsPage() throws Exception {
        AppTestSupport.signIn();
        MyApplication app = MyApplication.getInstance();
        // Built in the same shape as a backend answer: response, then result holding results,
        // current and a null next.
        JsonObject cached = app.getGson().fromJson("{\"response\":\"success\",\"result\":{\"results\":"
                + "[{\"_id\":\"old\",\"title\":\"Cached Soup\"}],\"current\":1,\"next\":null}}", JsonObject.class);
        // The cache key joins the category and the page number, so this entry stands in for page 1
        // of Soups.
        app.getDb().put("recipes>Soups>1", cached.toString());
        final PageRecorder recorder = new PageRecorder();
        app.getEventBus().register(recorder);

        app.getJobManager().addJob(new FetchRecipesJob("Soups", 1, 7L));

        // The job has to post twice, first the cached page and then the page from the backend;
        // waiting for exactly two also fixes the order checked below.
        waitFor("both pages", () -> recorder.pages.size() == 2);
        assertEquals("Cached Soup", recorder.pages.get(0).getRecipes().get(0).getTitle());
        assertEquals("Chicken Corn Soup", recorder.pages.get(1).getRecipes().get(0).getTitle());
        // The job overwrites the cached entry under the same key with the backend's page, so the
        // stale Cached Soup entry is gone.
        assertTrue(app.getDb().get("recipes>Soups>1").contains("Chicken Corn Soup"));
    }

    @Test
    public void detailShowsTheRecipeAndOpensShowChefAndPicture() throws Exception {
        User user = AppTestSupport.signIn();
        // The favourite is made on the backend so the detail shows a count of 1. The local user's
        // set is changed as well, because the favourite icon is checked against that set and not
        // against the count.
        AppTestSupport.call(user, AppConstants.FAVORITE_RECIPE_PATH, "user_id", user.getmId(), "recipe_id", "r1");
        UserController.getInstance().getUser().getFavRecipes().add("r1");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecipesDetailFragment detail = openFirstRecipe(activity);
        assertEquals("20 minutes", text(detail, R.id.tv_cook_time));
        assertEquals("2 persons", text(detail, R.id.tv_serving));
        assertEquals("Main Course", text(detail, R.id.tv_category));
        assertEquals("Easy", text(detail, R.id.tv_skill_level));
        assertEquals("1 Favorite", text(detail, R.id.tv_fav_by));
        // With no comments the label reads just Comment, without a number.
        assertEquals("Comment", text(detail, R.id.tv_comments));
        assertEquals("Curry House", text(detail, R.id.tv_show));
        assertEquals("Kamran Ali", text(detail, R.id.tv_chef));
        assertTrue(text(detail, R.id.tv_ingredients).contains("1 tsp salt"));
        Toolbar toolbar = (Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar);
        // The menu is built after the detail loads, so the test waits for the favourite item
        // before reading its icon.
        waitFor("favourite icon", () -> toolbar.getMenu().findItem(R.id.action_favorite) != null);
        assertEquals(R.drawable.ic_favorite,
                shadowOf(toolbar.getMenu().findItem(R.id.action_favorite).getIcon()).getCreatedFromResId());

        detail.getView().findViewById(R.id.iv_recipe).performClick();
        // Tapping the picture opens a dialog that shows the picture in a zoomable TouchImageView.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.iv_recipe_full_view)
                instanceof com.example.touch.TouchImageView);
        detail.getView().findViewById(R.id.tv_show).performClick();
        idle();
        assertTrue(screen(activity) instanceof ShowDetailFragment);
        // Going back returns to the detail. It is fetched again through screen(activity) so the
        // chef tap goes to the view the fragment shows now, not to the one saved before the show
        // screen opened.
        activity.getSupportFragmentManager().popBackStackImmediate();
        ((RecipesDetailFragment) screen(activity)).getView().findViewById(R.id.tv_chef).performClick();
        idle();
        assertTrue(screen(activity) instanceof ChefDetailFragment);
    }

    @Test
    public void favouriteAndUnfavouriteChangeTheBackendAndTheCount() throws Exception {
        final User user = AppTestSupport.signIn();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecipesDetailFragment detail = openFirstRecipe(activity);
        // With no favourites the label has no number.
        assertEquals("Favorite", text(detail, R.id.tv_fav_by));

        // The same menu item toggles: this first selection adds the favourite, and the one below
        // removes it.
        actionBar(activity, R.id.action_favorite);
        waitFor("added", () -> "Recipe added to favorite list successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1 Favorite", text(detail, R.id.tv_fav_by));
        // The quotes around r1 make the check match only that exact id in the JSON array. A bare
        // r1 would also match an id such as r10.
        assertTrue(favourites(user).contains("\"r1\""));

        actionBar(activity, R.id.action_favorite);
        waitFor("removed", () -> "Recipe removed from favorite list successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Favorite", text(detail, R.id.tv_fav_by));
        assertFalse(favourites(user).contains("\"r1\""));
    }

    /**
     * Reads the user straight from the backend, using the user's auth token, so the assertion sees
     * the backend's state and not the app's. It returns the JSON text of result.fav_recipes, such
     * as ["r1"].
     */
    private static String favourites(User user) {
        String body = com.github.kevinsawicki.http.HttpRequest.get(AppConstants.USER_DETAIL_PATH + "/" + user.getmId())
                .header("auth_token", user.getAuthToken()).body();
        return MyApplication.getInstance().getGson().fromJson(body, JsonObject.class)
                .getAsJsonObject("result").get("fav_recipes").toString();
    }

    @Test
    public void failedAnswerBecomesAnErrorToast() throws Exception {
        AppTestSupport.signIn();
        // Opening the main screen with a recipe_id extra, as a push would, makes the app fetch
        // that recipe. The id nope does not exist, so the fetch fails.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("recipe_id", "nope");
        Robolectric.buildActivity(MainActivity.class, push).setup();
        // The failed answer's message reaches the user as a toast with the unknown id in it.
        waitFor("error toast", () -> "Recipe not found: nope".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void commentsArePostedListedAndRemovedOnTheBackend() throws Exception {
        User user = AppTestSupport.signIn();
        // A comment is seeded on the backend before the screen opens, so the label starts at "1
        // Comment".
        AppTestSupport.call(user, AppConstants.COMMENTS_ADD_PATH, "recipe_id", "r1", "posted_by", user.getmId(), "text", "Tasty");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecipesDetailFragment detail = openFirstRecipe(activity);
        assertEquals("1 Comment", text(detail, R.id.tv_comments));

        detail.getView().findViewById(R.id.tv_comments).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        final ListView comments = (ListView) dialog.findViewById(R.id.lv_commits);
        assertEquals("Tasty", ((TextView) comments.getAdapter().getView(0, null, comments).findViewById(R.id.tv_commit)).getText().toString());
        EditText input = (EditText) dialog.findViewById(R.id.et_comment);
        input.setText("   ");
        // Posting only spaces changes nothing: the list still has the seeded comment alone.
        dialog.findViewById(R.id.ib_post).performClick();
        assertEquals("blank text is ignored", 1, comments.getAdapter().getCount());
        // While offline, both posts appear in the list at once (3 items), but their jobs cannot
        // reach the backend yet.
        NetworkInfo online = offline();
        input.setText("Lovely");
        dialog.findViewById(R.id.ib_post).performClick();
        input.setText("Yummy");
        dialog.findViewById(R.id.ib_post).performClick();
        assertEquals(3, comments.getAdapter().getCount());
        online(online);
        // When the network returns, the posts reach the backend. The list is accepted only once
        // its last entry carries a comment id, which shows it now holds the backend's comments and
        // not the local ones.
        waitFor("the backend's comments, with ids", () -> comments.getAdapter().getCount() == 3
                && ((Comment) comments.getAdapter().getItem(2)).getCommentId() != null);
        // With more than one comment the label uses the plural.
        assertEquals("3 Comments", text(detail, R.id.tv_comments));

        online = offline();
        // Removes position 2 and then position 1, highest first, so removing one never shifts the
        // position of the next. Position 0, the seeded comment, stays.
        for (int position = 2; position > 0; position--) {
            // Calls the long-click listener directly with a null view and the position as id, then
            // confirms with the alert's positive button.
            comments.getOnItemLongClickListener().onItemLongClick(comments, null, position, position);
            ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
            idle();
        }
        // The removals show in the list right away, even though the device is still offline.
        assertEquals(1, comments.getAdapter().getCount());
        online(online);
        // Polls the recipe on the backend until neither removed text appears in it, which proves
        // the queued removals ran after reconnecting.
        waitFor("both removed on the backend", () -> !recipeComments().contains("Lovely") && !recipeComments().contains("Yummy"));
    }

    /** Takes the device off the network; the app's jobs wait for it. */
    private static NetworkInfo offline() {
        // Returns the network the device had before, so online() can put back that same object.
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = manager.getActiveNetworkInfo();
        // With no active network, getActiveNetworkInfo reports null to the app.
        shadowOf(manager).setActiveNetworkInfo(null);
        return online;
    }

    /**
     * Puts the saved network back. Restoring it alone is silent, so the CONNECTIVITY_ACTION
     * broadcast is what tells receivers registered for it that the network is back.
     */
    private static void online(NetworkInfo online) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(online);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Raw JSON body of recipe r1 as the backend holds it, fetched with the signed-in user's token.
     * Callers search it as plain text.
     */
    private static String recipeComments() {
        User user = UserController.getInstance().getUser();
        return com.github.kevinsawicki.http.HttpRequest.get(AppConstants.RECIPE_PATH + "/r1")
                .header("auth_token", user.getAuthToken()).body();
    }

    @Test
    public void shareToFacebookShowsThePublishAnswer() throws Exception {
        MainActivity activity = AppTestSupport.startMain();
        openFirstRecipe(activity);
        actionBar(activity, R.id.action_share);
        // startMain must leave a signed-in user, because the expected toast names that user.
        String name = UserController.getInstance().getUser().getName();
        assertEquals("Published \"Chicken Karahi\" for " + name, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchFillsTheGridPageByPageAndIgnoresABlankTerm() throws Exception {
        MainActivity activity = AppTestSupport.startMain();
        AppTestSupport.openSideMenu(activity, "Search");
        EditText term = (EditText) screen(activity).getView().findViewById(R.id.et_search);
        final GridView grid = (GridView) screen(activity).getView().findViewById(R.id.gv_recipes);
        // A term made of spaces starts no search, so the grid stays empty.
        term.setText("  ");
        // Acts as if the search key on the keyboard had been pressed.
        term.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        assertEquals(0, grid.getCount());

        term.setText(" A ");
        term.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The term A with spaces around it fills a first page of 12, and loading more brings the
        // total to 14.
        waitFor("page 1", () -> grid.getCount() == 12);
        AppTestSupport.failedLoadMore(screen(activity), grid);
        AppTestSupport.scrollToEnd(grid);
        waitFor("page 2", () -> grid.getCount() == 14);
    }

    @Test
    public void shareRecipeJobSendsTheCachedPictureTitleAndDescription() throws Exception {
        MainActivity activity = AppTestSupport.startMain();
        openFirstRecipe(activity);
        final String url = AppConstants.IMAGES_SERVER_PATH + "r1.jpg";
        // The job shares the cached picture, so the test waits until the recipe's image is in the
        // disc cache before adding the job.
        waitFor("picture in the disc cache",
                () -> DiscCacheUtil.findInCache(url, ImageLoader.getInstance().getDiscCache()) != null);

        MyApplication.getInstance().getJobManager().addJob(new ShareRecipeJob("r1"));

        // peekNextStartedActivity leaves the intent in place, so getNextStartedActivity below
        // still returns and consumes it.
        waitFor("share intent", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Chicken Karahi (shared using: Masala Recipes)", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Chicken Karahi, a favourite main course dish.", share.getStringExtra(Intent.EXTRA_TEXT));
        // The shared stream points to a file named recipeimg.jpg, a copy made for sharing, not the
        // cache file itself.
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("recipeimg.jpg"));
    }

    @Test
    public void adapterFilterMatchesTitlesWhateverTheCaseAndEmptyTextRestoresAll() throws Exception {
        List<Recipe> recipes = new ArrayList<>();
        for (String title : new String[]{"Chicken Karahi", "Kheer", "Seekh Kebab"}) {
            Recipe recipe = new Recipe();
            recipe.setTitle(title);
            recipes.add(recipe);
        }
        final RecipesListAdapter adapter = new RecipesListAdapter(RuntimeEnvironment.getApplication(), recipes);
        // Matching ignores case: "KAR" is found only in "Chicken Karahi". Kheer and Seekh Kebab do
        // not contain it.
        adapter.getFilter().filter("KAR");
        // Android's Filter works on a worker thread and publishes its results later, so the count
        // is polled rather than read at once.
        waitFor("filtered", () -> adapter.getCount() == 1);
        assertEquals("Chicken Karahi", adapter.getItem(0).getTitle());
        // An empty constraint brings back all three recipes.
        adapter.getFilter().filter("");
        waitFor("restored", () -> adapter.getCount() == 3);
    }
}
