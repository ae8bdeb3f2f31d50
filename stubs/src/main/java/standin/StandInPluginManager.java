// Stand-in server part: the plugin manager. registerEvents finds @EventHandler methods and
// callEvent hands an event to each, by priority.
package standin;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredListener;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.JavaPluginLoader;

public class StandInPluginManager implements PluginManager {
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final Map<String, Permission> permissions = new LinkedHashMap<>();
    private final JavaPluginLoader loader;

    StandInPluginManager(JavaPluginLoader loader) {
        this.loader = loader;
    }

    synchronized void add(Plugin plugin) {
        plugins.put(plugin.getName(), plugin);
    }

    @Override
    public synchronized Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    @Override
    public synchronized Plugin[] getPlugins() {
        return plugins.values().toArray(new Plugin[0]);
    }

    @Override
    public void disablePlugin(Plugin plugin) {
        loader.disablePlugin((JavaPlugin) plugin);
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only methods that the listener's own class declares are read, and the plugin need not be
        // enabled; Bukkit also takes inherited public handlers and throws
        // IllegalPluginAccessException for a disabled plugin.
        for (Method method : listener.getClass().getDeclaredMethods()) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler == null) {
                continue;
            }
            if (method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                System.out.println(plugin.getName() + " attempted to register an invalid EventHandler method signature \"" + method + "\"");
                continue;
            }
            handlerList(method.getParameterTypes()[0]).register(new RegisteredListener(listener, method, handler.priority(), plugin, handler.ignoreCancelled()));
        }
    }

    private static HandlerList handlerList(Class<?> type) {
        for (Class<?> clazz = type; clazz != null; clazz = clazz.getSuperclass()) {
            try {
                Method method = clazz.getDeclaredMethod("getHandlerList");
                method.setAccessible(true);
                return (HandlerList) method.invoke(null);
            } catch (NoSuchMethodException ignored) {
            } catch (ReflectiveOperationException ex) {
                throw new IllegalStateException(ex);
            }
        }
        throw new IllegalArgumentException("Unable to find handler list for event " + type.getName());
    }

    @Override
    public void callEvent(Event event) {
        // No thread check is made here; Bukkit throws IllegalStateException when an asynchronous
        // event is called on the main thread or a synchronous one on another thread.
        for (RegisteredListener registered : event.getHandlers().getRegisteredListeners()) {
            if (registered.getPlugin().isEnabled()) {
                registered.callEvent(event);
            }
        }
    }

    @Override
    public synchronized void addPermission(Permission perm) {
        if (permissions.putIfAbsent(perm.getName().toLowerCase(), perm) != null) {
            throw new IllegalArgumentException("The permission " + perm.getName() + " is already defined!");
        }
    }
}
