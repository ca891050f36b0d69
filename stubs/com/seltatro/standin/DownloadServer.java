package com.seltatro.standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

/**
 * Stand-in for the download servers, which cannot be had: the share/login plugin jar that PluginManager
 * downloads (built from the plugin stand-in classes com.wepie.dyshare.*) with its info as PluginHandler
 * reads it (plugin_url, md5), and the update check UpdateManager posts (path of its UPGRADE_URL) with the
 * apk it offers. The app is sent here by those answers and by the stand-in account API.
 */
public final class DownloadServer {
    public static final String PLUGIN_URL = StandIn.BASE + "download/wpshare5.jar";
    public static final String APK_URL = StandIn.BASE + "download/snake.apk";
    private static final String[] PLUGIN_CLASSES = {"com/wepie/dyshare/share/ShareApi.class",
            "com/wepie/dyshare/callback/CallbackProxy.class", "com/wepie/dyshare/callback/ResultListener.class"};
    private static final byte[] APK = "snake 1.2.3 (stand-in apk)".getBytes(StandardCharsets.UTF_8);
    /** The version the update check offers; null answers "no update". */
    public static volatile String newVersion = "1.2.3";
    private static byte[] plugin;

    private DownloadServer() {
    }

    public static synchronized void start() {
        StandIn.route("/api/upgrade/", (exchange, params) -> "{\"code\":200,\"result\":{\"hasUpdate\":" + (newVersion != null)
                + ",\"force\":false,\"versionName\":\"" + newVersion + "\",\"url\":\"" + APK_URL + "\",\"fileHash\":\""
                + etag(APK) + "\",\"desc\":\"新版本 " + newVersion + "\"}}");
        try {
            StandIn.server().removeContext("/download/");
        } catch (IllegalArgumentException ignored) {
        }
        StandIn.server().createContext("/download/", DownloadServer::download);
    }

    /** The plugin info as the account API answers it: {"data":{"plugin_url","md5"}}. */
    public static String pluginInfo() throws Exception {
        byte[] md5 = MessageDigest.getInstance("MD5").digest(plugin());
        return "{\"code\":200,\"data\":{\"plugin_url\":\"" + PLUGIN_URL + "\",\"md5\":\""
                + Base64.getUrlEncoder().encodeToString(md5) + "\"}}";
    }

    private static void download(HttpExchange exchange) throws java.io.IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] out = path.endsWith(".jar") ? plugin() : path.endsWith(".apk") ? APK : null;
        exchange.sendResponseHeaders(out == null ? 404 : 200, out == null ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            if (out != null) os.write(out);
        }
    }

    /** A jar of the plugin stand-in's classes. */
    static synchronized byte[] plugin() throws java.io.IOException {
        if (plugin == null) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (JarOutputStream jar = new JarOutputStream(bytes)) {
                for (String name : PLUGIN_CLASSES) {
                    JarEntry entry = new JarEntry(name);
                    entry.setTime(0);
                    jar.putNextEntry(entry);
                    try (InputStream in = DownloadServer.class.getClassLoader().getResourceAsStream(name)) {
                        in.transferTo(jar);
                    }
                }
            }
            plugin = bytes.toByteArray();
        }
        return plugin;
    }

    /** The Qiniu-style etag of a file under 4 MB: 0x16 then its SHA-1, URL-safe Base64. */
    private static String etag(byte[] data) throws Exception {
        byte[] sha = MessageDigest.getInstance("SHA-1").digest(data);
        byte[] tagged = new byte[sha.length + 1];
        tagged[0] = 0x16;
        System.arraycopy(sha, 0, tagged, 1, sha.length);
        return Base64.getUrlEncoder().encodeToString(tagged);
    }
}
