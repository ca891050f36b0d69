/*
 * Drives the launch screen under Robolectric against the local account and game servers and checks
 * where it leads. Each test builds LoadingActivity, polls with waitFor until its background
 * requests have answered on the main looper, and then reads the intent it started. One test
 * follows the success path into HomeActivity. The other forces an account error, checks the error
 * page, and retries once the normal routes are back.
 */
package com.seltatro.snake.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.seltatro.snake.R;
import com.seltatro.snake.module.user.UserSession;
import com.seltatro.standin.AccountServer;
import com.seltatro.standin.GameServer;
import com.seltatro.standin.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

    @Before
    public void setUp() {
        // Both servers start before every test, so each test begins with the normal routes even
        // after a test that overrode one.
        AccountServer.start();
        GameServer.start();
    }

    /** Runs the main looper (its clock too) while the app's background requests answer. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 600 times. That is up to about 12 s of real sleep and 30 s of looper clock
        // (600 × 50 ms), so delayed posts and timers fire too. The final assert fails the test if
        // the condition never held.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(condition.getAsBoolean());
    }

    static Intent nextStarted(LoadingActivity loading) throws InterruptedException {
        // Peeking leaves the queue untouched until an intent exists, and only then is it taken
        // off.
        waitFor(() -> shadowOf(loading).peekNextStartedActivity() != null);
        return shadowOf(loading).getNextStartedActivity();
    }

    @Test
    public void launchReachesHomeWithNameAndEnergy() throws Exception {
        LoadingActivity loading = Robolectric.setupActivity(LoadingActivity.class);
        Intent home = nextStarted(loading);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(loading.isFinishing());

        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        // The expected nickname comes from the server's record for the session's uid, so the check
        // holds whatever name the server assigned.
        GameServer.User user = GameServer.users.get(UserSession.getCurrentUser().uid);
        TextView name = activity.findViewById(R.id.home_nickname_tx);
        TextView energy = activity.findViewById(R.id.home_energy_tx);
        assertEquals(user.json().getString("nickname"), name.getText().toString());
        assertEquals("5/5", energy.getText().toString());
    }

    @Test
    public void failedLoadShowsErrorPageAndRetryRecovers() throws Exception {
        // Every request under /account/ now answers code 500 with this message, which the error
        // page must show as it is.
        StandIn.route("/account/", (exchange, p) -> "{\"code\":500,\"message\":\"服务器维护中\"}");
        LoadingActivity loading = Robolectric.setupActivity(LoadingActivity.class);
        View error = loading.findViewById(R.id.loading_error_container);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("服务器维护中", ((TextView) loading.findViewById(R.id.loading_error_tx)).getText().toString());
        assertTrue(loading.findViewById(R.id.loading_retry_bt).isFocused());

        // Starting the account server again restores its normal answers, so the retry can succeed.
        AccountServer.start();
        loading.findViewById(R.id.loading_retry_bt).performClick();
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(HomeActivity.class.getName(), nextStarted(loading).getComponent().getClassName());
    }
}
