/*
 * Shows a grid of recipes from one show, loaded page by page, with the show id taken from the
 * fragment arguments. On resume it registers on the application event bus and, if nothing is
 * loaded, queues a FetchRecipesOfShowJob for page 1. Each FetchedNewRecipesEvent with that job's
 * tag grows the list the adapter reads and sets whether the grid offers load-more. onLoadMore
 * queues the next page. Errors end the loading state and show a toast, and tapping a recipe opens
 * its details on the back stack.
 */
package com.talrato.masalarecipes.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.talrato.masalarecipes.MyApplication;
import com.talrato.masalarecipes.R;
import com.talrato.masalarecipes.activities.widget.OverScrollGridView;
import com.talrato.masalarecipes.adaptors.RecipesListAdapter;
import com.talrato.masalarecipes.events.ErrorEvent;
import com.talrato.masalarecipes.events.FetchedNewRecipesEvent;
import com.talrato.masalarecipes.jobs.FetchRecipesOfShowJob;
import com.talrato.masalarecipes.models.PageInfo;
import com.talrato.masalarecipes.models.Recipe;

import java.util.ArrayList;
import java.util.List;

public class RecipesByShowFragment  extends Fragment implements AdapterView.OnItemClickListener,
        OverScrollGridView.OnLoadMoreListener{

    public static final String TAG = RecipesByShowFragment.class.getSimpleName();
    public static final String ARG_SHOW_NETWORKID = "show_network_id";
    private View rootView;
    private RecipesListAdapter adapter;
    private OverScrollGridView gvRecipes;
    private List<Recipe> recipes;
    private ProgressBar pbLoading;
    private PageInfo currentPageInfo;
    private String showNetworkId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter reads from this same list, so later addAll calls plus notifyDataSetChanged
        // are what fill the grid.
        recipes = new ArrayList<Recipe>();
        adapter = new RecipesListAdapter(getActivity(), recipes);

        // Needs arguments holding ARG_SHOW_NETWORKID before onCreate; null arguments make this
        // line throw.
        showNetworkId = getArguments().getString(ARG_SHOW_NETWORKID);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_recipes_screen, container, false);
        gvRecipes = (OverScrollGridView) rootView.findViewById(R.id.gv_recipes);
        pbLoading = (ProgressBar) rootView.findViewById(R.id.pb_loading);

        gvRecipes.adjustGridColumns(150);
        gvRecipes.setAdapter(adapter);
        gvRecipes.setOnLoadMoreListener(this);
        gvRecipes.setOnItemClickListener(this);
        return rootView;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
        // The tapped position indexes the adapter directly to get its recipe.
        Recipe recipe = adapter.getItem(position);
        launchRecipeDetailsFragment(recipe);
    }

    /*
     * Replaces the current screen with the details of the given recipe
     */
    private void launchRecipeDetailsFragment(Recipe recipe) {
        Bundle args = new Bundle();
        args.putString(RecipesDetailFragment.ARG_RECIPE_MID, recipe.getmId());
        // The manager holding this fragment replaces the whole show screen, and back returns to
        // it.
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        Fragment fragment = new RecipesDetailFragment();
        fragment.setArguments(args);
        fragmentTransaction.replace(R.id.frame_container, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Runs on the main thread. Pages are appended in arrival order. Only events with the tag that
     * FetchRecipesOfShowJob posts are added; pages that other screens fetched are not this show's.
     */
    public void onEventMainThread(FetchedNewRecipesEvent event){
        if (event.getTag() != FetchRecipesOfShowJob.EVENT_TAG) {
            return;
        }
        // Remembered for onLoadMore, which needs getNext; it stays null until the first matching
        // page arrives.
        currentPageInfo = event.getPageInfo();
        recipes.addAll(event.getRecipes());
        adapter.notifyDataSetChanged();

        // When there is no next page, load-more is switched off and onLoadMore is no longer
        // triggered.
        if(currentPageInfo.hasNextPage()){
            gvRecipes.enableLoadMore(true);
        }else{
            gvRecipes.enableLoadMore(false);
        }

        // Ends the grid's load-more state for both outcomes.
        gvRecipes.finishLoadingMore();
        pbLoading.setVisibility(View.GONE);
    }

    public void onEventMainThread(ErrorEvent event){
        // This handler takes every ErrorEvent on the bus, not only those from this show's jobs.
        gvRecipes.finishLoadingMore();
        pbLoading.setVisibility(View.GONE);
        Toast.makeText(getActivity(), event.getMessage(), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onLoadMore() {
        pbLoading.setVisibility(View.VISIBLE);
        // Valid only after a page has arrived, because currentPageInfo is filled solely by the
        // event handler.
        FetchRecipesOfShowJob job = new FetchRecipesOfShowJob(showNetworkId, currentPageInfo.getNext());
        MyApplication.getInstance().getJobManager().addJob(job);
    }

    @Override
    public void onResume() {
        // Registration comes before the page 1 request is queued, so the reply can be received.
        MyApplication.getInstance().getEventBus().register(this);
        super.onResume();
        // Page 1 is requested once registered, and only while nothing is loaded.
        if (recipes.isEmpty()) {
            FetchRecipesOfShowJob chefJob = new FetchRecipesOfShowJob(showNetworkId, 1);
            MyApplication.getInstance().getJobManager().addJob(chefJob);
        }
    }

    @Override
    public void onPause() {
        // While paused, posted pages are not delivered here. An empty list makes the next onResume
        // request page 1 again.
        MyApplication.getInstance().getEventBus().unregister(this);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
