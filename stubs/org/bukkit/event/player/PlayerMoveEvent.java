// Stand-in for the Bukkit API of a Minecraft server (see README): only what MyChat calls.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

/**
 * The player has moved or turned.
 */
public class PlayerMoveEvent extends PlayerEvent {

    public PlayerMoveEvent(Player who) {
        super(who);
    }
}
