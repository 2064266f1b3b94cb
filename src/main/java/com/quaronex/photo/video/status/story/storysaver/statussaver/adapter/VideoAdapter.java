/*
 * Shows video files as square thumbnails and supports a multi-select mode for deleting them.
 * Selection state lives in two places: the selected flag on each MediaItem, and the adapter-wide
 * checkboxVisibility. checkboxVisibility decides, for every row, whether its checkbox shows and
 * whether its change listener is attached. A long press enters selection mode through selectItem
 * and calls selectionListener; after that, taps toggle checkboxes, and each change writes a new
 * MediaItem copy back into videos. Outside selection mode a tap opens one of two player activities
 * depending on mode, and confirmDelete removes selected files from disk and from the list.
 */
package com.quaronex.photo.video.status.story.storysaver.statussaver.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdView;
import com.quaronex.photo.video.status.story.storysaver.statussaver.R;
import com.quaronex.photo.video.status.story.storysaver.statussaver.activity.SavedVideoPlayer;
import com.quaronex.photo.video.status.story.storysaver.statussaver.activity.VideoPlayer;
import com.quaronex.photo.video.status.story.storysaver.statussaver.model.MediaItem;
import com.quaronex.photo.video.status.story.storysaver.statussaver.extras.AppUtils;
import com.quaronex.photo.video.status.story.storysaver.statussaver.extras.SmoothCheckBox;

import java.io.File;
import java.util.ArrayList;

