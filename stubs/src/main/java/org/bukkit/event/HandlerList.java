// Stand-in for the Bukkit API's org.bukkit.event.HandlerList: the handlers of one event type,
// kept in priority order.
package org.bukkit.event;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredListener;

public class HandlerList {
    private static final List<HandlerList> ALL_LISTS = new CopyOnWriteArrayList<>();
    private final List<RegisteredListener> handlers = new CopyOnWriteArrayList<>();

    public HandlerList() {
        ALL_LISTS.add(this);
    }

    /**
     * Registering the same listener twice keeps both entries in this stub, where Bukkit throws an
     * IllegalStateException.
     */
    public synchronized void register(RegisteredListener listener) {
        List<RegisteredListener> sorted = new ArrayList<>(handlers);
        sorted.add(listener);
        sorted.sort(Comparator.comparing(RegisteredListener::getPriority));
        handlers.clear();
        handlers.addAll(sorted);
    }

    public void unregister(Listener listener) {
        handlers.removeIf(registered -> registered.getListener() == listener);
    }

    public static void unregisterAll(Plugin plugin) {
        for (HandlerList list : ALL_LISTS) {
            list.handlers.removeIf(registered -> registered.getPlugin() == plugin);
        }
    }

    public RegisteredListener[] getRegisteredListeners() {
        return handlers.toArray(new RegisteredListener[0]);
    }
}
