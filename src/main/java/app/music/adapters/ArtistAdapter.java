/*
 * Binds artists into grid cells through BaseListAdapter, showing only the name, which is also the
 * text the search filter matches.
 */
package app.music.adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.SolriTor.MusicSong.Free.MusicHitsNoWifi.R;

import java.util.ArrayList;

import app.music.items.Artist;

/**
 * Artist grid cells: the name over the placeholder image.
 */
public class ArtistAdapter extends BaseListAdapter<Artist> {

    public ArtistAdapter(Context context, ArrayList<Artist> artists, boolean online) {
        super(context, artists);
    }

    @Override
    int layout() {
        return R.layout.item_artist;
    }

    @Override
    String text(Artist artist) {
        // Returned as is; the filter wraps it in String.valueOf, so a null name becomes the text
        // "null" there.
        return artist.getName();
    }

    @Override
    void bind(View row, Artist artist) {
        ((TextView) row.findViewById(R.id.tv_artist_name)).setText(artist.getName());
    }
}
