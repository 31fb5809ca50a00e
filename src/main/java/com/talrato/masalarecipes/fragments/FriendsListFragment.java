/*
 * Lists the user's Facebook friends through the SimpleFacebook library and sends an app invite to
 * a friend who is tapped. onCreateView asks for friends with their picture and name, and
 * onFriendsListener swaps the results into the list behind the adapter. A tap wraps the chosen
 * profile in a one-element list and passes its id to the library's invite call, and
 * onInviteListener reports the outcome as a log line or a toast.
 */
package com.talrato.masalarecipes.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnFriendsListener;
import com.sromku.simple.fb.listeners.OnInviteListener;
import com.talrato.masalarecipes.R;
import com.talrato.masalarecipes.adaptors.FriendsListAdaptor;

import java.util.ArrayList;
import java.util.List;

public class FriendsListFragment extends Fragment implements AdapterView.OnItemClickListener {

	public static final String TAG = FriendsListFragment.class.getSimpleName();

	private List<Profile> friendProfiles;
	private FriendsListAdaptor adaptor;

	private View rootView;
	private ListView lvFriends;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The list and adapter are made once here; onCreateView attaches the adapter to each new
		// ListView.
		friendProfiles = new ArrayList<>();
		adaptor = new FriendsListAdaptor(getActivity(), friendProfiles);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView =  inflater.inflate(R.layout.frag_friends_list, container, false);
		lvFriends = (ListView) rootView.findViewById(R.id.lv_friends);
		lvFriends.setAdapter(adaptor);
		lvFriends.setOnItemClickListener(this);

		// Friends are requested each time the view is built; the listener field is already set,
		// because field initializers run when the object is constructed.
		Profile.Properties p = new Profile.Properties.Builder().add("picture").add("name").build();
		SimpleFacebook.getInstance().getFriends(p, onFriendsListener);
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Profile p = adaptor.getItem(position);
		List<Profile> profiles = new ArrayList<Profile>();
		profiles.add(p);
		sendInvitationToFriends(profiles);
	}

	private void sendInvitationToFriends(List<Profile> friends) {

		// Ids are copied in list order, so a single tapped friend gives a one-element array.
		String[] friendsIds = new String[friends.size()];
		for (int i = 0; i < friends.size(); i++) {
			friendsIds[i] = friends.get(i).getId();
		}

		SimpleFacebook.getInstance().invite(friendsIds, "please install this amazing masala app", onInviteListener, "secret data");
	}

	/**
	 * Failures and progress are only logged; onComplete replaces the list contents and refreshes
	 * the adapter.
	 */
	final OnFriendsListener onFriendsListener = new OnFriendsListener() {
		@Override
		public void onFail(String reason) {
			Log.w(TAG, reason);
		}

		@Override
		public void onException(Throwable throwable) {
			Log.e(TAG, "Bad thing happened", throwable);
		}

		@Override
		public void onThinking() {
			Log.i(TAG, "Thinking...");
		}

		@Override
		public void onComplete(List<Profile> friends) {
			friendProfiles.clear();
			friendProfiles.addAll(friends);
			adaptor.notifyDataSetChanged();
		}

	};

	final OnInviteListener onInviteListener = new OnInviteListener() {

		@Override
		public void onFail(String reason) {
			Log.w(TAG, reason);
		}

		@Override
		public void onException(Throwable throwable) {
			Log.e(TAG, "Bad thing happened", throwable);
		}

		@Override
		public void onComplete(List<String> invitedFriends, String requestId) {
			// Reports how many ids the library says were invited, along with the request id it
			// returned.
			Toast.makeText(getActivity(), "Invitation was sent to " + invitedFriends.size() + " users, invite request="+requestId, Toast.LENGTH_LONG).show();
		}

		@Override
		public void onCancel()
		{
			Toast.makeText(getActivity(), "Canceled the dialog", Toast.LENGTH_LONG).show();
		}
	};
}
