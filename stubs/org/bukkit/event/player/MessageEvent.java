// Stand-in for the Bukkit API of a Minecraft server (see README): only what MyChat calls.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

/**
 * A line a player typed, which a listener may cancel.
 */
public abstract class MessageEvent extends PlayerEvent {

    private final String message;

    private boolean cancelled;

    protected MessageEvent(Player who, String message) {
        super(who);
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
