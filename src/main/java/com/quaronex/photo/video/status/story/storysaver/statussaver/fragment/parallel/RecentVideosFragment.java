/*
 * Lists video files from the same status folder as RecentImagesFragment in a three-column grid,
 * and lets the user share selected videos or copy them into the same save folder. onCreateView
 * calls loadVideos to build items and hands that list to VideoAdapter; a selection change reported
 * by the adapter switches the options menu to its selection group. Saving reuses the static
 * RecentImagesFragment.selectedNames list: showSaveConfirmation fills it with the chosen file
 * names, and copyRecursive copies each one from statusDir to saveDir. The interstitial from
 * RecentGrideViewActivity is shown through the shared click counter, and also at the end of each
 * directory copy.
 */
package com.quaronex.photo.video.status.story.storysaver.statussaver.fragment.parallel;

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
import android.view.Window;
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


    RecyclerView recyclerView;
    ArrayList<MediaItem> items;
    VideoAdapter videoAdapter;
    Menu menu;
    /**
     * True while videos are being selected; onCreateOptionsMenu reads it to keep the selection
     * group visible across menu rebuilds.
     */
    boolean selectionMode;
    View rootView;
    File[] sourceFiles;
    File sourceDir;
    AlertDialog confirmDialog;
    /**
     * Same source folder as RecentImagesFragment uses; it is the root from which copyRecursive
     * resolves the selected names.
     */
    File statusDir = new File(Environment.getExternalStorageDirectory() + "/parallel_intl/0/WhatsApp/Media/.Statuses");
    /**
     * Same target folder as the image fragment, so saved images and videos end up side by side.
     */
    File saveDir = new File(Environment.getExternalStorageDirectory() + "/StorySaver/Parallel WhatsApp/");

    /**
     * Uses the image fragment's TAB_POSITION key, so both fragments store their tab index under
     * the same name.
     */
    public static RecentVideosFragment newInstance(int tabPosition) {
        RecentVideosFragment recentVideosFragment = new RecentVideosFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(RecentImagesFragment.TAB_POSITION, tabPosition);
        recentVideosFragment.setArguments(bundle);
        return recentVideosFragment;
    }


    /**
     * loadVideos creates a new items list on each call, so it has to run before the adapter is
     * built around that list.
     */
    private void setupRecycler() {
        loadVideos();
        recyclerView = rootView.findViewById(R.id.videoGridRecyclerView);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setHasFixedSize(true);
        videoAdapter = new VideoAdapter(getActivity(), items, 888);
        recyclerView.setAdapter(videoAdapter);
        // Registers this fragment so selection changes reach onSelectionChanged.
        videoAdapter.setSelectionListener(this);
    }

    /**
     * Called by VideoAdapter when selection starts; it relies on menu, which is assigned in
     * onCreateOptionsMenu.
     */
    @Override
    public void onSelectionChanged(int position) {
        selectionMode = true;
        menu.setGroupVisible(R.id.menuGroup1, true);
        menu.setGroupVisible(R.id.menuGroup2, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Enables the options menu callbacks. Unlike the image fragment, items is not created here
        // but in loadVideos.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        getActivity().getMenuInflater().inflate(R.menu.menu_recent_video_fragment, menu);
        this.menu = menu;
        // Restores the group that matches selectionMode, so a rebuilt menu keeps the selection
        // actions showing during selection.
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
        rootView = inflater.inflate(R.layout.fragment_recent_video, container, false);
        setupAd(rootView);
        setupRecycler();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The close branch also returns here, unlike in the image fragment, so only share and
        // unmatched items reach the interstitial counter below.
        if (item.getItemId() == R.id.action_download) {
            showSaveConfirmation();
            return true;
        } else if (item.getItemId() == R.id.action_rate_us) {
            AppUtils.rateApp(getContext());
            return true;
        } else if (item.getItemId() == R.id.action_close) {
            menu.setGroupVisible(R.id.menuGroup1, false);
            menu.setGroupVisible(R.id.menuGroup2, true);
            selectionMode = false;
            // Leaving selection uses hideCheckboxes, the same call the Yes handler makes after a
            // save.
            videoAdapter.hideCheckboxes();
            return true;
        } else if (item.getItemId() == R.id.action_share_this_app) {
            AppUtils.shareApp(getActivity());
            return true;
        } else if (item.getItemId() == R.id.action_select_all) {
            videoAdapter.toggleSelectAll();
            return true;
        } else if (item.getItemId() == R.id.action_share) {
            ArrayList<Uri> fileUris = new ArrayList<>();

            // Builds a content URI for each selected item, with the package name as the
            // FileProvider authority.
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).isSelected()) {
                    File fileIn = new File(items.get(i).getPath());
                    Uri uri = FileProvider.getUriForFile(getActivity(),
                            getActivity().getPackageName(), fileIn);
                    fileUris.add(uri);
                }
            }

            Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("video/*");
            intent.putExtra(Intent.EXTRA_SUBJECT,
                    getResources().getString(R.string.app_name));
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileUris);
            // Grants the receiving app read access to the shared URIs.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intent, "Choose one..."));

        }


        if (shouldShowInterstitial(getActivity())) {
            if (RecentGrideViewActivity.interstitialAd.isLoaded()) {
                RecentGrideViewActivity.interstitialAd.show();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    public void showSaveConfirmation() {

        // Writes into the image fragment's static list, because copyRecursive reads the names from
        // there; names left over from an image save are cleared first.
        RecentImagesFragment.selectedNames.clear();
        int count = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isSelected()) {
                count++;
                // Keeps the text after the last '/', so '/sdcard/x/v.mp4' gives 'v.mp4', which is
                // later resolved against statusDir.
                String fileName = items.get(i).getPath()
                        .substring(items.get(i).getPath()
                                .lastIndexOf("/") + 1);
                RecentImagesFragment.selectedNames.add(fileName);
            }
        }


        confirmDialog = new AlertDialog.Builder(getActivity()).create();

        confirmDialog.setTitle("Confirm");


        confirmDialog.setMessage("Are you sure to save " + count + " videos ?");
        confirmDialog.setCancelable(true);

        confirmDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {

                confirmDialog.getButton(
                        AlertDialog.BUTTON_NEGATIVE).setTextColor(
                        getResources().getColor(R.color.colorPrimary)
                );
                confirmDialog.getButton(
                        AlertDialog.BUTTON_POSITIVE).setTextColor(
                        getResources().getColor(R.color.colorPrimary));

            }
        });
        confirmDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes",
                new DialogInterface.OnClickListener() {


                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // The copy runs before the counter check, so a copy that throws also
                            // skips the counter update.
                            copyRecursive(statusDir, saveDir);
                            if (shouldShowInterstitial(getActivity())) {
                                if (RecentGrideViewActivity.interstitialAd.isLoaded()) {
                                    RecentGrideViewActivity.interstitialAd.show();
                                }
                            }
                            Toast.makeText(getContext(), "Selected Images has been downloaded.", Toast.LENGTH_SHORT).show();
                        } catch (IOException e) {
                            e.printStackTrace();
                            Toast.makeText(getContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
                        }
                        // Leaving selection mode sits outside the try, so it runs even when the
                        // copy threw.
                        videoAdapter.hideCheckboxes();
                        menu.setGroupVisible(R.id.menuGroup1, false);
                        menu.setGroupVisible(R.id.menuGroup2, true);
                        selectionMode = false;

                        confirmDialog.dismiss();
                    }
                });

        confirmDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        confirmDialog.dismiss();
                    }
                });

        confirmDialog.show();

        // Set size or location of the View after dialog creation
        Window window = confirmDialog.getWindow();
        window.setGravity(Gravity.CENTER);
    }


    /**
     * Each call builds a new items list rather than refilling the old one.
     */
    public void loadVideos() {

        // If storage is not mounted, only a toast is shown and sourceDir keeps its previous value,
        // which is null on the first call.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            sourceDir = new File(statusDir + File.separator);

        } else {
            Toast.makeText(getActivity(), "Error! No SDCARD Found!", Toast.LENGTH_LONG)
                    .show();
        }
        items = new ArrayList<>();
        if (sourceDir != null && sourceDir.isDirectory()) {


            // listFiles returns null on an I/O error, hence the check; the file order it returns
            // is not guaranteed.
            sourceFiles = sourceDir.listFiles();
            if (sourceFiles != null) {
                for (int i = 0; i < sourceFiles.length; i++) {
                    // Get filename of file or directory
                    String currentPath = sourceFiles[i].getAbsolutePath();
                    String currentName = sourceFiles[i].getName();

                    // The extensions match only at the end, all case-sensitive. Only the path is
                    // set on each item, not the name.
                    if (currentName.endsWith(".mp4") ||
                            currentName.endsWith(".3gp") ||
                            currentName.endsWith(".avi") ||
                            currentName.endsWith(".mkv")) {
                        MediaItem mi = new MediaItem();
                        mi.setPath(currentPath);
                        mi.setSelected(false);
                        items.add(mi);
                    }

                }
            }
        }
    }

    /**
     * For a directory, copies only the children named in RecentImagesFragment.selectedNames, each
     * to the same name under dest, overwriting any existing file. A missing child throws from
     * FileInputStream and stops the loop, leaving earlier copies in place.
     */
    public void copyRecursive(File src, File dest) throws IOException {
        if (src.isDirectory()) {
            // If destination doesn't exist, create it
            if (!dest.exists()) {
                dest.mkdirs();
            }
            // go inside
            for (int i = 0; i < RecentImagesFragment.selectedNames.size(); i++) {
                String fileName = RecentImagesFragment.selectedNames.get(i);
                copyRecursive(new File(src, fileName) //for each file
                        , new File(dest, RecentImagesFragment.selectedNames.get(i)));

            }
            // Shows the interstitial whenever it is loaded, without consulting the click counter.
            // A confirmed save can therefore show it here and again through shouldShowInterstitial
            // in the Yes handler.
            if (RecentGrideViewActivity.interstitialAd.isLoaded()) {

                RecentGrideViewActivity.interstitialAd.show();
            }
        } else {
            // If file, then copy it
            // Use bytes stream to support all file types
            try (InputStream in = new FileInputStream(src);
                 OutputStream out = new FileOutputStream(dest)) {

                // Copies in 1 KB chunks until read returns -1 at end of file.
                byte[] buffer = new byte[1024];

                int length;
                // copy the file content in bytes
                while ((length = in.read(buffer)) > 0) {
                    out.write(buffer, 0, length);
                }
            }
        }
    }

    /**
     * Uses the same clickCount key as RecentImagesFragment, so actions in either fragment advance
     * one shared count. The call that reads 13 or more resets it to 0 and returns true; any other
     * call stores the count plus one and returns false.
     */
    public boolean shouldShowInterstitial(Context context) {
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
     * Loads a banner into the layout's ad view before the grid is set up.
     */
    private void setupAd(View rootView) {
        AdView mAdView = rootView.findViewById(R.id.adview);
        AdManager.loadBannerWithTestDevice(getActivity(), mAdView);
    }
}
