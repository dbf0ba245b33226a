/*
 * Downloads one tune's mp3 on a background thread. doInBackground hands its parameters to
 * downloadTune: the first is the tune index and the second is the local file path. The server path
 * repeats the index, once as the folder and once as the file name. On success the tune is marked
 * downloaded in the NotificationConfig singleton. On any exception its icon is set to the unlock
 * drawable instead. onPostExecute then refreshes the activity's all-tunes adapter on the UI
 * thread, so that adapter must exist by the time a download ends.
 */
package com.quanolix.tune;

import android.os.AsyncTask;
import android.util.Log;

import com.quanolix.R;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Class: Tune Download Task
 * Purpose: Used for downloading a tune from the server into a local file
 */

public class TuneDownloadTask extends AsyncTask {
    private int tuneId;
    private TuneActivity activity;

    public TuneDownloadTask(TuneActivity tuneActivity) {
        activity = tuneActivity;
    }

    protected String downloadTune(String... data) {
        try {
            // Parsed first so the catch block can index tuneIcons by it; for example, data[0] "4"
            // requests folder 4 and file 4.mp3.
            tuneId = Integer.parseInt(data[0]);
            URL url = new URL("https://storage.example/tunes/" + tuneId + "/" + tuneId + ".mp3");
            URLConnection connection = url.openConnection();
            connection.connect();
            connection.getContentLength();
            // Both streams are closed on every path, a failed read or write too.
            try (InputStream input = new BufferedInputStream(url.openStream());
                 OutputStream output = new FileOutputStream(data[1])) {

                byte[] buffer = new byte[1024];

                long total = 0;

                int count = 0;
                // Each read returns up to 1024 bytes and -1 at the end, so only count bytes are
                // written; a 2500-byte file arrives as 1024, 1024 and 452.
                while ((count = input.read(buffer)) != -1) {
                    total += count;
                    output.write(buffer, 0, count);
                }
                output.flush();
            }
            // Reached only if the whole copy finished and both streams closed without an
            // exception.
            NotificationConfig.getInstance().tuneDownloaded.set(tuneId, true);
        } catch (Exception ex) {
            NotificationConfig.getInstance().tuneIcons.set(tuneId, R.drawable.unlock);
            Log.d("", "Exception: " + ex);
        }
        return null;
    }

    protected void onDownloadDone(String result) {
        super.onPostExecute(result);
        activity.allTunesAdapter.refresh();
    }

    protected void reportProgress(Integer... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected Object doInBackground(Object... params) {
        return downloadTune((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        onDownloadDone((String) result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        reportProgress((Integer[]) values);
    }
}
