package cc.selvozo.linkaccount.net.http;

import android.content.Context;

import java.util.LinkedList;

/**
 * 暂缓发送的请求队列（无网络时放入）
 */
public class RequestCacheStore {

    /**
     * context is not used; there is one queue per process.
     */
    private static RequestCacheStore instance;

    /**
     * FIFO: add appends and poll takes the oldest. All access is synchronized.
     */
    private final LinkedList<ApiRequest> queue = new LinkedList<>();

    public static synchronized RequestCacheStore getInstance(Context context) {
        if (instance == null) {
            instance = new RequestCacheStore();
        }
        return instance;
    }

    public synchronized int size() {
        return queue.size();
    }

    public synchronized void add(ApiRequest request) {
        queue.add(request);
    }

    public synchronized ApiRequest poll() {
        return queue.poll();
    }

    public synchronized boolean finish(ApiRequest request) {
        // Matched by identity, since ApiRequest does not override equals. Returns false if the
        // request is not queued.
        return queue.remove(request);
    }
}
