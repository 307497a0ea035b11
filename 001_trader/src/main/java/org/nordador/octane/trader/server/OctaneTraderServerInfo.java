/*
 * Immutable pair of registry and RMI port strings; the constructor takes the registry port first.
 */
package org.nordador.octane.trader.server;

public class OctaneTraderServerInfo {
	
	private final String rmiPort;
	private final String registryPort;
	
	public OctaneTraderServerInfo(String registryPort, String rmiPort){
		this.registryPort = registryPort;
		this.rmiPort = rmiPort;
	}
	
	public String getRmiPort() {
		return rmiPort;
	}
	public String getRegistPort() {
		return registryPort;
	}

	

	
	
}
