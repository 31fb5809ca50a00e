/*
 * Shows a swipeable pager with one recipe list per fixed category, bound to a page indicator. The
 * current page is tracked through onPageSelected, saved in onSaveInstanceState, read back in
 * onCreate and reapplied in onCreateView. Child lists report taps through onRecipeClick, which
 * swaps this whole screen for a RecipesDetailFragment on the back stack. The options menu adds an
 * invite action that sends a Facebook invite through SimpleFacebook, and onInviteListener reports
 * each outcome as a short toast.
 */
package com.talrato.masalarecipes.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.github.johnpersano.supertoasts.SuperToast;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.listeners.OnInviteListener;
import com.talrato.masalarecipes.R;
import com.talrato.masalarecipes.models.Recipe;
import com.viewpagerindicator.PageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment class to present recipes in various categories
 */
public class RecipeCategoryFragment extends Fragment implements ViewPager.OnPageChangeListener,
        RecipesListFragment.OnRecipeClickListener{

    public static final String TAG = "RecipeCategoryFragment";

    /**
     * Bundle key under which the selected page index survives recreation.
     */
    private static final String ARG_SELECTED_PAGE = "maintab_selected_page";

    private View rootView;
    /** The pager widget, which handles animation and allows swiping horizontally */
    ViewPager pager;
    PageIndicator indicator;
    private RecipeCategoryAdaptor adaptor;
    /**
     * Stays 0, the first category, on first creation. After that it changes only in onPageSelected
     * and onCreate.
     */
    private int selectedPage;
    private Menu menu;


    /**
     * Receives the result of the invite sent in inviteAllFriends. Failure, cancel and completion
     * each show a short toast; an exception is only logged.
     */
    final OnInviteListener onInviteListener = new OnInviteListener()
    {
        @Override
        public void onFail(String reason)
        {
            Log.w(TAG, reason);
            SuperToast.create(getActivity(),reason,SuperToast.Duration.SHORT).show();
        }

        @Override
        public void onException(Throwable throwable)
        {
            Log.e(TAG, "Bad thing happened", throwable);
        }

        @Override
        public void onComplete(List<String> invitedFriends, String requestId)
        {
            // For example, three invited friends gives "Invitation was sent to 3 friend(s) ".
            SuperToast.create(getActivity(),
                    "Invitation was sent to " + invitedFriends.size() + " friend(s) ",
                    SuperToast.Duration.SHORT).show();
        }

        @Override
        public void onCancel() {
            SuperToast.create(getActivity(),"Invitation sending canceled",SuperToast.Duration.SHORT).show();
        }
    };

    /**
     * Method that handles creation of the fragment
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the framework does not call onCreateOptionsMenu, and the invite action
        // never appears.
        setHasOptionsMenu(true);
        if(savedInstanceState != null){
            // A bundle without the key falls back to the first page.
            if(savedInstanceState.containsKey(ARG_SELECTED_PAGE)){
                selectedPage = savedInstanceState.getInt(ARG_SELECTED_PAGE);
            }else{
                selectedPage = 0;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Method that generates the fragment/tab view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_recipe_category, container, false);
        pager = (ViewPager) rootView.findViewById(R.id.pager);
        indicator = (PageIndicator) rootView.findViewById(R.id.indicator);
        // The child fragment manager is used because the page fragments are nested inside this
        // fragment and are owned by it.
        adaptor = new RecipeCategoryAdaptor(getChildFragmentManager());
        pager.setAdapter(adaptor);
        indicator.setViewPager(pager);
        // The listener is registered on the indicator, which was bound to the pager on the line
        // above, so onPageSelected still receives page changes.
        indicator.setOnPageChangeListener(this);
        // This runs only after the adapter is set, so the restored index points at an existing
        // page.
        pager.setCurrentItem(selectedPage);
        return rootView;
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(ARG_SELECTED_PAGE, selectedPage);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Stores the page index so it can be saved in onSaveInstanceState.
        selectedPage = position;
    }

    @Override
    public void onRecipeClick(Recipe recipe) {
        launchRecipeDetailsFragment(recipe);
    }

    /*
     * Replaces the current screen with the details of the given recipe
     */
    private void launchRecipeDetailsFragment(Recipe recipe) {
        Bundle args = new Bundle();
        args.putString(RecipesDetailFragment.ARG_RECIPE_MID, recipe.getmId());
        // This is the manager holding this fragment, not the child manager. The replace therefore
        // swaps out the whole category screen, not a single page.
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        Fragment fragment = new RecipesDetailFragment();
        fragment.setArguments(args);
        fragmentTransaction.replace(R.id.frame_container, fragment);
        // Pressing back pops the detail screen and shows the categories again.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.recipes_list_frag_actions, menu);
        this.menu = menu;
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning true marks the invite item as handled. Other items go to the superclass.
        boolean retVal = true;
        switch(item.getItemId()){
            case R.id.action_invite:
                inviteAllFriends();
                break;

            default:
                retVal = super.onOptionsItemSelected(item);
                break;
        }

        return retVal;
    }

    private void inviteAllFriends(){
        // The outcome arrives asynchronously on onInviteListener.
        SimpleFacebook.getInstance().invite("For tasty recipes have this app", onInviteListener, "adkasfug");
    }

    /**
     * Supplies one RecipesListFragment per category. As a FragmentStatePagerAdapter it may destroy
     * off-screen pages and rebuild them later from saved state.
     */
    public class RecipeCategoryAdaptor extends FragmentStatePagerAdapter {

        private final List<RecipeCategoryModel> categoryModels = new ArrayList<RecipeCategoryModel>();

        /**
         * Holds the live page fragments by position. It is filled in instantiateItem and emptied
         * in destroyItem, so getRegisteredFragment returns null for a page that is not currently
         * instantiated.
         */
        private final SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();

        public RecipeCategoryAdaptor(FragmentManager fm) {
            super(fm);
            initData();
        }

        @Override
        public Fragment getItem(int position) {
            RecipeCategoryModel model = categoryModels.get(position);
            // Passes the outer fragment as the click listener, so a tap in any page reaches
            // onRecipeClick.
            return RecipesListFragment.newInstance(model.title, model.value, RecipeCategoryFragment.this);
        }



        @Override
        public int getCount() {
            // Always 9, the categories added in initData.
            return categoryModels.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            RecipeCategoryModel model = categoryModels.get(position);
            return model.title;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass may return a fragment it restored rather than one newly built by
            // getItem. Recording that returned object keeps the map pointing at the fragment
            // actually shown.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            registeredFragments.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The entry is removed before the superclass destroys the fragment, so the map never
            // holds a destroyed page.
            registeredFragments.remove(position);
            super.destroyItem(container, position, object);
        }

        public Fragment getRegisteredFragment(int position) {
            return registeredFragments.get(position);
        }

        /**
         * The insertion order here is the page order; position 0 is "All". The title labels the
         * page, and the value is handed to RecipesListFragment.newInstance.
         */
        private void initData(){
            categoryModels.add(new RecipeCategoryModel("All", "All"));
            categoryModels.add(new RecipeCategoryModel("Appetizers", "Appetizers"));
            categoryModels.add(new RecipeCategoryModel("Beverages", "Beverages"));
            categoryModels.add(new RecipeCategoryModel("Breakfast", "Breakfast"));
            categoryModels.add(new RecipeCategoryModel("Desserts", "Desserts"));
            categoryModels.add(new RecipeCategoryModel("Fast Food", "Fast Food"));
            categoryModels.add(new RecipeCategoryModel("Main Course", "Main Course"));
            categoryModels.add(new RecipeCategoryModel("Side Dishes", "Side Dishes"));
            categoryModels.add(new RecipeCategoryModel("Soups", "Soups"));
        }

        private class RecipeCategoryModel{
            public String title;
            public String value;

            public RecipeCategoryModel(String title, String value) {
                this.title = title;
                this.value = value;
            }
        }
    }


}
