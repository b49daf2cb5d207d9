// Stand-in for a Minecraft server and its console: runs the plugin that plugin.yml names, its events and tasks.
package org.bukkit;

import java.util.*;

import org.bspfsystems.yamlconfiguration.file.YamlConfiguration;
import org.bukkit.boss.BossBar;
import org.bukkit.command.*;
import org.bukkit.entity.Player;
import org.bukkit.event.*;
import org.bukkit.event.player.*;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class Server {
	final Map<String, Player> players = new LinkedHashMap<>();
	final List<BossBar> bars = new ArrayList<>();
	private final List<String> enabled;
	private final List<Listener> listeners = new ArrayList<>();
	private final Map<BukkitRunnable, long[]> tasks = new LinkedHashMap<>();
	private final StringBuilder out = new StringBuilder();
	private final JavaPlugin plugin;
	private long tick;

	public Server(String... enabled) throws ReflectiveOperationException {
		this.enabled = List.of(enabled);
		Bukkit.server = this;
		plugin = (JavaPlugin) Class.forName(resource("plugin.yml").getString("main")).getConstructor().newInstance();
		plugin.onEnable();
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server(args);
		Scanner in = new Scanner(System.in);
		String line;
		do {
			line = in.hasNextLine() ? in.nextLine().trim() : "stop";
			System.out.print(server.console(line));
		} while (!line.equals("stop"));
	}

	public static YamlConfiguration resource(String name) {
		return YamlConfiguration.loadConfiguration(new java.io.InputStreamReader(Server.class.getResourceAsStream("/" + name)));
	}

	public Server getPluginManager() {
		return this;
	}

	/**
	 * True only for names given to the constructor, unlike Bukkit, which checks the plugins
	 * actually loaded and enabled.
	 */
	public boolean isPluginEnabled(String name) {
		return enabled.contains(name);
	}

	/**
	 * The plugin argument is ignored; Bukkit ties each listener to its plugin.
	 */
	public void registerEvents(Listener listener, JavaPlugin plugin) {
		listeners.add(listener);
	}

	public void schedule(BukkitRunnable task, long delay, long period) {
		tasks.put(task, new long[] { tick + Math.max(1, delay), period });
	}

	public void cancel(BukkitRunnable task) {
		tasks.remove(task);
	}

	/** Runs a console line; returns what it printed and the bars each online player sees. */
	public String console(String line) throws ReflectiveOperationException {
		String[] w = line.split(" +");
		OnlinePlayer p = (OnlinePlayer) players.get(w.length > 1 ? w[1] : "");
		switch (w[0]) {
		case "join" -> {
			players.put(w[1], p = new OnlinePlayer(w[1], w.length > 2 ? w[2] : "world"));
			fire(new PlayerJoinEvent(p));
		}
		case "world" -> {
			p.world = w[2];
			fire(new PlayerChangedWorldEvent(p));
		}
		case "quit" -> fire(new PlayerQuitEvent(players.remove(w[1])));
		case "op" -> p.op = true;
		case "tick" -> {
			for (int i = w.length > 1 ? Integer.parseInt(w[1]) : 1; i > 0; i--) {
				tick();
			}
		}
		// Only calls onDisable: tasks stay scheduled and listeners stay registered, unlike Bukkit,
		// which cancels and unregisters both when a plugin is disabled.
		case "stop" -> plugin.onDisable();
		default -> {
			CommandSender sender = w[0].equals("console") ? m -> out.append(m + "\n") : players.get(w[0]);
			if (resource("plugin.yml").contains("commands." + w[1].substring(1))) {
				plugin.onCommand(sender, new Command(), w[1].substring(1), Arrays.copyOfRange(w, 2, w.length));
			}
		}
		}
		for (Player online : players.values()) {
			for (BossBar bar : bars) {
				if (bar.getPlayers().contains(online)) {
					out.append("[" + online.getName() + "] " + bar + "\n");
				}
			}
		}
		String printed = out.toString();
		out.setLength(0);
		return printed;
	}

	private void fire(Object event) throws ReflectiveOperationException {
		for (Listener listener : listeners) {
			for (java.lang.reflect.Method m : listener.getClass().getMethods()) {
				if (m.isAnnotationPresent(EventHandler.class) && m.getParameterTypes()[0].isInstance(event)) {
					m.invoke(listener, event);
				}
			}
		}
	}

	private void tick() {
		tick++;
		for (BukkitRunnable task : new ArrayList<>(tasks.keySet())) {
			long[] due = tasks.get(task);
			if (due != null && due[0] == tick) {
				try {
					task.run();
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
				if (due[1] == 0) {
					tasks.remove(task);
				}
				due[0] += due[1];
			}
		}
	}

	/** Equal to another of the same name, as by a player id. */
	private class OnlinePlayer implements Player {
		private final String name;
		private String world;
		private boolean op;

		OnlinePlayer(String name, String world) {
			this.name = name;
			this.world = world;
		}

		public String getName() {
			return name;
		}

		/**
		 * The World holds only the name read at this call, unlike Bukkit, where a world is one
		 * shared object; compare worlds by name.
		 */
		public World getWorld() {
			String name = world;
			return () -> name;
		}

		public boolean isOnline() {
			return players.get(name) == this;
		}

		public boolean isOp() {
			return op;
		}

		public void sendMessage(String message) {
			out.append("[" + name + "] " + message + "\n");
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof Player && ((Player) o).getName().equals(name);
		}

		@Override
		public int hashCode() {
			return name.hashCode();
		}
	}
}
