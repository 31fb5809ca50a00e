/*
 * Shows a paged grid of shows: it fetches pages through background jobs and rebuilds the grid when
 * results arrive on the application event bus. onResume queues the first page only when nothing is
 * loaded yet, and reaching the end of the grid (onLoadMore) queues the next page. Each
 * FetchedNewShowsEvent stores its page in pagedShows, flattens every stored page into shows and
 * refreshes the adaptor. The fragment stays registered on the bus from onCreate to onDestroy, and
 * tapping a cell replaces the container with a ShowDetailFragment for that show.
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
import com.talrato.masalarecipes.adaptors.ShowsListAdaptor;
import com.talrato.masalarecipes.events.ErrorEvent;
import com.talrato.masalarecipes.events.FetchedNewShowsEvent;
import com.talrato.masalarecipes.jobs.FetchShowsJob;
import com.talrato.masalarecipes.models.PageInfo;
import com.talrato.masalarecipes.models.Show;

import java.util.ArrayList;
import java.util.List;

public class ShowsListFragment extends Fragment implements AdapterView.OnItemClickListener,
        OverScrollGridView.OnLoadMoreListener {

    public static final String TAG = ShowsListFragment.class.getSimpleName();

    private View rootView;
    private OverScrollGridView gvShows;
    private ProgressBar pbLoading;

    private ShowsListAdaptor adaptor;
    /**
     * List handed to the adaptor; it is cleared and refilled in place rather than reassigned, then
     * notifyDataSetChanged is called.
     */
    private List<Show> shows;
    private PageInfo currentPageInfo;
    /**
     * Pages received so far, keyed by the page number from each event's PageInfo; the flat shows
     * list is rebuilt from it on every arrival.
     */
    private SparseArray<List<Show>> pagedShows;

    /**
     * Handed to every FetchShowsJob this instance queues; for example, a clock reading of 1000 ms
     * plus a random 0.37 * 10 = 3.7 truncates to 1003.
     */
    private long tag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tag = (long) (System.currentTimeMillis() + Math.random() * 10);

        shows = new ArrayList<>();
        currentPageInfo = new PageInfo();

        pagedShows = new SparseArray<>();

        adaptor = new ShowsListAdaptor(getActivity(),shows);

        MyApplication.getInstance().getEventBus().register(this);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        MyApplication.getInstance().getEventBus().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.shows_list_fragment,container,false);

        gvShows = (OverScrollGridView) rootView.findViewById(R.id.gv_shows);
        pbLoading = (ProgressBar) rootView.findViewById(R.id.pb_loading);

        gvShows.adjustGridColumns(150);
        gvShows.setAdapter(adaptor);
        gvShows.setOnItemClickListener(this);
        gvShows.setOnLoadMoreListener(this);

        // Load-more is switched on here only when the stored PageInfo reports another page, so a
        // recreated view keeps the state of the last fetch.
        if(currentPageInfo.hasNextPage()) {

            gvShows.enableLoadMore(true);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    @Override
    public void onResume() {

        ActionBarActivity activity = (ActionBarActivity)getActivity();
        activity.getSupportActionBar().setTitle("Shows");

        // Fetch only while nothing is loaded, so returning from the detail screen does not
        // refetch; the page asked for is the one after currentPageInfo's current page.
        if(shows.size() == 0) {
            FetchShowsJob job = new FetchShowsJob(currentPageInfo.getCurrent()+1,tag);
            MyApplication.getInstance().getJobManager().addJob(job);
        }

        super.onResume();
    }

    @Override
    public void onPause() {

        super.onPause();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Show show = adaptor.getItem(position);
        launchShowDetailsFragment(show);

    }

    @Override
    public void onLoadMore() {

        // The spinner is hidden again by either the success handler or the error handler.
        pbLoading.setVisibility(View.VISIBLE);

        FetchShowsJob job = new FetchShowsJob(currentPageInfo.getNext(),tag);
        MyApplication.getInstance().getJobManager().addJob(job);

    }

    public void onEventMainThread(FetchedNewShowsEvent event) {

        // The event's PageInfo replaces the stored one, so hasNextPage and getNext reflect the
        // newest page.
        currentPageInfo = event.getPageInfo();

        pagedShows.append(event.getPageInfo().getCurrent(),event.getShows());

        shows.clear();
        // Pages are read by key 1 up to the number of stored pages, which gives page order
        // whatever order they arrived in; with pages 1 and 2 stored, size is 2 and keys 1 then 2
        // are appended.
        for(int i=0;i<pagedShows.size();i++) {

            List<Show> showPage = pagedShows.get(i+1);
            shows.addAll(showPage);

        }

        adaptor.notifyDataSetChanged();

        // After the last page arrives, load-more is switched off so onLoadMore stops firing.
        if(!currentPageInfo.hasNextPage()) {

            gvShows.enableLoadMore(false);
        }

        gvShows.finishLoadingMore();

        pbLoading.setVisibility(View.GONE);

    }

    public void onEventMainThread(ErrorEvent event) {

        // A failed fetch also ends the load-more state and hides the spinner, so the grid is not
        // left showing a load in progress.
        gvShows.finishLoadingMore();
        pbLoading.setVisibility(View.GONE);
        Toast.makeText(getActivity(), event.getMessage(), Toast.LENGTH_LONG).show();
    }

    private void launchShowDetailsFragment(Show show) {

        //launch show detail fragment
        Bundle bundle = new Bundle();
        bundle.putString(ShowDetailFragment.ARG_SHOW_MID, show.getmId());

        FragmentManager fragmentManager = getFragmentManager();

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        ShowDetailFragment fragment = new ShowDetailFragment();
        fragment.setArguments(bundle);
        // The list is replaced and the change goes on the back stack, so Back pops the detail
        // fragment and restores this list; the fragment instance keeps its loaded data.
        fragmentTransaction.replace(R.id.frame_container,fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();

    }
}
