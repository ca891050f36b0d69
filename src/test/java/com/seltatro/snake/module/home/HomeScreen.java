package com.seltatro.snake.module.home;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.dalsaria.dangbeipaysdknew.DalsaRiaPayActivity;
import com.seltatro.snake.R;
import com.seltatro.snake.activity.HomeActivity;
import com.seltatro.snake.activity.LoadingActivity;
import com.seltatro.standin.AccountServer;
import com.seltatro.standin.GameServer;
import com.seltatro.standin.PagesServer;
import com.seltatro.standin.PayServer;
import com.seltatro.standin.StandIn;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

/** Home after the login chain, for the tests of its pages: Home's buttons and the keys, on the dialog shown or else the activity. */
public final class HomeScreen {
    public final HomeActivity home;

    private HomeScreen(HomeActivity home) {
        this.home = home;
    }

    public static HomeScreen open() {
        AccountServer.start();
        GameServer.start();
        PagesServer.start();
        PayServer.start();
        LoadingActivity loading = Robolectric.setupActivity(LoadingActivity.class);
        // Loading ends the login chain by starting Home. That intent is used to build Home.
        waitFor(() -> shadowOf(loading).peekNextStartedActivity() != null);
        Intent intent = shadowOf(loading).getNextStartedActivity();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        // The device reports Home as the running task (RTVHelper.isAppOnTop lets dialogs show).
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(home, HomeActivity.class);
        shadowOf((ActivityManager) home.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        idle();
        return new HomeScreen(home);
    }

    /** Runs the main looper (its clock too) while the app's background requests answer, for up to 20 s. */
    public static void waitFor(BooleanSupplier condition) {
        // 400 rounds of idle(), each sleeping 50 ms, make the 20 s limit. Each round also moves
        // the looper clock on by 600 ms.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    public static void idle() {
        try {
            // The real sleep gives the background threads time to get their answers before the
            // looper runs the callbacks.
            Thread.sleep(50);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** Runs the steps while the stand-in answers the path with a server error (status 500). */
    public static void whileFailing(String path, Runnable steps) {
        StandIn.route(path, (exchange, p) -> {
            throw new IllegalStateException("server error");
        });
        try {
            steps.run();
        } finally {
            // The route is removed even when the steps fail. After that, the path goes unanswered
            // until its server is started again.
            StandIn.server().removeContext(path);
        }
    }

    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog counts only while it is showing. A dismissed dialog yields null, so
        // keys go to the activity.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** A view of the dialog on top, else of the activity. */
    @SuppressWarnings("unchecked")
    public <T extends View> T view(int id) {
        Dialog dialog = dialog();
        return (T) (dialog != null ? dialog.findViewById(id) : home.findViewById(id));
    }

    /** Focuses a button (of the dialog on top, else of the activity) and presses OK on it. */
    public void click(int id) {
        View view = view(id);
        // Fails here if the view cannot take focus, for example when it is hidden or on a dialog
        // that is not on top.
        assertTrue(view.requestFocus());
        press(KeyEvent.KEYCODE_DPAD_CENTER);
    }

    /**
     * Answers the pay screen that Home opened for a purchase, as the device and the user would: the
     * test marks the order paid at the pay stand-in, or else the user's "check" finds it unpaid.
     * The screen's result goes back to Home. Gives the game order.
     */
    public String pay(boolean paid) {
        ShadowActivity host = shadowOf(home);
        // Home opens the pay screen for a result, so the test waits for that request.
        waitFor(() -> host.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = host.getNextStartedActivityForResult();
        DalsaRiaPayActivity pay = Robolectric.buildActivity(DalsaRiaPayActivity.class, started.intent).setup().get();
        // The QR image appears once the pay screen has its order, so the order is ready to mark
        // paid or to check.
        waitFor(() -> ((ImageView) pay.findViewById(R.id.dalsaria_pay_qr)).getDrawable() != null);
        String order = started.intent.getStringExtra("order");
        if (paid) PayServer.markPaid(order);
        else pay.findViewById(R.id.dalsaria_pay_check).performClick();
        waitFor(pay::isFinishing);
        // Robolectric does not route the pay screen's result on its own, so it is handed to Home
        // explicitly.
        host.receiveResult(started.intent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        idle();
        return order;
    }

    public void press(int code) {
        Dialog dialog = dialog();
        // The target is chosen once, so DOWN and UP both reach the same window even if the DOWN
        // opens or closes a dialog.
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            KeyEvent event = new KeyEvent(action, code);
            if (dialog != null) dialog.dispatchKeyEvent(event);
            else home.dispatchKeyEvent(event);
        }
        idle();
    }

    /** The page shown in Home's container (RankView, RuleView, GuideView, ...), or null. */
    public View page() {
        android.view.ViewGroup container = home.findViewById(com.seltatro.snake.R.id.activity_home_container);
        // A hidden container counts as no page, even when it still has a child.
        return container.getChildCount() > 0 && container.isShown() ? container.getChildAt(0) : null;
    }
}
