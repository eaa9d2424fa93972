/*
 * Deletes a list of files off the UI thread while a non-cancelable progress dialog is shown, then
 * notifies the caller's Handler. For each file it removes the file from disk, deletes the matching
 * rows from the MediaStore video table by absolute path, and notifies observers of the file's URI.
 * After each file it publishes the loop index as progress. When the loop ends, the Handler
 * receives an empty Message, which is the caller's only completion signal.
 */
package com.zenlavex.videolocker.equalizerplayer.Utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.util.ArrayList;

public class FileDeleteTask extends AsyncTask<Void, Integer, Void> {
    private ProgressDialog progressDialog;
    private Activity activity;
    /**
     * Owned by the caller and read from the background thread, so it must not be modified while
     * the task runs.
     */
    private ArrayList<File> files;
    private Handler handler;


    public FileDeleteTask(Activity activity, ArrayList<File> selectedFiles, Handler handler) {
        this.activity = activity;
        this.files = selectedFiles;
        this.handler = handler;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(activity);

        // The dialog is shown only while the activity is still alive, because showing a dialog on
        // a finishing activity fails.
        if (!activity.isFinishing()) {
            if (progressDialog == null) {
            } else {
                progressDialog = new ProgressDialog(activity);
                progressDialog.setCancelable(false);
                progressDialog.setMessage("Deleting...");
                progressDialog.show();
            }
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        for (int i = 0; i < files.size(); i++) {
            File file = new File(files.get(i).toString());
            file.delete();

            Uri uriToFile;
            // From Android N on, a content URI is built through the app's FileProvider authority;
            // older versions use a file URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uriToFile = FileProvider.getUriForFile(activity, "com.zenlavex.videolocker.equalizerplayer.provider", file);
            } else {
                uriToFile = Uri.fromFile(file);
            }
            try {
                // Removes the media index rows whose DATA column equals the file's absolute path,
                // so media listings stop showing the deleted video.
                activity.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.DATA + "=?", new String[]{file.getAbsolutePath()});
                activity.getContentResolver().notifyChange(uriToFile, null);
            } catch (Exception ignored) {}
            // Reports the zero-based index, so with 5 files the dialog shows 0 for the first and 4
            // for the last.
            publishProgress(i);
        }
        return null;
    }


    @Override
    protected void onProgressUpdate(Integer... values) {
        progressDialog.setMessage("Deleting... " + values[0]);
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        try {
            if (!activity.isFinishing()) {
                if (progressDialog != null) {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception ignored) {
                    }
                }
            }
            // Sent even when the activity is finishing and the dialog was left alone, so the
            // caller is notified in every case that reaches this line.
            handler.sendMessage(new Message());
        } catch (Exception ignored) {
        }
    }
}
