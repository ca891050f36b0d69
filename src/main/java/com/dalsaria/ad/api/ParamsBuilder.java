package com.dalsaria.ad.api;

import java.util.Map;

/**
 * Final form of the parameters of an ad server request; they are sent as they are.
 */
public final class ParamsBuilder {
    private ParamsBuilder() {
    }

    /**
     * Returns the same map, so later changes to it reach the request.
     */
    public static Map<String, String> buildParams(Map<String, String> params) {
        return params;
    }
}
