/*
 * Shows each player a boss bar with messages picked at random from the config section of the world
 * they are in, but only in worlds listed under available-worlds. Join, world change and plugin
 * enable all go through start, which creates a bar and a repeating task. That task either retitles
 * the bar with a text message or hands off to animate. Once the animation's frames are used up,
 * animate calls scheduleNext, which waits and then calls start again. The bossBars map and the
 * activePlayers list are shared by all these tasks, and each task checks them to decide whether to
 * stop.
 */
package me.joseph.bossbar;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class Main extends JavaPlugin implements Listener {
	/**
	 * Both bounds are inclusive: getRandom(0, 3) calls nextInt(4) and so yields 0 to 3.
	 */
	public int getRandom(int lower, int upper) {
		Random rand = new Random();
		return rand.nextInt((upper - lower) + 1) + lower;
	}

	/**
	 * Copies the bundled default config.yml only when no file exists yet; any exception is printed
	 * and startup goes on.
	 */
	private void createConfig() {
		try {
			if (!getDataFolder().exists()) {
				getDataFolder().mkdirs();
			}
			File file = new File(getDataFolder(), "config.yml");
			if (!file.exists()) {
				getLogger().info("Config.yml not found, creating!");
				getConfig().options().copyDefaults(true);
				saveDefaultConfig();
			} else {
				getLogger().info("Config.yml found, loading!");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * When PlaceholderAPI is enabled, the text goes through it alone; otherwise every & becomes a
	 * section sign for colour codes.
	 */
	public String FormatText(Player p, String text) {
		if (Bukkit.getPluginManager().isPluginEnabled("PlaceholderAPI")) {
			return PlaceholderAPI.setPlaceholders(p, text);

		} else {
			return text.replaceAll("&", "§");
		}
	}

	/**
	 * Takes each online player off their current bar so that no bar stays visible after the plugin
	 * stops.
	 */
	public void onDisable() {
		for (Player p : Bukkit.getOnlinePlayers()) {
			if(bossBars.containsKey(p)) {
				BossBar bar = bossBars.get(p);
				bar.removePlayer(p);
				bossBars.remove(p);
			}
		}
	}

	/**
	 * Listeners are registered first and the default world list is added and saved before start
	 * runs, because start reads available-worlds from the config.
	 */
	public void onEnable() {
		Bukkit.getServer().getPluginManager().registerEvents(this, this);

		createConfig();

		ArrayList<String> worlds = new ArrayList<>();
		worlds.add("world");

		getConfig().addDefault("available-worlds", worlds);
		saveConfig();

		// Players already online when the plugin enables, as on a reload, get a cycle too.
		for (Player p : Bukkit.getOnlinePlayers()) {
			start(p);
		}
	}

	/**
	 * Holds the bar of each player's current cycle; running tasks compare bar identity against
	 * this map to detect that they were replaced.
	 */
	HashMap<Player, BossBar> bossBars = new HashMap<Player, BossBar>();
	/**
	 * Membership means a cycle is running for the player; start refuses to begin a second one
	 * while they are listed.
	 */
	ArrayList<Player> activePlayers = new ArrayList<Player>();

	public void start(final Player p) {
		List<String> worlds = getConfig().getStringList("available-worlds");
		if (!worlds.contains(p.getWorld().getName())) {

			if (activePlayers.contains(p)) {
				activePlayers.remove(p);
			}
			if (bossBars.containsKey(p)) {
				BossBar bar = bossBars.get(p);
				bar.removePlayer(p);
				bossBars.remove(p);
			}
			return;

		} else {
			// A call while a cycle is running only drops the player's bar entry and returns,
			// without starting a new task.
			if(activePlayers.contains(p)) {
				if (bossBars.containsKey(p)) {
					BossBar bar = bossBars.get(p);
					bar.removePlayer(p);
					bossBars.remove(p);
				}
				return;
			}
			
			activePlayers.add(p);
			
			if (bossBars.containsKey(p)) {
				BossBar bar = bossBars.get(p);
				bar.removePlayer(p);
				bossBars.remove(p);
			}
			// A fresh bar per cycle, so that tasks from an older cycle see a different bar in the
			// map and stop.
			final BossBar bossBar = Bukkit.createBossBar("", BarColor.RED, BarStyle.SOLID);
			bossBars.put(p, bossBar);
	

			// Repeats every broadcast-loop ticks until it hands off to an animation, the player goes
			// offline or inactive, or a newer cycle replaces its bar; text messages retitle its bar.
			new BukkitRunnable() {
				@Override
				public void run() {

					// getOrDefault makes a missing map entry count as a match; only a different
					// bar in the map stops the task.
					if (!p.isOnline() || !activePlayers.contains(p) || bossBars.getOrDefault(p, bossBar) != bossBar) {
						bossBar.removePlayer(p);
						cancel();
						return;
					}

					// The upper bound equals the key count, so with keys 1, 2 and 3 the range is 0
					// to 3. Index 0 matches no key, and on that tick neither branch runs.
					int messageIndex = getRandom(0, getConfig().getConfigurationSection("messages."+p.getWorld().getName()+".messages").getKeys(false).size());

					if (getConfig().contains("messages."+p.getWorld().getName()+".messages." + messageIndex)
							&& getConfig().getString("messages."+p.getWorld().getName()+".messages." + messageIndex + ".type")
									.equalsIgnoreCase("text")) {
	
						// The color and style strings must be exact BarColor and BarStyle constant
						// names, or valueOf throws.
						bossBar.setColor(BarColor.valueOf(getConfig()
								.getString("messages."+p.getWorld().getName()+".messages." + messageIndex + ".color")));
						bossBar.setStyle(BarStyle.valueOf(getConfig()
								.getString("messages."+p.getWorld().getName()+".messages." + messageIndex + ".style")));

						String message = getConfig().getString("messages."+p.getWorld().getName()+".messages." + messageIndex + ".message");
						String formatted = FormatText(p, message);

						bossBar.setTitle(formatted);
						if (!bossBar.getPlayers().contains(p)) {
							bossBar.addPlayer(p);
						}
					}
					if (getConfig().contains("messages."+p.getWorld().getName()+".messages." + messageIndex)
							&& getConfig().getString("messages."+p.getWorld().getName()+".messages." + messageIndex + ".type")
									.equalsIgnoreCase("animate")) {
						// animation-speed is used as both the delay and the period in ticks of the
						// animation task.
						animate(p, messageIndex,
								getConfig().getInt("messages."+p.getWorld().getName()+".messages." + messageIndex + ".animation-speed"),
								bossBar);
						// The animation task takes over the cycle; scheduleNext later restarts
						// start(p) once the frames run out.
						cancel();
					}
				}
			}.runTaskTimer(this, getConfig().getInt("broadcast-loop"), getConfig().getInt("broadcast-loop"));
		}
	}

	@EventHandler
	public void onworldchange(PlayerChangedWorldEvent e) {
		start(e.getPlayer());
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {

		// Non-players are turned away only for the bossbarbc label; the cast below assumes a
		// player sender.
		if (label.equalsIgnoreCase("bossbarbc") && !(sender instanceof Player)) {
			sender.sendMessage("Must be a player to use bossbar commands");
			return true;
		}

		Player p = (Player) sender;

		if (label.equalsIgnoreCase("bossbarbc") && sender instanceof Player) {

			if (args.length == 0) {
				p.sendMessage(ChatColor.AQUA + "Made by ExampleAuthor" + ChatColor.GRAY + " / " + ChatColor.WHITE
						+ "Skype example_contact");

				if (p.isOp()) {
					p.sendMessage(ChatColor.YELLOW + "/bossbarbc reload " + ChatColor.GRAY + "To reload config!");
				}
			}

			if (args.length == 1) {
				if (args[0].equalsIgnoreCase("reload") && p.isOp()) {
					// Running tasks read the config on each tick, so reloaded messages apply at
					// once. Timer periods already scheduled keep their old values.
					reloadConfig();
					p.sendMessage(ChatColor.GREEN + "Config reloaded!");
				}
			}

		}

		return true;
	}

	public void animate(final Player p, final int messageIndex, final int speed, final BossBar bar) {

		new BukkitRunnable() {

			// The path and frame list are fixed from the player's world at the moment the
			// animation starts.
			String path = "messages." + p.getWorld().getName() + ".messages." + messageIndex;
			List<String> messages = getConfig().getStringList(path + ".message");
			int index = 0;

			@Override
			public void run() {
				if (!activePlayers.contains(p) || bossBars.getOrDefault(p, bar) != bar) {
					bar.removePlayer(p);
					cancel();
					return;
				}
				bar.setColor(BarColor.valueOf(
						getConfig().getString(path + ".color")));
				bar.setStyle(BarStyle
						.valueOf(getConfig().getString(path + ".style")));
				if (!bar.getPlayers().contains(p)) {
					bar.addPlayer(p);
				}

				// With three frames, runs with index 0, 1 and 2 show a frame and the fourth run
				// ends the animation. An empty list ends it on the first run.
				if (index <= messages.size() - 1) {
					String message = messages.get(index).replaceAll("&", "§");
					String formatted = FormatText(p, message);
					bar.setTitle(formatted);
				}

				// Animation finished: hide the bar and schedule the next message
				if (index > messages.size() - 1) {
					bar.removePlayer(p);
					scheduleNext(p);
					cancel();
					return;

				}
				index++;

			}
		}.

		runTaskTimer(this, speed, speed);

	}

	/**
	 * Dropping the player from both collections lets a later join start a fresh cycle; running
	 * tasks stop on their own once the player is no longer in activePlayers.
	 */
	@EventHandler
	public void onleave(PlayerQuitEvent e) {
		// Player objects are the keys of both collections, so they must be dropped here.
		Player p = e.getPlayer();
		if(activePlayers.contains(e.getPlayer())) {
			activePlayers.remove(e.getPlayer());
		}
		if(bossBars.containsKey(p)) {
			BossBar bar = bossBars.get(p);
			bar.removePlayer(p);
			bossBars.remove(p);
		}
	}

	/**
	 * Removing the map entry first is what lets the delayed check below pass; the wait is
	 * time-between-messages ticks.
	 */
	public void scheduleNext(final Player p) {
		if(bossBars.containsKey(p)) {
			BossBar bar = bossBars.get(p);
			bar.removePlayer(p);
			bossBars.remove(p);
		}
		
		new BukkitRunnable() {

			@Override
			public void run() {
				// Clearing activePlayers first lets start(p) pass its already-active check and
				// begin a fresh cycle, unless the player has left or a newer cycle has a bar.
				if (!bossBars.containsKey(p) && activePlayers.remove(p)) {
					start(p);
				}
			}

		}.runTaskLater(this, getConfig().getInt("time-between-messages"));
	}

	@EventHandler
	public void onjoin(PlayerJoinEvent e) {
		// Joining starts a cycle only when the player's world is listed.
		start(e.getPlayer());
	}
}
