package brasaria.android.callback;

/**
 * 渠道扩展回调
 */
public interface Brasaria_SpreadsCallBack {
}
