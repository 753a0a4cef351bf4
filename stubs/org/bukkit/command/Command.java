// Stand-in for the Bukkit API of a Minecraft server (see README): only what MyChat calls.
package org.bukkit.command;

/**
 * A command that plugin.yml declares.
 */
public class Command {

    private final String name;

    public Command(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
