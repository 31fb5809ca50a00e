/*
 * Loads one show, identified by the ARG_SHOW_MID argument, through a background job, and fills a
 * detail screen with its data and recipes when the result arrives on the event bus. onResume
 * registers for events and queues the fetch on every resume. The result handler stores the show
 * and calls updateUi, which also requests the options menu, so the subscribe action appears only
 * after a show has loaded. Choosing subscribe flips the show's flag, updates the current user and
 * queues a job. The matching success event then adjusts the subscriber count locally and redraws
 * the screen.
 */
package com.talrato.masalarecipes.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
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
import com.talrato.masalarecipes.events.ErrorEvent;
import com.talrato.masalarecipes.events.FetchedShowDetailEvent;
import com.talrato.masalarecipes.events.ShowSubscribedEvent;
import com.talrato.masalarecipes.events.ShowUnsubscribedEvent;
import com.talrato.masalarecipes.jobs.FetchShowDetailJob;
import com.talrato.masalarecipes.jobs.SubscribeShowJob;
import com.talrato.masalarecipes.jobs.UnsubscribeShowJob;
import com.talrato.masalarecipes.models.Recipe;
import com.talrato.masalarecipes.models.Show;
import com.talrato.masalarecipes.utils.FullImageViewDialogBox;

/**
 * ShowDetailFragment
 * 
 * It is used to show show detail and a list of recipes by this show. User can
 * also choose to subscribe/un-subscribe to/from this show from this screen
 * through action bar.
 * 
 */

