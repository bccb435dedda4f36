/*
 * Drives one GreenLightServer sketch for the whole class from fake clients, each a Harness.Peer on
 * its own loopback address, so the server tells them apart by IP. Each test starts from a fresh
 * world made by the server's own reset, and the test's peers are closed after it. Server state is
 * read and changed only inside Harness.onSketch, through get and run. Helpers build the usual
 * scenes: join for one player, humanAndDemon for one of each camp, soulOfTheHuman and pickALight
 * for items, and setPrivateInt to skip ahead in private counters.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import processing.core.PApplet;

/** The server's jobs, played by clients at 127.0.0.2, 127.0.0.3 ... over UDP. */
public class ServerTest {

	static GreenLightServer server;
	/**
	 * Every peer opened by connect is listed here so that closePeers can close it after each test.
	 */
	List<Harness.Peer> peers = new ArrayList<Harness.Peer>();

	@BeforeClass
	public static void startServer() throws Exception {
		server = Harness.start(new GreenLightServer(), "GreenLightServer");
	}

	// chaque test part d'un monde neuf, par le reset du serveur lui-même
	@Before
	public void newWorld() throws Exception {
		run(() -> {
			// gameEnd with timerReset 0 lets the server run its reset on its next frames. The wait
			// for gameEnd to fall confirms that the new world exists.
			server.gameEnd = true;
			server.timerReset = 0;
		});
		Harness.await(() -> !server.gameEnd);
		// la terre tombée près de l'arbre y glisserait d'elle-même pendant le test
		run(() -> server.livings.removeIf(e -> ((GreenLightServer.Entity) e).type.equals("dirt")
				&& PApplet.dist(((GreenLightServer.Entity) e).x, ((GreenLightServer.Entity) e).y, server.tree.x, server.tree.y) < 80));
	}

	@After
	public void closePeers() {
		for (Harness.Peer peer : peers) peer.close();
	}

	/**
	 * Wraps the Runnable as a Callable that returns null, so changes also run on the sketch's
	 * thread.
	 */
	void run(Runnable code) throws Exception {
		Harness.onSketch(server, () -> {
			code.run();
			return null;
		});
	}

	/** Reads the server's state between two frames. */
	<V> V get(java.util.concurrent.Callable<V> code) throws Exception {
		return Harness.onSketch(server, code);
	}

	Harness.Peer connect(String ip) throws Exception {
		Harness.Peer peer = new Harness.Peer(ip, 23000, 22000);
		// The peer is registered before anything is sent, so it is still closed when the test
		// fails later on.
		peers.add(peer);
		peer.send("/server/connect");
		return peer;
	}

	/** Connects a client and returns its /player/add: client id, entity id, x, y, name, human (1) or demon (0). */
	List<Object> join(String ip) throws Exception {
		Harness.Peer peer = connect(ip);
		int client = (Integer) peer.take("/client/add").get(0);
		// Filtering /player/add by the client id from argument 0 of /client/add picks this
		// client's own player.
		return peer.take("/player/add", client);
	}

	/** Two clients, the second always of the other camp: { human, demon }. */
	List<Object>[] humanAndDemon() throws Exception {
		List<Object> a = join("127.0.0.2"), b = join("127.0.0.3");
		// Argument 5 is the camp (1 for human). Camps are balanced on connect, so the second join
		// is of the other camp, and the pair is returned with the human first.
		return (Integer) a.get(5) == 1 ? new List[] { a, b } : new List[] { b, a };
	}

