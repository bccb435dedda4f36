/*
 * Checks the client's ESC key in two steps against a peer that plays the server over UDP. A space
 * key makes the client connect, and the peer's client and player messages bring it into the game.
 * exitActual is overridden to set a flag, so quitting is seen without the JVM being ended.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** ESC on the client: in game it leaves the game, at the start screen it quits. */
public class ClientExitTest {

	@Test
	public void escapeLeavesTheGameThenQuits() throws Exception {
		boolean[] quit = { false };
		GreenLight client = Harness.start(new GreenLight() {
			protected void exitActual() {
				quit[0] = true;
			}
		}, "GreenLight");
		try (Harness.Peer server = new Harness.Peer("127.0.0.1", 22000, 23000)) {
			Harness.key(client, ' ', 32);
			server.take("/server/connect");
			server.send("/client/add", 7, 1000, 1000, 1, 0, 1, -1, 5, -10);
			server.send("/player/add", 7, 100, 500, 500, "Adam", 1);
			Harness.await(() -> client.inGame);

			// The first ESC, in game, must report player 100 dead and disconnect, while the sketch
			// keeps running.
			Harness.post(client, processing.event.KeyEvent.PRESS, (char) 27, 27);
			server.take("/player/dead", 100);
			server.take("/server/disconnect");
			assertFalse(client.connect);
			assertFalse(quit[0]);

			Harness.post(client, processing.event.KeyEvent.PRESS, (char) 27, 27);
			Harness.await(() -> quit[0]);
		}
	}
}
