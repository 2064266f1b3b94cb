/*
 * Shows the images saved in the StorySaver folder on external storage as a three-column grid and
 * lets the user share or delete a selection of them. loadMedia rebuilds mediaItems from the
 * folder, and setupGrid hands that list to a fresh ImageGridAdapter. The adapter and the share and
 * delete actions all work on this same list, reading each item's selected flag. A long click
 * reported through onItemLongClick sets selectionMode and shows menuGroup1 instead of menuGroup2;
 * close, a finished delete and every setupGrid call switch back. Close, any unhandled menu item
 * and each confirmed delete advance a click counter stored through AppUtils, and that counter
 * decides when to show an interstitial ad.
 */
package com.quaronex.photo.video.status.story.storysaver.statussaver.gallery;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

public class SavedImagesFragment extends Fragment implements ImageGridAdapter.ItemLongClickListener{

    /**
     * Bundle key for the tab position; the video fragment reuses it for its own arguments.
     */
    public static final String TAB_POSITION_KEY = "tab_position";


    RecyclerView recyclerView;
    ImageGridAdapter imageAdapter;
    View rootView;


    /**
     * Rebuilt by every loadMedia call; the adapter, the share action and the delete loop all index
     * into this one list.
     */
    ArrayList<MediaItem> mediaItems;
    /**
     * Root folder scanned for saved images; loadMedia copies it into currentFolder only when
     * external storage is mounted.
     */
    File storageDir = new File(Environment.getExternalStorageDirectory() + "/StorySaver/");
    File[] files;
    File currentFolder;
    private OnUriSelectedListener listener;

    Context appContext;

    /**
     * Captured in onCreateOptionsMenu and null until then; onItemLongClick and the delete handler
     * assume it is already set.
     */
    Menu menu;
    AlertDialog dialog;

    /**
     * True while items are being picked; onCreateOptionsMenu reads it so a rebuilt menu shows the
     * matching group.
     */
    boolean selectionMode ;



    /**
     * Creates the fragment with its tab position stored in the arguments under TAB_POSITION_KEY.
     */
    public static SavedImagesFragment newInstance(int position) {
        SavedImagesFragment fragment = new SavedImagesFragment();
        Bundle args = new Bundle();
        args.putInt(TAB_POSITION_KEY, position);
        fragment.setArguments(args);
        return fragment;
    }

    public interface OnUriSelectedListener {
        public void onUriSelected(Uri uri);
    }

    /**
     * Passes the Uri on when a listener is set and does nothing otherwise.
     */
    public void forwardUri(Uri uri) {
        if (listener != null) {
            listener.onUriSelected(uri);
        }
    }