public class VideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_ITEM = 1;
    private static final int VIEW_TYPE_AD = 2;
    /**
     * 888 sends taps to VideoPlayer; any other value sends them to SavedVideoPlayer.
     */
    private int mode;
    /**
     * clearSelection resets these to false and 0; confirmDelete counts selected items itself
     * instead of using selectedCount.
     */
    boolean allSelected;
    int selectedCount;
    /**
     * Shared by all rows: GONE means browse mode, and VISIBLE means selection mode, with checkbox
     * listeners attached on the next bind.
     */
    int checkboxVisibility = View.GONE;
    /**
     * Held by reference; the selection methods replace elements with set, so the caller's list
     * holds the new MediaItem objects too.
     */
    ArrayList<MediaItem> videos;
    private Context context;

    OnSelectionChangedListener selectionListener;

    public void refresh() {
        notifyDataSetChanged();
    }

    public void clearSelection() {

        // Unlike the other selection methods, this clears the flag on the existing objects instead
        // of replacing them, and it also leaves selection mode.
        for (MediaItem v : videos) {
            v.selected = false;
        }
        allSelected = false;
        checkboxVisibility = View.GONE;
        selectedCount = 0;
        notifyDataSetChanged();
    }

    public void toggleSelectAll() {

        // Counts selected items. If all are selected, every item is replaced by an unselected
        // copy; otherwise every item is replaced by a selected copy. With 3 items of which 2 are
        // selected, all 3 end up selected. An empty list matches the all-selected case and nothing
        // changes. checkboxVisibility is left as it is.
        int check = 0;
        for (int i = 0; i < videos.size(); i++) {
            MediaItem video = videos.get(i);
            if (video.isSelected()) {
                check++;
            }
        }
        if (check == videos.size()) {
            for (int i = 0; i < videos.size(); i++) {
                MediaItem video = new MediaItem();
                video.setPath(videos.get(i).getPath());
                video.setName(videos.get(i).getName());
                video.setSelected(false);
                // The replacement carries the path, the name and the flag.
                videos.set(i, video);
            }
        } else {
            for (int i = 0; i < videos.size(); i++) {
                MediaItem video = new MediaItem();
                video.setPath(videos.get(i).getPath());
                video.setName(videos.get(i).getName());
                video.setSelected(true);
                videos.set(i, video);
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Selects every item without changing checkboxVisibility, so checkboxes appear only if
     * selection mode is already on.
     */
    public void selectAll() {
        for (int i = 0; i < videos.size(); i++) {
            MediaItem video = new MediaItem();
            video.setPath(videos.get(i).getPath());
            video.setName(videos.get(i).getName());
            video.setSelected(true);
            videos.set(i, video);
        }

        notifyDataSetChanged();
    }

    public class AdViewHolder extends RecyclerView.ViewHolder {

        AdView adView;

        public AdViewHolder(@NonNull View itemView) {
            super(itemView);

            adView = itemView.findViewById(R.id.adview);
        }
    }

    @Override
    public int getItemCount() {
        return videos != null ? videos.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // The cast holds because onCreateViewHolder builds a VideoViewHolder for every view type.
        VideoViewHolder v = (VideoViewHolder) holder;

        // context must be an Activity for this cast; the screen width in pixels sets the thumbnail
        // size.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay()
                .getMetrics(displayMetrics);
        int measuredWidth = displayMetrics.widthPixels;


        MediaItem model = videos.get(position);
        String path = model.getPath();
        Boolean selected = model.isSelected();


            // A null path skips the whole body, so that row gets no image, checkbox state or
            // listeners from this bind.
            if (path != null) {

                // Each thumbnail is decoded at (width - 10) / 3 pixels square and center-cropped;
                // on a 1080-pixel-wide screen that is 356 by 356.
                Glide.with(context)
                        .load(new File(path))


                        .apply(RequestOptions.overrideOf((measuredWidth - 10) / 3, (measuredWidth - 10) / 3))
                        .apply(RequestOptions.centerCropTransform())
                        .apply(RequestOptions.noAnimation())
                        .into(v.thumbnail);


                // Visibility and checked state are set on every bind because holders are recycled
                // between rows; the listener of the row the holder showed before is cleared first.
                v.checkBox.setVisibility(checkboxVisibility);
                v.checkBox.setOnCheckedChangeListener((SmoothCheckBox.OnCheckedChangeListener) null);
                v.checkBox.setChecked(selected);
                v.checkBox.setTag(path);

                // A long press always selects this row and puts every row into selection mode, and
                // the rebind that selectItem triggers attaches the checkbox listeners. Any
                // exception, including one from an unset selectionListener, is caught and logged.
                // Returning true consumes the long press so it does not also fire the click
                // listener.
                v.thumbnail.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {

                        try {

                            selectItem(position, View.VISIBLE);
                            selectionListener.onSelectionChanged(position);

                        } catch (Exception e) {

                            Log.e("Exception in filemodel array list", "");
                        }
                        return true;
                    }
                });

                // Attached only in selection mode. Each change replaces the item at this position
                // with a copy holding the path, the name and the new flag.
                if (checkboxVisibility == View.VISIBLE) {
                    v.checkBox.setOnCheckedChangeListener(new SmoothCheckBox.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked) {

                            // position is the one captured at bind time; every
                            // notifyDataSetChanged rebinds the row and installs a fresh listener
                            // while selection mode is on.
                            MediaItem video = new MediaItem();
                            video.setPath(videos.get(position).getPath());
                            video.setName(videos.get(position).getName());

                            if (isChecked) {

                                video.setSelected(true);
                                videos.set(position, video);
                            } else {
                                video.setSelected(false);
                                videos.set(position, video);

                            }
                        }
                    });
                }

                v.thumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Every tap advances the stored count, including taps in selection mode.
                        shouldShowInterstitial(context);

                        // In selection mode a tap flips the checkbox, which fires the listener
                        // above and updates the item's flag in videos.
                        if (checkboxVisibility == View.VISIBLE) {
                            if (v.checkBox.isChecked()) {
                                v.checkBox.setChecked(false);
                            } else {
                                v.checkBox.setChecked(true);
                            }
                        } else {

                            // Both players get the same two extras, path and name, read from the
                            // list at tap time.
                            if (mode == 888) {

                                Intent intent = new Intent(context, VideoPlayer.class);
                                intent.putExtra("VplayPath", videos.get(position).getPath());
                                intent.putExtra("VplayName", videos.get(position).getName());
                                context.startActivity(intent);

                            }else {
                                Intent intent = new Intent(context, SavedVideoPlayer.class);
                                intent.putExtra("VplayPath", videos.get(position).getPath());
                                intent.putExtra("VplayName", videos.get(position).getName());
                                context.startActivity(intent);
                            }

                        }
                    }
                });
            }


    }

    /**
     * Uses the same counting rule and the same "clickCount" key as ImageAdapter: a count of 15 or
     * more resets it to 0 and returns true, and anything lower is stored as count + 1 and returns
     * false.
     */
    public boolean shouldShowInterstitial(Context context) {
        int clickCount = AppUtils.getInt(context, "clickCount");
        AppUtils.getInt(context, "defaultCount");
        if (clickCount >= 15) {
            AppUtils.putInt(context, "clickCount", 0);
            return true;
        } else {
            AppUtils.putInt(context, "clickCount", clickCount + 1);
            return false;
        }


    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@Nullable ViewGroup parent, int viewType) {

        // viewType is not consulted; every row uses the video layout and a VideoViewHolder.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.custom_row_for_video_recycler, parent, false);
        RecyclerView.ViewHolder myViewHolder = new VideoViewHolder(v);


        return myViewHolder;

    }

    public class VideoViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        SmoothCheckBox checkBox;

        public VideoViewHolder(@NonNull View itemView) {
            super(itemView);

            thumbnail = itemView.findViewById(R.id.img);
            checkBox = itemView.findViewById(R.id.chkbox);

        }
    }

    public VideoAdapter(Context context) {
        this.context = context;
    }

    /**
     * Stores count under "arrayListCount" in the private "PrefData" preferences; apply writes to
     * disk in the background, but reads in the same process see the new value at once.
     */
    public void saveVideoCount(int count) {
        SharedPreferences preferences = context.getSharedPreferences("PrefData", Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = preferences.edit();
        mEditor.putInt("arrayListCount", count);
        mEditor.apply();
    }

    public void hideCheckboxes() {
        // Leaves selection mode and unselects every item by replacing it with an unselected copy;
        // unlike clearSelection, it does not touch allSelected or selectedCount.
        checkboxVisibility = View.GONE;

        for (int i = 0; i < videos.size(); i++) {
            MediaItem video = new MediaItem();
            video.setPath(videos.get(i).getPath());
            video.setName(videos.get(i).getName());
            video.setSelected(false);
            videos.set(i, video);
        }

        notifyDataSetChanged();
    }

    public VideoAdapter(Context context, ArrayList<MediaItem> videos, int mode) {
        this.context = context;
        this.videos = videos;
        this.mode = mode;
    }

    public void setSelectionListener(OnSelectionChangedListener l) {
        selectionListener = l;

    }

    /**
     * Called after a long press with the pressed row's index, once selectItem has updated the list
     * and requested a rebind.
     */
    public interface OnSelectionChangedListener {
        void onSelectionChanged(int position);
    }

    /**
     * visibility is a View visibility constant. notifyDataSetChanged rebinds every row so that all
     * checkboxes take the new visibility.
     */
    public void selectItem(int position, int visibility) {
        checkboxVisibility = visibility;
        // The row is always set to selected, never toggled, so long-pressing a row that is already
        // selected keeps it selected.
        MediaItem video = new MediaItem();
        video.setPath(videos.get(position).getPath());
        video.setName(videos.get(position).getName());
        video.setSelected(true);
        videos.set(position, video);
        notifyDataSetChanged();
    }

    /**
     * The count is taken when the dialog is built, but Ok deletes whichever files are selected at
     * click time. Deleted entries leave videos; files that fail to delete stay listed.
     */
    public void confirmDelete() {
        // This local shadows the selectedCount field, which stays unchanged.
        int selectedCount = 0;
        for (int i = 0; i < videos.size(); i++) {
            if (videos.get(i).isSelected()) {
                selectedCount++;
            }
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        alertDialogBuilder
                .setTitle("Confirm")
                .setMessage("Are you sure to delete " + selectedCount + " Videos ?")
                .setCancelable(true)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Advances the stored count once for each confirmed delete.
                        shouldShowInterstitial(context);

                        // Take A and B selected and C not: A is deleted and removed at index 0, i
                        // steps back so that B, now at index 0, is checked next, and then C at
                        // index 1 is skipped.
                        for (int i = 0; i < videos.size(); i++) {
                            String path = videos.get(i).getPath();

                            if (videos.get(i).isSelected()) {
                                File file = new File(path);
                                if (file.delete()) {
                                    videos.remove(i);
                                    // the next item has moved into this index
                                    i--;
                                }
                            }
                        }
                        // Rebinds all rows; checkboxVisibility is unchanged, so the adapter stays
                        // in selection mode after a delete.
                        notifyDataSetChanged();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel only closes the dialog; selection flags and mode stay as they
                        // were.
                        dialog.dismiss();
                    }
                }).show();
    }


}
