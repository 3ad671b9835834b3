package com.SolriTor.MusicSong.Free.MusicHitsNoWifi;

import android.database.Cursor;
import android.provider.MediaStore;

import app.music.items.Song;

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
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Audio.Media.IS_MUSIC + " != 0 AND " + column + " = ?", new String[]{id},
                MediaStore.Audio.Media.DISPLAY_NAME + " ASC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
                String artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                String albumId = String.valueOf(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)));
                songs.add(new Song(String.valueOf(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID))), "", "",
                        artist, cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA)), albumId, albumId, title,
                        listHelper.formatDuration(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION))),
                        getString(R.string.title) + " - " + title + "</br>" + getString(R.string.artist) + " - " + artist,
                        "0", "0", "0", "0"));
            }
            cursor.close();
        }
        showList(R.layout.layout_err_nodata, R.string.err_no_songs_found);
    }
}
