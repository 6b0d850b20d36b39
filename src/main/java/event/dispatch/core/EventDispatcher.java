package event.dispatch.core;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Named events between the SDK and the game. dispatch tells every listener of the name and is true
 * when one of them handled the event.
 */
public class EventDispatcher {

    public interface EventListener {
        /**
         * @return true when the listener handled the event
         */
        boolean onEvent(String name, Object... args);
    }

    private static final EventDispatcher instance = new EventDispatcher();

    private final Map<String, List<EventListener>> listeners = new ConcurrentHashMap<>();

    public static EventDispatcher getInstance() {
        return instance;
    }

    public void addListener(String name, EventListener listener) {
        List<EventListener> named = listeners.get(name);
        if (named == null) {
            listeners.putIfAbsent(name, new CopyOnWriteArrayList<EventListener>());
            named = listeners.get(name);
        }
        named.add(listener);
    }

    public void removeListener(String name, EventListener listener) {
        List<EventListener> named = listeners.get(name);
        if (named != null) {
            named.remove(listener);
        }
    }

    public boolean dispatch(String name, Object... args) {
        boolean handled = false;
        List<EventListener> named = listeners.get(name);
        if (named != null) {
            for (EventListener listener : named) {
                handled |= listener.onEvent(name, args);
            }
        }
        return handled;
    }
}
