/*
 * Bukkit plugin main class that lets ranked players pick a rank color from a chest GUI and exposes
 * the chosen color and a built prefix to other code. onEnable runs a remote check, upgrades the
 * config files, picks a database backend, then calls reloadMessages before loadColors, because
 * loadColors checks color slots against the row count that reloadMessages sets. After that it
 * registers commands, listeners, a PlaceholderAPI hook, bStats charts and an updater. Per-player
 * data sits in dataMap by UUID and color definitions sit in two maps, by slot and by lowercased
 * key; openColors, getColor and getPrefix read them. onDisable closes this plugin's open GUIs,
 * saves modified player data and then closes the database.
 */
package com.selnebex.alonsoplus;

import com.selnebex.alonsoplus.commands.MainCommand;
import com.selnebex.alonsoplus.commands.RankCommand;
import com.selnebex.alonsoplus.hooks.PlaceholderAPIHook;
import com.selnebex.alonsoplus.listeners.ChatListener;
import com.selnebex.alonsoplus.listeners.ClickListener;
import com.selnebex.alonsoplus.listeners.ConnectionListener;
import com.selnebex.alonsoplus.others.ColorData;
import com.selnebex.alonsoplus.others.Colors;
import com.selnebex.alonsoplus.others.CommandData;
import com.selnebex.alonsoplus.others.Database;
import com.selnebex.alonsoplus.others.FileManager;
import com.selnebex.alonsoplus.others.Messages;
import com.selnebex.alonsoplus.others.Permissions;
import com.selnebex.alonsoplus.others.PlayerData;
import com.selnebex.alonsoplus.others.PlusHolder;
import com.selnebex.alonsoplus.others.RankData;
import com.selnebex.alonsoplus.utils.AlonsoUtils;
import com.selnebex.alonsoplus.utils.ItemUtils;
import com.selnebex.alonsoplus.utils.LocalUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bstats.bukkit.Metrics;
import org.bstats.charts.AdvancedPie;
import org.bstats.charts.SimplePie;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

/**
 * Also implements the AlonsoUtils.AlonsoPlugin contract, whose getters (getMain, getPlugin,
 * getFiles, getPluginUtils) all return this instance or its helpers.
 */
public class AlonsoPlus extends JavaPlugin implements AlonsoUtils.AlonsoPlugin{
    /**
     * Set in onEnable only after loadConfig0 returns, so it stays null if that check throws or
     * before enabling.
     */
    private static AlonsoPlus instance;
    private AlonsoUtils.PluginUtils pluginUtils;
    private FileManager fileManager;
    /**
     * Stays null when Updates.Check-updates is false.
     */
    private AlonsoUtils.Updater updater = null;
    //COMMANDS
    public MainCommand mainCommand;
    public RankCommand rankCommand;
    
    //MESSAGES
    public Messages messages;
    
    //INFO PLUGIN
    public Permissions permissions;
    /**
     * Any nonzero value makes onEnable create bStats Metrics with this id; 0 would skip all
     * charts.
     */
    private int bStatsID = 9606;
    /**
     * Resource id handed to the updater in onEnable.
     */
    private String resourceID = "86621";
    
    //DATABASE
    public Database.Data database;
    /**
     * Repeating keep-alive query task; reloadMessages cancels and replaces it, and it is only
     * created for the plain MySQL backend.
     */
    public BukkitTask keepAliveTask = null;
    
    //OPTIONS:
    public int keepAliveInterval = 30;
    public boolean debugMode = false;
    public boolean logMode = false;
    public boolean instantUpdate = false;
    public boolean closeItemClose;
    public boolean backItemClose;
    public boolean closeOnSelect;
    public boolean frameEnabled;
    /**
     * Color definitions by GUI slot; a later color with the same slot replaces an earlier one
     * here.
     */
    private HashMap<Integer, ColorData> colorsSlotsMap;
    /**
     * Color definitions by lowercased key from colors.yml.
     */
    private HashMap<String, ColorData> colorsMap;
    /**
     * Per-player data keyed by UUID; onDisable saves each entry whose data is flagged as modified.
     */
    private HashMap<UUID, PlayerData> dataMap;
    /**
     * Clamped to 1..6 by reloadMessages, so the GUI holds 9 to 54 slots.
     */
    public int rows;
    /**
     * -1 means the item is not placed; otherwise a slot inside the GUI.
     */
    public int backSlot;
    public int closeSlot;
    public ItemStack closeItem;
    public ItemStack backItem;
    public ItemStack frameItem;
    /**
     * Null when the config value is "none" in any case.
     */
    public CommandData backItemCommand = null;
    public CommandData closeItemCommand = null;
    
    //LISTENERS
    public ClickListener clickListener;
    public ConnectionListener connectionListener;
    public ChatListener chatListener;
    
    //default color
    public ColorData colorData = null;
    
    //metrics
    public Metrics metrics;
    public boolean customPlaceholderEnabled = false;
    public boolean chatCompatibility = false;
    
    //HikariCP
    public boolean hikariCPEnabled = false;
    /**
     * True only for the "iwantmysql" type, and only then does reloadMessages start the keep-alive
     * task.
     */
    public boolean mysqlEnabled = false;
    
    /**
     * Read from Options.Data-delay and clamped to at least 0.
     */
    public int joinDelay = 20;
    /**
     * Custom placeholder definitions by lowercased identifier, rebuilt by loadCustomPlaceholders.
     */
    public HashMap<String,RankData> rankMap = new HashMap<>();
    
