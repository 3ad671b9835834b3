package app.music.listeners;

/**
 * SongLoadTask calls onStart before the fetch and onEnd with the status "1" or "0" after it.
 */
public interface SongLoadListener {
    void onStart();

    void onEnd(String result);
}
