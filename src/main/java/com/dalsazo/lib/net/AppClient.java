/*
 * Downloads a url to disk on OkHttp's background thread, streaming it through a .tmp file and
 * relaying progress, success or failure to the observer on the main thread. One static client and
 * one main-looper Handler serve every call.
 */
package com.dalsazo.lib.net;

import android.os.Handler;
import android.os.Looper;

import com.dalsazo.lib.net.download.FileDownLoadObserver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class AppClient {

    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Downloads url into dirPath/fileName (through a .tmp file, removed on failure).
     */
    public static void downloadFile(String url, String dirPath, String fileName, FileDownLoadObserver<File> observer) {
        File file = new File(dirPath, fileName);
        // Writing to a sibling .tmp name means the final name only appears once the whole body has
        // arrived.
        File tmp = new File(dirPath, fileName + ".tmp");
        CLIENT.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network-level failures such as no connection or a timeout arrive here; HTTP
                // error codes go to onResponse.
                MAIN.post(() -> observer.onDownLoadFail(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    // A non-2xx status is thrown into the catch below, so it reaches
                    // onDownLoadFail like any I/O error.
                    if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                    // This is -1 when the server sends no length, and progress then stays 0.
                    long total = body.contentLength();
                    long count = 0;
                    file.getParentFile().mkdirs();
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(tmp)) {
                        byte[] buf = new byte[8192];
                        int n;
                        while ((n = in.read(buf)) != -1) {
                            out.write(buf, 0, n);
                            count += n;
                            // Copied into an effectively final local for the lambda; e.g. with
                            // total 20000, after 8192 bytes 8192*100/20000 gives 40.
                            long c = count;
                            int p = total > 0 ? (int) (c * 100 / total) : 0;
                            MAIN.post(() -> observer.onProgress(p, c));
                        }
                    }
                    if (!tmp.renameTo(file)) throw new IOException("cannot write " + file);
                    MAIN.post(() -> observer.onDownLoadSuccess(file));
                } catch (Exception e) {
                    tmp.delete();
                    MAIN.post(() -> observer.onDownLoadFail(e));
                }
            }
        });
    }
}
