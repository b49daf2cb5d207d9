/*
 * Drives the boss bar plugin through the Server's console one scripted line at a time and checks
 * the text that comes back. Each test starts from a fresh config with a ten-tick loop and the
 * listed worlds lobby and w2, then enables the plugin. Each console line returns what it printed
 * plus every bar each online player sees after it, so bar state is read from that text.
 */
package me.joseph.bossbar;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.*;

import org.bukkit.Server;
import org.junit.jupiter.api.*;

class MainTest {
	static final File CONFIG = new File("plugins/bossbar/config.yml");
	static final String YML = "broadcast-loop: 10\ntime-between-messages: 23\navailable-worlds: [lobby, w2]\nmessages:\n"
			+ "  lobby: {messages: {0: {type: text, color: BLUE, style: SOLID, message: '&aHi %player_name%'}}}\n"
			+ "  w2: {messages: {0: {type: animate, color: RED, style: SOLID, animation-speed: 5, message: [a, b]}}}\n";
	static final String HI = "[al] bar BLUE SOLID: §aHi %player_name%";
	Server server;

	@BeforeEach
	void start() throws Exception {
		CONFIG.getParentFile().mkdirs();
		Files.writeString(CONFIG.toPath(), YML);
		server = new Server();
	}

	String run(String... lines) throws Exception {
		String out = "";
		for (String line : lines) {
			out += server.console(line);
		}
		return out;
	}

	/**
	 * Ticks one at a time so the bars after each single tick can be checked; returns how many
	 * ticks this call ran, counted from its own start, or -1 after 500 without a match.
	 */
	int ticksUntil(String text) throws Exception {
		for (int t = 1; t <= 500; t++) {
			if (run("tick").contains(text)) {
				return t;
			}
		}
		return -1;
	}

	@Test
	void enableKeepsConfigOrWritesDefault() throws Exception {
		// The file as written holds the worlds in brackets, so "- lobby" is found only if enabling
		// saved the config again with its worlds kept.
		assertTrue(Files.readString(CONFIG.toPath()).contains("- lobby"));
		CONFIG.delete();
		new Server();
		assertTrue(Files.readString(CONFIG.toPath()).contains("broadcast-loop: 100"));
	}

	@Test
	void textMessageEachLoopInListedWorldsOnly() throws Exception {
		run("join al lobby", "join bo nether");
		// No ticks have run yet, so t is the server's own tick number and must fall on the
		// ten-tick loop.
		assertEquals(0, ticksUntil(HI) % 10);
		assertFalse(run("tick 100").contains("[bo]"));
	}

	@Test
	void animationShowsFramesThenCycleRestarts() throws Exception {
		run("join al w2");
		assertEquals(5, ticksUntil("[al] bar RED SOLID: a") % 10);
		assertTrue(run("world al lobby", "tick 5").contains("[al] bar RED SOLID: b"));
		assertEquals("", run("tick 5"));
		assertEquals(3, ticksUntil(HI) % 10);
	}

	@Test
	void placeholderApiFillsPlaceholdersAndKeepsCodes() throws Exception {
		// Replaces the setup's server; only this one reports PlaceholderAPI as enabled.
		server = new Server("PlaceholderAPI");
		run("join al lobby");
		assertTrue(ticksUntil("[al] bar BLUE SOLID: &aHi al") > 0);
	}

	@Test
	void barFollowsWorldChanges() throws Exception {
		run("join al lobby", "world al w2", "world al lobby");
		assertTrue(ticksUntil(HI) > 0);
		run("world al nether");
		assertEquals("", run("tick 30"));
		run("world al lobby", "world al w2");
		assertTrue(ticksUntil(": a") > 0);
		run("world al nether", "world al w2");
		assertEquals("", run("tick 5"));
		assertTrue(ticksUntil(": a") > 0);
		assertEquals("", run("world al nether", "tick 5"));
		run("world al lobby", "world al nether", "world al lobby");
		// A tick line reports bars only once, after all its ticks, so this equality shows exactly
		// one bar left after all the world moves.
		assertEquals(HI + "\n", run("tick 300"));
	}

	@Test
	void quitEndsCycleSoRejoinStartsAnew() throws Exception {
		run("join al lobby", "quit al", "join al w2");
		assertTrue(ticksUntil(": b") > 0);
		run("tick 5", "quit al", "tick 30", "join al w2");
		assertTrue(ticksUntil(": b") > 0);
		assertTrue(run("tick 5", "quit al", "join al lobby", "tick 300").contains(HI));
	}

	@Test
	void bossbarbcCommand() throws Exception {
		assertEquals("Must be a player to use bossbar commands\n", run("console /bossbarbc"));
		run("join al nether");
		assertEquals("[al] §bMade by ExampleAuthor§7 / §fSkype example_contact\n", run("al /bossbarbc"));
		Files.writeString(CONFIG.toPath(), YML.replace("lobby", "nether"));
		// Without op, reload must not read the edited file, so nether still gets no bar.
		assertEquals("", run("al /bossbarbc reload", "world al nether", "tick 100"));
		run("op al");
		assertTrue(run("al /bossbarbc").contains("§e/bossbarbc reload"));
		assertTrue(run("al /bossbarbc reload").contains("§aConfig reloaded!"));
		run("world al nether");
		assertTrue(ticksUntil(HI) > 0);
	}

	@Test
	void disableTakesBarsAway() throws Exception {
		run("join al lobby");
		ticksUntil(HI);
		assertEquals("", run("stop"));
	}

	@Test
	void getRandomIncludesBothBounds() {
		Set<Integer> seen = new HashSet<>();
		for (int i = 0; i < 100; i++) {
			seen.add(new Main().getRandom(1, 2));
		}
		// Missing either value in 100 draws has odds of 2 in 2^100, so a failure here points at an
		// excluded bound.
		assertEquals(Set.of(1, 2), seen);
	}
}
