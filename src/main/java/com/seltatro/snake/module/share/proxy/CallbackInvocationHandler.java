/*
 * Sits between a plugin callback object and a ShareCallback. On each call it first reports the
 * first two arguments as (code, info) and then forwards the same call to the target, so the plugin
 * still sees its own object run.
 */
package com.seltatro.snake.module.share.proxy;

import android.util.Log;

import com.seltatro.snake.module.share.callback.ShareCallback;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class CallbackInvocationHandler implements InvocationHandler {

    private Object target;
    private ShareCallback callback;

    public CallbackInvocationHandler(Object target, ShareCallback callback) {
        this.target = target;
        this.callback = callback;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {

        // Report the (code, info) arguments to the callback, then delegate to the real proxy object
        if(args != null && args.length > 0){
            try {
                // A first argument that is not an Integer, or a call with only one argument,
                // throws here. The catch below absorbs it, so the callback is skipped but the call
                // is still forwarded.
                int code = (Integer) args[0];
                String info = (String) args[1];

                Log.i("999","---->BaseInvokeHandler invoke code=" + code + " info=" + info);

                if(callback != null){
                    callback.onResult(code,info);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Runs on every call, including calls with null or empty args. An exception thrown by the
        // target comes back wrapped in InvocationTargetException.
        return method.invoke(target,args);
    }
}
