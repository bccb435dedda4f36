/*
 * Stand-in for the netP5 library's NetAddress (netP5 is not served by any registry here):
 * an IP address and a UDP port.
 */
package netP5;

public class NetAddress {

	String address;
	int port;

	public NetAddress(String address, int port) {
		this.address = address;
		this.port = port;
	}

	public String address() {
		return address;
	}

	public int port() {
		return port;
	}
}
