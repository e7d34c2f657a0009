/*
 * Detects a screen notch and its size on HUAWEI/HONOR, OPPO, vivo and Xiaomi devices by checking
 * the upper-cased Build.BRAND and calling that vendor's own query, mostly through reflection. Each
 * public method picks its vendor branch the same way. The vendor helpers catch their errors, so an
 * unsupported device gives false, 0 or the default. hasNotchInScreen reports the hardware, while
 * hasNotchInScreen_CurrentState also honours the HUAWEI/HONOR and Xiaomi setting that
 * IsNotchSwitchOpen reads, and the two size methods return pixels.
 */
package brasaria.android.account.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.lang.reflect.Method;

@SuppressLint("DefaultLocale")
public class Brasaria_HasNotchInScreen {
	private static final String FORCE_BLACK = "force_black";
	private static final String BRAND_HUAWEI = "HUAWEI";
	private static final String BRAND_HONOR = "HONOR";
	private static final String BRAND_OPPO = "OPPO";
	private static final String BRAND_VIVO = "VIVO";
	private static final String BRAND_MI = "XIAOMI";
	private static final String DISPLAY_NOTCH_STATUS = "display_notch_status";
	
	/**
	 * Flag passed to vivo's isFeatureSupport when asking about a notch.
	 */
	public static final int NOTCH_IN_SCREEN_VOIO = 0x00000020;//是否有凹槽
	public static final int ROUNDED_IN_SCREEN_VOIO = 0x00000008;//是否有圆角
    
    /**
    * 判断是否有刘海屏 
    */
    public static boolean hasNotchInScreen(Context context) {
    	// The match checks whether the constant contains the brand, not the reverse, and the first
    	// match wins. For example, "xiaomi" becomes "XIAOMI" and matches, while "Redmi" becomes
    	// "REDMI", matches nothing and gives false.
    	String BRAND = Build.BRAND.toUpperCase();
    	Log.i("hasNotch_info", " hasNotchInScreen BRAND = " + BRAND);
        boolean ret = false;
        if (BRAND_HUAWEI.contains(BRAND)||BRAND_HONOR.contains(BRAND)) {
            ret =  hasNotchInScreen_huawei(context);
        } else if (BRAND_OPPO.contains(BRAND)) {
            ret = hasNotchInScreen_oppo(context);
        } else if (BRAND_VIVO.contains(BRAND)) {
            ret = hasNotchInScreen_vivo(context);
        } else if (BRAND_MI.contains(BRAND)) {
            ret = hasNotchInScreen_mi(context);
        }
        return ret;
    }
    
    /**
     * 判断是否有刘海屏--当前状态
     */
    @SuppressLint("NewApi")
	public static boolean hasNotchInScreen_CurrentState(Context context) {
    	String BRAND = Build.BRAND.toUpperCase();
    	Log.i("hasNotch_info", " hasNotchInScreen_CurrentState BRAND = " + BRAND);
    	boolean ret = false;
    	if (BRAND_HUAWEI.contains(BRAND)||BRAND_HONOR.contains(BRAND)) {
    		// When display_notch_status is 1, the vendor call is skipped and ret stays false; a
    		// missing setting reads as 0.
    		int IsNotchSwitchOpen = Settings.Secure.getInt(context.getContentResolver(), DISPLAY_NOTCH_STATUS, 0);
    		Log.i("hasNotch_info", " hasNotchInScreen BRAND_HUAWEI IsNotchSwitchOpen = " + IsNotchSwitchOpen);
    		if (IsNotchSwitchOpen!=1) {
    			ret =  hasNotchInScreen_huawei(context);
			}
        } else if (BRAND_OPPO.contains(BRAND)) {
            // OPPO and vivo have no setting check here, so they answer as hasNotchInScreen does.
            ret = hasNotchInScreen_oppo(context);
        } else if (BRAND_VIVO.contains(BRAND)) {
            ret = hasNotchInScreen_vivo(context);
        } else if (BRAND_MI.contains(BRAND)) {
        	// Xiaomi follows the same rule, using the global force_black setting.
        	int IsNotchSwitchOpen = Settings.Global.getInt(context.getContentResolver(), FORCE_BLACK, 0);
        	Log.i("hasNotch_info", " hasNotchInScreen BRAND_MI IsNotchSwitchOpen = " + IsNotchSwitchOpen);
        	if (IsNotchSwitchOpen!=1) {
        		ret = hasNotchInScreen_mi(context);
			}
        }
		return ret;
    }
    
