/*
 * Loads, saves and registers each player's selected color in a SQL table keyed by UUID. On join, a
 * load is scheduled off the main thread, either at once or after joinDelay ticks. The load reads
 * the row and puts a PlayerData into the plugin's data map, or inserts a fresh row when none
 * exists. On quit, a LOWEST-priority handler saves modified data before a MONITOR-priority handler
 * drops the map entry, so the save always sees the entry. Each database method has two identical
 * paths: with hikariCPEnabled it closes the whole connection, otherwise only the statement.
 */
package com.selnebex.alonsoplus.listeners;

import com.selnebex.alonsoplus.AlonsoPlus;
import com.selnebex.alonsoplus.api.events.PlayerRegisterEvent;
import com.selnebex.alonsoplus.others.ColorData;
import com.selnebex.alonsoplus.others.PlayerData;
import com.selnebex.alonsoplus.utils.LocalUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.scheduler.BukkitTask;

public class ConnectionListener implements Listener {

    private AlonsoPlus plugin;
    /**
     * Pending delayed load per player, filled only when joinDelay is nonzero, so a quit or rejoin
     * can cancel it before it runs. The delayed load removes its own entry from an async thread.
     */
    private ConcurrentHashMap<UUID, BukkitTask> loadingProcess = new ConcurrentHashMap<>();

    public ConnectionListener(AlonsoPlus plugin) {
        this.plugin = plugin;
        // Registering inside the constructor means every instance built starts receiving join and
        // quit events straight away; building a second instance would run each handler twice.
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
        reloadMessages();
    }

