/*
 * Shows the account-system web page and registers named bridge handlers that the page's script
 * calls to read, change or log in saved users. Each handler decodes the incoming payload with
 * WebViewDataDeCode, parses it as JSON and either updates the shared current user in
 * Brasaria_Entry_Model (saving it through Brasaria_UserInfo) or works on a stored user found by
 * id. It then replies through the page callback with a string encoded by WebViewDataEnCode. The
 * handlers exist only after show_webview has run. The login handler picks quick or account login
 * from the saved record and passes the network result back to the page.
 */
package brasaria.android.account.ui;

import android.annotation.SuppressLint;
import android.content.Context;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.FloatWin.BrasariaFloatManager;
import brasaria.android.account.net.Brasaria_Account_Net;
import brasaria.android.account.net.Brasaria_Account_Net_CreateRandomDeviceId;
import brasaria.android.account.net.Brasaria_Account_Net_Login;
import brasaria.android.account.net.Brasaria_Account_Net_Login_Quick;
import brasaria.android.info.Brasaria_UserInfo;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.statistics.Brasaria_Statistics_Entry;
import brasaria.android.utils.jsbridge.BridgeHandler;
import brasaria.android.utils.jsbridge.CallBackFunction;
import brasaria.android.view.Brasaria_Webview_Base;
import brasaria.tools.android.logs.Logs;

/**
 * 账号系统界面
 */
@SuppressLint("NewApi")
public class Brasaria_Account_Webview extends Brasaria_Webview_Base {

	/**
	 * Both login helpers are rebuilt on every invokeSdkUserLogin call with callbacks tied to that
	 * call, so these fields hold only the objects for the latest login request.
	 */
	private Brasaria_Account_Net_Login mBrasaria_Account_Net_Login;
	private Brasaria_Account_Net_Login_Quick mBrasaria_Account_Net_Quick;
	/**
	 * Defaults to a translucent, fullscreen theme with no title bar, so the page is drawn over the
	 * calling screen.
	 */
	public Brasaria_Account_Webview(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
	}

