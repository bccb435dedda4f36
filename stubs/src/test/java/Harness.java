import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import com.illposed.osc.BufferBytesReceiver;
import com.illposed.osc.OSCMessage;
import com.illposed.osc.OSCSerializerAndParserBuilder;

import processing.core.PApplet;
import processing.event.KeyEvent;

/** Test helper shared by the client and server tests: the running sketch, and a peer played over UDP. */
public class Harness {

	static final OSCSerializerAndParserBuilder OSC = new OSCSerializerAndParserBuilder();

	/** Runs the sketch as its main() does, in a folder of its own, and waits for its first frames. */
	public static <T extends PApplet> T start(T sketch, String name) throws Exception {
		String folder = Files.createTempDirectory("greenlight").toString();
		PApplet.runSketch(new String[] { "--sketch-path=" + folder, name }, sketch);
		await(() -> sketch.frameCount > 2);
		return sketch;
	}

	/** Runs the code on the sketch's animation thread, before a draw(), and returns its result. */
	public static <V> V onSketch(PApplet sketch, Callable<V> code) throws Exception {
		FutureTask<V> task = new FutureTask<V>(code);
		sketch.registerMethod("pre", new Hook(sketch, task));
		return task.get(10, java.util.concurrent.TimeUnit.SECONDS);
	}

	public static class Hook {
		final PApplet sketch;
		final Runnable task;

		Hook(PApplet sketch, Runnable task) {
			this.sketch = sketch;
			this.task = task;
		}

		public void pre() {
			sketch.unregisterMethod("pre", this);
			task.run();
		}
	}

	/** A key pressed then released, through the sketch's own event queue. */
	public static void key(PApplet sketch, char key, int keyCode) {
		post(sketch, KeyEvent.PRESS, key, keyCode);
		post(sketch, KeyEvent.RELEASE, key, keyCode);
	}

	public static void post(PApplet sketch, int action, char key, int keyCode) {
		sketch.postEvent(new KeyEvent(null, System.currentTimeMillis(), action, 0, key, keyCode));
	}

	public static void await(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("condition not met within 10 s");
			Thread.sleep(10);
		}
	}

	/** A player or a server, at its own address, speaking OSC with javaosc. */
	public static class Peer implements AutoCloseable {

		final DatagramSocket socket;
		final InetSocketAddress target;
		final List<OSCMessage> inbox = new ArrayList<OSCMessage>();

		public Peer(String ip, int port, int targetPort) throws Exception {
			socket = new DatagramSocket(new InetSocketAddress(ip, port));
			target = new InetSocketAddress("127.0.0.1", targetPort);
			Thread thread = new Thread(() -> {
				byte[] buffer = new byte[65536];
				com.illposed.osc.OSCParser parser = OSC.buildParser();
				while (!socket.isClosed()) {
					try {
						DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
						socket.receive(packet);
						OSCMessage message = (OSCMessage) parser.convert(ByteBuffer.wrap(buffer, 0, packet.getLength()));
						synchronized (inbox) {
							inbox.add(message);
						}
					} catch (Exception e) {
						// fermé
					}
				}
			});
			thread.setDaemon(true);
			thread.start();
		}

		public void send(String address, Object... arguments) throws Exception {
			BufferBytesReceiver bytes = new BufferBytesReceiver(ByteBuffer.allocate(65507));
			OSC.buildSerializer(bytes).write(new OSCMessage(address, Arrays.asList(arguments)));
			byte[] data = bytes.toByteArray();
			socket.send(new DatagramPacket(data, data.length, target));
		}

		/** Removes and returns the first message received at that address whose arguments start with these. */
		public List<Object> take(String address, Object... start) throws InterruptedException {
			List<Object>[] found = new List[1];
			await(() -> (found[0] = find(address, start)) != null);
			return found[0];
		}

		/** Whether such a message comes within half a second. */
		public boolean comes(String address, Object... start) throws InterruptedException {
			Thread.sleep(500);
			return find(address, start) != null;
		}

		List<Object> find(String address, Object... start) {
			synchronized (inbox) {
				for (OSCMessage message : inbox) {
					List<Object> arguments = message.getArguments();
					if (message.getAddress().equals(address) && arguments.size() >= start.length
							&& arguments.subList(0, start.length).equals(Arrays.asList(start))) {
						inbox.remove(message);
						return arguments;
					}
				}
			}
			return null;
		}

		public void clear() {
			synchronized (inbox) {
				inbox.clear();
			}
		}

		public void close() {
			socket.close();
		}
	}
}
