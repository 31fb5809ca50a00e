/*
 * Shows the user's subscribed shows in a grid and reloads them through a background job each time
 * the fragment resumes. It listens on the application event bus only between onResume and onPause,
 * so results posted while it is paused are not delivered to it. A FetchedSubscribedShowsEvent
 * replaces the show list and refreshes the adaptor, errors become a toast, and tapping a show
 * opens a ShowDetailFragment on the back stack.
 */
package com.talrato.masalarecipes.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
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
import com.talrato.masalarecipes.events.FetchedSubscribedShowsEvent;
import com.talrato.masalarecipes.jobs.FetchSubscribedShowsJob;
import com.talrato.masalarecipes.models.Show;

import java.util.ArrayList;
import java.util.List;

public class SubscribedShowsListFragment extends Fragment implements AdapterView.OnItemClickListener,
        OverScrollGridView.OnLoadMoreListener {

    public static final String TAG = SubscribedShowsListFragment.class.getSimpleName();

    private View rootView;
    private OverScrollGridView gvShows;
    private ProgressBar pbLoading;

    private ShowsListAdaptor adaptor;
    /**
     * List handed to the adaptor; it is cleared and refilled in place on each result, then the
     * adaptor is notified.
     */
    private List<Show> shows;

    /**
     * Passed to each FetchSubscribedShowsJob: the clock reading plus a random value below 10,
     * truncated to a long.
     */
    private long tag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tag = (long) (System.currentTimeMillis() + Math.random() * 10);

        shows = new ArrayList<>();

        adaptor = new ShowsListAdaptor(getActivity(),shows);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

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

        // The job takes no page argument, so this grid never asks for more.
        gvShows.enableLoadMore(false);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    @Override
    public void onResume() {

        // Registered before the job is queued, so the result event has a subscriber when it is
        // posted.
        MyApplication.getInstance().getEventBus().register(this);

        super.onResume();

        ActionBarActivity activity = (ActionBarActivity)getActivity();
        activity.getSupportActionBar().setTitle("Subscribed Shows");

        FetchSubscribedShowsJob job = new FetchSubscribedShowsJob(tag);
        MyApplication.getInstance().getJobManager().addJob(job);
    }

    @Override
    public void onPause() {

        // Paired with the registration in onResume; after this, results and errors no longer reach
        // this fragment until it resumes.
        MyApplication.getInstance().getEventBus().unregister(this);
        super.onPause();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Show show = adaptor.getItem(position);
        launchShowDetailsFragment(show);

    }

    @Override
    public void onLoadMore() {

        // Only shows the spinner; the next FetchedSubscribedShowsEvent hides it.
        pbLoading.setVisibility(View.VISIBLE);
    }

    public void onEventMainThread(FetchedSubscribedShowsEvent event) {

        // Each event replaces the whole list, matching the single unpaged fetch made on resume.
        shows.clear();

        shows.addAll(event.getShows());

        adaptor.notifyDataSetChanged();

        gvShows.finishLoadingMore();

        pbLoading.setVisibility(View.GONE);

    }

    public void onEventMainThread(ErrorEvent event) {

        // Only a toast is shown; the spinner and the load-more state are left unchanged.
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
        fragmentTransaction.replace(R.id.frame_container,fragment);
        // The replacement goes on the back stack, so Back restores this list, which then refetches
        // in onResume.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();

    }
}
