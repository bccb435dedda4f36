/*
 * Stand-in for the oscP5 library's OscMessage (oscP5 is not served by any registry here):
 * an OSC address and its int, float and String arguments.
 */
package oscP5;

import java.util.ArrayList;
import java.util.List;

import netP5.NetAddress;

public class OscMessage {

	String addrPattern;
	List<Object> arguments = new ArrayList<Object>();
	NetAddress netAddress; // l'expéditeur, pour un message reçu
	boolean plugged;

	public OscMessage(String addrPattern) {
		this.addrPattern = addrPattern;
	}

	public void add(int value) {
		arguments.add(value);
	}

	public void add(float value) {
		arguments.add(value);
	}

	public void add(String value) {
		arguments.add(value);
	}

	public String addrPattern() {
		return addrPattern;
	}

	public NetAddress netAddress() {
		return netAddress;
	}

	public boolean isPlugged() {
		return plugged;
	}
}
