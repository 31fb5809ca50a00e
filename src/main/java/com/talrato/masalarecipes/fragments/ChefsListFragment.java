/*
 * Shows chefs in a grid that loads more pages when the user scrolls to the end. Results of
 * FetchChefsJob arrive as FetchedNewChefsEvent. Each page is stored by its page number in
 * pagedChefs, and the flat chefs list that the adapter shows is rebuilt from those pages in page
 * order. The fragment stays on the event bus from onCreate to onDestroy, so results that arrive
 * while its view is on the back stack still update the shared list. Tapping a chef opens
 * ChefDetailFragment for that chef's id.
 */
package com.talrato.masalarecipes.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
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
import com.talrato.masalarecipes.adaptors.ChefsListAdaptor;
import com.talrato.masalarecipes.events.ErrorEvent;
import com.talrato.masalarecipes.events.FetchedNewChefsEvent;
import com.talrato.masalarecipes.jobs.FetchChefsJob;
import com.talrato.masalarecipes.models.Chef;
import com.talrato.masalarecipes.models.PageInfo;

import java.util.ArrayList;
import java.util.List;

public class ChefsListFragment extends Fragment implements AdapterView.OnItemClickListener,
		OverScrollGridView.OnLoadMoreListener {
	public static final String TAG = ChefsListFragment.class.getSimpleName();

	/**
	 * Backs the adapter made in onCreate; the list and adapter outlive the view, so a recreated
	 * view shows the chefs already loaded.
	 */
	private List<Chef> chefs;
	private SparseArray<List<Chef>> pagedChefs;
	private ChefsListAdaptor adaptor;
	private View rootView;
	private OverScrollGridView gvChefs;
	private ProgressBar pbLoading;
	/**
	 * Replaced by each fetched page's info; its next page number drives onLoadMore, and
	 * hasNextPage decides whether load-more stays on.
	 */
	private PageInfo currentPageInfo;
	private long tag;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tag = (long) (System.currentTimeMillis() + Math.random() * 10);
		chefs = new ArrayList<>();
		pagedChefs = new SparseArray<>();
		currentPageInfo = new PageInfo();
		adaptor = new ChefsListAdaptor(getActivity(), chefs);
		MyApplication.getInstance().getEventBus().register(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().getEventBus().unregister(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.chefs_list_fragment, container, false);
		gvChefs = (OverScrollGridView) rootView.findViewById(R.id.gv_chefs);
		pbLoading = (ProgressBar) rootView.findViewById(R.id.pb_loading);
		gvChefs.adjustGridColumns(150);
		gvChefs.setAdapter(adaptor);
		gvChefs.setOnItemClickListener(this);
		gvChefs.setOnLoadMoreListener(this);
		// On a recreated view, load-more comes back on only if the last known page info still has
		// a next page.
		if (currentPageInfo.hasNextPage()) {
			gvChefs.enableLoadMore(true);
		}
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		ActionBarActivity activity = (ActionBarActivity) getActivity();
		activity.getSupportActionBar().setTitle("Chefs");
		// Page 1 is fetched only when nothing is loaded yet, so coming back from a chef's details
		// does not reload the list.
		if (chefs.size() == 0) {
			FetchChefsJob fetchChefsJob = new FetchChefsJob(1, tag);
			MyApplication.getInstance().getJobManager().addJob(fetchChefsJob);
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Chef chef = adaptor.getItem(position);
		launchChefDetailsFragment(chef);
	}

	@Override
	public void onLoadMore() {
		pbLoading.setVisibility(View.VISIBLE);
		// Asks for the page after the last one received; either the fetched event or the error
		// event hides the spinner again.
		FetchChefsJob fetchChefsJob = new FetchChefsJob(currentPageInfo.getNext(), tag);
		MyApplication.getInstance().getJobManager().addJob(fetchChefsJob);
	}

	public void onEventMainThread(FetchedNewChefsEvent event) {
		currentPageInfo = event.getPageInfo();
		// append replaces the entry when that page number is already there, so a page fetched
		// again is not duplicated.
		pagedChefs.append(event.getPageInfo().getCurrent(), event.getChefs());
		chefs.clear();
		// Entries are read back as pages 1 to size(), so pages must be numbered from 1 with no
		// gaps; with pages 1 and 2 stored, the list becomes page 1's chefs followed by page 2's.
		for (int i = 0; i < pagedChefs.size(); i++) {
			int pageNumber = i + 1;
			List<Chef> chefPage = pagedChefs.get(pageNumber);
			chefs.addAll(chefPage);
		}
		adaptor.notifyDataSetChanged();
		if (!currentPageInfo.hasNextPage()) {
			gvChefs.enableLoadMore(false);
		}
		gvChefs.finishLoadingMore();
		pbLoading.setVisibility(View.GONE);
	}

	public void onEventMainThread(ErrorEvent event) {
		gvChefs.finishLoadingMore();
		pbLoading.setVisibility(View.GONE);
		Toast.makeText(getActivity(), event.getMessage(), Toast.LENGTH_LONG).show();
	}

	private void launchChefDetailsFragment(Chef chef) {
		Bundle args = new Bundle();
		args.putString(ChefDetailFragment.ARG_CHEF_MID, chef.getmId());

		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		ChefDetailFragment chefDetailFragment= new ChefDetailFragment();
		chefDetailFragment.setArguments(args);
		fragmentTransaction.replace(R.id.frame_container, chefDetailFragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}
}
