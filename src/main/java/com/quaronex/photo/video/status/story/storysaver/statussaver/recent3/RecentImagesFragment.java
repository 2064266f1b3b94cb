/*
 * Lists image files from a fixed status folder on external storage in a three-column grid and lets
 * the user select, share or copy them into a save folder. onCreate makes the item list, and
 * onCreateView builds the ad banner and the grid, with loadFiles filling the list the adapter
 * shows. A long press turns on selection mode, which swaps the visible menu group; download, share
 * and close then act on the items whose selected flag is set. Copying goes through the static
 * selectedFileNames list, which downloadSelected or downloadSingle fill and copyFiles reads. Some
 * menu actions also step a stored click counter that decides when the interstitial ad is shown.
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
import com.quaronex.photo.video.status.story.storysaver.statussaver.adapter.ImageGridAdapter;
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
 * setupRecycler registers this fragment as the grid adapter's long-click listener, so
 * onItemLongClick runs when an item is long pressed.
 */
public class RecentImagesFragment extends Fragment implements ImageGridAdapter.ItemLongClickListener {

    /**
     * newInstance stores the tab position under this argument key, and RecentVideosFragment uses
     * the same key.
     */
    public static final String TAB_POSITION = "tab_position";
    private static final int BUFFER_SIZE = 32768;

    View rootView;
    RecyclerView recyclerView;
    File currentDir;
    File[] files;
    ArrayList<MediaItem> mediaItems;
    ImageGridAdapter adapter;
    /**
     * loadFiles scans this folder and copyFiles copies from it; the path is fixed under the
     * external storage root and is built when the fragment object is created.
     */
    File statusDir = new File(Environment.getExternalStorageDirectory() + "/parallel_lite/0/WhatsApp/Media/.Statuses");

    /**
     * copyFiles creates this folder with mkdirs if it does not exist. RecentVideosFragment uses
     * the same path, so images and videos end up in one folder.
     */
    File saveDir = new File(Environment.getExternalStorageDirectory()+"/StorySaver/Parallel Lite WhatsApp/");

    // Set to true when first item is long pressed
    boolean selectionMode;
    /**
     * fileName and filePath hold the name and absolute path of the file loadFiles last looked at;
     * they are only used inside that loop.
     */
    String fileName;
    String filePath;
    Context appContext;

    /**
     * The list is static, so it is shared with RecentVideosFragment and outlives any one fragment.
     * Each download entry point clears it before adding names, and copyFiles reads it when it
     * runs, not when it was filled.
     */
    static ArrayList<String> selectedFileNames = new ArrayList<>();

    /**
     * onCreateOptionsMenu sets this field. It must be set before the first long press, the close
     * action or the download dialog's Yes button, because all of them call setGroupVisible on it.
     */
    Menu menu;
    AlertDialog confirmDialog;
    MenuItem downloadMenuItem;




