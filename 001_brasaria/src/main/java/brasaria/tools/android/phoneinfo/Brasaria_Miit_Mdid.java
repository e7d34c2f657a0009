/*
 * Obtains the device OAID through MdidSdkHelper. getDeviceCode stores the callback and calls
 * InitSdk with this object as listener. It returns true unless InitSdk returns one of four failure
 * codes. The SDK then calls OnSupport, which hands the callback either null or a JSON string
 * holding the OAID plus empty "vaid" and "aaid" values.
 */
package brasaria.tools.android.phoneinfo;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

import org.json.JSONException;
import org.json.JSONObject;

/*----------------------------------------------------------------------
设备ID获取类，通过 MdidSdkHelper 获取 OAID，结果以 JSON 字符串回调
----------------------------------------------------------------------*/

public class Brasaria_Miit_Mdid implements IIdentifierListener {
	
	public static final String VER = "1.0.13";
	private MdidCallback mMdidCallback;
	
	public boolean getDeviceCode(Context context, MdidCallback callback) {
		
		// OnSupport reads this field, so it must be set before InitSdk registers the listener; a
		// later call replaces the earlier callback.
		this.mMdidCallback = callback;
		
		boolean n = false;
	
		long timeb = System.currentTimeMillis(); 
		
		int nres = CallFromReflect(context);
		
		long timee = System.currentTimeMillis(); 
		
		long offsettime = timee - timeb;
		
		Log.i("msg", "getDeviceCode, nres == " + nres + ", offsettime == " + offsettime);
		
		// 以下返回码视为初始化失败
		n |= (nres == 1008613);
		n |= (nres == 1008612);
		n |= (nres == 1008611);
		n |= (nres == 1008615);
		
		// n was true if any failure code matched, so the result is true only otherwise: nres 0
		// gives true, 1008612 gives false.
		n = !n;
		
		return n;
	}
	
	private int CallFromReflect(Context cxt) {
		 
		 // Kept if InitSdk throws; it is one of the failure codes, so getDeviceCode then returns
		 // false.
		 int res = 1008615;
		 
	     try {
	    	 
	    	 res = MdidSdkHelper.InitSdk(cxt, true, this);
	    	 
	     } catch (Exception e) {
	    	 Log.i("msg", "CallFromReflect is error, e == " + e);
	     }
	    	 
	     return res;
	}
	
	private String getValue(String value) {
		// Null becomes "" so the "oaid" key is still written, since JSONObject.put with a null
		// value removes the key.
		if (TextUtils.isEmpty(value)) {
    		value = "";
    	}
    	return value;
   }
    
	@Override
	public void OnSupport(boolean isSupport, IdSupplier _supplier) {
		
		Log.i("msg", "oaid OnSupport, isSupport == " + isSupport);
		
		if (!isSupport || _supplier == null) {
			
			if (this.mMdidCallback != null) {
				this.mMdidCallback.result(null);
			}
			return;
		}
		
		String oaid = _supplier.getOAID();
		
		Log.i("msg", "oaid OnSupport, oaid == " + oaid);
		
		JSONObject j = new JSONObject();
		
        try {
            
           j.put("oaid", getValue(oaid));
           
           j.put("vaid", "");
           
           j.put("aaid", "");
           
       } catch (JSONException e) {
    	   
           e.printStackTrace();
           
       }
        
        // Three keys after normal puts; zero only if the first put threw.
        if (j.length() > 0) {
			
			if (this.mMdidCallback != null) {
				this.mMdidCallback.result(j.toString());
			}
		 }
	     else {
			  if (this.mMdidCallback != null) {
					this.mMdidCallback.result(null);
			   }
		}
		
	}
	
	public interface MdidCallback{
    	public void result(String jpushid);
    }

}
