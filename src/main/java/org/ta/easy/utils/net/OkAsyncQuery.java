package org.ta.easy.utils.net;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * An HTTP GET sent without blocking. Its answer reaches the subclass on the main thread: a 2xx body
 * through onParse, anything else through onError.
 */
public abstract class OkAsyncQuery {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    protected void getQuery(final String url) {
        Request request = new Request.Builder().url(url).get().build();
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postError(e, 0);
            }

            @Override
            public void onResponse(Call call, Response response) {
                final int code = response.code();
                try (Response answer = response) {
                    if (!answer.isSuccessful()) {
                        postError(new IOException("HTTP " + code + " from " + url), code);
                        return;
                    }
                    final ResponseBody body = answer.body();
                    final String text = body != null ? body.string() : null;
                    mMainHandler.post(() -> onParse(body, text, url, code));
                } catch (IOException e) {
                    postError(e, code);
                }
            }
        });
    }

    private void postError(IOException e, int code) {
        mMainHandler.post(() -> onError(e, code));
    }

    /**
     * bodyText is the body read as text, or null when the answer has none.
     */
    protected abstract void onParse(ResponseBody body, String bodyText, String requestUrl, int responseCode);

    /**
     * responseCode is the HTTP code, or 0 when no answer came.
     */
    public abstract void onError(IOException exception, int responseCode);
}
