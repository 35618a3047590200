/*
 * Holds the IM server's host and port, fixed at construction; toString joins them as ip:port.
 */
package com.valriren.taojinim.bean;

/**
 * IM服务器地址
 */
public class NetAddress {
	private String ip;
	private int port;

	public NetAddress(String ip, int port) {
		this.ip = ip;
		this.port = port;
	}

	public String getIp() {
		return ip;
	}

	public int getPort() {
		return port;
	}

	@Override
	public String toString() {
		return ip + ":" + port;
	}
}