	public Brasaria_Account_Webview(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Same default theme as the one-argument constructor, plus a close callback handed to the base
	 * class.
	 */
	public Brasaria_Account_Webview(Context context, Brasaria_Webview_Base_Close_callback mCloseCallback) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen,mCloseCallback);
	}

	@Override
	public void show_webview(String url) {
		// The base class runs first and loads the URL. The handlers below are registered
		// afterwards on mWebView, and they are registered again each time this method is called.
		super.show_webview(url);
		Logs.i("info","show_webview url = "+url+"==========================================================");
		invokeSdkGetFastLoginDeviceId();
		invokeSdkGetLoginedUsers();
		invokeSdkDelUser();
		invokeSdkUserModifyNickNameNotify();
		invokeSdkUserModifyPasswordNotify();
		invokeSdkUserBindNotify();
		invokeSdkUserUpgradeNotify();
		invokeSdkUserLogin();
		invokeSdkUserUnBindNotify();
		invokeSdkRegisterNotify();
		invokeSdkUnreadMessageStatus();
	}

	/**
	 * Lets the page report its unread-message count, which switches the floating window's feedback
	 * flag.
	 */
	private void invokeSdkUnreadMessageStatus() {
		Logs.i("info"," invokeSdkUnreadMessageStatus");
		mWebView.registerHandler("invokeSdkUnreadMessageStatus", new BridgeHandler() {

			@Override
			public void handler(String data, CallBackFunction callback) {
				data = Brasaria_Statics.WebViewDataDeCode(data);
				Logs.i("info"," invokeSdkUnreadMessageStatus  start data =  "+data);
				try {
					// Both keys are required. If messageType or status is missing or not
					// parseable, the exception path replies "false" and the floating window is
					// left unchanged.
					JSONObject messages = new JSONObject(data);
					//				messageType  类型：old 0：全部已读，有0条未读消息；其它：messageType编号为标识的，未读信息有几条
					@SuppressWarnings("unused")
					String messagetype = messages.getString("messageType"); //"old"
					int status = messages.getInt("status");
					// Any positive count sets the flag, and zero or a negative value clears it.
					// For example, status 3 sets mFeedBack to true, and status 0 sets it to false.
					// Either way, refresh() runs so the window redraws with the new flag.
					if (status > 0) {
						//有新消息
						BrasariaFloatManager.getInstance().mFeedBack = true;
						BrasariaFloatManager.getInstance().refresh();
					}else {
						//无新消息
						BrasariaFloatManager.getInstance().mFeedBack = false;
						BrasariaFloatManager.getInstance().refresh();
					}
				} catch (Exception e1) {
					e1.printStackTrace();
					callback.onCallBack(Brasaria_Statics.WebViewDataEnCode("false"));
					return;
				}
				// Reached only when parsing succeeded. The early return above keeps "false" and
				// "true" from both being sent.
				callback.onCallBack(Brasaria_Statics.WebViewDataEnCode("true"));

			}
		});
	}

	/**
	 * 用户升级
	 */
	public void invokeSdkUserUpgradeNotify(){
		mWebView.registerHandler("invokeSdkUserUpgradeNotify", new BridgeHandler(){

			@Override
			public void handler(String data,
			                    CallBackFunction callback) {
				// The page reports an account upgrade. The payload must carry userId, and the
				// other fields are optional and copied only when present.
				data = Brasaria_Statics.WebViewDataDeCode(data);
				Logs.i("info"," invokeSdkUserUpgradeNotify  start arg0 =  "+data+" ,uid = "+Brasaria_Entry_Model.getInstance().userInfo.getUserID());
				try {
					JSONObject userinfo = new JSONObject(data);
					Logs.i("info"," invokeSdkUserUpgradeNotify  ,uid = "+userinfo.getString("userId"));

					// If the id matches the logged-in user, the shared current user object is
					// edited. Otherwise the matching stored record is loaded and edited, so saved
					// accounts other than the active one also get updated.
					if(Brasaria_Entry_Model.getInstance().userInfo.getUserID() != null && 
							Brasaria_Entry_Model.getInstance().userInfo.getUserID().equals(userinfo.getString("userId"))){
						if(userinfo.has("userName")){
							Brasaria_Entry_Model.getInstance().userInfo.setUserName(userinfo.getString("userName"));
						}
						// An empty password is skipped, so an upgrade without a new password keeps
						// the one already stored.
						if(userinfo.has("password") && !Brasaria_Statics.IsNull(userinfo.getString("password"))){
							Brasaria_Entry_Model.getInstance().userInfo.setUserPwd(userinfo.getString("password"));
						}
						if(userinfo.has("loginType")){
							Brasaria_Entry_Model.getInstance().userInfo.setUserloginType(userinfo.getString("loginType"));
						}
						if(userinfo.has("originalUserType")){
							Brasaria_Entry_Model.getInstance().userInfo.setOriginalUserType(userinfo.getString("originalUserType"));
						}
						if(userinfo.has("currentUserType")){
							Brasaria_Entry_Model.getInstance().userInfo.setCurrentUserType(userinfo.getString("currentUserType"));
						}
						// User type 0 marks the account as non-quick, so a later
						// invokeSdkUserLogin for this id uses name or phone login instead of
						// Login_Quick.
						Brasaria_Entry_Model.getInstance().userInfo.setUserType(0);
						Brasaria_UserInfo.save(Brasaria_Entry_Model.mActivity, Brasaria_Entry_Model.getInstance().userInfo);
					}
					else {
						String uid= userinfo.getString("userId");
						Logs.i("info"," invokeSdkUserUpgradeNotify  ,uid = "+uid);
						if(uid != null){
							// A userId with no stored record gives null here, and nothing is
							// changed for that user.
							Brasaria_UserInfo mUserInfo = Brasaria_UserInfo.getUserInfo_id(Brasaria_Entry_Model.mActivity, uid);
							if(mUserInfo != null){
								if(userinfo.has("userName")){
									mUserInfo.setUserName(userinfo.getString("userName"));
								}
								if(userinfo.has("password") && !Brasaria_Statics.IsNull(userinfo.getString("password"))){
									mUserInfo.setUserPwd(userinfo.getString("password"));
								}
								if(userinfo.has("loginType")){
									mUserInfo.setUserloginType(userinfo.getString("loginType"));
								}
								if(userinfo.has("originalUserType")){
									mUserInfo.setOriginalUserType(userinfo.getString("originalUserType"));
								}
								if(userinfo.has("currentUserType")){
									mUserInfo.setCurrentUserType(userinfo.getString("currentUserType"));
								}
								mUserInfo.setUserType(0);
								Brasaria_UserInfo.save(Brasaria_Entry_Model.mActivity, mUserInfo);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The page gets "true" even when userId was missing or the JSON failed to parse.
				callback.onCallBack(Brasaria_Statics.WebViewDataEnCode("true"));
			}
		});
	}

	/**
	 * 用户绑定
	 */
	public void invokeSdkUserBindNotify(){
		mWebView.registerHandler("invokeSdkUserBindNotify", new BridgeHandler(){

			@Override
			public void handler(String data,
			                    CallBackFunction callback) {
				// Applies new phone or email bindings, but only to the logged-in user. Notices for
				// other ids are acknowledged and ignored.
				data = Brasaria_Statics.WebViewDataDeCode(data);
				Logs.i("info"," invokeSdkUserBindNotify  start ");
				try {
					JSONObject userinfo = new JSONObject(data);
					if(Brasaria_Entry_Model.getInstance().userInfo.getUserID() != null &&
							Brasaria_Entry_Model.getInstance().userInfo.getUserID().equals(userinfo.getString("userId"))){
						// optString falls back to the current value, so a payload with only
						// bindEmail leaves the stored phone as it is.
						Brasaria_Entry_Model.getInstance().userInfo.setUserPhone(userinfo.optString("bindPhone", Brasaria_Entry_Model.getInstance().userInfo.getUserPhone()));
						Brasaria_Entry_Model.getInstance().userInfo.setUserEmail(userinfo.optString("bindEmail", Brasaria_Entry_Model.getInstance().userInfo.getUserEmail()));
						Brasaria_UserInfo.save(Brasaria_Entry_Model.mActivity, Brasaria_Entry_Model.getInstance().userInfo);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				callback.onCallBack(Brasaria_Statics.WebViewDataEnCode("true"));
			}
		});
	}

	/**
	 * 用户修改密码通知
	 */
	public void invokeSdkUserModifyPasswordNotify(){
		mWebView.registerHandler("invokeSdkUserModifyPasswordNotify", new BridgeHandler(){

			@Override
			public void handler(String data,
			                    CallBackFunction callback) {
				// Stores the new password for the logged-in user. A payload with no password key
				// throws before anything is saved, and "true" is still returned.
				data = Brasaria_Statics.WebViewDataDeCode(data);
				try {
					JSONObject userinfo = new JSONObject(data);
					if(Brasaria_Entry_Model.getInstance().userInfo.getUserID() != null &&
							Brasaria_Entry_Model.getInstance().userInfo.getUserID().equals(userinfo.getString("userId"))){
						Brasaria_Entry_Model.getInstance().userInfo.setUserPwd(userinfo.getString("password"));
						Brasaria_UserInfo.save(Brasaria_Entry_Model.mActivity, Brasaria_Entry_Model.getInstance().userInfo);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				callback.onCallBack(Brasaria_Statics.WebViewDataEnCode("true"));
			}
		});
	}

	/**
	 * 用户修改昵称通知
	 */
	public void invokeSdkUserModifyNickNameNotify(){
		Logs.i("info"," invokeSdkUserModifyNickNameNotify start");
		mWebView.registerHandler("invokeSdkUserModifyNickNameNotify", new BridgeHandler(){

			@Override
			public void handler(String data,
			                    CallBackFunction callback) {
				// Same id check as the other notices. A missing nickName throws, so nothing is
				// saved.
				data = Brasaria_Statics.WebViewDataDeCode(data);
				try {
					JSONObject userinfo = new JSONObject(data);
					if(Brasaria_Entry_Model.getInstance().userInfo.getUserID() != null &&
							Brasaria_Entry_Model.getInstance().userInfo.getUserID().equals(userinfo.getString("userId"))){
						Brasaria_Entry_Model.getInstance().userInfo.setUserNick(userinfo.getString("nickName"));
						Brasaria_UserInfo.save(Brasaria_Entry_Model.mActivity, Brasaria_Entry_Model.getInstance().userInfo);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Logs.i("info"," invokeSdkUserModifyNickNameNotify end  onCallBack");
				callback.onCallBack(Brasaria_Statics.WebViewDataEnCode("true"));
			}
		});
	}

	/**
	 * 获取当前已经登录过的用户信息列表
	 */
	public void invokeSdkGetLoginedUsers(){
		mWebView.registerHandler("invokeSdkGetLoginedUsers", new BridgeHandler(){

			@Override
			public void handler(String data,
			                    CallBackFunction callback) {
				// The incoming data is not read. Each stored user is turned into a page-shaped
				// object by JSpraseToBaseInfo. With no stored users, the reply is the encoded
				// empty array "[]".
				List<Brasaria_UserInfo> mUserList = Brasaria_UserInfo.getUserInfoList(Brasaria_Entry_Model.mActivity, false, false);
				JSONArray userlist = new JSONArray();
				for (Brasaria_UserInfo info : mUserList) {
					userlist.put(JSpraseToBaseInfo(info));
				}
				Logs.i("info", "invokeSdkGetLoginedUsers count = "+userlist.length());
				callback.onCallBack(Brasaria_Statics.WebViewDataEnCode(userlist.toString()));
			}
		});
	}

	/**
	 * Holds the last device id read locally or issued by the server. It is left unchanged when the
	 * server request fails, and it keeps the local value that was found empty.
	 */
	public String UserRandomDeviceId ="";

	/**
	 * 获取快速登录设备号，本地没有时向服务器申请创建
	 */
	public void invokeSdkGetFastLoginDeviceId(){
		Logs.i("info","invokeSdkGetFastLoginDeviceId registerHandler...");

		mWebView.registerHandler("invokeSdkGetFastLoginDeviceId", new BridgeHandler(){

			@Override
			public void handler(String data,
			                    final CallBackFunction callback) {
				Logs.i("info","invokeSdkGetFastLoginDeviceId...");
				// The device id is looked up locally first, and the server is asked only when that
				// value is empty.
				String DeviceId = Brasaria_Account_Net_Login_Quick.GetUserRandomDeviceId(Brasaria_Entry_Model.mActivity);
				UserRandomDeviceId = DeviceId;
				if(Brasaria_Statics.IsNull(DeviceId)){
					// The reply is sent from the network callback, so the page waits until the
					// request finishes. Each outcome replies exactly once with an object that has
					// a deviceId key.
					new Brasaria_Account_Net_CreateRandomDeviceId(Brasaria_Entry_Model.mActivity, new Brasaria_Account_Net.Account_Net_callback(){

						@Override
						public void Success(String token, JSONObject userinfo) {

							JSONObject JsonData = new JSONObject();
							try {
								UserRandomDeviceId = token;
								JsonData.put("deviceId", token);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							callback.onCallBack(Brasaria_Statics.WebViewDataEnCode(JsonData.toString()));

						}

						@Override
						public void Fail(int code, String msg) {

							//空
							JSONObject JsonData = new JSONObject();
							try {
								// A failed request still replies with deviceId set to an empty
								// string, so the page always receives the key.
								JsonData.put("deviceId","");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							callback.onCallBack(Brasaria_Statics.WebViewDataEnCode(JsonData.toString()));
						}

					}).CreateRandomDeviceId();
				}else{
					JSONObject JsonData = new JSONObject();
					try {
						JsonData.put("deviceId", DeviceId);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					callback.onCallBack(Brasaria_Statics.WebViewDataEnCode(JsonData.toString()));
				}
			}
		});
	}

	@Override
	public void closeDialog() {
		Logs.i("info"," Brasaria_Account_Webview  closeDialog ");
		// Only adds a log line, then delegates the close to the base class.
		super.closeDialog();
	}



	/**
	 * 删除用户
	 */
	public void invokeSdkDelUser(){
		mWebView.registerHandler("invokeSdkDelUser", new BridgeHandler(){

			@Override
			public void handler(String data,
			                    CallBackFunction callback) {
				// Removes a stored user by id. An empty payload is acknowledged without deleting
				// anything.
				data = Brasaria_Statics.WebViewDataDeCode(data);
				Logs.i("info"," invokeSdkDelUser  arg0=   "+data);

				if(Brasaria_Statics.IsNull(data)){
					callback.onCallBack(Brasaria_Statics.WebViewDataEnCode("true"));
				}else{
					try {
						JSONObject userData = new JSONObject(data);
						Logs.i("info"," userData =   "+userData.getString("userId"));
						// A payload with no userId throws here. The error is logged and the page
						// still receives "true".
						Brasaria_UserInfo.deleteforid(Brasaria_Entry_Model.mActivity,userData.getString("userId"));
					} catch (JSONException e) {
						e.printStackTrace();
						Logs.i("info"," invokeSdkDelUser  e =   "+e.toString());
					}
					callback.onCallBack(Brasaria_Statics.WebViewDataEnCode("true"));
				}
			}
		});
	}

	/**
	 * 解除绑定
	 */
	private void invokeSdkUserUnBindNotify() {
		mWebView.registerHandler("invokeSdkUserUnBindNotify", new BridgeHandler(){

			@Override
			public void handler(String data, CallBackFunction callback) {
				// Clears one binding of the logged-in user. unBindType "phone" empties the phone
				// and "email" empties the email. Any other type, or another user's id, changes
				// nothing.
				data = Brasaria_Statics.WebViewDataDeCode(data);
				JSONObject UnBindNotify;
				try {
					UnBindNotify = new JSONObject(data);
					String userid = UnBindNotify.getString("userId");
					String unBindType = UnBindNotify.getString("unBindType");
					// Calls equals on the page's id, so a null current-user id just fails to
					// match.
					if(userid.equals(Brasaria_Entry_Model.getInstance().userInfo.getUserID())){
						if("phone".equals(unBindType)){
							Brasaria_Entry_Model.getInstance().userInfo.setUserPhone("");
							Brasaria_UserInfo.save(Brasaria_Entry_Model.mActivity, Brasaria_Entry_Model.getInstance().userInfo);
						}else if("email".equals(unBindType)){
							Brasaria_Entry_Model.getInstance().userInfo.setUserEmail("");
							Brasaria_UserInfo.save(Brasaria_Entry_Model.mActivity, Brasaria_Entry_Model.getInstance().userInfo);
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				callback.onCallBack(Brasaria_Statics.WebViewDataEnCode("true"));
			}

		});
	}

	/**
	 * 用户登录
	 */

	private void invokeSdkUserLogin() {
		mWebView.registerHandler("invokeSdkUserLogin", new BridgeHandler(){
			@Override
			public void handler(String rawData,
			                    final CallBackFunction callback) {
				// The reply uses status "1" with empty data for every case where no login is
				// attempted, and status "0" when there is login data or a failure report.
				String data = Brasaria_Statics.WebViewDataDeCode(rawData);
				String userid = null;
				Logs.i("info"," invokeSdkUserLogin  arg0 =   "+data);
				// The empty check is made on the raw payload, before decoding. The decoded text is
				// what gets parsed below.
				if(Brasaria_Statics.IsNull(rawData)){
					JSONObject jsondata = new JSONObject();
					try {
						jsondata.put("status", "1");
						jsondata.put("data", "");
						callback.onCallBack(Brasaria_Statics.WebViewDataEnCode(jsondata.toString()));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{

					Logs.i("info"," invokeSdkUserLogin  arg0 111=   ");

					// Any parse error or missing userId leaves userid null, and the null-id branch
					// below sends status "1".
					try {
						JSONObject userinfo = new JSONObject(data);
						userid = userinfo.getString("userId");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}catch (Exception e) {
						e.printStackTrace();
					}

					Logs.i("info"," invokeSdkUserLogin  userid 111=   "+userid);
					if(Brasaria_Statics.IsNull(userid)){
						JSONObject jsondata = new JSONObject();
						try {
							jsondata.put("status", "1");
							jsondata.put("data", "");
							callback.onCallBack(Brasaria_Statics.WebViewDataEnCode(jsondata.toString()));
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}else{
						//初始化
						Logs.i("info"," invokeSdkUserLogin  mBrasaria_Account_Net_Login 111=   ");
						// Success is left empty because results arrive through the Data_Response
						// callback set below. Fail wraps the error code and text in a nested
						// object. For example, code 500 with "timeout" gives status "0" whose data
						// holds errorCode 500, errorDesc "timeout", status "0" and an empty data
						// object.
						mBrasaria_Account_Net_Login = new Brasaria_Account_Net_Login(Brasaria_Entry_Model.mActivity, new Brasaria_Account_Net.Account_Net_callback(){

							@Override
							public void Success(String token, JSONObject userinfo) {
								//此处不处理
							}

							@Override
							public void Fail(int code, String msg) {
								//此处只回调账号系统失败
								Logs.i("info"," invokeSdkUserLogin  mBrasaria_Account_Net_Login Fail code = "+code+" msg = "+msg);
								JSONObject jsondata = new JSONObject();
								JSONObject data_fail = new JSONObject();
								try {
									data_fail.put("errorCode", code);
									data_fail.put("errorDesc", msg);
									data_fail.put("status", "0");
									data_fail.put("data", new JSONObject());

									jsondata.put("status", "0");
									jsondata.put("data", data_fail);

									callback.onCallBack(Brasaria_Statics.WebViewDataEnCode(jsondata.toString()));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});

						// Mirrors the account-login helper above, with the same failure reply
						// shape but for quick login.
						mBrasaria_Account_Net_Quick = new Brasaria_Account_Net_Login_Quick(Brasaria_Entry_Model.mActivity, new Brasaria_Account_Net.Account_Net_callback() {

							@Override
							public void Success(String token, JSONObject userinfo) {
								//此处不处理
							}

							@Override
							public void Fail(int code, String msg) {
								//此处只回调账号系统失败
								Logs.i("info"," invokeSdkUserLogin  mBrasaria_Account_Net_Quick Fail=   ");
								JSONObject data = new JSONObject();
								JSONObject data_fail = new JSONObject();
								try {
									data_fail.put("errorCode", code);
									data_fail.put("errorDesc", msg);
									data_fail.put("status", "0");
									data_fail.put("data", new JSONObject());

									data.put("status", "0");
									data.put("data", data_fail);

									callback.onCallBack(Brasaria_Statics.WebViewDataEnCode(data.toString()));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
						// An empty response becomes status "1" with empty data, and a non-empty
						// one is passed through as status "0" with the raw response string as
						// data.
						mBrasaria_Account_Net_Quick.setLogin_Net_callback(new Brasaria_Account_Net_Login_Quick.Login_Quick_Net_callback() {

							@Override
							public void Data_Response(String data) {
								JSONObject dataJson = new JSONObject();
								try {
									if(Brasaria_Statics.IsNull(data)){
										dataJson.put("status", "1");
										dataJson.put("data", "");
									}else{
										dataJson.put("status", "0");
										dataJson.put("data", data);
									}
									callback.onCallBack(Brasaria_Statics.WebViewDataEnCode(dataJson.toString()));
									Logs.i("info"," invokeSdkUserLogin t_Quick dataJson  =  "+dataJson.toString());
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});

						// Same mapping as the quick-login response handler.
						mBrasaria_Account_Net_Login.setLogin_Net_callback(new Brasaria_Account_Net_Login.Login_Net_callback(){

							@Override
							public void Data_Response(String data) {
								JSONObject dataJson = new JSONObject();
								try {
									if(Brasaria_Statics.IsNull(data)){
										dataJson.put("status", "1");
										dataJson.put("data", "");
									}else{
										dataJson.put("status", "0");
										dataJson.put("data", data);
									}
									callback.onCallBack(Brasaria_Statics.WebViewDataEnCode(dataJson.toString()));
									Logs.i("info"," invokeSdkUserLogin dataJson  =  "+dataJson.toString());
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});

						// Both helpers are fully wired before this lookup, so whichever one is
						// used below can reply. If no saved record matches userid, the reply is
						// status "1" and no network call is made.
						Brasaria_UserInfo mUserInfo = Brasaria_UserInfo.getUserInfo_id(Brasaria_Entry_Model.mActivity, userid);
						Logs.i("info"," invokeSdkUserLogin mUserInfo  =  "+mUserInfo);
						if(mUserInfo == null){
							JSONObject jsondata = new JSONObject();
							try {
								jsondata.put("status", "1");
								jsondata.put("data", "");
								callback.onCallBack(Brasaria_Statics.WebViewDataEnCode(jsondata.toString()));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}else{
							// User type 1 means a quick-login account that signs in with its
							// stored device id. Any other type uses account login. Here
							// currentUserType "phone" sends the bound phone and the password, and
							// every other value sends the user name and the password. For example,
							// a record with type 0 and currentUserType "email" logs in with
							// getUserName().
							if(mUserInfo.getUserType() == 1){
								//快速登录
								mBrasaria_Account_Net_Quick.Login_Quick(mUserInfo.getUserRandomDeviceId());	
							}else{
								//账号系统登录
								Logs.i("info","  mUserInfo = "+mUserInfo);
								Logs.i("info","  mUserInfo.getCurrentUserType() = "+mUserInfo.getCurrentUserType());
								if("phone".equals(mUserInfo.getCurrentUserType())){
									//手机登录
									mBrasaria_Account_Net_Login.Login(mUserInfo.getUserPhone(), mUserInfo.getUserPwd());
								}else{
									//CUID/EMAIL/其他第三方
									mBrasaria_Account_Net_Login.Login(mUserInfo.getUserName(), mUserInfo.getUserPwd());	
								}	
							}
						}
					}
				}
			}
		});
	}

	/**
	 * The page reports a completed register or login. The payload is copied into the current user
	 * and saved before the statistics event is sent.
	 */
	private void invokeSdkRegisterNotify() {
		mWebView.registerHandler("invokeSdkRegisterNotify", new BridgeHandler(){

			@Override
			public void handler(String data, CallBackFunction callback) {
				data = Brasaria_Statics.WebViewDataDeCode(data);
				Logs.i("info"," invokeSdkRegisterNotify");
				try {
					JSONObject userData = new JSONObject(data);
					// optString gives "" when loginType is absent, and then neither statistics
					// event fires.
					String logintype = userData.optString("loginType");
					Brasaria_Entry_Model.getInstance().userInfo.praseToBaseInfo_Web(userData);
					Brasaria_UserInfo.save(Brasaria_Entry_Model.mActivity, Brasaria_Entry_Model.getInstance().userInfo);
					// The type is matched by suffix. For example, "phoneRegister" sends a register
					// event and "emailLogin" sends a login event.
					if(logintype.endsWith("Register")){
						//注册  统计sdk
						Brasaria_Statistics_Entry.getInstance().sendAccountRegister();

					}else if(logintype.endsWith("Login")){
						Brasaria_Statistics_Entry.getInstance().sendAccountLogin();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				callback.onCallBack(Brasaria_Statics.WebViewDataEnCode("true"));
			}
		});
	}


	/**
	 * Builds the page-side shape of a stored user, and it is also what invokeSdkGetLoginedUsers
	 * sends for each entry. org.json's put removes a key when given null, so any getter returning
	 * null leaves its key out. The two user-type fields are passed through getNotNull first.
	 */
	public static JSONObject JSpraseToBaseInfo(Brasaria_UserInfo info){
		JSONObject userInfo = new JSONObject();
		try {
			userInfo.put("userId", info.getUserID());
			userInfo.put("userName", info.getUserName());
			userInfo.put("userPlatformId", info.getUserID_Other());
			userInfo.put("password", info.getUserPwd());
			userInfo.put("palmId",info.getUserPalmId());
			userInfo.put("nickName", info.getUserNick());
			userInfo.put("loginType", info.getUserLoginType());
			userInfo.put("bindPhone", info.getUserPhone());
			userInfo.put("bindEmail", info.getUserEmail());
			userInfo.put("bindTokenId", info.getUserToken());
			userInfo.put("needBindPhone", info.getBindPhoneisNeed());
			userInfo.put("isLimit", info.getUserIsLimit());
			userInfo.put("limitDesc", info.getUserLimitDesc());
			userInfo.put("loginTime", info.getUserLoginTime());
			userInfo.put("deviceId", info.getUserRandomDeviceId());
			userInfo.put("returnJson", info.getUserReturnJson());
			userInfo.put("originalUserType", Brasaria_Statics.getNotNull(info.getOriginalUserType()));
			userInfo.put("currentUserType", Brasaria_Statics.getNotNull(info.getCurrentUserType()));
			//实名
			userInfo.put("identityAuthStatus", info.getUserIdentity());
			userInfo.put("identityAuthIdNum",info.getUserIdentity_IdNum());
			userInfo.put("identityAuthRealName",info.getUserIdentity_RealName());
			userInfo.put("realnameLimit", info.getID_CardInfo());


		} catch (JSONException e) {
			// A put failure is only logged, and the object built so far is still returned, so the
			// caller may get a partial user.
			e.printStackTrace();
		}
		return userInfo;
	}

}
