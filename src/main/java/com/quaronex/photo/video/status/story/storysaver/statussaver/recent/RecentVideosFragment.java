/*
 * Video version of the image tab. It lists video files from the same status folder, shows them
 * through VideoAdapter, and shares or copies the selected ones into the same save folder.
 * setupRecycler builds a new mediaItems list in loadMedia before creating the adapter on that
 * list. Selection-change callbacks switch the options menu to the selection group. Close hides the
 * adapter's checkboxes, and a confirmed save ends selection whether or not the copy worked. It
 * uses RecentImagesFragment's static selectedNames and TAB_POSITION key, so a save here replaces
 * any names the image tab queued. The interstitial ad can be shown from menu handling, from the
 * confirm button and from copyFiles itself.
 */
package com.quaronex.photo.video.status.story.storysaver.statussaver.recent;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.quaronex.photo.video.status.story.storysaver.statussaver.R;
import com.quaronex.photo.video.status.story.storysaver.statussaver.activity.RecentGrideViewActivity;
import com.quaronex.photo.video.status.story.storysaver.statussaver.adapter.VideoAdapter;
import com.quaronex.photo.video.status.story.storysaver.statussaver.model.MediaItem;
import com.quaronex.photo.video.status.story.storysaver.statussaver.extras.AdManager;
import com.quaronex.photo.video.status.story.storysaver.statussaver.extras.AppUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class RecentVideosFragment extends Fragment implements VideoAdapter.OnSelectionChangedListener {
    File[] mediaFiles;
    File mediaDir;
    ArrayList<MediaItem> mediaItems;
    RecyclerView recyclerView;
    VideoAdapter adapter;
    /**
     * Same destination path as the image tab, so saved videos and images end up in one folder.
     */
    protected File saveDir = new File(Environment.getExternalStorageDirectory() + "/StorySaver/WhatsApp Business/");
    AlertDialog confirmDialog;
    /**
     * Same source folder as the image tab; loadMedia filters it down to video suffixes.
     */
    protected File statusDir = new File(Environment.getExternalStorageDirectory() + "/WhatsApp Business/Media/.Statuses/");
    View rootView;
    Menu menu;
    /**
     * Read by onCreateOptionsMenu so that a rebuilt menu keeps the selection group while a
     * selection is active.
     */
    boolean selectionMode;

    /**
     * Stores the tab position under the image fragment's TAB_POSITION key.
     */
    public static RecentVideosFragment newInstance(int tabPosition) {
        RecentVideosFragment recentVideosFragment = new RecentVideosFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(RecentImagesFragment.TAB_POSITION, tabPosition);
        recentVideosFragment.setArguments(bundle);
        return recentVideosFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Without this call the options-menu callbacks below are never delivered.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        getActivity().getMenuInflater().inflate(R.menu.menu_recent_video_fragment, menu);
        this.menu = menu;
        if (selectionMode) {
            this.menu.setGroupVisible(R.id.menuGroup1, true);
            this.menu.setGroupVisible(R.id.menuGroup2, false);
        } else {
            super.onCreateOptionsMenu(menu, inflater);
            this.menu.setGroupVisible(R.id.menuGroup1, false);
            this.menu.setGroupVisible(R.id.menuGroup2, true);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView must be set before setupRecycler, which finds the RecyclerView inside it.
        rootView = inflater.inflate(R.layout.fragment_recent_video, container, false);
        loadAd(rootView);
        setupRecycler();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_download) {
            saveSelected();
            return true;
        }
        if (id == R.id.action_rate_us) {
            AppUtils.rateApp(getContext());
            return true;
        }
        // Unlike the image tab, close returns at once, so it never reaches the ad counter.
        if (id == R.id.action_close) {
            menu.setGroupVisible(R.id.menuGroup1, false);
            menu.setGroupVisible(R.id.menuGroup2, true);
            selectionMode = false;
            adapter.hideCheckboxes();
            return true;
        }
        if (id == R.id.action_share_this_app) {
            AppUtils.shareApp(getActivity());
            return true;
        }

        if (id == R.id.action_select_all) {
            adapter.toggleSelectAll();
            return true;
        }
        // Gathers a content URI for each selected video. An empty selection still opens the
        // chooser.
        if (id == R.id.action_share) {
            ArrayList<Uri> uris = new ArrayList<>();
            for (int i = 0; i < mediaItems.size(); i++) {
                if (mediaItems.get(i).isSelected()) {
                    File file = new File(mediaItems.get(i).getPath());
                    // The package name is used as the FileProvider authority; a file outside that
                    // provider's configured paths makes getUriForFile throw
                    // IllegalArgumentException.
                    Uri photoUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName(), file);
                    uris.add(photoUri);
                }
            }

            final Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("video/*");
            intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intent, "Choose one..."));
        }
        // Reached only by share and by ids not handled above.
        if (shouldShowAd(getActivity())) {
            if (RecentGrideViewActivity.interstitialAd.isLoaded()) {
                RecentGrideViewActivity.interstitialAd.show();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Calls loadMedia before building the adapter, because loadMedia replaces mediaItems with a
     * new list that the adapter must receive.
     */
    private void setupRecycler() {
        loadMedia();
        recyclerView = rootView.findViewById(R.id.videoGridRecyclerView);
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(manager);
        recyclerView.setHasFixedSize(true);

        adapter = new VideoAdapter(getActivity(), mediaItems, 888);
        recyclerView.setAdapter(adapter);
        adapter.setSelectionListener(this);
    }

    /**
     * Any selection change, whatever the position, enters selection mode. It relies on menu
     * already being created.
     */
    @Override
    public void onSelectionChanged(int position) {
        selectionMode = true;
        menu.setGroupVisible(R.id.menuGroup1, true);
        menu.setGroupVisible(R.id.menuGroup2, false);
    }

    /**
     * Refills the image fragment's static name queue from the checked videos, then asks for
     * confirmation.
     */
    public void saveSelected() {
        RecentImagesFragment.selectedNames.clear();
        int selectedItems = 0;
        for (int i = 0; i < mediaItems.size(); i++) {
            if (mediaItems.get(i).isSelected()) {
                selectedItems++;
                // Keeps only the file name, for example "/x/.Statuses/v.mp4" becomes "v.mp4".
                String itemName = mediaItems.get(i).getPath().substring(mediaItems.get(i).getPath().lastIndexOf("/") + 1);
                RecentImagesFragment.selectedNames.add(itemName);
            }
        }


        confirmDialog = new AlertDialog.Builder(getActivity()).create();
        confirmDialog.setTitle("Confirm");
        // Shows the count of checked items, which can be 0.
        confirmDialog.setMessage("Are you sure to save " + selectedItems + " videos ?");
        confirmDialog.setCancelable(true);

        confirmDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {

                // The buttons can only be looked up after the dialog is shown.
                confirmDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
                confirmDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
            }
        });
        confirmDialog.setButton(
                AlertDialog.BUTTON_POSITIVE,
                "Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        try {
                            // Here the copy runs before the ad check. copyFiles can show the ad
                            // itself, so one confirm may try to show it twice.
                            copyFiles(statusDir, saveDir);

                            if (shouldShowAd(getActivity())) {
                                if (RecentGrideViewActivity.interstitialAd.isLoaded()) {
                                    RecentGrideViewActivity.interstitialAd.show();
                                }
                            }
                            Toast.makeText(getContext(), "Selected Images has been downloaded.", Toast.LENGTH_SHORT).show();
                        } catch (IOException e) {
                            e.printStackTrace();
                            Toast.makeText(getContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
                        }

                        // These lines run even after an IOException, so selection mode ends either
                        // way.
                        adapter.hideCheckboxes();
                        menu.setGroupVisible(R.id.menuGroup1, false);
                        menu.setGroupVisible(R.id.menuGroup2, true);
                        selectionMode = false;

                        // Dismisses the dialog whether or not the copy failed.
                        confirmDialog.dismiss();
                    }
                });
        confirmDialog.setButton(
                AlertDialog.BUTTON_NEGATIVE,
                "No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        confirmDialog.dismiss();
                    }
                });
        confirmDialog.show();
        confirmDialog.getWindow().setGravity(Gravity.CENTER);
    }

    /**
     * Builds a new list instead of clearing the old one. The adapter keeps whichever list it was
     * created with.
     */
    public void loadMedia() {
        String state = Environment.getExternalStorageState();
        // When storage is not mounted it only shows a toast, and mediaDir keeps its earlier value,
        // which may be null.
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(getActivity(), "Error! No SDCARD Found!", Toast.LENGTH_LONG)
                    .show();
        } else {
            mediaDir = new File(statusDir + File.separator);
        }

        // Created before the checks below, so an early return still leaves an empty list instead
        // of null.
        mediaItems = new ArrayList<MediaItem>();
        if (mediaDir != null && mediaDir.isDirectory()) {
            mediaFiles = mediaDir.listFiles();

            // listFiles returns null on an I/O error, which leaves the list empty.
            if (mediaFiles == null)
                return;

            for (int j = 0; j < mediaFiles.length; j++) {
                String filePath = mediaFiles[j].getAbsolutePath();

                String fileName = mediaFiles[j].getName();

                // Every type matches only as a suffix. All checks are case-sensitive, and no name
                // is set on these items.
                if (fileName.endsWith(".mp4") || fileName.endsWith(".3gp") || fileName.endsWith(".avi") || fileName.endsWith(".mkv")) {
                    MediaItem mu = new MediaItem();
                    mu.setPath(filePath);
                    mu.setSelected(false);
                    mediaItems.add(mu);
                }
            }

        }
    }

    /**
     * Given a directory, it copies each name in the shared selectedNames from src into dst,
     * creating dst first if needed. Given a file, it streams the bytes.
     */
    public void copyFiles(File src, File dst) throws IOException {
        if (src.isDirectory()) {
            if (!dst.exists()) {
                dst.mkdirs();
            }
            for (int i = 0; i < RecentImagesFragment.selectedNames.size(); i++) {
                File srcFile = new File(src, RecentImagesFragment.selectedNames.get(i));
                File dstFile = new File(dst, RecentImagesFragment.selectedNames.get(i));
                copyFiles(srcFile, dstFile);
            }
            // After all named files are copied, the ad is shown if it is loaded, without checking
            // the click counter. An IOException from any copy skips this.
            if (RecentGrideViewActivity.interstitialAd.isLoaded()) {
                RecentGrideViewActivity.interstitialAd.show();
            }
        } else {
            // Both streams close automatically. An existing destination file is overwritten, and a
            // missing source throws FileNotFoundException.
            try (InputStream in = new FileInputStream(src);
                 OutputStream out = new FileOutputStream(dst)) {

                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            }
        }
    }

    // Counts clicks; returns true and resets the counter once it reaches 13
    public boolean shouldShowAd(Context context) {
        // Starting from 0, thirteen calls return false and store 1 to 13, and the fourteenth call
        // reads 13, resets it to 0 and returns true.
        int clickCount = AppUtils.getInt(context, "clickCount");
        AppUtils.getInt(context, "defaultCount");

        if (clickCount >= 13) {
            AppUtils.putInt(context, "clickCount", 0);
            return true;
        } else {
            AppUtils.putInt(context, "clickCount", clickCount + 1);
            return false;
        }
    }

    /**
     * Passes the banner view found in this layout to AdManager.
     */
    private void loadAd(View view) {
        AdView mAdView = view.findViewById(R.id.adview);
        AdManager.loadBannerWithTestDevice(getActivity(), mAdView);
    }
}
