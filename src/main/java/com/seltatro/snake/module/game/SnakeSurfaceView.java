/*
 * Hosts the game on a GLSurfaceView. GameRenderer builds the world once the surface has a size,
 * then each frame moves the player and camera, draws and updates the other snakes, food and
 * effects, refills the CellGrid and steers through SnakeAi. Touch moves on this view steer the
 * player through the RouletteView's geometry. GameListener relays game events to GameInfoView,
 * which posts them to the UI thread. A java.util.Timer runs the timed-mode countdown. restartGame
 * and reviveGame only set flags, and the next onDrawFrame rebuilds the world on the GL thread.
 * player, gameOver, paused and remainTime are shared between the UI, GL and timer threads.
 */
package com.seltatro.snake.module.game;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.seltatro.snake.activity.GameActivity;
import com.seltatro.snake.helper.util.SoundManager;
import com.seltatro.snake.module.user.UserSession;
import com.seltatro.snake.module.game.ai.CellGrid;
import com.seltatro.snake.module.game.ai.GameConfig;
import com.seltatro.snake.module.game.ai.Snake;
import com.seltatro.snake.module.game.ai.SnakeAi;
import com.seltatro.snake.module.game.ai.SnakeFactory;
import com.seltatro.snake.module.game.ai.SnakeManager;
import com.seltatro.snake.module.game.map.MapRect;
import com.seltatro.snake.module.game.util.DisplayUtil;
import com.seltatro.snake.module.game.util.GLMatrix;
import com.seltatro.snake.module.game.util.Geometry;
import com.seltatro.snake.module.game.gl.ShaderCache;
import com.seltatro.snake.module.game.particle.EffectManager;
import com.seltatro.snake.module.game.particle.NodeField;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class SnakeSurfaceView extends GLSurfaceView {

    private Context context;
    GameRenderer renderer;
    RouletteView rouletteView;
    private DetectionThread detectionThread;
    public GameInfoView gameInfoView;
    /**
     * Replaced on every rebuild. It is set to null when the surface is created, which makes the
     * next onSurfaceChanged build a new world.
     */
    public Snake player;
    private SnakeManager world;
    private CellGrid grid;
    private EffectManager effects;
    private NodeField foodField;
    SnakeAi gameLogic;
    MapRect map;
    float cameraX = 0;
    float cameraY = 0;
    private boolean gameOver = false;
    /**
     * Holds the player first, then world.snakes. The same list instance is handed to every rank
     * update.
     */
    private ArrayList<Snake> entities = new ArrayList<>();
    int touchSlop;
    private int gameType;
    private boolean paused = false;
    private Timer countdownTimer;
    /**
     * Remaining seconds in timed mode. The timer thread lowers it, saveRemainTime stores it, and
     * restartCountdown reloads it.
     */
    int remainTime;
    /**
     * reviveGame sets this flag and reviveLength. rebuildWorld consumes them, then resets the
     * length to 5.
     */
    private boolean revivePending = false;
    private int reviveLength = 5;
    private GameListener listener;

    public interface GameListener {
        void onFpsChanged(float fps);

        void onGameOver();

        void onPlayerChanged(Snake player);

        void onKillCountChanged();

        void onRankChanged(ArrayList<Snake> entities);
    }

    public SnakeSurfaceView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public SnakeSurfaceView(Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView() {
        GameActivity.resetGameState();
        //使用OpenGL ES 2.0
        setEGLContextClientVersion(2);
        //为SurfaceView设置渲染器
        renderer = new GameRenderer();
        // setEGLContextClientVersion(2) has to come before this call, because setRenderer starts
        // the GL thread that creates the context.
        setRenderer(renderer);
        //设置渲染模式
        //RENDERMODE_CONTINUOUSLY:默认模式，表示自动刷新，即不断调用onDrawFrame()方法
        setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);

        GameConfig.RENDER_SCALE = 1;
        touchSlop = ViewConfiguration.get(context)
                .getScaledTouchSlop();
        listener = new GameListener() {

            @Override
            public void onFpsChanged(final float fps) {
                gameInfoView.updateFps(fps);
            }

            @Override
            public void onGameOver() {
                if (gameInfoView == null || player == null) {
                    return;
                }
                // The player's score goes in the third position, which GameInfoView forwards as
                // the first argument of showResult.
                gameInfoView.showGameOver(gameType, player.getLength(), player.state.getScore());
                // While gameOver is set, every frame kills the player if it is still alive, and
                // restartCountdown does nothing. pauseRound stops the timer from lowering
                // remainTime.
                gameOver = true;
                pauseRound();
                SoundManager.getInstance().playEndSound();
            }

            @Override
            public void onKillCountChanged() {
                if (gameInfoView == null) {
                    return;
                }
                gameInfoView.updateKills(player.state.getKillCount());
                SoundManager.getInstance().playKillingSound();
            }

            @Override
            public void onRankChanged(final ArrayList<Snake> entities) {
                if (gameInfoView == null) {
                    return;
                }
                gameInfoView.updateRank(entities);
            }

            @Override
            public void onPlayerChanged(final Snake player) {
                if (gameInfoView == null) {
                    return;
                }
                // Only the non-AI snake updates the length label.
                if (!player.ai) {
                    gameInfoView.updateLength(player.getLength());
                }
            }
        };
        // The mode is read from preferences once, here. gameInfoView is still null at this point,
        // so refreshCountdown only starts the timer and sets no text.
        gameType = GameMode.getGameType();
        refreshCountdown();
    }

    class GameRenderer implements Renderer {
        /**
         * Set from the UI thread by restartGame and reviveGame, then read and cleared at the start
         * of onDrawFrame.
         */
        boolean rebuildPending = false;
        /**
         * Counts frames so the rank is pushed once every 60 frames.
         */
        int frameCounter = 0;

        /**
         * 当surface被创建的时候(即被第一次加载的时候)调用此方法
         */
        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            GLES20.glClearColor(0.45f, 0.11f, 0.11f, 0f);
            GLES20.glDisable(GLES20.GL_DEPTH_TEST);
            GLES20.glDisable(GLES20.GL_DITHER);
            GLES20.glEnable(GLES20.GL_BLEND);
            // GL_ONE with GL_ONE_MINUS_SRC_ALPHA is premultiplied-alpha blending. With depth
            // testing off, whatever is drawn later covers what was drawn earlier.
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            // A new surface comes with a new EGL context, in which earlier GL objects are no
            // longer valid, so the cache is released.
            ShaderCache.getInstance().release();
            player = null;
            Log.i("999", "----->SnakeSurfaceView onSurfaceCreated");
        }

        /**
         * 当surface发生变化的时候调用此方法
         */
        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            // The projection spans the aspect ratio horizontally and ±1 vertically. For a
            // 1920×1080 surface, halfWidth is about 1.78.
            Geometry.halfWidth = Geometry.aspectRatio = width * 1.0f / height;
            Geometry.halfHeight = 1;
            GLES20.glViewport(0, 0, width, height);
            GLMatrix.frustum(-Geometry.halfWidth, Geometry.halfWidth, -Geometry.halfHeight, Geometry.halfHeight, 1, 100);
            GLMatrix.lookAt(0, 0, 20, 0, 0, 0, 0, 1, 0);
            GLMatrix.multiply();//矩阵乘法

            Log.i("999", "----->SnakeSurfaceView onSurfaceChanged");
            // A resize or rotation with a live player keeps the existing world.
            if (player == null) {
                createWorld();
            }
        }

        private void createWorld() {
            GameConfig.RENDER_SCALE = 1;
            player = SnakeFactory.createPlayer(UserSession.getCurrentUser().nickname, 5, null);
            world = new SnakeManager(player, getContext());
            entities.clear();
            entities.add(player);
            entities.addAll(world.snakes);
            // resetWorld builds a fresh grid, map, effects, food and AI, snaps the camera to the
            // head, and fires the listeners so the panel shows the starting values.
            resetWorld();
        }

        private void resetWorld() {
            grid = new CellGrid();
            map = new MapRect(context);
            effects = new EffectManager(grid);
            foodField = new NodeField();
            gameLogic = new SnakeAi(grid, effects, listener);
            cameraX = player.body.getHead().centerX;
            cameraY = player.body.getHead().centerY;
            frameCounter = 0;
            listener.onPlayerChanged(player);
            listener.onKillCountChanged();
            listener.onRankChanged(entities);
        }

        /**
         * Unlike createWorld, this reuses the existing manager, grid, effects and food field,
         * clears them, and passes the old player's batch to the new player.
         */
        private void rebuildWorld() {
            if (player == null) {
                createWorld();
            } else {
                GameConfig.RENDER_SCALE = 1;
                int length = 5;
                // On a revive, the new player keeps its previous body length. For example, a snake
                // of length 37 comes back at 37, and the next plain restart starts again at 5.
                if (revivePending) {
                    length = reviveLength;
                    revivePending = false;
                    reviveLength = 5;
                }
                player = SnakeFactory.createPlayer(UserSession.getCurrentUser().nickname, length, player.batch);
                world.reset(player);
                entities.clear();
                entities.add(player);
                entities.addAll(world.snakes);
                grid.clearCells();
                effects.resetAll();
                foodField.scatterNodes();
                gameLogic = new SnakeAi(grid, effects, listener);
                cameraX = player.body.getHead().centerX;
                cameraY = player.body.getHead().centerY;
                frameCounter = 0;
                listener.onPlayerChanged(player);
                listener.onKillCountChanged();
                listener.onRankChanged(entities);
            }
        }

        /**
         * 每绘制一帧都会调用此方法
         */
        @Override
        public void onDrawFrame(GL10 gl) {
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            if (gameOver) {
                // The alive check stops die from being called again on later frames.
                if (player.state.alive) {
                    player.die();
                }
            }
            // The rebuild runs before any update, so this frame already uses the new world. It
            // also clears gameOver and the game-over panel's no-response flag.
            if (rebuildPending) {
                gameOver = false;
                gameInfoView.gameOverView.setNoResponseFlag(false);
                rebuildPending = false;
                rebuildWorld();
            }

            // Counts are cleared here and filled again later in the frame by addTo and
            // forEachSegment.
            grid.resetCounts();

            player.update(effects);
            // The camera advances by the same heading velocity times speed as the player, not by
            // reading the head position. It is snapped to the head only on rebuild.
            cameraX += player.heading.velocityX * player.state.speed;
            cameraY += player.heading.velocityY * player.state.speed;
            // The eye and the target share x and y, so the view looks straight down the z axis
            // from a height of 20.
            GLMatrix.lookAt(cameraX * GameConfig.RENDER_SCALE, cameraY * GameConfig.RENDER_SCALE, 20, cameraX * GameConfig.RENDER_SCALE, cameraY * GameConfig.RENDER_SCALE, 0, 0, 1, 0);

            map.draw();
            foodField.draw();

            effects.updateAll();
            world.updateSpawns(player);
            world.updateAll(grid, effects);
            player.draw();
            // The grid is filled after drawing and before steer and visitAll, so the AI queries
            // this frame's food, effects and player segments.
            foodField.addTo(grid);
            effects.attachBuffers();
            player.body.forEachSegment(grid);
            gameLogic.steer(player);
            world.visitAll(gameLogic);
            frameCounter++;
            // At 60 frames per second, the rank is refreshed about once a second.
            if (frameCounter >= 60) {
                frameCounter = 0;
                listener.onRankChanged(entities);
            }
        }
    }

    private void pauseRound() {
        // Only the countdown checks this flag, and rendering goes on.
        paused = true;
    }

    private void refreshCountdown() {
        // In timed mode this cancels any old timer, starts again from the full 300 seconds and
        // clears the label. Other modes only clear the label.
        if (gameType == GameMode.MODE_TIMED) {
            cancelCountdown();
            remainTime = GameMode.TIMED_SECONDS;
            if (gameInfoView != null) {
                gameInfoView.setFpsText("");
            }
            startCountdown();
        } else {
            if (gameInfoView != null) {
                gameInfoView.setFpsText("");
            }
        }
    }

    private void startCountdown() {
        paused = false;
        countdownTimer = new Timer();
        // The first tick comes after one second, then one per second on the Timer's thread. Each
        // tick shows remainTime and then lowers it. At 0, the guard on isGameOver fires onGameOver
        // once, which sets gameOver and pauses, so the count stays at 00:00.
        countdownTimer.schedule(new TimerTask() {
            public void run() {
                if (remainTime <= 0) {
                    remainTime = 0;
                    if (gameInfoView != null && !isGameOver()) {
                        listener.onGameOver();
                    }
                }
                String text = GameMode.formatTime(remainTime);
                if (gameInfoView != null) {
                    gameInfoView.setFpsText(text);
                }
                if (!paused) {
                    remainTime -= 1;
                }
            }
        }, 1000, 1000);
    }

    public void restartCountdown() {
        // Resumes from the saved seconds, and does nothing outside timed mode or after game over.
        if (gameType != GameMode.MODE_TIMED || gameOver) {
            return;
        }
        cancelCountdown();
        remainTime = GameMode.getRemainTime();
        String text = GameMode.formatTime(remainTime);
        if (gameInfoView != null) {
            gameInfoView.setFpsText(text);
        }
        startCountdown();
    }

    public void cancelCountdown() {
        // Any exception thrown while cancelling is swallowed.
        try {
            if (countdownTimer != null) {
                countdownTimer.cancel();
                countdownTimer = null;
            }
        } catch (Exception ex) {
        }
    }

    public void restartGame() {
        // The rebuild itself waits for the next frame. The countdown restarts at once at full
        // length.
        revivePending = false;
        renderer.rebuildPending = true;
        GameConfig.RENDER_SCALE = 1;
        refreshCountdown();
    }

    /**
     * 死亡后复活 需要复活前的蛇体size
     */
    public void reviveGame() {
        // The countdown timer is left as it is. Clearing paused lets the existing timer carry on
        // from where it stopped.
        revivePending = true;
        if (player != null) {
            // The body size is read before the player is rebuilt; if player is null, the previous
            // reviveLength value stays.
            reviveLength = player.body.getLength();
        }
        paused = false;
        renderer.rebuildPending = true;
    }

    public boolean isGameOver() {
        return gameOver;
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i("999", "----->SnakeSurfaceView onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("999", "----->SnakeSurfaceView onResume");
    }

    /**
     * The joystick centre is taken as getCenterX from the left edge and padding + outerRadius
     * above the bottom edge, since y is flipped against the screen height.
     */
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        final float x = event.getX();
        final float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (rouletteView != null) {
                    float height = DisplayUtil.getScreenHeight();
                    float offsetX = x - rouletteView.getCenterX();
                    float offsetY = height - y - rouletteView.getCenterY();
                    float radius = (float) Math.sqrt(offsetX * offsetX + offsetY * offsetY);
                    float angle = Geometry.angleBetween(offsetX, offsetY, 1, 0);
                    if (offsetY < 0) {
                        // Below the centre, the angle is replaced by 2π − angle, so π/2 becomes
                        // 3π/2 and the lower half of the circle is covered.
                        angle = (float) (Math.PI * 2 - angle);
                    }
                    // A local copy is used because the GL thread may replace player during a
                    // rebuild.
                    Snake current = player;
                    if (current != null) {
                        current.heading.setTargetAngle(angle);
                    }
                    rouletteView.moveKnob(radius, angle);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (rouletteView != null) {
                    // Releasing the touch recentres the knob. The player's heading keeps its last
                    // target.
                    rouletteView.moveKnob(0, 0);
                }
                break;
            default:
                break;
        }
        // Every touch is consumed, so this view keeps receiving the move and up events.
        return true;
    }

    public void saveRemainTime() {
        // Pairs with restartCountdown, which reads this value back.
        GameMode.setRemainTime(remainTime);
    }

    public void setGameInfoView(GameInfoView view) {
        this.gameInfoView = view;
        // The rank panel loads data for the mode that was read at construction.
        this.gameInfoView.gameRankView.loadRank(gameType);
        this.gameInfoView.gameRankView.refreshMyInfo();
    }

    public void setRouletteView(RouletteView view) {
        this.rouletteView = view;
    }

    public void stopBoost() {
        Snake current = player;
        if (current != null) {
            current.state.stopBoost();
        }
    }

    public void startBoost() {
        Snake current = player;
        if (current != null) {
            current.startBoost();
        }
    }

    /**
     * 此线程用来测量网格查询的耗时
     */
    class DetectionThread extends Thread {
        public boolean running = true;

        @Override
        public void run() {
            // Each pass times 10,000 calls to CellGrid.indexOf(1, 1), logs the elapsed
            // milliseconds and sleeps 20 ms. The loop runs until running is set to false.
            while (running) {
                try {
                    long ct = System.currentTimeMillis();
                    int total = 10000;
                    for (int i = 0; i < total; i++) {
                        CellGrid.indexOf(1, 1);
                    }
                    Log.i("999", "------>DetectionThread time=" + (System.currentTimeMillis() - ct));
                    Thread.sleep(20);

                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
}
