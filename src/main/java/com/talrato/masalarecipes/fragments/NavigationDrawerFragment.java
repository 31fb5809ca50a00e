/*
 * Builds a fixed list of menu entries in onCreate, shows them in a ListView in onCreateView, and
 * waits for the activity to call setUp, which fills in the user header and ties the drawer to the
 * action bar through an ActionBarDrawerToggle. Taps on item rows close the drawer and go to the
 * activity through NavigationDrawerCallbacks; category rows are disabled and ignored. The order
 * matters: setUp reads the views made in onCreateView, and onOptionsItemSelected only acts once
 * setUp has made the toggle.
 */
package com.talrato.masalarecipes.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talrato.masalarecipes.R;
import com.talrato.masalarecipes.jobs.LogoutUserJob;
import com.talrato.masalarecipes.models.User;
import com.talrato.masalarecipes.sidemenu.SideMenuBase;
import com.talrato.masalarecipes.sidemenu.SideMenuCategory;
import com.talrato.masalarecipes.sidemenu.SideMenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The side menu: the user's name and picture over the menu's categories and items. The action
 * bar's home button opens and closes it; tapping an item closes it and tells the activity.
 */
public class NavigationDrawerFragment extends Fragment implements AdapterView.OnItemClickListener {

    public interface NavigationDrawerCallbacks {
        public void onSideMenuItemClicked(SideMenuItem item);
    }

    private NavigationDrawerCallbacks callbacks;
    private ActionBarDrawerToggle drawerToggle;
    private DrawerLayout drawerLayout;
    private View fragmentContainerView;
    private ImageView ivUser;
    private TextView tvUserName;
    private ListView lvSideMenu;
    /**
     * Shared by the adapter and onItemClick, and the list has no header rows, so a row's position
     * is also its index here.
     */
    private final List<SideMenuBase> entries = new ArrayList<SideMenuBase>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement the callbacks, or this cast throws ClassCastException
        // on attach.
        callbacks = (NavigationDrawerCallbacks) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onOptionsItemSelected to be called, which is how the home button reaches the
        // toggle.
        setHasOptionsMenu(true);
        // Each item takes the TAG of a fragment or of LogoutUserJob as its first argument, with a
        // title and an icon; the list is built in onCreate, once per fragment instance.
        entries.add(new SideMenuCategory("browse", "Browse"));
        entries.add(new SideMenuItem(RecipeCategoryFragment.TAG, "Recipes", R.drawable.ic_menu_recipes));
        entries.add(new SideMenuItem(ChefsListFragment.TAG, "Chefs", R.drawable.ic_menu_chefs));
        entries.add(new SideMenuItem(ShowsListFragment.TAG, "Shows", R.drawable.ic_menu_shows));
        entries.add(new SideMenuItem(RecipesSearchListFragment.TAG, "Search", R.drawable.ic_menu_search));
        entries.add(new SideMenuCategory("mine", "My Recipes"));
        entries.add(new SideMenuItem(SubscribedChefsListFragment.TAG, "Subscribed Chefs", R.drawable.ic_menu_subscribed_chefs));
        entries.add(new SideMenuItem(SubscribedShowsListFragment.TAG, "Subscribed Shows", R.drawable.ic_menu_subscribed_shows));
        entries.add(new SideMenuItem(FavoritedRecipesListFragment.TAG, "Favorite Recipes", R.drawable.ic_menu_favorites));
        entries.add(new SideMenuCategory("account", "Account"));
        entries.add(new SideMenuItem(FriendsListFragment.TAG, "Invite Friends", R.drawable.ic_menu_friends));
        entries.add(new SideMenuItem(LogoutUserJob.TAG, "Logout", R.drawable.ic_menu_logout));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        ivUser = (ImageView) rootView.findViewById(R.id.iv_user);
        tvUserName = (TextView) rootView.findViewById(R.id.tv_user_name);
        lvSideMenu = (ListView) rootView.findViewById(R.id.lv_side_menu);
        // The adapter wraps entries itself, so the rows follow its order.
        lvSideMenu.setAdapter(new SideMenuAdapter(getActivity(), entries));
        lvSideMenu.setOnItemClickListener(this);
        return rootView;
    }

    /**
     * Called by the activity once its layout is set, with the user whose name and picture the
     * drawer shows.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, User user) {
        this.drawerLayout = drawerLayout;
        // fragmentId names the drawer's own view, the one closeDrawer later closes.
        fragmentContainerView = getActivity().findViewById(fragmentId);
        // user must not be null, and onCreateView must have run, as tvUserName is used here.
        tvUserName.setText(user.getName());
        ImageLoader.getInstance().displayImage(user.getImage(), ivUser);

        ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
        // Both are needed for the home button to show and to send its clicks to
        // onOptionsItemSelected.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        // Makes the home icon match whether the drawer is open right now.
        drawerToggle.syncState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Before setUp there is no toggle, so the click falls through to the default handling.
        if (drawerToggle != null && drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SideMenuBase entry = entries.get(position);
        // Only SideMenuItem entries reach the activity; categories are also disabled in the
        // adapter.
        if (entry instanceof SideMenuItem) {
            // The drawer closes before the callback, and only once setUp has supplied
            // drawerLayout.
            if (drawerLayout != null) {
                drawerLayout.closeDrawer(fragmentContainerView);
            }
            callbacks.onSideMenuItemClicked((SideMenuItem) entry);
        }
    }

    /**
     * Items show their icon and title; categories show their title alone and cannot be tapped.
     */
    private static class SideMenuAdapter extends ArrayAdapter<SideMenuBase> {
        private final LayoutInflater inflater;

        SideMenuAdapter(Context context, List<SideMenuBase> entries) {
            super(context, R.layout.side_menu_item, entries);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public boolean isEnabled(int position) {
            // Returning false for categories makes the ListView ignore taps on them.
            return getItem(position) instanceof SideMenuItem;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Items and categories share one row layout, so any recycled row fits; each branch
            // resets the icon's visibility and the typeface, as the recycled row may come from the
            // other kind.
            View rowView = convertView != null ? convertView
                    : inflater.inflate(R.layout.side_menu_item, parent, false);
            ImageView ivIcon = (ImageView) rowView.findViewById(R.id.iv_icon);
            TextView tvTitle = (TextView) rowView.findViewById(R.id.tv_title);
            SideMenuBase entry = getItem(position);
            if (entry instanceof SideMenuItem) {
                SideMenuItem item = (SideMenuItem) entry;
                ivIcon.setVisibility(View.VISIBLE);
                ivIcon.setImageResource(item.getIconRes());
                tvTitle.setText(item.getTitle());
                tvTitle.setTypeface(null, Typeface.NORMAL);
            } else {
                ivIcon.setVisibility(View.GONE);
                tvTitle.setText(((SideMenuCategory) entry).getTitle());
                tvTitle.setTypeface(null, Typeface.BOLD);
            }
            return rowView;
        }
    }
}