    /**
     * Puts the tab position in the argument bundle, which the framework restores when it
     * re-creates the fragment.
     */
    public static RecentImagesFragment newInstance(int position) {
        RecentImagesFragment fragment = new RecentImagesFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(TAB_POSITION, position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onItemLongClick(int position) {
        // Setting the flag lets onCreateOptionsMenu show the same group again if the menu is
        // rebuilt while selection is active.
        selectionMode = true;
        menu.setGroupVisible(R.id.menuGroup1, true);
        menu.setGroupVisible(R.id.menuGroup2, false);
    }

    /**
     * Clears mediaItems and refills it, so each extra call lists every matching file once.
     */
    public void loadFiles(){
        mediaItems.clear();

        // If storage is not mounted, only a toast is shown and currentDir keeps whatever it held.
        // The list therefore stays empty only if no earlier call found storage mounted.
        if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            Toast.makeText(getActivity(),"Error! No SDCARD Found!",Toast.LENGTH_LONG).show();
        } else {
            currentDir = new File(statusDir +File.separator);
        }

        if (currentDir != null && currentDir.isDirectory()) {
            // listFiles returns null if the path is not a directory or an I/O error occurs. Its
            // order is not defined, so the grid order follows what the file system returns.
            files = currentDir.listFiles();
            if(files != null) {
                for(int i=0; i<files.length;i++) {

                    filePath = files[i].getAbsolutePath();
                    fileName = files[i].getName();
                    // Only names ending in these lower-case extensions are kept, so "A.JPG" is
                    // skipped; each kept item starts unselected.
                    if (fileName.endsWith(".jpg") || fileName.endsWith(".jpeg") ||  fileName.endsWith(".png") || fileName.endsWith(".gif")){
                        MediaItem mediaItem = new MediaItem();
                        mediaItem.setPath(filePath);
                        mediaItem.setName(fileName);
                        mediaItem.setSelected(false);
                        mediaItems.add(mediaItem);


                    }
                }

            }
        }


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // This call is needed for the framework to call onCreateOptionsMenu and
        // onOptionsItemSelected for this fragment.
        setHasOptionsMenu(true);
        // The application context is stored for the rate-us action; getActivity must be non-null
        // here, which holds while the fragment is attached.
        appContext = getActivity().getApplicationContext();

        // The list is made here so that loadFiles, which onCreateView calls later in the
        // lifecycle, can clear it, and so the adapter keeps this same list object.
        mediaItems = new ArrayList<>();

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Inflates the menu with the activity's inflater and keeps a reference for later group
        // switches.
        getActivity().getMenuInflater().inflate(R.menu.menu_recent_images_fragment, menu);
        this.menu = menu;

        downloadMenuItem = menu.findItem(R.id.action_download);

        // The visible group follows selectionMode: a rebuilt menu shows group 1, the group
        // onItemLongClick shows, while selection is on, and group 2 otherwise.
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
        rootView = inflater.inflate(R.layout.fragment_recent_images, container, false);
        // initAd and setupRecycler both look up views in rootView, so they must run after
        // inflation.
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

        int id = item.getItemId();
        // Download, rate, share-app and select-all return before the ad check below; close and
        // share fall through to it and then to super.
        if (id == R.id.action_download) {
            downloadSelected();
            return true;
        }
        if(id == R.id.action_rate_us){
            AppUtils.rateApp(appContext);
            return true;
        }
        if (id == R.id.action_share_this_app) {

            AppUtils.shareApp(getActivity());
            return true;
        }

        if(id == R.id.action_select_all){

            adapter.toggleSelectAll();
            return true;
        }

        if (id == R.id.action_close) {

            menu.setGroupVisible(R.id.menuGroup1, false);

            menu.setGroupVisible(R.id.menuGroup2, true);
            selectionMode = false;
            // Leaves selection mode and clears every item's selection in the adapter, the reverse
            // of onItemLongClick.
            adapter.deselectAll();
        }
        else if(id==R.id.action_share){
            // Builds a content URI for each selected item; with none selected, the chooser still
            // opens with an empty list.
            ArrayList<Uri> uris = new ArrayList<>();

            for(int i = 0; i < mediaItems.size(); i++){

                if (mediaItems.get(i).isSelected()){

                    File file = new File(mediaItems.get(i).getPath());
                    // The authority is the package name, so a FileProvider must be declared with
                    // that authority and a path covering statusDir; otherwise getUriForFile throws
                    // IllegalArgumentException.
                    uris.add(FileProvider.getUriForFile(getActivity(), getActivity().getPackageName(), file));
                }

            }

            Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            // Lets the receiving app read the content URIs.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intent , "Choose one..."));
        }
        // Counts one click toward the ad; an ad shows only when the counter allows it and the
        // activity's static interstitial has finished loading.
        if(shouldShowAd(getActivity())){
            if (RecentGrideViewActivity.interstitialAd.isLoaded())
                RecentGrideViewActivity.interstitialAd.show();
        }


        return super.onOptionsItemSelected(item);
    }

    /**
     * Fills selectedFileNames from the selected items and asks for confirmation; copying happens
     * only when Yes is pressed.
     */
    public void downloadSelected(){
        // first collect the filenames of selected images
        selectedFileNames.clear();// clear selectedFileNames before in-cause of previous selection
        int i,count=0;
        for(i = 0; i <mediaItems.size(); i++) {
            if (mediaItems.get(i).isSelected()) {
                count++;
                // Keeps the text after the last slash, so ".../.Statuses/abc.jpg" gives "abc.jpg"
                // and copyFiles can rebuild the source path inside statusDir.
                String name=mediaItems.get(i).getPath().substring(mediaItems.get(i).getPath().lastIndexOf("/")+1);
                selectedFileNames.add(name);
            }
        }
        // With no selection the dialog still opens and reports 0; pressing Yes then only creates
        // saveDir.
        confirmDialog = new AlertDialog.Builder(getActivity()).create();
        confirmDialog.setTitle("Confirm");
        confirmDialog.setMessage("Are you sure to save " + count + " Images ?");
        confirmDialog.setCancelable(true);

        // set dialog button color
        confirmDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The buttons exist only once the dialog is showing, so their colour is set in
                // this listener.
                confirmDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
                confirmDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
            }
        });

        confirmDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The ad check runs before the copy, so an ad can appear even when the copy then
                // fails.
                try {
                    // copy the selected images from source dir to save dir

                    if(shouldShowAd(getActivity())){
                        if (RecentGrideViewActivity.interstitialAd.isLoaded())
                            RecentGrideViewActivity.interstitialAd.show();
                    }

                    // Copies only the names collected above. If it throws, the menu and the
                    // selection are kept and an error toast shows; the dialog is still dismissed.
                    copyFiles(statusDir, saveDir);
                    menu.setGroupVisible(R.id.menuGroup1, false);
                    menu.setGroupVisible(R.id.menuGroup2, true);
                    selectionMode = false;
                    adapter.deselectAll();
                    Toast.makeText(getContext(), "Selected Images has been downloaded.", Toast.LENGTH_SHORT).show();

                } catch (IOException e){
                    e.printStackTrace();
                    Toast.makeText(getContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
                }
                confirmDialog.dismiss();
            }
        });
        confirmDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                confirmDialog.dismiss();
            }
        });
        confirmDialog.show();
        // getWindow is usable once show has run, so centring comes after show.
        confirmDialog.getWindow().setGravity(Gravity.CENTER);

    }


    /**
     * Loads the file list before creating the adapter so the first layout shows the files; the
     * adapter keeps the same mediaItems list.
     */
    public void setupRecycler(){

        loadFiles();

        recyclerView = rootView.findViewById(R.id.imgGridRecyclerView);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        adapter = new ImageGridAdapter(getActivity(), mediaItems, 72);
        recyclerView.setAdapter(adapter);
        // Registering this fragment routes long presses to onItemLongClick.
        adapter.setListener(this);

    }

    /**
     * Copies the item at position at once, with no dialog, selection change or ad check. position
     * must be a valid index into mediaItems, or get throws IndexOutOfBoundsException.
     */
    public void downloadSingle(int position) {
        selectedFileNames.clear();// clear selectedFileNames before in-cause of previous selection


            String name=mediaItems.get(position).getPath().substring(mediaItems.get(position).getPath().lastIndexOf("/")+1);
            selectedFileNames.add(name);


        try {
            copyFiles(statusDir, saveDir);
            Toast.makeText(getContext(), "Selected Images has been downloaded.", Toast.LENGTH_SHORT).show();
        }
        catch (IOException e){
            e.printStackTrace();
            Toast.makeText(getContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * With a directory as the source, it copies each name in selectedFileNames from there into the
     * target directory by calling itself on each file pair; with a file as the source, it copies
     * the bytes.
     */
    public void copyFiles(File sourceLocation , File targetLocation) throws IOException {


        if (sourceLocation.isDirectory()) { // we need to use selectedFileNames, so we pass this condition
            // If the folder cannot be created, the FileOutputStream below throws
            // FileNotFoundException, an IOException that reaches the caller.
            if (!targetLocation.exists()) {
                targetLocation.mkdirs();
            }

            // A missing source name throws FileNotFoundException and stops the loop; files copied
            // before it stay in the target.
            for(int i=0;i<selectedFileNames.size();i++)
                copyFiles(new File(sourceLocation, selectedFileNames.get(i)),new File(targetLocation, selectedFileNames.get(i)));

        } else {
            // An existing target file is truncated and overwritten. try-with-resources closes both
            // streams even when read or write throws.
            try (InputStream in = new FileInputStream(sourceLocation);
                 OutputStream out = new FileOutputStream(targetLocation)) {

                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at end of stream, which ends the loop; with a 1024-byte buffer
                // it never returns 0.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            }
        }
    }


    // Returns true on every 14th call and resets the stored click counter
    public boolean shouldShowAd(final Context context) {

        // Both fragments read and write this same "clickCount" key, so menu clicks in either one
        // advance a single counter. Example: after 13 counted calls the value is 13, and the next
        // call resets it to 0 and returns true.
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
    private void initAd(View rootView) {

        // The layout must contain a view with id adview; AdManager loads the banner into it.
        AdView mAdView = rootView.findViewById(R.id.adview);
        AdManager.loadBannerWithTestDevice(getActivity(), mAdView);


    }
}
