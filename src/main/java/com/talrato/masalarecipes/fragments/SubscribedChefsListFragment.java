/*
 * Shows the user's subscribed chefs in a grid and reloads the full list from a background job
 * every time the fragment resumes. Results arrive as a FetchedSubscribedChefsEvent on the
 * application event bus, which replaces the chef list and refreshes the adaptor; errors are shown
 * as a toast. The fragment is registered on the bus from onCreate to onDestroy. Tapping a chef
 * opens a ChefDetailFragment for it on the back stack.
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
import com.talrato.masalarecipes.adaptors.ChefsListAdaptor;
import com.talrato.masalarecipes.events.ErrorEvent;
import com.talrato.masalarecipes.events.FetchedSubscribedChefsEvent;
import com.talrato.masalarecipes.jobs.FetchSubscribedChefsJob;
import com.talrato.masalarecipes.models.Chef;

import java.util.ArrayList;
import java.util.List;

public class SubscribedChefsListFragment extends Fragment implements AdapterView.OnItemClickListener,
        OverScrollGridView.OnLoadMoreListener {

    public static final String TAG = SubscribedChefsListFragment.class.getSimpleName();

    private View rootView;
    private OverScrollGridView gvChefs;
    private ProgressBar pbLoading;

    private ChefsListAdaptor adaptor;
    /**
     * List handed to the adaptor; it is cleared and refilled in place, then notifyDataSetChanged
     * tells the grid to redraw.
     */
    private List<Chef> chefs;

    /**
     * Passed to each FetchSubscribedChefsJob: the clock reading plus a value from Math.random
     * scaled below 10, truncated to a long.
     */
    private long tag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tag = (long) (System.currentTimeMillis() + Math.random() * 10);

        chefs = new ArrayList<>();
        adaptor = new ChefsListAdaptor(getActivity(),chefs);

        MyApplication.getInstance().getEventBus().register(this);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        MyApplication.getInstance().getEventBus().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.chefs_list_fragment,container,false);

        gvChefs = (OverScrollGridView) rootView.findViewById(R.id.gv_chefs);
        pbLoading = (ProgressBar) rootView.findViewById(R.id.pb_loading);

        gvChefs.adjustGridColumns(150);
        gvChefs.setAdapter(adaptor);
        gvChefs.setOnItemClickListener(this);
        gvChefs.setOnLoadMoreListener(this);
        // The job takes no page argument, so load-more is turned off for this grid.
        gvChefs.enableLoadMore(false);


        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    @Override
    public void onResume() {
        super.onResume();

        ActionBarActivity activity = (ActionBarActivity)getActivity();
        activity.getSupportActionBar().setTitle("Subscribed Chefs");

        // Unlike the paged shows list, this queues a fetch on every resume, including when
        // returning from a chef's detail screen.
        FetchSubscribedChefsJob job = new FetchSubscribedChefsJob(tag);
        MyApplication.getInstance().getJobManager().addJob(job);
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

        // Only shows the spinner; it is hidden again when the next FetchedSubscribedChefsEvent
        // arrives.
        pbLoading.setVisibility(View.VISIBLE);


    }

    public void onEventMainThread(FetchedSubscribedChefsEvent event) {

        // Replaces the list rather than appending to it, which matches the single unpaged fetch.
        chefs.clear();
        chefs.addAll(event.getChefs());
        adaptor.notifyDataSetChanged();

        gvChefs.finishLoadingMore();

        pbLoading.setVisibility(View.GONE);

    }

    public void onEventMainThread(ErrorEvent event) {

        // Only a toast is shown; the spinner and the load-more state are left as they are.
        Toast.makeText(getActivity(), event.getMessage(), Toast.LENGTH_LONG).show();
    }

    private void launchChefDetailsFragment(Chef chef) {

        //launch chef detail fragment
        Bundle bundle = new Bundle();
        bundle.putString(ChefDetailFragment.ARG_CHEF_MID, chef.getmId());

        FragmentManager fragmentManager = getFragmentManager();

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        ChefDetailFragment fragment = new ChefDetailFragment();
        fragment.setArguments(bundle);
        // The replacement goes on the back stack, so Back returns to this list.
        fragmentTransaction.replace(R.id.frame_container,fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();

    }
}