	/** The human dies at (300, 300), the demon comes to its corpse: the id of the soul it takes. */
	int soulOfTheHuman(List<Object> human, List<Object> demon) throws Exception {
		// Both players are moved through the first peer, because moves name the entity id.
		Harness.Peer peer = peers.get(0);
		moveTo(peer, id(human), 300, 300);
		// The human dies at (300, 300) and leaves a corpse there. Moving the demon onto it voids
		// the corpse and yields a humanSoul owned by the demon.
		peer.send("/player/dead", id(human));
		int corpse = (Integer) peer.take("/entity/getCorpse").get(0);
		moveTo(peer, id(demon), 300, 300);
		peer.take("/entity/corpse/void", corpse);
		List<Object> soul = peer.take("/entity/getSoul");
		assertEquals("humanSoul", soul.get(3));
		peer.take("/entity/item/setOwner", soul.get(0), id(demon));
		return (Integer) soul.get(0);
	}

	/** The player walks onto a free light and picks it up. */
	GreenLightServer.Entity pickALight(List<Object> player) throws Exception {
		// Takes the first light in livings; in the fresh world of each test no one holds it yet.
		GreenLightServer.Entity light = find("light");
		moveTo(peers.get(0), id(player), light.x, light.y);
		peers.get(0).take("/entity/item/setOwner", light.ID, id(player));
		return light;
	}

	static int id(List<Object> player) {
		return (Integer) player.get(1);
	}

	void moveTo(Harness.Peer peer, int id, float x, float y) throws Exception {
		// x and y are cast to int, so positions lose any fraction.
		peer.send("/player/update", id, (int) x, (int) y, 1);
	}

	static int privateInt(Object target, String name) throws Exception {
		// getDeclaredField looks only at the runtime class itself, not its superclasses, so the
		// field must be declared there.
		Field field = target.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.getInt(target);
	}