    public void reloadMessages() {

    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        // Without a delay there is nothing to cancel, so no entry goes into loadingProcess.
        // isOnline is checked again inside the task because the player may leave before the async
        // task starts.
        if(plugin.joinDelay == 0) {
            if (event.getPlayer().isOnline())
                Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
                    if (event.getPlayer().isOnline()) loadPlayer(event.getPlayer());
                });
        } else {
            // A rejoin within the delay window cancels the earlier pending load, so at most one
            // delayed load per UUID is ever queued.
            if(loadingProcess.containsKey(event.getPlayer().getUniqueId())) loadingProcess.remove(event.getPlayer().getUniqueId()).cancel();
            // The delay is in server ticks, so a joinDelay of 20 waits about one second at a
            // normal tick rate.
            loadingProcess.put(event.getPlayer().getUniqueId(),
                    Bukkit.getScheduler().runTaskLaterAsynchronously(plugin, () -> {
                if (event.getPlayer().isOnline()) {
                    loadPlayer(event.getPlayer());
                    // The entry is removed only when the load actually ran; if the player was
                    // offline, onQuit has already removed and cancelled it.
                    loadingProcess.remove(event.getPlayer().getUniqueId());
                }
            }, plugin.joinDelay));
        }
    }

    /**
     * LOWEST runs before MONITOR, so this save reads the data map before onQuitRemove clears it.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onQuit(PlayerQuitEvent event) {
        if(loadingProcess.containsKey(event.getPlayer().getUniqueId())) loadingProcess.remove(event.getPlayer().getUniqueId()).cancel();
        if(plugin.getDataMap().containsKey(event.getPlayer().getUniqueId())) {
            PlayerData data = plugin.getDataMap().get(event.getPlayer().getUniqueId());
            // Unmodified data is not written, and a player whose load never finished has no map
            // entry, so nothing is saved for them.
            if(data.isModified()) savePlayer(data, false);
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onQuitRemove(PlayerQuitEvent event) {
        // The pending save keeps its own reference to the PlayerData, so removing the entry here
        // does not affect it.
        plugin.getDataMap().remove(event.getPlayer().getUniqueId());
    }

    /**
     * Called from async scheduler tasks, so it blocks only a worker thread; it never returns a
     * value and reports its result solely through the data map.
     */
    public void loadPlayer(Player player) {
        if(plugin.hikariCPEnabled) {
            try(Connection connection = plugin.getDatabase().getConnection(false)) {
                PreparedStatement statement = connection.prepareStatement("SELECT * FROM " + plugin.getDatabase().getTable() + " WHERE uuid=?");
                statement.setString(1,player.getUniqueId().toString());
                ResultSet set = statement.executeQuery();
                // A missing row means a first visit, which is handled by registering instead of
                // loading.
                if(set.next()) {
                    String selectedColor = set.getString("selected_color");
                    String playerName = set.getString("playername");
                    // The stored value "none" in any letter case means no color is chosen, and the
                    // default colorData is used without marking a change.
                    if(selectedColor.equalsIgnoreCase("none")) {
                        PlayerData data = new PlayerData(player,player.getUniqueId(),playerName,null,plugin.colorData);
                        plugin.getDataMap().put(player.getUniqueId(),data);
                    } else {
                        // The stored color is restored only when all three checks pass: the ranked
                        // permission, the color still present in the colors map, and either no
                        // color permission or that permission held. For example, "red" stored but
                        // removed from config falls to the default.
                        if(player.hasPermission(plugin.permissions.rankedPermission)) {
                            if(plugin.getColorsMap().containsKey(selectedColor)) {
                                ColorData data = plugin.getColorsMap().get(selectedColor);
                                if(!data.hasPermission() || player.hasPermission(data.getPermission())) {
                                    PlayerData playerData = new PlayerData(player,player.getUniqueId(),playerName,data.getColorIdentifier(),data);
                                    plugin.getDataMap().put(player.getUniqueId(),playerData);
                                } else {
                                    PlayerData playerData = new PlayerData(player,player.getUniqueId(),playerName,null,plugin.colorData);
                                    // Marking the fallback as modified makes onQuit write it back,
                                    // replacing the stored color the player can no longer use.
                                    playerData.markModified();
                                    plugin.getDataMap().put(player.getUniqueId(),playerData);
                                }
                            } else {
                                PlayerData data = new PlayerData(player,player.getUniqueId(),playerName,null,plugin.colorData);
                                data.markModified();
                                plugin.getDataMap().put(player.getUniqueId(),data);
                            }
                        } else {
                            PlayerData data = new PlayerData(player,player.getUniqueId(),playerName,null,plugin.colorData);
                            data.markModified();
                            plugin.getDataMap().put(player.getUniqueId(),data);
                        }
                    }
                    if(plugin.debugMode)
                        LocalUtils.logp("&aSuccessfully loaded player '"+player.getName()+"' from database!");
                } else {
                    registerPlayer(player);
                }
            } catch (SQLException e) {
                if(plugin.debugMode)
                    LocalUtils.logp("&cCouldn't load player '"+player.getName()+"' from database!");
                e.printStackTrace();
            }
        } else {
            // Only the statement is closed here; the connection returned by getConnection stays
            // open for reuse.
            try(PreparedStatement statement = plugin.getDatabase().getConnection(false).prepareStatement("SELECT * FROM " + plugin.getDatabase().getTable() + " WHERE uuid=?")) {
                statement.setString(1,player.getUniqueId().toString());
                ResultSet set = statement.executeQuery();
                if(set.next()) {
                    String selectedColor = set.getString("selected_color");
                    String playerName = set.getString("playername");
                    if(selectedColor.equalsIgnoreCase("none")) {
                        PlayerData data = new PlayerData(player,player.getUniqueId(),playerName,null,plugin.colorData);
                        plugin.getDataMap().put(player.getUniqueId(),data);
                    } else {
                        if(player.hasPermission(plugin.permissions.rankedPermission)) {
                            if(plugin.getColorsMap().containsKey(selectedColor)) {
                                ColorData data = plugin.getColorsMap().get(selectedColor);
                                if(!data.hasPermission() || player.hasPermission(data.getPermission())) {
                                    PlayerData playerData = new PlayerData(player,player.getUniqueId(),playerName,data.getColorIdentifier(),data);
                                    plugin.getDataMap().put(player.getUniqueId(),playerData);
                                } else {
                                    PlayerData playerData = new PlayerData(player,player.getUniqueId(),playerName,null,plugin.colorData);
                                    playerData.markModified();
                                    plugin.getDataMap().put(player.getUniqueId(),playerData);
                                }
                            } else {
                                PlayerData data = new PlayerData(player,player.getUniqueId(),playerName,null,plugin.colorData);
                                data.markModified();
                                plugin.getDataMap().put(player.getUniqueId(),data);
                            }
                        } else {
                            PlayerData data = new PlayerData(player,player.getUniqueId(),playerName,null,plugin.colorData);
                            data.markModified();
                            plugin.getDataMap().put(player.getUniqueId(),data);
                        }
                    }
                    if(plugin.debugMode)
                        LocalUtils.logp("&aSuccessfully loaded player '"+player.getName()+"' from database!");
                } else {
                    registerPlayer(player);
                }
            } catch (SQLException e) {
                if(plugin.debugMode)
                    LocalUtils.logp("&cCouldn't load player '"+player.getName()+"' from database!");
                e.printStackTrace();
            }
        }
    }

    public void savePlayer(PlayerData data, boolean immediate) {
        // colorId is worked out on the calling thread before any async work. It starts as "none"
        // and takes the selected color's id only if that color is unrestricted or still permitted.
        String colorId = "none";
        if(data.hasSelectedColor()) {
            ColorData selectedColorData = data.getSelectedColorData();
            if(!selectedColorData.hasPermission() || data.getPlayer().hasPermission(selectedColorData.getPermission())) {
                colorId = selectedColorData.getColorIdentifier();
            }
            // The default color is stored as "none", so picking the plugin default and having
            // nothing selected end up as the same row value.
            if(colorId.equals(plugin.colorData.getColorIdentifier())) {
                colorId = "none";
            }
        }
        // With immediate true the update runs on the caller's thread and returns only when it has
        // finished; otherwise it is handed to an async task.
        if(immediate) {
            if(plugin.hikariCPEnabled) {
                try(Connection connection = plugin.getDatabase().getConnection(false)) {
                    // An UPDATE that matches no uuid changes zero rows without throwing, so it
                    // still reaches markUpdated and the success log.
                    PreparedStatement statement = connection.prepareStatement("UPDATE " + plugin.getDatabase().getTable() + " SET selected_color=?,playername=? WHERE uuid=?");
                    statement.setString(1,colorId);
                    statement.setString(2,data.getPlayername());
                    statement.setString(3,data.getPlayer().getUniqueId().toString());
                    statement.executeUpdate();
                    // markUpdated is reached only after executeUpdate returns without an
                    // exception.
                    data.markUpdated();
                    if(plugin.debugMode)
                        LocalUtils.logp("&aSuccessfully saved player '"+data.getPlayer().getName()+"' in database!");
                } catch (SQLException e) {
                    // Save failures are logged whether or not debugMode is on, unlike load
                    // failures.
                    LocalUtils.logp("&cCouldn't save player '"+data.getPlayer().getName()+"' in database!");
                    e.printStackTrace();
                }
            } else {
                try(PreparedStatement statement = plugin.getDatabase().getConnection(false).prepareStatement("UPDATE " + plugin.getDatabase().getTable() + " SET selected_color=?,playername=? WHERE uuid=?")) {
                    statement.setString(1,colorId);
                    statement.setString(2,data.getPlayername());
                    statement.setString(3,data.getPlayer().getUniqueId().toString());
                    statement.executeUpdate();
                    data.markUpdated();
                    if(plugin.debugMode)
                        LocalUtils.logp("&aSuccessfully saved player '"+data.getPlayer().getName()+"' in database!");
                } catch (SQLException e) {
                    LocalUtils.logp("&cCouldn't save player '"+data.getPlayer().getName()+"' in database!");
                    e.printStackTrace();
                }
            }
        } else {
            // The lambda needs an effectively final copy, because colorId was reassigned above.
            final String finalColorId = colorId;
            Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
                if(plugin.hikariCPEnabled) {
                    try(Connection connection = plugin.getDatabase().getConnection(false)) {
                        PreparedStatement statement = connection.prepareStatement("UPDATE " + plugin.getDatabase().getTable() + " SET selected_color=?,playername=? WHERE uuid=?");
                        statement.setString(1, finalColorId);
                        statement.setString(2,data.getPlayername());
                        statement.setString(3, data.getPlayer().getUniqueId().toString());
                        statement.executeUpdate();
                        data.markUpdated();
                        if(plugin.debugMode)
                            LocalUtils.logp("&aSuccessfully saved player '"+data.getPlayer().getName()+"' in database!");
                    } catch (SQLException e) {
                        LocalUtils.logp("&cCouldn't save player '"+data.getPlayer().getName()+"' in database!");
                        e.printStackTrace();
                    }
                } else {
                    try(PreparedStatement statement = plugin.getDatabase().getConnection(false).prepareStatement("UPDATE " + plugin.getDatabase().getTable() + " SET selected_color=?,playername=? WHERE uuid=?")) {
                        statement.setString(1, finalColorId);
                        statement.setString(2,data.getPlayername());
                        statement.setString(3, data.getPlayer().getUniqueId().toString());
                        statement.executeUpdate();
                        data.markUpdated();
                        if(plugin.debugMode)
                            LocalUtils.logp("&aSuccessfully saved player '"+data.getPlayer().getName()+"' in database!");
                    } catch (SQLException e) {
                        LocalUtils.logp("&cCouldn't save player '"+data.getPlayer().getName()+"' in database!");
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Only uuid and playername are written; the new in-memory data starts with no selected color
     * and is not marked modified, so a quit without changes writes nothing.
     */
    private void registerPlayer(Player player) {
        if(plugin.hikariCPEnabled) {
            try (Connection connection = plugin.getDatabase().getConnection(false)) {
                PreparedStatement statement = connection.prepareStatement("INSERT INTO " + plugin.getDatabase().getTable() + " (uuid,playername) VALUES (?,?)");
                statement.setString(1, player.getUniqueId().toString());
                statement.setString(2, player.getName());
                statement.execute();
                // The map entry is added only after the insert succeeds, so a failed insert leaves
                // the player without data.
                plugin.getDataMap().put(player.getUniqueId(), new PlayerData(player, player.getUniqueId(), player.getName(), null, plugin.colorData));
                if(plugin.debugMode)
                    LocalUtils.logp("&aSuccessfully registered player '"+player.getName()+"' in database!");
                // The caller is an async task, so the register event is handed to the main server
                // thread and fires on a later tick, after the map entry already exists.
                Bukkit.getScheduler().runTask(plugin, () -> {
                    PlayerRegisterEvent event = new PlayerRegisterEvent(player);
                    Bukkit.getPluginManager().callEvent(event);
                });
            } catch (SQLException e) {
                // If the insert throws, neither the map entry nor the register event is produced.
                LocalUtils.logp("&cCouldn't register player '"+player.getName()+"' in database!");
                e.printStackTrace();
            }
        } else {
            try(PreparedStatement statement = plugin.getDatabase().getConnection(false).prepareStatement("INSERT INTO " + plugin.getDatabase().getTable() + " (uuid,playername) VALUES (?,?)")) {
                statement.setString(1, player.getUniqueId().toString());
                statement.setString(2, player.getName());
                statement.execute();
                plugin.getDataMap().put(player.getUniqueId(), new PlayerData(player, player.getUniqueId(), player.getName(), null, plugin.colorData));
                if(plugin.debugMode)
                    LocalUtils.logp("&aSuccessfully registered player '"+player.getName()+"' in database!");
                Bukkit.getScheduler().runTask(plugin, () -> {
                    PlayerRegisterEvent event = new PlayerRegisterEvent(player);
                    Bukkit.getPluginManager().callEvent(event);
                });
            } catch (SQLException e) {
                LocalUtils.logp("&cCouldn't register player '"+player.getName()+"' in database!");
                e.printStackTrace();
            }
        }
    }

}