    /**
     * Rereads the folder and replaces both the list and the adapter on every call, so any
     * selection held by the previous list is dropped and the menu leaves selection mode. Called
     * from onCreateView, onResume and after a delete.
     */
    public void setupGrid() {
        selectionMode = false;
        // The menu holds the groups of the tab on screen only.
        if (menu != null && isMenuVisible()) {
            menu.setGroupVisible(R.id.menuGroup1,false);
            menu.setGroupVisible(R.id.menuGroup2,true);
        }

        loadMedia();
        recyclerView = rootView.findViewById(R.id.imgGridRecyclerView);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(gridLayoutManager);

        // Tells RecyclerView that adapter changes do not alter its own size, so it can skip a full
        // relayout on item removals.
        recyclerView.setHasFixedSize(true);

        imageAdapter = new ImageGridAdapter(getActivity(), mediaItems, 387);
        recyclerView.setAdapter(imageAdapter);

        // Registering this fragment lets the adapter report long clicks to onItemLongClick.
        imageAdapter.setListener(this);

    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Needed so the host activity calls onCreateOptionsMenu and onOptionsItemSelected for this
        // fragment.
        setHasOptionsMenu(true);
        appContext = getActivity().getApplicationContext();

        super.onCreate(savedInstanceState);
    }


    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu1, @NonNull MenuInflater inflater) {

        // Inflates with the activity's inflater; the inflater passed in is only handed to super.
        getActivity().getMenuInflater().inflate(R.menu.menu_saved_images_fragment, menu1);

        // Kept so later callbacks can switch groups without waiting for the menu to be rebuilt.
        menu = menu1;


        // Whenever the menu is recreated, this restores the groups for the current mode.
        if(selectionMode)
        {


            menu.setGroupVisible(R.id.menuGroup1,true);
            menu.setGroupVisible(R.id.menuGroup2,false);


        }else {


            super.onCreateOptionsMenu(menu, inflater);

            menu.setGroupVisible(R.id.menuGroup1,false);
            menu.setGroupVisible(R.id.menuGroup2,true);


        }

    }




    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        rootView = inflater.inflate(R.layout.fragment_saved_images, container, false);
        // The banner view lives in the inflated layout, so it can only be looked up after
        // inflation.
        loadAd(rootView);

        // setupGrid reads rootView, so it must run after inflation.
        setupGrid();
        return rootView;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

            int id = item.getItemId();


            if(id == R.id.action_delete)
            {

                // Files are deleted only after the user confirms in the dialog.
                confirmDelete();
                return true;
            } else if (id == R.id.action_rate_us) {
                AppUtils.rateApp(getContext());
                return true;
            } else if (id == R.id.action_share){




                ArrayList<Uri> uris = new ArrayList<>();


                // Collects a content Uri for each selected item; with nothing selected the chooser
                // still opens with an empty list.
                for (int i=0;i<mediaItems.size();i++)
                {
                    if(mediaItems.get(i).isSelected())
                    {




                        File file = new File(mediaItems.get(i).getPath());

                        // The authority is the package name, so a FileProvider declared with that
                        // authority must cover the StorySaver folder, or getUriForFile throws
                        // IllegalArgumentException.
                        Uri uri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName(), file);


                        uris.add(uri);




                    }
                }

                Intent i=new Intent(Intent.ACTION_SEND_MULTIPLE);

                i.setType("image/*");

                i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));

                i.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                // Grants the receiving app read access to the content Uris in the stream extra.
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(i,"Choose one..."));
                return true;

            }else if (id == R.id.action_share_this_app)
            {
                AppUtils.shareApp(getActivity());
                return true;

            }else if (id == R.id.action_select_all)
            {
                imageAdapter.toggleSelectAll();
                return true;
            }else if (id == R.id.action_close)
            {




                // Restores the normal menu and clears every item's selected flag. This branch does
                // not return, so close also goes through the ad check below.
                menu.setGroupVisible(R.id.menuGroup1,false);
                menu.setGroupVisible(R.id.menuGroup2,true);
                selectionMode = false;
                imageAdapter.deselectAll();

            }

        // Reached by close and by items no branch handles; each pass counts one click even when no
        // ad shows.
        if(shouldShowAd(getActivity()) && SavedGrideViewActivity.interstitialAd.isLoaded())
            SavedGrideViewActivity.interstitialAd.show();




        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onResume() {
        // Runs before super, so every return to this screen rereads the folder and clears any
        // selection.
        setupGrid();
        super.onResume();
    }


    @Override
    public void onItemLongClick(int position) {

        // Enters selection mode for any position; which items are chosen is read later from the
        // selected flags in mediaItems.
        selectionMode = true;

        menu.setGroupVisible(R.id.menuGroup1,true);
        menu.setGroupVisible(R.id.menuGroup2,false);

    }


    public void loadMedia() {


        // When storage is not mounted, currentFolder keeps its previous value, so a later call may
        // still list the folder found earlier; on the first call the list stays empty.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(getActivity(), "Error! No SDCARD Found!",
                    Toast.LENGTH_LONG).show();
        } else {
            currentFolder =
                    new File(storageDir + File.separator);

        }
        // A new list each time, so items from an earlier scan never carry over.
        mediaItems = new ArrayList<>();

        if (currentFolder != null && currentFolder.isDirectory()) {

            // listFiles returns null on an I/O error, which leaves the list empty.
            files = currentFolder.listFiles();

            if (files != null) {

                for (int i = 0; i < files.length; i++) {

                    String path = files[i].getAbsolutePath();

                    String name = files[i].getName();


                    // Extension matching is case-sensitive, so a file ending in .JPG is left out;
                    // every kept item starts unselected.
                    if (name.endsWith(".jpg") || name.endsWith(".png") ||
                            name.endsWith(".gif") || name.endsWith(".jpeg"))

                    {

                        MediaItem item = new MediaItem();
                        item.setPath(path);
                        item.setName(name);
                        item.setSelected(false);

                        mediaItems.add(item);

                    }

                }

            }
        }
    }


    public void confirmDelete() {

        // The count only feeds the message; the dialog still appears when it is zero.
        int count = 0;

        for(int i=0;i < mediaItems.size();i++)
        {
            if(mediaItems.get(i).isSelected())
                count ++;


        }


        dialog = new AlertDialog.Builder(getActivity()).create();
        // Setting Dialog Title
        dialog.setTitle("Confirm");


        dialog.setMessage("Are you sure to delete " +count+" Images ?");
        // Setting Cancelable
        dialog.setCancelable(true);





        // The buttons exist only once the dialog is shown, so their colors are set in onShow
        // rather than here.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                SavedImagesFragment.this.dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
                SavedImagesFragment.this.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
            }
        });


        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {




                boolean failed = false;
                // Walks the live list while removing from it, so the index must be adjusted after
                // each removal.
                for(int i=0;i < mediaItems.size();i++) {

                    String path =mediaItems.get(i).getPath();

                    if (mediaItems.get(i).isSelected()) {


                            File file = new File(path);
                            boolean deleted = file.delete();

                            if(deleted)
                            {

                                mediaItems.remove(i);
                                menu.setGroupVisible(R.id.menuGroup1,false);
                                menu.setGroupVisible(R.id.menuGroup2,true);
                                imageAdapter.notifyItemRemoved(i);
                                // Steps back because the next item has shifted into index i; with
                                // selected items at 1 and 2, removing 1 moves the old 2 to index
                                // 1, and i goes from 1 to 0, then back to 1 to check it.
                                i = i - 1;

                            }
                            else
                            {
                                // A failed delete leaves the item in the list and only changes the
                                // final toast.
                                failed = true;
                            }
                    }

                }


                if(shouldShowAd(getActivity()) && SavedGrideViewActivity.interstitialAd.isLoaded())
                    SavedGrideViewActivity.interstitialAd.show();


                // Rereads the folder so the grid matches what remains on disk, including files
                // that could not be deleted, and leaves selection mode.
                setupGrid();

                Toast toast = Toast.makeText(getContext(), failed ? "Something went wrong" : "Sucessfully deleted", Toast.LENGTH_SHORT);
                toast.show();

                dialog.dismiss();

            }
        });


        // Setting Negative "NO" Button
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        });


        // Showing Alert Message
        dialog.show();
        dialog.getWindow().setGravity(Gravity.CENTER);

    }



    /**
     * Counts calls in the "clickCount" value through AppUtils. A stored count of 13 or more is
     * reset to 0 and returns true; otherwise the count is stored plus one and false is returned,
     * so starting from 0 the fourteenth call returns true. Both fragments use the same key, so
     * clicks in either tab add to one count.
     */
    public boolean shouldShowAd(Context context)
    {
        int clicks = AppUtils.getInt(context, "clickCount");
        int specifiedCount = AppUtils.getInt(context, "defaultCount");
        if(clicks >= 13) // check any condition to show or not
        {
            AppUtils.putInt(context, "clickCount", 0);
            return true;
        }
        else
        {
            AppUtils.putInt(context, "clickCount", clicks+1);
            return false;
        }
    }

    private void loadAd(View rootView) {
        // Looks up the banner in the given view, so it needs the inflated layout.
        AdView mAdView = rootView.findViewById(R.id.adview);
        AdManager.loadBannerWithTestDevice(getActivity(), mAdView);
    }

}
