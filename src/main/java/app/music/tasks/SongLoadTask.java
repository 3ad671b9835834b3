/*
 * Wraps SongsFetchTask with a listener that seeds the shared play queue. After the fetch, if the
 * queue is empty and songs came back, they become the queue, marked online and starting at
 * position 0; the caller's listener then gets only the status.
 */
package app.music.tasks;

import java.util.ArrayList;

import app.music.interfaces.OnSongsLoadListener;
import app.music.items.Song;
import app.music.listeners.SongLoadListener;
import app.music.utils.ApiUrls;

/**
 * Fetches the first page of songs and, when the play queue is empty, makes it the queue.
 */
public class SongLoadTask extends SongsFetchTask {

    public SongLoadTask(final SongLoadListener listener) {
        super(new OnSongsLoadListener() {
            @Override
            public void onStart() {
                listener.onStart();
            }

            @Override
            public void onEnd(String status, ArrayList<Song> songs) {
                // A queue already in use is left alone, and a failed fetch, which leaves songs
                // empty, changes nothing.
                if (ApiUrls.playList.isEmpty() && !songs.isEmpty()) {
                    ApiUrls.playList.addAll(songs);
                    ApiUrls.isOnline = true;
                    ApiUrls.playPosition = 0;
                }
                // Called in every case and after the queue is set, so the caller can read
                // ApiUrls.playList at once.
                listener.onEnd(status);
            }
        });
    }
}
