/*
 * Key-based parameter lookup whose generic get returns whatever type the caller casts it to, so a
 * wrong type shows up as a ClassCastException at the caller. EMPTY_PARAMS answers null for every
 * key, and MapParamSource adapts a Map.
 */
package com.seltatro.rtvsdk.common;

import java.util.Map;

// 参数源
public interface ParamSource {

    ParamSource EMPTY_PARAMS = new ParamSource() {
        @Override
        public <T> T get(String key) throws ParamException {
            return null;
        }
    };

    <T extends Object> T get(String key) throws ParamException;

    final class MapParamSource {
        // 由Map构造ParamSource
        public static ParamSource of(final Map<String, Object> params) {
            return new ParamSource() {
                @Override
                public Object get(String key) throws ParamException {
                    // The map is read on each call, so later changes to it are seen; a missing key
                    // gives null, not ParamException.
                    return params.containsKey(key) ? params.get(key) : null;
                }
            };
        }
    }

    // 参数异常
    class ParamException extends Exception
    {
        private final String key;

        public ParamException(String key) {
            this.key = key;
        }

        public String getKey() {
            return this.key;
        }
    }

}
