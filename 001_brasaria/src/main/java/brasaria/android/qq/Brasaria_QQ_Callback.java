package brasaria.android.qq;

import org.json.JSONObject;

/**   
 * @Description: QQ API callback listener
 */
public interface Brasaria_QQ_Callback {

	/**
	 * Called with the JSON result of the last QQ request made through the entry class.
	 */
	public void Brasaria_Complete(JSONObject result);
	
	public void Brasaria_Fail(int error, String msg);

}
