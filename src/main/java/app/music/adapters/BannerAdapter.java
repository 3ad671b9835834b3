/*
 * Binds banners into rows that show the name and the image loaded through loadArt; this adapter
 * sets no click handler on the row.
 */
package app.music.adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.SolriTor.MusicSong.Free.MusicHitsNoWifi.R;

import java.util.ArrayList;

import app.music.items.Banner;

/**
 * Banner rows; taps are caught by the list's RecyclerTouchListener.
 */
public class BannerAdapter extends BaseListAdapter<Banner> {

    public BannerAdapter(Context context, ArrayList<Banner> banners) {
        super(context, banners);
    }

    @Override
    int layout() {
        return R.layout.item_banner;
    }

    @Override
    String text(Banner banner) {
        // Only the name feeds the search filter.
        return banner.getName();
    }

    @Override
    void bind(View row, Banner banner) {
        ((TextView) row.findViewById(R.id.tv_banner_name)).setText(banner.getName());
        loadArt(row.findViewById(R.id.iv_banner_image), banner.getImage());
    }
}
