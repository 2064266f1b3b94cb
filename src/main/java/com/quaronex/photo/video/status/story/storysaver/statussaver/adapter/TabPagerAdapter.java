/*
 * Supplies the two pages of a tab strip, Images then Videos, and picks each page's fragment class
 * from one of five packages according to the tabType given at construction. getItem maps tabType
 * to an index from 0 to 4 and then combines it with the page position. Position 0 yields an images
 * fragment and any other position yields a videos fragment. The mapping is written out twice, once
 * per page kind, so a new tabType has to be added to both pairs of switches.
 */
package com.quaronex.photo.video.status.story.storysaver.statussaver.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class TabPagerAdapter extends FragmentPagerAdapter {
    Context context;
    String tabType;
    /**
     * getPageTitle indexes this array directly, so its length must match getCount, which is 2.
     */
    String[] titles = {"Images", "Videos"};


    public TabPagerAdapter(FragmentManager fm, Context context, String tabType) {
        super(fm);
        this.context = context;
        this.tabType = tabType;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }


    @Override
    public Fragment getItem(int position) {

        // Page 0 gets an images fragment; every newInstance call here receives the page position,
        // which is 0.
        if (position == 0) {

            int type = -1;
            // tabType must be non-null, because a switch on a null String throws
            // NullPointerException; any other unmatched value leaves type at -1.
            switch (tabType) {
                case "whatsapp":
                    type = 0;
                    break;
                case "business":
                    type = 1;
                    break;
                case "gb":
                    type = 2;
                    break;
                case "parallel":
                    type = 3;
                    break;
                case "parallelLite":
                    type = 4;
                    break;

            }

            switch (type) {
                case 0:
                    return com.quaronex.photo.video.status.story.storysaver.statussaver.gallery.SavedImagesFragment.newInstance(position);

                case 1:
                    return com.quaronex.photo.video.status.story.storysaver.statussaver.recent.SavedImagesFragment.newInstance(position);

                case 2:
                    return com.quaronex.photo.video.status.story.storysaver.statussaver.recent2.SavedImagesFragment.newInstance(position);

                case 3:
                    return com.quaronex.photo.video.status.story.storysaver.statussaver.fragment.parallel.SavedImagesFragment.newInstance(position);
                case 4:
                    return com.quaronex.photo.video.status.story.storysaver.statussaver.recent3.SavedImagesFragment.newInstance(position);
                // type -1 lands here, so an unknown tabType such as "other" gets the
                // gallery-package fragment, the same as "whatsapp".
                default:
                    return com.quaronex.photo.video.status.story.storysaver.statussaver.gallery.SavedImagesFragment.newInstance(position);

            }

        }
        // Reached for every position other than 0; with getCount fixed at 2, that is only position
        // 1, which is what newInstance receives.
        int type = -1;
        switch (tabType) {
            case "whatsapp":
                type = 0;
                break;
            case "business":
                type = 1;
                break;
            case "gb":
                type = 2;
                break;
            case "parallel":
                type = 3;
                break;
            case "parallelLite":
                type = 4;
                break;

        }
        switch (type) {
            case 0:
                return com.quaronex.photo.video.status.story.storysaver.statussaver.gallery.SavedVideosFragment.newInstance(position);

            case 1:
                return com.quaronex.photo.video.status.story.storysaver.statussaver.recent.SavedVideosFragment.newInstance(position);

            case 2:
                return com.quaronex.photo.video.status.story.storysaver.statussaver.recent2.SavedVideosFragment.newInstance(position);

            case 3:
                return com.quaronex.photo.video.status.story.storysaver.statussaver.fragment.parallel.SavedVideosFragment.newInstance(position);
            case 4:
                return com.quaronex.photo.video.status.story.storysaver.statussaver.recent3.SavedVideosFragment.newInstance(position);
            default:
                return com.quaronex.photo.video.status.story.storysaver.statussaver.gallery.SavedVideosFragment.newInstance(position);

        }
    }

    @Override
    public int getCount() {
        // Fixed at two pages, one for each entry in titles.
        return 2;
    }
}
