// Stand-in for Bukkit's BossBar: its title, colour, style and the players who see it.
package org.bukkit.boss;

import java.util.*;

import org.bukkit.entity.Player;

public class BossBar {
	private final List<Player> players = new ArrayList<>();
	private String title;
	private BarColor color;
	private BarStyle style;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setColor(BarColor color) {
		this.color = color;
	}

	public void setStyle(BarStyle style) {
		this.style = style;
	}

	/**
	 * A player added twice is listed twice here; Bukkit's bar keeps each player once.
	 */
	public void addPlayer(Player player) {
		players.add(player);
	}

	public void removePlayer(Player player) {
		players.remove(player);
	}

	public List<Player> getPlayers() {
		return players;
	}

	@Override
	public String toString() {
		return "bar " + color + " " + style + ": " + title;
	}
}
