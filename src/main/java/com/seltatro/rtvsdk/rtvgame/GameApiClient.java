/*
 * Posts form-encoded requests to a game server and turns its JSON replies into callback results,
 * keeping a per-device uuid and a login session between calls. Each request becomes an
 * ApiRequestTask on one single-thread executor, so requests run one after another off the caller's
 * thread, and callbacks for sent requests fire on that executor thread. login sends OS, package
 * and device details, stores the returned uuid in the shared PrefsStore preferences and keeps the
 * session in memory, and later requests carry that session. callGameApi adds the uuid, game id and
 * login channel to every call, and failed attempts are retried up to three tries in total.
 */
package com.seltatro.rtvsdk.rtvgame;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.seltatro.rtvsdk.common.ResultCallback;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * This class used to access the game server's api.
 */
public final class GameApiClient {
    
    /**
     * Joined directly with API paths such as "game/login", so a base URL needs its trailing slash.
     */
    private static final String DEFAULT_BASE_URL = "https://game.example/";
    
    private static final String TAG = GameApiClient.class.getSimpleName();

    private static final String USER_UUID_KEY = "user_uuid";

    /**
     * One worker thread runs every request in submission order; a retry is resubmitted to the back
     * of this queue, so requests queued meanwhile run before it.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private String serverUrl;
    /**
     * Device id kept under USER_UUID_KEY; the constructors load it, and login replaces it when the
     * server returns a different one.
     */
    private String uuid;
    /**
     * Only a successful login sets this, and it is kept in memory, so a new client starts without
     * a session even when a uuid is stored.
     */
    private String sessionId;
    /**
     * Remembered from the last login call and added to every callGameApi request once set.
     */
    private String channel;
    private String proxyHost;
    /**
     * A port of 0 disables the proxy even when a host is set.
     */
    private int proxyPort;

    public GameApiClient(Context context, String serverUrl) {
        // Reads the same PrefsStore preferences that login writes, so the uuid survives across
        // client instances and app restarts; PrefsStore needs a non-null context here on first
        // use.
        SharedPreferences prefs = PrefsStore.getInstance(context).getPreferences();
        if (prefs.contains(USER_UUID_KEY)) {
            uuid = prefs.getString(USER_UUID_KEY, null);
        }
        this.serverUrl = serverUrl;
    }

    /**
     * Same as the two-argument constructor, plus an HTTP proxy used for every request.
     */
    public GameApiClient(Context context, String serverUrl, String host, int port) {
        SharedPreferences prefs = PrefsStore.getInstance(context).getPreferences();
        if (prefs.contains(USER_UUID_KEY)) {
            uuid = prefs.getString(USER_UUID_KEY, null);
        }
        this.serverUrl = serverUrl;
        setProxy(host, port);
    }

    public GameApiClient(Context context) {
        this(context, DEFAULT_BASE_URL);
    }

    /**
     * Read when each task runs, so a change applies to requests that have not started yet.
     */
    public void setProxy(String host, int port) {
        proxyHost = host;
        proxyPort = port;
    }

