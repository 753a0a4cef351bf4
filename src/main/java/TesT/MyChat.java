/*
 * Moderates player chat and commands on a Bukkit server, and answers a set of informational
 * commands with texts from messages.yml. onEnable loads config.yml, messages.yml and two YAML
 * lists, then registers the class as its own event listener, so every handler can rely on those
 * fields being set. Join and move events keep a per-player moved flag, which both the chat check
 * and the command check read as a gate. The chat check then tests prohibited words, a link pattern
 * and runs of capitals, while the command check tests prohibited commands. The /mychat subcommands
 * edit the in-memory lists, write them into their YAML objects and save them, and reload re-reads
 * every file into the same fields.
 */
package TesT;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Serves as both the plugin entry point and the event listener; the server calls onCommand and
 * onTabComplete for every command routed to this plugin.
 */
public class MyChat extends JavaPlugin implements Listener {

    /**
     * Main settings from config.yml; the field is replaced on reload, and the chat check reads
     * use-anti-caps from it on every message instead of caching that value.
     */
    private FileConfiguration config;
    /**
     * Every player-facing text is looked up here by key and passed through '&' colour-code
     * translation before it is sent.
     */
    private FileConfiguration messages; // Variable to hold messages.yml configuration

    /**
     * When true, both chat and commands are held back until the player has produced a move event
     * since joining; it is set from movement-required-enabled on enable and on reload, with a
     * default of true.
     */
    private boolean movementRequiredEnabled = true;

    /**
     * The chat check cancels when a run of capitals goes past this value, so a value of 3 cancels
     * on the fourth capital in a row. With the default of 0, the first capital cancels.
     */
    private int maxUppercaseLetters = 0; // Maximum allowed uppercase letters in a row

    /**
     * A copy-on-write list is used because the asynchronous chat handler iterates it while the
     * addword and removeword handlers change it; each iteration works on a snapshot, so a change
     * made during a check is not seen by that check.
     */
    private List<String> prohibitedWords = new CopyOnWriteArrayList<>();

    /**
     * Read by the command preprocess handler and edited by the addcommand and removecommand
     * handlers; entries added through those handlers are stored lower-cased.
     */
    private List<String> prohibitedCommands = new ArrayList<>();

    /**
     * Per-player flag keyed by UUID: false on join, true after any move event. It is a concurrent
     * map because the chat handler reads it off the main thread.
     */
    private Map<UUID, Boolean> playerMovedMap = new ConcurrentHashMap<>();

    /**
     * Kept after loading so the word handlers can write the list back with set and save it, and so
     * tab completion for removeword can read the stored entries.
     */
    private FileConfiguration prohibitedWordsConfig; // Variable to hold prohibited_words.yml configuration

    /**
     * Plays the same role for the command list: addcommand and removecommand set and save through
     * it, and removecommand tab completion reads from it.
     */
    private FileConfiguration prohibitedCommandsConfig; // Variable to hold prohibited_commands.yml configuration

    /**
     * Runs once when the plugin is enabled. Config, messages and both lists are loaded before the
     * listener is registered, because every handler reads those fields.
     */
    @Override
    public void onEnable() {
        // Save the default config.yml if it doesn't exist
        saveDefaultConfig();
        config = getConfig();
        // The default of 0 applies when the key is missing; see the field's own comment for how
        // the value is compared.
        maxUppercaseLetters = config.getInt("max-uppercase-letters", 0);
        movementRequiredEnabled = config.getBoolean("movement-required-enabled", true); // Load the movement requirement toggle

        // Save the default messages.yml if it doesn't exist and load it
        saveResource("messages.yml", false);
        // The bundled messages.yml is copied out with replace set to false, so an edited file on
        // disk is kept; this line then loads whatever is on disk.
        messages = YamlConfiguration.loadConfiguration(new File(getDataFolder(), "messages.yml"));

        // Each loader creates its file from the bundled copy if it is absent, then refills its
        // list in place.
        loadProhibitedWordsFromFile();
        loadProhibitedCommandsFromFile();

        // Registering last means no event reaches the handlers before messages and the lists are
        // in place.
        getServer().getPluginManager().registerEvents(this, this); // Register the event listener
    }

