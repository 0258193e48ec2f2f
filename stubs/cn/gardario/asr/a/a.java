/*
 * Plain stand-in for the speech recognition SDK, which no registry serves: the server that
 * ServerAddress.getServerInfo names, its host and port and its address and port.
 */
package cn.gardario.asr.a;

public class a {
	private String host;
	private int port;
	private String address;
	private int addressPort;

	// host of the server
	public void b(String host) {
		this.host = host;
	}

	// port of the server
	public void b(int port) {
		this.port = port;
	}

	// address of the server
	public void a(String address) {
		this.address = address;
	}

	// port at that address
	public void a(int port) {
		this.addressPort = port;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public String getAddress() {
		return address;
	}

	public int getAddressPort() {
		return addressPort;
	}
}
