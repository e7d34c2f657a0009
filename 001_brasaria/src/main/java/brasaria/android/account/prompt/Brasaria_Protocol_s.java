/*
 * Shows agreement text in a full-screen popup that only its confirm button can close. showProtocol
 * inflates the layout and sizes the window to the display. It fills the message view from an asset
 * through getProtocol, or for the privacy asset from Brasaria_Prompt_Protocol_Activity when that
 * class's flag is "needshow". The confirm button calls dismiss, which drops the window reference
 * so a later showProtocol builds a fresh one.
 */
package brasaria.android.account.prompt;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import brasaria.android.pay.Brasaria_GetResId;

//协议
public class Brasaria_Protocol_s{
	
	/**
	 * mContext serves both resource-id lookups and asset reads; popupWindow is set by showProtocol
	 * and cleared by dismiss.
	 */
	private Context mContext; 
	private Button  confirm; 
	private View popupWindow_view;
	private PopupWindow popupWindow; 
	
	
	public Brasaria_Protocol_s(Context mContext) {
		super();
		this.mContext = mContext;
	}

	/**
	 * Joins the asset's lines with no separator, so line breaks in the file are lost and layout
	 * comes only from the HTML markup later passed to Html.fromHtml. Any exception, such as a
	 * missing asset, yields "", which leaves the text view empty.
	 */
	private String getProtocol(String name){
		try {
		  InputStreamReader inputReader = new InputStreamReader(mContext.getResources().getAssets().open(name));
		  BufferedReader bufReader = new BufferedReader(inputReader);  
		  String line="";
		  String Result="";
		  while((line = bufReader.readLine()) != null){  
			  Result += line; 
		  }
		  bufReader.close();
		  return Result;
  		 } catch (Exception e) {
  		   e.printStackTrace();
		   return "";
		}
	}
	
	/**
	 * 显示协议
	 * @param act
	 * @param src
	 */
	@SuppressWarnings("deprecation")
	public void showProtocol(Activity act, final String src) {
		
		popupWindow_view = act.getLayoutInflater().inflate(Brasaria_GetResId.GetId(mContext, "brasaria_protocol_s", "layout"), null, false);
		popupWindow_view.setFocusable(true);
		popupWindow_view.setFocusableInTouchMode(true);
		
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		int W = mDisplayMetrics.widthPixels;
		int H = mDisplayMetrics.heightPixels;

		// Size is the raw display size in pixels, e.g. 1080x1920 gives a popup covering the whole
		// screen.
		popupWindow = new PopupWindow(popupWindow_view, W, H, false);
		popupWindow.setFocusable(false);
		popupWindow.setOutsideTouchable(false);
		
		// Consuming the back key leaves the confirm button as the only way out.
		popupWindow_view.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false;
			}
		});
		
		TextView t = (TextView) popupWindow_view.findViewById(Brasaria_GetResId
				.GetId(mContext, "brasaria_tip_msg", "id"));
		
		// Any other src value leaves the text view with whatever the layout defines.
		if ("brasaria_protocol.txt".equals(src)) {
			// When the flag is "needshow", the privacy text comes from
			// Brasaria_Prompt_Protocol_Activity instead of the bundled asset.
			if ("needshow".equals(Brasaria_Prompt_Protocol_Activity
					.getProtocolFlag(mContext))) {
				t.setText(Html
						.fromHtml(Brasaria_Prompt_Protocol_Activity
								.getConcealProtocolContent(mContext)));
			} else {
				t.setText(Html.fromHtml(getProtocol(src)));
			}
		} else if ("brasaria_user.txt".equals(src)) {
			t.setText(Html.fromHtml(getProtocol(src)));
		}
		
		confirm = (Button) popupWindow_view.findViewById(Brasaria_GetResId
				.GetId(mContext, "brasaria_tip_confirm_btn", "id"));
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				dismiss();
			}
		});

		popupWindow.showAtLocation(popupWindow_view, Gravity.CENTER, 0, 0);
	}
	
	/**
	 * The reference is cleared only when the window was showing; a window that exists but is
	 * hidden keeps it.
	 */
	public void dismiss(){
		if (popupWindow != null) {
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
				popupWindow = null;
			}
		}
	}
	
}
