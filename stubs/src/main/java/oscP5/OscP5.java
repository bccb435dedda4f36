/*
 * Stand-in for the oscP5 library (oscP5 is not served by any registry here): OSC over real UDP
 * datagrams, encoded and parsed by javaosc-core. Messages are received on a thread of their own
 * and handed to the sketch on its animation thread, before each draw(): first to the plugged
 * methods whose name, address and argument types match, then to the sketch's oscEvent(OscMessage).
 */
package oscP5;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import com.illposed.osc.BufferBytesReceiver;
import com.illposed.osc.OSCPacket;
import com.illposed.osc.OSCParser;
import com.illposed.osc.OSCSerializerAndParserBuilder;

import netP5.NetAddress;
import netP5.NetAddressList;
import processing.core.PApplet;

public class OscP5 implements Runnable {

	static final OSCSerializerAndParserBuilder OSC = new OSCSerializerAndParserBuilder();

	Object parent;
	Method oscEvent; // oscEvent(OscMessage) du sketch, s'il en a un
	DatagramSocket socket;
	List<Object[]> plugs = new ArrayList<Object[]>(); // { cible, méthodes de ce nom, adresse }
	ConcurrentLinkedQueue<OscMessage> received = new ConcurrentLinkedQueue<OscMessage>();

	public OscP5(Object parent, int port) {
		this.parent = parent;
		try {
			socket = new DatagramSocket(port);
		} catch (java.io.IOException e) {
			throw new RuntimeException("OscP5: port " + port + " indisponible", e);
		}
		try {
			oscEvent = parent.getClass().getMethod("oscEvent", OscMessage.class);
		} catch (NoSuchMethodException e) {
			// le sketch n'écoute pas les messages bruts
		}
		((PApplet) parent).registerMethod("pre", this);
		Thread thread = new Thread(this, "OscP5 " + port);
		thread.setDaemon(true);
		thread.start();
	}

	public void plug(Object target, String methodName, String addrPattern) {
		List<Method> methods = new ArrayList<Method>();
		for (Method method : target.getClass().getMethods()) {
			if (method.getName().equals(methodName)) methods.add(method);
		}
		plugs.add(new Object[] { target, methods, addrPattern });
	}

	public void send(OscMessage message, NetAddress address) {
		send(socket, message, address);
	}

	public void send(OscMessage message, NetAddressList addresses) {
		for (NetAddress address : addresses.list()) send(message, address);
	}

	public static void flush(OscMessage message, NetAddress address) {
		try (DatagramSocket socket = new DatagramSocket()) {
			send(socket, message, address);
		} catch (java.io.IOException e) {
			System.err.println("OscP5: " + e);
		}
	}

	static void send(DatagramSocket socket, OscMessage message, NetAddress address) {
		try {
			BufferBytesReceiver bytes = new BufferBytesReceiver(ByteBuffer.allocate(65507));
			OSC.buildSerializer(bytes).write(new com.illposed.osc.OSCMessage(message.addrPattern, message.arguments));
			byte[] data = bytes.toByteArray();
			socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(address.address()), address.port()));
		} catch (Exception e) {
			System.err.println("OscP5: " + message.addrPattern + " -> " + address.address() + " : " + e);
		}
	}

	// réception, sur le thread de l'OscP5
	public void run() {
		byte[] buffer = new byte[65536];
		OSCParser parser = OSC.buildParser();
		while (!socket.isClosed()) {
			try {
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				socket.receive(packet);
				OSCPacket osc = parser.convert(ByteBuffer.wrap(buffer, 0, packet.getLength()));
				if (osc instanceof com.illposed.osc.OSCMessage) {
					OscMessage message = new OscMessage(((com.illposed.osc.OSCMessage) osc).getAddress());
					message.arguments.addAll(((com.illposed.osc.OSCMessage) osc).getArguments());
					message.netAddress = new NetAddress(packet.getAddress().getHostAddress(), packet.getPort());
					received.add(message);
				}
			} catch (Exception e) {
				if (!socket.isClosed()) System.err.println("OscP5: " + e);
			}
		}
	}

	// distribution, sur le thread d'animation du sketch, avant draw()
	public void pre() {
		OscMessage message;
		// Plugged methods and oscEvent run here, on the sketch's animation thread. oscP5 calls
		// them from its own receiving thread instead.
		while ((message = received.poll()) != null) {
			for (Object[] plug : plugs) {
				if (plug[2].equals(message.addrPattern)) {
					Method method = find((List<Method>) plug[1], message.arguments);
					if (method != null) {
						message.plugged = true;
						invoke(plug[0], method, message.arguments.toArray());
					}
				}
			}
			if (oscEvent != null) invoke(parent, oscEvent, new Object[] { message });
		}
	}

	static Method find(List<Method> methods, List<Object> arguments) {
		for (Method method : methods) {
			Class<?>[] types = method.getParameterTypes();
			if (types.length != arguments.size()) continue;
			boolean match = true;
			for (int i = 0; i < types.length && match; i++) {
				Object argument = arguments.get(i);
				match = types[i] == int.class && argument instanceof Integer
						|| types[i] == float.class && argument instanceof Float
						|| types[i] == String.class && argument instanceof String;
			}
			if (match) return method;
		}
		return null;
	}

	static void invoke(Object target, Method method, Object[] arguments) {
		try {
			method.invoke(target, arguments);
		} catch (InvocationTargetException e) {
			e.getCause().printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}
}
