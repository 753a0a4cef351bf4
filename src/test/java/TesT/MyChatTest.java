/*
 * Runs the plug-in inside the console host and checks, line by line, what each player and the
 * console were sent. Each test gets a fresh folder, and start() builds a host over it that loads
 * the plug-in and writes its data files. type() feeds typed lines and returns only the output they
 * caused. Expected lines come from told(), which reads messages.yml from disk, so the tests follow
 * the file's wording. Edits meant for loading are followed by start(), which builds a new host
 * over the same folder; edits meant for reload use /mychat reload.
 */
package TesT;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Drives MyChat through the console host, line by line, and reads what each player received.
 */
class MyChatTest {

    /**
     * The host ends every printed message with println, so expected text must end with the
     * platform's line separator.
     */
    private static final String NL = System.lineSeparator();

    /**
     * JUnit Jupiter gives each test method its own empty directory, so every test starts from the
     * bundled files.
     */
    @TempDir
    File folder;

    /**
     * The host's PrintStream writes here with autoflush, so output is readable right after each
     * typed line.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    private Server server;

    @BeforeEach
    void start() throws ReflectiveOperationException {
        // Calling this again mid-test replaces the host with one over the same folder; players
        // from the old host are gone, so tests join after it.
        server = new Server(folder, new PrintStream(printed, true, StandardCharsets.UTF_8));
    }

    /**
     * Types the lines into the host and returns all it printed for them.
     */
    private String type(String... lines) {
        // Clearing first means setup lines typed earlier are not part of this call's result.
        printed.reset();
        for (String line : lines) {
            server.type(line);
        }
        // Decoded as UTF-8, the charset the host's PrintStream uses, so the section sign compares
        // correctly.
        return printed.toString(StandardCharsets.UTF_8);
    }

    /**
     * The line NAME receives for a key of the data folder's messages.yml.
     */
    private String told(String name, String key) {
        // An absent key gives null here, and the translation below then throws instead of
        // reporting a mismatch.
        String text = YamlConfiguration.loadConfiguration(file("messages.yml")).getString(key);
        // Mirrors the host's sender output, for example '&aReloaded!' becomes '[console]
        // §aReloaded!' plus the separator.
        return "[" + name + "] " + ChatColor.translateAlternateColorCodes('&', text) + NL;
    }

    private File file(String name) {
        // The host puts the data folder at plugins/ plus the name from plugin.yml.
        return new File(folder, "plugins/MyChat/" + name);
    }

    private void edit(String name, String yaml) throws IOException {
        // The file then holds only the given YAML; every other key it had is gone.
        Files.writeString(file(name).toPath(), yaml);
    }

    /**
     * An absent key also gives an empty list, so List.of() matches both an emptied list and a
     * missing key.
     */
    private List<String> onDisk(String name, String list) {
        return YamlConfiguration.loadConfiguration(file(name)).getStringList(list);
    }

    @Test
    void loadingWritesTheFourFilesAndKeepsAnEditedOne() throws Exception {
        for (String name : List.of("config.yml", "messages.yml", "prohibited_words.yml", "prohibited_commands.yml")) {
            assertTrue(file(name).isFile(), name);
        }
        // A second load over the same folder must leave this edited file exactly as written.
        edit("prohibited_words.yml", "prohibited-words: [spam]\n");
        start();
        assertEquals("prohibited-words: [spam]\n", Files.readString(file("prohibited_words.yml").toPath()));
    }

    @Test
    void chatAndCommandsWaitForAMoveAfterEveryJoin() {
        // alice may use /discord; bob has no permissions.
        type("join alice discord.use", "join bob");
        // Before any move, the chat line and the command each give alice one refusal, hence two
        // copies.
        assertEquals(told("alice", "movement_required").repeat(2), type("alice: hello", "alice: /discord"));
        // Chat reaches online players in join order and never the console.
        assertEquals("[alice] <alice> hello" + NL + "[bob] <alice> hello" + NL + told("alice", "Discord"),
                type("move alice", "alice: hello", "alice: /discord"));
        // Rejoining under the same name gives the same UUID, yet the move requirement applies
        // again.
        assertEquals(told("alice", "movement_required"), type("join alice discord.use", "alice: hello"));
    }

    @Test
    void aProhibitedWordIsRefusedUnlessTheSenderMayBypass() throws Exception {
        edit("prohibited_words.yml", "prohibited-words: [spam]\n");
        start();
        type("join alice", "join boss mychat.bypass", "move alice", "move boss");
        // "SPAM" is refused though the list holds "spam", so matching ignores case; no other
        // player is sent anything.
        assertEquals(told("alice", "player_alert"), type("alice: buy SPAM now"));
        assertEquals("[alice] <boss> spam" + NL + "[boss] <boss> spam" + NL, type("boss: spam"));
    }

