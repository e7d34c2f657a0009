package brasaria.android.callback;

/**
 * 推送token回调
 */
public interface Brasaria_PushCallBack {
}
