// Stand-in for Bukkit's ChatColor: the colours the plugin uses, each its § code.
package org.bukkit;

/**
 * Only five colours; Bukkit's has sixteen plus the format codes.
 */
public enum ChatColor {
	AQUA, GRAY, GREEN, WHITE, YELLOW;

	@Override
	public String toString() {
		return "§" + "b7afe".charAt(ordinal());
	}
}
