/*
 * Checks that SdkParamStore answers get(key) from several sources: the context itself under
 * "context", configured values such as the game id and proxy port, and pay values from
 * setPayParams. Those come back as strings, so amount 6 gives "6".
 */
package com.seltatro.snake.rtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SdkParamStoreTest {
    @Test
    public void readsContextSetParamsServerAndManifestMetaData() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SdkParamStore store = new SdkParamStore(app);
        assertSame(app, store.get("context"));
        assertEquals("snake", store.get("com.seltatro.gameid"));
        assertEquals("18080", store.get("RTVGameApiProxyPort"));
        store.setPayParams("energy", 6, "x");
        assertEquals("6", store.get("com.seltatro.amount"));
        assertEquals("dalsaria", store.get("com.seltatro.method"));
    }
}
