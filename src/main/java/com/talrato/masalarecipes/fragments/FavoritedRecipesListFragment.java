/*
 * Shows the user's favorited recipes in a grid and opens a recipe's details when one is tapped.
 * Each resume registers on the event bus and queues FetchFavoritedRecipesJob, and the
 * FetchedFavoritedRecipesEvent handler replaces the whole list with the result. The recipe list
 * and adapter are made once in onCreate and attached to each new view, so the last result stays
 * visible while a new fetch runs.
 */
package com.talrato.masalarecipes.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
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
import com.talrato.masalarecipes.events.FetchedFavoritedRecipesEvent;
import com.talrato.masalarecipes.jobs.FetchFavoritedRecipesJob;
import com.talrato.masalarecipes.models.Recipe;

import java.util.ArrayList;
import java.util.List;

public class FavoritedRecipesListFragment extends Fragment implements AdapterView.OnItemClickListener,
        OverScrollGridView.OnLoadMoreListener {

    public static final String TAG = FavoritedRecipesListFragment.class.getSimpleName();

    private List<Recipe> recipes;
    private RecipesListAdapter adapter;
    private View rootView;
    private OverScrollGridView gvRecipes;
    private ProgressBar pbLoading;
    /**
     * Per-instance value set in onCreate and passed to each FetchFavoritedRecipesJob this fragment
     * queues.
     */
    private long tag;

    public FavoritedRecipesListFragment recipesListFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tag = (long) (System.currentTimeMillis() + Math.random() * 10);

        recipes = new ArrayList<Recipe>();
        adapter = new RecipesListAdapter(getActivity(), recipes);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Recipe recipe = adapter.getItem(position);
        launchRecipeDetailsFragment(recipe);
    }

    private void launchRecipeDetailsFragment(Recipe recipe) {
        Bundle args = new Bundle();
        // Added to the back stack so Back returns to this list, which then fetches again in
        // onResume.
        args.putString(RecipesDetailFragment.ARG_RECIPE_MID, recipe.getmId());

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        RecipesDetailFragment recipesDetailFragment = new RecipesDetailFragment();
        recipesDetailFragment.setArguments(args);
        fragmentTransaction.replace(R.id.frame_container, recipesDetailFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    public void onEventMainThread(FetchedFavoritedRecipesEvent event) {
        Log.d(TAG, "onEventMainThread()");
        // Clearing first makes each event a full replacement, so recipes missing from the latest
        // result are removed and entries do not pile up across fetches.
        recipes.clear();
        recipes.addAll(event.getRecipes());
        adapter.notifyDataSetChanged();
        // Ends any load-more state and hides the spinner that onLoadMore shows.
        gvRecipes.finishLoadingMore();
        pbLoading.setVisibility(View.GONE);
    }

    public void onEventMainThread(ErrorEvent event) {
        // Any ErrorEvent posted while this fragment is resumed is shown as a toast.
        Toast.makeText(getActivity(), event.getMessage(), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onLoadMore() {
        pbLoading.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        // Registers before the job is queued so its result is not posted before this fragment
        // listens; onPause unregisters it again.
        MyApplication.getInstance().getEventBus().register(this);
        super.onResume();
        ActionBarActivity activity = (ActionBarActivity) getActivity();
        activity.getSupportActionBar().setTitle("Favorite Recipes");

        // A new fetch runs on every resume, so the list is refreshed each time the screen comes
        // back, such as after Back from a recipe's details.
        FetchFavoritedRecipesJob job = new FetchFavoritedRecipesJob(tag);
        MyApplication.getInstance().getJobManager().addJob(job);
    }



    @Override
    public void onPause() {
        MyApplication.getInstance().getEventBus().unregister(this);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

}
