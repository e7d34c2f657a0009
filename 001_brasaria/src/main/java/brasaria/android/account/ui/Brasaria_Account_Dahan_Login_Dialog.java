/*
 * Runs one-tap login with the device's own phone number through a class loaded at runtime and
 * reached by reflection. login shows a loading indicator and calls preLogin. The SDK then posts to
 * mHandler: message 1 carries "phone,channel" and opens the dialog, 2 carries the login JSON, and
 * 3 signals failure. In the dialog the user must tick the agreement box before the login button
 * calls getLoginToken. On failure the popup closes and the caller's switch listener runs as a
 * fallback. All state is static, so it is shared across calls.
 */
package brasaria.android.account.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Method;

import brasaria.android.account.prompt.Brasaria_Protocol_s;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.view.Brasaria_Loading;
import brasaria.android.view.Brasaria_Toast;
import brasaria.android.view.Brasaria_WebView_Entry;
import brasaria.tools.android.logs.Logs;

/*本机号码一键登录*/
public class Brasaria_Account_Dahan_Login_Dialog {
	
	private static PopupWindow popupWindow;  
	private static Button Login;
	private static TextView Switch;
	private static ImageView image_protocol;
	/**
	 * Agreement checkbox state; isCanLogin returns it to gate the login button.
	 */
	private static boolean ischeck = false; 
	
	/**
	 * Stores _switch as both the dialog's switch action and the failure fallback, then starts the
	 * SDK pre-login whose answer comes back through mHandler.
	 */
	public static void login(Activity act,View.OnClickListener _login , View.OnClickListener _switch){
		mSwitch = _switch;
		Brasaria_Loading.show_Loading(act, Brasaria_GetResId.GetString("brasaria_net_login_loading"), false);
		preLogin(mHandler);
	}
	
    private static View popupWindow_view;
    private static View.OnClickListener mSwitch;
    private static String mPhone;
    private static String mChannel;
    
