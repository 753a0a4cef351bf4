// Stand-in for the Bukkit API of a Minecraft server (see README): only what MyChat calls.
package org.bukkit.command;

/**
 * Whoever runs a command: a player or the console.
 */
public interface CommandSender {

    void sendMessage(String message);

    boolean hasPermission(String name);

    String getName();
}
