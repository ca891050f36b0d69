/*
 * Starts a payment through classes loaded from a plugin dex at runtime. It builds an order info
 * object from PayConfig and a generated order id, then calls a static plugin entry point. The
 * result comes back through a proxy that implements the plugin's callback interfaces and routes
 * through CallbackInvocationHandler. Every failure, from a missing class to an error thrown by the
 * plugin, is caught and printed, and the caller gets no signal back.
 */
package com.seltatro.snake.module.payment;

import android.app.Activity;
import android.util.Log;

import com.seltatro.snake.module.share.callback.ShareCallback;
import com.seltatro.snake.module.share.proxy.CallbackInvocationHandler;

import dalvik.system.DexClassLoader;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.security.SecureRandom;

public class PaymentLauncher {

    public static void startPayment(DexClassLoader dexClassLoader, Activity context){
        try {
            Class<?> clazz = dexClassLoader.loadClass("com.wepie.dyshare.oop.Ap");
            Class<?> callbackProxyClazz = dexClassLoader.loadClass("com.wepie.dyshare.callback.CallbackProxy");
            Class<?> infoClazz = dexClassLoader.loadClass("com.wepie.dyshare.oop.ABSInfo");

            // invoke is later called with a null receiver, so this has to be a static method
            // taking an Activity and two Object arguments.
            Method method = clazz.getMethod("", Activity.class,Object.class,Object.class);
            // The eight String parameters are positional, so the argument order at the newInstance
            // call below must match the plugin constructor exactly.
            Constructor<?> infoCon = infoClazz.getConstructor(String.class,String.class,String.class,String.class,String.class,String.class,String.class,String.class);

            // nextInt(1000000) gives 0 to 999999 with no zero padding, so 42 gives "1234abcd42"
            // and the id length varies from 9 to 14 characters.
            String orderId = "1234abcd" + new SecureRandom().nextInt(1000000);
            String url = PayConfig.notifyUrl;
            Log.i("999","------>AP_NOTIFY_URL=" + PayConfig.notifyUrl + " order_id=" + orderId);

            Object info = infoCon.newInstance(orderId,"name","body","0.01",PayConfig.partnerId,PayConfig.sellerAccount,url,PayConfig.privateKey);
            // newInstance needs an accessible no-argument constructor on the plugin class,
            // otherwise it throws and the catch below handles it.
            Object callbackProxyObj = callbackProxyClazz.newInstance();

            method.invoke(null, context, info,
                    Proxy.newProxyInstance(callbackProxyObj.getClass().getClassLoader(),callbackProxyObj.getClass().getInterfaces(),
                            new CallbackInvocationHandler(callbackProxyObj, new ShareCallback() {
                                // This callback ignores its arguments, so the handler's log line
                                // is the only trace of the payment result.
                                @Override
                                public void onResult(int code, String info) {
                                }
                            })));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
