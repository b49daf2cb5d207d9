// Stand-in for Bukkit's BarFlag: the plugin sets none.
package org.bukkit.boss;

public enum BarFlag {
}
