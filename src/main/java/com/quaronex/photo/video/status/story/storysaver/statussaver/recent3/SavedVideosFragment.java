/*
 * Lists video files from the same fixed storage folder as the saved images fragment in a
 * three-column grid, with select, share and delete actions. onCreateView calls setupRecycler,
 * which rereads the folder through loadFiles and builds a new VideoAdapter over the resulting
 * mediaItems. The adapter reports selection through onSelectionChanged, which turns on
 * selectionMode and shows the selection menu group. Close, setupRecycler and a successful delete
 * show the normal group again. Menu selections not handled by an earlier branch, and confirmed
 * deletes, advance the stored click counter that decides when the interstitial ad is shown.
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
import com.quaronex.photo.video.status.story.storysaver.statussaver.activity.SavedGrideViewActivity;
import com.quaronex.photo.video.status.story.storysaver.statussaver.adapter.VideoAdapter;
import com.quaronex.photo.video.status.story.storysaver.statussaver.model.MediaItem;
import com.quaronex.photo.video.status.story.storysaver.statussaver.extras.AdManager;
import com.quaronex.photo.video.status.story.storysaver.statussaver.extras.AppUtils;

import java.io.File;
import java.util.ArrayList;

public class SavedVideosFragment extends Fragment implements VideoAdapter.OnSelectionChangedListener {

    View rootView;
    VideoAdapter adapter;
    RecyclerView recyclerView;
    /**
     * Rebuilt by each loadFiles call. Items get only a path and a selected flag, no name, unlike
     * the image list.
     */
    ArrayList<MediaItem> mediaItems;
    /**
     * Stays null until loadFiles finds storage mounted, and keeps its last value if storage is
     * later unmounted.
     */
    File savedDir;
    File[] savedFiles;
    AlertDialog deleteDialog;
    Menu menu;
    /**
     * onCreateOptionsMenu reads this to choose which group a re-created menu shows.
     */
    boolean selectionMode;

    /**
     * The same folder the images fragment scans; the suffix filter in loadFiles separates the two
     * lists.
     */
    File storageDir = new File(Environment.getExternalStorageDirectory()+"/StorySaver/Parallel Lite WhatsApp/");

    public SavedVideosFragment(){

    }

    /**
     * Rereads the folder and builds a new adapter on every call, and the menu leaves selection
     * mode. rootView must already be inflated.
     */
    private void setupRecycler(){
        selectionMode = false;
        // The menu holds the groups of the tab on screen only.
        if (menu != null && isMenuVisible()) {
            menu.setGroupVisible(R.id.menuGroup1, false);
            menu.setGroupVisible(R.id.menuGroup2, true);
        }

        // rootView must already be inflated, because the grid is looked up inside it right after
        // loading.
        loadFiles();
        recyclerView = rootView.findViewById(R.id.videoGridRecyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        recyclerView.setHasFixedSize(true);
        // Each call replaces the adapter over newly loaded, unselected items, so any earlier
        // selection is dropped.
        adapter = new VideoAdapter(getActivity(), mediaItems, 999);
        recyclerView.setAdapter(adapter);
        // Selection changes reach onSelectionChanged through this registration.
        adapter.setSelectionListener(this);

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Required for the host activity to route menu callbacks to this fragment.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Keeping the Menu lets onSelectionChanged, close and delete switch its groups later.
        getActivity().getMenuInflater().inflate( R.menu.menu_saved_video_fragment, menu );
        this.menu = menu;

        // The menu may be re-created mid-selection, so the shown group follows selectionMode.
        if( selectionMode ) {
            this.menu.setGroupVisible(R.id.menuGroup1, true);
            this.menu.setGroupVisible(R.id.menuGroup2, false);
        }
        else {
            super.onCreateOptionsMenu(menu, inflater);
            this.menu.setGroupVisible(R.id.menuGroup1, false);
            this.menu.setGroupVisible(R.id.menuGroup2, true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated before loadAd and setupRecycler, since both look up views inside it.
        rootView = inflater.inflate(R.layout.fragment_saved_video, container, false);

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
        final int id = item.getItemId();

        if( id == R.id.action_delete ){
            confirmDelete();
            return true;
        }

        if (id == R.id.action_rate_us) {
            AppUtils.rateApp(getContext());
            return true;
        }

        if( id == R.id.action_share ) {

            ArrayList<Uri>  uris = new ArrayList<>();
            // Builds one FileProvider content URI per selected item; getUriForFile throws
            // IllegalArgumentException for a path outside that provider's roots. With none
            // selected an empty list is still sent.
            for( int i=0; i<mediaItems.size(); i++ ) {
                if( mediaItems.get(i).isSelected() ){
                    String path = mediaItems.get(i).getPath();
                    File file = new File(path);
                    Uri fileUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName(), file);
                    uris.add( fileUri );
                }
            }

            Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            // A wildcard type, because the selection can mix several container formats.
            intent.setType("video/*");
            intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            // Grants read access to the content URIs in EXTRA_STREAM.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intent, "Choose one..."));
            return true;
        }

        // This branch returns right away, so closing selection mode does not advance the ad
        // counter.
        if( id == R.id.action_close){
            menu.setGroupVisible(R.id.menuGroup1, false);
            menu.setGroupVisible(R.id.menuGroup2, true);
            selectionMode = false;

            adapter.hideCheckboxes();
            return true;
        }
        if (id== R.id.action_share_this_app) {
            AppUtils.shareApp(getActivity());
            return true;
        }
        if (id== R.id.action_select_all) {
            adapter.toggleSelectAll();
            return true;
        }


        // Only items not matched above reach this, and each one advances the click counter.
        if( shouldShowInterstitial(getActivity())){

            // The counter has already been reset, so an ad that has not loaded yet is skipped
            // until the count runs up again.
            if ( SavedGrideViewActivity.interstitialAd.isLoaded() ) {
                SavedGrideViewActivity.interstitialAd.show();
            }
        }



        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onSelectionChanged(int position) {
        // The position is ignored; any change enters selection mode. menu must already have been
        // set by onCreateOptionsMenu.
        selectionMode = true;

        menu.setGroupVisible(R.id.menuGroup1, true);
        menu.setGroupVisible(R.id.menuGroup2, false);

    }


    public void confirmDelete(){

        // The count is used only in the dialog text; the Yes handler rescans the list.
        int n = 0;
        for( int i=0; i<mediaItems.size(); i++ ) {
            if( mediaItems.get(i).isSelected() )
                n++;
        }

        deleteDialog = new AlertDialog.Builder(getActivity()).create();
        deleteDialog.setTitle("Confirm");
        deleteDialog.setMessage("Are you sure to delete "+ n +" Video ?");
        deleteDialog.setCancelable(true);
        deleteDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The buttons exist only once the dialog is shown, so they are colored in the show
                // listener.
                deleteDialog.getButton( AlertDialog.BUTTON_NEGATIVE ).setTextColor( getResources().getColor(R.color.colorPrimary) ) ;
                deleteDialog.getButton( AlertDialog.BUTTON_POSITIVE ).setTextColor( getResources().getColor(R.color.colorPrimary) ) ;
            }
        });
        deleteDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {


                // i-- re-examines the item that shifted into slot i after a removal.
                // notifyItemRemoved runs first, so it gets the real index. Failed deletes stay
                // listed until the reload below.
                boolean failed = false;
                for( int i=0; i<mediaItems.size(); i++ ) {
                    String path = mediaItems.get(i).getPath();
                    if( !mediaItems.get(i).isSelected() )
                        continue;
                    File videoFile = new File(path);
                    if( videoFile.delete() ) {
                        mediaItems.remove(i);
                        // The menu leaves selection mode as soon as any one file is deleted.
                        menu.setGroupVisible(R.id.menuGroup1, false);
                        menu.setGroupVisible(R.id.menuGroup2, true);

                        adapter.notifyItemRemoved(i);
                        i--;
                    } else {
                        failed = true;
                    }
                }


                // A confirmed delete advances the same counter as menu selections.
                if( shouldShowInterstitial(getActivity())){

                    if ( SavedGrideViewActivity.interstitialAd.isLoaded() ) {
                        SavedGrideViewActivity.interstitialAd.show();
                    }
                }

                // Reloads the folder so the grid matches what is on disk, and resets selectionMode
                // and the menu groups.
                setupRecycler();

                Toast.makeText(getContext(), failed ? "Something went wrong" : "Sucessfully deleted" , Toast.LENGTH_SHORT).show();

                deleteDialog.dismiss();

            }
        });
        deleteDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                deleteDialog.dismiss();
            }
        });
        deleteDialog.show();
        deleteDialog.getWindow().setGravity(Gravity.CENTER);

    }



    public void loadFiles(){
        // If storage is unmounted a toast is shown and savedDir is not updated. On a first call it
        // is null, so the list stays empty.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(getActivity(), "Error! No SDCARD Found!", Toast.LENGTH_LONG).show();
        }else {

            savedDir = new File(storageDir + File.separator);
        }

        mediaItems = new ArrayList<>();
        if(savedDir != null && savedDir.isDirectory()){
            // listFiles returns null on an I/O error, which leaves the list empty.
            savedFiles=savedDir.listFiles();
            if(savedFiles!=null){
                for(int i=0;i<savedFiles.length;i++){

                    String path=savedFiles[i].getAbsolutePath();
                    String filename=savedFiles[i].getName();
                    // Every type must be the suffix. All matches are case sensitive.
                    if(filename.endsWith(".mp4") || filename.endsWith(".3gp") || filename.endsWith(".avi") || filename.endsWith(".mkv") ) {
                        MediaItem mi = new MediaItem();
                        mi.setPath(path);
                        mi.setSelected(false);
                        mediaItems.add(mi);

                    }
                }

            }
        }

    }

    /**
     * Static here, unlike the images version, but with the same logic and the same key, so both
     * tabs share one count. From 0, thirteen calls return false and raise it to 13; the fourteenth
     * resets it to 0 and returns true.
     */
    public static boolean shouldShowInterstitial(Context context) {

        int clickCount = AppUtils.getInt(context, "clickCount");
        AppUtils.getInt(context, "defaultCount");

        if (clickCount >= 13) {
            AppUtils.putInt(context, "clickCount", 0);
            return true;
        }

        clickCount++;
        AppUtils.putInt(context, "clickCount", clickCount);

        return false;

    }


    /**
     * Stores the tab position under the images fragment's TAB_POSITION key, so both fragments read
     * it the same way.
     */
    public static SavedVideosFragment newInstance(int position) {
        SavedVideosFragment fragment = new SavedVideosFragment();
        Bundle args = new Bundle();
        args.putInt(SavedImagesFragment.TAB_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Binds a banner ad to the adview in the given layout; called from onCreateView.
     */
    private void loadAd(View rootView){
        AdView mAdView = rootView.findViewById(R.id.adview);
        AdManager.loadBannerWithTestDevice(getActivity(), mAdView);
    }


}
