/*
 * Holds one command line as a plain string, with no parsing or checks.
 */
package com.valriren.taojinim.bean;

/**
 * 发往服务器的一条命令, 即一行 "&lt;cmd=NAME&gt;&lt;k=v&gt;..."
 */
public class CommandEntity {
	private String command;

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}
}
