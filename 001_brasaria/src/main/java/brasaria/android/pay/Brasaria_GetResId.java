package brasaria.android.pay;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 按名字取资源 (getIdentifier), 不依赖 R
 */
public class Brasaria_GetResId {

	/** 资源 id, 没有时为 0 */
	public static int GetId(Context context, String name, String type) {
		// Looks only in the app's own package, so names must exist there.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static String GetString(Context context, String name) {
		// An unknown name gives id 0, and getString then throws Resources.NotFoundException.
		return context.getString(GetId(context, name, "string"));
	}

	/** 用当前游戏 Activity 取字符串 */
	public static String GetString(String name) {
		return GetString(Brasaria_Entry_Model.mActivity, name);
	}

	/** 没有该图片时返回 null */
	public static Drawable GetDrawable(Context context, String name) {
		int id = GetId(context, name, "drawable");
		// Context.getDrawable needs API level 21 or higher.
		return id == 0 ? null : context.getDrawable(id);
	}
}
