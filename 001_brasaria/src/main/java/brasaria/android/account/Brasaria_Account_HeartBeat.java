/*
 * Runs a background heartbeat thread that reports the current session, role and server to the
 * heartbeat URL, then acts on the decrypted reply. On each pass the thread sleeps for the
 * configured number of minutes, sends a DES-encrypted request, and updates shared state. That
 * state is the float window's feedback flag, the user's real-name card info and the static
 * real-name and age fields. Depending on the reply it may post a limit dialog or a real-name
 * dialog to the UI thread. startHeartbeat reads the URL and interval once and starts the thread;
 * stopHeartbeat ends it and drops the dialog references.
 */
package brasaria.android.account;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.FloatWin.BrasariaFloatManager;
import brasaria.android.account.ui.Brasaria_Account_Webview;
import brasaria.android.pay.Brasaria_Entry;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.sdkjni.brasaria_android_SdkJni;
import brasaria.android.view.Brasaria_Tip;
import brasaria.android.view.Brasaria_Webview_Base;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;

/**
 * 心跳接口
 * 
 * */
public class Brasaria_Account_HeartBeat implements Runnable {
	/**
	 * Pass counter; it is only incremented and logged.
	 */
	private int count = 0;
	private String mUrl;
	private String mTime;
	private Thread mThread = null;
	/**
	 * Volatile because stopHeartbeat writes it on the caller's thread while the loop reads it on
	 * the heartbeat thread.
	 */
	private volatile boolean run = false;
	/**
	 * The dialogs are kept in fields so later passes can see whether one is still showing and
	 * avoid stacking another.
	 */
	private Brasaria_Tip mBrasaria_Tip;
	private Brasaria_Tip mBrasaria_Tip_For_Limit;
	private Brasaria_Account_Webview mBrasaria_Account_Webview;
	@Override
	public void run() {
		// The loop also ends on interrupt or when the interval is empty or "0"; other exceptions
		// are logged and the loop goes on to the next pass.
		while(run){
			Logs.i("info", "Brasaria_Account_HeartBeat run...");
			try {
				// An empty or "0" interval turns the heartbeat off for good, because run is
				// cleared before any request is sent.
				if(Brasaria_Statics.IsNull(mTime) || mTime.equals("0")){
					Logs.i("info", "Brasaria_Account_HeartBeat stopHeartbeat, time is 0");
					run = false;
					break;
				}
				// The interval is in minutes, so "5" gives 5 * 1000 * 60 = 300000 ms; the sleep
				// comes first, so the first report is sent one full interval after start.
				Thread.sleep((Integer.parseInt(mTime)*1000)*60);
				JSONObject j = new JSONObject();
				j.put("service", "palm.platform.ucenter.heartbeat");
				// getNotNull wraps each value so a missing field is still sent under its key.
				j.put("sessionId", Brasaria_Statics.getNotNull(Brasaria_Entry_Model.getInstance().netInitData.getSessionId()));
				j.put("roleId", Brasaria_Statics.getNotNull(Brasaria_Entry_Model.getInstance().mGameInfo.getRoleId()));
				j.put("roleName", Brasaria_Statics.getNotNull(Brasaria_Entry_Model.getInstance().mGameInfo.getRoleName()));
				j.put("roleLevel", Brasaria_Statics.getNotNull(Brasaria_Entry_Model.getInstance().mGameInfo.getRoleLv()));
				j.put("roleVipLevel", Brasaria_Statics.getNotNull(Brasaria_Entry_Model.getInstance().mGameInfo.getRoleVipLv()));
				j.put("serverId", Brasaria_Statics.getNotNull(Brasaria_Entry_Model.getInstance().mGameInfo.getGameServerId()));
				j.put("userId", Brasaria_Statics.getNotNull(Brasaria_Entry_Model.getInstance().userInfo.getUserID()));
				j.put("heartbeatType", "1");
				
				// The request body is encrypted with the shared secret key, and the reply is
				// decrypted the same way before parsing.
				String body = brasaria_android_SdkJni.EncryptToDESFromKey(j.toString(), Brasaria_Statics.SecretKey);
				Brasaria_Go_Http go = new Brasaria_Go_Http(Brasaria_Entry_Model.mActivity);
				String res_tem = go.Get_HttpString(mUrl, body, false, true,
						Brasaria_Statics.getHeader(), 0);
				// An empty reply skips all handling for this pass, but the pass is still counted.
				if (!Brasaria_Statics.IsNull(res_tem)) {
					res_tem = brasaria_android_SdkJni.DecryptByDESFromKey(res_tem);
					JSONObject returnJson = new JSONObject(res_tem);
					try {
						int show = 0;
						JSONObject o = returnJson.getJSONObject("data");
						JSONArray messages = o.getJSONArray("messages");
						// Keeps the largest "show" value across all messages; for example, values
						// 0, 2, 1 give 2, and an empty array leaves 0.
						for (int i = 0; i < messages.length(); i++) {
							JSONObject message = messages.getJSONObject(i);
							show = Math.max(show, message.getInt("show"));
						}
				
						// Any positive value turns the float window's feedback mark on and zero
						// turns it off; the window is refreshed either way.
						if(show > 0)
						{	
							BrasariaFloatManager.getInstance().mFeedBack = true;
							BrasariaFloatManager.getInstance().refresh();
						}else
						{	
							BrasariaFloatManager.getInstance().mFeedBack = false;
							BrasariaFloatManager.getInstance().refresh();
						}
						// A limit block pops the limit dialog only when isLimit is the string "1".
						if(returnJson.getJSONObject("data").has("limit")){
							JSONObject j_limit = returnJson.getJSONObject("data").getJSONObject("limit");
							String isLimit = j_limit.getString("isLimit");
							String limitDesc = j_limit.getString("limitDesc");
							if("1".equals(isLimit)){
								showLimitTip(limitDesc);
							}
						}
						
						// The realnameLimit block is stored on the user if one is logged in, and
						// it also sets the static real-name and age fields.
						if(returnJson.getJSONObject("data").has("realnameLimit")){
							if(Brasaria_Entry_Model.getInstance().userInfo != null){
								Brasaria_Entry_Model.getInstance().userInfo.setID_CardInfo(returnJson.getJSONObject("data").getJSONObject("realnameLimit"));
							}
							JSONObject j_idcardinfo = returnJson.getJSONObject("data").getJSONObject("realnameLimit");
							if(j_idcardinfo.has("status")){
								String realnameStatus = j_idcardinfo.getString("status");
								// Only status "2" counts as authenticated; any other present
								// status clears the flag, and a missing status leaves it
								// unchanged.
								if("2".equals(realnameStatus)){
									Brasaria_Statics.isRealnameAuthed_for3rd = true;
								}else{
									Brasaria_Statics.isRealnameAuthed_for3rd = false;
								}
							}
							if(j_idcardinfo.has("age")){
								Brasaria_Statics.mAge_for3rd = j_idcardinfo.getString("age");
							}
						}
						
						// The real-name dialog is skipped while any web view or tip is already
						// showing, so it cannot cover another screen.
						if(Brasaria_Webview_Base.isShowing || Brasaria_Tip.isShowing){
							
						}else{
							if(returnJson.getJSONObject("data").has("realnameLimit")){
								JSONObject j_idcardinfo = returnJson.getJSONObject("data").getJSONObject("realnameLimit");
								if(j_idcardinfo.has("is_limit")){
									String is_limit = j_idcardinfo.getString("is_limit");
									if("1".equals(is_limit)){
										String limit_code = j_idcardinfo.getString("limit_code");
										String limit_desc = j_idcardinfo.getString("limit_desc");
										//激活实名提醒界面
										showRealTip(limit_code, limit_desc);
	
									}
								}
							}
						}
					} catch (JSONException e) {
						Logs.e("info", "Brasaria_Account_HeartBeat is error, e = " + e);
					}catch (Exception e)
					{
						Logs.e("info", "Brasaria_Account_HeartBeat is error, e = " + e);
					}
					Logs.i("info", "Brasaria_Account_HeartBeat returnJson=" + returnJson.toString());
				}
				count++;
				Logs.i("info", "Brasaria_Account_HeartBeat count = " + count);
			} catch (InterruptedException e) {
				// Interrupt comes from stopHeartbeat while the thread sleeps, and it ends the
				// thread.
				Logs.e("info", "Brasaria_Account_HeartBeat is error, e = " + e);
				break;
			} catch (Exception e) {
				Logs.e("info", "Brasaria_Account_HeartBeat is error, e = " + e);
			}
		}
	}
	