public class ShowDetailFragment extends Fragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	public static final String TAG = ShowDetailFragment.class.getSimpleName();
	/**
	 * Required argument key; fetchShowDetail reads it from getArguments() on every resume.
	 */
	public static final String ARG_SHOW_MID = "show_mid";
	private Button btRecipes;
	private ImageView ivShow;
	private TextView tvSubscribers;
	private TextView tvChefName;
	private TextView tvHostedBy;
	private TextView tvAt;
	private TextView tvEvery;
	private TextView tvDetails;
	private TextView tvRecipes;
	private HorizontalListView hlvRecipes;
	/**
	 * Created in updateUi, so recipe taps only work once a show has loaded.
	 */
	private RecipeSmallAdaptor adaptor;
	Context context;
	LinearLayout llRecipeDetailParent;
	ProgressBar pbProgress;
	private View rootView;
	/**
	 * Null until the first FetchedShowDetailEvent arrives; the click, subscribe and event handlers
	 * all read it.
	 */
	private Show show;
	private long tag;
	/**
	 * Kept from onCreateOptionsMenu so updateUi can set the subscribe icon; null until the menu is
	 * built.
	 */
	Menu menu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.show_detail_fragment, container,
				false);
		// Kept for the full-image dialog, which receives this context rather than the activity.
		context = container.getContext();
		llRecipeDetailParent = (LinearLayout) rootView
				.findViewById(R.id.ll_recipe_detail_parent);
		pbProgress = (ProgressBar) rootView.findViewById(R.id.pb_progress);
		ivShow = (ImageView) rootView.findViewById(R.id.iv_show);
		tvSubscribers = (TextView) rootView.findViewById(R.id.tv_subscribers);
		tvChefName = (TextView) rootView.findViewById(R.id.tv_chefname);
		tvHostedBy = (TextView) rootView.findViewById(R.id.tv_hostedby);
		tvAt = (TextView) rootView.findViewById(R.id.tv_at);
		tvEvery = (TextView) rootView.findViewById(R.id.tv_every);
		tvDetails = (TextView) rootView.findViewById(R.id.tv_details);
		tvRecipes = (TextView) rootView.findViewById(R.id.tv_recipes);
		btRecipes = (Button) rootView.findViewById(R.id.bt_recipes);
		hlvRecipes = (HorizontalListView) rootView
				.findViewById(R.id.hlv_recipes);
		btRecipes.setOnClickListener(this);
		hlvRecipes.setOnItemClickListener(this);
		ivShow.setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		MyApplication.getInstance().getEventBus().register(this);
		super.onResume();
		// Fetched once registered, so neither the cached nor the fetched show is posted unheard.
		fetchShowDetail();
	}

	@Override
	public void onPause() {
		MyApplication.getInstance().getEventBus().unregister(this);
		super.onPause();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		Recipe recipe = adaptor.getItem(position);
		launchRecipeDetailsFragment(recipe);
	}

	@Override
	public void onClick(View v) {
		// The two checks run independently, with v compared against each view in turn.
		if (btRecipes == v) {
			launchRecipesByShowFragment(show);
		}
		if (v == ivShow) {
			// An empty image name opens nothing; otherwise the dialog gets the same URL that
			// updateUi loads.
			if (!show.getImage().equals("")) {
				FullImageViewDialogBox.showFullImageViewDialog(
						"http://media.example/images/masalatvrecipes/"
								+ show.getImage(), context);
			}
		}

	}

	/**
	 * Runs on each fetch result, after each subscribe change and from onCreateOptionsMenu, and
	 * rewrites every view each time.
	 */
	private void updateUi(Show show) {
		// Requesting the menu here means onCreateOptionsMenu runs only once a show exists, and
		// that method calls back into this one to set the icon.
		setHasOptionsMenu(true);
		pbProgress.setVisibility(View.GONE);
		String imageUrl = "http://media.example/images/masalatvrecipes/"
				+ show.getImage();
		ImageLoader.getInstance().displayImage(imageUrl, ivShow);
		llRecipeDetailParent.setVisibility(View.VISIBLE);
		ActionBarActivity activity = (ActionBarActivity) this.getActivity();
		ActionBar ab = activity.getSupportActionBar();
		ab.setTitle(show.getTitle());
		tvSubscribers.setText(Integer.toString(show.getSubscribersCount()));
		String chefName = show.getChefName();
		// These getters are tested with equals, so they must not return null. An empty value hides
		// its view instead of showing blank text.
		if (!chefName.equals("")) {
			tvChefName.setText(chefName);
		} else {
			tvChefName.setVisibility(View.GONE);
		}
		String hostedBy = show.getHostedBy();
		if (!hostedBy.equals("")) {
			tvHostedBy.setText(hostedBy);
		} else {
			tvHostedBy.setVisibility(View.GONE);
		}
		String at = show.getAt();
		if (!at.equals("")) {
			tvAt.setText(at);
		} else {
			tvAt.setVisibility(View.GONE);
		}
		String every = show.getEvery();
		if (!every.equals("")) {
			tvEvery.setText(every);
		} else {
			tvEvery.setVisibility(View.GONE);
		}
		tvDetails.setText(show.getAbout());
		// The label uses getRecipesCount(), not the size of the list given to the adapter.
		tvRecipes.setText("Recipes (" + show.getRecipesCount() + ")");
		// Each call builds a new adapter, which replaces the old one on the list.
		adaptor = new RecipeSmallAdaptor(getActivity(), show.getRecipes());
		hlvRecipes.setAdapter(adaptor);
		if (menu != null) {
			MenuItem menuItem = menu.findItem(R.id.action_subscribe);
			if (menuItem != null) {
				// The icon follows isSubscribed(): ic_subscribe while subscribed, ic_unsubscribe
				// otherwise.
				if (show.isSubscribed()) {
					menuItem.setIcon(R.drawable.ic_subscribe);
				} else {
					menuItem.setIcon(R.drawable.ic_unsubscribe);
				}
			}
		}

	}

	/** EventBus callback methods */
	public void onEventMainThread(ShowSubscribedEvent event) {
		Toast.makeText(getActivity(), "Show subscribed successfully",
				Toast.LENGTH_LONG).show();
		// The count is adjusted locally instead of being fetched again: a show with 10 subscribers
		// shows 11 here, and 9 after an unsubscribe.
		int sc = this.show.getSubscribersCount();
		this.show.setSubscribersCount(sc + 1);
		updateUi(this.show);

	}

	public void onEventMainThread(ShowUnsubscribedEvent event) {
		Toast.makeText(getActivity(), "Show unsubscribed successfully",
				Toast.LENGTH_LONG).show();
		int sc = this.show.getSubscribersCount();
		this.show.setSubscribersCount(sc - 1);
		updateUi(this.show);
	}

	public void onEventMainThread(FetchedShowDetailEvent event) {
		// Every FetchedShowDetailEvent replaces the show; no tag is compared here.
		this.show = event.getShow();
		updateUi(this.show);

	}

	public void onEventMainThread(ErrorEvent event) {
		// Only shows a toast; the progress bar and the content's visibility stay as they were.
		Toast.makeText(getActivity(), event.getMessage(), Toast.LENGTH_LONG)
				.show();
	}

	private void fetchShowDetail() {
		String showMid = this.getArguments().getString(ARG_SHOW_MID);
		// The show id is read from the arguments each time, so every resume fetches the same show
		// again.
		FetchShowDetailJob job = new FetchShowDetailJob(showMid, tag);
		MyApplication.getInstance().getJobManager().addJob(job);
	}

	private void subscribeShow() {
		// The user model is updated before the job is queued, so local state changes before the
		// job's success event arrives.
		UserController.getInstance().getUser().subscribeShow(this.show);
		SubscribeShowJob job = new SubscribeShowJob(this.show.getmId());
		MyApplication.getInstance().getJobManager().addJob(job);
	}

	private void unsubscribeShow() {
		UserController.getInstance().getUser().unsubscribeShow(this.show);
		UnsubscribeShowJob job = new UnsubscribeShowJob(this.show.getmId());
		MyApplication.getInstance().getJobManager().addJob(job);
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

	private void launchRecipesByShowFragment(Show show) {
		Bundle bundle = new Bundle();
		// The show's mId is passed under RecipesByShowFragment's network-id key.
		bundle.putString(RecipesByShowFragment.ARG_SHOW_NETWORKID, show.getmId());
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		RecipesByShowFragment fragment = new RecipesByShowFragment();
		fragment.setArguments(bundle);
		fragmentTransaction.replace(R.id.frame_container, fragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

	/**
	 * The flag flips immediately, but the icon and count are redrawn only when the matching
	 * subscribed or unsubscribed event arrives.
	 */
	private void toggleSubscribe() {
		if (this.show.isSubscribed()) {
			this.show.setSubscribed(false);
			unsubscribeShow();

		} else {
			this.show.setSubscribed(true);
			subscribeShow();
		}

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.show_detail_frag_action, menu);
		// Stored before updateUi runs, so that method can find the subscribe item.
		this.menu = menu;
		super.onCreateOptionsMenu(menu, inflater);
		if (show != null) {
			updateUi(show);
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		// Consumes the subscribe action; every other item goes to the default handling.
		case R.id.action_subscribe:
			toggleSubscribe();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);

			break;
		}
		return result;
	}
}
