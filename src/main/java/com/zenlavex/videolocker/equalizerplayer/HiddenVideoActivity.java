/*
 * Lists the files in a hidden folder on external storage and lets the user select and unhide them.
 * onCreate wires up the views and starts LoadVideosTask. That task reads each file's name, size
 * and duration off the main thread, then hands the list to a new VideoListAdapter2 or shows the
 * empty layout. Selection lives in the shared MyApplication.selectedVideos list. The static
 * handlers let other classes reach the current instance: selectionHandler syncs the toolbar
 * buttons to that list, and resetHandler clears the selection state and reloads from disk.
 */
package com.zenlavex.videolocker.equalizerplayer;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenlavex.videolocker.equalizerplayer.Utils.Constants;
import com.zenlavex.videolocker.equalizerplayer.Utils.InterstitialAdManager;
import com.zenlavex.videolocker.equalizerplayer.adapter.VideoListAdapter2;
import com.zenlavex.videolocker.equalizerplayer.model.VideoItem;

import java.io.File;
import java.util.ArrayList;

public class HiddenVideoActivity extends AppCompatActivity {
    public static Handler itemHandler;

    /**
     * resetHandler and selectionHandler are static so other classes can post to the instance that
     * ran onCreate most recently; each onCreate replaces both.
     */
    public static Handler resetHandler;

    public static Handler selectionHandler;

    /**
     * Mirrors the icon on selectAllButton, with true showing ic_selectall and false showing
     * ic_unselectall. The click listener and both handlers always change the flag and the icon
     * together.
     */
    boolean allSelected = false;

    ImageView selectAllButton;

    ImageView unhideButton;

    RecyclerView recyclerView;

    ArrayList<VideoItem> hiddenVideos;

    VideoListAdapter2 videoAdapter;

    private LinearLayout emptyLayout;

    private ProgressDialog loadingDialog;

