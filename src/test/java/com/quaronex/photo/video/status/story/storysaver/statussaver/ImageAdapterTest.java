/*
 * Tests ImageAdapter alone. The helper puts one item into a fresh RecyclerView inside a running
 * MainActivity and returns the row. The test checks the thumbnail type, the play mark and which
 * screen a tap starts, with which extras.
 */
package com.quaronex.photo.video.status.story.storysaver.statussaver;

import static com.quaronex.photo.video.status.story.storysaver.statussaver.TestSupport.nextStarted;
import static com.quaronex.photo.video.status.story.storysaver.statussaver.TestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaronex.photo.video.status.story.storysaver.statussaver.activity.MainActivity;
import com.quaronex.photo.video.status.story.storysaver.statussaver.activity.RecentImageGalleryActivity;
import com.quaronex.photo.video.status.story.storysaver.statussaver.activity.VideoPlayer;
import com.quaronex.photo.video.status.story.storysaver.statussaver.adapter.ImageAdapter;
import com.quaronex.photo.video.status.story.storysaver.statussaver.model.MediaItem;

import de.hdodenhof.circleimageview.CircleImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** Job 14: ImageAdapter's round thumbnails, the play mark on videos, and where a tap leads. */
@RunWith(RobolectricTestRunner.class)
public class ImageAdapterTest {

    /**
     * Builds a one-row list over the given path. It replaces the activity's content, so each call
     * discards the previous row.
     */
    private static View onlyRow(Activity activity, String path, boolean isGallery) {
        MediaItem item = new MediaItem();
        item.setPath(path);
        // The name is the part after the last slash, so /statuses/a.jpg gives a.jpg.
        item.setName(path.substring(path.lastIndexOf('/') + 1));
        ArrayList<MediaItem> items = new ArrayList<>();
        items.add(item);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // true is passed for the image row and false for the video row.
        list.setAdapter(new ImageAdapter(activity, items, isGallery));
        activity.setContentView(list);
        return row(list, 0);
    }

    @Test
    public void imagesOpenTheViewerAndVideosShowAPlayMarkAndOpenThePlayer() {
        // MainActivity only hosts the list; its buttons play no part here.
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        View image = onlyRow(activity, "/statuses/a.jpg", true);
        assertTrue(image.findViewById(R.id.imgProfile) instanceof CircleImageView);
        assertEquals(View.GONE, image.findViewById(R.id.imgPlay).getVisibility());
        image.performClick();
        Intent viewer = nextStarted(activity);
        assertEquals(RecentImageGalleryActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("a.jpg", viewer.getStringExtra("fileName"));
        // The single item sits at position 0; the default -1 would show the extra was missing.
        assertEquals(0, viewer.getIntExtra("filePosition", -1));

        // A .mp4 row shows the play mark and starts VideoPlayer with the full path under
        // VplayPath.
        View video = onlyRow(activity, "/statuses/v.mp4", false);
        assertEquals(View.VISIBLE, video.findViewById(R.id.imgPlay).getVisibility());
        video.performClick();
        Intent player = nextStarted(activity);
        assertEquals(VideoPlayer.class.getName(), player.getComponent().getClassName());
        assertEquals("/statuses/v.mp4", player.getStringExtra("VplayPath"));
    }
}
