/*
 * Keeps its own stack of ActivityControllers in place of a real task. open builds, sets up and
 * pushes each started activity; step sleeps and advances the looper by 20 ms, opens activities
 * started since, pops finishing ones and draws a game frame. press and show act on the top
 * activity or its dialog, and play waits for Home before running each key as a press, 50 steps and
 * a show.
 */
package com.seltatro.snake;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seltatro.snake.activity.GameActivity;
import com.seltatro.snake.activity.HomeActivity;
import com.seltatro.standin.AccountServer;
import com.seltatro.standin.AdServer;
import com.seltatro.standin.DownloadServer;
import com.seltatro.standin.GameServer;
import com.seltatro.standin.PagesServer;
import com.seltatro.standin.PayServer;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;

/**
 * The start example: the device's part from launch on. Starts the stand-in servers, opens the
 * launcher activity and each activity the app starts, presses the keys of -Dkeys (KeyEvent names,
 * comma separated), and after each step prints the screen and saves it as target/play/NN-step.png.
 * Run: mvn -q test -Dtest=Play -Dkeys=BACK,DPAD_DOWN,DPAD_CENTER,BACK
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class Play {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The head of the deque is the top activity; push, peek and pop all work there.
     */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /**
     * The top game view's renderer, cleared on each open so drawFrame looks it up again.
     */
    private GLSurfaceView.Renderer renderer;
    private int shots;

    @Test
    public void play() throws Exception {
        AccountServer.start();
        GameServer.start();
        AdServer.start();
        PayServer.start();
        DownloadServer.start();
        PagesServer.start();
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);   // a TV has no touch mode
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // Up to 1500 steps of 20 ms, about 30 s, for launch to reach Home; play goes on even if it
        // does not.
        for (int i = 0; i < 1500 && !(top() instanceof HomeActivity); i++) step();
        wait(100);   // the update check answers and its dialog opens
        show("home");
        for (String key : System.getProperty("keys", "").split(",")) {
            // Skips empty entries, an unreplaced ${...} value, and any key after the last activity
            // closed.
            if (key.trim().isEmpty() || key.startsWith("${") || stack.isEmpty()) continue;
            press(KeyEvent.keyCodeFromString("KEYCODE_" + key.trim()));
            wait(50);
            show(key.trim());
        }
    }

    private Activity top() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) throws Exception {
        // Only explicit intents can be opened, as the class is loaded from the component name.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // The previous top is paused, as when another activity covers it; it is not stopped.
        if (!stack.isEmpty()) stack.peek().pause();
        stack.push(Robolectric.buildActivity(cls, intent).setup());
        renderer = null;
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, cls);
        // The shadow ActivityManager reports this class as the single running task's top activity.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        show("open " + cls.getSimpleName());
    }

    /** 20 ms of the device: the main looper and its clock, started and finished activities, a GL frame. */
    private void step() throws Exception {
        // Real sleep lets server replies arrive on other threads; idleFor moves the looper clock
        // by the same 20 ms so timers keep pace.
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        Intent next;
        // Robolectric gives the newest start first, so when two activities start in one step the
        // older is opened last and ends on top.
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() != null) open(next);
        }
        boolean popped = false;
        // Pops finishing activities off the top until one is not finishing, so a chain of finishes
        // unwinds in one step.
        while (!stack.isEmpty() && top().isFinishing()) {
            ActivityController<? extends Activity> done = stack.pop();
            if (!(done.get() instanceof HomeActivity)) done.pause().stop().destroy();   // Home's onDestroy ends the process
            popped = true;
        }
        // The uncovered activity is resumed only when something was popped and something is left.
        if (popped && !stack.isEmpty()) {
            stack.peek().resume();
            show("back to " + top().getClass().getSimpleName());
        }
        if (top() instanceof GameActivity) drawFrame();
    }

    private void wait(int steps) throws Exception {
        for (int i = 0; i < steps && !stack.isEmpty(); i++) step();
    }

    /** Calls the game renderer the way the GL thread would (there is no EGL here). */
    private void drawFrame() throws Exception {
        View root = top().getWindow().getDecorView();
        if (renderer == null) {
            GLSurfaceView view = find(root, GLSurfaceView.class);
            // No view, or a zero width, leaves the renderer null, so the lookup repeats next step.
            if (view == null || view.getWidth() == 0) return;
            // GLSurfaceView has no public getter for its renderer, so the private field is read.
            Field field = GLSurfaceView.class.getDeclaredField("mRenderer");
            field.setAccessible(true);
            renderer = (GLSurfaceView.Renderer) field.get(view);
            if (renderer == null) return;
            // Created and changed run once per lookup, with the view's size and null GL arguments;
            // later steps only draw.
            renderer.onSurfaceCreated(null, null);
            renderer.onSurfaceChanged(null, view.getWidth(), view.getHeight());
        }
        renderer.onDrawFrame(null);
    }

    private static <T> T find(View view, Class<T> type) {
        // Depth-first, parent before children: the first match in that order is returned.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The newest dialog when it shows over the top activity, else null. */
    private Dialog dialog() {
        // Only the latest dialog is checked, so an older one still showing beneath it is missed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return null;
        Context owner = dialog.getContext();
        while (!(owner instanceof Activity) && owner instanceof ContextWrapper) owner = ((ContextWrapper) owner).getBaseContext();
        return owner == top() ? dialog : null;
    }

    /** A key goes to the top activity's dialog, else the activity; unhandled arrows move the focus. */
    private void press(int code) throws Exception {
        Dialog dialog = dialog();
        boolean toDialog = dialog != null;
        // Focus is read before dispatch, so an unhandled arrow moves on from the view focused when
        // the key arrived.
        View focus = toDialog ? dialog.getCurrentFocus() : top().getWindow().getCurrentFocus();
        boolean handled = false;
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            KeyEvent event = new KeyEvent(action, code);
            handled |= toDialog ? dialog.dispatchKeyEvent(event) : top().dispatchKeyEvent(event);
            if (action == KeyEvent.ACTION_DOWN && top() instanceof GameActivity) wait(18);   // the game steers while a key is held
        }
        // Only the four D-pad arrows give a direction; any other key gives 0 and never moves
        // focus.
        int direction = code == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP : code == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN
                : code == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT : code == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT : 0;
        // An arrow nobody handled moves focus by focusSearch from the old focus.
        if (!handled && direction != 0 && focus != null) {
            View next = focus.focusSearch(direction);
            if (next != null) next.requestFocus(direction);
        }
    }

    /** Prints the activity, the focused view and the texts shown, and saves the screen as a PNG. */
    private void show(String step) throws Exception {
        // Once all activities have closed there is nothing to print or save.
        if (stack.isEmpty()) return;
        Activity activity = top();
        Dialog dialog = dialog();
        boolean withDialog = dialog != null;
        View focus = withDialog ? dialog.getCurrentFocus() : activity.getWindow().getCurrentFocus();
        StringBuilder out = new StringBuilder("== " + step + ": " + activity.getClass().getSimpleName()
                + (withDialog ? " + dialog" : "") + ", focus " + name(focus) + "\n");
        texts(activity.getWindow().getDecorView(), out);
        if (withDialog) texts(dialog.getWindow().getDecorView(), out);
        System.out.print(out);

        View root = activity.getWindow().getDecorView();
        // A decor view not yet laid out has width 0, which cannot back a bitmap, so only the text
        // is printed.
        if (root.getWidth() == 0) return;
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (withDialog) {
            View d = dialog.getWindow().getDecorView();
            // The dialog is drawn centred: a 400x200 dialog on a 960x540 screen is offset by (280,
            // 170).
            canvas.translate((root.getWidth() - d.getWidth()) / 2f, (root.getHeight() - d.getHeight()) / 2f);
            d.draw(canvas);
        }
        File dir = new File("target/play");
        dir.mkdirs();
        // The count is incremented first and each run of other characters becomes one underscore:
        // the third shot of "open HomeActivity" is 03-open_HomeActivity.png.
        File png = new File(dir, String.format("%02d-%s.png", ++shots, step.replaceAll("[^A-Za-z0-9_]+", "_")));
        try (FileOutputStream os = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
    }

    private static String name(View view) {
        if (view == null) return "none";
        String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
        return view.getClass().getSimpleName() + (id.isEmpty() ? "" : " " + id);
    }

    private static void texts(View view, StringBuilder out) {
        // A hidden view and all of its subtree are skipped.
        if (!view.isShown()) return;
        // Empty texts are left out; each shown text goes on its own indented line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("   ").append(name(view)).append(": ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
