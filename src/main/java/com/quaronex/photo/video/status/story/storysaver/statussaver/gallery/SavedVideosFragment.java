/*
 * Lists the videos saved in the StorySaver folder on external storage in a three-column grid and
 * lets the user pick some to share or delete. loadMedia fills mediaItems from the folder, and
 * setupGrid wraps it in a new VideoAdapter. The share and delete actions walk the same list by
 * each item's selected flag. The adapter reports selection through onSelectionChanged, which sets
 * selectionMode and shows menuGroup1 instead of menuGroup2; close, a finished delete and setupGrid
 * switch back. Menu items that none of the handled cases catch, and each confirmed delete, advance
 * a click counter stored through AppUtils, and that counter decides when to show an interstitial
 * ad.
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
import com.quaronex.photo.video.status.story.storysaver.statussaver.adapter.VideoAdapter;
import com.quaronex.photo.video.status.story.storysaver.statussaver.model.MediaItem;
import com.quaronex.photo.video.status.story.storysaver.statussaver.extras.AdManager;
import com.quaronex.photo.video.status.story.storysaver.statussaver.extras.AppUtils;

import java.io.File;
import java.util.ArrayList;

public class SavedVideosFragment extends Fragment implements VideoAdapter.OnSelectionChangedListener{




    RecyclerView recyclerView;
    View rootView;

    /**
     * Replaced by each setupGrid call; confirmDelete and the menu handlers use whichever instance
     * is current.
     */
    VideoAdapter  videoAdapter;
    File currentFolder;

    /**
     * Rebuilt by loadMedia; the adapter, the share action and the delete loop all index into this
     * same list.
     */
    ArrayList<MediaItem> mediaItems;
    File[] files;
    /**
     * Folder scanned for saved videos; it is copied into currentFolder only when storage is
     * mounted.
     */
    File storageDir = new File(Environment.getExternalStorageDirectory() + "/StorySaver/");
    AlertDialog dialog;


    /**
     * Set in onCreateOptionsMenu and used by onSelectionChanged and the delete handler, which
     * assume it is already set.
     */
    Menu menu;
    /**
     * Read by onCreateOptionsMenu so a rebuilt menu keeps showing the group for the current mode.
     */
    boolean selectionMode ;




    /**
     * Stores the tab position under the key defined by the image fragment, so both tabs use one
     * argument name.
     */
    public static SavedVideosFragment newInstance(int position) {
        SavedVideosFragment fragment = new SavedVideosFragment();
        Bundle args = new Bundle();
        args.putInt(SavedImagesFragment.TAB_POSITION_KEY, position);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Rereads the folder and builds a new adapter on every call, so any earlier selection is
     * dropped and the menu leaves selection mode. Called from onCreateView and after a delete.
     */
    private void setupGrid() {
        selectionMode = false;
        // The menu holds the groups of the tab on screen only.
        if (menu != null && isMenuVisible()) {
            menu.setGroupVisible(R.id.menuGroup1,false);
            menu.setGroupVisible(R.id.menuGroup2,true);
        }


        loadMedia();
        recyclerView = rootView.findViewById(R.id.videoGridRecyclerView);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(gridLayoutManager);

        // Lets RecyclerView skip a full relayout when items are removed.
        recyclerView.setHasFixedSize(true);

        videoAdapter = new VideoAdapter(getActivity(), mediaItems, 999);
        recyclerView.setAdapter(videoAdapter);



        // Registers this fragment for selection callbacks from the adapter.
        videoAdapter.setSelectionListener(this);


    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {


        // Without this the activity would not call this fragment's menu callbacks.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu1, @NonNull MenuInflater inflater) {

        // Uses the activity's inflater; the incoming inflater is passed only to super.
        getActivity().getMenuInflater().inflate(R.menu.menu_saved_video_fragment, menu1);

        // Kept for later group switches from the selection and delete callbacks.
        menu = menu1;


        // Restores the groups for the current mode whenever the menu is recreated.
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

        rootView = inflater.inflate(R.layout.fragment_saved_video, container, false);
        loadAd(rootView);

        // Needs rootView, so it runs after inflation.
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


            confirmDelete();

            return true;

        } else if (id == R.id.action_rate_us) {
            AppUtils.rateApp(getContext());

            return true;
        } else if (id == R.id.action_share){


            ArrayList<Uri> uris = new ArrayList<>();


            // Collects a content Uri for each selected item; if none is selected, the chooser
            // still opens with an empty stream list.
            for (int i=0;i<mediaItems.size();i++)
            {
                if(mediaItems.get(i).isSelected())
                {


                    File file = new File(mediaItems.get(i).getPath());

                    // Uses the package name as authority, so a FileProvider declared with that
                    // authority must cover the StorySaver folder, or getUriForFile throws
                    // IllegalArgumentException.
                    Uri uri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName(), file);


                    uris.add(uri);




                }
            }

            Intent i=new Intent(Intent.ACTION_SEND_MULTIPLE);

            i.setType("video/*");

            i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));

            i.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            // Grants read access to the shared Uris to the app the user picks.
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(i,"Choose one..."));

            return true;

        } else if (id == R.id.action_close)
        {


            menu.setGroupVisible(R.id.menuGroup1,false);
            menu.setGroupVisible(R.id.menuGroup2,true);
            selectionMode = false;
            // Leaves selection mode and has the adapter hide its checkboxes; returning here keeps
            // close out of the ad check.
            videoAdapter.hideCheckboxes();
            return true;
        } else if (id == R.id.action_share_this_app)
        {
            AppUtils.shareApp(getActivity());

            return true;
        } else if (id == R.id.action_select_all)
        {
            videoAdapter.toggleSelectAll();

            return true;
        }


        // Reached only for items none of the branches above handle; each pass advances the click
        // count even when no ad is shown.
        if(shouldShowAd(getActivity()) && SavedGrideViewActivity.interstitialAd.isLoaded())
            SavedGrideViewActivity.interstitialAd.show();





        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onSelectionChanged(int position) {

        // Enters selection mode for any position; which items are chosen is read later from the
        // selected flags in mediaItems.
        selectionMode = true;

        menu.setGroupVisible(R.id.menuGroup1,true);
        menu.setGroupVisible(R.id.menuGroup2,false);

    }


    public void confirmDelete() {

        int count = 0;

        // The count is only used in the message; the dialog opens even when it is zero.
        for(int i=0;i < mediaItems.size();i++)
        {
            if(mediaItems.get(i).isSelected())
                count ++;


        }


        dialog = new AlertDialog.Builder(getActivity()).create();
        // Setting Dialog Title
        dialog.setTitle("Confirm");


        dialog.setMessage("Are you sure to delete " +count+" Video ?");
        // Setting Cancelable
        dialog.setCancelable(true);






        // The button views exist only after the dialog is shown, so they are colored in onShow.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                SavedVideosFragment.this.dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
                SavedVideosFragment.this.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
            }
        });


        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {




                boolean failed = false;
                // Walks mediaItems while removing from it, so the index must be adjusted after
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
                            videoAdapter.notifyItemRemoved(i);
                            // Steps back one so the item that moved into index i is checked next;
                            // with selected items at 0 and 1, removing 0 shifts the old 1 to index
                            // 0, and i goes from 0 to -1, then back to 0.
                            i = i - 1;

                        }
                        else
                        {
                            // The item stays in the list; only the final toast reflects the
                            // failure.
                            failed = true;
                        }


                    }

                }


                if(shouldShowAd(getActivity()) && SavedGrideViewActivity.interstitialAd.isLoaded())
                    SavedGrideViewActivity.interstitialAd.show();



                // Reloads from disk so the grid shows exactly what remains, and resets selection
                // mode.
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
 * Keeps files whose names end in .mp4, .3gp, .avi or .mkv. Matching is case-sensitive. Items get
 * a path but no name. If storage is not mounted, the list stays empty unless currentFolder was set
 * by an earlier call.
 */