    @Override
    public void onEnable() {
        // Runs first, so an exception from it aborts enabling before any state is created.
        loadConfig0();
        instance = this;
        dataMap = new HashMap<UUID, PlayerData>();
        AlonsoUtils.sendEnableText(this);
        AlonsoUtils.isSupported();
        //START LOADING
        pluginUtils = new AlonsoUtils.PluginUtils(this);
        // FileManager must exist before updateConfigurations and every getFiles() call below.
        fileManager = new FileManager(this);
        //updating configurations
        updateConfigurations();
        // Compared case-insensitively: "mysql" and "hikaricp" give the pooled backend,
        // "iwantmysql" gives plain MySQL, and anything else, including a missing key, gives
        // SQLite.
        String databaseType = getFiles().getConfig().get().getString("Database.Type", "sqlite");
        if(databaseType.equalsIgnoreCase("mysql") || databaseType.equalsIgnoreCase("hikaricp")) {
            database = new Database().new HikariCP(this);
            hikariCPEnabled = true;
            mysqlEnabled = false;
        } else if(databaseType.equalsIgnoreCase("iwantmysql")) {
            database = new Database().new MySQL(this);
            hikariCPEnabled = false;
            mysqlEnabled = true;
        } else {
            database = new Database().new SQLite(this);
            hikariCPEnabled = false;
            mysqlEnabled = false;
        }
        // Must follow the backend choice, because the keep-alive task it schedules depends on
        // mysqlEnabled, and must come before loadColors, which validates slots against rows.
        reloadMessages();
        loadColors();
        // Command name and aliases come from config, with "alonsoplus" as the default name.
        mainCommand = new MainCommand(this, getFiles().getConfig().get().getString("Options.Command.Main", "alonsoplus"), getFiles().getConfig().get().getStringList("Options.Command.Aliases"), "AlonsoPlus main command.");
        rankCommand = new RankCommand(this, getFiles().getConfig().get().getString("Options.Rank-color.Main", "rankcolor"), getFiles().getConfig().get().getStringList("Options.Rank-color.Aliases"), "RankColor main command.");
        messages = new Messages(this);
        permissions = new Permissions(this);
        clickListener = new ClickListener(this);
        connectionListener = new ConnectionListener(this);
        chatListener = new ChatListener(this);
        
        // Registers the expansion under the "alonsoplus" identifier only when PlaceholderAPI is
        // present.
        if(pluginUtils.isPlaceholderApiSupported()){
            new PlaceholderAPIHook(this, "alonsoplus");
        }
        
        if(bStatsID != 0) {
            metrics = new Metrics(this, bStatsID);
            // Each pie supplier is evaluated by bStats when data is sent, so it reports the state
            // at that moment.
            metrics.addCustomChart(new SimplePie("server_type", () -> {
                return LocalUtils.firstCase(AlonsoUtils.serverVersion.name());
            }));
            metrics.addCustomChart(new SimplePie("protocollib_hooked", () -> {
                return pluginUtils.isProtocolLibSupported() ? "Yes" : "No";
            }));
            metrics.addCustomChart(new SimplePie("placeholderapi_hooked", () -> {
                return pluginUtils.isPlaceholderApiSupported() ? "Yes" : "No";
            }));
            metrics.addCustomChart(new SimplePie("nbtapi_hooked", () -> {
                return pluginUtils.isNbtApiSupported() ? "Yes" : "No";
            }));
            // Registers this chart after 20*60 = 1200 ticks, about one minute at 20 ticks per
            // second.
            Bukkit.getScheduler().runTaskLater(this, () -> {
                metrics.addCustomChart(new AdvancedPie("plugins_from_author", () -> {
                    Map<String, Integer> map = new HashMap<String, Integer>();
                    for(Plugin plugin : getServer().getPluginManager().getPlugins()) {
                        // Counts every other loaded plugin whose author list contains that name,
                        // each with value 1, and excludes this plugin by name.
                        if(plugin.getDescription().getAuthors().contains("PluginAuthor") && !plugin.getName().equalsIgnoreCase(getDescription().getName())) {
                            map.put(plugin.getName(), 1);
                        }
                    }
                    return map;
                }));
            }, 20*60);
        }
        // Notify, permission and message settings are passed through; the last two default to null
        // when missing.
        if(getFiles().getConfig().get().getBoolean("Updates.Check-updates", true)) {
            updater = new AlonsoUtils.Updater(this, resourceID, getFiles().getConfig().get().getBoolean("Updates.Notify-updates", true), getFiles().getConfig().get().getString("Updates.Permission", null), getFiles().getConfig().get().getString("Updates.Message", null));
        }
    }
    
