/*
 * Shows one chef's profile, chosen by the id passed under ARG_CHEF_MID, and lets the user
 * subscribe or unsubscribe from the action bar. Each resume registers with the app event bus and
 * queues a FetchChefDetailJob. The FetchedChefDetailEvent handler stores the chef, and updateUi
 * fills the views, turns on the options menu and sets the subscribe icon. The subscribe menu item
 * flips the chef's flag, updates the current user and queues a job, and the matching subscribed or
 * unsubscribed event then adjusts the shown count. Tapping a recipe or the recipes button puts a
 * detail or list fragment in frame_container, on the back stack.
 */
package com.talrato.masalarecipes.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talrato.masalarecipes.MyApplication;
import com.talrato.masalarecipes.R;
import com.talrato.masalarecipes.activities.widget.HorizontalListView;
import com.talrato.masalarecipes.adaptors.RecipeSmallAdaptor;
import com.talrato.masalarecipes.controllers.UserController;
import com.talrato.masalarecipes.events.ChefSubscribedEvent;
import com.talrato.masalarecipes.events.ChefUnsubscribedEvent;
import com.talrato.masalarecipes.events.ErrorEvent;
import com.talrato.masalarecipes.events.FetchedChefDetailEvent;
import com.talrato.masalarecipes.jobs.FetchChefDetailJob;
import com.talrato.masalarecipes.jobs.SubscribeChefJob;
import com.talrato.masalarecipes.jobs.UnsubscribeChefJob;
import com.talrato.masalarecipes.models.Chef;
import com.talrato.masalarecipes.models.Recipe;
import com.talrato.masalarecipes.utils.FullImageViewDialogBox;

