import static org.junit.Assert.*;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import processing.core.PImage;

/** The client's jobs, against a server played at 127.0.0.1:22000 over UDP. */
public class ClientTest {

	/**
	 * Synchronized because text() adds to it from the sketch's drawing thread while the tests read
	 * it from the JUnit thread.
	 */
	static List<String> texts = Collections.synchronizedList(new ArrayList<String>());
	static GreenLight client;
	static Harness.Peer server;

	@BeforeClass
	public static void startClient() throws Exception {
		// The ports are the pair ServerTest uses in reverse order (23000, 22000), so this peer
		// stands where the server would.
		server = new Harness.Peer("127.0.0.1", 22000, 23000);
		client = Harness.start(new GreenLight() {
			public void text(String str, float x, float y) {
				texts.add(str);
				super.text(str, x, y);
			}
		}, "GreenLight");
	}

	@AfterClass
	public static void closeServer() {
		server.close();
	}

	@Before
	public void disconnected() throws Exception {
		// Sends /client/disconnect only when still connected, then waits for connect to fall, so a
		// test that ended in game does not carry into the next.
		if (client.connect) {
			server.send("/client/disconnect");
			Harness.await(() -> !client.connect);
		}
		server.clear();
		texts.clear();
	}

	/** Space, then the server's answer to the connection: client 7, its player 100 at (500, 500). */
	GreenLight.Entity join(int human) throws Exception {
		Harness.key(client, ' ', 32);
		server.take("/server/connect");
		server.send("/client/add", 7, 1000, 1000, 1, 0, 1, -1, 5, -10);
		// The last argument is the camp flag: 1 makes a human, whose camp the client reports as
		// "human", and 0 makes a demon. The name is what gets drawn beside the player.
		server.send("/player/add", 7, 100, 500, 500, human == 1 ? "Adam" : "Zeed", human);
		Harness.await(() -> client.inGame);
		return entity(100);
	}

