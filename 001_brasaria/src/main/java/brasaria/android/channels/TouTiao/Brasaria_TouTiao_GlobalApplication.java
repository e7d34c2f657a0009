/*
 * Application subclass whose onCreate hands itself to init, a public one-argument hook that other
 * code can also reach by reflection.
 */
package brasaria.android.channels.TouTiao;

import android.app.Application;
import android.content.Context;

public class Brasaria_TouTiao_GlobalApplication extends Application {
	public static final String LogTag = " TouTiao >> ";

	@Override
	public void onCreate() {
		super.onCreate();
		init(this);
    }

	
    public void init(Context mContext){
    }
    
}
