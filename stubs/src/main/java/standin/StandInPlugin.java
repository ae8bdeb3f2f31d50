// Stand-in for another plugin installed on the server (PlaceholderAPI, NBTAPI, ...): it is only
// present, so that getPlugin(name) finds it.
package standin;

import org.bukkit.plugin.java.JavaPlugin;

public class StandInPlugin extends JavaPlugin {
}
