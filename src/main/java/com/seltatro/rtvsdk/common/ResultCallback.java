/*
 * Receives the outcome of an asynchronous call as a result or an exception; NO_OP_CALLBACK ignores
 * results and rethrows any exception wrapped in a RuntimeException.
 */
package com.seltatro.rtvsdk.common;

// 结果回调
public interface ResultCallback {

    ResultCallback NO_OP_CALLBACK = new ResultCallback() {
        @Override
        public <T> void complete(T result, Exception e) {
            if (e != null) {
                throw new RuntimeException(e);
            }
        }
    };

    <T> void complete(T result, Exception e);
}
