// Stand-in for Bukkit's static entry point: each call hands on to the one running stand-in Server.
package org.bukkit;

import java.util.Collection;

import org.bukkit.boss.*;
import org.bukkit.entity.Player;

public final class Bukkit {
	static Server server;

	public static Server getServer() {
		return server;
	}

	/**
	 * Gives the Server itself; Bukkit's returns a PluginManager.
	 */
	public static Server getPluginManager() {
		return server;
	}

	public static Collection<Player> getOnlinePlayers() {
		return server.players.values();
	}

	public static BossBar createBossBar(String title, BarColor color, BarStyle style) {
		BossBar bar = new BossBar();
		bar.setTitle(title);
		bar.setColor(color);
		bar.setStyle(style);
		server.bars.add(bar);
		return bar;
	}
}
