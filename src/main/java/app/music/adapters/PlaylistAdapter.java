/*
 * Binds playlists into grid cells: name, art of the first song, a tap that reports the playlist's
 * position, and a popup with one delete entry. Delete removes the playlist from RecentSongsStore,
 * then from the adapter, then tells the listener. The online flag picks which stored set of
 * playlists the delete acts on.
 */
package app.music.adapters;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.SolriTor.MusicSong.Free.MusicHitsNoWifi.R;

import java.util.ArrayList;

import app.music.interfaces.OnSongActionListener;
import app.music.items.PlaylistItem;
import app.music.utils.RecentSongsStore;

/**
 * Playlist grid cells with a delete option; online playlists hold server songs, offline ones
 * device songs (their art entries are album ids).
 */
public class PlaylistAdapter extends BaseListAdapter<PlaylistItem> {
    OnSongActionListener listener;
    /**
     * Passed to RecentSongsStore.removePlaylist, so the delete targets the online or the offline
     * set.
     */
    boolean online;

    public PlaylistAdapter(Context context, ArrayList<PlaylistItem> playlists, OnSongActionListener listener, boolean online) {
        super(context, playlists);
        this.listener = listener;
        this.online = online;
    }

    @Override
    int layout() {
        return R.layout.item_playlist;
    }

    @Override
    String text(PlaylistItem playlist) {
        return playlist.getName();
    }

    @Override
    void bind(View row, final PlaylistItem playlist) {
        ((TextView) row.findViewById(R.id.tv_playlist_name)).setText(playlist.getName());
        loadArt(row.findViewById(R.id.iv_playlist_art), playlist.getImage());
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is looked up in filtered at tap time, so it is the row's place in
                // the list now shown, search included; a playlist no longer there gives -1.
                listener.onClick(filtered.indexOf(playlist));
            }
        });
        row.findViewById(R.id.iv_playlist_option).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(context, v);
                // There is only one entry, so the click handler needs no check of which item was
                // picked.
                popup.getMenu().add(R.string.delete);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // The store goes first, then the adapter list, then the listener, so the
                        // listener's reaction sees the playlist already gone.
                        new RecentSongsStore(context).removePlaylist(playlist.getId(), online);
                        remove(playlist);
                        listener.onListChanged();
                        return true;
                    }
                });
                popup.show();
            }
        });
    }
}
