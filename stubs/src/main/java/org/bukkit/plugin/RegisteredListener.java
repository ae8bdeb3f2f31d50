// Stand-in for the Bukkit API's org.bukkit.plugin.RegisteredListener: one @EventHandler method
// of a registered listener.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

public class RegisteredListener {
    private final Listener listener;
    private final Method method;
    private final EventPriority priority;
    private final Plugin plugin;
    private final boolean ignoreCancelled;

    /**
     * Takes the handler method itself, whereas Bukkit's constructor takes an EventExecutor.
     */
    public RegisteredListener(Listener listener, Method method, EventPriority priority, Plugin plugin, boolean ignoreCancelled) {
        this.listener = listener;
        this.method = method;
        this.priority = priority;
        this.plugin = plugin;
        this.ignoreCancelled = ignoreCancelled;
        method.setAccessible(true);
    }

    public Listener getListener() {
        return listener;
    }

    public Plugin getPlugin() {
        return plugin;
    }

    public EventPriority getPriority() {
        return priority;
    }

    public void callEvent(Event event) {
        if (ignoreCancelled && event instanceof Cancellable && ((Cancellable) event).isCancelled()) {
            return;
        }
        if (!method.getParameterTypes()[0].isInstance(event)) {
            return;
        }
        try {
            method.invoke(listener, event);
        } catch (InvocationTargetException ex) {
            // A failing handler is printed to standard output in this stub, whereas Bukkit logs it
            // at SEVERE through the server logger.
            System.out.println("Could not pass event " + event.getEventName() + " to " + plugin.getName());
            ex.getCause().printStackTrace(System.out);
        } catch (IllegalAccessException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
