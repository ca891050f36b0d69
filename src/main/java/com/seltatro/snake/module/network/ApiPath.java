package com.seltatro.snake.module.network;

import com.seltatro.snake.rtv.MetaData;

/**
 * The account API's base address, from the manifest meta-data "AccountApiUrl" (ends with "/").
 */
public class ApiPath {
    /**
     * Empty when the meta-data is missing; request URLs then hold only the path.
     */
    public static String baseUrl = MetaData.getMetaData().getString("AccountApiUrl", "");
}
