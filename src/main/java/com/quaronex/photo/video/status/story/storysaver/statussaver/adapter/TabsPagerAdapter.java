/*
 * Supplies the two pager tabs, Images and Videos, taking each tab's fragment from the package that
 * matches tabType. getCount fixes the tab count at 2, so positions are 0 and 1. These index
 * tabTitles for the titles and choose between the images and the videos fragment in getItem.
 */
package com.quaronex.photo.video.status.story.storysaver.statussaver.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class TabsPagerAdapter extends FragmentPagerAdapter {
    /**
     * Indexed by position; its length matches getCount.
     */
    String[] tabTitles = new String[]{"Images", "Videos"};
    Context context;
    /**
     * Chooses the fragment package on each getItem call.
     */
    String tabType;

    public TabsPagerAdapter(FragmentManager fm, Context context, String tabType) {
        super(fm);
        this.context = context;
        this.tabType = tabType;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles[position];
    }

    @Override
    public Fragment getItem(int position) {
        // Position 0 gives an images fragment, and any other position gives a videos fragment.
        switch (position) {
            case 0:
                // A null tabType throws NullPointerException in a String switch. Unknown values
                // fall back to the whatsapp fragments. Note that "parallel" maps to
                // fragment.parallel and "parallelLite" maps to recent3.
                switch (tabType) {
                    case "whatsapp":
                        // Each fragment receives its tab position.
                        return com.quaronex.photo.video.status.story.storysaver.statussaver.fragment.whatsapp.RecentImagesFragment.newInstance(position);
                    case "business":
                        return com.quaronex.photo.video.status.story.storysaver.statussaver.recent.RecentImagesFragment.newInstance(position);
                    case "gb":
                        return com.quaronex.photo.video.status.story.storysaver.statussaver.recent2.RecentImagesFragment.newInstance(position);
                    case "parallel":
                        return com.quaronex.photo.video.status.story.storysaver.statussaver.fragment.parallel.RecentImagesFragment.newInstance(position);
                    case "parallelLite":
                        return com.quaronex.photo.video.status.story.storysaver.statussaver.recent3.RecentImagesFragment.newInstance(position);

                    default:
                        return com.quaronex.photo.video.status.story.storysaver.statussaver.fragment.whatsapp.RecentImagesFragment.newInstance(position);
                }

            default:
                // Same tabType mapping as the images tab, using the videos fragment of each
                // package.
                switch (tabType) {
                    case "whatsapp":
                        return com.quaronex.photo.video.status.story.storysaver.statussaver.fragment.whatsapp.RecentVideosFragment.newInstance(position);
                    case "business":
                        return com.quaronex.photo.video.status.story.storysaver.statussaver.recent.RecentVideosFragment.newInstance(position);
                    case "gb":
                        return com.quaronex.photo.video.status.story.storysaver.statussaver.recent2.RecentVideosFragment.newInstance(position);
                    case "parallel":
                        return com.quaronex.photo.video.status.story.storysaver.statussaver.fragment.parallel.RecentVideosFragment.newInstance(position);
                    case "parallelLite":
                        return com.quaronex.photo.video.status.story.storysaver.statussaver.recent3.RecentVideosFragment.newInstance(position);
                    default:
                        return com.quaronex.photo.video.status.story.storysaver.statussaver.fragment.whatsapp.RecentVideosFragment.newInstance(position);
                }

        }
    }

    @Override
    public int getCount() {
        return 2;
    }
}
