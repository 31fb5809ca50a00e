/*
 * Displays one category's recipes in a grid that loads page by page through background jobs, with
 * results delivered back on the event bus. onResume registers for events and queues page 1 when
 * nothing is loaded yet. The grid's load-more callback queues the next page. The main-thread event
 * handler stores each page by number, rebuilds the flat list the adapter shows, and updates the
 * grid's paging state. Each instance stamps its jobs with its own tag and ignores results carrying
 * another tag, so several of these fragments can listen on the bus at once.
 */
package com.talrato.masalarecipes.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.SparseArray;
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
import com.talrato.masalarecipes.jobs.FetchRecipesJob;
import com.talrato.masalarecipes.models.PageInfo;
import com.talrato.masalarecipes.models.Recipe;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * RecipesListFragment
 * 
 * Shows a paged grid of recipes for a category.
 * 
 */

public class RecipesListFragment extends Fragment implements
		AdapterView.OnItemClickListener, OverScrollGridView.OnLoadMoreListener {
	public static final String TAG = RecipesListFragment.class.getSimpleName();
	/**
	 * Shared by all instances; incrementAndGet gives each one a distinct value without locking.
	 */
	private static final AtomicLong TAGS = new AtomicLong(System.currentTimeMillis());
	private OverScrollGridView gvRecipes;
	private ProgressBar pbLoading;
	private View rootView;
	/**
	 * Passed to every job this fragment queues and compared against the tag of each result event.
	 */
	private long tag;
	private PageInfo currentPageInfo;
	/**
	 * Loaded pages keyed by page number; recipes is rebuilt from this on every result.
	 */
	private SparseArray<List<Recipe>> pagedRecipes;
	/**
	 * The same list object the adapter reads, so it is cleared and refilled in place rather than
	 * replaced.
	 */
	private List<Recipe> recipes;
	private RecipesListAdapter adapter;
	private OnRecipeClickListener recipeClickListener;
	private String title;
	private String categoryValue;
	public RecipesListFragment recipesListFragment;

	public interface OnRecipeClickListener {
		public void onRecipeClick(Recipe recipe);
	}

	/**
	 * Sets fields directly instead of using arguments. setRetainInstance(true) keeps this
	 * instance, and with it these fields and the loaded pages, across activity recreation. A null
	 * listener makes taps open RecipesDetailFragment instead.
	 */
	public static RecipesListFragment newInstance(String title, String value,
			OnRecipeClickListener onRecipeClickListener) {
		RecipesListFragment f = new RecipesListFragment();
		f.title = title;
		f.categoryValue = value;
		f.recipeClickListener = onRecipeClickListener;
		f.setRetainInstance(true);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Counted up from the start time, so the category pages that the pager creates together
		// still differ.
		this.tag = TAGS.incrementAndGet();
		pagedRecipes = new SparseArray<List<Recipe>>();
		recipes = new ArrayList<Recipe>();
		currentPageInfo = new PageInfo();
		adapter = new RecipesListAdapter(getActivity(), recipes);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.frag_recipes_screen, container,
				false);
		gvRecipes = (OverScrollGridView) rootView.findViewById(R.id.gv_recipes);
		pbLoading = (ProgressBar) rootView.findViewById(R.id.pb_loading);

		gvRecipes.adjustGridColumns(150);
		gvRecipes.setAdapter(adapter);
		gvRecipes.setOnLoadMoreListener(this);
		gvRecipes.setOnItemClickListener(this);
		// When the view is rebuilt for a retained instance that already has pages, load-more is
		// turned back on only if the last result reported a further page.
		if (currentPageInfo.hasNextPage()) {
			gvRecipes.enableLoadMore(true);
		}
		return rootView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		Recipe recipe = adapter.getItem(position);
		// A supplied listener takes over the tap completely; otherwise this fragment navigates by
		// itself.
		if (recipeClickListener != null) {
			recipeClickListener.onRecipeClick(recipe);
		} else {
			launchRecipeDetailsFragment(recipe);
		}
	}

	/**
	 * Swaps the shared container's content for the detail screen and adds it to the back stack, so
	 * Back returns to this grid.
	 */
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
	public void onEventMainThread(FetchedNewRecipesEvent event) {
		// Results carrying another instance's tag are ignored entirely, including their paging
		// state.
		if (event.getTag() == tag) {
			currentPageInfo = event.getPageInfo();
			// append with a page number that is already stored replaces that page, so a page
			// delivered twice is not duplicated.
			pagedRecipes.append(event.getPageInfo().getCurrent(),
					event.getRecipes());
			recipes.clear();
			// Reads keys 1 through size(), so pages must be stored under consecutive numbers
			// starting at 1. For example, pages 1 and 2 give a size of 2, and the loop reads
			// get(1) and then get(2), in page order.
			for (int i = 0; i < pagedRecipes.size(); i++) {
				List<Recipe> recipePage = pagedRecipes.get(i + 1);
				recipes.addAll(recipePage);
			}
			// notifies data changed to Gridview
			adapter.notifyDataSetChanged();
			// notifies paging info to Gridview
			if (!currentPageInfo.hasNextPage()) {
				// Load-more is only ever switched off here; onCreateView is the only place that
				// switches it on.
				gvRecipes.enableLoadMore(false);
			}
			gvRecipes.finishLoadingMore();
			pbLoading.setVisibility(View.GONE);
		}
	}

	/**
	 * Any ErrorEvent ends the load-more state and hides the progress bar, whatever job raised it.
	 */
	public void onEventMainThread(ErrorEvent event) {
		gvRecipes.finishLoadingMore();
		pbLoading.setVisibility(View.GONE);
		Toast.makeText(getActivity(), event.getMessage(), Toast.LENGTH_LONG)
				.show();
	}

	@Override
	public void onLoadMore() {
		// Shown here and hidden again by either event handler.
		pbLoading.setVisibility(View.VISIBLE);
		// Requests currentPageInfo.getNext() with this instance's tag, so the result is routed
		// back to this fragment.
		FetchRecipesJob job = new FetchRecipesJob(categoryValue,
				currentPageInfo.getNext(), tag);
		MyApplication.getInstance().getJobManager().addJob(job);

	}

	@Override
	public void onResume() {
		super.onResume();
		ActionBarActivity activity = (ActionBarActivity) this.getActivity();
		ActionBar ab = activity.getSupportActionBar();
		ab.setTitle("Recipes");
		// Registered before the first job is queued, so its result cannot arrive before this
		// fragment is listening.
		MyApplication.getInstance().getEventBus().register(this);
		// Only an empty list triggers a page-1 fetch, so returning to a retained instance keeps
		// its pages without fetching again.
		if (recipes.size() == 0) {
			FetchRecipesJob job = new FetchRecipesJob(categoryValue, 1, tag);
			MyApplication.getInstance().getJobManager().addJob(job);
		}
	}

	@Override
	public void onPause() {
		// Unregistered while paused, so results posted during that time are not handled by this
		// fragment.
		MyApplication.getInstance().getEventBus().unregister(this);
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
}
