/*
 * Application entry point that starts a series of optional analytics and advertising modules at
 * launch without compiling against them. onCreate stores the context in a shared static field and
 * calls init_Analytics. init_Analytics names each module's class and init method in turn and hands
 * them to init_Application. init_Application loads the class by name, builds an instance, looks up
 * a public method taking one Context and invokes it, logging any failure and moving on. Modules
 * are tried in a fixed order, and one missing from the build only produces a log line.
 */
package brasaria.android.channels.analyticsInfo;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;

public class Brasaria_Analytics_Application extends Application {

    //渠道Application对象
    public static Context mBrasaria_Channels_Application = null;

    @Override
    public void onCreate() {
        super.onCreate();
        mBrasaria_Channels_Application = this;
        init_Analytics(this);
    }

    public void init_Analytics(Context mContext) {
        // Set again here so the static holds a context even when init_Analytics is called directly
        // rather than through onCreate.
        mBrasaria_Channels_Application = mContext;

        /**
         * talking data 初始化方法
         */
        String Talkingdata_Application_Name="brasaria.android.channels.talkingdata.Brasaria_TalkingData_GlobalApplication";
        String Talkingdata_Application_InitMethod="init_talkingdata";
        // Each call below is independent: its own try/catch means a missing or failing module does
        // not stop the ones after it.
        init_Application(mContext,Talkingdata_Application_Name,Talkingdata_Application_InitMethod,new Object[]{Context.class});

        /**
         * DataEye 初始化方法
         */
        String DataEye_Application_Name="brasaria.android.channels.DataEye.Brasaria_DataEye_GlobalApplication";
        String DataEye_Application_InitMethod="init";
        init_Application(mContext,DataEye_Application_Name,DataEye_Application_InitMethod,new Object[]{Context.class});

        /**
         * Track 初始化方法
         */
        String Track_Application_Name="brasaria.android.channels.Track.Brasaria_Track_GlobalApplication";
        String Track_Application_InitMethod="init";
        init_Application(mContext,Track_Application_Name,Track_Application_InitMethod,new Object[]{Context.class});

        /**
         * 头条 初始化方法
         */
        String TouTiao_Application_Name="brasaria.android.channels.TouTiao.Brasaria_TouTiao_GlobalApplication";
        String TouTiao_Application_InitMethod="init";
        // Targets the TouTiao class above, whose public init(Context) matches the lookup, so its
        // init runs on a fresh object rather than the platform-created one.
        init_Application(mContext,TouTiao_Application_Name,TouTiao_Application_InitMethod,new Object[]{Context.class});

        /**
         * 友盟 初始化方法
         */
        String Umeng_Application_Name="brasaria.android.channels.Umeng.Brasaria_Umeng_GlobalApplication";
        String Umeng_Application_InitMethod="init";
        init_Application(mContext,Umeng_Application_Name,Umeng_Application_InitMethod,new Object[]{Context.class});

        /**
         * 广点通 初始化方法
         */
        String Gdt_Application_Name="brasaria.android.channels.gdt.Brasaria_GDT_GlobalApplication";
        String Gdt_Application_InitMethod="init";
        init_Application(mContext,Gdt_Application_Name,Gdt_Application_InitMethod,new Object[]{Context.class});

        /**
         * 快手广告 初始化方法
         */
        String Kuaishou_Application_Name="brasaria.android.channels.kuaishou.Brasaria_KuaiShou_GlobalApplication";
        String Kuaishou_Application_InitMethod="init";
        init_Application(mContext,Kuaishou_Application_Name,Kuaishou_Application_InitMethod,new Object[]{Context.class});

        /**
         * Gism广告 初始化方法
         */
        String Gism_Application_Name="brasaria.android.channels.gism.Brasaria_Gism_GlobalApplication";
        String Gism_Application_InitMethod="init";
        init_Application(mContext,Gism_Application_Name,Gism_Application_InitMethod,new Object[]{Context.class});

        /**
         * HIO 初始化方法
         */
        String Hio_Application_Name="brasaria.android.channels.hio.Brasaria_HIO_GlobalApplication";
        String Hio_Application_InitMethod="init";
        init_Application(mContext,Hio_Application_Name,Hio_Application_InitMethod,new Object[]{Context.class});

    }

    public void init_Application(Context mContext,String classname,String MethodName,Object [] args) {
        Class<?> moduleClass = null;
        Object module = null;
        Method initMethod = null;
        Log.i("msg", "Brasaria_Analytics_Application init_Application");
        try {
            // Throws ClassNotFoundException when the module is not packaged, which lands in the
            // catch below.
            moduleClass  = Class.forName(classname);
            if (moduleClass != null){
                // newInstance needs a public no-argument constructor; the object is not registered
                // with the platform, so its onCreate never runs, only the looked-up method.
                module = moduleClass.newInstance();
                initMethod = moduleClass.getMethod (MethodName, Context.class);
                if (module != null){
                    // An exception thrown inside the init method arrives wrapped in
                    // InvocationTargetException, so the logged text comes from that wrapper, not
                    // the inner error.
                    initMethod.invoke(module,mContext);//调用类中的初始化方法
                }
            }
        }
        catch (Exception e) {
            Log.e("msg", "Brasaria_Analytics_Application init_Application Exception e = " + e.getMessage());
        }
    }

}
