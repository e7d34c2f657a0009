/*
 * Holds app launch until the user accepts a privacy and user protocol, then forwards to the game
 * or logo activity named in the manifest meta-data. onCreate reads that meta-data and checks two
 * SharedPreferences values to decide whether a prompt is needed. If not, it starts the game at
 * once; if so, it shows a full-screen image with a Brasaria_Protocol popup on top. Confirming the
 * popup records acceptance and calls startgame, while cancelling only finishes this activity.
 * getAllInfoFromUserCenter later compares the stored protocol version with the server's, so a
 * newer protocol sets "needshow" for the next launch.
 */
package brasaria.android.account.prompt;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import org.json.JSONObject;

import brasaria.android.logo.Brasaria_LogoScreen_Activity;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.sdkjni.brasaria_android_SdkJni;
import brasaria.tools.android.http.Brasaria_Go_Http;

public class Brasaria_Prompt_Protocol_Activity extends Activity{
	
	private Class<?> gameActivityClass = null ;
	private RelativeLayout relativeLayout = null;
	private static int mGameLogoFlag;//是否显示原版logo：0：否；1：是；
	private Brasaria_Protocol mBrasaria_Protocol;
	private String mScreenFlag;
	private Drawable mDrawable;
	
	private String mChannelName;
	private ImageView mLogoImg;
	
	private String mGameClass;
	
	@TargetApi(Build.VERSION_CODES.P)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the launcher starts this activity inside a task that already has the app running,
		// this instance finishes so the existing task comes back instead of restarting the flow.
		if (!isTaskRoot()) {
			Intent intent = getIntent();
			String intentAction = intent.getAction();
			if (intentAction != null
					&& intentAction.equals(intent.ACTION_MAIN)) {
				Log.i("msg", "!this.isTaskRoot(), finish it");
				finish();
				return;
			}
		}

