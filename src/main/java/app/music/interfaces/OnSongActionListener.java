/*
 * The song and playlist adapters call onClick with a row position and onListChanged after they
 * remove a row.
 */
package app.music.interfaces;

public interface OnSongActionListener {
    void onClick(int position);

    void onListChanged();
}
