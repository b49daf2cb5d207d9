// Stand-in for PlaceholderAPI: fills in %player_name% and %player_world%, leaving & codes alone.
package me.clip.placeholderapi;

import org.bukkit.entity.Player;

public class PlaceholderAPI {
	public static String setPlaceholders(Player player, String text) {
		return text.replace("%player_name%", player.getName()).replace("%player_world%", player.getWorld().getName());
	}
}