    private String hiddenFolderPath = Environment.getExternalStorageDirectory() + "/" + ".vidplayer" + "/";

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_hidden_video);
        findViewById(R.id.backArrow).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });
        // Any exception from showing the ad is only logged, so the rest of onCreate still runs.
        // The call passes 0 until Constants.adShown becomes true, and 3 after that.
        try {
            if (!Constants.adShown) {
                InterstitialAdManager.showAd(0);
            } else {
                InterstitialAdManager.showAd(3);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This callback reads selectAllButton before that field is assigned below. That works
        // because the handler is bound to the main thread's looper, so it cannot run a message
        // until onCreate has returned and the fields are set.
        resetHandler = new Handler(new Handler.Callback() {
            @Override public boolean handleMessage(Message msg) {
                selectAllButton.setVisibility(View.GONE);
                unhideButton.setVisibility(View.GONE);
                selectAllButton.setImageResource(R.drawable.ic_unselectall);
                allSelected = false;
                // Every message, whatever its what value, resets the buttons and reloads from
                // disk, which replaces both hiddenVideos and the adapter.
                new LoadVideosTask().execute();
                return false;
            }
        });
        selectAllButton = findViewById(R.id.selectall);
        unhideButton = findViewById(R.id.unhideSelectedVideo);
        emptyLayout = findViewById(R.id.privatenovideolayout);
        recyclerView = findViewById(R.id.privaterecyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Started only after recyclerView and emptyLayout are found, because showVideoList uses
        // both when the task finishes.
        new LoadVideosTask().execute();
        selectionHandler = new Handler(new Handler.Callback() {
            @Override public boolean handleMessage(Message msg) {
                // Only the size of the list matters here. With one or more selected videos both
                // buttons appear; with none they hide and select-all drops back to its unselected
                // state.
                if (MyApplication.selectedVideos.size() != 0) {
                    selectAllButton.setVisibility(View.VISIBLE);
                    unhideButton.setVisibility(View.VISIBLE);
                } else {
                    selectAllButton.setVisibility(View.GONE);
                    unhideButton.setVisibility(View.GONE);
                    selectAllButton.setImageResource(R.drawable.ic_unselectall);
                    allSelected = false;
                }
                return false;
            }
        });
        unhideButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                new AlertDialog.Builder(HiddenVideoActivity.this).setTitle("Confirmation").setMessage("Do you want to Unhide the video?").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        // The task is given the shared MyApplication.selectedVideos list. Cancel
                        // has no listener, so it only closes the dialog.
                        new MainActivity.UnhideVideosTask(MyApplication.selectedVideos, HiddenVideoActivity.this).execute();
                    }
                }).setNegativeButton("Cancel", null).create().show();
            }
        });
        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (!allSelected) {
                    selectAllButton.setImageResource(R.drawable.ic_selectall);
                    allSelected = true;
                    // what = 100 asks the adapter to select every item
                    Message message = new Message();
                    message.what = 100;
                    VideoListAdapter2.updateHandler.sendMessage(message);
                } else {
                    selectAllButton.setImageResource(R.drawable.ic_unselectall);
                    allSelected = false;
                    // A fresh Message has what = 0, so the deselect request differs from
                    // select-all only in not being 100.
                    VideoListAdapter2.updateHandler.sendMessage(new Message());
                }
            }
        });
    }

    private class LoadVideosTask extends AsyncTask<String, Void, String> {
        @Override protected String doInBackground(String... strings) {
            hiddenVideos = new ArrayList<>();
            try {
                File directory = new File(hiddenFolderPath);
                // If the folder is missing or unreadable, listFiles returns null and the length
                // check throws. The outer catch then leaves hiddenVideos empty, so the empty
                // layout is shown. An empty folder reaches the same result without throwing.
                File[] files = directory.listFiles();
                if (files.length > 0) {
                    for (File file : files) {
                        if (file.exists()) {
                            // A file whose duration can't be read is listed all the same, without
                            // one, so that it and the files after it can still be unhidden.
                            String timeInMillSec = null;
                            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                            try {
                                mediaMetadataRetriever.setDataSource(HiddenVideoActivity.this, Uri.fromFile(file));
                                String duration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                                // Parsing and reformatting keeps only a whole number of
                                // milliseconds; for example, "93000" stays "93000". A missing
                                // duration makes parseLong throw, and the value stays null.
                                timeInMillSec = String.valueOf(Long.parseLong(duration));
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                // Released in finally so each file's retriever is freed even when
                                // reading its metadata fails.
                                mediaMetadataRetriever.release();
                            }
                            VideoItem videoItem = new VideoItem();
                            videoItem.setName(file.getName());
                            videoItem.setPath(file.getAbsolutePath());
                            videoItem.setSize(String.valueOf(file.length()));
                            videoItem.setDuration(timeInMillSec);
                            videoItem.setType(1);
                            hiddenVideos.add(videoItem);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The return value is ignored. onPostExecute reads hiddenVideos directly, and
            // AsyncTask makes the background thread's writes visible on the main thread once
            // doInBackground ends.
            return null;
        }

        @Override protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog = new ProgressDialog(HiddenVideoActivity.this);
            loadingDialog.setMessage("Loading...");
            loadingDialog.setCancelable(false);
            if (!isFinishing() && loadingDialog != null) {
                loadingDialog.show();
            }
        }

        @Override protected void onPostExecute(String s) {
            showVideoList(s);
        }

        protected void showVideoList(String result) {
            // Dismissal is skipped while the activity is finishing. The isShowing check covers the
            // case where onPreExecute never showed the dialog because the activity was already
            // finishing.
            if (loadingDialog != null && !isFinishing()) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
            if (hiddenVideos.size() > 0) {
                emptyLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                // Each load builds a new adapter instead of updating the old one, passing
                // itemHandler as it stands at that moment.
                videoAdapter = new VideoListAdapter2(HiddenVideoActivity.this, hiddenVideos, itemHandler);
                recyclerView.setAdapter(videoAdapter);
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        }
    }
}
