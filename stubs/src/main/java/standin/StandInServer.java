// Stand-in for a Bukkit server (version 1.20.4): loads a plugin jar, routes commands, fires
// events, runs the scheduler, and prints what players and the console would see.
package standin;

import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.JavaPluginLoader;

public class StandInServer implements Server {
    private final StandInCommandMap commandMap = new StandInCommandMap();
    private final StandInScheduler scheduler = new StandInScheduler();
    private final JavaPluginLoader loader;
    private final StandInPluginManager pluginManager;
    private final StandInConsole console = new StandInConsole(this);
    private final Map<String, StandInPlayer> players = new ConcurrentHashMap<>();
    private final PrintStream out;
    private volatile String chatFormat = "<%1$s> %2$s";
    final World world = new World() {
        @Override
        public String getName() {
            return "world";
        }

        @Override
        public UUID getUID() {
            return UUID.nameUUIDFromBytes("world".getBytes());
        }

        @Override
        public List<Player> getPlayers() {
            return new ArrayList<>(getOnlinePlayers());
        }
    };

    /** Plugins live in root/plugins/, each with the data folder plugins/name/. */
    public StandInServer(File root, PrintStream out) {
        this.out = out;
        this.loader = new JavaPluginLoader(this, new File(root, "plugins"));
        this.pluginManager = new StandInPluginManager(loader);
        Bukkit.setServer(this);
    }

    synchronized void print(String line) {
        out.println(line);
    }

    /** Registers and enables a stand-in for another installed plugin, such as PlaceholderAPI. */
    public void addStandInPlugin(String name) {
        JavaPlugin plugin = loader.init(new StandInPlugin(), new PluginDescriptionFile(name, "stand-in", StandInPlugin.class.getName()), getClass().getClassLoader());
        pluginManager.add(plugin);
        loader.enablePlugin(plugin);
    }

    /** Loads a plugin jar (or classes folder) and enables it on the main thread. */
    public JavaPlugin loadPlugin(File file) throws Exception {
        JavaPlugin plugin = loader.loadPlugin(file);
        pluginManager.add(plugin);
        scheduler.sync(() -> {
            loader.enablePlugin(plugin);
            return null;
        });
        return plugin;
    }

    /** A known player, online or not. */
    public StandInPlayer player(String name) {
        return players.computeIfAbsent(name.toLowerCase(), key -> new StandInPlayer(this, name));
    }

    public void waitTicks(long ticks) {
        scheduler.await(ticks);
    }

    /**
     * Runs one console line: a host action (join, quit, op, perm, as, tab, click, chat, format,
     * papi, wait) or else a console command. Returns false for stop.
     */
    public boolean command(String line) {
        String[] parts = line.stripLeading().split(" ", 3);
        String action = parts[0].toLowerCase();
        if (parts[0].isEmpty() || parts[0].startsWith("#")) {
            return true;
        }
        if (action.equals("stop")) {
            return false;
        }
        if (action.equals("wait")) {
            waitTicks(Long.parseLong(parts[1].strip()));
            return true;
        }
        if (action.equals("format")) {
            chatFormat = line.stripLeading().substring(7);
            return true;
        }
        List<String> needsPlayer = List.of("join", "quit", "op", "perm", "as", "tab", "click", "chat", "papi");
        if (needsPlayer.contains(action) && parts.length < 2) {
            print("Usage: " + action + " <player> ...");
            return true;
        }
        scheduler.sync(() -> {
            run(action, parts, line.strip());
            return null;
        });
        return true;
    }

