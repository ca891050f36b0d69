/*
 * Builds RtvSdk over a plain activity and checks two forwards: purchase starts DalsaRiaPayActivity
 * for a result with request code 102, and confirmExit answers true to its callback.
 */
package com.seltatro.rtvsdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.dalsaria.dangbeipaysdknew.DalsaRiaPayActivity;
import com.seltatro.rtvsdk.common.ResultCallback;
import com.seltatro.snake.rtv.SdkParamStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class RtvSdkTest {
    @Test
    public void loadsTheManifestModuleAndForwardsPurchaseAndConfirmExit() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        RtvSdk sdk = new RtvSdk(activity, new SdkParamStore(activity));
        // NO_OP_CALLBACK ignores the purchase outcome; only the started intent is checked.
        sdk.purchase(new SdkParamStore(activity), ResultCallback.NO_OP_CALLBACK);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(DalsaRiaPayActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(102, started.requestCode);

        // A one-element array lets the anonymous callback hand its result out; the assert right
        // after the call needs confirmExit to answer before it returns.
        final Object[] answer = new Object[1];
        sdk.confirmExit(new SdkParamStore(activity), new ResultCallback() {
            @Override
            public <T> void complete(T result, Exception e) {
                answer[0] = result;
            }
        });
        assertEquals(true, answer[0]);
    }
}
