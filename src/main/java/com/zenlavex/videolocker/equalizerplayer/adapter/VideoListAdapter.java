/*
 * A RecyclerView adapter that lists videos mixed with ad rows, and lets the user play,
 * multi-select, share, delete, hide or inspect each video. Items whose type is 1 bind as video
 * rows with a thumbnail, name, size and duration; every other type becomes an ad row. Selection
 * state is kept in two places that must agree: the selected flag on each VideoItem and the shared
 * MyApplication.selectedVideos list. Changes in selection are reported to VideoListActivity by
 * sending an empty message to its static selectionHandler, and other code can drive this adapter
 * through its own static selectionHandler.
 */
package com.zenlavex.videolocker.equalizerplayer.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.zenlavex.videolocker.equalizerplayer.MainActivity.HideVideosTask;
import com.zenlavex.videolocker.equalizerplayer.MyApplication;
import com.zenlavex.videolocker.equalizerplayer.PlayerActivity;
import com.zenlavex.videolocker.equalizerplayer.R;
import com.zenlavex.videolocker.equalizerplayer.Utils.BannerAds;
import com.zenlavex.videolocker.equalizerplayer.Utils.FileDeleteTask;
import com.zenlavex.videolocker.equalizerplayer.VideoListActivity;
import com.zenlavex.videolocker.equalizerplayer.model.VideoItem;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Hands out two view types, 1 for video rows and 2 for ad rows, and builds a matching holder for
 * each.
 */
