/*
 * A started service that plays the shared ApiUrls.playList from ApiUrls.playPosition with one
 * ExoPlayer, kept in the static player that screens read. onStartCommand maps action strings to
 * play, toggle, next, previous and stop. play loads the current song, records it as recent and
 * posts the sticky Album that refreshes the panels; a song's end calls next.
 */
package com.SolriTor.MusicSong.Free.MusicHitsNoWifi;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import app.music.items.Album;
import app.music.items.Song;
import app.music.utils.ApiUrls;
import app.music.utils.EventBusHelper;
import app.music.utils.RecentSongsStore;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

import java.io.File;
import java.util.Random;

/**
 * Plays ApiUrls.playList at ApiUrls.playPosition. Every change of the playing song or of its
 * play state is posted on the bus as a sticky Album.
 */
public class PlayerService extends Service {
    public static SimpleExoPlayer player;
    RecentSongsStore recentSongs;

    @Override
    public void onCreate() {
        super.onCreate();
        recentSongs = new RecentSongsStore(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        switch (intent.getAction()) {
            case "action.ACTION_PLAY":
                play();
                break;
            case "action.ACTION_TOGGLE":
                // Toggle with no player starts the current song, so the panel's play button works
                // before anything has played.
                if (player == null) {
                    play();
                } else {
                    player.setPlayWhenReady(!player.getPlayWhenReady());
                    // The empty Album only signals a change; subscribers re-read the queue and the
                    // player.
                    EventBusHelper.getBus().postSticky(new Album("", "", "", "", ""));
                }
                break;
            case "action.ACTION_NEXT":
                next();
                break;
            case "action.ACTION_PREVIOUS":
                // At position 0, previous does nothing, and it ignores shuffle.
                if (ApiUrls.playPosition > 0) {
                    ApiUrls.playPosition--;
                    play();
                }
                break;
            case "action.ACTION_STOP":
                if (player != null) {
                    // Released and nulled so that the next play builds a fresh player and screens
                    // show the play icon.
                    player.release();
                    player = null;
                }
                EventBusHelper.getBus().postSticky(new Album("", "", "", "", ""));
                stopSelf();
                break;
        }
        // A service killed by the system is not recreated until the next start command arrives.
        return START_NOT_STICKY;
    }

    /**
     * Stops at the end of the queue; with shuffle on, any song of the queue may follow.
     */
    void next() {
        int size = ApiUrls.playList.size();
        if (ApiUrls.shuffle && size > 0) {
            // Any index from 0 to size-1 can come up, the current one included: with 5 songs,
            // nextInt(5) gives 0 to 4.
            ApiUrls.playPosition = new Random().nextInt(size);
            play();
        } else if (ApiUrls.playPosition + 1 < size) {
            ApiUrls.playPosition++;
            play();
        }
    }

    void play() {
        // A position past the end plays nothing and posts no event.
        if (ApiUrls.playPosition >= ApiUrls.playList.size()) {
            return;
        }
        Song song = ApiUrls.playList.get(ApiUrls.playPosition);
        // The player and its end listener are created once and reused for every later song.
        if (player == null) {
            player = new SimpleExoPlayer.Builder(this).build();
            player.addListener(new Player.Listener() {
                @Override
                public void onPlaybackStateChanged(int state) {
                    if (state == Player.STATE_ENDED) {
                        next();
                    }
                }
            });
        }
        // Device songs keep a file path in url, which is turned into a file URI here; the global
        // isOnline flag set by the screen that filled the queue picks the branch.
        player.setMediaItem(ApiUrls.isOnline ? MediaItem.fromUri(song.getUrl())
                : MediaItem.fromUri(Uri.fromFile(new File(song.getUrl()))));
        player.prepare();
        player.setPlayWhenReady(true);
        recentSongs.addRecent(song, ApiUrls.isOnline);
        EventBusHelper.getBus().postSticky(new Album("", "", "", "", ""));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
