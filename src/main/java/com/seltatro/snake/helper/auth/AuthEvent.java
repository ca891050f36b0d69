/*
 * Shared string constants that name authentication-related events.
 */
package com.seltatro.snake.helper.auth;

public class AuthEvent {
    public static final String SID_ERROR = "sid_error";/**后台返回sid错误*/
    public static final String WX_AUTH_SUCCESS = "wx_auth_success";/**微信授权成功的event*/
}