public void loadMedia() {


    if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
        Toast.makeText(getActivity(), "Error! No SDCARD Found!",
                Toast.LENGTH_LONG).show();
    } else {
        currentFolder =
                new File(storageDir + File.separator);

    }


    // A new list every call, so nothing from a previous scan carries over.
    mediaItems = new ArrayList<>();




    if (currentFolder != null && currentFolder.isDirectory()) {

        // listFiles returns null on an I/O error, which leaves the list empty.
        files = currentFolder.listFiles();


        if (files != null) {

            for (int i = 0; i < files.length; i++) {

                String path = files[i].getAbsolutePath();
                String name = files[i].getName();


                if (name.endsWith(".mp4") || name.endsWith(".3gp") ||
                        name.endsWith(".avi") || name.endsWith(".mkv"))
                {

                    MediaItem item = new MediaItem();
                    item.setPath(path);
                    item.setSelected(false);

                    mediaItems.add(item);



                }

            }

        }
    }
}


    /**
     * Static here, so it needs only a Context. A stored "clickCount" of 13 or more is reset to 0
     * and returns true; otherwise the count goes up by one and false is returned, so starting from
     * 0 the fourteenth call returns true. The image fragment uses the same key, so both tabs add
     * to one count.
     */
    public static boolean shouldShowAd(Context context)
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
        // Needs the inflated layout that holds the banner view.
        AdView mAdView = rootView.findViewById(R.id.adview);
        AdManager.loadBannerWithTestDevice(getActivity(), mAdView);


    }
}
