/*
 * Binds albums into grid cells through BaseListAdapter: each cell shows the album name and artist,
 * and its art goes through loadArt, so a whole-number image value is read as a device album id and
 * anything else as a URL or path.
 */
package app.music.adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.SolriTor.MusicSong.Free.MusicHitsNoWifi.R;

import java.util.ArrayList;

import app.music.items.Album;

/**
 * Album grid cells; device albums carry a "file://" art path, server albums an image URL.
 */
public class AlbumsAdapter extends BaseListAdapter<Album> {

    public AlbumsAdapter(Context context, ArrayList<Album> albums, boolean online) {
        super(context, albums);
    }

    @Override
    int layout() {
        return R.layout.item_album;
    }

    @Override
    String text(Album album) {
        // Name and artist are joined by a newline, so a search matches either one.
        return album.getName() + "\n" + album.getArtist();
    }

    @Override
    void bind(View row, Album album) {
        ((TextView) row.findViewById(R.id.tv_album_name)).setText(album.getName());
        ((TextView) row.findViewById(R.id.tv_album_artist)).setText(album.getArtist());
        loadArt(row.findViewById(R.id.iv_album_art), album.getImage());
    }
}
