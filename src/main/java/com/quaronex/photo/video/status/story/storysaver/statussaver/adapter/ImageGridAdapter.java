/*
 * Binds a RecyclerView grid of square image thumbnails from a list of MediaItem entries and
 * manages a multi-select mode over them. A long press calls selectItem, which sets
 * checkboxVisibility to VISIBLE and marks the pressed item. While the boxes are visible, taps
 * toggle them and the checkbox listener writes the state back into items; otherwise a tap opens a
 * gallery activity chosen by galleryType. The select, deselect and delete methods rewrite the same
 * items list and then refresh the whole grid, and a persisted click counter shared with
 * VideoPlayer by key advances on taps and confirmed deletes.
 */
package com.quaronex.photo.video.status.story.storysaver.statussaver.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdView;
import com.quaronex.photo.video.status.story.storysaver.statussaver.R;
import com.quaronex.photo.video.status.story.storysaver.statussaver.activity.RecentImageGalleryActivity;
import com.quaronex.photo.video.status.story.storysaver.statussaver.activity.SavedImageGalleryActivity;
import com.quaronex.photo.video.status.story.storysaver.statussaver.extras.AppUtils;
import com.quaronex.photo.video.status.story.storysaver.statussaver.extras.SmoothCheckBox;
import com.quaronex.photo.video.status.story.storysaver.statussaver.model.MediaItem;

import java.io.File;
import java.util.ArrayList;

