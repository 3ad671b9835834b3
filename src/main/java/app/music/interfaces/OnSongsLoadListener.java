/*
 * SongsFetchTask calls onStart before fetching and onEnd with the status and the songs, empty on
 * failure.
 */
package app.music.interfaces;

import java.util.ArrayList;

import app.music.items.Song;

public interface OnSongsLoadListener {
    void onStart();

    void onEnd(String status, ArrayList<Song> songs);
}