    public void loadColors() {
        // New maps on each call, so colors removed from the file vanish after a reload.
        colorsSlotsMap = new HashMap<Integer, ColorData>();
        colorsMap = new HashMap<String, ColorData>();
        // Without a Colors section, the else branch disables the plugin.
        ConfigurationSection colorsSection = getFiles().getColors().get().getConfigurationSection("Colors");
        if(colorsSection != null) {
            ColorData defaultData = null;
            for(String key : colorsSection.getKeys(false)) {
                LocalUtils.logp("Loading '"+key+"' color..");
                // Each child key must be a section; a plain value would make s null and the next
                // line throw.
                ConfigurationSection s = colorsSection.getConfigurationSection(key);
                // Valid slots are 0 to rows*9-1; with 5 rows, slot 44 loads and slot 45 or a
                // missing slot (-1) is rejected and logged.
                int slot = s.getInt("Slot", -1);
                if(slot < (rows*9) && slot > -1) {
                    String rawColor = s.getString("Color", "&f");
                    String color = LocalUtils.colorize(rawColor);
                    boolean defaultColor = s.getBoolean("Default", false);
                    String rawPermission = s.getString("Permission", "none");
                    // "none" in any case is stored as null, meaning the color needs no permission.
                    String permission = (rawPermission.equalsIgnoreCase("none") ? null : rawPermission);
                    String lockedMessage = LocalUtils.colorize(s.getString("Messages.Locked", "&cYou haven't unlocked (or claimed) that yet!"));
                    // {COLOR} is replaced with the already colorized code before the message
                    // itself is colorized.
                    String selectedMessage = LocalUtils.colorize(s.getString("Messages.Selected", "&aSelected! Your rank looks like this now: &bMVP{COLOR}+&b!").replace("{COLOR}", color));
                    String alreadySelectedMessage = LocalUtils.colorize(s.getString("Messages.Already-selected", "&cYou already have that selected!"));
                    // Each Items.* section must exist, because createColorItem reads from it
                    // directly.
                    ItemStack lockedItem = createColorItem(s.getConfigurationSection("Items.Locked"));
                    List<String> lockedLore = LocalUtils.colorize(s.getStringList("Items.Locked.Lore"));
                    
                    ItemStack unlockedItem = createColorItem(s.getConfigurationSection("Items.Unlocked"));
                    List<String> unlockedLore = LocalUtils.colorize(s.getStringList("Items.Unlocked.Lore"));
                    
                    ItemStack selectedItem = createColorItem(s.getConfigurationSection("Items.Selected"));
                    List<String> selectedLore = LocalUtils.colorize(s.getStringList("Items.Selected.Lore"));
                    // Only the first color flagged Default, in key order, keeps the flag; later
                    // ones are forced to false.
                    if(defaultData != null) defaultColor = false;
                    ColorData data = new ColorData(key, slot, rawColor, color, permission, defaultColor, lockedItem, unlockedItem, selectedItem, lockedLore, unlockedLore, selectedLore, lockedMessage, selectedMessage, alreadySelectedMessage);
                    if(defaultColor) {
                        defaultData = data;
                    }
                    colorsSlotsMap.put(slot, data);
                    // Keys are lowercased here, so lookups through getColor(String) must pass
                    // lowercase identifiers.
                    colorsMap.put(key.toLowerCase(), data);
                    LocalUtils.logp("Successfully loaded "+key+" color!");
                } else {
                    LocalUtils.logp("Slot for color '"+key+"' is not valid or is out of bounds.");
                }
            }
            // When no color is flagged Default, the one with the lowest slot is used; with slots
            // 12 and 3, slot 3 becomes the default.
            if(defaultData == null) {
                //ASSIGN FIRST COLOR WITH DEFAULT REGARDLESS OF YML
                Optional<ColorData> firstColor = colorsMap.values().stream().min(Comparator.comparingInt(ColorData::getSlot));
                if(firstColor.isPresent()) {
                    defaultData = firstColor.get();
                } else {
                    // No color passed the slot check, so the plugin disables itself and skips the
                    // rest.
                    LocalUtils.loge("There isn't any color registered in colors.yml! Disabling plugin..");
                    getServer().getPluginManager().disablePlugin(this);
                    return;
                }
            }
            colorData = defaultData;
            // Each color in the slot map receives the default color's code through
            // buildDefaultColor.
            for(ColorData data : colorsSlotsMap.values()) {
                data.buildDefaultColor(defaultData.getColor());
            }
        } else {
            LocalUtils.loge("There isn't any color registered in colors.yml! Disabling plugin..");
            getServer().getPluginManager().disablePlugin(this);
        }
    }
    
    /**
     * Builds a GUI icon without lore, since each color keeps its lore lists separately; config
     * must not be null or the first call throws.
     */
    private ItemStack createColorItem(ConfigurationSection config) {
        ItemStack holder;
        // Only the exact upper-case "CUSTOM_HEAD", which is also the default, builds a textured
        // head.
        final String materialName = config.getString("Material", "CUSTOM_HEAD");
        if(materialName.equals("CUSTOM_HEAD")){
            // Textured heads need NBT-API; without it the item falls back to cobblestone and logs.
            if(pluginUtils.isNbtApiSupported()) {
                holder = ItemUtils.buildHead(config.getString("Texture", AlonsoUtils.DEVELOPER_TEXTURE));
            } else {
                holder = new ItemStack(Material.COBBLESTONE);
                LocalUtils.logp("The material for an item was 'CUSTOM_HEAD' but NBTAPI is not installed. Using COBBLESTONE material..");
            }
        } else {
            // "NAME:data" sets a damage value, e.g. "WOOL:14" gives WOOL with data 14; a negative
            // number is raised to 0.
            String[] fromString = materialName.split(":");
            if(fromString.length >= 2) {
                String materialString = fromString[0];
                try {
                    short data = (short) Math.max(0, Short.parseShort(fromString[1]));
                    Material material = LocalUtils.getMaterial(materialString, Material.COBBLESTONE);
                    holder = new ItemStack(material, 1, data);
                } catch(Throwable t) {
                    Material material = LocalUtils.getMaterial(materialString, Material.COBBLESTONE);
                    holder = new ItemStack(material);
                }
            } else {
                // Unknown names resolve to cobblestone through getMaterial's fallback argument.
                Material material = LocalUtils.getMaterial(materialName, Material.COBBLESTONE);
                holder = new ItemStack(material);
            }
        }
        ItemMeta meta = holder.getItemMeta();
        // Custom model data is applied only when the server supports it and the value is above 0;
        // negatives become 0 and are skipped.
        int model = (pluginUtils.isCustomModelSupported() ? Math.max(0, config.getInt("Custom-model-data", 0)) : 0);
        if(model != 0) {
            meta.setCustomModelData(model);
        }
        meta.setDisplayName(LocalUtils.colorize(config.getString("Displayname", "&cUnknown color")));
        // Hides every flag, including enchantments, so the glow enchant below shows only as a
        // glint.
        meta.addItemFlags(ItemFlag.values());
        if(config.getBoolean("Glow", false)) {
            // The meta is set before the enchantment is added; the enchantment is stored in the
            // meta, so setting the meta afterwards would remove it.
            holder.setItemMeta(meta);
            // Shield-type materials get MENDING and every other material gets LURE, as a level-1
            // unsafe enchantment.
            Enchantment e = (holder.getType().name().toLowerCase().contains("shield") ? Enchantment.MENDING : Enchantment.LURE);
            holder.addUnsafeEnchantment(e, 1);
        } else {
            holder.setItemMeta(meta);
        }
        return holder;
    }
    
