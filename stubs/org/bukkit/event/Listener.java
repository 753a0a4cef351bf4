// Stand-in for the Bukkit API of a Minecraft server (see README): only what MyChat calls.
package org.bukkit.event;

/**
 * A class whose @EventHandler methods the server calls.
 */
public interface Listener {
}
