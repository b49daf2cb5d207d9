// Stand-in for Bukkit's BukkitRunnable: the stand-in Server runs it on its ticks.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Bukkit throws IllegalStateException when scheduling twice or cancelling a never-scheduled task;
 * here neither is checked.
 */
public abstract class BukkitRunnable implements Runnable {
	public void runTaskTimer(JavaPlugin plugin, long delay, long period) {
		Bukkit.getServer().schedule(this, delay, Math.max(1, period));
	}

	public void runTaskLater(JavaPlugin plugin, long delay) {
		Bukkit.getServer().schedule(this, delay, 0);
	}

	public void cancel() {
		Bukkit.getServer().cancel(this);
	}
}
