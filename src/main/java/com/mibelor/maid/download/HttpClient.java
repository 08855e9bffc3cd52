package com.mibelor.maid.download;

import com.galtenor.kxqp.util.BackgroundExecutor;
import com.galtenor.kxqp.util.HttpUtil;

/** POST requests run on a worker thread; the callback is called on the main thread. */
public class HttpClient {
    private static final HttpClient INSTANCE = new HttpClient();
    private static final int TIMEOUT = 15000;

    public static HttpClient getInstance() {
        return INSTANCE;
    }

    public void post(final String url, final String body, final ResponseCallback callback) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String response = null;
                String error = null;
                try {
                    response = HttpUtil.post(url, body, TIMEOUT, TIMEOUT);
                } catch (Exception e) {
                    error = e.toString();
                }
                final String result = response;
                final String failure = error;
                BackgroundExecutor.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        if (failure == null) {
                            callback.onSuccess(result);
                        } else {
                            callback.onFailed(failure);
                        }
                    }
                });
            }
        });
    }

    public interface ResponseCallback {
        void onSuccess(String response);

        void onFailed(String msg);
    }
}
