// Stand-in for the Bukkit API of a Minecraft server (see README): only what MyChat calls.
package org.bukkit;

import java.util.Collection;

import org.bukkit.entity.Player;

/**
 * The static door to the running server.
 */
public final class Bukkit {

    private static Server server;

    private Bukkit() {
    }

    static void setServer(Server running) {
        server = running;
    }

    public static Collection<? extends Player> getOnlinePlayers() {
        return server.getOnlinePlayers();
    }

    /**
     * Sends the message to every online player and to the console.
     */
    public static void broadcastMessage(String message) {
        // Unlike Bukkit, this returns nothing and checks no permission.
        server.broadcastMessage(message);
    }
}
