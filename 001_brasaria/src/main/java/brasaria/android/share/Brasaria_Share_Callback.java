package brasaria.android.share;

/**
 * 分享结果回调。本包没有分享渠道，代码里没有调用它的方法。
 */
public interface Brasaria_Share_Callback {
}