    /**
     * 判断是否关闭显示区域（刘海屏）
     */
    @SuppressLint("NewApi")
	public static boolean IsNotchSwitchOpen(Context context) {
    	String BRAND = Build.BRAND.toUpperCase();
    	Log.i("hasNotch_info", " IsNotchSwitchOpen BRAND = " + BRAND);
    	boolean ret = false;
    	// True only when the HUAWEI/HONOR display_notch_status or the Xiaomi force_black setting
    	// equals 1; OPPO, vivo and other brands always give false.
    	if (BRAND_HUAWEI.contains(BRAND)||BRAND_HONOR.contains(BRAND)) {
    		int IsNotchSwitchOpen = Settings.Secure.getInt(context.getContentResolver(), DISPLAY_NOTCH_STATUS, 0);
    		Log.i("hasNotch_info", "IsNotchSwitchOpen BRAND_HUAWEI = " + IsNotchSwitchOpen);
    		if (IsNotchSwitchOpen==1) {
    			ret =  true;
    		}
        } else if (BRAND_OPPO.contains(BRAND)) {
        } else if (BRAND_VIVO.contains(BRAND)) {
        } else if (BRAND_MI.contains(BRAND)) {
        	int IsNotchSwitchOpen = Settings.Global.getInt(context.getContentResolver(), FORCE_BLACK, 0);
        	Log.i("hasNotch_info", " IsNotchSwitchOpen BRAND_MI = " + IsNotchSwitchOpen);
        	if (IsNotchSwitchOpen==1) {
        		ret =  true;
        	}
        }
    	 return ret;
    }
    
    /**
     * 获取刘海屏高度
     */
    public static int getNotchPixelSize_height(Context context) {
    	String BRAND = Build.BRAND.toUpperCase();
    	int ret = 0;
    	if (BRAND_HUAWEI.contains(BRAND)||BRAND_HONOR.contains(BRAND)) {
    		 // Index 1 of the HUAWEI size array is the height and index 0 the width, per its doc
    		 // comment; a failed lookup leaves both 0.
    		 ret =  getNotchSize_huawei(context)[1];
         } else if (BRAND_OPPO.contains(BRAND)) {
        	 // OPPO returns a fixed pixel value, and vivo a fixed dp value converted by density:
        	 // 27 dp at density 3.0 gives 81 px.
        	 ret =  80;
         } else if (BRAND_VIVO.contains(BRAND)) {
        	 ret = dp2px(context, 27);
         } else if (BRAND_MI.contains(BRAND)) {
        	 // Xiaomi reads the framework dimen notch_height; getIdentifier returns 0 when it is
        	 // absent, so the height stays 0.
        	 int resourceId = context.getResources().getIdentifier("notch_height", "dimen", "android");
             if (resourceId > 0) {
                 ret = context.getResources().getDimensionPixelSize(resourceId);
             }
         }
		return ret;
    }
    
    /**
     * 获取刘海屏宽度
     */
    public static int getNotchPixelSize_width(Context context) {
    	String BRAND = Build.BRAND.toUpperCase();
    	int ret = 0;
    	if (BRAND_HUAWEI.contains(BRAND)||BRAND_HONOR.contains(BRAND)) {
    		 ret =  getNotchSize_huawei(context)[0];
         } else if (BRAND_OPPO.contains(BRAND)) {
        	 
         } else if (BRAND_VIVO.contains(BRAND)) {
        	
         } else if (BRAND_MI.contains(BRAND)) {
        	 // Only HUAWEI/HONOR and Xiaomi supply a width; OPPO, vivo and other brands return 0.
        	 int resourceId = context.getResources().getIdentifier("notch_width", "dimen", "android");
             if (resourceId > 0) {
                 ret = context.getResources().getDimensionPixelSize(resourceId);
             }
         }
		return ret;
    }
    