	/**
	 * Checked reflection errors become RuntimeException so the call fits in a Runnable lambda.
	 */
	static void setPrivateInt(Object target, String name, int value) {
		try {
			Field field = target.getClass().getDeclaredField(name);
			field.setAccessible(true);
			field.setInt(target, value);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Swaps System.out for a buffer while the message is handled and waits for a captured line
	 * containing "Actuellement". The finally block restores System.out even when the wait fails.
	 */
	String log(Harness.Peer peer, String address) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		System.setOut(new PrintStream(captured, true));
		try {
			peer.send(address);
			Harness.await(() -> captured.toString().contains("Actuellement"));
		} finally {
			System.setOut(out);
		}
		return captured.toString();
	}

	@Test
	public void connectSendsTheWorldAndSpawnsAPlayer() throws Exception {
		Harness.Peer peer = connect("127.0.0.2");
		List<Object> added = peer.take("/client/add");
		int client = (Integer) added.get(0);
		assertEquals(1000, added.get(1));
		// Before its player, the new client gets the life display flag 0, the tree, both lights,
		// dirt and the totem.
		peer.take("/game/config/displayLife", 0);
		peer.take("/entity/getTree", client);
		peer.take("/entity/getLight", client);
		peer.take("/entity/getLight", client);
		peer.take("/entity/getDirt", client);
		peer.take("/entity/getTotem", client);
		List<Object> player = peer.take("/player/add", client);
		assertEquals(1, (int) get(() -> server.clients.size()));
		// A human player must leave nbreHuman at exactly 1, and a demon must leave it at 0.
		assertEquals((Integer) player.get(5) == 1, get(() -> server.nbreHuman == 1));

		// le même IP ne se connecte pas deux fois
		assertTrue(log(peer, "/server/connect").contains("127.0.0.2 est déjà connecté"));
		assertEquals(1, (int) get(() -> server.clients.size()));
		assertEquals(1, (int) get(() -> server.nbreHuman + server.nbreDemon));
	}

	@Test
	public void campsAreBalancedOnConnect() throws Exception {
		int first = (Integer) join("127.0.0.2").get(5);
		assertEquals(1 - first, join("127.0.0.3").get(5));
		assertEquals(0, join("127.0.0.4").get(5)); // 40 % d'humains : le troisième est un démon
		assertEquals(1, (int) get(() -> server.nbreHuman));
		assertEquals(2, (int) get(() -> server.nbreDemon));
	}

	@Test
	public void disconnectRemovesTheClientAndLogsAnUnknownOne() throws Exception {
		join("127.0.0.2");
		assertTrue(log(peers.get(0), "/server/disconnect").contains("127.0.0.2 est retiré"));
		assertEquals(0, (int) get(() -> server.clients.size()));
		// A second disconnect from the same IP is only logged as unknown.
		assertTrue(log(peers.get(0), "/server/disconnect").contains("127.0.0.2 n'est pas connecté"));
	}

	@Test
	public void respawnAddsAPlayerForThatClient() throws Exception {
		List<Object> player = join("127.0.0.2");
		// Respawn names the client id, argument 0. It must create a new entity while the first
		// player stays counted, making two.
		peers.get(0).send("/player/respawn", player.get(0));
		List<Object> again = peers.get(0).take("/player/add", player.get(0));
		assertNotEquals(id(player), id(again));
		assertEquals(2, (int) get(() -> server.nbreHuman + server.nbreDemon));
	}

	@Test
	public void updatesAreStoredAndSentToAll() throws Exception {
		List<Object> player = join("127.0.0.2");
		join("127.0.0.3");
		moveTo(peers.get(0), id(player), 300, 400);
		// The move is relayed to every client, the sender included.
		peers.get(1).take("/player/update", id(player), 300, 400);
		peers.get(0).take("/player/update", id(player), 300, 400);
	}

	@Test
	public void deadPlayerLeavesACorpseAndFreesItsItem() throws Exception {
		List<Object> player = join("127.0.0.2");
		Harness.Peer peer = peers.get(0);
		GreenLightServer.Entity light = pickALight(player);
		moveTo(peer, id(player), 300, 300);

		// Dying while holding the light leaves a corpse of the player's camp, deletes the player
		// and frees the light. The counts go from one player to one corpse.
		peer.send("/player/dead", id(player));
		String camp = (Integer) player.get(5) == 1 ? "humanCorpse" : "demonCorpse";
		List<Object> corpse = peer.take("/entity/getCorpse");
		assertEquals(camp, corpse.get(3));
		peer.take("/entity/delete", id(player));
		peer.take("/entity/item/free", light.ID);
		assertEquals(1, (int) get(() -> server.nbreCorpse));
		assertEquals(0, (int) get(() -> server.nbreHuman + server.nbreDemon));

		// supprimé sans mourir : pas de corps
		List<Object> other = join("127.0.0.3");
		// le message attend le thread d'animation : livings ne change pas pendant un draw()
		assertTrue(get(() -> {
			int size = server.livings.size();
			// /player/delete removes the player without a corpse, so nbreCorpse stays 1.
			peer.send("/player/delete", id(other));
			Thread.sleep(300);
			return server.livings.size() == size;
		}));
		peer.take("/entity/delete", id(other));
		assertEquals(1, (int) get(() -> server.nbreCorpse));
	}

	@Test
	public void itemsAreDroppedAndMoved() throws Exception {
		List<Object> player = join("127.0.0.2");
		Harness.Peer peer = peers.get(0);
		GreenLightServer.Entity light = pickALight(player);

		// The float position comes back unchanged in /entity/item/update and is stored on the
		// entity.
		peer.send("/entity/item/move", light.ID, 123.5f, 456.5f);
		peer.take("/entity/item/update", light.ID, 123.5f, 456.5f);
		assertEquals(123.5f, get(() -> light.x), 0);

		peer.send("/player/drop", id(player));
		peer.take("/entity/item/free", light.ID);
		assertNull(get(() -> ((GreenLightServer.EntityItem) light).owner));
	}

	@Test
	public void chatIsRelayedAndKept() throws Exception {
		join("127.0.0.2");
		join("127.0.0.3");
		peers.get(0).send("/tchat/send", "bonjour 10", 1);
		peers.get(1).take("/tchat/send", "bonjour 10", 1);
		// The server keeps the chat in tchat.resume, each message followed by a newline.
		assertTrue(get(() -> server.tchat.resume).contains("bonjour 10\n"));
	}

	@Test
	public void humansAndDemonsHurtEachOther() throws Exception {
		List<Object>[] players = humanAndDemon();
		List<Object> human = players[0], demon = players[1];
		moveTo(peers.get(0), id(human), 200, 200);
		moveTo(peers.get(0), id(demon), 200, 200);
		// At the same spot (200, 200) the human takes damage 6 and the demon 15.
		peers.get(0).take("/player/damage", id(human), 6);
		peers.get(0).take("/player/damage", id(demon), 15);
	}

	@Test
	public void aDemonTakesTheSoulOfACorpseOnlyOnce() throws Exception {
		List<Object>[] players = humanAndDemon();
		soulOfTheHuman(players[0], players[1]);
		Harness.Peer peer = peers.get(0);
		moveTo(peer, id(players[1]), 600, 600);
		peer.send("/player/drop", id(players[1]));
		// After the demon drops the soul away from the corpse and comes back, the voided corpse
		// must not give a second soul.
		moveTo(peer, id(players[1]), 300, 300);
		assertFalse(peer.comes("/entity/getSoul"));
	}

	@Test
	public void aFullTotemComesAliveUnderTheLastDemon() throws Exception {
		List<Object>[] players = humanAndDemon();
		List<Object> demon = players[1];
		int soul = soulOfTheHuman(players[0], demon);
		Harness.Peer peer = peers.get(0);
		GreenLightServer.Entity totem = find("totem");
		// Food is set to 36, and the feed message then carries 41, so the soul adds 5; at that
		// level the totem comes alive.
		run(() -> setPrivateInt(totem, "food", 36));
		peer.send("/entity/item/move", soul, totem.x, totem.y);
		peer.take("/entity/totem/feed", totem.ID, 41);
		peer.take("/entity/delete", soul);
		// The living totem takes over the last demon: control passes to it, and the demon and the
		// old totem are deleted.
		int living = (Integer) peer.take("/entity/totem/alive").get(0);
		peer.take("/player/getControlOfTotem", id(demon));
		peer.take("/entity/delete", id(demon));
		peer.take("/entity/delete", totem.ID);
		assertEquals("livingTotem", find(living).type);
		assertNull(find(id(demon)));
	}

	@Test
	public void theTreeEatsItemsAndIsFedOnlyWithTwoClients() throws Exception {
		List<Object> player = join("127.0.0.2");
		Harness.Peer peer = peers.get(0);
		GreenLightServer.Entity tree = server.tree;
		GreenLightServer.Entity dirt = find("dirt");
		peer.send("/entity/item/move", dirt.ID, tree.x, tree.y);
		peer.take("/entity/delete", dirt.ID);
		// With one client the dirt is still eaten and counted in nbreDirt for respawn, but the
		// tree's water stays 0.
		assertEquals(0, (int) get(() -> privateInt(tree, "water")));
		assertEquals(1, (int) get(() -> server.nbreDirt));

		join("127.0.0.3");
		dirt = find("dirt");
		peer.send("/entity/item/move", dirt.ID, tree.x, tree.y);
		peer.take("/entity/delete", dirt.ID);
		assertEquals(1, (int) get(() -> privateInt(tree, "water")));
		// nourri et arrosé, l'arbre grandit au prochain pas de son horloge
		peer.take("/entity/tree/update", tree.ID, 502);
	}

	@Test
	public void demonsAndALivingTotemDrainTheTree() throws Exception {
		List<Object> demon = humanAndDemon()[1];
		Harness.Peer peer = peers.get(0);
		GreenLightServer.Entity tree = server.tree;
		moveTo(peer, id(demon), tree.x, tree.y);
		// A demon on the tree takes it from 500 to 499; it is then moved away so it stops
		// draining.
		peer.take("/entity/tree/update", tree.ID, 499);
		moveTo(peer, id(demon), 100, 100);
		Thread.sleep(100);

		GreenLightServer.Entity totem = find("totem");
		// Food 40 brings the totem alive with no soul fed.
		run(() -> setPrivateInt(totem, "food", 40));
		int living = (Integer) peer.take("/entity/totem/alive").get(0);
		// Energy is read after the demon has left, so the drop of 2 comes from the living totem
		// alone.
		int energie = get(() -> tree.energie);
		moveTo(peer, living, tree.x, tree.y);
		peer.take("/entity/tree/update", tree.ID, energie - 2);
	}

	@Test
	public void theGameEndsWhenTheTreeDiesOrIsFullThenResets() throws Exception {
		join("127.0.0.2");
		Harness.Peer peer = peers.get(0);
		// Energy 0 ends the game with argument 0, and humanVictory stays false.
		run(() -> server.tree.energie = 0);
		peer.take("/game/end", 0);
		assertTrue(get(() -> server.gameEnd && !server.humanVictory));

		// timerReset 1 brings the reset on the next step: clients are dropped, the tree is back at
		// 500 and no player is left.
		run(() -> server.timerReset = 1);
		peer.take("/game/reset");
		assertEquals(0, (int) get(() -> server.clients.size()));
		assertEquals(500, (int) get(() -> server.tree.energie));
		assertEquals(0, (int) get(() -> server.nbreHuman + server.nbreDemon));

		join("127.0.0.3");
		// Energy past mapWidth plus 100 ends the game with argument 1, a human victory.
		run(() -> server.tree.energie = server.mapWidth + 100);
		peers.get(1).take("/game/end", 1);
		assertTrue(get(() -> server.humanVictory));
	}

	@Test
	public void eatenDirtAndCloudsAndTheTotemComeBack() throws Exception {
		Harness.Peer peer = connect("127.0.0.2");
		peer.take("/player/add");
		run(() -> {
			server.nbreDirt = 1;
			server.nbreCloud = 1;
			server.respawnTotem = true;
		});
		// Each pass zeroes timerRespawn so respawns come without waiting, for up to 30 passes. The
		// loop watches only clouds and the totem, and the assertion then requires the dirt back
		// too.
		for (int i = 0; i < 30 && get(() -> server.nbreCloud > 0 || server.respawnTotem); i++) run(() -> server.timerRespawn = 0);
		assertEquals(0, (int) get(() -> server.nbreDirt + server.nbreCloud));
		assertFalse(get(() -> server.respawnTotem));
		peer.take("/entity/getDirt");
		peer.take("/entity/getCloud");
		peer.take("/entity/getTotem");
	}

	@Test
	public void keyDTogglesTheLifeDisplay() throws Exception {
		Harness.Peer peer = connect("127.0.0.2");
		peer.take("/game/config/displayLife", 0);
		// 'd' with key code 'D' (68) flips the flag each time, and it is sent to the connected
		// client: 0, then 1, then 0.
		Harness.key(server, 'd', 'D');
		peer.take("/game/config/displayLife", 1);
		Harness.key(server, 'd', 'D');
		peer.take("/game/config/displayLife", 0);
	}

	/**
	 * Gives the first entity of that type in livings order, or null when there is none.
	 */
	GreenLightServer.Entity find(String type) throws Exception {
		return Harness.onSketch(server, () -> {
			for (Object e : server.livings) if (((GreenLightServer.Entity) e).type.equals(type)) return (GreenLightServer.Entity) e;
			return null;
		});
	}

	/**
	 * Gives null once the entity with that id has been removed.
	 */
	GreenLightServer.Entity find(int id) throws Exception {
		return Harness.onSketch(server, () -> {
			for (Object e : server.livings) if (((GreenLightServer.Entity) e).ID == id) return (GreenLightServer.Entity) e;
			return null;
		});
	}
}