public class ImageGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int VIEW_TYPE_ITEM = 0;
    private static final int VIEW_TYPE_AD = 1;
    private static final int VIEW_TYPE_HEADER = 2;

    /**
     * GONE outside selection mode and VISIBLE inside it; onBindViewHolder applies it to each row
     * and uses it to decide whether a tap toggles or opens a gallery.
     */
    int checkboxVisibility = View.GONE;
    boolean allSelected;
    int selectedCount;
    /**
     * Null after the one-argument constructor: getItemCount then returns 0, but the selection and
     * delete methods would throw NullPointerException.
     */
    ArrayList<MediaItem> items;
    Toolbar toolbar;
    ItemLongClickListener listener;
    /**
     * Picks the gallery a tap opens: 72 and 387 are handled, and any other value opens nothing.
     */
    int galleryType;
    private Context context;

    /**
     * Leaves items null and galleryType 0.
     */
    public ImageGridAdapter(Context context) {
        this.context = context;
    }

    // hides the checkboxes and unselects every item
    public void deselectAll() {
        checkboxVisibility = View.GONE;

        for (int i = 0; i < items.size(); i++) {
            MediaItem fileModel = new MediaItem();
            fileModel.setPath(items.get(i).getPath());
            fileModel.setName(items.get(i).getName());
            fileModel.setSelected(false);
            // Each item is replaced by a fresh MediaItem that carries over only the path and name,
            // with the new selected flag.
            items.set(i, fileModel);
        }
        notifyDataSetChanged();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Unlike deselectAll, clears the flag on the existing objects in place and also resets
     * allSelected and selectedCount.
     */
    public void clearSelection() {
        for (MediaItem file : items) {
            file.selected = false;
        }
        allSelected = false;
        checkboxVisibility = View.GONE;
        selectedCount = 0;
        notifyDataSetChanged();
    }

    /**
     * Selects all items unless every one is already selected, in which case it clears them all;
     * with 3 of 5 selected, all 5 end up selected. An empty list counts as all selected, so
     * nothing changes, and checkboxVisibility is left untouched.
     */
    public void toggleSelectAll() {
        int selectedCount = 0;

        for (int i = 0; i < items.size(); i++) {

            if (items.get(i).isSelected()) {
                selectedCount++;
            }
        }

        if (selectedCount == items.size()) {
            for (int i = 0; i < items.size(); i++) {
                MediaItem fileModel = new MediaItem();
                fileModel.setPath(items.get(i).getPath());
                fileModel.setName(items.get(i).getName());
                fileModel.setSelected(false);
                items.set(i, fileModel);
            }
        } else {
            for (int i = 0; i < items.size(); i++) {
                MediaItem fileModel = new MediaItem();
                fileModel.setPath(items.get(i).getPath());
                fileModel.setName(items.get(i).getName());
                fileModel.setSelected(true);
                items.set(i, fileModel);
            }

        }
        notifyDataSetChanged();
    }

    /**
     * Marks every item selected without changing checkboxVisibility, so the boxes show only if
     * selection mode is already on.
     */
    public void selectAll() {
        for (int i = 0; i < items.size(); i++) {
            MediaItem fileModel = new MediaItem();
            fileModel.setName(items.get(i).getName());
            fileModel.setPath(items.get(i).getPath());
            fileModel.setSelected(true);
            items.set(i, fileModel);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder returns an ImageViewHolder for every view
        // type. context must be an Activity, since its window manager supplies the screen width.
        final ImageViewHolder imageHolder = (ImageViewHolder) holder;
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay()
                .getMetrics(displaymetrics);
        int screenWidth = displaymetrics.widthPixels;

        MediaItem fileModel = items.get(position);
        String path = fileModel.getPath();
        final String fileName = fileModel.getName();
        Boolean isSelected = fileModel.isSelected();


        // A row whose item has no path skips all binding and keeps what the recycled view showed.
        // Thumbnails fit three columns after 10 px is taken off the width: a 1080 px screen gives
        // (1080 - 10) / 3 = 356 px squares, center-cropped.
        if (path != null) {
            //load image
            Glide.with(context)
                    .load(new File(path))
                    .apply(RequestOptions.overrideOf((screenWidth - 10) / 3, (screenWidth - 10) / 3))
                    .apply(RequestOptions.centerCropTransform())
                    .apply(RequestOptions.noAnimation())
                    .into(imageHolder.image);

            imageHolder.checkBox.setVisibility(checkboxVisibility);
            // The recycled box may still carry another row's listener: clear it before setting.
            imageHolder.checkBox.setOnCheckedChangeListener((SmoothCheckBox.OnCheckedChangeListener) null);
            // setChecked runs while no listener is attached, so restoring the bound state doesn't
            // write back into items.
            imageHolder.checkBox.setChecked(isSelected);
            imageHolder.checkBox.setTag(path);

            // A long press enters selection mode through selectItem and then notifies the
            // listener; any exception, such as no listener being set, is only logged. Returning
            // true consumes the press, so the tap handler doesn't also run.
            imageHolder.image.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    try {
                        selectItem(position, View.VISIBLE);
                        listener.onItemLongClick(position);
                    } catch (Exception e) {
                        Log.e("Exception in filemodel array list", "");
                    }

                    return true;
                }
            });

            if (checkboxVisibility == View.VISIBLE) {

                // Attached only while in selection mode. The item at the position captured at bind
                // time is replaced with one that carries the path, the name and the new state.
                imageHolder.checkBox.setOnCheckedChangeListener(new SmoothCheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked) {
                        MediaItem fileModel = new MediaItem();

                        fileModel.setPath(items.get(position).getPath());
                        fileModel.setName(items.get(position).getName());
                        if (isChecked) {
                            fileModel.setSelected(true);
                            items.set(position, fileModel);
                        } else {
                            fileModel.setSelected(false);
                            items.set(position, fileModel);
                        }
                    }
                });
            }

            imageHolder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each tap advances the persisted click counter shared with VideoPlayer.
                    shouldShowInterstitial(context);

                    // In selection mode a tap toggles the box, which fires the checkbox listener
                    // and so updates items.
                    if (checkboxVisibility == View.VISIBLE) {
                        if (imageHolder.checkBox.isChecked()) {
                            imageHolder.checkBox.setChecked(false);
                        } else {
                            imageHolder.checkBox.setChecked(true);
                        }
                    } else if (galleryType == 72) {
                        // recent statuses
                        Intent intent = new Intent(context, RecentImageGalleryActivity.class);
                        // The gallery receives the file name, its grid position and the parent
                        // folder in which to find the file.
                        intent.putExtra("fileName", fileName);
                        intent.putExtra("filePosition", position);
                        intent.putExtra("folder", new File(path).getParent());
                        context.startActivity(intent);
                    } else if (galleryType == 387) {
                        // saved images
                        Intent intent = new Intent(context, SavedImageGalleryActivity.class);
                        intent.putExtra("fileName", fileName);
                        intent.putExtra("filePosition", position);
                        intent.putExtra("folder", new File(path).getParent());
                        context.startActivity(intent);
                    }
                }
            });

        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row inflates the same image layout, whatever viewType is.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.custom_row_for_image_recycler, parent, false);
        ImageViewHolder holder = new ImageViewHolder(v);

        return holder;
    }

    public void setListener(ItemLongClickListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the checkbox visibility, marks the item at position as selected and rebinds every row
     * so all boxes take the new visibility. The long-press handler passes View.VISIBLE to enter
     * selection mode.
     */
    public void selectItem(int position, int checkVisibility) {
        checkboxVisibility = checkVisibility;

        MediaItem fileModel = new MediaItem();
        fileModel.setPath(items.get(position).getPath());
        fileModel.setName(items.get(position).getName());
        fileModel.setSelected(true);
        items.set(position, fileModel);

        notifyDataSetChanged();
    }

    public ImageGridAdapter(Context context, ArrayList<MediaItem> items, int galleryType) {
        this.context = context;
        // The list is kept by reference, so removals and replacements here change the caller's
        // list.
        this.items = items;
        this.galleryType = galleryType;
    }

    public void deleteSelected() {
        // which check boxes are selected

        int selectedCount = 0;
        for (int i = 0; i < items.size(); i++) {

            if (items.get(i).isSelected()) {
                selectedCount++;

            }
        }

        new AlertDialog.Builder(context)
                .setTitle("Confirm")
                .setMessage("Are you sure to delete " + selectedCount + " Images ?")
                .setCancelable(true)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        // Confirmed deletes also advance the shared click counter.
                        shouldShowInterstitial(context);

                        for (int i = 0; i < items.size(); i++) {

                            String path = items.get(i).getPath();
                            Boolean isSelected = items.get(i).isSelected();

                            if (isSelected) {

                                File file = new File(path);
                                // Only items whose file delete() removes leave the list; after a
                                // failed delete the item stays in place, still selected.
                                if (file.delete()) {
                                    items.remove(i);
                                    notifyItemRemoved(i);
                                    // the next item has moved into this index
                                    i--;
                                }
                            }
                        }
                       // Rebinds everything after the per-row removals, so the remaining rows get
                       // listeners with their new positions.
                       notifyDataSetChanged();
                    }

                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();

                    }
                })
                .show();
    }

    /**
     * Uses the same counter as VideoPlayer with a threshold of 15: from 0, calls 1 to 15 increment
     * it, and the 16th returns true and resets it to 0.
     */
    public boolean shouldShowInterstitial(Context context) {
        //default value is false
        boolean shouldShow = false;
        //get the current number of clicks
        int clickCount = AppUtils.getInt(context, "clickCount");

        AppUtils.getInt(context, "defaultCount");

        if (clickCount >= 15) {
            AppUtils.putInt(context, "clickCount", 0);
            shouldShow = true;
        } else {
            clickCount = clickCount + 1;
            AppUtils.putInt(context, "clickCount", clickCount);
        }
        return shouldShow;
    }

    /**
     * Receives the position of a long-pressed row after selectItem has marked it.
     */
    public interface ItemLongClickListener {
        void onItemLongClick(int position);
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        SmoothCheckBox checkBox;

        public ImageViewHolder(View v) {
            super(v);
            image = v.findViewById(R.id.img);
            checkBox = v.findViewById(R.id.chkbox);
        }
    }

    public class AdViewHolder extends RecyclerView.ViewHolder {

        AdView adView;

        public AdViewHolder(View v) {
            super(v);
            adView = v.findViewById(R.id.adview);
        }
    }

}