    /**
     * User login
     */
    public void login(final Context context, final String gameId, final String channel, Map<String, String> extraParams, final ResultCallback callback) {
        // Builds the JSON "detail" parameter and sends it with the game id, channel and any stored
        // uuid to "game/login". Any exception while building the request, such as the package
        // lookup failing, is reported right away with false as the result.
        try {
            JSONObject version = new JSONObject();
            version.put("release", Build.VERSION.RELEASE);
            version.put("codename", Build.VERSION.CODENAME);
            version.put("sdk", Build.VERSION.SDK_INT);
            // add device and version
            PackageManager pm = context.getPackageManager();
            PackageInfo pInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            JSONObject game = new JSONObject();
            game.put("version", pInfo.versionName);
            game.put("versioncode", pInfo.versionCode);
            game.put("package", pInfo.packageName);
            game.put("firstinstall", formatHttpDate(pInfo.firstInstallTime));
            game.put("lastupdate", formatHttpDate(pInfo.lastUpdateTime));
            game.put("installlocation", pInfo.installLocation);
            JSONObject build = new JSONObject();
            build.put("device", Build.DEVICE);
            build.put("brand", Build.BRAND);
            build.put("host", Build.HOST);
            build.put("manufacturer", Build.MANUFACTURER);
            build.put("model", Build.MODEL);
            build.put("product", Build.PRODUCT);
            build.put("user", Build.USER);
            build.put("fingerprint", Build.FINGERPRINT);
            build.put("serial", Build.SERIAL);
            build.put("version", version);
            JSONObject detail = new JSONObject();
            detail.put("build", build);
            detail.put("game", game);
            detail.put("channel", channel);
            // set params
            Map<String, String> params = new HashMap<String, String>();
            if (uuid != null) {
                params.put("uuid", uuid);
            }
            params.put("detail", detail.toString());
            params.put("game", gameId);
            params.put("channel", channel);
            // Set before the request completes, so the channel is kept even if this login fails.
            this.channel = channel;
            if (extraParams != null) {
                // Applied last, so extra parameters can override uuid, detail, game or channel.
                params.putAll(extraParams);
            }
            enqueue("game/login", params, new ResultCallback() {

                @Override
                public <T> void complete(T result, Exception exception) {
                    // Runs on the executor thread after retries are spent; success needs result
                    // "done" and the same game id echoed back, otherwise false plus a parse error
                    // is reported.
                    if (result instanceof JSONObject) {
                        JSONObject json = (JSONObject) result;
                        if (json != null) {
                            // the response carries the session, so only its result is logged
                            Log.d(TAG, "login result: " + json.optString("result"));
                            String tempResult = json.optString("result");
                            String tempGame = json.optString("game");
                            if ("done".equals(tempResult) && gameId.equals(tempGame)) {
                                // store uuid to preference
                                if (uuid == null || !uuid.equals(json.optString("uuid"))) {
                                    uuid = json.optString("uuid");
                                    SharedPreferences prefs = PrefsStore.getInstance(context).getPreferences();
                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putString(USER_UUID_KEY, uuid);
                                    editor.commit();
                                }
                                sessionId = json.optString("session");
                                // optJSONObject yields null when "additional" is missing or not an
                                // object, so the callback may get null as a successful result.
                                JSONObject additional = json.optJSONObject("additional");
                                callback.complete(additional, null);
                            } else {
                                callback.complete(false, new RuntimeException("result parse error"));
                            }
                        }
                    } else if (result instanceof String) {
                        // A body that was not JSON reaches here as its raw text with no exception.
                        callback.complete(result, exception);
                    } else {
                        // A failed request arrives with a null result, so the caller gets false
                        // plus the last error.
                        callback.complete(false, exception);
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "login", e);
            callback.complete(false, e);
        }
    }

    /**
     * Check is user login
     * 
     * @return User transaction session is valid
     */
    public boolean isLoggedIn() {
        // True only after a successful login in this instance, since the session is never
        // persisted.
        return uuid != null && sessionId != null;
    }

    /**
     * Call API in the game backend
     * 
     * @param gameId
     *            game id
     * @param api
     *            API name
     * @param params
     *            API params
     * @param callback
     *            receives the result
     */
    public void callGameApi(String gameId, String api, Map<String, String> params, ResultCallback callback) {
        // Copies the caller's map so it is never changed; uuid, game and channel are put
        // afterwards and override caller entries with those keys, and uuid is put even when it is
        // null.
        Map<String, String> map = new HashMap<String, String>();
        if (params != null) {
            map.putAll(params);
        }
        map.put("uuid", uuid);
        map.put("game", gameId);
        if (channel != null) {
            map.put("channel", channel);
        }
        enqueue(api, map, callback);
    }

    private void enqueue(String api, Map<String, String> params, ResultCallback callback) {
        // Three attempts in total: a task created with 3 retries that fails is resubmitted with 2,
        // then 1, and the third failure goes to the caller.
        executor.submit(new ApiRequestTask(api, params, callback, 3));
    }


    class ApiRequestTask implements Runnable {

        final String path;
        final Map<String, String> params;
        final ResultCallback callback;

        /**
         * Wraps the caller's callback so that any result carrying an exception is retried while
         * retries is above 1; results without an exception, including a "failed" server result,
         * are delivered at once.
         */
        ApiRequestTask(final String api, final Map params, final ResultCallback cb, final int retries) {
            path = api;
            this.params = params;
            callback = new ResultCallback() {
                @Override
                public <T> void complete(T result, Exception e) {
                    if (retries > 1 && e != null) {
                        Log.e(TAG, "call api - " + path + " failed: ", e);
                        executor.submit(new ApiRequestTask(api, params, cb, retries - 1));
                    } else {
                        cb.complete(result, e);
                    }
                }
            };
            Log.d(TAG, "call api - " + api + " remain " + retries + " times");
        }

        @Override
        public void run() {
            // Builds "key=value&" pairs, then appends the session: game=g1 with session s gives
            // "game=g1&session=s", and without a session the body keeps a trailing "&". HashMap
            // iteration order decides the pair order.
            StringBuffer requestData = new StringBuffer();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                requestData.append(urlEncode(entry.getKey())).append("=").append(urlEncode(entry.getValue())).append("&");
            }
            if (sessionId != null) {
                requestData.append("session=").append(urlEncode(sessionId));
            }
            byte[] data = requestData.toString().getBytes();
            try {
                HttpURLConnection urlConnection;
                if (proxyHost != null && proxyPort != 0) {
                    Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort));
                    urlConnection = (HttpURLConnection) new URL(serverUrl + path).openConnection(proxy);
                } else {
                    urlConnection = (HttpURLConnection) new URL(serverUrl + path).openConnection();
                }
                urlConnection.setRequestMethod("POST");
                // Connect and read each wait up to 30 seconds; a timeout throws, is caught below
                // and so triggers a retry.
                urlConnection.setConnectTimeout(30000);
                urlConnection.setReadTimeout(30000);
                urlConnection.setDoOutput(true);
                OutputStream out = urlConnection.getOutputStream();
                if (out != null) {
                    out.write(data);
                    // An HTTP error status makes getInputStream throw, which is caught below and
                    // retried like any other exception.
                    String result = readFully(urlConnection.getInputStream());
                    try {
                        JSONObject json = new JSONObject(result);
                        // "done" and "failed" results, and JSON without a "result" key, are all
                        // delivered as the JSON object with no exception; any other result value
                        // becomes an exception and is therefore retried.
                        if (json.has("result")) {
                            String tempResult = json.optString("result");
                            if ("done".equals(tempResult)) {
                                callback.complete(json, null);
                            } else if ("failed".equals(tempResult)) {
                                callback.complete(json, null);
                            } else {
                                callback.complete(null, new RuntimeException("server result fail: " + tempResult));
                            }
                        } else {
                            callback.complete(json, null);
                        }
                    } catch (Exception e) {
                        // A body that is not a JSON object is delivered as its raw string, without
                        // an exception and without a retry.
                        callback.complete(result, null);
                    }
                } else {
                    callback.complete(null, new RuntimeException("httpURLConnection outputstream is null"));
                }
            } catch (Exception e) {
                callback.complete(null, e);
            }
        }
    }

    // form-encodes a request value; a null value is sent as "null"
    private static String urlEncode(String value) {
        try {
            // UTF-8 is a charset every Java platform must support, so the raw-text fallback below
            // is not expected to run.
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }

    private String formatHttpDate(long timestamp) {
        Date date = new Date(timestamp);
        // A new formatter per call keeps it unshared between threads; it uses the device's default
        // time zone, English day and month names, and slashes between day, month and year.
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd/MMM/yyyy HH:mm:ss z", Locale.US);
        return format.format(date);
    }

    private String readFully(InputStream in) throws Exception {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        byte[] temp = new byte[1024];
        int readLen = -1;
        // Copies in 1024-byte chunks until read returns -1 at end of stream; both streams are then
        // closed and the bytes decoded as UTF-8.
        while ((readLen = in.read(temp)) != -1) {
            stream.write(temp, 0, readLen);
        }

        byte[] data = stream.toByteArray();
        stream.close();
        in.close();
        return new String(data, "UTF-8");
    }
}