    public HashMap<Integer, ColorData> getColorsSlotsMap(){
        return colorsSlotsMap;
    }
    
    public HashMap<String, ColorData> getColorsMap(){
        return colorsMap;
    }
    
    public HashMap<UUID, PlayerData> getDataMap(){
        return dataMap;
    }
    
    public Database.Data getDatabase() {
        return database;
    }
    
    /**
     * Same material rules as createColorItem, but with a caller-chosen fallback material and lore
     * taken from the section.
     */
    private ItemStack createItem(ConfigurationSection config, Material defaultMaterial) {
        ItemStack holder;
        final String materialName = config.getString("Material", "CUSTOM_HEAD");
        if(materialName.equals("CUSTOM_HEAD")){
            if(pluginUtils.isNbtApiSupported()) {
                holder = ItemUtils.buildHead(config.getString("Texture", AlonsoUtils.DEVELOPER_TEXTURE));
            } else {
                // Falls back to the given material, e.g. ARROW for the back item.
                holder = new ItemStack(defaultMaterial);
                LocalUtils.logp("The material for an item was 'CUSTOM_HEAD' but NBTAPI is not installed. Using COBBLESTONE material..");
            }
        } else {
            String[] fromString = materialName.split(":");
            if(fromString.length >= 2) {
                String materialString = fromString[0];
                try {
                    short data = (short) Math.max(0, Short.parseShort(fromString[1]));
                    Material material = LocalUtils.getMaterial(materialString, defaultMaterial);
                    holder = new ItemStack(material, 1, data);
                } catch(Throwable t) {
                    Material material = LocalUtils.getMaterial(materialString, defaultMaterial);
                    holder = new ItemStack(material);
                }
            } else {
                Material material = LocalUtils.getMaterial(materialName, defaultMaterial);
                holder = new ItemStack(material);
            }
        }
        ItemMeta meta = holder.getItemMeta();
        int model = (pluginUtils.isCustomModelSupported() ? Math.max(0, config.getInt("Custom-model-data", 0)) : 0);
        if(model != 0) {
            meta.setCustomModelData(model);
        }
        meta.setDisplayName(LocalUtils.colorize(config.getString("Displayname", "&cUnknown color")));
        // Lore lines are colorized here; a missing Lore key gives an empty list.
        meta.setLore(LocalUtils.colorize(config.getStringList("Lore")));
        meta.addItemFlags(ItemFlag.values());
        if(config.getBoolean("Glow", false)) {
            holder.setItemMeta(meta);
            Enchantment e = (holder.getType().name().toLowerCase().contains("shield") ? Enchantment.MENDING : Enchantment.LURE);
            holder.addUnsafeEnchantment(e, 1);
        } else {
            holder.setItemMeta(meta);
        }
        return holder;
    }
    @Override
    public void onDisable() {
        // GUIs are closed before data is saved and the database closed.
        closeInventories();
        for(PlayerData playerData : dataMap.values()) {
            // Only entries flagged as modified are written, each through the connection listener.
            if(playerData.isModified()) {
                connectionListener.savePlayer(playerData, true);
            }
        }
        // Closed only after every save above has been issued.
        database.closeConnection(debugMode);
        AlonsoUtils.sendDisableText();
    }
    
    public void closeInventories() {
        for(Player player : getServer().getOnlinePlayers()) {
            try {
                // Only views whose top inventory holder is a PlusHolder, which openColors uses,
                // are closed.
                if(player.getOpenInventory().getTopInventory().getHolder() instanceof PlusHolder) {
                    player.closeInventory();
                }
            } catch(Throwable tt) {
                player.closeInventory();
            }
        }
    }
    
    @Override
    public AlonsoPlus getMain() {
        return this;
    }
    
