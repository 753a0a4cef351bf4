// Stand-in for the Bukkit API of a Minecraft server (see README): only what MyChat calls.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

/**
 * The player typed a command, before the server runs it; cancelled, it does not run.
 */
public class PlayerCommandPreprocessEvent extends MessageEvent {

    public PlayerCommandPreprocessEvent(Player who, String message) {
        super(who, message);
    }
}
