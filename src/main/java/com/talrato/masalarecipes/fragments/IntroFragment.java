/*
 * Shows one intro page made of a background image, a title and a details text. newInstance sets
 * the three values as plain fields, onSaveInstanceState writes them to the saved-state bundle, and
 * onCreate reads them back when the fragment is recreated. onCreateView then pushes whatever the
 * fields hold into the inflated views.
 */
package com.talrato.masalarecipes.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrato.masalarecipes.R;

public class IntroFragment extends Fragment {
    private static final String KEY_BG_IMAGE_RESOURCE_ID = "IntroFragment:BgImgId";
    private static final String KEY_TITLE = "IntroFragment:Title";
    private static final String KEY_DETAILS = "IntroFragment:Details";

    private View rootView;
    private ImageView ivBgImg;
    private TextView tvTitle, tvDetails;

    int bgImageResourceId;
    String title;
    String details;

    /**
     * The values go into fields, not fragment arguments. A fragment recreated by the system
     * therefore gets them back only through the bundle written in onSaveInstanceState.
     */
    public static IntroFragment newInstance(int bgImageResourceId, String title, String details) {
        IntroFragment introFragment = new IntroFragment();
        introFragment.bgImageResourceId = bgImageResourceId;
        introFragment.title = title;
        introFragment.details = details;
        return introFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bundle is null on first creation, so the fields set by newInstance are kept as they
        // are.
        if (savedInstanceState != null) {
            // If the key is absent, getInt yields 0 and getString yields null.
            bgImageResourceId = savedInstanceState.getInt(KEY_BG_IMAGE_RESOURCE_ID);
            title = savedInstanceState.getString(KEY_TITLE);
            details = savedInstanceState.getString(KEY_DETAILS);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // These keys must match the ones read in onCreate, or restored pages come back blank.
        outState.putInt(KEY_BG_IMAGE_RESOURCE_ID, bgImageResourceId);
        outState.putString(KEY_TITLE, title);
        outState.putString(KEY_DETAILS, details);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_intro, container, false);
        ivBgImg = (ImageView) rootView.findViewById(R.id.iv_bgimg);
        tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
        tvDetails = (TextView) rootView.findViewById(R.id.tv_details);

        // This runs after onCreate, so restored values are the ones shown.
        ivBgImg.setImageResource(bgImageResourceId);
        tvTitle.setText(title);
        tvDetails.setText(details);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