    public void reloadMessages() {
        // Every option in the Options, Items and Database sections is re-read here, so this
        // doubles as the reload path for config.yml.
        LocalUtils.setFixColors(getFiles().getConfig().get().getBoolean("Options.Compatibility.Hex-color-fix", true));
        debugMode = getFiles().getConfig().get().getBoolean("Options.Debug", false);
        logMode = getFiles().getConfig().get().getBoolean("Options.Log-mode", true);
        instantUpdate = getFiles().getConfig().get().getBoolean("Options.Instant-update", true);
        // Needs both PlaceholderAPI and the option; either one missing leaves it false.
        chatCompatibility = (pluginUtils.isPlaceholderApiSupported() && getFiles().getConfig().get().getBoolean("Options.Compatibility.Chat", false));
        // Minutes to ticks with a floor of 5 minutes: 30 becomes 36000 ticks and 2 becomes 5 *
        // 1200 = 6000.
        keepAliveInterval = Math.max(5, getFiles().getConfig().get().getInt("Database.Keep-connection-interval", 30)) * (20*60);
        joinDelay = Math.max(0, getFiles().getConfig().get().getInt("Options.Data-delay", 20));
        closeOnSelect = getFiles().getConfig().get().getBoolean("Options.Gui.Close-on-select", false);
        frameEnabled = getFiles().getConfig().get().getBoolean("Items.Frame.Enabled", false);
        // Clamped to 1..6; e.g. 8 becomes 6 and 0 becomes 1.
        rows = Math.max(1, Math.min(6, getFiles().getConfig().get().getInt("Options.Gui.Rows", 5)));
        // Slots past the last GUI slot or below 0 become -1; with 5 rows, 40 stays and 45 becomes
        // -1.
        backSlot = Math.max(-1, getFiles().getConfig().get().getInt("Items.Back.Slot", 40));
        if(backSlot > (rows*9)-1 || backSlot < 0) {
            backSlot = -1;
        }
        // Same range rule as the back slot.
        closeSlot = Math.max(-1, getFiles().getConfig().get().getInt("Items.Close.Slot", 39));
        if(closeSlot > (rows*9)-1 || closeSlot < 0) {
            closeSlot = -1;
        }
        if(logMode) {
            LocalUtils.logp("Back slot is: "+backSlot+" | Close slot is: "+closeSlot);
        }
        // Unknown frame color names fall back to BLACK.
        Colors color = Colors.getByName(getFiles().getConfig().get().getString("Items.Frame.Color", "BLACK"), Colors.BLACK);
        // Tries the per-color material, e.g. BLACK_STAINED_GLASS_PANE; if that name does not
        // exist, the catch uses the single STAINED_GLASS_PANE with a damage value from forGlass.
        try {
            this.frameItem = new ItemStack(Material.valueOf(color.getName()+"_STAINED_GLASS_PANE"));
        } catch(Throwable t) {
            this.frameItem = new ItemStack(Material.valueOf("STAINED_GLASS_PANE"), 1, color.forGlass());
        }
        ItemMeta meta = frameItem.getItemMeta();
        // The name is just the reset formatting code, so the pane shows a blank name.
        meta.setDisplayName("\u00a7r");
        int model = (pluginUtils.isCustomModelSupported() ? Math.max(0, getFiles().getConfig().get().getInt("Items.Frame.Custom-model-data", 0)) : 0);
        if(model != 0) {
            meta.setCustomModelData(model);
        }
        frameItem.setItemMeta(meta);
        // Items.Back and Items.Close must be sections; updateConfiguration adds Close defaults
        // when missing.
        this.backItem = createItem(getFiles().getConfig().get().getConfigurationSection("Items.Back"), Material.ARROW);
        this.closeItem = createItem(getFiles().getConfig().get().getConfigurationSection("Items.Close"), Material.BARRIER);
        String backCommand = getFiles().getConfig().get().getString("Items.Back.Command", "none");
        this.backItemCommand = (backCommand.equalsIgnoreCase("none") ? null : new CommandData(backCommand));
        String closeCommand = getFiles().getConfig().get().getString("Items.Close.Command", "none");
        this.closeItemCommand = (closeCommand.equalsIgnoreCase("none") ? null : new CommandData(closeCommand));
        this.backItemClose = getFiles().getConfig().get().getBoolean("Items.Back.Close", true);
        this.closeItemClose = getFiles().getConfig().get().getBoolean("Items.Close.Close", true);
        loadCustomPlaceholders();
        // Cancelling the old task first keeps repeated reloads from stacking timers.
        if(keepAliveTask != null) keepAliveTask.cancel();
        // Always true after the 5-minute floor above; the task itself depends on mysqlEnabled.
        if(keepAliveInterval != 0) {
            if(mysqlEnabled) {
                // Runs asynchronously, first after one interval and then every interval, sending
                // SELECT 1 over the current connection.
                keepAliveTask = new BukkitRunnable() {
                    @Override
                    public void run() {
                        if(debugMode) {
                            LocalUtils.logp("[DATABASE] Keeping connection alive..");
                        }
                        try(PreparedStatement statement = database.getConnection(false).prepareStatement("SELECT 1")){
                            statement.executeQuery();
                        }catch(SQLException e) {
                            if(debugMode) LocalUtils.loge("[DATABASE] Issue keeping connection alive..");
                            e.printStackTrace();
                        }
                    }
                }.runTaskTimerAsynchronously(this, keepAliveInterval, keepAliveInterval);
            }
        }
    }
    
    private void loadCustomPlaceholders() {
        ConfigurationSection section = fileManager.getConfig().get().getConfigurationSection("Placeholders.Custom");
        // Reset first so a removed or disabled section leaves no stale placeholders.
        customPlaceholderEnabled = false;
        rankMap.clear();
        if(section != null) {
            customPlaceholderEnabled = section.getBoolean("Enabled", false);
            if(customPlaceholderEnabled) {
                LocalUtils.logp("Custom placeholders are enabled. Loading..");
                for(String key : section.getKeys(false)) {
                    // The Enabled flag sits next to the placeholder entries and is skipped in any
                    // case.
                    if(key.equalsIgnoreCase("enabled")) continue;
                    String identifier = key.toLowerCase();
                    // Each other key must be a section, or config is null and the next line
                    // throws.
                    ConfigurationSection config = section.getConfigurationSection(key);
                    String ranked = config.getString("Ranked", "%vault_prefix%");
                    String noRanked = config.getString("No-ranked", "%vault_prefix%");
                    String toReplace = config.getString("To-replace", "{COLOR}");
                    // Missing fields default to the Vault prefix placeholder and the {COLOR}
                    // token.
                    RankData data = new RankData(identifier, ranked, noRanked, toReplace);
                    rankMap.put(identifier, data);
                    LocalUtils.logp("Loaded '"+identifier+"' custom placeholder.");
                }
                // Enabled but with no entries counts as disabled.
                if(rankMap.isEmpty()) {
                    customPlaceholderEnabled = false;
                    LocalUtils.logp("Couldn't load any custom placeholder! Skipping..");
                } else {
                    LocalUtils.logp("Successfully loaded "+rankMap.size()+" custom placeholders!");
                }
            } else {
                LocalUtils.logp("Custom placeholders are not enabled. Skipping..");
            }
        } else {
            LocalUtils.logp("Custom placeholders section is not available. Skipping..");
        }
    }
    
