/*
 * Subclass of the shared recent-images fragment that only changes where it works. It points the
 * inherited folders at WhatsApp's status folder and a StorySaver folder on external storage, and
 * newInstance stores the tab position in the arguments.
 */
package com.quaronex.photo.video.status.story.storysaver.statussaver.fragment.whatsapp;

import android.os.Bundle;
import android.os.Environment;

import java.io.File;

/**
 * Recent images tab of the WhatsApp source: the Business tab's grid, menus and dialogs over
 * WhatsApp's status folder, saving into the StorySaver folder itself.
 */
public class RecentImagesFragment extends com.quaronex.photo.video.status.story.storysaver.statussaver.recent.RecentImagesFragment {

    public RecentImagesFragment() {
        // Set in the constructor, so both inherited paths are in place before any lifecycle
        // callback runs, including when the framework recreates the fragment through this
        // no-argument constructor.
        statusDir = new File(Environment.getExternalStorageDirectory() + "/Whatsapp/Media/.Statuses/");
        saveDir = new File(Environment.getExternalStorageDirectory() + "/StorySaver/");
    }

    public static RecentImagesFragment newInstance(int tabPosition) {
        RecentImagesFragment fragment = new RecentImagesFragment();
        Bundle bundle = new Bundle();
        // Arguments survive fragment recreation, unlike constructor parameters, so the tab
        // position is kept.
        bundle.putInt(TAB_POSITION, tabPosition);
        fragment.setArguments(bundle);
        return fragment;
    }
}
