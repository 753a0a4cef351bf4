// Stand-in for the Bukkit API of a Minecraft server (see README): only what MyChat calls.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

/**
 * Something a player did.
 */
public abstract class PlayerEvent {

    private final Player player;

    protected PlayerEvent(Player who) {
        player = who;
    }

    public final Player getPlayer() {
        return player;
    }
}
