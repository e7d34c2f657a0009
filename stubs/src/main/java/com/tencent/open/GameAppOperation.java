/* Stand-in for Tencent's QQ open SDK (outside code that can't be had here): the keys of the game's values for the
   friend and group requests. */
package com.tencent.open;

public class GameAppOperation {
	public static final String GAME_ROLE_ID = "roleid";
	public static final String GAME_ZONE_ID = "zoneid";
	public static final String GAME_UNION_ID = "unionid";
	public static final String GAME_UNION_NAME = "union_name";
	public static final String GAME_FRIEND_OPENID = "fopenid";
	public static final String GAME_FRIEND_LABEL = "friend_label";
	public static final String GAME_FRIEND_ADD_MESSAGE = "add_msg";
}
