/*
 * Constants shared between the game and the QQ channel implementation. The file groups them into
 * share kinds (1001 to 1004), invoke kinds (1 to 8), and string keys for Bundle parameters. Every
 * key starts with "our_".
 */
package brasaria.android.qq;

/**   
 * @Description: params
 */
public class Brasaria_QQ_Params {
	/*============================================ QQ share type ==========================================================*/
	public static final int Share_Default = 1001;
	/**
	 * The share kinds run one after another from 1001, so none of them equals an invoke kind
	 * value.
	 */
	public static final int Share_Image = 1002;
	public static final int Share_Audio = 1003;
	public static final int Share_App = 1004;
	/*============================================ QQ share type ==========================================================*/
	
	/*============================================ QQ invoke type ==========================================================*/
	public static final int Type_ShareQQ = 1;
	/**
	 * The invoke kinds are numbered 1 to 8 with no gaps. The header labels them invoke types,
	 * which matches the int SDKType parameter of Ourpam_InvokeQQ.
	 */
	public static final int Type_ShareQzone = 2;
	public static final int Type_AddFriend = 3;
	public static final int Type_JoinGroup = 4;
	public static final int Type_BindGroup = 5;
	public static final int Type_CheckBindGroup = 6;
	public static final int Type_UnBindGroup = 7;
	public static final int Type_CheckJoinGroup = 8;
	/*============================================ QQ invoke type ==========================================================*/
	
	/*============================================ QQ params ==========================================================*/
	public static final String GAME_ROLE_ID = "our_game_role_id";
	/**
	 * Keys for the game role, zone and union, and for friend-adding details. All of these values
	 * are read and written by the channel implementation, not here.
	 */
	public static final String GAME_ZONE_ID = "our_game_zone_id";
	public static final String GAME_UNION_ID = "our_game_union_id";
	public static final String GAME_UNION_NAME = "our_game_union_name";
	public static final String GAME_QQ_FRIEND_OPENID = "our_game_friend_openid";
	public static final String GAME_QQ_FRIEND_LABEL = "our_game_friend_label";
	public static final String GAME_QQ_FRIEND_ADD_MESSAGE = "our_game_friend_add_message";
	/*============================================ QQ params ==========================================================*/
	
	public static final String Share_Params_Key_ShareType = "our_sharetype";
	/**
	 * The share keys name the title, summary, target url, local or remote image, app name and
	 * audio url.
	 */
	public static final String Share_Params_Key_Title = "our_title";
	public static final String Share_Params_Key_Summary = "our_summary";
	public static final String Share_Params_Key_Target_Url = "our_target_url";
	public static final String Share_Params_Key_Image_Local_Url = "our_image_local_url";
	public static final String Share_Params_Key_Image_Url = "our_image_url";
	public static final String Share_Params_Key_App_Name = "our_app_name";
	public static final String Share_Params_Key_Audio_Url = "our_audio_url";
	
}
