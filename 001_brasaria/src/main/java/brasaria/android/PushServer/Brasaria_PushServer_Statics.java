package brasaria.android.PushServer;

import android.content.Context;

import java.io.BufferedInputStream;
import java.util.Properties;

import brasaria.android.pay.Brasaria_Statics;

/**
 * 推送进程用的工具：只用传入的 context，不依赖主界面。
 */
public class Brasaria_PushServer_Statics {

	/** brasaria.cfg 里 key 的值，没有时为 null */
	public static String parseLocalData(Context context, String key) {
		// If brasaria.cfg is missing or unreadable, the error is only printed and the lookup runs
		// on the empty Properties.
		Properties props = new Properties();
		try {
			props.load(new BufferedInputStream(context.getAssets().open("brasaria.cfg")));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Brasaria_Push_Net.getPropertyString(props, key);
	}

	public static boolean isRoot() {
		return Brasaria_Statics.isRoot();
	}

	public static boolean IsNull(String str) {
		return Brasaria_Statics.IsNull(str);
	}

	public static String getAppName(Context context) {
		return Brasaria_Statics.getAppName(context);
	}
}
