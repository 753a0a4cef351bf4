// Stand-in for the Bukkit API of a Minecraft server (see README): only what MyChat calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * Settings kept in a YAML file, read and written by SnakeYAML.
 */
public class YamlConfiguration extends FileConfiguration {

    /**
     * Reads the file; a missing or unreadable one gives an empty configuration.
     */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            // Broken YAML throws here; Bukkit logs it and returns an empty configuration.
            Object root = file.exists() ? new Yaml().load(Files.readString(file.toPath())) : null;
            if (root instanceof Map) {
                ((Map<?, ?>) root).forEach((key, value) -> config.set(String.valueOf(key), value));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return config;
    }

    @Override
    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        Files.writeString(file.toPath(), new Yaml(options).dump(values));
    }
}
