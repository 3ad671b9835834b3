/*
 * Template for song-picking screens: onCreate calls actionText, loadSongs and apply, which
 * subclasses override, so one list and button serve both removing and adding. The list shows
 * titles in the order of songs. The button applies the action to each checked index, shows a toast
 * and finishes.
 */
package com.SolriTor.MusicSong.Free.MusicHitsNoWifi;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;


import app.music.items.Song;

import java.util.ArrayList;

/**
 * A checkbox list of songs and one button for the checked ones: here it removes the songs of the
 * "array" extra from the offline playlist "pid"; Add2OfflinePlaylistActivity adds device songs.
 */
public class SelectSongActivity extends BaseActivity {
    ArrayList<Song> songs;
    String pid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showScreen(R.layout.activity_select_song);
        getSupportActionBar().setTitle(actionText());
        // Read before loadSongs so that apply knows the target playlist.
        pid = getIntent().getStringExtra("pid");
        songs = loadSongs();
        ArrayList<String> titles = new ArrayList<>();
        for (Song song : songs) {
            titles.add(song.getTitle());
        }
        final ListView listView = findViewById(R.id.lv_select_song);
        // Multiple-choice mode keeps one checked flag per position, which getCheckedItemPositions
        // returns.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, titles));
        Button done = findViewById(R.id.btn_select_done);
        done.setText(actionText());
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SparseBooleanArray checked = listView.getCheckedItemPositions();
                for (int i = 0; i < songs.size(); i++) {
                    // Positions never checked read as false, and index i of the list is index i of
                    // songs.
                    if (checked.get(i)) {
                        apply(songs.get(i));
                    }
                }
                Toast.makeText(SelectSongActivity.this, R.string.playlist_updated, Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    int actionText() {
        return R.string.remove_songs;
    }

    @SuppressWarnings("unchecked")
    ArrayList<Song> loadSongs() {
        // The "array" extra must hold an ArrayList of Song; any other type fails either at this
        // cast or when an element is read.
        return (ArrayList<Song>) getIntent().getSerializableExtra("array");
    }

    void apply(Song song) {
        dbHelper.removeFromPlaylist(pid, song.getId());
    }
}