    private void run(String action, String[] parts, String line) {
        StandInPlayer player = parts.length > 1 ? player(parts[1]) : null;
        String rest = parts.length > 2 ? parts[2] : "";
        // rest keeps a trailing space, which tab completion reads as an empty last argument.
        switch (action) {
            case "join":
                player.setOnline(true);
                print("[server] " + player.getName() + " joined the game");
                // The event's join message, which listeners may change or clear, is never shown; a
                // real server broadcasts that message instead of a fixed line.
                pluginManager.callEvent(new PlayerJoinEvent(player, player.getName() + " joined the game"));
                break;
            case "quit":
                player.closeInventory();
                pluginManager.callEvent(new PlayerQuitEvent(player, player.getName() + " left the game"));
                player.setOnline(false);
                print("[server] " + player.getName() + " left the game");
                break;
            case "op":
                player.setOp(true);
                break;
            case "perm":
                player.permissions.add(rest.strip());
                break;
            case "as":
                player.performCommand(rest);
                break;
            case "tab":
                print("[" + player.getName() + "] tab: " + commandMap.tabComplete(player, rest.startsWith("/") ? rest.substring(1) : rest));
                break;
            case "click":
                if (player.getMenu() == null) {
                    print("[" + player.getName() + "] has no open menu");
                } else {
                    // Only the event is fired, so no item moves whether or not a listener cancels
                    // the click; a real server carries out a click that no listener cancelled.
                    pluginManager.callEvent(new InventoryClickEvent(player.getMenu(), Integer.parseInt(rest.trim())));
                }
                break;
            case "chat":
                player.chat(rest);
                break;
            case "papi":
                print("[papi] " + (pluginManager.getPlugin("PlaceholderAPI") == null ? rest : PlaceholderAPI.setPlaceholders(player, rest)));
                break;
            default:
                dispatchCommand(console, line);
        }
    }

    /** A chat line passes the chat event, then goes to its recipients as String.format(format, name, message). */
    void chat(StandInPlayer player, String message) {
        if (message.startsWith("/")) {
            // No PlayerCommandPreprocessEvent is fired first, though a real server fires one for a
            // slash line that a player sends.
            player.performCommand(message.substring(1));
            return;
        }
        // The event is marked asynchronous although this runs on the main thread; a real server
        // marks chat sent from the main thread as synchronous.
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(true, player, message, new HashSet<>(getOnlinePlayers()));
        event.setFormat(chatFormat);
        pluginManager.callEvent(event);
        if (!event.isCancelled()) {
            String text = String.format(event.getFormat(), player.getName(), event.getMessage());
            console.sendMessage(text);
            for (Player recipient : event.getRecipients()) {
                recipient.sendMessage(text);
            }
        }
    }

    /** Disables the plugins (last loaded first) once running tasks are done, then stops the scheduler. */
    public void stop() {
        waitTicks(0);
        scheduler.sync(() -> {
            Plugin[] plugins = pluginManager.getPlugins();
            for (int i = plugins.length - 1; i >= 0; i--) {
                pluginManager.disablePlugin(plugins[i]);
            }
            return null;
        });
        scheduler.shutdown();
    }

    @Override
    public String getName() {
        return "StandIn";
    }

    @Override
    public String getVersion() {
        return "stand-in (MC: 1.20.4)";
    }

    @Override
    public String getBukkitVersion() {
        return "1.20.4-R0.1-SNAPSHOT";
    }

    @Override
    public boolean getOnlineMode() {
        return false;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        List<Player> online = new ArrayList<>();
        for (StandInPlayer player : players.values()) {
            if (player.isOnline()) {
                online.add(player);
            }
        }
        return online;
    }

    /** An online player whose name is or starts with the given one, as a real server matches. */
    @Override
    public Player getPlayer(String name) {
        StandInPlayer exact = players.get(name.toLowerCase());
        if (exact != null && exact.isOnline()) {
            return exact;
        }
        // This returns the first prefix match found, while a real server returns the match closest
        // in length to the given name, so "al" gives "alex" rather than "alexandra".
        for (Player player : getOnlinePlayers()) {
            if (player.getName().toLowerCase().startsWith(name.toLowerCase())) {
                return player;
            }
        }
        return null;
    }

    @Override
    public StandInPluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public StandInScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        // A real server does not drop a leading slash here, so "/help" finds no command there.
        String line = commandLine.startsWith("/") ? commandLine.substring(1) : commandLine;
        if (commandMap.dispatch(sender, line)) {
            return true;
        }
        sender.sendMessage("Unknown command. Type \"/help\" for help.");
        return false;
    }

    @Override
    public int broadcastMessage(String message) {
        Collection<? extends Player> online = getOnlinePlayers();
        online.forEach(player -> player.sendMessage(message));
        console.sendMessage(message);
        return online.size();
    }

    @Override
    public StandInConsole getConsoleSender() {
        return console;
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        // Bukkit throws IllegalArgumentException unless the size is a multiple of 9 from 9 to 54,
        // but this stub takes any size.
        return new StandInInventory(owner, size, title);
    }
}
