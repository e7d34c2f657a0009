/*
 * Application subclass that initialises JLibrary with the base context as soon as it is attached,
 * logging any exception's stack trace instead of failing startup.
 */
package brasaria.tools.android.phoneinfo;

import android.app.Application;
import android.content.Context;

import com.bun.miitmdid.core.JLibrary;

/*----------------------------------------------------------------------
设备ID获取初始化类，在 attachBaseContext 中初始化 JLibrary
----------------------------------------------------------------------*/

public class Brasaria_Miit_Mdid_App extends Application {
	
	@Override  
    protected void attachBaseContext(Context base) {  
        super.attachBaseContext(base);  
        // Runs before onCreate, so JLibrary is set up before other code in the app can use the
        // SDK.
        InitEntry(base);
    }  
	
	public void InitEntry(Context base) {
		try {
			JLibrary.InitEntry(base);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