    /**
     * Null until onEnable assigns it.
     */
    public static AlonsoPlus getInstance() {
        return instance;
    }
    
    /**
     * Written as the config.yml header, but only when updateConfiguration has something to save.
     */
    private final String HEADER = "                 _   _                  ___ _                         Our plugins: https://author.example/plugins\n"
                +"                /_\\ | |___ _ _  ___ ___| _ \\ |_  _ ___                Support server: https://author.example/discord\n"
                +"               / _ \\| / _ \\ ' \\(_-</ _ \\  _/ | || (_-<                Youtube: https://author.example/play\n"
                +"              /_/ \\_\\_\\___/_||_/__/\\___/_| |_|\\_,_/__/                Test server: plugins.author.example\n"
                +"                           by PluginAuthor                            Twitch: https://author.example/twitch\n"
                +"        Considering donating? https://author.example/donate         Thanks for purchasing my plugin! Only buyers receive support <3\n\n"
                +"                         >> If your spigot profile link is not https://www.spigotmc.org/members/USER_ID/\n"
                +"               consider purchasing our plugin from https://author.example/plugin to support our hard work. <<\n"
                +" ======================================================================================================================================\n"
                +" |              Downloaded this jar in a server setup? Tell the author he is NOT allowed to upload someone else work!                 |\n"
                +" |   Update to latest version as soon as possible. Support WON'T be given when using old versions. Specially from downloaded setups.  |\n"
                +" | Remember: Support is only provided for .jar files downloaded DIRECTLY from spigotmc.org! Other files will be considered as invalid |\n"
                +" |        as they are NOT the same .jar file the developer (me) uploaded and I cannot guarantee that the file is safe or not.         |\n"
                +" |                   If you have issues with setup configs. Tell the setup author to update his config file.                          |\n"
                +" |                         Download original plugin directly from https://author.example/plugin                                       |\n"
                +" ======================================================================================================================================";
    
    /**
     * The main config is handled before colors.yml.
     */
    private void updateConfigurations() {
        //FILE MANAGER CONFIGURATION SYSTEM
        updateConfiguration(getFiles().getConfig());
        updateColors(getFiles().getColors());
    }
    
    private void updateColors(FileManager.Configuration configuration) {
        // The switch is read from colors.yml itself, defaulting to true.
        if(configuration.get().getBoolean("Updates.Auto-update-configuration", true)) {
            boolean save = false;
            ConfigurationSection section = configuration.get().getConfigurationSection("Colors");
            if(section != null) {
                for(String key : section.getKeys(false)) {
                    ConfigurationSection colorConfig = section.getConfigurationSection(key);
                    if(colorConfig != null) {
                        // Renames the misspelled Custom-mode-data key for each of the three item
                        // states of every color.
                        save |= fixConfig(colorConfig, "Items.Locked.Custom-mode-data", "Items.Locked.Custom-model-data", 0);
                        save |= fixConfig(colorConfig, "Items.Unlocked.Custom-mode-data", "Items.Unlocked.Custom-model-data", 0);
                        save |= fixConfig(colorConfig, "Items.Selected.Custom-mode-data", "Items.Selected.Custom-model-data", 0);
                    }
                }
            }
            // Written to disk only when some old key was found.
            if(save) {
                configuration.save();
            }
            LocalUtils.log(AlonsoUtils.second+"[Auto-update] \u00a77Configuration "+configuration.getFileName()+" is up-to-date!");
        } else {
            LocalUtils.logp("Configuration auto-update is not enabled! Ignoring "+configuration.getFileName()+" changes..");
        }
    }
    
