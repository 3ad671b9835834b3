package com.SolriTor.MusicSong.Free.MusicHitsNoWifi;

import android.provider.MediaStore;

/**
 * The device songs of one album or one artist (extras type, id, name), shown and played as
 * SongByCatActivity shows and plays server songs.
 */
public class SongByOfflineActivity extends SongByCatActivity {

    public SongByOfflineActivity() {
        online = false;
    }

    @Override
    void load() {
        String column = type.equals(getString(R.string.albums)) ? MediaStore.Audio.Media.ALBUM_ID : MediaStore.Audio.Media.ARTIST_ID;
        songs.addAll(listHelper.querySongs(MediaStore.Audio.Media.IS_MUSIC + " != 0 AND " + column + " = ?",
                new String[]{id}));
        showList(R.layout.layout_err_nodata, R.string.err_no_songs_found);
    }
}
