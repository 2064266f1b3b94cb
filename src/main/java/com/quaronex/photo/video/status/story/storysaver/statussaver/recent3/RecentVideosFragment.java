/*
 * Lists video files from the same status folder as RecentImagesFragment in a three-column grid and
 * lets the user select, share or copy them into the shared save folder. onCreateView builds the ad
 * banner, then calls loadFiles to build a fresh item list and hands it to the adapter. The
 * adapter's selection callback turns on selection mode and swaps the menu groups; download and
 * share act on the items whose selected flag is set. Downloads reuse
 * RecentImagesFragment.selectedFileNames as the list of names that copyFiles copies. Interstitial
 * ads appear through a stored click counter and also directly after each folder copy.
 */
package com.quaronex.photo.video.status.story.storysaver.statussaver.recent3;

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

/**
 * Video counterpart of RecentImagesFragment. The adapter reports the start of a selection through
 * onSelectionChanged.
 */
public class RecentVideosFragment extends Fragment implements VideoAdapter.OnSelectionChangedListener {

    View rootView;
    RecyclerView recyclerView;
    File currentDir;
    File[] files;
    ArrayList<MediaItem> mediaItems;
    VideoAdapter adapter;
    /**
     * This is the same source folder as in the image fragment; loadFiles keeps only video
     * extensions from it.
     */
    File statusDir = new File(Environment.getExternalStorageDirectory() + "/parallel_lite/0/WhatsApp/Media/.Statuses");
    /**
     * Same destination folder as the image fragment, so both kinds of file are saved together.
     */
    File saveDir = new File(Environment.getExternalStorageDirectory()+"/StorySaver/Parallel Lite WhatsApp/");
    // Set to true when first item is long pressed
    boolean selectionMode;

    /**
     * onCreateOptionsMenu sets this field, and onSelectionChanged, the close action and the Yes
     * button all need it.
     */
    Menu menu;
    AlertDialog confirmDialog;