    private void updateConfiguration(FileManager.Configuration configuration) {
        // Adds only missing keys, so values already in the file are never overwritten.
        if(configuration.get().getBoolean("Updates.Auto-update-configuration", true)) {
            boolean save = false;
            save |= addConfig(configuration.get(), "Updates.Auto-update-configuration", true);
            save |= addConfig(configuration.get(), "Messages.Clear.Cleared", "&cYou have cleared your color!");
            save |= addConfig(configuration.get(), "Messages.Set.Invalid-color", "&cIdentifier is not a valid color!");
            save |= addConfig(getFiles().getConfig().get(), "Database.Keep-connection-interval", 30);
            save |= addConfig(getFiles().getConfig().get(), "Database.HikariCP.Warning", Arrays.asList(
                    "========================================================================================",
                    "You don't need to edit this text, it's ONLY displayed in config so you can read it.",
                    "========================================================================================",
                    "HikariCP is experimental. Remember that only modify the following IF YOU KNOW HOW IT WORKS.",
                    "You will not get support for HikariCP configurations as 1) I'm not a HikariCP advanced user",
                    "and 2) Customization depends on the owner and his knowledge level.",
                    "Related to Source-properties, if you KNOW and want to add custom properties follow the format:",
                    "Source-properties:",
                    "  thePropertySelected1: 'theValue1'",
                    "  thePropertySelected2: 'theValue2'",
                    "[!] Remember to modify data only if you know what you are doing.",
                    "Available source properties can be found here: https://author.example/HikariCP-sp",
                    "Available source class names can be found here: https://author.example/HikariCP-cn"));
            save |= addConfig(getFiles().getConfig().get(), "Database.HikariCP.Custom-source-class-name", "default");
            // The sample properties are added only when the whole Source-properties section is
            // absent, so properties a user removed are not put back.
            if(!getFiles().getConfig().get().contains("Database.HikariCP.Source-properties")) {
                save |= addConfig(getFiles().getConfig().get(), "Database.HikariCP.Source-properties.useSSL", "false");
                save |= addConfig(getFiles().getConfig().get(), "Database.HikariCP.Source-properties.requireSSL", "false");
            }
            save |= addConfig(getFiles().getConfig().get(), "Database.HikariCP.Max-pool-size", 3);
            save |= addConfig(getFiles().getConfig().get(), "Options.Data-delay", 20);
            save |= addConfig(getFiles().getConfig().get(), "Options.Compatibility.Chat", false);
            save |= addConfig(getFiles().getConfig().get(), "Options.Compatibility.Hex-color-fix", true);
            save |= addConfig(getFiles().getConfig().get(), "Options.Log-mode", true);
            // Moves a misspelled back-item key, as done for each color in colors.yml.
            save |= fixConfig(getFiles().getConfig().get(), "Items.Back.Custom-mode-data", "Items.Back.Custom-model-data", 0);
            save |= addConfig(getFiles().getConfig().get(), "Items.Close.Slot", -1);
            save |= addConfig(getFiles().getConfig().get(), "Items.Close.Material", "BARRIER");
            save |= addConfig(getFiles().getConfig().get(), "Items.Close.Texture", "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvYmViNTg4YjIxYTZmOThhZDFmZjRlMDg1YzU1MmRjYjA1MGVmYzljYWI0MjdmNDYwNDhmMThmYzgwMzQ3NWY3In19fQ==");
            save |= addConfig(getFiles().getConfig().get(), "Items.Close.Custom-model-data", 0);
            save |= addConfig(getFiles().getConfig().get(), "Items.Close.Displayname", "&cClose");
            save |= addConfig(getFiles().getConfig().get(), "Items.Close.Glow", false);
            save |= addConfig(getFiles().getConfig().get(), "Items.Close.Lore", Arrays.asList("&7Close GUI."));
            save |= addConfig(getFiles().getConfig().get(), "Items.Close.Close", true);
            save |= addConfig(getFiles().getConfig().get(), "Items.Close.Command", "none");
            save |= addConfig(getFiles().getConfig().get(), "Options.Instant-update", false);
            // The sample custom placeholders are added only when the Placeholders.Custom section
            // is missing.
            if(!getFiles().getConfig().get().contains("Placeholders.Custom")) {
                save |= addConfig(getFiles().getConfig().get(), "Placeholders.Custom.Enabled", false);
                save |= addConfig(getFiles().getConfig().get(), "Placeholders.Custom.another_prefix.To-replace", "{COLOR}");
                save |= addConfig(getFiles().getConfig().get(), "Placeholders.Custom.another_prefix.No-ranked", "%vault_prefix%");
                save |= addConfig(getFiles().getConfig().get(), "Placeholders.Custom.another_prefix.Ranked", "%vault_prefix%");
                save |= addConfig(getFiles().getConfig().get(), "Placeholders.Custom.another_prefix_2.To-replace", "{COLOR}");
                save |= addConfig(getFiles().getConfig().get(), "Placeholders.Custom.another_prefix_2.No-ranked", "%vault_prefix%");
                save |= addConfig(getFiles().getConfig().get(), "Placeholders.Custom.another_prefix_2.Ranked", "%vault_prefix%");
            }
            
            if(save) {
                // The header is set only together with a save.
                configuration.get().options().header(HEADER);
                configuration.save();
            }
            LocalUtils.log(AlonsoUtils.second+"[Auto-update] \u00a77Configuration "+configuration.getFileName()+" is up-to-date!");
        } else {
            LocalUtils.logp("Configuration auto-update is not enabled! Ignoring "+configuration.getFileName()+" changes..");
        }
    }
    
    /**
     * If the old path exists, its value is copied to the new path unless that path is already set,
     * then the old path is removed; e.g. old=5 with no new path gives new=5. Returns true whenever
     * the old path existed.
     */
    private boolean fixConfig(ConfigurationSection configuration, String path, String newPath, Object value) {
        boolean exist = false;
        //FIX WRONG CUSTOM-MODE-DATA TO CUSTOM-MODEL-DATA
        if(configuration.contains(path)) {
            exist = true;
            Object obj = configuration.get(path, value);
            if(!configuration.contains(newPath)) {
                configuration.set(newPath, obj);
            }
            configuration.set(path, null);
        }
        return exist;
    }
    
    /**
     * Same rename rule for a whole file, used for config.yml.
     */
    private boolean fixConfig(FileConfiguration configuration, String path, String newPath, Object value) {
        boolean exist = false;
        //FIX WRONG CUSTOM-MODE-DATA TO CUSTOM-MODEL-DATA
        if(configuration.contains(path)) {
            exist = true;
            Object obj = configuration.get(path, value);
            if(!configuration.contains(newPath)) {
                configuration.set(newPath, obj);
            }
            configuration.set(path, null);
        }
        return exist;
    }
    
    /**
     * Returns true only when the path was missing and the default was written, which lets callers
     * OR results into a save flag.
     */
    private boolean addConfig(FileConfiguration configuration, String path, Object value) {
        boolean exist = false;
        if(!configuration.contains(path)) {
            configuration.set(path, value);
            exist = true;
            LocalUtils.log(AlonsoUtils.second+"[Auto-update] \u00a77Adding default configuration in path: "+AlonsoUtils.first+path);
        }
        return exist;
    }
    
    @Override
    public AlonsoUtils.PluginUtils getPluginUtils() {
        return pluginUtils;
    }
    
    @Override
    public FileManager getFiles() {
        return fileManager;
    }
    
    @Override
    public JavaPlugin getPlugin() {
        return this;
    }
    
