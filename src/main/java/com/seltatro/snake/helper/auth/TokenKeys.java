/*
 * Holds the string key that names the access token value.
 */
package com.seltatro.snake.helper.auth;

public class TokenKeys {
    public static final String ACCESS_TOKEN = "access_token";
}
