package brasaria.android.callback;

/**
 * 渠道分发回调
 */
public interface Brasaria_DispatcherCallBack {
}
