package com.valriren.smartphone.util;

import java.util.ArrayList;
import java.util.List;

/** State the SDK's IM part shares: the connection's failure, who is online, the open chat. */
public class Constant {
	public static boolean clientErrorFlag = false;
	/** User ids of the friends online. */
	public static List<String> onlineFriends = new ArrayList<String>();
	/** The chat on screen: 0 while one is open, -1 when none. */
	public static int chatID = -1;
}