    @Test
    void aUrlAnywhereInTheLineIsRefused() {
        type("join alice", "move alice");
        // Both the scheme form and the bare www form are refused wherever they sit in the line.
        assertEquals(told("alice", "prohibited_url"), type("alice: https://example.com/page"));
        assertEquals(told("alice", "prohibited_url"), type("alice: visit www.example.com now"));
        assertEquals("[alice] <alice> send the files" + NL, type("alice: send the files"));
    }

    @Test
    void aProhibitedCommandIsRefusedUnlessTheSenderMayBypass() throws Exception {
        edit("prohibited_commands.yml", "prohibited-commands: [discord]\n");
        start();
        // Both hold discord.use, so alice's refusal comes from the blocked list, not from a
        // missing permission.
        type("join alice discord.use", "join boss discord.use mychat.bypass", "move alice", "move boss");
        assertEquals(told("alice", "blocked_command"), type("alice: /discord"));
        // The host looks commands up in lower case, so "/Discord" runs once the bypass lets it
        // through.
        assertEquals(told("boss", "Discord"), type("boss: /Discord"));
    }

    @Test
    void addCommandAndRemoveCommandChangeTheFileAndTheNextCommand() {
        type("join alice discord.use", "move alice");
        // The console holds every permission. "Discord" is stored as "discord", and the duplicate
        // check ignores case.
        assertEquals(told("console", "add_command_success"), type("console: /mychat addcommand Discord"));
        assertEquals(told("console", "command_already_blocked"), type("console: /mychat addcommand discord"));
        assertEquals(List.of("discord"), onDisk("prohibited_commands.yml", "prohibited-commands"));
        // The block applies at once, with no reload.
        assertEquals(told("alice", "blocked_command"), type("alice: /discord"));

        assertEquals(told("console", "remove_command_success"), type("console: /mychat removecommand discord"));
        assertEquals(told("console", "command_noexist"), type("console: /mychat removecommand discord"));
        assertEquals(List.of(), onDisk("prohibited_commands.yml", "prohibited-commands"));
        assertEquals(told("alice", "Discord"), type("alice: /discord"));
    }

    @Test
    void reloadTakesTheEditedConfigAndMessages() throws Exception {
        edit("config.yml", "movement-required-enabled: false\n");
        edit("messages.yml", Files.readString(file("messages.yml").toPath())
                .replaceAll("(?m)^reload_success: .*$", "reload_success: '&aReloaded!'"));
        // bob joins while the requirement is still on, so reload must lift it for players already
        // online.
        type("join bob");
        assertEquals("[console] \u00A7aReloaded!" + NL, type("console: /mychat reload"));
        assertEquals("[bob] <bob> hi" + NL, type("bob: hi"));
    }

    @Test
    void clearChatPushesOutEveryonesChat() {
        type("join admin mychat.use", "join bob", "move admin");
        String cleared = type("admin: /mychat clearchat");
        // 303 counts every printed line across admin, bob and the console.
        assertEquals(303, cleared.split(NL).length);
        // The host broadcasts to players in join order, then to the console.
        assertTrue(cleared.endsWith(told("admin", "cleared_chat") + told("bob", "cleared_chat")
                + told("console", "cleared_chat")));
    }

    @Test
    void mychatAnswersUsageUnknownSubcommandsAndMissingPermission() {
        type("join admin mychat.use", "join bob", "move admin", "move bob");
        assertEquals(told("admin", "usage_command"), type("admin: /mychat"));
        assertEquals(told("admin", "invalid_command"), type("admin: /mychat frobnicate"));
        // bob holds no permissions, so every subcommand is refused before its arguments matter.
        for (String sub : List.of("addword x", "removeword x", "addcommand x", "removecommand x", "reload", "clearchat")) {
            assertEquals(told("bob", "no_permission"), type("bob: /mychat " + sub), sub);
        }
        // bob's refused addword must not reach the file.
        assertEquals(List.of(), onDisk("prohibited_words.yml", "prohibited-words"));
    }

    @Test
    void linkCommandsShowTheirOwnTextToPlayersWithTheirPermission() {
        Map<String, String> keys = new LinkedHashMap<>();
        for (String key : List.of("Discord", "Telegram", "TikTok", "Website", "Forum", "Youtube", "Twitch", "Donate",
                "Paypal", "Patreon", "Store", "TeamSpeak", "Instagram", "Twitter", "Reddit", "Texture")) {
            // The command label is the lower-case key, and the message key keeps its capitals.
            keys.put(key.toLowerCase(), key);
        }
        keys.put("ko-fi", "Ko-Fi");
        StringBuilder join = new StringBuilder("join fan");
        // Permissions drop the hyphen, so ko-fi needs kofi.use.
        keys.keySet().forEach(label -> join.append(' ').append(label.replace("-", "")).append(".use"));
        type(join.toString(), "join bob", "move fan", "move bob");
        keys.forEach((label, key) -> {
            assertEquals(told("fan", key), type("fan: /" + label), label);
            assertEquals(told("bob", "no_permission"), type("bob: /" + label), label);
            // These commands answer the console with console_alert, not with the link text.
            assertEquals(told("console", "console_alert"), type("console: /" + label), label);
        });
    }

