/*
 * Parameterized over every status source. It drives RecentGrideViewActivity: drawer switching,
 * then filtering, selecting, saving and sharing on the images and videos tabs, rebuilding a tab's
 * view, and reporting failed saves. Each source brings its drawer item, type, status and save
 * folders, and the package of its recent fragments.
 */
package com.quaronex.photo.video.status.story.storysaver.statussaver;

import static com.quaronex.photo.video.status.story.storysaver.statussaver.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.quaronex.photo.video.status.story.storysaver.statussaver.activity.RecentGrideViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 2, 3 and 4 for each source: the recent statuses screen, its images and videos tabs. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class RecentStatusesTest {
    private final int drawerItem;
    private final String type, statusFolder, saveFolder, fragmentPackage;

    public RecentStatusesTest(int drawerItem, String type, String statusFolder, String saveFolder,
                              String recentPackage, String savedPackage) {
        this.drawerItem = drawerItem;
        this.type = type;
        this.statusFolder = statusFolder;
        this.saveFolder = saveFolder;
        // The full package the recent tabs of this source must come from, for example R's package
        // plus the recent package column.
        this.fragmentPackage = R.class.getPackage().getName() + "." + recentPackage;
    }

    @ParameterizedRobolectricTestRunner.Parameters(name = "{1}")
    public static List<Object[]> sources() {
        return Arrays.asList(SOURCES);
    }

    /**
     * Sets the source before building, because onCreate reads it, and then idles so the tabs
     * finish listing their folder.
     */
    private RecentGrideViewActivity start() {
        RecentGrideViewActivity.selectedStatusType = type;
        RecentGrideViewActivity activity = Robolectric.buildActivity(RecentGrideViewActivity.class).setup().get();
        idle();
        return activity;
    }

    @Test
    public void drawerPicksTheSourceAndRestartsTheScreenOnIt() {
        // Starts on WhatsApp so that picking this source from the drawer has to switch it.
        RecentGrideViewActivity.selectedStatusType = "whatsapp";
        RecentGrideViewActivity activity = Robolectric.buildActivity(RecentGrideViewActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        assertEquals("Images", pager.getAdapter().getPageTitle(0));
        assertEquals("Videos", pager.getAdapter().getPageTitle(1));

        NavigationView drawer = activity.findViewById(R.id.nav_view);
        // The drawer item sets the static source, finishes this screen and starts a new one, which
        // is rebuilt from the started intent.
        drawer.getMenu().performIdentifierAction(drawerItem, 0);

        assertEquals(type, RecentGrideViewActivity.selectedStatusType);
        assertTrue(activity.isFinishing());
        Intent restart = nextStarted(activity);
        assertEquals(RecentGrideViewActivity.class.getName(), restart.getComponent().getClassName());
        RecentGrideViewActivity restarted = Robolectric.buildActivity(RecentGrideViewActivity.class, restart).setup().get();
        assertEquals(fragmentPackage, tab(restarted, 0).getClass().getPackage().getName());
        assertEquals(fragmentPackage, tab(restarted, 1).getClass().getPackage().getName());
    }

    @Test
    public void imagesTabSelectsDownloadsAndSharesImages() throws Exception {
        // Of these seven files only a.jpg, b.jpeg, c.png and d.gif are listed. The video, the text
        // file and the upper-case f.JPG are left out, so the extension match is case-sensitive.
        for (String name : new String[]{"a.jpg", "b.jpeg", "c.png", "d.gif", "e.mp4", "notes.txt", "f.JPG"}) {
            put(statusFolder, name);
        }
        RecentGrideViewActivity activity = start();
        RecyclerView grid = grid(tab(activity, 0));
        assertEquals(4, grid.getAdapter().getItemCount());
        // Download appears only in selection mode, and rate only outside it.
        assertFalse(visible(activity, R.id.action_download));

        thumbnail(grid, 0).performLongClick();
        assertTrue(visible(activity, R.id.action_download));
        assertFalse(visible(activity, R.id.action_rate_us));
        shadowOf(activity).clickMenuItem(R.id.action_select_all);
        shadowOf(activity).clickMenuItem(R.id.action_download);
        assertEquals("Are you sure to save 4 Images ?", message(dialog()));
        yes(dialog());

        for (String name : new String[]{"a.jpg", "b.jpeg", "c.png", "d.gif"}) {
            // Each copy must hold its source's name, which is what the files put there contain.
            assertEquals(name, read(external(saveFolder + "/" + name)));
        }
        assertFalse(external(saveFolder + "/e.mp4").exists());
        // Rate reappears after the save, so saving ends selection mode.
        assertTrue(visible(activity, R.id.action_rate_us));

        // The grid is fetched again after the save.
        grid = grid(tab(activity, 0));
        thumbnail(grid, 1).performLongClick();
        shadowOf(activity).clickMenuItem(R.id.action_share);
        Intent send = chosen(nextStarted(activity));
        // Sharing uses SEND_MULTIPLE even for one item, and it passes content URIs rather than
        // file paths.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, streams.size());
        assertEquals("content", streams.get(0).getScheme());
    }

    @Test
    public void videosTabSelectsDownloadsAndSharesVideos() throws Exception {
        // mp4, 3gp, mkv and avi are listed as videos and a.jpg is not, giving 4.
        for (String name : new String[]{"v1.mp4", "v2.3gp", "v3.mkv", "v4.avi", "a.jpg"}) {
            put(statusFolder, name);
        }
        RecentGrideViewActivity activity = start();
        Fragment videos = tab(activity, 1);
        RecyclerView grid = grid(videos);
        assertEquals(4, grid.getAdapter().getItemCount());

        thumbnail(grid, 2).performLongClick();
        assertTrue(visible(activity, R.id.action_download));
        shadowOf(activity).clickMenuItem(R.id.action_download);
        // The video dialog says videos in lower case, unlike the images dialog.
        assertEquals("Are you sure to save 1 videos ?", message(dialog()));
        yes(dialog());
        // Exactly one file is saved and it holds its own name, so the third row's file was copied.
        File[] saved = external(saveFolder).listFiles(File::isFile);
        assertEquals(1, saved.length);
        assertEquals(saved[0].getName(), read(saved[0]));

        grid = grid(videos);
        thumbnail(grid, 0).performLongClick();
        shadowOf(activity).clickMenuItem(R.id.action_select_all);
        shadowOf(activity).clickMenuItem(R.id.action_share);
        Intent send = chosen(nextStarted(activity));
        assertEquals("video/*", send.getType());
        assertEquals(4, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }

    @Test
    public void imagesTabListsEachStatusOnceWhenItsViewIsBuiltAgain() throws Exception {
        put(statusFolder, "a.jpg");
        put(statusFolder, "b.jpg");
        RecentGrideViewActivity activity = start();
        Fragment images = tab(activity, 0);
        // Detach and attach rebuild the tab's view; the list must still hold two items rather than
        // four.
        activity.getSupportFragmentManager().beginTransaction().detach(images).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(images).commitNow();
        assertEquals(2, grid(images).getAdapter().getItemCount());
    }

    /** A status removed after it was listed can't be saved, and the user is told so. */
    @Test
    public void aSaveThatFailsIsReportedAsFailed() throws Exception {
        File video = put(statusFolder, "v1.mp4");
        File image = put(statusFolder, "a.jpg");
        RecentGrideViewActivity activity = start();
        RecyclerView grid = grid(tab(activity, 1));
        thumbnail(grid, 0).performLongClick();
        // The video is deleted after it was listed, so the save that follows finds no file.
        assertTrue(video.delete());
        shadowOf(activity).clickMenuItem(R.id.action_download);
        yes(dialog());
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());

        Fragment images = tab(activity, 0);
        assertTrue(image.delete());
        // The single-save method of the images fragment has a different name for each source, so
        // it is picked by type and called through reflection with position 0.
        String saveOne = type.equals("gb") ? "saveSingleImage" : type.equals("parallel") ? "saveItem"
                : type.equals("parallelLite") ? "downloadSingle" : "saveSingle";
        images.getClass().getMethod(saveOne, int.class).invoke(images, 0);
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
    }
}
