// Stand-in server part: the command map, which routes labels and aliases to their commands.
package standin;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;

public class StandInCommandMap implements CommandMap {
    private final Map<String, Command> knownCommands = new ConcurrentHashMap<>();

    /** The name always takes its label; an alias only a free one. */
    @Override
    public boolean register(String fallbackPrefix, Command command) {
        // Overwrites a name another command already holds, while Bukkit's SimpleCommandMap keeps
        // the first command under that label.
        String prefix = fallbackPrefix.toLowerCase().trim();
        knownCommands.put(prefix + ":" + command.getName().toLowerCase(), command);
        knownCommands.put(command.getName().toLowerCase(), command);
        for (String alias : command.getAliases()) {
            knownCommands.putIfAbsent(alias.toLowerCase(), command);
            knownCommands.putIfAbsent(prefix + ":" + alias.toLowerCase(), command);
        }
        return true;
    }

    @Override
    public boolean dispatch(CommandSender sender, String commandLine) {
        String[] parts = commandLine.split(" ");
        Command command = getCommand(parts[0]);
        if (command == null) {
            return false;
        }
        command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        return true;
    }

    /** A trailing space means an empty last argument. */
    @Override
    public List<String> tabComplete(CommandSender sender, String commandLine) {
        String[] parts = commandLine.split(" ", -1);
        Command command = getCommand(parts[0]);
        // With no space typed yet this gives null, while Bukkit's SimpleCommandMap lists the
        // command labels that start with the typed text.
        if (command == null || parts.length == 1) {
            return null;
        }
        return command.tabComplete(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    @Override
    public Command getCommand(String name) {
        return knownCommands.get(name.toLowerCase());
    }
}
