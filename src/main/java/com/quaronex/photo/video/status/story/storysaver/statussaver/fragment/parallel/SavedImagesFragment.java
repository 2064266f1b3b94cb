/*
 * Shows the image files in one fixed external-storage folder as a three-column grid, and lets the
 * user share or delete the selected ones. onCreateView inflates the layout, loads a banner and
 * calls setupRecycler, which rebuilds the items list through loadFiles and attaches a new
 * ImageGridAdapter. onResume repeats this, so the grid is reread from disk whenever the fragment
 * resumes. A long press switches the options menu to menuGroup1, and close, a delete or a reload
 * switch it back to menuGroup2. Menu ids not handled earlier in onOptionsItemSelected, and each
 * confirmed delete, count toward an interstitial ad through shouldShowAd.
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
import android.widget.Button;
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

public class SavedImagesFragment extends Fragment implements ImageGridAdapter.ItemLongClickListener {
    /**
     * Key under which newInstance stores the tab position; SavedVideosFragment.newInstance writes
     * its position under this same key.
     */
    public static final String TAB_POSITION_KEY = "tab_position";

    ImageGridAdapter imageAdapter;
    File directory;

    File[] files;
    /**
     * Replaced by each loadFiles call; share, the delete count and the delete loop all read each
     * item's selected flag from this list.
     */
    ArrayList<MediaItem> items;
    Context context;
    Menu menu;
    AlertDialog dialog;
    /**
     * Set by a long press and cleared by close or setupRecycler; onCreateOptionsMenu reads it to
     * choose the visible group when the menu is rebuilt.
     */
    boolean selectionMode;
    RecyclerView recyclerView;
    View view;
    /**
     * Folder that loadFiles scans; SavedVideosFragment scans the same folder and keeps only video
     * extensions from it.
     */
    File storageDir = new File(Environment.getExternalStorageDirectory() + "/StorySaver/Parallel WhatsApp/");
    private UriCallback listener;

    public static SavedImagesFragment newInstance(int position) {
        SavedImagesFragment fragment = new SavedImagesFragment();
        Bundle args = new Bundle();
        args.putInt(TAB_POSITION_KEY, position);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Forwards the URI only when a callback has been set, so it does nothing while listener is
     * null.
     */
    public void notifyUri(Uri uri) {
        if (listener != null) {
            listener.notifyUri(uri);
        }
    }

    /**
     * Must run after onCreateView has set view. Each call reloads from disk and replaces the
     * adapter, so any earlier selection state is dropped and the menu leaves selection mode.
     */
    public void setupRecycler() {
        selectionMode = false;
        // The menu holds the groups of the tab on screen only.
        if (menu != null && isMenuVisible()) {
            menu.setGroupVisible(R.id.menuGroup1, false);
            menu.setGroupVisible(R.id.menuGroup2, true);
        }
        loadFiles();
        recyclerView = view.findViewById(R.id.imgGridRecyclerView);
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // Because loadFiles has just built new items with selected set to false, the new adapter
        // starts with nothing selected.
        imageAdapter = new ImageGridAdapter(getActivity(), items, 387);

        recyclerView.setAdapter(imageAdapter);
        imageAdapter.setListener(this);

    }


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Without this call, Android does not call this fragment's onCreateOptionsMenu and
        // onOptionsItemSelected.
        setHasOptionsMenu(true);
        context = getActivity().getApplicationContext();


        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu1, MenuInflater inflater) {
        getActivity().getMenuInflater().inflate(R.menu.menu_saved_images_fragment, menu1);
        // The menu is stored so that long presses, close and delete can later switch its groups.
        menu = menu1;
        // When the menu is rebuilt during selection mode, the stored flag restores the selection
        // group instead of the default one.
        if (selectionMode) {
            menu.setGroupVisible(R.id.menuGroup1, true);
            menu.setGroupVisible(R.id.menuGroup2, false);
        } else {
            super.onCreateOptionsMenu(menu, inflater);
            menu.setGroupVisible(R.id.menuGroup1, false);
            menu.setGroupVisible(R.id.menuGroup2, true);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_saved_images, container, false);
        loadAd(view);
        setupRecycler();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();


        if (id == R.id.action_delete) {


            confirmDelete();

            return true;
        }
        if (id == R.id.action_rate_us) {
            AppUtils.rateApp(getContext());
            return true;
        }
        if (id == R.id.action_share) {


            // If nothing is selected, the list stays empty and the chooser still opens with no
            // streams.
            ArrayList<Uri> images = new ArrayList<Uri>();

            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).isSelected()) {
                    File file = new File(items.get(i).getPath());
                    // Uses the package name as the FileProvider authority; getUriForFile throws
                    // IllegalArgumentException for a file outside the provider's configured paths.
                    images.add(FileProvider.getUriForFile(getActivity(), getActivity().getPackageName(), file));

                }
            }

            Intent i = new Intent(Intent.ACTION_SEND_MULTIPLE);

            i.setType("image/*");
            i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
            i.putParcelableArrayListExtra(Intent.EXTRA_STREAM, images);
            // Lets the app chosen from the chooser read the content URIs it receives.
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(i, "Choose one..."));
            return true;
        }


        if (id == R.id.action_share_this_app) {
            AppUtils.shareApp(getActivity());
            return true;
        }
        if (id == R.id.action_select_all) {
            imageAdapter.toggleSelectAll();
            return true;
        }

        // This branch has no return, so close also reaches the ad check below and the superclass
        // call.
        if (id == R.id.action_close) {
            menu.setGroupVisible(R.id.menuGroup1, false);
            menu.setGroupVisible(R.id.menuGroup2, true);
            selectionMode = false;
            imageAdapter.deselectAll();
        }
        // Reached only by close and by ids not matched above; share, delete, select all, rate and
        // share-app return before this point.
        if (shouldShowAd(getActivity())) {
            if (SavedGrideViewActivity.interstitialAd.isLoaded()) {
                SavedGrideViewActivity.interstitialAd.show();
            }
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onResume() {
        // Rereads the folder on every resume, so files changed elsewhere appear; this also clears
        // any selection that was in progress.
        setupRecycler();


        super.onResume();
    }

    @Override
    public void onItemLongClick(int position) {
        selectionMode = true;
        // The adapter reports a position, but only the menu mode changes here.
        menu.setGroupVisible(R.id.menuGroup1, true);
        menu.setGroupVisible(R.id.menuGroup2, false);

    }

    public void loadFiles() {
        // When storage is not mounted, directory keeps its earlier value, which is null on the
        // first call, so the list then ends up empty.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(getActivity(), "Error! No SDCARD Found!", Toast.LENGTH_LONG).show();
        } else {
            directory = new File(this.storageDir + File.separator);
        }
        // Get all files in directory
        items = new ArrayList<MediaItem>();
        if (this.directory != null && this.directory.isDirectory()) {
            files = directory.listFiles();

            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    String path = files[i].getAbsolutePath();
                    String fname = files[i].getName();


                    // The case-sensitive match keeps only these four extensions, so a.JPG and
                    // a.mp4 are both skipped.
                    if (fname.endsWith(".jpg") || fname.endsWith(".png") || fname.endsWith(".gif")
                            || fname.endsWith(".jpeg")) {

                        MediaItem item = new MediaItem();
                        item.setPath(path);
                        item.setName(fname);
                        item.setSelected(false);
                        items.add(item);

                    }
                }
            }
        }
    }


    public void confirmDelete() {
        // The count is used only for the dialog text; the Yes handler reads the flags again.
        int count = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isSelected()) {
                count += 1;
            }
        }


        dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.setTitle("Confirm");
        dialog.setMessage("Are you sure to delete " + count + " Images ?");
        dialog.setCancelable(true);

        // The dialog's buttons exist only after it is shown, which is why they are recoloured in
        // this listener.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                negativeButton.setTextColor(getResources().getColor(R.color.colorPrimary));


                Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                positiveButton.setTextColor(getResources().getColor(R.color.colorPrimary));
            }
        });


        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                // After a removal the next item shifts into pos, so pos-- makes the loop check it.
                // For example, with items 2 and 3 selected, removing 2 moves the old 3 to index 2,
                // and the loop re-checks index 2. A failed delete leaves the item in place until
                // the reload below.
                boolean failed = false;
                for (int pos = 0; pos < items.size(); pos++) {
                    String path = items.get(pos).getPath();
                    if (items.get(pos).isSelected()) {
                        File file = new File(path);
                        if (file.delete()) {
                            items.remove(pos);
                            // The menu leaves selection mode only after at least one file is
                            // actually deleted.
                            menu.setGroupVisible(R.id.menuGroup1, false);
                            menu.setGroupVisible(R.id.menuGroup2, true);
                            imageAdapter.notifyItemRemoved(pos);
                            pos--;


                        } else {
                            failed = true;
                        }
                    }

                }
                if (shouldShowAd(getActivity())) {
                    if (SavedGrideViewActivity.interstitialAd.isLoaded()) {
                        SavedGrideViewActivity.interstitialAd.show();
                    }
                }
                // Rebuilding from disk drops the selection on items whose delete failed and brings
                // the adapter back in step with the folder.
                setupRecycler();
                Toast.makeText(getContext(), failed ? "Something went wrong" : "Sucessfully deleted", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                dialog.dismiss();
            }
        });

        dialog.show();
        dialog.getWindow().setGravity(Gravity.CENTER);
    }


    /**
     * Keeps a counter under clickCount in AppUtils storage. Starting from 0, calls that read 0
     * through 12 store the value plus one and return false. The call that reads 13 resets it to 0
     * and returns true, so one call in fourteen shows the ad.
     */
    public boolean shouldShowAd(Context context) {


        int defaultCount = 13;
        int clickCount = AppUtils.getInt(context, "clickCount");
        AppUtils.getInt(context, "defaultCount");
        if (clickCount >= defaultCount) {
            AppUtils.putInt(context, "clickCount", 0);


            return true;
        }

        AppUtils.putInt(context, "clickCount", clickCount + 1);

        return false;
    }

    /**
     * Fills the adview in the inflated layout through AdManager; it runs once for each
     * onCreateView.
     */
    private void loadAd(View view) {
        AdView adView = view.findViewById(R.id.adview);
        AdManager.loadBannerWithTestDevice(getActivity(), adView);
    }

    /**
     * Implemented by whoever receives URIs from notifyUri; nothing shown here sets listener.
     */
    public interface UriCallback {
        void notifyUri(Uri uri);
    }
}
