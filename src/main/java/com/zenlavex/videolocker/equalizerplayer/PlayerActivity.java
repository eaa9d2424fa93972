package com.zenlavex.videolocker.equalizerplayer;

import android.net.Uri;

import com.zenlavex.videolocker.equalizerplayer.Utils.Constants;
import com.zenlavex.videolocker.equalizerplayer.Utils.PrefsHelper;

import java.io.File;

/**
 * The player screen of IntentVideoActivity for the app's own lists: it plays
 * MyApplication.allVideos, started at the intent's "position" (action "New"), and saves that
 * video's path as the last played one. Rows with no path (list headers) are left out.
 */
public class PlayerActivity extends IntentVideoActivity {

    @Override
    protected void readPlaylist() {
        int position = getIntent().getIntExtra("position", 0);
        for (int i = 0; i < MyApplication.allVideos.size(); i++) {
            String path = MyApplication.allVideos.get(i).getPath();
            if (path == null) {
                continue;
            }
            if (i == position) {
                currentIndex = playlistUris.size();
                PrefsHelper.saveString(this, Constants.lastPlayedVideoKey, path);
            }
            playlistUris.add(Uri.fromFile(new File(path)));
        }
    }
}