    /**
     * The bundled copy is written only after exists reports the file missing. The word list is
     * rebuilt from the prohibited-words key; if the key is missing, the list is empty and no word
     * is blocked.
     */
    private void loadProhibitedWordsFromFile() {
        File prohibitedWordsFile = new File(getDataFolder(), "prohibited_words.yml");

        if (!prohibitedWordsFile.exists()) {
            saveResource("prohibited_words.yml", false);
        }

        prohibitedWordsConfig = YamlConfiguration.loadConfiguration(prohibitedWordsFile);
        // clear followed by addAll changes the existing list object instead of replacing the
        // field, so the chat handler keeps reading the same list across reloads.
        prohibitedWords.clear();
        prohibitedWords.addAll(prohibitedWordsConfig.getStringList("prohibited-words"));
    }

    /**
     * Mirrors loadProhibitedWordsFromFile, using prohibited_commands.yml and the
     * prohibited-commands key.
     */
    private void loadProhibitedCommandsFromFile() {
        File prohibitedCommandsFile = new File(getDataFolder(), "prohibited_commands.yml");

        if (!prohibitedCommandsFile.exists()) {
            saveResource("prohibited_commands.yml", false);
        }

        prohibitedCommandsConfig = YamlConfiguration.loadConfiguration(prohibitedCommandsFile);
        prohibitedCommands.clear();
        prohibitedCommands.addAll(prohibitedCommandsConfig.getStringList("prohibited-commands"));
    }

    /**
     * A player with no entry counts as not moved, the same as a stored false; only a stored true
     * counts as moved.
     */
    private boolean hasPlayerMoved(Player player) {
        UUID playerId = player.getUniqueId();
        Boolean moved = playerMovedMap.get(playerId);
        return moved != null && moved;
    }

