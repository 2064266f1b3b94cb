/*
 * Each test seeds files, sets the grid screen's static selectedStatusType and opens the recent or
 * saved grid. It then taps a row and builds the viewer or player from the intent that tap started.
 * The tests check that the screen shows the tapped file and then run its menu: repost and share
 * always, then download on recent screens or delete on saved ones. open and assertRepostAndShare
 * each consume started intents of the screen they are given, so their order against other
 * nextStarted calls matters.
 */
package com.quaronex.photo.video.status.story.storysaver.statussaver;

import static com.quaronex.photo.video.status.story.storysaver.statussaver.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.slider.library.SliderLayout;
import com.quaronex.photo.video.status.story.storysaver.statussaver.activity.RecentGrideViewActivity;
import com.quaronex.photo.video.status.story.storysaver.statussaver.activity.RecentImageGalleryActivity;
import com.quaronex.photo.video.status.story.storysaver.statussaver.activity.SavedGrideViewActivity;
import com.quaronex.photo.video.status.story.storysaver.statussaver.activity.SavedImageGalleryActivity;
import com.quaronex.photo.video.status.story.storysaver.statussaver.activity.SavedVideoPlayer;
import com.quaronex.photo.video.status.story.storysaver.statussaver.activity.VideoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Jobs 8 to 11: a tap in a grid opens the viewer or player at that file; their menus. */
@RunWith(RobolectricTestRunner.class)
public class ViewersTest {

    /** Taps a grid row and starts the screen the tap asks for. */
    private Activity open(Activity grid, RecyclerView rows, int position, Class<? extends Activity> expected) {
        // The viewer is built from the very intent the tap started, so the extras naming the file
        // reach it.
        thumbnail(rows, position).performClick();
        Intent intent = nextStarted(grid);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        Activity viewer = Robolectric.buildActivity(expected, intent).setup().get();
        idle();
        return viewer;
    }

    private static String currentSlide(Activity viewer) {
        SliderLayout slider = viewer.findViewById(R.id.slider);
        // The current slide's bundle holds the shown file's name under the key extra.
        return slider.getCurrentSlider().getBundle().getString("extra");
    }

    /** Repost goes to the messaging app, Share through a chooser; both send a content Uri. */
    private static void assertRepostAndShare(Activity viewer, String type) {
        shadowOf(viewer).clickMenuItem(R.id.action_repost);
        Intent repost = nextStarted(viewer);
        // Repost goes straight to a fixed package with no chooser, and its type must match the
        // kind of file shown.
        assertEquals("com.whatsapp", repost.getPackage());
        assertEquals(type, repost.getType());
        assertEquals("content", ((Uri) repost.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        shadowOf(viewer).clickMenuItem(R.id.action_share);
        // Share is read after repost, because each menu click queues one started intent.
        Intent share = chosen(nextStarted(viewer));
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("content", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
    }

    @Test
    public void recentImageViewerOpensAtTheTappedImageOfItsSource() throws Exception {
        put("Whatsapp/Media/.Statuses", "other.jpg");
        for (String name : new String[]{"a.jpg", "b.png", "c.gif"}) {
            put("GBWhatsApp/Media/.Statuses", name);
        }
        RecentGrideViewActivity.selectedStatusType = "gb";
        RecentGrideViewActivity grid = Robolectric.buildActivity(RecentGrideViewActivity.class).setup().get();
        RecyclerView rows = grid(tab(grid, 0));
        // The row's file is read before the tap, so the name the viewer shows can be compared with
        // it.
        File tapped = file(rows, 2);

        Activity viewer = open(grid, rows, 2, RecentImageGalleryActivity.class);
        assertEquals(tapped.getName(), currentSlide(viewer));
        assertRepostAndShare(viewer, "image/*");
        shadowOf(viewer).clickMenuItem(R.id.action_download);
        assertEquals("Successfully downloaded", ShadowToast.getTextOfLatestToast());
        // The download lands directly in StorySaver under the same name, and its content is that
        // name, as put wrote it.
        assertEquals(tapped.getName(), read(external("StorySaver/" + tapped.getName())));
    }

    @Test
    public void savedImageViewerDeletesTheShownImageAndClosesAfterTheLast() throws Exception {
        // other.jpg lies in another source's saved folder and must survive both deletes.
        put("StorySaver", "other.jpg");
        File first = put("StorySaver/WhatsApp Business", "a.jpg");
        File second = put("StorySaver/WhatsApp Business", "b.png");
        SavedGrideViewActivity.selectedStatusType = "business";
        SavedGrideViewActivity grid = Robolectric.buildActivity(SavedGrideViewActivity.class).setup().get();
        RecyclerView rows = grid(tab(grid, 0));
        File tapped = file(rows, 1);

        Activity viewer = open(grid, rows, 1, SavedImageGalleryActivity.class);
        assertEquals(tapped.getName(), currentSlide(viewer));
        assertRepostAndShare(viewer, "image/*");

        shadowOf(viewer).clickMenuItem(R.id.action_delete);
        assertEquals("Are you sure to delete this Image ?", message(dialog()));
        // One of two images is deleted: its file is gone and the viewer stays open on the other.
        yes(dialog());
        assertFalse(tapped.exists());
        assertFalse(viewer.isFinishing());
        // The second delete takes the remaining image; dialog() now returns the new dialog, and
        // with no image left the viewer finishes.
        shadowOf(viewer).clickMenuItem(R.id.action_delete);
        yes(dialog());
        assertFalse(first.exists() || second.exists());
        assertTrue(viewer.isFinishing());
        assertTrue(external("StorySaver/other.jpg").exists());
    }

    @Test
    public void videoPlayerDownloadsThePlayedVideoFromItsSource() throws Exception {
        File video = put("parallel_intl/0/WhatsApp/Media/.Statuses", "v.mp4");
        RecentGrideViewActivity.selectedStatusType = "parallel";
        RecentGrideViewActivity grid = Robolectric.buildActivity(RecentGrideViewActivity.class).setup().get();
        RecyclerView rows = grid(tab(grid, 1));

        Activity player = open(grid, rows, 0, VideoPlayer.class);
        // The player must be playing the seeded file by its full path.
        assertEquals(video.getPath(), shadowOf((VideoView) player.findViewById(R.id.myvideoview)).getVideoPath());
        assertRepostAndShare(player, "video/*");
        shadowOf(player).clickMenuItem(R.id.action_download);
        assertEquals("Successfully downloaded", ShadowToast.getTextOfLatestToast());
        // The copy carries the seeded content, the file name, into StorySaver.
        assertEquals("v.mp4", read(external("StorySaver/v.mp4")));
    }

    @Test
    public void savedVideoPlayerDeletesThePlayedVideo() throws Exception {
        File video = put("StorySaver/Parallel Lite WhatsApp", "v.3gp");
        SavedGrideViewActivity.selectedStatusType = "parallelLite";
        SavedGrideViewActivity grid = Robolectric.buildActivity(SavedGrideViewActivity.class).setup().get();
        RecyclerView rows = grid(tab(grid, 1));

        Activity player = open(grid, rows, 0, SavedVideoPlayer.class);
        assertRepostAndShare(player, "video/*");
        // With only one video, a single confirmed delete removes it and finishes the player at
        // once.
        shadowOf(player).clickMenuItem(R.id.action_delete);
        assertEquals("Are you sure to delete this Video ?", message(dialog()));
        yes(dialog());
        assertFalse(video.exists());
        assertTrue(player.isFinishing());
    }
}
