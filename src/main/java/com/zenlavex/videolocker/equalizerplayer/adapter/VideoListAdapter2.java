/*
 * A RecyclerView adapter that shows a list of video items, with a plain layout_ads row for every
 * entry whose type is not 1. A tap plays a video, and a long press starts a multi-selection. The
 * selection is held in the shared MyApplication.selectedVideos list and in each item's selected
 * flag, and the two are kept in step. The static updateHandler lets other code select or clear
 * every row, and HiddenVideoActivity.selectionHandler is sent an empty message whenever selection
 * mode starts or ends. Each row's menu deletes, unhides, shares or shows details for its file.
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
import com.zenlavex.videolocker.equalizerplayer.HiddenVideoActivity;
import com.zenlavex.videolocker.equalizerplayer.MainActivity;
import com.zenlavex.videolocker.equalizerplayer.MyApplication;
import com.zenlavex.videolocker.equalizerplayer.PlayerActivity;
import com.zenlavex.videolocker.equalizerplayer.R;
import com.zenlavex.videolocker.equalizerplayer.Utils.FileDeleteTask;
import com.zenlavex.videolocker.equalizerplayer.model.VideoItem;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Type 1 items become VideoViewHolder rows that are fully bound. Every other item becomes an
 * AdsViewHolder that is inflated and never bound.
 */
