/*
 * Demonstrates the pull-to-refresh and load-more OverScrollListView using generated data rather
 * than server data. onCreate shows twenty sample Recipe rows through RecipesListAdapter. A refresh
 * swaps in twenty-five plain string items on the ArrayAdapter, and each load-more appends ten more
 * until the list holds at least fifty-five. Both callbacks wait on a background thread and then
 * post their changes to the list view, so mDataList and the adapters are only touched on the UI
 * thread.
 */
package com.talrato.masalarecipes.activities;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.talrato.masalarecipes.R;
import com.talrato.masalarecipes.activities.widget.OverScrollListView;
import com.talrato.masalarecipes.adaptors.RecipesListAdapter;
import com.talrato.masalarecipes.models.Recipe;

import java.util.ArrayList;
import java.util.List;

public class RecipesActivity extends Activity implements OverScrollListView.OnRefreshListener, OverScrollListView.OnLoadMoreListener {

    public static final String TAG = RecipesActivity.class.getSimpleName();

    /**
     * Wraps mDataList and is the adapter that refresh and load-more work on.
     */
    private ArrayAdapter<String> mAdapter;
    private List<String> mDataList;
    private RecipesListAdapter recipesListAdapter = null;

    private OverScrollListView lvRecipes;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.frag_recipes_screen);
        lvRecipes = (OverScrollListView) findViewById(R.id.lv_recipes);

        // initialize the pull-to-refresh/load-more view.
        View headerView = getLayoutInflater().inflate(R.layout.recipes_list_item_header, null);
        View footerView = getLayoutInflater().inflate(R.layout.recipes_list_item_footer, null);
        lvRecipes.setPullToRefreshHeaderView(headerView);
        lvRecipes.setPullToLoadMoreFooterView(footerView);

        // should enable both refresh and load-more features.
        lvRecipes.setOnRefreshListener(this);
        lvRecipes.setOnLoadMoreListener(this);

        // This adapter is attached first, but loadDataInToAdapter replaces it on screen until the
        // first refresh puts it back.
        mDataList = new ArrayList<>();
        mAdapter = new ArrayAdapter<>(this, R.layout.item, R.id.tv_item, mDataList);
        lvRecipes.setAdapter(mAdapter);

        loadDataInToAdapter();
    }

    /**
     * Builds twenty recipes whose title, serving and description end in their index, from 0 to 19.
     */
    private void loadDataInToAdapter() {

        ArrayList<Recipe> recipes = new ArrayList<>();
        for(int i=0; i < 20; i++) {
            Recipe  recipe = new Recipe();
            recipe.setTitle("Title " + i);
            recipe.setServing("Serving " + i);
            recipe.setDescription("This is the description, how are you. this is a nice recipe.. you must have to try it "+ i);

            recipes.add(recipe);
        }

        recipesListAdapter = new RecipesListAdapter(getApplicationContext(), recipes);
        lvRecipes.setAdapter(recipesListAdapter);
    }

    // testing data
    private void initData() {

        // The existing list is cleared rather than replaced because mAdapter wraps this same list
        // object and has to see the new contents.
        if(mDataList == null)
            mDataList = new ArrayList<>();
        else
            mDataList.clear();

        for (int i = 0; i < 25; i++) {
            mDataList.add("Item " + i);
        }

        // The refreshed items take the sample recipes' place on screen, so load-more adds to them.
        lvRecipes.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

        // Turns load-more back on after an earlier run reached the end and disabled it. An empty
        // list leaves the setting as it is.
        if(mDataList.size() > 0 && !lvRecipes.isLoadingMoreEnabled()){
            lvRecipes.enableLoadMore(true);
        }
    }

    @Override
    public void onLoadMore() {

        // The one-second sleep stands in for network delay. It runs off the UI thread, and the
        // list changes are posted back to the view.
        new Thread() {
            @Override
            public void run() {
                SystemClock.sleep(1000);

                lvRecipes.post(new Runnable() {
                    @Override
                    public void run() {
                        // Numbering continues from the current size: after a refresh to 25 items,
                        // this call adds Item 25 through Item 34.
                        final int size = mDataList.size();

                        // emulate the data loaded from server.
                        int start = size;
                        for (int i = 0; i < 10; i++) {
                            mDataList.add("Item " + start++);
                        }

                        mAdapter.notifyDataSetChanged();

                        // Worked example: the list holds 25 items after a refresh, then 35, 45 and
                        // 55, so the third load-more reaches 55 and stops further loading.
                        final boolean reachEnd = mDataList.size() >= 55;

                        // Loading is finished before load-more is possibly disabled, so the footer
                        // leaves its loading state in both cases.
                        lvRecipes.finishLoadingMore();

                        // disable load more when reaching end of list.
                        if (reachEnd) {
                            lvRecipes.enableLoadMore(false);

                            Toast.makeText(RecipesActivity.this, "Reach the end of the list, no more data to load.", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        }.start();
    }

    @Override
    public void onRefresh() {

        new Thread() {
            @Override
            public void run() {
                // The refresh waits two seconds off the UI thread before initData runs on it.
                SystemClock.sleep(2000);

                lvRecipes.post(new Runnable() {
                    @Override
                    public void run() {

                        initData();

                        lvRecipes.finishRefreshing();
                        // Runs after the data has already been replaced by initData and the
                        // refresh has finished.
                        lvRecipes.resetLoadMoreFooterView();
                    }
                });
            }
        }.start();
    }

    @Override
    public void onRefreshAnimationEnd() {
    }

}