public class VideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    /**
     * Used for Glide, starting PlayerActivity, dialogs, the popup menu and loading ads.
     */
    private Activity activity;
    /**
     * The same list object the caller passed in, since the constructor keeps the reference rather
     * than copying it.
     */
    private ArrayList<VideoItem> videos;
    /**
     * When true, tapping a row toggles its selection instead of opening the player.
     */
    private boolean selectionMode;
    /**
     * Static, so each new adapter overwrites it and only the most recently built adapter answers
     * its messages.
     */
    public static Handler selectionHandler;
    public VideoListAdapter(Activity activity, final ArrayList<VideoItem> items){
        this.activity=activity;
        this.videos =items;

        // A message with what 100 selects every video row. Any other message clears all selections
        // and leaves selection mode.
        selectionHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                if (message.what == 100) {
                    selectionMode = true;

                    // The shared list is emptied first so that select-all does not add duplicates
                    // of items selected earlier.
                    MyApplication.selectedVideos.clear();
                    // The loop is bounded by items and indexes videos, which is safe because both
                    // names refer to the same list.
                    for (int i=0; i<items.size(); i++) {
                        if(videos.get(i).getType()==1) {
                            videos.get(i).setSelected(true);
                            MyApplication.selectedVideos.add(items.get(i));
                            notifyItemChanged(i);
                        }
                    }
                } else {
                    for (int i=0; i<items.size(); i++) {
                        if(videos.get(i).isSelected()) {
                            videos.get(i).setSelected(false);

                            notifyItemChanged(i);
                        }
                    }
                    selectionMode=false;
                    // A new empty list is assigned instead of clearing the old one, so code still
                    // holding the old list keeps its contents.
                    MyApplication.selectedVideos=new ArrayList<>();
                    // Sends an empty message (what 0) so the activity can refresh its selection
                    // UI.
                    VideoListActivity.selectionHandler.sendMessage(new Message());
                }

                // Returning false lets the Handler's own handleMessage run as well.
                return false;
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // Only type 1 counts as a video; any other value, not just 2, is shown as an ad.
        if(videos.get(position).getType()==1)
            return 1;
        else
            return 2;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        if(viewType==1){
            View view= LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_videolist,parent,false);
            return new VideoViewHolder(view);
        }
        else if(viewType==2){
            View view=LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_ads,parent,false);
            return new VideoListAdapter.AdsViewHolder(view);
        }
        else
            throw new RuntimeException("The type has to be ONE or TWO");

    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {

        switch (holder.getItemViewType()) {
            case 1:
                // Handler() binds to the current thread's looper, so the row is filled in on a
                // later pass of the main loop, after onBindViewHolder returns. The captured
                // position is the value at bind time, not a live adapter position.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        VideoViewHolder videoHolder=(VideoViewHolder) holder;
                        // Views are looked up on every bind, because VideoViewHolder caches none
                        // of them.
                        ImageView videoThumb=videoHolder.itemView.findViewById(R.id.videoThumb);
                        final ImageView moreOption=videoHolder.itemView.findViewById(R.id.videolistmoreOption);
                        TextView videoName=videoHolder.itemView.findViewById(R.id.videoName);
                        TextView videoSize=videoHolder.itemView.findViewById(R.id.videoSize);
                        TextView videoDuration=videoHolder.itemView.findViewById(R.id.videoDuration);
                        RelativeLayout videoLayout=videoHolder.itemView.findViewById(R.id.videoLayout);
                        RelativeLayout selectLayout=videoHolder.itemView.findViewById(R.id.selectLayout);

                        if(videos!=null) {
                            // The bind is skipped if the list has shrunk since the post was
                            // queued, or if the activity is finishing when the runnable finally
                            // runs.
                            if (position < videos.size() && activity != null && !activity.isFinishing()) {
                                Glide.with(activity).load(videos.get(position).getPath())
                                        .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                                        .into(videoThumb);

                                videoName.setText(videos.get(position).getName());
                                // Size is parsed outside the try block, so it must be a numeric
                                // string of bytes.
                                videoSize.setText(formatSize(Long.parseLong(videos.get(position).getSize())));
                                // A missing or non-numeric duration is caught so the rest of the
                                // row still binds, with no duration shown.
                                try {
                                    videoDuration.setText(formatDuration(Long.parseLong(videos.get(position).getDuration())));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    videoDuration.setText("");
                                }

                                // The overlay shows when the item's selected flag is set, so
                                // recycled rows take on the right state.
                                if (videos.get(position).isSelected() == true)
                                    selectLayout.setVisibility(View.VISIBLE);
                                else
                                    selectLayout.setVisibility(View.GONE);

                                // A long press turns on selection mode, adds this item unless it
                                // is selected already, and sends an empty message (what 0) to
                                // VideoListActivity's handler.
                                videoLayout.setOnLongClickListener(new View.OnLongClickListener() {
                                    @Override
                                    public boolean onLongClick(View v) {
                                        selectionMode = true;
                                        // The check keeps a second long press on an already
                                        // selected item from adding it to the shared list twice.
                                        if (!videos.get(position).isSelected()) {
                                            MyApplication.selectedVideos.add(videos.get(position));
                                        }
                                        videos.get(position).setSelected(true);
                                        notifyItemChanged(position);

                                        VideoListActivity.selectionHandler.sendMessage(new Message());

                                        // Consumed, so the click that would follow does not toggle
                                        // the item back off.
                                        return true;
                                    }
                                });
                                // In selection mode a tap adds or removes the item in the shared
                                // list and flips its flag. Otherwise the tap opens the player.
                                videoLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        if (selectionMode) {
                                            if (videos.get(position).isSelected() == true) {
                                                MyApplication.selectedVideos.remove(videos.get(position));
                                                videos.get(position).setSelected(false);
                                                notifyItemChanged(position);
                                            } else {
                                                MyApplication.selectedVideos.add(videos.get(position));
                                                videos.get(position).setSelected(true);
                                                notifyItemChanged(position);
                                            }
                                        } else {
                                            Intent intent = new Intent(activity, PlayerActivity.class);
                                            intent.setAction("New");
                                            // The player is given the item's index in
                                            // MyApplication.allVideos, found with indexOf, which
                                            // is -1 when the item is not in that list.
                                            intent.putExtra("position", MyApplication.allVideos.indexOf(videos.get(position)));
                                            activity.startActivity(intent);
                                        }
                                        // This runs after both branches. When the last selected
                                        // item is tapped off, selection mode ends and the activity
                                        // is told. It also sends that message on every tap that
                                        // opens the player with nothing selected.
                                        if (MyApplication.selectedVideos.size() == 0) {
                                            selectionMode = false;
                                            MyApplication.selectedVideos.clear();
                                            VideoListActivity.selectionHandler.sendMessage(new Message());
                                        }
                                    }
                                });


                                moreOption.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The path and position are captured here, so the menu
                                        // acts on the item this row was bound to.
                                        showItemMenu(videos.get(position).getPath(), position, moreOption);
                                    }
                                });
                            }

                        }
                    }
                });

                break;
            // Ad rows need no per-bind work, because their ad is loaded once in the holder's
            // constructor.
            case 2:
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    /**
     * Splits milliseconds into hours, the minutes left over and the seconds left over. For
     * example, 3,725,000 ms gives 1 hour, 62 − 60 = 2 minutes and 3725 − 3720 = 5 seconds, so
     * "01:02:05". Hours are not wrapped, so 100 hours prints with three digits.
     */
    @SuppressLint("DefaultLocale")
    private String formatDuration(long duration){
        return String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(duration),
                TimeUnit.MILLISECONDS.toMinutes(duration) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(duration)),
                TimeUnit.MILLISECONDS.toSeconds(duration) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration)));
    }

    /**
     * Divides by 1024 for each step and picks the largest unit whose value is strictly greater
     * than 1. For example, 1,572,864 bytes gives 1536 kb and 1.5 mb, so "1.50 mb". Exactly 1024
     * bytes gives kb equal to 1, which fails the test, so it prints "1024.00 b".
     */
    private String formatSize(long size){
        double tb;
        double gb;
        double mb;
        double kb;
        double sizeInDouble=size;
        kb=sizeInDouble/1024;
        mb=kb/1024;
        gb=mb/1024;
        tb=gb/1024;
        // The pattern always gives two decimals, and the decimal separator follows the default
        // locale.
        DecimalFormat decimalFormat=new DecimalFormat("0.00");
        if (tb>1){
            String format=decimalFormat.format(tb);
            return format.concat(" tb");
        }else if (gb>1){
            String format=decimalFormat.format(gb);
            return format.concat(" gb");
        }else if (mb>1){
            String format=decimalFormat.format(mb);
            return format.concat(" mb");
        }else if (kb>1){
            String format=decimalFormat.format(kb);
            return format.concat(" kb");
        }
        String format=decimalFormat.format(sizeInDouble);
        return format.concat(" b");
    }
    /**
     * Holds no view references, so binding looks up each child view again.
     */
    private class VideoViewHolder extends RecyclerView.ViewHolder {

        VideoViewHolder(View view) {
            super(view);
        }
    }
    /**
     * The native banner is requested when the holder is created, not when it is bound, so a
     * recycled ad holder keeps the ad it already loaded.
     */
    private class AdsViewHolder extends RecyclerView.ViewHolder {

        AdsViewHolder(View view) {
            super(view);
            RelativeLayout relativeLayout=view.findViewById(R.id.layoutListAds);
            BannerAds.loadNativeBanner(activity,relativeLayout);
        }
    }

    /**
     * Popup Menu
     **/
    private void showItemMenu(final String path, final int position, ImageView moreOption) {
        // The menu is anchored to the row's overflow icon. Each choice works on the path and
        // position captured when the row was bound.
        PopupMenu popupMenu = new PopupMenu(activity, moreOption);
        popupMenu.getMenuInflater().inflate(R.menu.menu_listitem, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.shareVideo:
                        try {
                            // The authority is the package name plus ".provider" and must match a
                            // FileProvider declared for the app. A path outside its configured
                            // roots makes getUriForFile throw, which lands in the catch block and
                            // shows the toast.
                            Uri videoUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", new File(path));
                            Intent videoShareIntent = new Intent(Intent.ACTION_SEND);
                            // NEW_TASK lets the chooser start even when the context given is not
                            // the visible activity.
                            videoShareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            videoShareIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
                            videoShareIntent.setType("video/*");
                            activity.startActivity(Intent.createChooser(videoShareIntent, "Share with"));
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(activity, "Can't share this video", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case R.id.deleteVideo:
                        // Nothing is deleted until the user confirms. The single file is then
                        // handed to FileDeleteTask together with VideoListActivity's
                        // reloadHandler.
                        new AlertDialog.Builder(activity)
                                .setTitle("Confirmation")
                                .setMessage("Do you want to Delete this video?")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        ArrayList<File> files = new ArrayList<>();
                                        files.add(new File(path));
                                        new FileDeleteTask(activity, files, VideoListActivity.reloadHandler).execute();
                                    }
                                })
                                .setNegativeButton("Cancel", null)
                                .create()
                                .show();
                        break;

                    case R.id.hideVideo:
                        new AlertDialog.Builder(activity)
                                .setTitle("Confirmation")
                                .setMessage("Do you want to Hide this video?")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // Hiding one video reuses the shared selection list. It is
                                        // cleared first, so any multi-selection in progress is
                                        // discarded and only this item is passed to
                                        // HideVideosTask.
                                        MyApplication.selectedVideos.clear();
                                        MyApplication.selectedVideos.add(videos.get(position));
                                        new HideVideosTask(MyApplication.selectedVideos, activity).execute();
                                    }
                                })
                                .setNegativeButton("Cancel", null)
                                .create()
                                .show();
                        break;

                    case R.id.videoDetail:
                        try {
                            // The whole details dialog sits in one try block. A non-numeric size
                            // or duration, or a missing width or height tag, which makes
                            // Integer.valueOf throw, stops the dialog from being shown.
                            final BottomSheetDialog dialog = new BottomSheetDialog(activity);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.dialog_videodetail);

                            TextView nameDetail = dialog.findViewById(R.id.nameDetail);
                            TextView pathDetail = dialog.findViewById(R.id.pathDetail);
                            TextView durationDetail = dialog.findViewById(R.id.durationDetail);
                            TextView sizeDetail = dialog.findViewById(R.id.sizeDetail);
                            TextView resolutionDetail = dialog.findViewById(R.id.resolutionDetail);
                            TextView dateDetail = dialog.findViewById(R.id.dateDetail);

                            nameDetail.setText("Name : " + videos.get(position).getName());
                            pathDetail.setText("Path : " + videos.get(position).getPath());
                            sizeDetail.setText("Size : " + formatSize(Long.parseLong(videos.get(position).getSize())));
                            durationDetail.setText("Duration : " + formatDuration(Long.parseLong(videos.get(position).getDuration())));

                            File file = new File(videos.get(position).getPath());
                            // The file's last-modified time is shown as an abbreviated month, then
                            // the day, then a comma and the year.
                            dateDetail.setText("Date : " + new SimpleDateFormat("MMM dd,yyyy").format(new Date(file.lastModified())));

                            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                            int width, height;
                            try {
                                retriever.setDataSource(videos.get(position).getPath());
                                width = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                                height = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                            } finally {
                                retriever.release();
                            }

                            resolutionDetail.setText("Resolution :" + width + "*" + height);

                            dialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
                // Returns true for every item, including IDs not handled above, so each click is
                // treated as consumed.
                return true;
            }
        });
        popupMenu.show();
    }
}