    private static Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// The loading indicator is stopped for every message, whatever its code.
			Brasaria_Loading.stop_Loading();
			switch (msg.what) {
			case 1: //显示号码
				// msg.obj is split on commas into phone and channel, e.g. "abc,2" gives mPhone
				// "abc" and mChannel "2".
				String[] strs = ((String)msg.obj).split(",");
				mPhone = strs[0];
				mChannel = strs[1];
				showLoginUI(Brasaria_Entry_Model.mActivity, mPhone,mChannel);
				break;
			case 2: //成功
				String json = (String)msg.obj;
				Brasaria_Account_Login mBrasaria_Account_Login = new Brasaria_Account_Login(Brasaria_Entry_Model.mActivity);
				mBrasaria_Account_Login.Login_DaHan(json);
				break;
			case 3:  //失败
				// The toast appears only when message 3 arrives while the popup is showing. The
				// login button dismisses the popup before requesting a token, which sets
				// popupWindow to null.
				if (popupWindow != null) { 
					if(popupWindow.isShowing()){  
						Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString("brasaria_dahan_tip_loginfail"), Toast.LENGTH_LONG);
					}
				}
				dismiss();
				// The fallback listener receives a null view, so it must not rely on its argument.
				if(mSwitch != null)
				mSwitch.onClick(null);
				break;
			default:
				break;
			}
		};
	};
	
	private static void showLoginUI(final Activity act,String phonenumber,final String channel){
		ischeck = false;
		popupWindow_view = act.getLayoutInflater().inflate(Brasaria_GetResId.GetId(act,"brasaria_account_ui_dahan","layout"), null, false);
		popupWindow_view.setFocusable(true);
		popupWindow_view.setFocusableInTouchMode(true); 
		
		// 350 x 280 dp are converted to pixels for the current density.
		popupWindow = new PopupWindow(popupWindow_view,
				Brasaria_Statics.dip2px(act, 350),
				Brasaria_Statics.dip2px(act, 280), false);
		popupWindow.setFocusable(false);
		popupWindow.setOutsideTouchable(false);
		
		popupWindow_view.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_BACK){
					return true;
				}
				return false;
			}
		});
		// click_u opens the bundled user agreement in a Brasaria_Protocol_s popup. click_p opens a
		// web page chosen by channel: "1" and "2" have their own pages, and any other value uses
		// the default page.
		ClickableSpan click_u = new ClickableSpan() {
			 @Override  
		     public void onClick(View widget) { 
				 new Brasaria_Protocol_s(act).showProtocol(act, "brasaria_user.txt");
			 } 
			 @Override  
			 public void updateDrawState(TextPaint ds) {  
				ds.setColor(Color.rgb(33, 183, 242));
			 }
		};
		
		ClickableSpan click_p = new ClickableSpan() {
		 	 @Override  
		     public void onClick(View widget) { 
		 		 String url = "https://wap.cmpassport.com/resources/html/contract.html";
		 		 if("1".equals(channel)) url = "https://e.189.cn/sdk/agreement/detail.do?hidetop=true";
		 		 else if ("2".equals(channel)) url = "https://opencloud.wostore.cn/authz/resource/html/disclaimer.html?fromsdk=true";
		 		 Brasaria_WebView_Entry.getInstance().OpenSpecificWebView(url);
			 } 
			 @Override  
			 public void updateDrawState(TextPaint ds) {  
				ds.setColor(Color.rgb(33, 183, 242));
			 }
		 };
		 
		 SpannableString span = null;
		 // Span ranges are fixed character offsets into each channel's string resource, with the
		 // end excluded. Channel "1" links characters 2–14 to click_p and 16–21 to click_u, so
		 // editing these strings means moving the offsets too.
		 if("1".equals(channel)){//中国电信
			 span = new SpannableString(Brasaria_GetResId.GetString("brasaria_dahan_tiaokuan_ct"));
			 span.setSpan(click_u, 16, 22, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			 span.setSpan(click_p, 2, 15, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		 }else if ("2".equals(channel)){//中国联通
			 span = new SpannableString(Brasaria_GetResId.GetString("brasaria_dahan_tiaokuan_cu"));
			 span.setSpan(click_u, 15, 21, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			 span.setSpan(click_p, 2, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		 }else{//中国移动
			 span = new SpannableString(Brasaria_GetResId.GetString("brasaria_dahan_tiaokuan_cm"));
			 span.setSpan(click_u, 15, 21, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			 span.setSpan(click_p, 2, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		 }
		
		
		TextView text_protocol = (TextView) popupWindow_view.findViewById(Brasaria_GetResId.GetId(act, "brasaria_dahan_text_protocol", "id"));
		text_protocol.append(span);
		// LinkMovementMethod is what makes ClickableSpan react to taps; the transparent highlight
		// hides the press background.
		text_protocol.setMovementMethod(LinkMovementMethod.getInstance());
		text_protocol.setLongClickable(false);
		text_protocol.setHighlightColor(act.getResources().getColor(android.R.color.transparent));

		
		image_protocol = (ImageView) popupWindow_view.findViewById(Brasaria_GetResId.GetId(act, "brasaria_dahan_image_protocol", "id"));
		image_protocol.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramView) { 
            	// ischeck is static; showLoginUI resets it, so each dialog asks for the agreement
            	// afresh.
            	if(ischeck){
            		ischeck = false;
            		image_protocol.setImageResource(Brasaria_GetResId.GetId(act, "brasaria_dahan_check1", "drawable"));
            	}else{
            		ischeck = true;
            		image_protocol.setImageResource(Brasaria_GetResId.GetId(act, "brasaria_dahan_check2", "drawable"));
            	}
            }
		});
		
		
		TextView text_phone = (TextView) popupWindow_view.findViewById(Brasaria_GetResId.GetId(act, "brasaria_dahan_text_phonenumber", "id"));
		text_phone.setText(phonenumber);
		TextView text_renzheng = (TextView) popupWindow_view.findViewById(Brasaria_GetResId.GetId(act, "brasaria_dahan_text_renzhen", "id"));
		if("1".equals(channel))
			text_renzheng.setText(Brasaria_GetResId.GetString("brasaria_dahan_renzhen_ct"));
		else if("2".equals(channel))
			text_renzheng.setText(Brasaria_GetResId.GetString("brasaria_dahan_renzhen_cu"));
		else
			text_renzheng.setText(Brasaria_GetResId.GetString("brasaria_dahan_renzhen_cm"));
		
		Login = (Button) popupWindow_view.findViewById(Brasaria_GetResId.GetId(act, "brasaria_dahan_button_login", "id"));
		// When the box is ticked, the popup is dismissed before the token request, and the result
		// returns to mHandler as message 2 or 3. Otherwise only a prompt to agree is shown.
		Login.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramView) {
            	if(isCanLogin()){
            		dismiss();
            		Brasaria_Loading.show_Loading(act, Brasaria_GetResId.GetString("brasaria_net_login_loading"), false);
        			getLoginToken(mHandler);
            	}else{
					Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString("brasaria_dahan_tip_agree"), Toast.LENGTH_LONG); 
            	}
            }
		});
		
		Switch = (TextView) popupWindow_view.findViewById(Brasaria_GetResId.GetId(act, "brasaria_dahan_text_switch", "id"));
		// The switch text runs the caller's listener directly, with the dialog still open.
		Switch.setOnClickListener(mSwitch);
		
		popupWindow.showAtLocation(popupWindow_view, Gravity.CENTER, 0, 0);
    }
    
    /**
     * As elsewhere, the reference is cleared only when the popup was showing.
     */
    public static void dismiss(){
		if (popupWindow != null) { 
			if(popupWindow.isShowing()){  
				popupWindow.dismiss();  
				popupWindow = null;  
			}  
		} 
    }

    private static boolean isCanLogin(){
		return ischeck;
    }
    
    /**
     * Looks up a static preLogin(Handler) on Brasaria_Statics.dahansdk and invokes it with a null
     * receiver. If the loader or class is null it returns without posting anything, so nothing
     * stops the loading indicator that login started. Exceptions are logged and swallowed.
     */
    private static void preLogin(android.os.Handler handler){
    	try{
        	Logs.i("msg","preLogin...");
        	if(Brasaria_Statics.mDexClassLoader==null || Brasaria_Statics.dahansdk==null ){
        		return;
        	}
        	Logs.i("msg","preLogin start...");
    		Method dahansdk_preLogin = Brasaria_Statics.dahansdk.getDeclaredMethod("preLogin", android.os.Handler.class);
    		dahansdk_preLogin.invoke(null, handler);
    		Logs.i("msg","preLogin end...");
    	}catch (Exception e) {
    		Logs.e("msg","preLogin is error, e == "+e);
    	}
    }
    
    /**
     * Follows the same reflective pattern as preLogin, calling getLoginToken(Handler); its outcome
     * reaches mHandler as message 2 or 3.
     */
    private static void getLoginToken(android.os.Handler handler){
    	try{
        	Logs.i("msg","getLoginToken...");
        	if(Brasaria_Statics.mDexClassLoader==null || Brasaria_Statics.dahansdk==null ){
        		return;
        	}
        	Logs.i("msg","getLoginToken start...");
    		Method dahansdk_getLoginToken = Brasaria_Statics.dahansdk.getDeclaredMethod("getLoginToken", android.os.Handler.class);
    		dahansdk_getLoginToken.invoke(null, handler);
    		Logs.i("msg","getLoginToken end...");
    	}catch (Exception e) {
    		Logs.e("msg","getLoginToken is error, e == "+e);
    	}
    }
}
