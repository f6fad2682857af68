/*
 * Serializable holder of one mail server's host, port, login and SSL choice; the values are set
 * only by the constructor and read back through getters.
 */
package de.evratia.lansafen.storage.profile.impl.mail;

import java.io.Serializable;

/*
 * Host, port, account and SSL flag of one mail server
 */
public class ServerParameters implements Serializable {
	private static final long serialVersionUID = 1L;
	private String host;
	private int port;
	private String username;
	private String password;
	private boolean useSSL;

	public ServerParameters(String host, int port, String username, String password,
			boolean useSSL) {
		this.host = host;
		this.port = port;
		this.username = username;
		this.password = password;
		this.useSSL = useSSL;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public boolean isUseSSL() {
		return useSSL;
	}

	@Override
	public String toString() {
		// Gives host:port and appends " (SSL)" when SSL is on, e.g. pop.example.org:995 (SSL); the
		// username and password are left out.
		return host + ":" + port + (useSSL ? " (SSL)" : "");
	}
}
