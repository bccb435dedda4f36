/*
 * Checks the world the server builds at start. It counts the entities by type on the sketch's own
 * thread, checks where the tree stands, and reads the population line from every string the sketch
 * draws. A peer then connects, and the test follows the client id through the cloud and player
 * messages until the drawn counter shows one human or one demon.
 */
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/** The world the server makes at start, and what it draws of it. */
public class ServerStartTest {

	@Test
	public void theWorldIsMadeDrawnAndSentWithItsDriftingClouds() throws Exception {
		// Synchronized because text() adds from the animation thread while await polls the list
		// from the test thread.
		List<String> texts = Collections.synchronizedList(new ArrayList<String>());
		GreenLightServer server = Harness.start(new GreenLightServer() {
			public void text(String str, float x, float y) {
				texts.add(str);
				super.text(str, x, y);
			}
		}, "GreenLightServer");

		// Run through a pre hook so livings is read on the animation thread between frames, not
		// from the test thread.
		List<String> types = Harness.onSketch(server, () -> {
			List<String> all = new ArrayList<String>();
			for (Object e : server.livings) all.add(((GreenLightServer.Entity) e).type);
			return all;
		});
		assertEquals(1, Collections.frequency(types, "tree"));
		assertEquals(2, Collections.frequency(types, "light"));
		assertEquals(10, Collections.frequency(types, "dirt"));
		assertEquals(5, Collections.frequency(types, "cloud"));
		assertEquals(1, Collections.frequency(types, "totem"));
		assertEquals(500, server.tree.x, 0);
		assertTrue(texts.contains("Human : 0\t - \t Demon : 0\t - \t Corpse : 0"));

		try (Harness.Peer peer = new Harness.Peer("127.0.0.2", 23000, 22000)) {
			peer.send("/server/connect");
			int client = (Integer) peer.take("/client/add").get(0);
			// This message starts with the client id; its second argument is the cloud id that the
			// following update must carry.
			int cloud = (Integer) peer.take("/entity/getCloud", client).get(1);
			peer.take("/entity/cloud/update", cloud);
			peer.take("/player/add", client);
			// The new player may be on either side, so either counter line is accepted.
			Harness.await(() -> texts.contains("Human : 1\t - \t Demon : 0\t - \t Corpse : 0")
					|| texts.contains("Human : 0\t - \t Demon : 1\t - \t Corpse : 0"));
		}
	}
}
