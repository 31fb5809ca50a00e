/*
 * Runs a text search for recipes and shows the results in a grid that grows page by page. Pressing
 * the keyboard's search action stores the trimmed query, clears the shown results and queues a job
 * for page 1. The grid's load-more callback then queues the following page for the same stored
 * query. Results arrive on the event bus on the main thread, are appended to the list the adapter
 * reads, and decide whether further pages can be loaded. Events are received only between onResume
 * and onPause.
 */
package com.talrato.masalarecipes.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talrato.masalarecipes.MyApplication;
import com.talrato.masalarecipes.R;
import com.talrato.masalarecipes.activities.widget.OverScrollGridView;
import com.talrato.masalarecipes.adaptors.RecipesListAdapter;
import com.talrato.masalarecipes.events.ErrorEvent;
import com.talrato.masalarecipes.events.FetchedNewRecipesSearchEvent;
import com.talrato.masalarecipes.jobs.FetchRecipesSearchJob;
import com.talrato.masalarecipes.models.PageInfo;
import com.talrato.masalarecipes.models.Recipe;

import java.util.ArrayList;
import java.util.List;

/**
 * RecipesSearchListFragment
 * 
 * Searches recipes by a text query and shows the results in a paged grid.
 * 
 */

public class RecipesSearchListFragment extends Fragment implements
		TextView.OnEditorActionListener, AdapterView.OnItemClickListener,
		OverScrollGridView.OnLoadMoreListener {
	public static final String TAG = RecipesSearchListFragment.class
			.getSimpleName();
	private OverScrollGridView gvRecipes;
	private EditText etSearch;
	private ProgressBar pbLoading;
	private View rootView;
	/**
	 * Null until the first result arrives. onLoadMore reads it, and load-more is only switched on
	 * in the result handler, once this has been set.
	 */
	private PageInfo currentPageInfo;
	/**
	 * Shared with the adapter; it is changed in place and followed by notifyDataSetChanged.
	 */
	private List<Recipe> recipes;
	private RecipesListAdapter adapter;
	/**
	 * Query of the last submitted search, trimmed; every page uses this rather than the field's
	 * live text.
	 */
	private String searchValue = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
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
		rootView = inflater.inflate(R.layout.frag_recipes_search_screen,
				container, false);
		gvRecipes = (OverScrollGridView) rootView.findViewById(R.id.gv_recipes);
		pbLoading = (ProgressBar) rootView.findViewById(R.id.pb_loading);
		etSearch = (EditText) rootView.findViewById(R.id.et_search);
		gvRecipes.adjustGridColumns(150);
		gvRecipes.setAdapter(adapter);
		gvRecipes.setOnLoadMoreListener(this);
		gvRecipes.setOnItemClickListener(this);
		etSearch.setOnEditorActionListener(this);
		return rootView;
	}

	/**
	 * Always starts at page 1 and uses the stored query, not the text currently in the field.
	 */
	private void searchRecipes() {
		int currentPage = 1;
		FetchRecipesSearchJob job = new FetchRecipesSearchJob(searchValue,
				currentPage);
		MyApplication.getInstance().getJobManager().addJob(job);
	}

	private void updateUi() {
		adapter.notifyDataSetChanged();
	}

	private void hideKeyboard() {
		InputMethodManager im = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		Recipe recipe = adapter.getItem(position);
		// Unlike the category grid, a tap here always opens the detail screen, which is added to
		// the back stack.
		launchRecipeDetailsFragment(recipe);
	}

	private void launchRecipeDetailsFragment(Recipe recipe) {
		Bundle bundle = new Bundle();
		bundle.putString(RecipesDetailFragment.ARG_RECIPE_MID, recipe.getmId());
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		RecipesDetailFragment details = new RecipesDetailFragment();
		details.setArguments(bundle);
		fragmentTransaction.replace(R.id.frame_container, details);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

	/** EventBus callback methods */
	public void onEventMainThread(FetchedNewRecipesSearchEvent event) {

		// Each result is appended without checking which query or page produced it, so the list
		// follows the order in which results arrive.
		currentPageInfo = event.getPageInfo();
		recipes.addAll(event.getRecipes());
		updateUi();
		// notifies paging info to Gridview
		if (currentPageInfo.hasNextPage()) {
			gvRecipes.enableLoadMore(true);
		} else {
			gvRecipes.enableLoadMore(false);
		}
		gvRecipes.finishLoadingMore();
		pbLoading.setVisibility(View.GONE);

	}

	/**
	 * Any error ends the loading state and hides the progress bar, because this handler checks no
	 * job identity.
	 */
	public void onEventMainThread(ErrorEvent event) {
		gvRecipes.finishLoadingMore();
		pbLoading.setVisibility(View.GONE);
		Toast.makeText(getActivity(), event.getMessage(), Toast.LENGTH_LONG)
				.show();
	}

	@Override
	public void onLoadMore() {
		pbLoading.setVisibility(View.VISIBLE);
		// Uses searchValue, so editing the field without submitting does not change what later
		// pages fetch.
		FetchRecipesSearchJob job = new FetchRecipesSearchJob(searchValue,
				currentPageInfo.getNext());
		MyApplication.getInstance().getJobManager().addJob(job);

	}

	@Override
	public void onResume() {
		// No fetch is queued on resume, so results from earlier stay as they were.
		MyApplication.getInstance().getEventBus().register(this);
		ActionBarActivity activity = (ActionBarActivity) this.getActivity();
		ActionBar ab = activity.getSupportActionBar();
		ab.setTitle("Search Recipes");
		super.onResume();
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

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean handled = false;
		// Any other editor action returns false and falls through to the default handling.
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			// A blank or whitespace-only query does nothing, but the search action is still
			// reported as handled.
			if (!etSearch.getText().toString().trim().equalsIgnoreCase("")) {
				hideKeyboard();
				pbLoading.setVisibility(View.VISIBLE);
				// Stored before searchRecipes runs, because that method reads this field.
				searchValue = etSearch.getText().toString().trim();
				// Old results are cleared and the grid is refreshed before the new search is
				// queued, so they disappear at once.
				recipes.clear();
				adapter.notifyDataSetChanged();
				searchRecipes();
			}
			handled = true;
		}
		return handled;
	}
}