	/**
	 * Searches livings inside Harness.onSketch so the list is not read while the sketch changes
	 * it, and gives null when no entity has that id. Checked exceptions are rethrown unchecked so
	 * the method can sit inside await lambdas.
	 */
	GreenLight.Entity entity(int id) {
		try {
			return Harness.onSketch(client, () -> {
				for (Object e : client.livings) if (((GreenLight.Entity) e).ID == id) return (GreenLight.Entity) e;
				return null;
			});
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	void awaitEntity(int id) throws Exception {
		Harness.await(() -> entity(id) != null);
	}

	@Test
	public void startScreenWithTheServerAddressFromItsSetting() throws Exception {
		Harness.await(() -> texts.contains("Vous n'êtes pas connectés.\nAppuyez sur la touche 'espace' pour vous connecter."));
		assertEquals("127.0.0.1", client.IP_SERVER);
	}

	@Test
	public void spaceConnectsAndShowsThePlayerWithItsCampAndName() throws Exception {
		GreenLight.Entity player = join(1);
		assertTrue(client.connect);
		assertTrue(player.playable);
		assertEquals("human", client.myCamp);
		Harness.await(() -> texts.contains("Adam"));
		// The tree message carries the client id 7 first; entity 1 must then appear in livings.
		server.send("/entity/getTree", 7, 1, 480, 480, 20, 100, 500);
		awaitEntity(1);
	}

	@Test
	public void arrowsMoveThePlayerAndTheCamera() throws Exception {
		GreenLight.Entity player = join(1);
		// (char) 0xFFFF is Processing's CODED key value, and key codes 39 and 38 are the right and
		// up arrows.
		Harness.post(client, processing.event.KeyEvent.PRESS, (char) 0xFFFF, 39);
		List<Object> update = server.take("/player/update", 100);
		// One step right takes x from 500 to 501 while y stays 500, so arguments 1 and 2 after the
		// player id are x and y.
		assertEquals(501, update.get(1));
		assertEquals(500, update.get(2));
		Harness.post(client, processing.event.KeyEvent.PRESS, (char) 0xFFFF, 38);
		// With both arrows held the player moves up and right together; the wait lasts until y has
		// dropped below 495.
		Harness.await(() -> player.y < 495); // en diagonale
		Harness.post(client, processing.event.KeyEvent.RELEASE, (char) 0xFFFF, 39);
		Harness.post(client, processing.event.KeyEvent.RELEASE, (char) 0xFFFF, 38);
		assertTrue(player.x > 505);
		// The pause lets the camera settle, after which targetX and targetY must equal the
		// player's rounded position.
		Thread.sleep(100);
		assertEquals(Math.round(player.x), Harness.onSketch(client, () -> client.targetX).intValue());
		assertEquals(Math.round(player.y), Harness.onSketch(client, () -> client.targetY).intValue());

		// Player 101 of client 8 belongs to another client, so it moves only by the server's
		// /player/update carrying id, x and y.
		server.send("/player/add", 8, 101, 200, 200, "Bert", 1);
		awaitEntity(101);
		server.send("/player/update", 101, 210, 220);
		Harness.await(() -> entity(101).x == 210 && entity(101).y == 220);
	}

	@Test
	public void carriedItemsFollowTheirOwnerAndSpaceDropsThem() throws Exception {
		join(1);
		server.send("/entity/getDirt", 200, 450, 450);
		server.send("/entity/item/setOwner", 200, 100);
		List<Object> move = server.take("/entity/item/move", 200);
		// The carried item is placed 15 units from its owner at (500, 500); the sent position must
		// lie at that distance within 0.01.
		assertEquals(15, Math.hypot((Float) move.get(1) - 500, (Float) move.get(2) - 500), 0.01);

		// Space in game only asks the server for a drop; the item loses its owner once the server
		// answers with /entity/item/free.
		Harness.key(client, ' ', 32);
		server.take("/player/drop", 100);
		assertFalse(server.comes("/player/drop", 100)); // une seule demande, pas une autre au relâché
		server.send("/entity/item/free", 200);
		Harness.await(() -> ((GreenLight.EntityItem) entity(200)).owner == null);
	}

	@Test
	public void lightDrainsADemonToDeathThenSpaceAsksForARespawn() throws Exception {
		GreenLight.Entity demon = join(0);
		// A tree sent on the demon's own position (500, 500) drains it to energy 0, and the client
		// itself then reports /player/dead for 100 and leaves the game.
		server.send("/entity/getTree", 7, 1, 500, 500, 20, 100, 500);
		server.take("/player/dead", 100);
		assertEquals(0, demon.energie);
		assertFalse(client.inGame);
		server.send("/entity/delete", 100);
		Harness.await(() -> texts.contains("Vous êtes mort, appuyer sur 'espace' pour renaitre."));
		// On the death screen, space sends /player/respawn with the client id 7 rather than a new
		// /server/connect.
		Harness.key(client, ' ', 32);
		server.take("/player/respawn", 7);
	}

	@Test
	public void serverMessagesChangeWhatIsDrawn() throws Exception {
		GreenLight.Entity player = join(1);
		// The assertion further down expects energy 200, that is 240 less the 40 sent here.
		server.send("/player/damage", 100, 40);
		// le message attend le thread d'animation : livings ne change pas pendant un draw()
		assertTrue(Harness.onSketch(client, () -> {
			int size = client.livings.size();
			server.send("/entity/getPlayer", 7, 101, 50, 50, "Bert", 1);
			// While this callable holds the sketch's thread, the /entity/getPlayer message cannot
			// be handled, so livings keeps its size across the 300 ms sleep.
			Thread.sleep(300);
			return client.livings.size() == size;
		}));
		server.send("/entity/getTree", 7, 102, 400, 400, 20, 100, 500);
		// From this energy of 600 the assertion below expects the tree's light to be 120.
		server.send("/entity/tree/update", 102, 600);
		server.send("/entity/getCorpse", 103, 520, 520, "humanCorpse");
		// /entity/corpse/void switches corpse 103 to the humanCorpseVoid image.
		server.send("/entity/corpse/void", 103);
		server.send("/entity/getCorpse", 7, 104, 530, 530, 1, "demonCorpse");
		server.send("/entity/getSoul", 105, 540, 540, "humanSoul");
		server.send("/entity/getSoul", 7, 106, 550, 550, "demonSoul");
		server.send("/entity/getLight", 7, 107, 560, 560, 0);
		server.send("/entity/getDirt", 7, 108, 570, 570);
		server.send("/entity/getCloud", 109, 580, 580, 2);
		server.send("/entity/cloud/update", 109, 590, 595);
		server.send("/entity/getCloud", 7, 110, 600, 600, 3);
		server.send("/entity/getTotem", 111, 20, 20, 0, 40);
		server.send("/entity/totem/feed", 111, 5);
		server.send("/entity/getLivingTotem", 7, 112, 30, 30);
		server.send("/entity/totem/alive", 113, 20.0f, 20.0f);
		// Control passes from player 100 to living totem 113: the player's playable goes false and
		// the totem's goes true.
		server.send("/player/getControlOfTotem", 100);
		server.send("/entity/delete", 106);
		// Only 113 is awaited, although two messages were sent after it; the short sleep lets
		// those control and delete messages take effect too.
		awaitEntity(113);
		Thread.sleep(100);

		assertEquals(240 - 40, player.energie);
		assertEquals(120, entity(102).light);
		assertSame(client.imageBank.get("humanCorpseVoid"), entity(103).img);
		assertSame(client.imageBank.get("demonCorpse"), entity(104).img);
		assertSame(client.imageBank.get("soul_h_0"), entity(105).img);
		assertNull(entity(106));
		assertSame(client.imageBank.get("cloud_2"), entity(109).img);
		assertEquals(590, entity(109).x, 0);
		assertEquals(5, entity(111).energie);
		assertEquals("livingTotem", entity(112).type);
		assertFalse(player.playable);
		assertTrue(entity(113).playable);
		// Ids 101 to 113 must each have an image. Tree 102 is drawn from imageLeaves, and 106 was
		// deleted so entity(106) is null; both are checked against imageLeaves[0] instead.
		for (int id = 101; id <= 113; id++) {
			PImage img = id == 102 || id == 106 ? client.imageLeaves[0] : entity(id).img;
			assertNotNull("image of " + id, img);
		}
	}

	/**
	 * Uses each character's upper-case form as its key code, which is the Java key code for
	 * letters; space and digits keep their own codes.
	 */
	void type(String keys) {
		for (char c : keys.toCharArray()) Harness.key(client, c, Character.toUpperCase(c));
	}

	@Test
	public void chatSendsToAllOrToTheTeamAndShowsOnlyWhatTheCampMaySee() throws Exception {
		join(1);
		// y opens the chat to everyone, sent as scope 0, and t opens it to the team, sent as scope
		// 1.
		type("y");
		type("hi 10");
		Harness.key(client, '\n', 10);
		server.take("/tchat/send", "hi 10", 0);
		assertFalse(server.comes("/player/drop")); // l'espace tapé ne lâche rien

		type("t");
		type("ab");
		// Backspace removes the b, so only "a" is sent.
		Harness.key(client, '\b', 8);
		Harness.key(client, '\n', 10);
		server.take("/tchat/send", "a", 1);

		// For a human player, lines with scope 0 or 1 are drawn and the scope 2 line is not.
		server.send("/tchat/send", "attaque 10", 2);
		server.send("/tchat/send", "salut 0", 0);
		server.send("/tchat/send", "abri 20", 1);
		Harness.await(() -> texts.contains("salut 0") && texts.contains("abri 20"));
		assertFalse(texts.contains("attaque 10"));
	}

	@Test
	public void keySSavesAScreenshot() throws Exception {
		// File.list gives null while the folder does not exist, which the first check relies on.
		File folder = new File(client.sketchPath, "screenshot");
		join(1);
		type("ys");
		Harness.key(client, '\n', 10);
		server.take("/tchat/send", "s", 0);
		assertNull(folder.list()); // un S tapé dans le tchat n'en fait pas

		// s outside the chat, key code 83, must save exactly one file.
		Harness.key(client, 's', 83);
		Harness.await(() -> folder.list() != null && folder.list().length == 1);
	}

	@Test
	public void theGameEndTextFollowsTheCampThenResetGoesBackToTheStart() throws Exception {
		join(1);
		// Game end 1 draws a victory text for a human; the same message draws the defeat text for
		// the demon joined later.
		server.send("/game/end", 1);
		Harness.await(() -> texts.contains("Victoire ! L'arbre est suffisamment épanouie pour assurer sécurité aux humains.\nVous avez gagné !"));
		// /game/reset makes the client send /server/disconnect itself and empty livings.
		server.send("/game/reset");
		server.take("/server/disconnect");
		assertFalse(client.connect);
		assertTrue(client.livings.isEmpty());

		join(0);
		server.send("/game/end", 1);
		Harness.await(() -> texts.contains("Les humains ont un arbre qui leur assure protection, vous n'avez pas réussi à le détruire assez tôt.\nVous avez perdu..."));
		// A server-sent /client/disconnect also sets clientID back to -1.
		server.send("/client/disconnect");
		Harness.await(() -> !client.connect && client.clientID == -1);
	}

	@Test
	public void lifeDisplayShowsOnlyTheOwnCamp() throws Exception {
		join(1);
		server.send("/entity/getPlayer", 7, 101, 510, 510, "Zeed", 0);
		Harness.await(() -> texts.contains("Zeed"));
		server.send("/game/config/displayLife", 1);
		Harness.await(() -> client.displayAllLife);
		// The sleep lets a frame drawn before the flag changed pass before texts is cleared. The
		// next frame must then draw Adam, of the player's own camp, but not the demon Zeed.
		Thread.sleep(100);
		texts.clear();
		Harness.await(() -> texts.contains("Adam"));
		assertFalse(texts.contains("Zeed"));
		server.send("/game/config/displayLife", 0);
		Harness.await(() -> !client.displayAllLife);
	}
}
