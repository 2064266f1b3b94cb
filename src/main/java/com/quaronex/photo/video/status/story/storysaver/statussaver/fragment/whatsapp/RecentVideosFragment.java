/*
 * Subclass of the shared recent-videos fragment that only changes where it works. It points the
 * inherited folders at WhatsApp's status folder and a StorySaver folder on external storage, and
 * newInstance stores the tab position in the arguments.
 */
package com.quaronex.photo.video.status.story.storysaver.statussaver.fragment.whatsapp;

import android.os.Bundle;
import android.os.Environment;

import java.io.File;

/**
 * Recent videos tab of the WhatsApp source: the Business tab's grid, menus and dialogs over
 * WhatsApp's status folder, saving into the StorySaver folder itself.
 */
public class RecentVideosFragment extends com.quaronex.photo.video.status.story.storysaver.statussaver.recent.RecentVideosFragment {

    public RecentVideosFragment() {
        // Same folders as the WhatsApp images tab, so both tabs list one folder and save into one
        // place.
        statusDir = new File(Environment.getExternalStorageDirectory() + "/Whatsapp/Media/.Statuses/");
        saveDir = new File(Environment.getExternalStorageDirectory() + "/StorySaver/");
    }

    public static RecentVideosFragment newInstance(int tabPosition) {
        RecentVideosFragment fragment = new RecentVideosFragment();
        Bundle bundle = new Bundle();
        // Uses the images fragment's TAB_POSITION key, so both tabs store their position under the
        // same name.
        bundle.putInt(RecentImagesFragment.TAB_POSITION, tabPosition);
        fragment.setArguments(bundle);
        return fragment;
    }
}
