// Stand-in for the Bukkit API of a Minecraft server (see README): only what MyChat calls.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

/**
 * The player sends a chat line; cancelled, nobody sees it.
 */
public class AsyncPlayerChatEvent extends MessageEvent {

    public AsyncPlayerChatEvent(Player who, String message) {
        super(who, message);
    }
}
