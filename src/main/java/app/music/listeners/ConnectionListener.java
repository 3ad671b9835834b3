package app.music.listeners;

/**
 * A single callback with no arguments, so the receiver reads any new state itself.
 */
public interface ConnectionListener {
    void onChanged();
}
