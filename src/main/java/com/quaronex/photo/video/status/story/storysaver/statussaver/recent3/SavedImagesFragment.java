/*
 * Shows the image files in one fixed external-storage folder as a three-column grid, where the
 * user can select, share or delete them. onCreateView and onResume both call setupRecycler, which
 * calls loadFiles to rebuild mediaItems from disk and builds a fresh ImageGridAdapter over that
 * list. A long press reaches onItemLongClick, which sets selectionMode and shows the selection
 * menu group. setupRecycler, the close action and a successful delete switch the groups back.
 * Unhandled menu items and confirmed deletes advance a stored click counter that decides when an
 * interstitial ad is shown.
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
import com.quaronex.photo.video.status.story.storysaver.statussaver.adapter.ImageGridAdapter;
import com.quaronex.photo.video.status.story.storysaver.statussaver.model.MediaItem;
import com.quaronex.photo.video.status.story.storysaver.statussaver.extras.AdManager;
import com.quaronex.photo.video.status.story.storysaver.statussaver.extras.AppUtils;

import java.io.File;
import java.util.ArrayList;

public class SavedImagesFragment extends Fragment implements  ImageGridAdapter.ItemLongClickListener {

    View rootView;
    RecyclerView recyclerView;
    ImageGridAdapter adapter;
    AlertDialog deleteDialog;
    Context appContext;
    Menu menu;

    /**
     * Set by loadFiles only while external storage is mounted, so it is null until then and keeps
     * its last value if storage later becomes unmounted.
     */
    File savedDir;
    File[] savedFiles;
    /**
     * Replaced by a new list on each loadFiles call; the share, count and delete loops act only on
     * items whose selected flag is set.
     */
    ArrayList<MediaItem> mediaItems;
    public static final String TAB_POSITION = "tab_position";
    /**
     * onCreateOptionsMenu reads this so that a re-created menu shows the group matching the
     * current mode.
     */
    boolean selectionMode;

    public interface UriListener{
        public void onUriReady(Uri uri);
    }

    /**
     * notifyListener forwards to this and does nothing while it is null.
     */
    private UriListener listener;

    /**
     * Both saved fragments scan this same folder and tell images from videos only by file suffix.
     */
    File storageDir = new File(Environment.getExternalStorageDirectory()+"/StorySaver/Parallel Lite WhatsApp/");

    public SavedImagesFragment(){
    }

    /**
     * The position goes into the arguments bundle under TAB_POSITION, so it is kept when the
     * system re-creates the fragment; the videos fragment uses the same key.
     */
    public static SavedImagesFragment newInstance( int position ){
        SavedImagesFragment fragment = new SavedImagesFragment();
        Bundle args = new Bundle();
        args.putInt(TAB_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    public void notifyListener( Uri uri ) {
        if( listener != null )
            listener.onUriReady(uri);
    }

    /**
     * Rereads the folder and builds a new adapter on every call, so the list always matches the
     * disk and the menu leaves selection mode. rootView must already be inflated, which is why
     * onCreateView inflates it before calling this.
     */
    public void setupRecycler(){
        selectionMode = false;
        // The menu holds the groups of the tab on screen only.
        if (menu != null && isMenuVisible()) {
            menu.setGroupVisible(R.id.menuGroup1, false);
            menu.setGroupVisible(R.id.menuGroup2, true);
        }
        loadFiles();
        recyclerView = rootView.findViewById(R.id.imgGridRecyclerView);
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        // A new adapter over freshly loaded items, all unselected, so any earlier selection is
        // dropped.
        adapter = new ImageGridAdapter(getActivity(), mediaItems, 387);
        recyclerView.setAdapter(adapter);
        // Long presses reach onItemLongClick through this registration.
        adapter.setListener(this);

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Without this the host activity would not route onCreateOptionsMenu and
        // onOptionsItemSelected to this fragment.
        setHasOptionsMenu(true);
        appContext = getActivity().getApplicationContext();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The Menu is kept so that later callbacks can switch its two groups.
        getActivity().getMenuInflater().inflate(R.menu.menu_saved_images_fragment, menu );
        this.menu = menu;

        // The menu can be re-created while items are selected, so the visible group follows
        // selectionMode, not a fixed default.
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
        // rootView must be set before setupRecycler, which looks up the grid inside it.
        rootView = inflater.inflate(R.layout.fragment_saved_images, container, false);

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

        if (id == R.id.action_delete) {
            confirmDelete();
            return true;
        }

        if (id == R.id.action_rate_us) {
            AppUtils.rateApp(getContext());
            return true;
        }

        if (id== R.id.action_share) {

            // Each selected path becomes a content URI from the FileProvider whose authority is
            // the package name; getUriForFile throws IllegalArgumentException for a file outside
            // that provider's roots. With nothing selected the chooser still opens with an empty
            // list.
            ArrayList<Uri> uris = new ArrayList<>();
            for (int i = 0; i < mediaItems.size(); i++) {
                if (mediaItems.get(i).isSelected()) {
                    String path = mediaItems.get(i).getPath();
                    File file = new File(path);
                    Uri fileUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName(), file);
                    uris.add(fileUri);
                }
            }

            Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            // Lets the receiving app read the content URIs passed in EXTRA_STREAM.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intent, "Choose one..."));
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

        // This branch has no return, so control goes on to the interstitial check and the
        // superclass call below.
        if ( id== R.id.action_close )
        {
            menu.setGroupVisible(R.id.menuGroup1, false);
            menu.setGroupVisible(R.id.menuGroup2, true);
            selectionMode = false;

            adapter.deselectAll();
        }

        // Reached by items not handled above and by close; each such selection advances the click
        // counter.
        if( shouldShowInterstitial(getActivity())){

            // The counter has already been reset by this point, so if the ad has not loaded this
            // turn is skipped and counting starts again from 0.
            if ( SavedGrideViewActivity.interstitialAd.isLoaded() ) {
                SavedGrideViewActivity.interstitialAd.show();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        // Rebuilding on each resume picks up files added or removed while the fragment was off
        // screen, and clears any selection.
        setupRecycler();
        super.onResume();
    }


    @Override
    public void onItemLongClick(int position) {
        // The position is not used; any long press enters selection mode. menu must already have
        // been set by onCreateOptionsMenu.
        selectionMode = true;

        menu.setGroupVisible(R.id.menuGroup1, true);
        menu.setGroupVisible(R.id.menuGroup2, false);

    }


    public void loadFiles(){
        // When storage is not mounted only a toast is shown. savedDir is null on a first call, so
        // the list then stays empty.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(getActivity(), "Error! No SDCARD Found!", Toast.LENGTH_LONG).show();
        }
        else {

            // A trailing separator does not change the path java.io.File resolves.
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
                    // The suffix test is case sensitive, so photo.jpg is listed but photo.JPG is
                    // skipped.
                    if(filename.endsWith(".jpg") || filename.endsWith(".png")
                            || filename.endsWith(".gif")|| filename.endsWith(".jpeg")  ){
                        MediaItem mi = new MediaItem();
                        mi.setPath(path);
                        mi.setName(filename);
                        mi.setSelected(false);
                        mediaItems.add(mi);


                    }
                }

            }
        }


    }

    public void confirmDelete(){

        // Counts selected items only for the dialog text; the Yes handler scans the list again.
        int n = 0;
        for( int i=0; i<mediaItems.size(); i++ ) {
            if( mediaItems.get(i).isSelected() )
                n++;
        }

        deleteDialog = new AlertDialog.Builder(getActivity()).create();
        deleteDialog.setTitle("Confirm");
        deleteDialog.setMessage("Are you sure to delete "+ n +" Images ?");
        deleteDialog.setCancelable(true);
        deleteDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // getButton returns the buttons only after the dialog is shown, so their colors
                // are set in the show listener.
                deleteDialog.getButton( AlertDialog.BUTTON_NEGATIVE ).setTextColor( getResources().getColor(R.color.colorPrimary) ) ;
                deleteDialog.getButton( AlertDialog.BUTTON_POSITIVE ).setTextColor( getResources().getColor(R.color.colorPrimary) ) ;
            }
        });
        deleteDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {


                // After a removal, i-- makes the loop look again at the item that shifted into
                // slot i. For example, with items 2 and 3 selected, deleting 2 moves 3 into slot
                // 2, and the next pass checks slot 2. notifyItemRemoved runs before the decrement,
                // so it reports the real index. Files that fail to delete stay in the list until
                // the rebuild below.
                boolean failed = false;
                for( int i=0; i<mediaItems.size(); i++ ) {
                    String path = mediaItems.get(i).getPath();
                    if( !mediaItems.get(i).isSelected() )
                        continue;
                    File imageFile = new File(path);
                    if( imageFile.delete() ) {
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


                // A confirmed delete advances the same click counter as menu selections.
                if( shouldShowInterstitial(getActivity())){

                    if ( SavedGrideViewActivity.interstitialAd.isLoaded() ) {
                        SavedGrideViewActivity.interstitialAd.show();
                    }
                }

                // Reloads from disk so the grid matches the folder, and also resets selectionMode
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


    /**
     * Reads the stored counter. Once it has reached 13 it resets it to 0 and returns true;
     * otherwise it stores it plus one and returns false. Starting from 0, thirteen calls return
     * false and raise it to 13, and the fourteenth returns true. The videos fragment uses the same
     * key, so both tabs advance one shared count.
     */
    public boolean shouldShowInterstitial(Context context) {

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
     * Binds a banner ad to the adview in the given layout; onCreateView calls it before the grid
     * is set up.
     */
    private void loadAd(View rootView){
        AdView mAdView = rootView.findViewById(R.id.adview);
        AdManager.loadBannerWithTestDevice(getActivity(), mAdView);
    }


}
