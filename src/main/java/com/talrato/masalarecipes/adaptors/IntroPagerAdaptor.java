/*
 * Supplies the intro pager with three fixed pages, Recipes, Chefs and Shows. Each page is an
 * IntroFragment built from a background drawable, a title and a detail text. The page list is
 * filled once in the constructor, so getCount and getItem both index the same list.
 */
package com.talrato.masalarecipes.adaptors;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.talrato.masalarecipes.R;
import com.talrato.masalarecipes.fragments.IntroFragment;

import java.util.ArrayList;
import java.util.List;

public class IntroPagerAdaptor extends FragmentPagerAdapter {
    private final List<IntroPageModel> pageModels = new ArrayList<IntroPageModel>();

    public IntroPagerAdaptor(FragmentManager fm) {
        super(fm);
        // initData has to run before the pager asks for getCount; otherwise the pager would see
        // zero pages.
        initData();
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls getItem only when it does not yet hold a fragment for that
        // position. A page's fragment is therefore built once and then reused.
        IntroPageModel m = pageModels.get(position);
        return IntroFragment.newInstance(m.bgImageResourceId,
                m.title, m.detail);
    }

    @Override
    public int getCount() {
        return pageModels.size();
    }

    private void initData() {
        pageModels.add(new IntroPageModel(R.drawable.sp_recipes, "Recipes",
                "2500+ exquisite dishes ranging from recipes spread across categories of Appetizers, Desserts, Fast food, and Main Course menu"));
        pageModels.add(new IntroPageModel(R.drawable.sp_chefs, "Chefs",
                "Recipes and profiles of Chef Zakir, Chef Gulzar, Shireen Anwar, Zubaida Tariq, Tahir Chuadhary, Rida Aftab, Zarnak Sidhwa, Sharmane Sayed and others"));
        pageModels.add(new IntroPageModel(R.drawable.sp_shows, "Shows",
                "Recipes and schedule of Cooking On A Budget, Dawat, Food Diaries, Handi, Live At Nine, Lively Weekends, Masala Mornings, Tarka and others"));
    }

    private class IntroPageModel {
        public int bgImageResourceId;
        public String title;
        public String detail;

        public IntroPageModel(int bgImageResourceId, String title, String detail) {
            this.bgImageResourceId = bgImageResourceId;
            this.title = title;
            this.detail = detail;
        }
    }
}
