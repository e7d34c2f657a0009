/* Stand-in for Unity's UnityPlayer (Unity's classes.jar, outside code that can't be had here): UnitySendMessage prints each
   message to System.out and keeps it in sentMessages, where a test or the example host reads what Unity would get. */
package com.unity3d.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {

	/** Each message sent, as {gameObject, methodName, message}, oldest first. */
	public static final List<String[]> sentMessages = Collections.synchronizedList(new ArrayList<String[]>());

	public static void UnitySendMessage(String gameObject, String methodName, String message) {
		System.out.println("UnitySendMessage " + gameObject + "." + methodName + " " + message);
		sentMessages.add(new String[] { gameObject, methodName, message });
	}
}
