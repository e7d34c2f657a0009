package brasaria.android.callback;

/**
 * 礼包码兑换结果回调
 */
public interface Brasaria_GiftExchangeCallBack {
	void Brasaria_Success(String packageId, String extendParams);

	void Brasaria_Fail(int code);
}
