/*
 * Binds songs into rows, marks the one now playing and gives each row an options popup. The
 * popup's choices depend on type and on whether the context is the offline playlist screen.
 * Favourite toggles through RecentSongsStore, add to playlist opens a chooser of stored playlists,
 * and remove from playlist uses the playlist passed to the activity in its "item" extra. Removals
 * also drop the song from this adapter and notify the listener, and the playing mark reads the
 * shared queue and position in ApiUrls.
 */
package app.music.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.SolriTor.MusicSong.Free.MusicHitsNoWifi.BaseActivity;
import com.SolriTor.MusicSong.Free.MusicHitsNoWifi.R;
import com.SolriTor.MusicSong.Free.MusicHitsNoWifi.SongByOFFPlaylistActivity;

import java.util.ArrayList;

import app.music.interfaces.OnSongActionListener;
import app.music.items.PlaylistItem;
import app.music.items.Song;
import app.music.utils.ApiUrls;
import app.music.utils.RecentSongsStore;

/**
 * Song rows with an options menu: favourite on/off, add to a playlist, and on a playlist screen
 * remove from it. type is "online", "fav", "playlist", the offline playlist string or "" for
 * device songs.
 */
public class SongAdapter extends BaseListAdapter<Song> {
    OnSongActionListener listener;
    String type;
    /**
     * One store serves the whole adapter, for favourites and playlists in every popup.
     */
    RecentSongsStore store;

    public SongAdapter(Context context, ArrayList<Song> songs, OnSongActionListener listener, String type) {
        super(context, songs);
        this.listener = listener;
        this.type = type;
        store = new RecentSongsStore(context);
    }

    @Override
    int layout() {
        return R.layout.item_song;
    }

    @Override
    String text(Song song) {
        return song.getTitle() + "\n" + song.getArtist();
    }

    @Override
    void bind(View row, final Song song) {
        TextView title = row.findViewById(R.id.tv_song_title);
        title.setText(song.getTitle());
        ((TextView) row.findViewById(R.id.tv_song_artist)).setText(song.getArtist());
        loadArt(row.findViewById(R.id.iv_song_art), song.getImage());

        // A song counts as playing only when the position lies inside the queue and both its id
        // and url match the queued song, so two songs sharing an id but with different urls are
        // not both marked. Example: playPosition 3 with a queue of 3 songs gives false without
        // reading the queue.
        boolean playing = ApiUrls.playPosition < ApiUrls.playList.size()
                && ApiUrls.playList.get(ApiUrls.playPosition).getId().equals(song.getId())
                && ApiUrls.playList.get(ApiUrls.playPosition).getUrl().equals(song.getUrl());
        title.setTextColor(ContextCompat.getColor(context, playing ? R.color.songPlaying : R.color.songTitle));
        row.findViewById(R.id.iv_song_playing).setVisibility(playing ? View.VISIBLE : View.GONE);

        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position comes from the full list rather than filtered, so during a search
                // it is the song's index among all songs.
                listener.onClick(list.indexOf(song));
            }
        });
        row.findViewById(R.id.iv_song_option).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOptions(v, song);
            }
        });
    }

    void showOptions(View anchor, final Song song) {
        // On the offline playlist screen, add to playlist always offers offline playlists.
        final boolean offlineScreen = context instanceof SongByOFFPlaylistActivity;
        // Read once when the menu opens, so the menu title and the action taken on the tap agree.
        final boolean favourite = store.isFavourite(song);
        PopupMenu popup = new PopupMenu(context, anchor);
        popup.inflate(R.menu.menu_song_option);
        Menu menu = popup.getMenu();
        menu.findItem(R.id.menu_song_fav).setTitle(favourite ? R.string.remove_from_favourite : R.string.add_to_favourite);
        // Remove from playlist shows only when type is "playlist" or equals the text of the
        // playlist string resource.
        menu.findItem(R.id.menu_song_remove_playlist).setVisible(type.equals("playlist") || type.equals(context.getString(R.string.playlist)));
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.menu_song_fav) {
                    if (!favourite) {
                        store.addFavourite(song);
                    } else {
                        store.removeFavourite(song);
                        // Only the favourites list drops the row; on other screens the song still
                        // belongs in the list.
                        if (type.equals("fav")) {
                            remove(song);
                            listener.onListChanged();
                        }
                    }
                } else if (item.getItemId() == R.id.menu_song_add_playlist) {
                    // Online playlists are offered when type is non-empty and the screen is not
                    // the offline playlist one. Example: type "online" on another screen gives
                    // true; type "" for device songs gives false.
                    showPlaylists(song, !type.isEmpty() && !offlineScreen);
                } else {
                    // The remaining entry is remove from playlist, which is visible only on
                    // playlist screens, so the context is cast to an Activity and its "item" extra
                    // is read as the playlist.
                    PlaylistItem playlist = (PlaylistItem) ((Activity) context).getIntent().getSerializableExtra("item");
                    store.removeFromPlaylist(playlist.getId(), song.getId());
                    remove(song);
                    listener.onListChanged();
                }
                return true;
            }
        });
        popup.show();
    }

    void showPlaylists(final Song song, final boolean online) {
        final ArrayList<PlaylistItem> playlists = store.getPlaylists(online);
        // With no stored playlists a toast is shown and no dialog opens.
        if (playlists.isEmpty()) {
            Toast.makeText(context, R.string.err_no_playlist_found, Toast.LENGTH_SHORT).show();
            return;
        }
        // Names are built in the same order as playlists, so the dialog's index which maps
        // straight back to a playlist.
        String[] names = new String[playlists.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = playlists.get(i).getName();
        }
        Dialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.add_to_playlist)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        store.addToPlaylist(playlists.get(which).getId(), song);
                        Toast.makeText(context, R.string.added_to_playlist, Toast.LENGTH_SHORT).show();
                    }
                })
                .show();
        // Only a BaseActivity host is handed the open dialog; other contexts keep no reference to
        // it.
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).dialog = dialog;
        }
    }
}