    /**
     * Stores the tab position under the image fragment's argument key.
     */
    public static RecentVideosFragment newInstance(int position) {
        RecentVideosFragment fragment = new RecentVideosFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(RecentImagesFragment.TAB_POSITION, position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // This call is needed for the framework to call onCreateOptionsMenu and
        // onOptionsItemSelected for this fragment.
        setHasOptionsMenu(true);

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Inflates the menu through the activity's inflater; the saved menu is what the selection
        // callback and the dialog later toggle.
        getActivity().getMenuInflater().inflate(R.menu.menu_recent_video_fragment, menu);
        this.menu = menu;

        // Rebuilding the menu keeps the group in line with selectionMode, so group 1 stays visible
        // while selection mode is on.
        if (selectionMode){
            this.menu.setGroupVisible(R.id.menuGroup1, true);
            this.menu.setGroupVisible(R.id.menuGroup2, false);
        } else{
            super.onCreateOptionsMenu(menu, inflater);
            this.menu.setGroupVisible(R.id.menuGroup1, false);
            this.menu.setGroupVisible(R.id.menuGroup2, true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        rootView = inflater.inflate(R.layout.fragment_recent_video, container, false);
        // Both helpers look up views in rootView, so they run after inflation; setupRecycler also
        // loads the file list.
        initAd(rootView);
        setupRecycler();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        int id = item.getItemId();
        // Unlike in the image fragment, close also returns early here, so only share and unhandled
        // ids reach the ad check.
        if (id == R.id.action_download) {
            downloadSelected();

            return true;
        }
        if(id == R.id.action_rate_us){
            AppUtils.rateApp(getContext());
            return true;
        }

        if (id == R.id.action_close) {

            menu.setGroupVisible(R.id.menuGroup1, false);
            menu.setGroupVisible(R.id.menuGroup2, true);
            selectionMode = false;

            // Unlike the image fragment's close, this makes no deselectAll call; only
            // hideCheckboxes is called.
            adapter.hideCheckboxes();
            return true;
        }
        if (id == R.id.action_share_this_app) {

            AppUtils.shareApp(getActivity());

            return true;
        }
        if(id == R.id.action_select_all){

            adapter.toggleSelectAll();
            return true;
        } else if(id==R.id.action_share){

            // Selected items become FileProvider content URIs with the package name as authority;
            // the chooser opens even when none are selected.
            ArrayList<Uri> uris = new ArrayList<>();
            for(int i = 0; i < this.mediaItems.size(); i++){

                if (this.mediaItems.get(i).isSelected()){

                    File file = new File(this.mediaItems.get(i).getPath());
                    uris.add(FileProvider.getUriForFile(getActivity(), getActivity().getPackageName(), file));
                }
            }

            Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("video/*");
            intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intent , "Choose one..."));
        }
        // Counts one click for share or an unhandled item; the static interstitial must also be
        // loaded before it shows.
        if(shouldShowAd(getActivity())){
            if (RecentGrideViewActivity.interstitialAd.isLoaded())
                RecentGrideViewActivity.interstitialAd.show();
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Collects the selected file names into the shared static list, then asks for confirmation in
     * a dialog whose Yes button does the copy.
     */
    public void downloadSelected(){

        // first collect the filenames of selected videos
        RecentImagesFragment.selectedFileNames.clear();// clear selectedFileNames before in-cause of previous selection
        // count matches the number of names added; for example, three selected videos give the
        // message "save 3 videos".
        int i,count=0;
        for(i = 0; i <mediaItems.size(); i++) {
            if (mediaItems.get(i).isSelected()) {
                count++;
                // Keeps only the part after the last slash, so copyFiles can look the name up
                // inside statusDir.
                String name=mediaItems.get(i).getPath().substring(mediaItems.get(i).getPath().lastIndexOf("/")+1);
                RecentImagesFragment.selectedFileNames.add(name);
            }
        }
        confirmDialog = new AlertDialog.Builder(getActivity()).create();
        confirmDialog.setTitle("Confirm");
        confirmDialog.setMessage("Are you sure to save " + count + " videos ?");
        confirmDialog.setCancelable(true);

        // set dialog button color
        confirmDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The colour is applied on show because the buttons are only created then.
                confirmDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
                confirmDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
            }
        });


        confirmDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The copy runs first and the counted ad check second; copyFiles itself may
                // already have shown the ad.
                try {
                    // copy the selected videos from source dir to save dir

                    copyFiles(statusDir, saveDir);

                    if(shouldShowAd(getActivity())){
                        if (RecentGrideViewActivity.interstitialAd.isLoaded())
                            RecentGrideViewActivity.interstitialAd.show();
                    }
                    Toast.makeText(getContext(), "Selected Images has been downloaded.", Toast.LENGTH_SHORT).show();

                } catch (IOException e){
                    e.printStackTrace();
                    Toast.makeText(getContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
                }
                // Selection mode ends on both the success and the failure path, unlike the image
                // fragment, which keeps the selection after a failed copy.
                adapter.hideCheckboxes();
                menu.setGroupVisible(R.id.menuGroup1, false);
                menu.setGroupVisible(R.id.menuGroup2, true);
                selectionMode = false;


                confirmDialog.dismiss();


            }
        });
        confirmDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                confirmDialog.dismiss();
            }
        });
        confirmDialog.show();
        // Must follow show, because the window exists only after it.
        confirmDialog.getWindow().setGravity(Gravity.CENTER);
    }


    /**
     * loadFiles must run first: it replaces mediaItems with a new list, and the adapter keeps the
     * list it is given here.
     */
    private void setupRecycler(){
        loadFiles();
        recyclerView = rootView.findViewById(R.id.videoGridRecyclerView);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        adapter = new VideoAdapter(getActivity(), mediaItems, 888);
        recyclerView.setAdapter(adapter);

        // Routes the adapter's start of selection to onSelectionChanged.
        adapter.setSelectionListener(this);

    }
    public void loadFiles(){
        // When storage is not mounted, currentDir keeps its previous value, so the list is empty
        // only if storage was never found mounted.
        if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            Toast.makeText(getActivity(),"Error! No SDCARD Found!",Toast.LENGTH_LONG).show();
        } else {
                currentDir = new File(statusDir +File.separator);
        }

        // A new list is made on each call, so only an adapter created after this call sees the
        // result.
        mediaItems = new ArrayList<>();

        if (currentDir != null && currentDir.isDirectory()) {
            files = currentDir.listFiles();
            if(files != null) {
                for(int i=0; i<files.length;i++) {
                    String filePath = files[i].getAbsolutePath();
                    String fileName = files[i].getName();
                    // The extensions must end the name, and all checks are case-sensitive.
                    if (fileName.endsWith(".mp4") || fileName.endsWith(".3gp") || fileName.endsWith(".avi") || fileName.endsWith(".mkv")){

                        // Each item gets a path and an unselected flag; no name is set here.
                        MediaItem mediaItem = new MediaItem();
                        mediaItem.setPath(filePath);
                        mediaItem.setSelected(false);
                        mediaItems.add(mediaItem);
                    }
                }

            }
        }


    }

    /**
     * Works like the image fragment's copy, reading RecentImagesFragment.selectedFileNames. A
     * directory source copies every listed name into the target folder; a file source copies its
     * bytes.
     */
    public void copyFiles(File sourceLocation , File targetLocation) throws IOException {
        if (sourceLocation.isDirectory()) { // we need to use selectedFileNames, so we pass this condition

            if (!targetLocation.exists()) {
                targetLocation.mkdirs();
            }

            // A missing file throws FileNotFoundException, which ends the loop and skips the ad
            // below; earlier copies remain.
            for(int i=0;i<RecentImagesFragment.selectedFileNames.size();i++)
                copyFiles(new File(sourceLocation, RecentImagesFragment.selectedFileNames.get(i)),new File(targetLocation, RecentImagesFragment.selectedFileNames.get(i)));

            // This check does not use the click counter: after a completed folder copy, the
            // interstitial shows whenever it is loaded.
            if (RecentGrideViewActivity.interstitialAd.isLoaded())
                RecentGrideViewActivity.interstitialAd.show();

        } else {
            // An existing target file is truncated; both streams are closed even when copying
            // throws.
            try (InputStream in = new FileInputStream(sourceLocation);
                 OutputStream out = new FileOutputStream(targetLocation)) {

                byte[] buf = new byte[1024];
                int len;
                // The loop stops when read returns -1 at end of stream; a non-empty buffer never
                // yields 0.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            }
        }
    }

    /**
     * Uses the same counter and key as RecentImagesFragment. It returns true when the stored count
     * is 13 or more and resets it to 0; otherwise it stores the count plus one, so a stored 5
     * becomes 6 and the call returns false.
     */
    public boolean shouldShowAd(final Context context) {

        int clickCount = AppUtils.getInt(context, "clickCount");
        int defaultCount = AppUtils.getInt(context, "defaultCount");

        if (clickCount >= 13) {
            AppUtils.putInt(context, "clickCount", 0);
            return true;
        } else {
            clickCount++;
            AppUtils.putInt(context, "clickCount", clickCount);
        }
        return false;
    }
    /**
     * fragment_recent_video must contain a view with id adview; AdManager loads the banner into
     * it.
     */
    private void initAd(View rootView) {

        AdView mAdView = rootView.findViewById(R.id.adview);
        AdManager.loadBannerWithTestDevice(getActivity(), mAdView);


    }

    /**
     * The position argument is not used. menu must already exist when the first selection starts.
     */
    @Override
    public void onSelectionChanged(int position) {
        // The flag lets onCreateOptionsMenu restore group 1 if the menu is rebuilt during
        // selection.
        selectionMode = true;
        menu.setGroupVisible(R.id.menuGroup1, true);
        menu.setGroupVisible(R.id.menuGroup2, false);
    }

}