    /**
     * 判断华为是否还有刘海屏
     */
    private static boolean hasNotchInScreen_huawei(Context context) {
    	boolean ret = false;
    	 Log.i("hasNotch_info", " hasNotchInScreen_huawei ");
    	try{
        	// The vendor class is loaded by name so the code links on any device; invoke gets the
        	// Class object as receiver and no arguments, as for a static method.
        	Class HwNotchSizeUtil = context.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
        	Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
    		ret = (Boolean) get.invoke(HwNotchSizeUtil);
        }catch(ClassNotFoundException e){
        	 Log.i("hasNotch_info", " huawei ClassNotFoundException e = " + e.getMessage());
        }catch(NoSuchMethodException e){
        	 Log.i("hasNotch_info", " huawei NoSuchMethodException e = " + e.getMessage());
        }catch(Exception e){
        	 // With Throwable caught last, any failure, including linkage errors, leaves ret
        	 // false.
        	 Log.i("hasNotch_info", " huawei Exception  e = " + e.getMessage());
        }catch(Throwable e){
        	
        }
    	 Log.i("hasNotch_info", " huawei ret = " + ret);
		return ret;
    }
    
    /**
     * 获取刘海尺寸：width(宽)高(height)<br>
     */
    private static int[] getNotchSize_huawei(Context context) {
    	// A zero-filled pair is returned if the class or method cannot be used.
    	int[] ret = new int[2];
    	try{
        	Class HwNotchSizeUtil = context.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
        	Method get = HwNotchSizeUtil.getMethod("getNotchSize");
    		ret = (int[]) get.invoke(HwNotchSizeUtil);
        }catch(ClassNotFoundException e){
        }catch(NoSuchMethodException e){
        }catch(Exception e){
        }catch(Throwable e){
        	
        }
		return ret;
    }
    
    /**
     * 判断oppo是否有刘海屏
     */
    private static boolean hasNotchInScreen_oppo(Context context) {
    	boolean ret = false;
    	try {
    		// OPPO reports the notch as a system feature flag, so no reflection is needed.
    		ret = context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
		} catch (Exception e) {
		} catch (Throwable e) {
		}
		return ret;
    }
    
    /**
     * 判断vivo是否有刘海屏
     */
    private static boolean hasNotchInScreen_vivo(Context context) {
      boolean ret = false;
      Log.i("hasNotch_info", " hasNotchInScreen_vivo ");
      try{
       	Class FtFeature = context.getClassLoader().loadClass("android.util.FtFeature");
       	Method get = FtFeature.getMethod("isFeatureSupport", int.class);
       	// The boxed result is unboxed into ret; on any failure ret stays false.
       	ret = (Boolean) get.invoke(FtFeature, NOTCH_IN_SCREEN_VOIO);
      }catch(ClassNotFoundException e){
       	e.printStackTrace();
      }catch(NoSuchMethodException e){
       	e.printStackTrace();
      }catch(Exception e){
    	e.printStackTrace();
      }catch(Throwable e){
       	
      }
       return ret;
    }
    
    /**
     * 判断小米是否有刘海屏
     */
    private static boolean hasNotchInScreen_mi(Context context) {
       // A ro.miui.notch value of 1 means a notch; a missing property or failed lookup gives the
       // default 0 and so false.
       int miuiNotch = getInt(context, "ro.miui.notch", 0);
       return miuiNotch == 1;
    }

    /**
     * 获取int类型的系统属性
     */
    @SuppressLint("UseValueOf")
	public static Integer getInt(Context context, String key, int def) {
    	// Calls SystemProperties.getInt(String, int) through reflection. ret is assigned only
    	// after invoke returns, so every caught failure returns def.
    	Integer ret = def;
        try {
        	Class SystemProperties = context.getClassLoader().loadClass("android.os.SystemProperties");
        	Class[] paramTypes= { String.class, int.class };
        	Log.i("hasNotch_info", " getInt1 key = " + key + " def = " + def);
        	Method getInt = SystemProperties.getMethod("getInt", paramTypes);
        	Object[] params={new String(key), new Integer(def) };
        	Log.i("hasNotch_info", " getInt2 key = " + key + " def = " + def);
        	ret = (Integer) getInt.invoke(SystemProperties, params);
        }catch(IllegalArgumentException e){
        	e.printStackTrace();
        	Log.i("hasNotch_info", " IllegalArgumentException e " + e.getMessage());
        }catch(Exception e){
        	e.printStackTrace();
        	ret = def;
        	Log.i("hasNotch_info", " Exception e " + e.getMessage());
        }
        return ret;
    }
    
    /**
     * dp转px
     * @param context 
     * @param dpValue the DP value
     * @return A PX value
     */
    private static int dp2px(Context context, float dpValue) {
      final float scale = context.getResources().getDisplayMetrics().density;
      // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 27 dp at
      // density 2.75 is 74.25, plus 0.5 gives 74.75, which is cast to 74.
      return (int) (dpValue * scale + 0.5f);
    }
}