	/**
	 * run is set even when a thread already exists, so calling this again keeps a live thread
	 * going.
	 */
	public void startHeartbeat() {
		run = true;
		// URL and interval are read only here, so later changes to the init data take effect only
		// after a stop and a start.
		if(null == mThread){		
			try {
				mUrl = Brasaria_Entry_Model.getInstance().netInitData.getHeartbeat_url();
				mTime = Brasaria_Entry_Model.getInstance().netInitData.getHeartbeat_time();
				//定时器
				mThread = new Thread(this);
				mThread.start();
				Logs.i("info", "Brasaria_Account_HeartBeat startHeartbeat...");
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void stopHeartbeat(){
		Logs.i("info", "Brasaria_Account_HeartBeat stopHeartbeat...");
		run = false;
		if (mThread != null)
			mThread.interrupt();
		// Clearing the thread reference lets a later startHeartbeat create a new thread.
		mThread = null;
		mBrasaria_Tip = null;
		mBrasaria_Tip_For_Limit = null;
		mBrasaria_Account_Webview = null;
	}
	
	/**
	 * Dialogs must be built on the UI thread, while this is called from the heartbeat thread.
	 */
	private void showRealTip(final String limit_code, final String limit_desc){
		Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				String confirm = Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_realname_tipbutton_exitgame");
				String cancel = Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_realname_tipbutton_switchaccount");
				// The confirm label becomes the certification text for a check_UserTYPE user, or
				// the upgrade-account text for a platform login, when the code is one of the two
				// listed limits; otherwise it stays as exit game.
				if(Brasaria_Account.check_UserTYPE() && ("user_realname_auth_failed".equals(limit_code) | "tourist_online_gt_1".equals(limit_code))){
					confirm = Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_realname_tipbutton_certification");
				}
				else if(Brasaria_Entry.LoginFlag == Brasaria_Entry.LOGINFLAG_BRASARIA && ("tourist_online_gt_1".equals(limit_code) | "user_realname_auth_failed".equals(limit_code))){
					confirm = Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_realname_tipbutton_gradeaccount");
				}
						
								
				// A new tip is made only when neither the previous tip nor the web view it opened
				// is still showing.
				if((mBrasaria_Tip == null | (mBrasaria_Tip != null && !mBrasaria_Tip.isShowing())) && (mBrasaria_Account_Webview == null | (mBrasaria_Account_Webview != null && !mBrasaria_Account_Webview.isShowing()))){
					mBrasaria_Tip = new Brasaria_Tip(Brasaria_Entry_Model.mActivity, true, confirm, cancel, limit_desc, new Brasaria_Tip.OnTipClickListener() {
						@Override
						public void onClickConfirm() {
							// Confirm follows the same branches as the label: open the
							// identity-auth page, open the account-upgrade page, or exit the game.
							mBrasaria_Tip.dismiss();
							if(Brasaria_Account.check_UserTYPE() && ("user_realname_auth_failed".equals(limit_code) | "tourist_online_gt_1".equals(limit_code))){
								mBrasaria_Account_Webview = new Brasaria_Account_Webview(Brasaria_Entry_Model.mActivity);
								mBrasaria_Account_Webview.show_webview(Brasaria_Entry_Model.getInstance().netInitData.getRealNameIdentityAuthUrl());
							}else if(Brasaria_Entry.LoginFlag == Brasaria_Entry.LOGINFLAG_BRASARIA && ("tourist_online_gt_1".equals(limit_code) | "user_realname_auth_failed".equals(limit_code))){
								mBrasaria_Account_Webview = new Brasaria_Account_Webview(Brasaria_Entry_Model.mActivity);
								mBrasaria_Account_Webview.show_webview(Brasaria_Entry_Model.getInstance().netInitData.getRealNamegradeUrl());
							}else{
								Brasaria_Statics.exitGame();
							}
						}
						
						@Override
						public void onClickCancel() {
							mBrasaria_Tip.dismiss();
							// Platform logins log out directly; other logins use the entry's
							// logout only if its enable list marks Logout as "Enabled".
							if(Brasaria_Entry.LoginFlag == Brasaria_Entry.LOGINFLAG_BRASARIA){
								Brasaria_Account.logout();
							}else{
								String enable = Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).Brasaria_GetEnableInterface();	
								try {
									JSONObject j = new JSONObject(enable);
									// If the enable list cannot be parsed, or Logout is not
									// enabled, a successful logout is reported straight away.
									if("Enabled".equals(j.getString("Logout"))){
										Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).Brasaria_Logout();
									}else{
										Brasaria_Statics.LogoutSuccess();
									}
								} catch (JSONException e) {
									e.printStackTrace();
									Brasaria_Statics.LogoutSuccess();
								}
							}
						}
					});
					mBrasaria_Tip.show();
				}
			}
		});
	}

	/**
	 * Both buttons close the limit dialog, but only confirm exits the game.
	 */
	private void showLimitTip(final String limit_desc){
		Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Returns early so a still-visible limit dialog is not replaced on the next
				// heartbeat.
				if(mBrasaria_Tip_For_Limit != null && mBrasaria_Tip_For_Limit.isShowing()){
					return;
				}
				mBrasaria_Tip_For_Limit = new Brasaria_Tip(Brasaria_Entry_Model.mActivity, true, null, null, limit_desc, new Brasaria_Tip.OnTipClickListener() {
						@Override
						public void onClickConfirm() {
							mBrasaria_Tip_For_Limit.dismiss();
							Brasaria_Statics.exitGame();
						}
						
						@Override
						public void onClickCancel() {
							mBrasaria_Tip_For_Limit.dismiss();						
						}
					});
				mBrasaria_Tip_For_Limit.show();				
			}
		});
	}
	
}
