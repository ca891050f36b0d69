/*
 * Unchecked exception that carries an int code; the game module fills it with string resource IDs
 * such as R.string.err_not_logined.
 */
package com.seltatro.rtvsdk.common;

// 带错误码的异常
public class CodedException extends RuntimeException
{
    private final int code; // 错误码(字符串资源ID)

    public CodedException(int code) {
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }

}
