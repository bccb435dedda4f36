/*
 * Checks the server's ESC key. A peer connects and sends a chat line, and the server sends that
 * line back, which proves it arrived. ESC must then send the peer a disconnect and call
 * exitActual, which is overridden here to set a flag.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** ESC on the server: clients disconnected, chat saved, then the server quits. */
public class ServerExitTest {

	@Test
	public void escapeDisconnectsTheClientsAndSavesTheChat() throws Exception {
		boolean[] quit = { false };
		GreenLightServer server = Harness.start(new GreenLightServer() {
			protected void exitActual() {
				quit[0] = true;
			}
		}, "GreenLightServer");
		try (Harness.Peer peer = new Harness.Peer("127.0.0.2", 23000, 22000)) {
			peer.send("/server/connect");
			peer.take("/player/add");
			peer.send("/tchat/send", "au revoir", 0);
			// The server sends the line back to the peer, so it was received before ESC is
			// pressed.
			peer.take("/tchat/send", "au revoir", 0);

			Harness.post(server, processing.event.KeyEvent.PRESS, (char) 27, 27);
			peer.take("/client/disconnect");
			Harness.await(() -> quit[0]);
		}
		// Harness.start gives each sketch a new temporary folder, so exactly one chat log is
		// expected there.
		File[] logs = new File(server.sketchPath).listFiles((dir, name) -> name.startsWith("greenlight_tchat_"));
		assertEquals(1, logs.length);
		assertTrue(new String(Files.readAllBytes(logs[0].toPath()), "UTF-8").contains("au revoir"));
	}
}