		try {
			ApplicationInfo info = this.getPackageManager()
					.getApplicationInfo(getPackageName(),
							PackageManager.GET_META_DATA);
			mGameClass = info.metaData.getString("brasaria_class_name");
			// Bundle.getInt returns 0 for a missing key, so without this entry the logo screen is
			// skipped in startgame.
			mGameLogoFlag = info.metaData.getInt("ourplam_logo_flag");
			if (mGameClass != null)
			{
				gameActivityClass = Class.forName(mGameClass);
			}
			mScreenFlag = info.metaData.getString("brasaria_screenOrientation");
			// Landscape is the default, and this value only chooses which prompt background image
			// to load.
			if (mScreenFlag == null) {
				mScreenFlag = "landscape";
			}
			mChannelName = info.metaData.getString("brasaria_ch_name");
			Log.i("msg", "Brasaria_Prompt_Protocol_Activity, mChannelName == "+mChannelName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The prompt is needed when no version was ever stored ("-2" is the getter's default) or
		// when getAllInfoFromUserCenter has saved "needshow". The single | evaluates both getters,
		// so both of them always run and log.
		if ("-2".equals(getConcealProtocolVersionNow(Brasaria_Prompt_Protocol_Activity.this))
				| "needshow".equals(getProtocolFlag(Brasaria_Prompt_Protocol_Activity.this))) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
				getWindow().setAttributes(lp);
			}
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			// requestWindowFeature must run before setContentView below, or Android throws.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			if (mScreenFlag.equals("landscape")) {
				mDrawable = Brasaria_GetResId.GetDrawable(this, "brasaria_protocol_landscape");
			} else {
				mDrawable = Brasaria_GetResId.GetDrawable(this, "brasaria_protocol_portrait");
			}
			if (mDrawable != null) {
				relativeLayout = new RelativeLayout(this);//定义主布局
				mLogoImg = new ImageView(this);
				//=======================添加主布局===================================
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT);
				relativeLayout.setLayoutParams(params);

				//=============================logo_screen====================================
				mLogoImg.setImageDrawable(mDrawable);
				mLogoImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
				RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT);
				mLogoImg.setLayoutParams(params1);
				relativeLayout.addView(mLogoImg);
				setContentView(relativeLayout);
				// Showing the PopupWindow is posted to the decor view because showAtLocation needs
				// an attached window, and calling it directly inside onCreate fails with a bad
				// window token.
				final View mView = getWindow().getDecorView();
				mView.post(new Runnable() {
					@Override
					public void run() {
						showProtocol();
					}
				});
			} else {
				//---------没有protocal_logo，直接跳过--------
				startgame();
			}
		} else {
			//----------执行渠道游戏文件------------
			startgame();
		}
	}

    protected void onResume() {
		super.onResume();
		Brasaria_Statics.hideBottomUIMenuForActivity(this.getWindow());
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mBrasaria_Protocol != null) {
			mBrasaria_Protocol.dismiss();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here, so this activity stays open until one of the popup buttons is
		// pressed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	//跳转到主activity
	private void startgame() {
		Intent intent = null;
		// A channel class name takes priority over both the logo flag and brasaria_class_name. The
		// logo screen is used only when there is no channel name and the flag is 1.
		if (mChannelName != null) {
			try {
				gameActivityClass = Class.forName(mChannelName);
				intent = new Intent(this, gameActivityClass);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		} else {
			if (mGameLogoFlag == 1) {
				intent = new Intent(this, Brasaria_LogoScreen_Activity.class);
			} else {
				intent = new Intent(this, gameActivityClass);
			}
		}
		this.startActivity(intent);
		// overridePendingTransition must follow startActivity and finish so that the custom in and
		// out animations apply to this switch.
		this.finish();
		int inAnim = Brasaria_GetResId.GetId(this, "brasaria_in_anim", "anim");
		int outAnim = Brasaria_GetResId.GetId(this, "brasaria_out_anim", "anim");
		this.overridePendingTransition(inAnim, outAnim);
	}
	
	private void showProtocol() {
		mBrasaria_Protocol = new Brasaria_Protocol(Brasaria_Prompt_Protocol_Activity.this, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Acceptance is stored before leaving. A first-time version of "-2" becomes "-1",
				// which tells getAllInfoFromUserCenter to adopt the server version without
				// prompting again.
				saveProtocolFlag(Brasaria_Prompt_Protocol_Activity.this, "showed");
				if ("-2".equals(getConcealProtocolVersionNow(Brasaria_Prompt_Protocol_Activity.this))) {
					saveConcealProtocolVersionNow(Brasaria_Prompt_Protocol_Activity.this, "-1");
				}
				startgame();
			}
			
		}, new View.OnClickListener() {

			// Cancelling saves nothing, so the prompt appears again on the next launch.
			@Override
			public void onClick(View v) {
				//关闭activity
				Brasaria_Prompt_Protocol_Activity.this.finish();
			}    	
    	});
		mBrasaria_Protocol.showProtocol(Brasaria_Prompt_Protocol_Activity.this);
	}
	
    public static void saveProtocolFlag(Context con, String protocolflag) {
        Log.i("msg", "saveProtocolFlag, protocolflag == "+protocolflag);
        SharedPreferences sp = con.getSharedPreferences("ProtocolFlagFile", Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putString("ProtocolFlag", protocolflag);
        // commit writes synchronously, so the value is on disk before the caller moves on, for
        // example before startgame runs.
        editor.commit();
    }
    
    public static String getProtocolFlag(Context con) {
        SharedPreferences sp = con.getSharedPreferences("ProtocolFlagFile", Context.MODE_PRIVATE);
        // An empty string means no flag was ever saved; in onCreate only "needshow" triggers the
        // prompt.
        String protocolflag = sp.getString("ProtocolFlag", "");
        Log.i("msg", "getProtocolFlag, protocolflag == "+protocolflag);
        return protocolflag;
    }
	
	private static void saveConcealProtocolVersionNow(Context con, String version_now) {
        Log.i("msg", "saveConcealProtocolVersionNow, version_now == "+version_now);
		SharedPreferences sp = con.getSharedPreferences("brasaria_conceal_protocol_activity", Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("version_now", version_now);
		editor.commit();
	}
	
	private static String getConcealProtocolVersionNow(Context con) {
		SharedPreferences sp = con.getSharedPreferences("brasaria_conceal_protocol_activity", Context.MODE_PRIVATE);
		// "-2" is returned until a version is saved, which first happens when the prompt is
		// confirmed.
		String version_now = sp.getString("version_now", "-2");
		Log.i("msg", "getConcealProtocolVersionNow, version_now == "+version_now);
		return version_now;
	}
	
	public static void saveConcealProtocolContent(Context con, String content) {
        Log.i("msg", "saveConcealProtocolContent, content == "+content);
		SharedPreferences sp = con.getSharedPreferences("brasaria_conceal_protocol_content", Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("content", content);
		editor.commit();
	}

	public static String getConcealProtocolContent(Context con) {
		SharedPreferences sp = con.getSharedPreferences("brasaria_conceal_protocol_content", Context.MODE_PRIVATE);
		String content = sp.getString("content", "");
		Log.i("msg", "getConcealProtocolContent, content == "+content);
		return content;
	}
	
	//------------从用户信息中心获取信息---------------
	public static void getAllInfoFromUserCenter(final Context con) {
		// Runs on a new thread because it makes blocking HTTP calls. Preferences are read and
		// written through Brasaria_Entry_Model.mActivity rather than the con argument.
		new Thread(new Runnable() {
			public void run() {
				if ("-2".equals(getConcealProtocolVersionNow(Brasaria_Entry_Model.mActivity))) {
					//若当前版本为-2，则说明未使用隐私协议，无需执行登陆流程；
					Log.i("msg", "未使用BASE SDK隐私协议Activity...");
				} else {
					JSONObject jObject = new JSONObject();
					try {
						jObject.put("service", "palm.platform.ucenter.agreementVersion");
						jObject.put("sessionId", Brasaria_Entry_Model.getInstance().netInitData.getSessionId());
						// The request JSON is DES-encrypted through the native SdkJni with
						// Brasaria_Statics.SecretKey, and a non-empty reply is decrypted the same
						// way.
						String body = brasaria_android_SdkJni.EncryptToDESFromKey(jObject.toString(), Brasaria_Statics.SecretKey);
						String str = new Brasaria_Go_Http(Brasaria_Entry_Model.mActivity)
								.Get_HttpString(Brasaria_Entry_Model.getInstance().netInitData.getUser_url(), body, false, true, Brasaria_Statics.getHeader(), 0);
						if (!Brasaria_Statics.IsNull(str)) {
							String res = brasaria_android_SdkJni.DecryptByDESFromKey(str);
							Log.i("msg","getAllInfoFromUserCenter, res == "+res);
							JSONObject j = new JSONObject(res);
							String status = j.getString("status");
							// Only status "1" counts as success; any other status leaves every
							// stored value unchanged.
							if ("1".equals(status)) {
								JSONObject data = j.getJSONObject("data");
								// A stored "-1" (accepted before any version was known) simply
								// adopts the server version. A lower stored number triggers a
								// download of the content: stored "3" with server 4 fetches it,
								// while stored 4 with server 4 does nothing. A non-numeric stored
								// value makes parseInt throw, and the catch below logs it.
								String conceal_v = String.valueOf(data.getInt("privacyAgreementContentVersion"));
								//---------若当前使用隐私协议版本号为-1，则表明没有获取版本号；
								if ("-1".equals(getConcealProtocolVersionNow(Brasaria_Entry_Model.mActivity))) {
									saveConcealProtocolVersionNow(Brasaria_Entry_Model.mActivity, conceal_v);
								} else if (Integer.parseInt(conceal_v) > Integer.parseInt(getConcealProtocolVersionNow(Brasaria_Entry_Model.mActivity))) {
									String url = data.getString("url");
									String result = new Brasaria_Go_Http(Brasaria_Entry_Model.mActivity)
										.Get_HttpString(url, null, false, false, null, 0);
									JSONObject contentJson = new JSONObject(result);
									JSONObject contentData = contentJson.getJSONObject("data");
									String privacyAgreementContent = contentData.getString("privacyAgreementContent");
									// Version, the "needshow" flag and the content are saved only
									// when content came back, so onCreate shows the prompt on the
									// next launch.
									if (!Brasaria_Statics.IsNull(privacyAgreementContent)) {
										saveConcealProtocolVersionNow(Brasaria_Entry_Model.mActivity, conceal_v);
										saveProtocolFlag(Brasaria_Entry_Model.mActivity, "needshow");
										saveConcealProtocolContent(Brasaria_Entry_Model.mActivity, privacyAgreementContent);
									}
								}
							}
						}
					} catch(Exception e) {
						e.printStackTrace();
						Log.e("msg", "getAllInfoFromUserCenter is error, e == "+e);
					}
				}
			}
		}).start();
	}
}
