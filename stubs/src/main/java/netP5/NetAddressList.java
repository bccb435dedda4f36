/*
 * Stand-in for the netP5 library's NetAddressList (netP5 is not served by any registry here):
 * the addresses a message is sent to.
 */
package netP5;

import java.util.ArrayList;
import java.util.List;

public class NetAddressList {

	List<NetAddress> list = new ArrayList<NetAddress>();

	public void add(NetAddress address) {
		list.add(address);
	}

	public boolean contains(String address, int port) {
		return indexOf(address, port) >= 0;
	}

	public void remove(String address, int port) {
		int i = indexOf(address, port);
		if (i >= 0) list.remove(i);
	}

	public List<NetAddress> list() {
		return list;
	}

	public int size() {
		return list.size();
	}

	public NetAddress get(int i) {
		return list.get(i);
	}

	int indexOf(String address, int port) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).address.equals(address) && list.get(i).port == port) return i;
		}
		return -1;
	}
}
