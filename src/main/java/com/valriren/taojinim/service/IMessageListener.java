/*
 * Receives every IM message, from the server or raised locally, on background threads.
 */
package com.valriren.taojinim.service;

import java.util.Map;

/**
 * IM消息监听: 每条消息是一个键值表, 键 "cmd" 为命令名
 */
public interface IMessageListener {
	void onMessage(Map<String, String> messageMap);
}
