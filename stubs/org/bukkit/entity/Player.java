// Stand-in for the Bukkit API of a Minecraft server (see README): only what MyChat calls.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.command.CommandSender;

/**
 * A player online on the server.
 */
public interface Player extends CommandSender {

    UUID getUniqueId();
}