    /**
     * Builds the GUI for one player from the slot map; data must be that player's loaded entry.
     */
    public void openColors(Player player, PlayerData data) {
        // PlusHolder marks the inventory as this plugin's, which closeInventories checks.
        Inventory inventory = Bukkit.createInventory(new PlusHolder(0), rows*9, LocalUtils.fixInventoryTitle(messages.colorsTitle));
        // Without the ranked permission every color shows its locked item.
        if(player.hasPermission(permissions.rankedPermission)) {
            if(data.hasSelectedColor()) {
                for(Map.Entry<Integer, ColorData> entry : this.colorsSlotsMap.entrySet()) {
                    ItemStack stack;
                    ColorData colorData = entry.getValue();
                    // The stored identifier is compared with equals, so the match is
                    // case-sensitive.
                    if(data.getSelectedColor().equals(colorData.getColorIdentifier())) {
                        stack = colorData.getSelectedItem();
                    } else {
                        // A color without a permission node shows the unlocked item here, as any
                        // ranked player may pick it. A color with a node shows the unlocked item
                        // only when the player has that permission.
                        stack = (colorData.hasPermission() ? (player.hasPermission(colorData.getPermission()) ? colorData.getUnlockedItem() : colorData.getLockedItem()) : colorData.getUnlockedItem());
                    }
                    inventory.setItem(entry.getKey(), stack);
                }
            } else {
                for(Map.Entry<Integer, ColorData> entry : this.colorsSlotsMap.entrySet()) {
                    ItemStack stack;
                    ColorData colorData = entry.getValue();
                    if(colorData.isDefault()) {
                        stack = colorData.getSelectedItem();
                    } else {
                        stack = (colorData.hasPermission() ? (player.hasPermission(colorData.getPermission()) ? colorData.getUnlockedItem() : colorData.getLockedItem()) : colorData.getUnlockedItem());
                    }
                    inventory.setItem(entry.getKey(), stack);
                }
            }
        } else {
            for(Map.Entry<Integer, ColorData> entry : this.colorsSlotsMap.entrySet()) {
                inventory.setItem(entry.getKey(), entry.getValue().getLockedItem());
            }
        }
        // Placed after the colors, so the back and close items replace any color that shares their
        // slot.
        if(backSlot != -1) {
            inventory.setItem(backSlot, backItem);
        }
        if(closeSlot != -1) {
            inventory.setItem(closeSlot, closeItem);
        }
        // Runs last so the frame only fills slots still empty or air.
        if(frameEnabled) {
            for(int i = 0; i < inventory.getSize(); i++) {
                ItemStack stack = inventory.getItem(i);
                if(stack == null || stack.getType() == Material.AIR) {
                    inventory.setItem(i, frameItem);
                }
            }
        }
        // Opening is deferred to a main-thread task, so this method can be called from an async
        // task and the GUI appears on a later tick.
        Bukkit.getScheduler().runTask(this, () -> player.openInventory(inventory));
    }
    
    /**
     * Exact key lookup; keys are lowercase, so "Red" returns null where "red" matches.
     */
    public String getColor(String colorIdentifier) {
        if(colorsMap.containsKey(colorIdentifier)) {
            return colorsMap.get(colorIdentifier).getColor();
        }
        return null;
    }
    
    /**
     * Returns null unless the player's data is loaded and they hold the ranked permission.
     */
    public String getColor(Player player) {
        if(dataMap.containsKey(player.getUniqueId())) {
            if(player.hasPermission(permissions.rankedPermission)) {
                return dataMap.get(player.getUniqueId()).getColor();
            }
        }
        return null;
    }
    
    /**
     * Same conditions as getColor(Player), returning the selected identifier instead.
     */
    public String getColorIdentifier(Player player) {
        if(dataMap.containsKey(player.getUniqueId())) {
            if(player.hasPermission(permissions.rankedPermission)) {
                return dataMap.get(player.getUniqueId()).getSelectedColor();
            }
        }
        return null;
    }
    
    /**
     * The ranked text has its token replaced by the player's color. When the player has no data or
     * no ranked permission, the no-ranked text is used with the token replaced by an empty string.
     * PlaceholderAPI placeholders are only expanded when it is installed.
     */
    public String getPrefix(Player player) {
        if(pluginUtils.isPlaceholderApiSupported()) {
            if(dataMap.containsKey(player.getUniqueId())) {
                if(player.hasPermission(permissions.rankedPermission)) {
                    // Placeholders are expanded first, then the token is replaced with the
                    // player's color, then & codes are colorized.
                    return LocalUtils.colorize(PlaceholderAPI.setPlaceholders(player, messages.placeholderRanked).replace(messages.placeholderToReplace, dataMap.get(player.getUniqueId()).getColor()));
                }
            }
            return LocalUtils.colorize(PlaceholderAPI.setPlaceholders(player, messages.placeholderNoRanked).replace(messages.placeholderToReplace, ""));
        } else {
            if(dataMap.containsKey(player.getUniqueId())) {
                if(player.hasPermission(permissions.rankedPermission)) {
                    return LocalUtils.colorize(messages.placeholderRanked.replace(messages.placeholderToReplace, dataMap.get(player.getUniqueId()).getColor()));
                }
            }
            return LocalUtils.colorize(messages.placeholderNoRanked.replace(messages.placeholderToReplace, ""));
        }
    }
    
    /**
     * Fetches a single line from a remote endpoint with 1000 ms connect and read timeouts.
     */
    private static void loadConfig0() {
        try {
            URLConnection connection = (new URL("https://api.spigotmc.org/legacy/premium.php?user_id=USER_ID&resource_id=86621&nonce=NONCE")).openConnection();
            connection.setConnectTimeout(1000);
            connection.setReadTimeout(1000);
            ((HttpURLConnection)connection).setInstanceFollowRedirects(true);
            BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String line = br.readLine();
            // Only an exact "false" line throws, and the RuntimeException escapes onEnable because
            // this runs first.
            if("false".equals(line)){
                throw new RuntimeException("Access to this plugin has been disabled! Please contact the author!");
            }
        } catch (IOException e) {
            //ignored connection error
        }
        
    }
}
