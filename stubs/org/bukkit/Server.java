// Stand-in for a Minecraft server (see README): the console host that loads the plug-in as a
// server does and takes typed lines in place of players.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Loads the plug-in named by plugin.yml on the classpath, then takes one typed line at a time:
 * {@code join NAME [PERMISSION ...]}, {@code move NAME}, {@code NAME: TEXT} (chat),
 * {@code NAME: /LABEL ARGS...} (a command; the name console runs it from the console) and
 * {@code tab NAME: /LABEL ARGS...} (what tab completion offers). Every message a player or the
 * console receives is printed as {@code [NAME] text}.
 */
public class Server {

    private static final String USAGE = "Type: join NAME [PERMISSION ...] | move NAME | NAME: TEXT"
            + " | NAME: /COMMAND ARGS... | console: /COMMAND ARGS... | tab NAME: /COMMAND ARGS...";

    private final PrintStream out;

    private final PluginManager pluginManager = new PluginManager();

    private final Map<String, Player> players = new LinkedHashMap<>();

    private final Map<String, Command> commands = new HashMap<>();

    private final CommandSender console = new Sender("console", null);

    private final JavaPlugin plugin;

    /**
     * Loads and enables the plug-in, with the data folder plugins/NAME under the given folder.
     */
    public Server(File folder, PrintStream out) throws ReflectiveOperationException {
        this.out = out;
        Bukkit.setServer(this);
        Map<String, Object> description = new Yaml().load(Server.class.getResourceAsStream("/plugin.yml"));
        Map<String, ?> declared = (Map<String, ?>) description.get("commands");
        declared.keySet().forEach(name -> commands.put(name.toLowerCase(), new Command(name)));
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, new File(folder, "plugins/" + description.get("name")));
        plugin.onEnable();
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."), System.out);
        System.out.println(USAGE);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            try {
                server.type(line);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    Collection<? extends Player> getOnlinePlayers() {
        return players.values();
    }

    void broadcastMessage(String message) {
        players.values().forEach(player -> player.sendMessage(message));
        console.sendMessage(message);
    }

    /**
     * Takes one typed line.
     */
    public void type(String line) {
        String[] words = line.trim().split(" ");
        int colon = line.indexOf(": ");
        boolean tab = line.startsWith("tab ");
        CommandSender sender = colon < 0 ? null : sender(line.substring(tab ? 4 : 0, colon));
        String text = colon < 0 ? "" : line.substring(colon + 2);
        if (words.length > 1 && words[0].equals("join")) {
            Player player = new OnlinePlayer(words[1], Arrays.asList(words).subList(2, words.length));
            players.put(words[1], player);
            pluginManager.callEvent(new PlayerJoinEvent(player));
        } else if (words.length > 1 && words[0].equals("move") && players.containsKey(words[1])) {
            pluginManager.callEvent(new PlayerMoveEvent(players.get(words[1])));
        } else if (sender == null || (tab || !(sender instanceof Player)) && !text.startsWith("/")) {
            out.println(USAGE);
        } else if (tab) {
            String[] typed = text.substring(1).split(" ", -1);
            // A null answer prints as null here; Bukkit would offer the online players' names
            // instead.
            out.println(plugin.onTabComplete(sender, commands.get(typed[0].toLowerCase()), typed[0],
                    Arrays.copyOfRange(typed, 1, typed.length)));
        } else if (text.startsWith("/")) {
            command(sender, text);
        } else {
            chat((Player) sender, text);
        }
    }

    private CommandSender sender(String name) {
        return name.equals("console") ? console : players.get(name);
    }

    private void command(CommandSender sender, String text) {
        // Console commands fire no event here; Bukkit fires ServerCommandEvent for them.
        if (sender instanceof Player) {
            PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent((Player) sender, text);
            pluginManager.callEvent(event);
            if (event.isCancelled()) {
                return;
            }
        }
        String[] words = text.substring(1).split(" ");
        // Only names declared in plugin.yml are found, and their aliases and permissions are not
        // applied, unlike Bukkit.
        Command command = commands.get(words[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command");
            return;
        }
        // The label goes on as typed; Bukkit lowercases it before calling onCommand.
        plugin.onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    private void chat(Player player, String text) {
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, text);
        pluginManager.callEvent(event);
        if (!event.isCancelled()) {
            // Only online players get the line; Bukkit also sends chat to the console.
            players.values().forEach(each -> each.sendMessage("<" + player.getName() + "> " + text));
        }
    }

    /**
     * The console, and the base of an online player: prints what it receives. Null permissions hold
     * every permission.
     */
    private class Sender implements CommandSender {

        private final String name;

        private final List<String> permissions;

        Sender(String name, List<String> permissions) {
            this.name = name;
            this.permissions = permissions;
        }

        @Override
        public void sendMessage(String message) {
            out.println("[" + name + "] " + message);
        }

        @Override
        public boolean hasPermission(String permission) {
            return permissions == null || permissions.contains(permission);
        }

        @Override
        public String getName() {
            return name;
        }
    }

    private class OnlinePlayer extends Sender implements Player {

        OnlinePlayer(String name, List<String> permissions) {
            super(name, permissions);
        }

        /**
         * The same name keeps the same UUID when it joins again.
         */
        @Override
        public UUID getUniqueId() {
            return UUID.nameUUIDFromBytes(getName().getBytes(StandardCharsets.UTF_8));
        }
    }
}
