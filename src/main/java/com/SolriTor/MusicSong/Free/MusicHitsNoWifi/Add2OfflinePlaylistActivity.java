/*
 * Fills SelectSongActivity with the device's songs and adds each checked one to playlist pid.
 */
package com.SolriTor.MusicSong.Free.MusicHitsNoWifi;

import app.music.items.Song;
import app.music.utils.ApiUrls;
import app.music.utils.ListHelper;

import java.util.ArrayList;

/**
 * Picks device songs to add to the offline playlist "pid".
 */
public class Add2OfflinePlaylistActivity extends SelectSongActivity {

    @Override
    int actionText() {
        return R.string.add_songs;
    }

    @Override
    ArrayList<Song> loadSongs() {
        // Reads MediaStore only when the shared list is empty; the copy keeps the checkbox indices
        // fixed if ApiUrls.songs later changes.
        if (ApiUrls.songs.isEmpty()) {
            new ListHelper(this).loadSongs();
        }
        return new ArrayList<>(ApiUrls.songs);
    }

    @Override
    void apply(Song song) {
        dbHelper.addToPlaylist(pid, song);
    }
}
