/*
 * Lists tunes by number, one row per tune, and lets a row preview, download or apply its tune,
 * with all tune state kept in the NotificationConfig singleton's parallel lists. getView picks
 * each row's look from tuneDownloaded: a downloaded tune gets a play/stop button plus planner,
 * ringtone and notification buttons, and any other tune gets a download button. download records
 * the tune in downloading and starts TuneDownloadTask; refresh later clears finished or failed ids
 * and recounts the rows. preview swaps the shared previewPlayer and currentTuneId, so starting one
 * preview releases the previous one.
 */
package com.quanolix.tune;

import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.quanolix.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Class: All Tunes Adapter
 * Purpose: A row per tune (row position = tune number): preview a downloaded tune, download one
 * that is not there yet, put a downloaded tune on the planner or set it as a default sound.
 */
public class AllTunesAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<String> tunes;
    private TuneActivity activity;
    /**
     * Tunes whose download is running. A download is over when its tune is marked downloaded or
     * TuneDownloadTask has set its icon to unlock.
     */
    private HashSet<Integer> downloading = new HashSet<>();
    /**
     * Rows shown, taken in refresh: the download service adds tunes from its own thread.
     */
    private int count;

    public AllTunesAdapter(LayoutInflater layoutInflater, ArrayList<String> tunes, ListView listView, TuneActivity activity) {
        this.inflater = layoutInflater;
        this.tunes = tunes;
        this.activity = activity;
        // The row count is fixed here and changes only when refresh recounts.
        count = countTunes();
    }

    private int countTunes() {
        NotificationConfig store = NotificationConfig.getInstance();
        // The lists are appended by different code at different times, so the shortest bounds the
        // rows whose index is valid in all four; e.g. 5 names but 4 icons gives 4 rows.
        return Math.min(Math.min(tunes.size(), store.tuneDownloaded.size()),
                Math.min(store.tuneIcons.size(), store.unlockIcons.size()));
    }

    private File tuneFile(int id) {
        return NotificationConfig.getInstance().tuneFile("" + id, ".mp3");
    }

    public void refresh() {
        NotificationConfig store = NotificationConfig.getInstance();
        // Iterates a copy because ids are removed from downloading inside the loop; removing from
        // the set being iterated would throw ConcurrentModificationException.
        for (Integer id : new ArrayList<>(downloading)) {
            if (store.tuneDownloaded.get(id)) {
                downloading.remove(id);
            } else if (store.tuneIcons.get(id) == R.drawable.unlock) {
                // Failed: drop what was written of the mp3.
                downloading.remove(id);
                tuneFile(id).delete();
            }
        }
        count = countTunes();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        return tunes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null)
            view = inflater.inflate(R.layout.tune_all_row, null);
        // The row position is the tune number, used as the index into every NotificationConfig
        // list and as the tune's file name.
        final int id = position;
        final NotificationConfig store = NotificationConfig.getInstance();
        ImageButton action = (ImageButton) view.findViewById(R.id.tuneRowAction);
        TextView state = (TextView) view.findViewById(R.id.tuneRowState);
        Button planner = (Button) view.findViewById(R.id.tuneRowPlanner);
        Button ringtone = (Button) view.findViewById(R.id.tuneRowRingtone);
        Button notification = (Button) view.findViewById(R.id.tuneRowNotification);

        ((TextView) view.findViewById(R.id.tuneRowName)).setText(tunes.get(id).split("\\|")[0]);

        boolean downloaded = store.tuneDownloaded.get(id);
        int actionsVisibility = downloaded ? View.VISIBLE : View.GONE;
        planner.setVisibility(actionsVisibility);
        ringtone.setVisibility(actionsVisibility);
        notification.setVisibility(actionsVisibility);
        // Disabled while a download runs, so a second tap can't start another task for the same
        // tune.
        action.setEnabled(!downloading.contains(id));
        if (downloaded) {
            action.setImageResource(store.tuneIcons.get(id));
            // The label follows currentTuneId; preview calls notifyDataSetChanged on play, stop,
            // failure and completion, so the labels stay in step.
            state.setText(store.currentTuneId == id ? "Stop" : "Play");
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    preview(id);
                }
            });
        } else {
            // Until the tune is downloaded, the button shows its unlock icon rather than
            // tuneIcons, which download has already switched to play.
            action.setImageResource(store.unlockIcons.get(id));
            state.setText(downloading.contains(id) ? "Downloading" : "Download");
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    download(id);
                }
            });
        }
        planner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showTuneDialog(String.valueOf(id), true);
            }
        });
        ringtone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.saveTune(id, RingtoneManager.TYPE_RINGTONE);
            }
        });
        notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.saveTune(id, RingtoneManager.TYPE_NOTIFICATION);
            }
        });
        return view;
    }

    /**
     * Stops the tune when it is the one playing, otherwise plays it instead of the current one.
     */
    private void preview(int id) {
        final NotificationConfig store = NotificationConfig.getInstance();
        // Whether this tune was playing must be read before the shared player is released and
        // currentTuneId cleared, since both are reset in either case.
        boolean playing = store.currentTuneId == id;
        store.release();
        store.currentTuneId = -1;
        if (!playing) {
            MediaPlayer player = new MediaPlayer();
            try {
                player.setDataSource(tuneFile(id).getAbsolutePath());
                player.prepare();
            } catch (Exception e) {
                e.printStackTrace();
                player.release();
                notifyDataSetChanged();
                return;
            }
            // When the tune ends by itself, the shared player is released and the row's Play label
            // comes back.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    store.release();
                    store.currentTuneId = -1;
                    notifyDataSetChanged();
                }
            });
            player.start();
            // Stored only after start, so a later tap or the completion listener releases this
            // player.
            store.previewPlayer = player;
            store.currentTuneId = id;
        }
        notifyDataSetChanged();
    }

    private void download(int id) {
        File file = tuneFile(id);
        // Creates <tunes folder>/<id>/ so TuneDownloadTask can write <id>.mp3 there; e.g. tune 3
        // is saved as .../3/3.mp3.
        file.getParentFile().mkdirs();
        // Set back to unlock by TuneDownloadTask if the download fails.
        NotificationConfig.getInstance().tuneIcons.set(id, R.drawable.play);
        downloading.add(id);
        // A String[] itself, as TuneDownloadTask casts its parameters to String[].
        new TuneDownloadTask(activity).execute((Object[]) new String[]{String.valueOf(id), file.getAbsolutePath()});
        // Redraws so the row shows Downloading with its button disabled.
        notifyDataSetChanged();
    }
}
