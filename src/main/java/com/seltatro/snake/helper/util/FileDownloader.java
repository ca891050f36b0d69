/*
 * Downloads a URL into a local file, either blocking the caller or on a shared pool of three
 * worker threads. download does the transfer over a connection built by RTVHelper's proxy and
 * reports success as a boolean. The async variants run it on the pool and post the outcome through
 * a main-looper Handler, so posted callbacks run on the main thread. downloadWithRetry repeats
 * failed attempts while the network is up, and downloadIfMissing skips the transfer when a
 * non-empty file already exists.
 */
package com.seltatro.snake.helper.util;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.seltatro.snake.helper.device.IOUtilities;
import com.seltatro.snake.rtv.RTVHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 文件下载器
 */

public class FileDownloader {

    /**
     * 最大下载线程数
     * */
    private static final int MAX_THREADS = 3;

    private static final String TAG = FileDownloader.class.getName();

    /**
     * 用于异步下载文件的线程池
     * */
    private static Executor executor = Executors.newFixedThreadPool(MAX_THREADS);

    /**
     * Created at class load. Every posted result runs on the main thread through this handler.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Result listener; the async methods call one of these two methods after a request finishes.
     */
    public interface Callback {
        void onFailure();

        void onSuccess();
    }

    /**
     * 下载文件，同步方法，一般需要在指定线程池内部调用
     *
     * @return true-成功，false-失败
     *
     * */
    public static boolean download(String urlStr, String fileName) {
        // Both streams start as null, so the failure path can tell whether output had been opened.
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try {
            File saveFile = new File(fileName);
            // For a bare file name, getParentFile returns null; the call then throws, and the
            // method returns false.
            saveFile.getParentFile().mkdirs();
            saveFile.createNewFile();

            URL url = new URL(urlStr);
            // The connection is built by RTVHelper's proxy rather than by url.openConnection.
            URLConnection conn = RTVHelper.getProxy().createConnection(url);
            // 获取网络输入流
            bis = new BufferedInputStream(conn.getInputStream());

            // 建立文件
            FileOutputStream fos = new FileOutputStream(fileName);
            bos = new BufferedOutputStream(fos);

            // 保存文件
            byte[] bytes = new byte[8192];
            int size = 0;
            // Copies in 8 KB chunks until read reports the end of the stream.
            while ((size = bis.read(bytes)) > 0) {
                bos.write(bytes, 0, size);
            }
            // Closing the buffered output flushes its remaining bytes; true is returned only after
            // both closes succeed.
            bos.close();
            bis.close();

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            IOUtilities.closeQuietly(bos);
            IOUtilities.closeQuietly(bis);
            // A download that fails once it has begun writing leaves no partial file behind.
            if (bos != null) {
                new File(fileName).delete();
            }
        }
        return false;
    }

    /**
     * 异步下载文件
     *
     * @param callback 下载结果回调，可为null
     * */
    public static void downloadAsync(final String urlStr, final String fileName, final Callback callback) {
        // If callback is null, the download still runs and nothing is posted.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final boolean success = download(urlStr, fileName);
                if (callback != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (success) {
                                callback.onSuccess();
                            } else {
                                callback.onFailure();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 带重试机制的异步下载文件
     *
     * @param retryCount 重试的总次数，第一次失败后才算第一次重试
     *
     * */
    public static void downloadWithRetry(final String urlStr, final String fileName,
                                          final int retryCount, final Callback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Counts the retries made so far.
                int count = 0;
                boolean success = false;
                while (true) {
                    Log.i("999", "------>start load url="+urlStr+" count="+count);
                    success = download(urlStr, fileName);
                    // Stops on success, once count exceeds retryCount, or when the network is
                    // unavailable. Example with retryCount 2: attempts run at count 0, 1 and 2.
                    // After the third failure, count becomes 3, and the check after the sleep ends
                    // the loop. That gives retryCount + 1 attempts in all.
                    if (success || count > retryCount || !NetworkUtil.isNetworkAvailable()) {
                        break;
                    }
                    count++;
                    try {
                        // Waits one second between attempts. If the sleep is interrupted, continue
                        // skips the check below and retries at once.
                        Thread.sleep(1000L);
                    } catch (Exception e) {
                        e.printStackTrace();
                        continue;
                    }
                    // 等待后再次确认是否还能重试
                    if (count > retryCount || !NetworkUtil.isNetworkAvailable()) {
                        break;
                    }
                }
                if (callback != null) {
                    // success is reassigned inside the loop, so it is copied into a final local
                    // for the posted Runnable.
                    final boolean succeeded = success;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (succeeded) {
                                callback.onSuccess();
                            } else {
                                callback.onFailure();
                            }
                        }
                    });
                }
            }
        });
    }


    /**
     * 仅在文件不存在时下载
     *
     * @param urlStr    文件远程地址，为空时不做任何处理
     * @param fileName  保存到本地的文件名
     * @param callback  下载结果回调
     * */
    public static void downloadIfMissing(final String urlStr, final String fileName, final Callback callback) {
        // A null or empty URL does nothing, and the callback is never called.
        if (!TextUtils.isEmpty(urlStr)) {
            File file = new File(fileName);
            // An existing non-empty file counts as success, and onSuccess runs at once on the
            // caller's thread rather than being posted. A zero-length file is downloaded again.
            if (file.exists() && file.length() > 0) {
                if (callback != null) {
                    callback.onSuccess();
                }
                return;
            }

            executor.execute(new Runnable() {
                @Override
                public void run() {
                    final boolean isSuccess = download(urlStr, fileName);
                    if (callback != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (isSuccess) {
                                    if (callback != null) {
                                        callback.onSuccess();
                                    }
                                } else {
                                    if (callback != null) {
                                        callback.onFailure();
                                    }
                                }
                            }
                        });
                    }
                }
            });
        }
    }
}
