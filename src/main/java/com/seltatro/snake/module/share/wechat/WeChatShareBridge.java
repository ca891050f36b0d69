/*
 * Routes WeChat login, sharing and reply handling to a plugin share class loaded from a dex file.
 * Every call looks up the class and a static method by name and invokes it. share picks between
 * the web-page and image paths from WeChatShareInfo.shareType. handleResponse gives the plugin a
 * proxied callback, so ShareCallback receives the result code and message. Reflection failures are
 * caught and printed, so the callers get no error.
 */
package com.seltatro.snake.module.share.wechat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.seltatro.snake.module.share.callback.ShareCallback;
import com.seltatro.snake.module.share.proxy.CallbackInvocationHandler;

import dalvik.system.DexClassLoader;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class WeChatShareBridge {

    /**
     * login and handleResponse both send this same tag to the plugin.
     */
    private static final String loginTag = "wx_login";

    public static final String SHARE_MODULE_CLASS_NAME = "com.wepie.dyshare.share.ShareApi";
    public static final String CALL_BACK_PROXY_CLASS_NAME = "com.wepie.dyshare.callback.CallbackProxy";

    public static void login(Context context, DexClassLoader dexClassLoader){
        try {
            Class<?> clazz = dexClassLoader.loadClass(SHARE_MODULE_CLASS_NAME);
            Method method = clazz.getMethod("", Context.class,String.class,String.class);
            // The plugin method is static, so the receiver is null, and the login tag goes in the
            // last String slot.
            method.invoke(null, context, "",loginTag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void share(Context context, DexClassLoader dexClassLoader,WeChatShareInfo shareInfo){
        // shareInfo must be non-null, because this read is outside any try. Only TYPE_WEB takes
        // the web path; TYPE_IMAGE and any other value go to shareImage.
        if(shareInfo.shareType == WeChatShareInfo.TYPE_WEB){
            WeChatShareBridge.shareWebPage(context,dexClassLoader,shareInfo);
        }else{
            WeChatShareBridge.shareImage(context,dexClassLoader,shareInfo);
        }
    }

    public static void shareWebPage(Context context, DexClassLoader dexClassLoader,WeChatShareInfo shareInfo){

        try {
            Class<?> clazz = dexClassLoader.loadClass(SHARE_MODULE_CLASS_NAME);
            // The parameter types must match the plugin signature in order: appId, isTimeline,
            // title, description, text, thumbnail, then scene as a primitive int.
            Method method = clazz.getMethod("sendWebToWx", Context.class,String.class,boolean.class,String.class,String.class,String.class,Bitmap.class,int.class);
            method.invoke(null, context, shareInfo.appId,
                    shareInfo.isTimeline,
                    shareInfo.title,
                    shareInfo.description,
                    shareInfo.text,
                    shareInfo.thumbnail,
                    shareInfo.scene);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void shareImage(Context context, DexClassLoader dexClassLoader,WeChatShareInfo shareInfo){

        try {
            Class<?> clazz = dexClassLoader.loadClass(SHARE_MODULE_CLASS_NAME);
            // Only appId, isTimeline and image are passed; the title, text and thumbnail fields
            // are not used on this path.
            Method method = clazz.getMethod("", Context.class,String.class,boolean.class,Bitmap.class);
            method.invoke(null, context, shareInfo.appId,
                    shareInfo.isTimeline,
                    shareInfo.image);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void handleResponse(Context context, String shareTag, DexClassLoader dexClassLoader, Intent data, ShareCallback callback) {

        try {
            Class<?> callbackProxyClazz = dexClassLoader.loadClass(CALL_BACK_PROXY_CLASS_NAME);
            Class<?> clazz = dexClassLoader.loadClass(SHARE_MODULE_CLASS_NAME);
            Method method = clazz.getMethod("handleWXResp", Context.class,String.class,String.class,Intent.class,Object.class);

            Object proxyObject = callbackProxyClazz.newInstance();
            // A new plugin callback object and proxy are built on every call, so no callback state
            // carries over between responses.
            Object cproxy = Proxy.newProxyInstance(proxyObject.getClass().getClassLoader(),proxyObject.getClass().getInterfaces(),new CallbackInvocationHandler(proxyObject,callback));

            // The plugin receives both the caller's shareTag and the fixed loginTag with the reply
            // intent.
            method.invoke(null,context,shareTag,loginTag,data,cproxy);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
