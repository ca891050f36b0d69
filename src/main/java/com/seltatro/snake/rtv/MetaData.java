/*
 * Holds the manifest meta-data bundle in a static field; any read before it is set gets a fresh
 * empty bundle.
 */
package com.seltatro.snake.rtv;

import android.os.Bundle;

public class MetaData {
    private static Bundle metaData;

    public static void setMetaData(Bundle metaData) {
        MetaData.metaData = metaData;
    }

    public static Bundle getMetaData() {
        return metaData != null ? metaData : new Bundle();
    }
}