    /**
     * Resets the flag on every join, so a returning player must move again before chatting or
     * running commands.
     */
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        UUID playerId = player.getUniqueId();
        playerMovedMap.put(playerId, false);
    }

    /**
     * Any move event counts and no distance is checked; the flag stays true until the player's
     * next join.
     */
    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        UUID playerId = player.getUniqueId();
        playerMovedMap.put(playerId, true);
    }


    /**
     * Handles /mychat addword. The caller passes a one-element array holding all text after the
     * subcommand, so a phrase containing spaces is stored as a single entry. With no text after
     * the subcommand, the array is empty.
     */
    private boolean handleAddWordCommand(CommandSender sender, String[] args) {
        if (!sender.hasPermission("mychat.use")) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("no_permission")));
            return true;
        }

        if (args.length < 1) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("add_word_missing_argument")));
            return true;
        }

        // Lower-casing makes both the stored entry and the duplicate check case-folded; for
        // example, "/mychat addword Bad Word" stores "bad word".
        String word = args[0].toLowerCase();
        // The live list that the chat check reads is updated, then written back with set and saved
        // to disk.
        if (prohibitedWords.contains(word)) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("word_already_exists")));
            return true;
        }

        prohibitedWords.add(word);
        // set writes the updated list under prohibited-words before the save, and removeword tab
        // completion later reads that key.
        prohibitedWordsConfig.set("prohibited-words", prohibitedWords);

        // A failed save only prints the stack trace; the word is already in the live list and
        // blocks chat, and the sender still gets the success message.
        saveProhibitedWordsConfig();

        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("add_word_success")));
        return true;
    }

    /**
     * Follows the addword flow in reverse: permission check, argument check, lower-casing,
     * presence check, then remove, set and save. The presence check compares the lower-cased text
     * with equals, so the entry must match exactly as stored.
     */
    private boolean handleRemoveWordCommand(CommandSender sender, String[] args) {
        if (!sender.hasPermission("mychat.use")) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("no_permission")));
            return true;
        }

        if (args.length < 1) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("remove_word_missing_argument")));
            return true;
        }

        String word = args[0].toLowerCase();

        if (!prohibitedWords.contains(word)) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("word_noexist")));
            return true;
        }

        // remove(Object) drops the first equal entry; addword refuses duplicates, so normally only
        // one entry matches.
        prohibitedWords.remove(word);
        prohibitedWordsConfig.set("prohibited-words", prohibitedWords);

        saveProhibitedWordsConfig();

        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("remove_word_success")));
        return true;
    }

    /**
     * Writes the whole prohibited_words.yml from the in-memory YAML object; an IO error is printed
     * and not reported back to the caller.
     */
    private void saveProhibitedWordsConfig() {
        try {
            prohibitedWordsConfig.save(new File(getDataFolder(), "prohibited_words.yml"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs before a typed command executes. The movement gate comes first and applies even to
     * players with mychat.bypass; bypass is checked only after a prohibited command matches.
     */
    @EventHandler
    public void onPlayerCommand(PlayerCommandPreprocessEvent event) {
        Player player = event.getPlayer();
        // Lower-casing here, together with CASE_INSENSITIVE below, lets entries loaded from the
        // file match whatever case they were written in.
        String message = event.getMessage().toLowerCase();

        // Check if the movement requirement is enabled and if the player has moved
        if (movementRequiredEnabled && !hasPlayerMoved(player)) {
            event.setCancelled(true); // Cancel the command
            player.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("movement_required")));
            return;
        }

        // Check if the command matches any of the prohibited commands using regex
        for (String prohibitedCommand : prohibitedCommands) {
            // Pattern.quote treats the entry as literal text, and each \b needs a change between
            // word and non-word characters at that edge. With the entry "op", "/op steve" matches
            // because "/" and a space surround it, while "/stop" does not, because "t" comes
            // before "op".
            String regex = "\\b" + Pattern.quote(prohibitedCommand) + "\\b";
            // A pattern is compiled for every entry on every command, so the cost grows with the
            // length of the list.
            if (Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(message).find()) {
                // The first matching entry decides the outcome; a bypass holder returns at once
                // without the remaining entries being checked.
                if (player.hasPermission("mychat.bypass")) {
                    return; // Allow the command if the player has permission to bypass
                }
                event.setCancelled(true); // Cancel the command
                player.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("blocked_command")));
                return;
            }
        }
    }

    //===================================================================//
    //                      COMMAND HANDLER SECTION                      //
    //===================================================================//


    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Every branch below returns true, so the server never falls back to its own usage
        // message; unknown input gets invalid_command instead.
        String commandName = command.getName().toLowerCase();

        if (commandName.equalsIgnoreCase("mychat")) {
            if (args.length < 1) {
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("usage_command")));
                return true;
            }

            // Joining the arguments and splitting again at the first space keeps everything after
            // the subcommand together: args ["addword", "bad", "word"] give the subcommand
            // "addword" and the single argument "bad word".
            String fullCommand = String.join(" ", args);
            String[] splitCommand = fullCommand.split(" ", 2);
            String subCommand = splitCommand[0].toLowerCase();
            // When no text follows the subcommand, the handlers get no argument.
            String[] subCommandArgs = splitCommand.length > 1 ? new String[]{splitCommand[1]} : new String[0];

            // No permission is checked here; each subcommand handler checks mychat.use itself.
            switch (subCommand) {
                case "addword":
                    return handleAddWordCommand(sender, subCommandArgs);
                case "removeword":
                    return handleRemoveWordCommand(sender, subCommandArgs);
                case "addcommand":
                    handleAddCommandCommand(sender, subCommandArgs);
                    return true;
                case "removecommand":
                    handleRemoveCommandCommand(sender, subCommandArgs);
                    return true;
                case "reload":
                    return handleReloadCommand(sender);
                case "clearchat":
                    handleClearChatCommand(sender);
                    return true;
                default:
                    sender.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("invalid_command")));
                    return true;
            }
        } else {
            // Each name here is a separate command routed to this same method; it is matched in
            // lower case because commandName was lower-cased above.
            switch (commandName) {
                case "texture":
                    handleTextureCommand(sender);
                    return true;
                case "reddit":
                    handleRedditCommand(sender);
                    return true;
                case "twitter":
                    handleTwitterCommand(sender);
                    return true;
                case "instagram":
                    handleInstagramCommand(sender);
                    return true;
                case "teamspeak":
                    handleTeamSpeakCommand(sender);
                    return true;
                case "store":
                    handleStoreCommand(sender);
                    return true;
                case "ko-fi":
                    handleKofiCommand(sender);
                    return true;
                case "patreon":
                    handlePatreonCommand(sender);
                    return true;
                case "paypal":
                    handlePaypalCommand(sender);
                    return true;
                case "donate":
                    handleDonateCommand(sender);
                    return true;
                case "twitch":
                    handleTwitchCommand(sender);
                    return true;
                case "youtube":
                    handleYoutubeCommand(sender);
                    return true;
                case "forum":
                    handleForumCommand(sender);
                    return true;
                case "website":
                    handleWebsiteCommand(sender);
                    return true;
                case "tiktok":
                    handleTikTokCommand(sender);
                    return true;
                case "telegram":
                    handleTelegramCommand(sender);
                    return true;
                case "discord":
                    handleDiscordCommand(sender);
                    return true;
                case "staffchat":
                    // For staffchat the args are the whole message and there is no subcommand, so
                    // an empty args array is the only missing-message case.
                    if (args.length == 0) {
                        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("missing_message")));
                        return true;
                    }

                    // Build the message by joining the args array with spaces
                    String message = String.join(" ", args);

                    // Send the staff chat message to all players with the "staffchat.see" permission
                    handleStaffChatCommand(sender, message);
                    return true;
                default:
                    sender.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("invalid_command")));
                    return true;
            }
        }
    }

    //===================================================================//
    //                          SECTION END                              //
    //===================================================================//

    private void saveProhibitedCommandsConfig() {
        // Handled the same way as saveProhibitedWordsConfig: an IO error is printed, and the
        // caller still reports success.
        try {
            prohibitedCommandsConfig.save(new File(getDataFolder(), "prohibited_commands.yml"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes an entry only when the lower-cased argument equals one in the list, then writes the
     * list back and saves it.
     */
    private void handleRemoveCommandCommand(CommandSender sender, String[] args) {
        if (!sender.hasPermission("mychat.use")) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("no_permission")));
            return;
        }

        if (args.length < 1) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("remove_command_missing_argument")));
            return;
        }

        // For example, "/mychat removecommand /Fly" looks up "/fly", so the stored entry must
        // match that text exactly.
        String command = args[0].toLowerCase();

        if (!prohibitedCommands.contains(command)) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("command_noexist")));
            return;
        }

        prohibitedCommands.remove(command);

        // Update the prohibited_commands.yml
        prohibitedCommandsConfig.set("prohibited-commands", prohibitedCommands);
        saveProhibitedCommandsConfig();

        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("remove_command_success")));
    }

    /**
     * Adds a lower-cased entry, refusing duplicates, then writes the list back and saves it; the
     * preprocess handler reads the live list, so the entry applies from the next command.
     */
    private void handleAddCommandCommand(CommandSender sender, String[] args) {
        if (!sender.hasPermission("mychat.use")) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("no_permission")));
            return;
        }

        if (args.length < 1) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("add_command_missing_argument")));
            return;
        }

        // Only the case is changed; the rest of the text is stored exactly as typed, slashes and
        // spaces included.
        String command = args[0].toLowerCase();

        if (prohibitedCommands.contains(command)) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("command_already_blocked")));
            return;
        }

        prohibitedCommands.add(command);

        // Update the prohibited_commands.yml
        prohibitedCommandsConfig.set("prohibited-commands", prohibitedCommands);
        saveProhibitedCommandsConfig();

        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("add_command_success")));
    }

    /**
     * Offers completions only for /mychat: the six subcommand names for the first argument, and
     * the stored entries for the second argument of the two remove subcommands. Every other case
     * gets an empty list.
     */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (command.getName().equalsIgnoreCase("mychat")) {
            if (args.length == 1) {
                // If the player is typing the first argument, return a list of subcommands
                List<String> completions = new ArrayList<>();
                completions.add("reload");
                completions.add("clearchat");
                completions.add("addword");
                completions.add("removeword");
                completions.add("addcommand");
                completions.add("removecommand");
                return completions;
            } else if (args.length == 2) {
                // If the player is typing the second argument based on the subcommand,
                // return the corresponding words to remove for removeword or commands to remove for removecommand
                String subCommand = args[0].toLowerCase();
                // args[0] is the subcommand here because tab completion receives the raw argument
                // array, not the joined-and-split form built in onCommand.
                if (subCommand.equals("removeword")) {
                    // Return the list of words to remove for removeword
                    return prohibitedWordsConfig.getStringList("prohibited-words");
                } else if (subCommand.equals("removecommand")) {
                    // Return the list of commands to remove for removecommand
                    List<String> commandCompletions = new ArrayList<>(prohibitedCommandsConfig.getStringList("prohibited-commands"));
                    commandCompletions.replaceAll(String::toLowerCase);
                    return commandCompletions;
                }
            }
        }

        return Collections.emptyList();
    }


    //===================================================================//
    //                        GLOBALCHAT SECTION                         //
    //===================================================================//

    private void handleDiscordCommand(CommandSender sender) {
        // Each link handler in this section has the same shape: a non-player sender gets
        // console_alert, a player without that command's own permission gets no_permission, and
        // any other player gets the text stored under the key named for that command.
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("console_alert")));
            return;
        }
        Player player = (Player) sender;
        if (!sender.hasPermission("discord.use")) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("no_permission")));
        } else {
            player.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("Discord")));
        }
    }

    private void handleTelegramCommand(CommandSender sender) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("console_alert")));
            return;
        }
        Player player = (Player) sender;
        if (!sender.hasPermission("telegram.use")) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("no_permission")));
        } else {
            player.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("Telegram")));
        }
    }

    private void handleTikTokCommand(CommandSender sender) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("console_alert")));
            return;
        }
        Player player = (Player) sender;
        if (!sender.hasPermission("tiktok.use")) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("no_permission")));
        } else {
            player.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("TikTok")));
        }
    }

    private void handleWebsiteCommand(CommandSender sender) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("console_alert")));
            return;
        }
        Player player = (Player) sender;
        if (!sender.hasPermission("website.use")) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("no_permission")));
        } else {
            player.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("Website")));
        }
    }

    private void handleForumCommand(CommandSender sender) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("console_alert")));
            return;
        }
        Player player = (Player) sender;
        if (!sender.hasPermission("forum.use")) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("no_permission")));
        } else {
            player.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("Forum")));
        }
    }

    private void handleYoutubeCommand(CommandSender sender) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("console_alert")));
            return;
        }
        Player player = (Player) sender;
        if (!sender.hasPermission("youtube.use")) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("no_permission")));
        } else {
            player.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("Youtube")));
        }
    }

    private void handleTwitchCommand(CommandSender sender) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("console_alert")));
            return;
        }
        Player player = (Player) sender;
        if (!sender.hasPermission("twitch.use")) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("no_permission")));
        } else {
            player.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("Twitch")));
        }
    }

    private void handleDonateCommand(CommandSender sender) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("console_alert")));
            return;
        }
        Player player = (Player) sender;
        if (!sender.hasPermission("donate.use")) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("no_permission")));
        } else {
            player.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("Donate")));
        }
    }

    private void handlePaypalCommand(CommandSender sender) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("console_alert")));
            return;
        }
        Player player = (Player) sender;
        if (!sender.hasPermission("paypal.use")) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("no_permission")));
        } else {
            player.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("Paypal")));
        }
    }

    private void handlePatreonCommand(CommandSender sender) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("console_alert")));
            return;
        }
        Player player = (Player) sender;
        if (!sender.hasPermission("patreon.use")) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("no_permission")));
        } else {
            player.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("Patreon")));
        }
    }

    private void handleKofiCommand(CommandSender sender) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("console_alert")));
            return;
        }
        Player player = (Player) sender;
        if (!sender.hasPermission("kofi.use")) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("no_permission")));
        } else {
            // This handler checks kofi.use, whose name differs from the hyphenated command name
            // routed to it.
            player.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("Ko-Fi")));
        }
    }

    private void handleStoreCommand(CommandSender sender) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("console_alert")));
            return;
        }
        Player player = (Player) sender;
        if (!sender.hasPermission("store.use")) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("no_permission")));
        } else {
            player.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("Store")));
        }
    }

    private void handleTeamSpeakCommand(CommandSender sender) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("console_alert")));
            return;
        }
        Player player = (Player) sender;
        if (!sender.hasPermission("teamspeak.use")) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("no_permission")));
        } else {
            player.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("TeamSpeak")));
        }
    }

    private void handleInstagramCommand(CommandSender sender) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("console_alert")));
            return;
        }
        Player player = (Player) sender;
        if (!sender.hasPermission("instagram.use")) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("no_permission")));
        } else {
            player.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("Instagram")));
        }
    }

    private void handleTwitterCommand(CommandSender sender) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("console_alert")));
            return;
        }
        Player player = (Player) sender;
        if (!sender.hasPermission("twitter.use")) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("no_permission")));
        } else {
            player.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("Twitter")));
        }
    }

    private void handleRedditCommand(CommandSender sender) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("console_alert")));
            return;
        }
        Player player = (Player) sender;
        if (!sender.hasPermission("reddit.use")) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("no_permission")));
        } else {
            player.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("Reddit")));
        }
    }

    private void handleTextureCommand(CommandSender sender) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("console_alert")));
            return;
        }
        Player player = (Player) sender;
        if (!sender.hasPermission("texture.use")) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("no_permission")));
        } else {
            player.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("Texture")));
        }
    }


    /**
     * Unlike the link handlers, this one does not turn away console senders; only staffchat.use is
     * checked.
     */
    private void handleStaffChatCommand(CommandSender sender, String message) {
        if (!sender.hasPermission("staffchat.use")) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("no_permission")));
            return;
        }

        // The message body is colour-translated along with the prefix, so a sender can colour
        // their own text with '&' codes.
        String staffMessage = ChatColor.translateAlternateColorCodes('&', "&8[&cSTAFF&8]&r " + sender.getName() + ": " + message);

        // Only holders of staffchat.see receive the message; the sender gets no copy unless they
        // hold that permission as well.
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (player.hasPermission("staffchat.see")) {
                player.sendMessage(staffMessage);
            }
        }
    }

    //===================================================================//
    //                              SECTION END                          //
    //===================================================================//

    private boolean handleReloadCommand(CommandSender sender) {
        // Check if the sender has the permission to reload the config
        if (!sender.hasPermission("mychat.use")) {
            // Only mychat.use is required; the same permission guards every /mychat subcommand.
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("no_permission")));
            return true;
        }

        // Re-reads the files in the same order as onEnable but does not copy out the bundled
        // config.yml or messages.yml again; the two list loaders still recreate their files if
        // they are missing.
        try {
            // Reload the configuration files
            reloadConfig();
            // After reloadConfig, getConfig returns the newly loaded object, so the field must be
            // reassigned or the old values would stay in use.
            config = getConfig();

            maxUppercaseLetters = config.getInt("max-uppercase-letters", 0);
            movementRequiredEnabled = config.getBoolean("movement-required-enabled", true); // Reload the movement requirement toggle

            // messages is replaced before the success text is looked up, so the reply already uses
            // the newly loaded text.
            messages = YamlConfiguration.loadConfiguration(new File(getDataFolder(), "messages.yml"));

            loadProhibitedWordsFromFile();
            loadProhibitedCommandsFromFile();

            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("reload_success")));
        } catch (Exception e) {
            // If a step throws, the steps before it stay applied; error_reload is read from
            // whichever messages object is current at that point.
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("error_reload")));
        }

        return true;
    }

    private void handleClearChatCommand(CommandSender sender) {
        if (sender.hasPermission("mychat.use")) {
            // One hundred empty broadcasts push earlier lines out of view for every online player,
            // not just the sender, and a single cleared_chat line follows.
            for (int i = 0; i < 100; i++) {
                Bukkit.broadcastMessage("");
            }
            Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("cleared_chat")));
        } else {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("no_permission")));
        }
    }

    /**
     * The chat event can fire off the main thread. It applies these checks in order: bypass, the
     * movement gate (while the movement toggle is on), prohibited words, the URL pattern, then
     * anti-caps. The first check that cancels ends the handler.
     */
    @EventHandler
    public void onPlayerChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();

        // Holders of mychat.bypass skip every check below, the movement gate included, whereas the
        // command handler applies the gate to them.
        if (player.hasPermission("mychat.bypass")) {
            return;
        }

        String message = event.getMessage();

        // Check if the player has moved before allowing them to chat
        if (movementRequiredEnabled && !hasPlayerMoved(player)) {
            event.setCancelled(true); // Cancel the chat event
            player.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("movement_required")));
            return;
        }

        // Iterates a snapshot of the copy-on-write list, so concurrent addword or removeword calls
        // cannot disturb the loop. The entry "bad" blocks "so bad!" but not "badge", because the
        // \b after it needs a non-word character next.
        for (String prohibitedWord : prohibitedWords) {
            String regex = "\\b" + Pattern.quote(prohibitedWord) + "\\b";
            if (Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(message).find()) {
                event.setCancelled(true); // Cancel the chat event
                player.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("player_alert")));
                return; // Exit the loop once a prohibited word is found
            }
        }

        // A link is a scheme word followed by ":" or ".", anywhere in the line; a plain word such as
        // "files" is none.
        String urlRegex = "\\b(https?|www|ftp|file)([:.][-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|])";
        if (Pattern.compile(urlRegex, Pattern.CASE_INSENSITIVE).matcher(message).find()) {
            event.setCancelled(true);
            player.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("prohibited_url")));
            return;
        }

        // Read from config on every message; getBoolean with no default gives false when the key
        // is missing, so anti-caps stays off unless use-anti-caps is set.
        boolean useAntiCaps = config.getBoolean("use-anti-caps");

        if (useAntiCaps) {
            // Counts only unbroken runs: any character that is not a capital, including a space or
            // a digit, resets the count. With a limit of 3, "ABC DEF" passes because each run is
            // three long, while "ABCD" is cancelled at "D".
            int consecutiveUppercase = 0;
            for (char c : message.toCharArray()) {
                if (Character.isUpperCase(c)) {
                    consecutiveUppercase++;
                    if (consecutiveUppercase > maxUppercaseLetters) {
                        event.setCancelled(true);
                        player.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("anti_caps_alert")));
                        return;
                    }
                } else {
                    consecutiveUppercase = 0;
                }
            }
        }
    }
}
