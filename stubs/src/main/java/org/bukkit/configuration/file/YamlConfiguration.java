// Stand-in for the Bukkit API's org.bukkit.configuration.file.YamlConfiguration, on snakeyaml.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
    private final YamlConfigurationOptions options = new YamlConfigurationOptions();

    @Override
    public YamlConfigurationOptions options() {
        return options;
    }

    @Override
    public String saveToString() {
        if (options.copyDefaults()) {
            for (String path : defaults.getKeys(true)) {
                Object value = defaults.get(path);
                if (!(value instanceof ConfigurationSection) && !isSet(path)) {
                    set(path, value);
                }
            }
        }
        DumperOptions dumper = new DumperOptions();
        dumper.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        dumper.setIndent(2);
        dumper.setWidth(4096);
        dumper.setAllowUnicode(true);
        StringBuilder out = new StringBuilder();
        if (options.header() != null) {
            for (String line : options.header().split("\n", -1)) {
                out.append("# ").append(line).append('\n');
            }
            out.append('\n');
        }
        if (!map.isEmpty()) {
            out.append(new Yaml(dumper).dump(toMap()));
        }
        return out.toString();
    }

    /** A missing or unreadable file gives an empty configuration. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            Object data = new Yaml().load(reader);
            // A top-level value that is not a map gives an empty configuration with no message in
            // this stub, whereas Bukkit reports it as an invalid configuration.
            if (data instanceof Map) {
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) data).entrySet()) {
                    config.map.put(String.valueOf(entry.getKey()), wrap(entry.getValue()));
                }
            }
        } catch (FileNotFoundException | NoSuchFileException ignored) {
        } catch (Exception ex) {
            Bukkit.getConsoleSender().sendMessage("Cannot load " + file + ": " + ex.getMessage());
        }
        return config;
    }
}
