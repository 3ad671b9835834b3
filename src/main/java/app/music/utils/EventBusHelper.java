package app.music.utils;

import org.greenrobot.eventbus.EventBus;

/**
 * The one bus the screens and the player share.
 */
public class EventBusHelper {
    public static EventBus getBus() {
        return EventBus.getDefault();
    }
}
