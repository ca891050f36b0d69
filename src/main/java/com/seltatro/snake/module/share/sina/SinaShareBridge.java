/*
 * Calls the plugin share class by reflection to post to Weibo and to decode its reply. share
 * returns whether the plugin accepted the post. handleResponse wraps a fresh plugin callback
 * object in CallbackInvocationHandler, so the caller's ShareCallback sees the (code, info) result.
 */
package com.seltatro.snake.module.share.sina;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.seltatro.snake.module.share.callback.ShareCallback;
import com.seltatro.snake.module.share.proxy.CallbackInvocationHandler;

import dalvik.system.DexClassLoader;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class SinaShareBridge {

    public static final String SHARE_MODULE_CLASS_NAME = "com.wepie.dyshare.share.ShareApi";
    public static final String CALL_BACK_PROXY_CLASS_NAME = "com.wepie.dyshare.callback.CallbackProxy";

    public static boolean share(Activity activity, DexClassLoader loader, String tag, String shareText, Bitmap shareIcon){

        boolean ret = false;
        try {
            Class<?> clazz = loader.loadClass(SHARE_MODULE_CLASS_NAME);
            Method method = clazz.getMethod("", Activity.class,String.class,String.class,Bitmap.class);
            // Unboxes the plugin's Boolean result; a null result throws and leaves ret false.
            ret = (boolean) method.invoke(null, activity, tag, shareText, shareIcon);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This is false whenever loading, lookup or invocation fails, and callers treat that the
        // same as a refused share.
        return ret;
    }

    public static void handleResponse(Activity activity, DexClassLoader loader, String tag, Intent intent, ShareCallback callback){

        try {
            Class<?> callbackProxyClazz = loader.loadClass(CALL_BACK_PROXY_CLASS_NAME);
            Class<?> clazz = loader.loadClass(SHARE_MODULE_CLASS_NAME);
            Method method = clazz.getMethod("handleSinaResp", Activity.class,String.class,Intent.class,Object.class);

            Object proxyObject = callbackProxyClazz.newInstance();
            // The proxy implements the same interfaces as the plugin's callback object, so the
            // plugin can use it as its own type. Every call is reported to callback and then
            // forwarded to proxyObject.
            Object cproxy = Proxy.newProxyInstance(proxyObject.getClass().getClassLoader(),proxyObject.getClass().getInterfaces(),new CallbackInvocationHandler(proxyObject,callback));

            // The null receiver means handleSinaResp must be static in the plugin class.
            method.invoke(null,activity,tag,intent,cproxy);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
