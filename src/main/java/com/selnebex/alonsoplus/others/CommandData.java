/*
 * Parses one configured action line into a command text and a CommandType, then runs it for a
 * player. The single-argument constructor detects the type from a prefix and strips it, while the
 * two-argument one takes the type directly. Both default to PLAYER and call process last, which
 * reads sound settings only for the three sound types. performCommand resolves placeholders
 * against the player's current state on every call, then dispatches by type to run a command, send
 * chat or messages, or play a sound.
 */
package com.selnebex.alonsoplus.others;

import com.selnebex.alonsoplus.AlonsoPlus;
import com.selnebex.alonsoplus.enums.CommandType;
import com.selnebex.alonsoplus.utils.AlonsoUtils;
import com.selnebex.alonsoplus.utils.LocalUtils;

import javax.annotation.Nonnull;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.entity.Player;

public class CommandData {
    private String command;
    private CommandType commandType;
    /**
     * Stays null for non-sound types; volume and pitch keep 1 when missing or not parsable.
     */
    private Sound sound = null;
    private float volume = 1;
    private float pitch = 1;

    public CommandData(String command,CommandType commandType) {
        this.command = command.trim();
        this.commandType = commandType  == null ? CommandType.PLAYER : commandType;
        if(AlonsoPlus.getInstance().logMode) {
            LocalUtils.logp("Successfully loaded command '"+this.command+"' with type '"+this.commandType.name()+"'!");
        }
        process();
    }

    /**
     * Splits the text on commas as sound, volume, pitch. For example, "name, 0.5, 2" gives volume
     * 0.5 and pitch 2, while "name, loud" keeps volume 1. The sound lookup gets Sounds.LEVEL_UP as
     * its fallback.
     */
    private void process() {
        if(commandType== CommandType.SOUND_BROADCAST || commandType== CommandType.SOUND || commandType== CommandType.SOUND_WORLD_BROADCAST) {
            String[] split = command.split(",");
            //0 sound namespace id,1 volume,2 pitch
            sound = LocalUtils.getSound(split[0].trim(),Sounds.LEVEL_UP.getSound());
            if(split.length>=2) {
                try {
                    volume = Float.parseFloat(split[1].trim());
                }catch (Throwable ignored) {}
                if(split.length>=3) {
                    try {
                        pitch = Float.parseFloat(split[2].trim());
                    }catch (Throwable ignored) {}
                }
            }
        }
    }

    public CommandData(String command) {
        this.command = command.trim();
        this.commandType = CommandType.getFromCommand(command);
        // Drops as many leading characters as the detected type's prefix has, then trims, so only
        // the command remains. With no detected type, the trimmed text is kept and the next line
        // sets the type to PLAYER.
        this.command = this.commandType == null ? this.command : this.command.substring(this.commandType.getToRemove().length()).trim();
        this.commandType = this.commandType == null ? CommandType.PLAYER : this.commandType;

        if(AlonsoPlus.getInstance().logMode) {
            LocalUtils.logp("Successfully loaded command '"+this.command+"' with type '"+this.commandType.name()+"'!");
        }
        process();
    }

    public void performCommand(@Nonnull Player player) {
        switch (commandType) {
            case PLAYER: {
                player.performCommand(setPlaceholders(player,command));
                break;
            }
            // A player without OP is made OP only for this command. setOp(false) runs both after a
            // normal run and in the catch path when the command throws.
            case OP: {
                String commandFull = setPlaceholders(player, command);
                if(player.isOp()) {
                    player.performCommand(commandFull);
                }else {
                    player.setOp(true);
                    try {
                        player.performCommand(commandFull);
                        player.setOp(false);
                    }catch (Throwable throwable){
                        LocalUtils.logp("Error running '"+commandFull+"' as OP! Removing OP..");
                        throwable.printStackTrace();
                        player.setOp(false);
                    }
                }
                break;
            }
            case CONSOLE: {
                Bukkit.dispatchCommand(Bukkit.getConsoleSender(), setPlaceholders(player, command));
                break;
            }
            case MESSAGE: {
                player.sendMessage(LocalUtils.colorize(setPlaceholders(player, command)));
                break;
            }
            case CHAT: {
                player.chat(setPlaceholders(player, command));
                break;
            }
            case MESSAGE_BROADCAST: {
                Bukkit.broadcastMessage(LocalUtils.colorize(setPlaceholders(player, command)));
                break;
            }
            case MESSAGE_WORLD_BROADCAST: {
                String message = LocalUtils.colorize(setPlaceholders(player, command));
                for(Player p : player.getWorld().getPlayers()) {
                    p.sendMessage(message);
                }
                break;
            }
            // These cases use the values parsed by process. In the broadcast variants, each
            // listener hears the sound at their own location, and the world variant reaches only
            // players in the sender's world.
            case SOUND: {
                player.playSound(player.getLocation(), sound, volume, pitch);
                break;
            }
            case SOUND_BROADCAST: {
                for(Player p : Bukkit.getOnlinePlayers()) {
                   p.playSound(p.getLocation(), sound, volume, pitch);
                }
                break;
            }
            case SOUND_WORLD_BROADCAST: {
                for(Player p : player.getWorld().getPlayers()) {
                    p.playSound(p.getLocation(), sound, volume, pitch);
                }
                break;
            }
        }
    }

    /**
     * Replaces the built-in tokens first; then, when PlaceholderAPI support is present, lets
     * PlaceholderAPI resolve its own placeholders in the result. Coordinates are block
     * coordinates, so an x of -0.5 becomes "-1".
     */
    private String setPlaceholders(Player player,String input) {
        String playerName = player.getName();
        String worldName = player.getWorld().getName();
        String worldUUID = player.getWorld().getUID().toString();
        String x = String.valueOf(player.getLocation().getBlockX());
        String y = String.valueOf(player.getLocation().getBlockY());
        String z = String.valueOf(player.getLocation().getBlockZ());
        String uuid = player.getUniqueId().toString();

        String text = input.replace("{PLAYER}",playerName)
                .replace("{UUID}",uuid)
                .replace("{WORLD}",worldName)
                .replace("{WORLD_UUID}",worldUUID)
                .replace("{X}",x)
                .replace("{Y}",y)
                .replace("{Z}",z);

        //Placeholderapi supported
        if(AlonsoUtils.PluginUtils.hasPlaceholderApiSupport()) {
            text = PlaceholderAPI.setPlaceholders(player,text);
        }
        return text;
    }

}
