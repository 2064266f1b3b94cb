/*
 * Robolectric tests for the grids' selection rules, row recycling, names kept through selection,
 * deletion in the video adapter, and empty or missing status folders. Most tests drive a real
 * RecentGrideViewActivity on WhatsApp files. The adapter tests build ImageGridAdapter or
 * VideoAdapter directly over hand-made MediaItem lists.
 */
package com.quaronex.photo.video.status.story.storysaver.statussaver;

import static com.quaronex.photo.video.status.story.storysaver.statussaver.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.quaronex.photo.video.status.story.storysaver.statussaver.activity.RecentGrideViewActivity;
import com.quaronex.photo.video.status.story.storysaver.statussaver.activity.RecentImageGalleryActivity;
import com.quaronex.photo.video.status.story.storysaver.statussaver.adapter.ImageGridAdapter;
import com.quaronex.photo.video.status.story.storysaver.statussaver.adapter.VideoAdapter;
import com.quaronex.photo.video.status.story.storysaver.statussaver.extras.SmoothCheckBox;
import com.quaronex.photo.video.status.story.storysaver.statussaver.model.MediaItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;

/** The selection rules of the grids, and empty or missing folders. */
@RunWith(RobolectricTestRunner.class)
public class GridRulesTest {

    @Test
    public void selectAllSelectsEverythingThenNothing() throws Exception {
        for (String name : new String[]{"a.jpg", "b.jpg", "c.jpg"}) {
            put("Whatsapp/Media/.Statuses", name);
        }
        RecentGrideViewActivity.selectedStatusType = "whatsapp";
        RecentGrideViewActivity activity = Robolectric.buildActivity(RecentGrideViewActivity.class).setup().get();
        RecyclerView grid = grid(tab(activity, 0));
        // A long click enters selection mode with that one row selected.
        thumbnail(grid, 1).performLongClick();
        shadowOf(activity).clickMenuItem(R.id.action_select_all);
        shadowOf(activity).clickMenuItem(R.id.action_download);
        // After select-all, all three images count.
        assertEquals("Are you sure to save 3 Images ?", message(dialog()));
        dialog().dismiss();
        // A second select-all clears every selection, so the count drops to 0.
        shadowOf(activity).clickMenuItem(R.id.action_select_all);
        shadowOf(activity).clickMenuItem(R.id.action_download);
        assertEquals("Are you sure to save 0 Images ?", message(dialog()));
        // The checkboxes stay shown after the second select-all, so selection mode is still on
        // while nothing is checked.
        assertTrue(((SmoothCheckBox) row(grid, 0).findViewById(R.id.chkbox)).isShown());
        assertFalse(((SmoothCheckBox) row(grid, 0).findViewById(R.id.chkbox)).isChecked());
    }

    /** A row holder shown again for another item must not write that item's state into the first. */
    @Test
    public void recycledRowsKeepEachItemsSelection() {
        // The activity only serves as a context and parent for the adapters built below.
        Activity activity = Robolectric.buildActivity(RecentGrideViewActivity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        // Runs the same check once with the image adapter (kind 0) and once with the video adapter
        // (kind 1).
        for (int kind = 0; kind < 2; kind++) {
            ArrayList<MediaItem> items = new ArrayList<>();
            for (String path : new String[]{"/s/a.jpg", "/s/b.jpg"}) {
                MediaItem item = new MediaItem();
                item.setPath(path);
                items.add(item);
            }
            RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
            if (kind == 0) {
                ImageGridAdapter images = new ImageGridAdapter(activity, items, 72);
                images.selectItem(0, View.VISIBLE);
                adapter = images;
            } else {
                VideoAdapter videos = new VideoAdapter(activity, items, 888);
                videos.selectItem(0, View.VISIBLE);
                adapter = videos;
            }
            // One holder is bound to item 0 and then reused for item 1. Item 0 must stay selected
            // and item 1 must stay unselected.
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, 0);
            adapter.onBindViewHolder(holder, 0);
            adapter.onBindViewHolder(holder, 1);
            assertTrue(items.get(0).isSelected());
            assertFalse(items.get(1).isSelected());
        }
    }