public class VideoListAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Static and reassigned by every constructor call, so messages reach only the most recently
     * built adapter. It is created on the constructing thread's looper, so the adapter must be
     * built on a thread that has one, such as the UI thread.
     */
    public static Handler updateHandler;
    private Activity activity;
    /**
     * Held by reference, not copied, so positions from binding index straight into the caller's
     * list.
     */
    private ArrayList<VideoItem> videos;
    private ArrayList<VideoItem> videosCopy;
    private Handler handler;
    /**
     * While true, a tap toggles a row's selection instead of opening the player.
     */
    private boolean selectionMode;

    public VideoListAdapter2(Activity activity, ArrayList<VideoItem> videos, Handler handler) {
        this.activity = activity;
        this.videos = videos;
        this.videosCopy = new ArrayList<>(videos);
        this.handler = handler;
        // what == 100 selects every video item; any other message clears the selection
        updateHandler = new Handler(new Handler.Callback() {
            public boolean handleMessage(Message message) {
                int z = 0;
                if (message.what == 100) {
                    selectionMode = true;
                    // Clearing first keeps rows that were already selected from being added a
                    // second time.
                    MyApplication.selectedVideos.clear();
                    while (z < videos.size()) {
                        // Only video items are marked, so layout_ads rows never enter the shared
                        // selection.
                        if (videos.get(z).getType() == 1) {
                            videos.get(z).setSelected(true);
                            MyApplication.selectedVideos.add(videos.get(z));
                            notifyItemChanged(z);
                        }
                        z++;
                    }
                } else {
                    while (z < videos.size()) {
                        if (videos.get(z).isSelected()) {
                            videos.get(z).setSelected(false);
                            notifyItemChanged(z);
                        }
                        z++;
                    }
                    selectionMode = false;
                    // A new list replaces the shared one instead of clearing it, so any code still
                    // holding the old list keeps its old contents.
                    MyApplication.selectedVideos = new ArrayList<>();
                    HiddenVideoActivity.selectionHandler.sendMessage(new Message());
                }
                return false;
            }
        });
    }

    public int getItemViewType(int position) {
        // Any type other than 1 maps to 2, so the exception in onCreateViewHolder cannot be
        // reached through this method.
        return videos.get(position).getType() == 1 ? 1 : 2;
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == 1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_videolist, parent, false);
            return new VideoViewHolder(view);
        } else if (viewType == 2) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_ads, parent, false);
            return new AdsViewHolder(view);
        } else {
            throw new RuntimeException("The type has to be ONE or TWO");
        }
    }

    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Rows of type 2 get no binding and show their inflated layout unchanged.
        if (holder.getItemViewType() == 1) {
            // Binding is posted to this thread's looper, so the row is filled after
            // onBindViewHolder returns. The listeners below keep the bind-time position and act on
            // whatever item sits there when clicked, so any insert or removal must be followed by
            // a rebind.
            new Handler().post(new Runnable() {
                public void run() {
                    VideoViewHolder videoHolder = (VideoViewHolder) holder;
                    final ImageView videoThumb = videoHolder.itemView.findViewById(R.id.videoThumb);
                    final ImageView moreOption = videoHolder.itemView.findViewById(R.id.videolistmoreOption);
                    TextView videoName = videoHolder.itemView.findViewById(R.id.videoName);
                    TextView videoSize = videoHolder.itemView.findViewById(R.id.videoSize);
                    TextView videoDuration = videoHolder.itemView.findViewById(R.id.videoDuration);
                    RelativeLayout videoLayout = videoHolder.itemView.findViewById(R.id.videoLayout);
                    RelativeLayout selectLayout = videoHolder.itemView.findViewById(R.id.selectLayout);
                    // Glide loads the thumbnail straight from the file path and caches the result
                    // on disk.
                    Glide.with(activity).load(videos.get(position).getPath()).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)).into(videoThumb);
                    videoName.setText(videos.get(position).getName());
                    // getSize must hold a decimal byte count, because this parse has no try block
                    // around it.
                    videoSize.setText(formatSize(Long.parseLong(videos.get(position).getSize())));
                    // A missing or non-numeric duration shows none.
                    try {
                        videoDuration.setText(formatDuration(Long.parseLong(videos.get(position).getDuration())));
                    } catch (Exception unused) {
                        videoDuration.setText("");
                    }
                    // Both branches set the visibility, because a recycled row would otherwise
                    // keep the previous item's selection overlay.
                    if (videos.get(position).isSelected()) {
                        selectLayout.setVisibility(View.VISIBLE);
                    } else {
                        selectLayout.setVisibility(View.GONE);
                    }
                    videoLayout.setOnLongClickListener(new View.OnLongClickListener() {
                        public boolean onLongClick(View view) {
                            // A long press enters selection mode and marks this row (added to
                            // the selection unless it is there already), and the activity is
                            // told that a selection has started. It is consumed, so no click
                            // follows to toggle the row back off.
                            selectionMode = true;
                            if (!videos.get(position).isSelected()) {
                                MyApplication.selectedVideos.add(videos.get(position));
                            }
                            videos.get(position).setSelected(true);
                            notifyItemChanged(position);
                            HiddenVideoActivity.selectionHandler.sendMessage(new Message());
                            return true;
                        }
                    });
                    videoLayout.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            if (selectionMode) {
                                // Toggling keeps the item's flag and its membership in the shared
                                // list in step, and the row is redrawn each time.
                                if (videos.get(position).isSelected()) {
                                    MyApplication.selectedVideos.remove(videos.get(position));
                                    videos.get(position).setSelected(false);
                                    notifyItemChanged(position);
                                } else {
                                    MyApplication.selectedVideos.add(videos.get(position));
                                    videos.get(position).setSelected(true);
                                    notifyItemChanged(position);
                                }
                            } else {
                                // The whole list, with any non-video rows, is copied, so the
                                // position extra indexes the same order as this adapter's list.
                                MyApplication.allVideos.clear();
                                MyApplication.allVideos.addAll(videos);
                                Intent intent = new Intent(activity, PlayerActivity.class);
                                intent.setAction("New");
                                intent.putExtra("position", position);
                                activity.startActivity(intent);
                            }
                            // This check also runs after a tap that opened the player. It sends
                            // the message whenever the selection is empty, including when
                            // selection mode was already off.
                            if (MyApplication.selectedVideos.size() == 0) {
                                selectionMode = false;
                                MyApplication.selectedVideos.clear();
                                HiddenVideoActivity.selectionHandler.sendMessage(new Message());
                            }
                        }
                    });
                    moreOption.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            // The path is read when the button is tapped, so it belongs to
                            // whatever item is at that position then.
                            showItemMenu(videos.get(position).getPath(), position, moreOption);
                        }
                    });
                }
            });
        }
    }

    public int getItemCount() {
        return this.videos.size();
    }

    @SuppressLint({"DefaultLocale"})
    private String formatDuration(long duration) {
        return String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(duration), TimeUnit.MILLISECONDS.toMinutes(duration) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(duration)), TimeUnit.MILLISECONDS.toSeconds(duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration)));
    }

    /**
     * Uses binary units and picks the largest unit whose value is strictly above 1. So 1,572,864
     * bytes gives 1.5 mb, shown as "1.50 mb". Exactly 1024 bytes gives kb = 1.0, which is not
     * above 1, so it is shown as "1024.00 b".
     */
    private String formatSize(long size) {
        double sizeInDouble = size;
        double kb = sizeInDouble / 1024.0d;
        double mb = kb / 1024.0d;
        double gb = mb / 1024.0d;
        double tb = gb / 1024.0d;
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        if (tb > 1.0d) {
            return decimalFormat.format(tb) + " tb";
        } else {
            if (gb > 1.0d) {
                return decimalFormat.format(gb) + " gb";
            }
            if (mb > 1.0d) {
                return decimalFormat.format(mb) + " mb";
            }
            if (kb > 1.0d) {
                return decimalFormat.format(kb) + " kb";
            }
            return decimalFormat.format(sizeInDouble) + " b";
        }
    }

    /**
     * path is the item's path and position its adapter position at bind time. Delete and share
     * use path, while hide and detail read videos.get(position) again.
     */
    private void showItemMenu(final String path, final int position, ImageView moreOption) {
        PopupMenu popupMenu = new PopupMenu(this.activity, moreOption);
        popupMenu.getMenuInflater().inflate(R.menu.menu_hideitem, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem menuItem) {
                int itemId = menuItem.getItemId();
                // The nested checks send delete to the outer else, hide to the inner else, and
                // share to the block after the detail check. Unknown ids fall through and still
                // return true.
                if (itemId != R.id.deleteVideo) {
                    if (itemId != R.id.hideVideo) {
                        if (itemId != R.id.shareVideo) {
                            if (itemId == R.id.videoDetail) {
                                // Any failure while building the details, such as a non-numeric
                                // size or duration or missing metadata, is caught and printed, and
                                // no dialog appears.
                                try {
                                    BottomSheetDialog detailDialog = new BottomSheetDialog(activity);
                                    detailDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    detailDialog.setContentView(R.layout.dialog_videodetail);
                                    TextView nameDetail = detailDialog.findViewById(R.id.nameDetail);
                                    TextView pathDetail = detailDialog.findViewById(R.id.pathDetail);
                                    TextView durationDetail = detailDialog.findViewById(R.id.durationDetail);
                                    TextView sizeDetail = detailDialog.findViewById(R.id.sizeDetail);
                                    TextView resolutionDetail = detailDialog.findViewById(R.id.resolutionDetail);
                                    TextView dateDetail = detailDialog.findViewById(R.id.dateDetail);
                                    nameDetail.setText("Name : " + videos.get(position).getName());
                                    pathDetail.setText("Path : " + videos.get(position).getPath());
                                    sizeDetail.setText("Size : " + formatSize(Long.parseLong(videos.get(position).getSize())));
                                    durationDetail.setText("Duration : " + formatDuration(Long.parseLong(videos.get(position).getDuration())));
                                    // The date is the file's last-modified time on disk, formatted
                                    // with the default locale.
                                    dateDetail.setText("Date : " + new SimpleDateFormat("MMM dd,yyyy").format(new Date(new File(videos.get(position).getPath()).lastModified())));
                                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                                    int width, height;
                                    try {
                                        retriever.setDataSource(videos.get(position).getPath());
                                        // extractMetadata returns null when the key is absent.
                                        // Integer.valueOf then throws, which goes to the outer
                                        // catch.
                                        width = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                                        height = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                                    } finally {
                                        // Releasing in finally frees the retriever even when
                                        // reading the metadata throws.
                                        retriever.release();
                                    }
                                    resolutionDetail.setText("Resolution :" + width + "*" + height);
                                    detailDialog.show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            return true;
                        }
                        try {
                            // The authority must match a FileProvider declared under this package
                            // name with ".provider" added. A path outside that provider's
                            // configured roots throws IllegalArgumentException and ends in the
                            // toast below.
                            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", new File(path));
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra(Intent.EXTRA_STREAM, uri);
                            intent.setType("video/*");
                            // A chooser is wrapped around the send intent so the user picks the
                            // receiving app each time.
                            activity.startActivity(Intent.createChooser(intent, "Share with"));
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(activity, "Can't share this video", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        new AlertDialog.Builder(activity).setTitle("Confirmation").setMessage("Do you want to Unhide this video?").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int which) {
                                // The shared selection is cut down to this single video, and that
                                // same list object goes to the unhide task. Any multi-selection
                                // made earlier is dropped.
                                MyApplication.selectedVideos.clear();
                                MyApplication.selectedVideos.add(videos.get(position));
                                new MainActivity.UnhideVideosTask(MyApplication.selectedVideos, activity).execute();
                            }
                        }).setNegativeButton("Cancel", null).create().show();
                    }
                } else {
                    new AlertDialog.Builder(activity).setTitle("Confirmation").setMessage("Do you want to Delete this video?").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int which) {
                            ArrayList<File> files = new ArrayList<>();
                            // Deletion works on the path captured when the menu opened, not on the
                            // current item at that position. The hidden list reloads afterwards.
                            files.add(new File(path));
                            new FileDeleteTask(activity, files, HiddenVideoActivity.resetHandler).execute();
                        }
                    }).setNegativeButton("Cancel", null).create().show();
                }
                return true;
            }
        });
        // The menu opens anchored to the row's more-option button.
        popupMenu.show();
    }

    /**
     * Holds no view references, so every bind looks up the row's views again with findViewById.
     */
    private class VideoViewHolder extends RecyclerView.ViewHolder {
        VideoViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Wraps the inflated layout_ads view; onBindViewHolder leaves it as it is.
     */
    private class AdsViewHolder extends RecyclerView.ViewHolder {
        AdsViewHolder(View view) {
            super(view);
        }
    }
}
