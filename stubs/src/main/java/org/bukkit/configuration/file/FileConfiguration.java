// Stand-in for the Bukkit API's org.bukkit.configuration.file.FileConfiguration: a section that
// saves to a file, with defaults that answer where no value is set.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.configuration.MemorySection;

public abstract class FileConfiguration extends MemorySection {
    protected final MemorySection defaults = new MemorySection();

    public void addDefault(String path, Object value) {
        defaults.set(path, value);
    }

    @Override
    public Object get(String path, Object def) {
        Object value = super.get(path, null);
        if (value == null) {
            value = defaults.get(path, null);
        }
        return value == null ? def : value;
    }

    public abstract FileConfigurationOptions options();

    public abstract String saveToString();

    public void save(File file) throws IOException {
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        Files.write(file.toPath(), saveToString().getBytes(StandardCharsets.UTF_8));
    }
}