    /** Leaving selection mode rebuilds the items: each keeps its name, which a tap hands on. */
    @Test
    public void itemsKeepTheirNamesThroughSelection() throws Exception {
        put("Whatsapp/Media/.Statuses", "a.jpg");
        RecentGrideViewActivity.selectedStatusType = "whatsapp";
        RecentGrideViewActivity activity = Robolectric.buildActivity(RecentGrideViewActivity.class).setup().get();
        RecyclerView grid = grid(tab(activity, 0));
        // Enters selection, selects all and closes it, and then a plain tap must still hand the
        // viewer the name a.jpg.
        thumbnail(grid, 0).performLongClick();
        shadowOf(activity).clickMenuItem(R.id.action_select_all);
        shadowOf(activity).clickMenuItem(R.id.action_close);
        thumbnail(grid, 0).performClick();
        assertEquals("a.jpg", nextStarted(activity).getStringExtra("fileName"));

        ArrayList<MediaItem> videos = new ArrayList<>();
        MediaItem video = new MediaItem();
        video.setPath("/s/v.mp4");
        video.setName("v.mp4");
        videos.add(video);
        VideoAdapter adapter = new VideoAdapter(activity, videos, 888);
        adapter.selectItem(0, View.VISIBLE);
        // Select-all followed by hiding the checkboxes must not lose the name set on the item.
        adapter.toggleSelectAll();
        adapter.hideCheckboxes();
        assertEquals("v.mp4", videos.get(0).getName());
    }

    @Test
    public void videoAdapterDeleteDropsTheDeletedVideos() throws Exception {
        Activity activity = Robolectric.buildActivity(RecentGrideViewActivity.class).setup().get();
        ArrayList<MediaItem> videos = new ArrayList<>();
        for (String name : new String[]{"v1.mp4", "v2.mp4"}) {
            MediaItem item = new MediaItem();
            item.setPath(put("StorySaver", name).getPath());
            videos.add(item);
        }
        File first = new File(videos.get(0).getPath());
        // Both videos are real files in StorySaver, so the deletion can be checked on disk.
        VideoAdapter adapter = new VideoAdapter(activity, videos, 999);
        adapter.selectItem(0, View.VISIBLE);
        // Deletion asks first; the file is removed only after yes on the dialog.
        adapter.confirmDelete();
        yes(dialog());
        assertFalse(first.exists());
        assertEquals(1, adapter.getItemCount());
        // The adapter edits the caller's list, so the list passed in now holds only v2.mp4.
        assertEquals("v2.mp4", new File(videos.get(0).getPath()).getName());
    }

    @Test
    public void missingOrEmptyStatusFoldersShowNothing() throws Exception {
        // The gb folder was never created, so both tabs must list nothing.
        RecentGrideViewActivity.selectedStatusType = "gb";
        RecentGrideViewActivity activity = Robolectric.buildActivity(RecentGrideViewActivity.class).setup().get();
        assertEquals(0, grid(tab(activity, 0)).getAdapter().getItemCount());
        assertEquals(0, grid(tab(activity, 1)).getAdapter().getItemCount());

        external("GBWhatsApp/Media/.Statuses").mkdirs();
        // The folder exists but is empty, so the position and name handed to the viewer point at
        // nothing.
        Intent expired = new Intent().putExtra("filePosition", 0).putExtra("fileName", "a.jpg")
                .putExtra("folder", external("GBWhatsApp/Media/.Statuses").getPath());
        Activity viewer = Robolectric.buildActivity(RecentImageGalleryActivity.class, expired).setup().get();
        // The viewer shows its empty view and hides the slider.
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.emptyView).getVisibility());
        assertEquals(View.GONE, viewer.findViewById(R.id.slider).getVisibility());
    }
}