public class ChefDetailFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	public static final String TAG = ChefDetailFragment.class.getSimpleName();
	public static final String ARG_CHEF_MID = "chef_mid";

	/**
	 * Null until the first FetchedChefDetailEvent arrives, which is why onCreateOptionsMenu checks
	 * it before rendering.
	 */
	private Chef chef;
	private RecipeSmallAdaptor adaptor;
	private View rootView;
	private HorizontalListView hlvRecipes;
	private Button btRecipes;

	private ImageView ivChef;
	private TextView tvSubscribers;
	private TextView tvRecipes;
	private TextView tvDetails;
	Context context;

	LinearLayout llRecipeDetailParent;
	ProgressBar pbProgress;
	/**
	 * Kept from onCreateOptionsMenu so updateUi can reach the subscribe item; null until the menu
	 * has been built.
	 */
	Menu menu;
	/**
	 * Per-instance value handed to FetchChefDetailJob, set in onCreate from the clock plus a
	 * random amount from 0 to under 10; a time of 1000 gives 1000 through 1009 once the cast drops
	 * the fraction.
	 */
	private long tag;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tag = (long) (System.currentTimeMillis() + Math.random() * 10);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView =  inflater.inflate(R.layout.chef_detail_fragment, container, false);
		context = container.getContext();

		llRecipeDetailParent = (LinearLayout) rootView.findViewById(R.id.ll_recipe_detail_parent);
		pbProgress = (ProgressBar) rootView.findViewById(R.id.pb_progress);

		ivChef = (ImageView) rootView.findViewById(R.id.iv_chef);
		tvSubscribers = (TextView) rootView.findViewById(R.id.tv_subscribers);
		tvRecipes = (TextView) rootView.findViewById(R.id.tv_recipes);
		tvDetails = (TextView) rootView.findViewById(R.id.tv_details);
		hlvRecipes = (HorizontalListView) rootView.findViewById(R.id.hlv_recipes);
		btRecipes = (Button) rootView.findViewById(R.id.bt_recipes);

		btRecipes.setOnClickListener(this);
		hlvRecipes.setOnItemClickListener(this);
		ivChef.setOnClickListener(this);

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		// Events reach this fragment only between here and onPause, so results of jobs that finish
		// while it is paused are not handled here.
		MyApplication.getInstance().getEventBus().register(this);
		super.onResume();
		// Fetched once registered, so neither the cached nor the fetched chef is posted unheard.
		fetchChefDetail();
	}

	@Override
	public void onPause() {
		MyApplication.getInstance().getEventBus().unregister(this);
		super.onPause();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adaptor exists only after updateUi has run; before that the list has no adapter and
		// so no items to click.
		Recipe recipe = adaptor.getItem(position);
		launchRecipeDetailsFragment(recipe);
	}

	@Override
	public void onClick(View v) {
		if (btRecipes == v) {
			launchRecipesByChefFragment(chef);
		}
		if(v == ivChef){
			// An empty image name skips the full-size dialog; otherwise the name is joined to the
			// same image base path that updateUi uses.
			if (!chef.getImage().equals("")) {
				FullImageViewDialogBox.showFullImageViewDialog("http://images.example/recipes/" + chef.getImage(), context);
			}
		}
	}


	/**
	 * Shows a completed subscribe by adding one to the local count and redrawing, without fetching
	 * the chef again.
	 */
	public void onEventMainThread(ChefSubscribedEvent event) {
		Toast.makeText(getActivity(), "Chef subscribed successfully", Toast.LENGTH_LONG).show();
		int count = chef.getSubscribersCount();
		chef.setSubscribersCount(count+1);
		updateUi(chef);
	}

	/**
	 * Mirrors the subscribe handler by taking one off the count, so 12 subscribers becomes 11.
	 */
	public void onEventMainThread(ChefUnsubscribedEvent event) {
		Toast.makeText(getActivity(), "Chef unsubscribed successfully", Toast.LENGTH_LONG).show();
		int count = chef.getSubscribersCount();
		chef.setSubscribersCount(count-1);
		updateUi(chef);
	}

	public void onEventMainThread(FetchedChefDetailEvent event) {
		chef = event.getChef();
		updateUi(chef);
	}

	/**
	 * There is no tag check here, so any ErrorEvent posted while this fragment is registered is
	 * shown as a toast.
	 */
	public void onEventMainThread(ErrorEvent event) {
		Toast.makeText(getActivity(), event.getMessage(), Toast.LENGTH_LONG).show();
	}

	private void updateUi(Chef chef) {
		// The options menu is asked for only once chef data exists, so the subscribe action is not
		// offered while loading; onCreateOptionsMenu then calls back here to set the icon.
		setHasOptionsMenu(true);
		pbProgress.setVisibility(View.GONE);
		///  Chef Image uri

		String imagePath = "http://images.example/recipes/"+chef.getImage();
		ImageLoader.getInstance().displayImage(imagePath,ivChef);
		llRecipeDetailParent.setVisibility(View.VISIBLE);
		ActionBarActivity activity = (ActionBarActivity) getActivity();
		activity.getSupportActionBar().setTitle(chef.getName());
		tvSubscribers.setText(Integer.toString(chef.getSubscribersCount()));
		tvRecipes.setText("Recipes ("+chef.getRecipesCount()+")");
		tvDetails.setText(chef.getAbout());
		// Each refresh builds a new adapter from the chef's recipe list, and onItemClick reads
		// from that new adapter.
		adaptor = new RecipeSmallAdaptor(getActivity(), chef.getRecipes());
		hlvRecipes.setAdapter(adaptor);
		// Skipped when the menu has not been created yet; onCreateOptionsMenu runs updateUi again
		// once it has.
		if (menu != null) {
			MenuItem menuItem = menu.findItem(R.id.action_subscribe);
			if (menuItem != null) {
				if (chef.isSubscribed()) {
					menuItem.setIcon(R.drawable.ic_subscribe);
				} else {
					menuItem.setIcon(R.drawable.ic_unsubscribe);
				}
			}
		}
	}

	private void fetchChefDetail() {
		// Needs the ARG_CHEF_MID argument; the job goes on the app job manager and its result
		// comes back through the event bus.
		String mId = getArguments().getString(ARG_CHEF_MID);
		FetchChefDetailJob job = new FetchChefDetailJob(mId, tag);
		MyApplication.getInstance().getJobManager().addJob(job);
	}

	/**
	 * Changes the current user's subscriptions first, then queues SubscribeChefJob with the chef
	 * id; the count changes only when ChefSubscribedEvent arrives.
	 */
	private void subscribeChef() {
		UserController.getInstance().getUser().subscribeChef(chef);
		SubscribeChefJob job = new SubscribeChefJob(chef.getmId());
		MyApplication.getInstance().getJobManager().addJob(job);
	}

	private void unsubscribeChef() {
		UserController.getInstance().getUser().unsubscribeChef(chef);
		UnsubscribeChefJob job = new UnsubscribeChefJob(chef.getmId());
		MyApplication.getInstance().getJobManager().addJob(job);
	}

	private void launchRecipeDetailsFragment(Recipe recipe) {
		Bundle args = new Bundle();
		args.putString(RecipesDetailFragment.ARG_RECIPE_MID, recipe.getmId());
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		RecipesDetailFragment recipesDetailFragment = new RecipesDetailFragment();
		recipesDetailFragment.setArguments(args);
		fragmentTransaction.replace(R.id.frame_container, recipesDetailFragment);
		// Added to the back stack so Back returns to this chef; the recipe id goes under
		// ARG_RECIPE_MID.
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

	private void launchRecipesByChefFragment(Chef chef) {
		Bundle args = new Bundle();
		// The chef id is passed under RecipesByChefFragment's key, and the transaction goes on the
		// back stack like the recipe detail launch.
		args.putString(RecipesByChefFragment.ARG_CHEF_NETWORKID, chef.getmId());

		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		RecipesByChefFragment recipesByChefFragment = new RecipesByChefFragment();
		recipesByChefFragment.setArguments(args);
		fragmentTransaction.replace(R.id.frame_container, recipesByChefFragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}


	private void toggleSubscribe() {
		// The chef's flag flips at once, before any job result; the icon changes only when the
		// subscribed or unsubscribed event arrives, because that handler calls updateUi.
		if (chef.isSubscribed()) {
			chef.setSubscribed(false);
			unsubscribeChef();
		} else {
			chef.setSubscribed(true);
			subscribeChef();
		}
	}


	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.chef_detail_frag_actions, menu);
		this.menu = menu;
		super.onCreateOptionsMenu(menu, inflater);
		// If the chef loaded before the menu existed, updateUi runs again so the subscribe icon
		// matches the flag.
		if (chef != null) {
			updateUi(chef);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean success;
		switch (item.getItemId()) {
			// This item is handled and consumed here; other items fall through to the default
			// handling.
			case R.id.action_subscribe:
				toggleSubscribe();
				success = true;
				break;
			default:
				success = super.onOptionsItemSelected(item);
				break;
		}
		return success;
	}

}