    @Test
    void staffChatReachesOnlyStaffchatSeeHolders() {
        // helper never moves yet still receives, while bob moves so that his refusal below comes
        // from permission alone.
        type("join mod staffchat.use staffchat.see", "join helper staffchat.see", "join bob", "move mod", "move bob");
        // The '&a' typed in the message is turned into a colour code too, as the prefix is.
        String line = "\u00A78[\u00A7cSTAFF\u00A78]\u00A7r mod: hello \u00A7ateam" + NL;
        assertEquals("[mod] " + line + "[helper] " + line, type("mod: /staffchat hello &ateam"));
        assertEquals(told("mod", "missing_message"), type("mod: /staffchat"));
        assertEquals(told("bob", "no_permission"), type("bob: /staffchat hi"));
    }

    @Test
    void tabCompletionOffersTheSubcommandsAndWhatCanBeRemoved() {
        type("console: /mychat addword spam", "console: /mychat addcommand op");
        // The trailing space leaves one empty argument, because the host splits with limit -1, and
        // that empty prefix lists every subcommand in this order.
        assertEquals("[reload, clearchat, addword, removeword, addcommand, removecommand]" + NL,
                type("tab console: /mychat "));
        assertEquals("[spam]" + NL, type("tab console: /mychat removeword "));
        assertEquals("[op]" + NL, type("tab console: /mychat removecommand "));
    }

    @Test
    void addWordBlocksAtOnceAndRemoveWordLetsThrough() {
        type("join alice", "move alice");
        assertEquals(told("console", "add_word_success"), type("console: /mychat addword Spam"));
        assertEquals(told("console", "word_already_exists"), type("console: /mychat addword spam"));
        assertEquals(List.of("spam"), onDisk("prohibited_words.yml", "prohibited-words"));
        assertEquals(told("alice", "player_alert"), type("alice: spam"));

        assertEquals(told("console", "remove_word_success"), type("console: /mychat removeword spam"));
        assertEquals(told("console", "word_noexist"), type("console: /mychat removeword spam"));
        assertEquals(List.of(), onDisk("prohibited_words.yml", "prohibited-words"));
        assertEquals("[alice] <alice> spam" + NL, type("alice: spam"));
    }

    @Test
    void listSubcommandsWithNothingAfterThemStoreNothing() throws Exception {
        String words = Files.readString(file("prohibited_words.yml").toPath());
        String commands = Files.readString(file("prohibited_commands.yml").toPath());
        for (String sub : List.of("addword", "removeword", "addcommand", "removecommand")) {
            // For example "addword" becomes "add_word_missing_argument" and "removecommand"
            // becomes "remove_command_missing_argument".
            String key = sub.replace("word", "_word").replace("command", "_command") + "_missing_argument";
            assertEquals(told("console", key), type("console: /mychat " + sub), sub);
        }
        // Each file must stay byte for byte as before the bare subcommands.
        assertEquals(words, Files.readString(file("prohibited_words.yml").toPath()));
        assertEquals(commands, Files.readString(file("prohibited_commands.yml").toPath()));
    }

    @Test
    void withoutTheMovementRequirementTheWordFilterStillHolds() throws Exception {
        edit("config.yml", "movement-required-enabled: false\n");
        edit("prohibited_words.yml", "prohibited-words: [spam]\n");
        start();
        // alice never moves, yet chats below.
        type("join alice");
        assertEquals("[alice] <alice> hello" + NL, type("alice: hello"));
        assertEquals(told("alice", "player_alert"), type("alice: spam"));
    }

    @Test
    void antiCapsRefusesOnlyARunLongerThanTheSetting() throws Exception {
        edit("config.yml", "use-anti-caps: true\nmax-uppercase-letters: 3\n");
        start();
        type("join alice", "move alice");
        // A run of exactly three capitals passes with the limit at 3; four are refused.
        assertEquals("[alice] <alice> ABC" + NL, type("alice: ABC"));
        assertEquals(told("alice", "anti_caps_alert"), type("alice: ABCD"));
        edit("config.yml", "use-anti-caps: false\nmax-uppercase-letters: 3\n");
        // Reload rather than start() keeps alice online and already moved.
        type("console: /mychat reload");
        assertEquals("[alice] <alice> ABCD" + NL, type("alice: ABCD"));
    }
}
