/*
 * Shows the end-of-round panel. showResult fills in the length and kill counts, reports them to
 * the server and logs analytics events. A successful report updates the user session, replaces the
 * shared static award list and starts awardHandler, which shows one award dialog at a time, each
 * confirmation posting the message for the next. Back and restart arrive by touch through onClick
 * or by key through onViewSelected, and restart asks the server to start a play, with
 * noResponseFlag blocking repeats. Every callback casts the view's context to GameActivity, so the
 * view must live inside that activity.
 */
package com.seltatro.snake.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.seltatro.rtvsdk.common.ResultCallback;
import com.seltatro.snake.R;
import com.seltatro.snake.activity.GameActivity;
import com.seltatro.snake.helper.dialog.DialogUtil;
import com.seltatro.snake.helper.dialog.TriggerCallback;
import com.seltatro.snake.helper.prefs.PreferenceManager;
import com.seltatro.snake.helper.util.SoundManager;
import com.seltatro.snake.module.game.GameMode;
import com.seltatro.snake.module.game.util.ToastUtil;
import com.seltatro.snake.module.user.UserSession;
import com.seltatro.snake.rtv.RTVHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameOverView extends LinearLayout implements View.OnClickListener, View.OnFocusChangeListener {
    private LinearLayout showLayout;
    private LinearLayout backLayout;
    private LinearLayout restartLayout;
    private ImageView backIcon;
    private TextView backText;
    private TextView restartText;
    private ImageView reviveIcon;

    private Context context;

    private TextView lengthText;
    private TextView killText;

    /**
     * Also read and written from outside through getNoResponseFlag and setNoResponseFlag.
     */
    private boolean noResponseFlag;

    /**
     * Static, so all instances share this list; a successful report replaces its contents, and
     * awardHandler removes the head after showing it.
     */
    static ArrayList<JSONObject> awards = new ArrayList<JSONObject>();

    // shows the pending awards one after another, each after the previous dialog was confirmed
    static Handler awardHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 0 carries the activity in obj; when the list is empty the chain simply
            // stops.
            if (msg.what == 0) {
                if (awards.isEmpty()) {
                    return;
                }
                final Activity activity  = (Activity) msg.obj;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Example: with three awards, the first is shown and removed, and its
                            // button posts the next message, so the three dialogs appear in turn
                            // and the fourth message finds an empty list.
                            JSONObject award = awards.get(0);
                            ToastUtil.show(award.optString("toast"));
                            DialogUtil.showTitledDialog(activity, award.optString("title"), award.optString("description"),
                                    award.optString("button"), new TriggerCallback() {
                                        @Override
                                        public void onTrigger() {
                                            awardHandler.obtainMessage(0, activity).sendToTarget();
                                            MobclickAgent.onEvent(activity, "click_game_award");
                                        }
                                    });
                            // Removal happens right after the dialog is shown, before its button
                            // can be pressed, so the next message finds the following award at
                            // index 0.
                            awards.remove(0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    };

    public GameOverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public GameOverView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }
    private void initViews(){
        LayoutInflater.from(context).inflate(R.layout.game_over_view, this);
        lengthText = (TextView) findViewById(R.id.game_over_view_length);
        killText = (TextView) findViewById(R.id.game_over_view_kill);

        showLayout = (LinearLayout) findViewById(R.id.game_over_view_show);
        backLayout = (LinearLayout)findViewById(R.id.game_over_view_back);
        restartLayout = (LinearLayout)findViewById(R.id.game_over_view_restart);

        backIcon = (ImageView) findViewById(R.id.game_over_view_backicon);
        reviveIcon = (ImageView) findViewById(R.id.game_over_revive_bt);

        backText = (TextView) findViewById(R.id.game_over_view_back_tx);
        // Both text buttons start fully transparent; onFocusChange makes the focused one opaque,
        // which marks the key-selected choice.
        backText.getBackground().setAlpha(0);
        backText.setOnFocusChangeListener(this);
        backText.setOnClickListener(this);
        // Up and down move between the two buttons, while left and right point back at the same
        // button so focus cannot leave sideways.
        backText.setNextFocusUpId(R.id.game_over_view_restart_tx);
        backText.setNextFocusLeftId(R.id.game_over_view_back_tx);
        backText.setNextFocusRightId(R.id.game_over_view_back_tx);

        restartText = (TextView) findViewById(R.id.game_over_view_restart_tx);
        restartText.getBackground().setAlpha(0);
        restartText.setOnFocusChangeListener(this);
        restartText.setOnClickListener(this);
        restartText.setNextFocusDownId(R.id.game_over_view_back_tx);
        restartText.setNextFocusLeftId(R.id.game_over_view_restart_tx);
        restartText.setNextFocusRightId(R.id.game_over_view_restart_tx);

        showLayout.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        restartLayout.setOnClickListener(this);

        backIcon.setOnClickListener(this);

        reviveIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the panel and asks GameActivity to revive, then takes two coins off the
                // stored "key_coin" count, which is read as 99999 when nothing is stored.
                hide();
                ((GameActivity) context).reviveGame();
                PreferenceManager.getInstance().putInt("key_coin", PreferenceManager.getInstance().getInt("key_coin", 99999) - 2);
            }
        });

        // Focus starts on the back button so a key press has a target as soon as the view exists.
        requestBackFocus();
    }

    public void showResult(int kill, int length, int gameType) {
        lengthText.setText("" + length);
        killText.setText("" + kill);
        // The texts are set before the report, so the numbers show even if reporting fails.
        reportScore(kill, length, gameType);
    }

    private void reportScore(int kill, int length, int gameType) {
        String mode = "";
        String type = "";
        // Endless maps to the server mode "unlimited" and timed maps to "limited"; the second name
        // only labels analytics events. Any other game type leaves both empty.
        if (GameMode.getGameType() == GameMode.MODE_ENDLESS) {
            mode = "unlimited";
            type = "endless";
        } else if (GameMode.getGameType() == GameMode.MODE_TIMED) {
            mode = "limited";
            type = "limited";
        }
        final String mType = type;
        // The callback toasts and touches views only through runOnUiThread, so that work runs on
        // the UI thread whichever thread delivers the result.
        final Context finalContext = getContext();
        RTVHelper.getInstance().report(mode, length, kill, new ResultCallback() {
            @Override
            public <T> void complete(T t, Exception exception) {
                Log.d("GameOverView", "report " + t);
                // no result means the request failed
                if ("null".equals("" + t)) {
                    Log.e("GameOverView", "report ", exception);
                    ((GameActivity) finalContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(finalContext, "上传结果失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                    // Failure analytics event, for example "endless_fail" after an endless round.
                    HashMap<String, String> map = new HashMap<>();
                    map.put("result", mType + "_fail");
                    MobclickAgent.onEvent(finalContext, "callback_report", map);
                } else {
                    JSONObject json = (JSONObject)t;
                    // A non-null result is taken to be a JSONObject, and the session is updated
                    // from it before the awards are read.
                    UserSession.updateFromJson(json);
                    JSONArray array = json.optJSONArray("awards");
                    // Cleared even when the reply has no "awards" array, so awards from an earlier
                    // report never carry over.
                    awards.clear();
                    if (array != null && array.length() != 0) {
                        for (int i = 0; i < array.length(); i++) {
                            awards.add(array.optJSONObject(i));
                        }
                    }
                    // Starts the dialog chain; with an empty list the handler returns at once.
                    awardHandler.obtainMessage(0, finalContext).sendToTarget();
                    try {
                        ((GameActivity) finalContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    ((GameActivity) finalContext).resetGameOverViews();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    HashMap<String, String> map = new HashMap<>();
                    // For example "limited_success" after a timed round.
                    map.put("result", mType + "_success");
                    MobclickAgent.onEvent(finalContext, "callback_report", map);
                }
            }
        });

        // These events are sent right away, without waiting for the report reply.
        Map<String, String> eventParams = new HashMap<>();
        eventParams.put("currentSkin", String.valueOf(UserSession.getCurrentUser().selectedSkin));
        eventParams.put("isFreePlay", String.valueOf(GameActivity.isFreePlay));
        eventParams.put("isHomed", String.valueOf(GameActivity.stopped));
        Log.d(length + "  " + kill, "sendScore: ");
        MobclickAgent.onEventValue(finalContext, type + "_length", eventParams, length);
        MobclickAgent.onEventValue(finalContext, type + "_kill", eventParams, kill);
        MobclickAgent.onEventValue(finalContext, type + "_up_click", eventParams, GameActivity.buttonPresses);
        MobclickAgent.onEventValue(finalContext, type + "_down_click", eventParams, GameActivity.sensitivityChanges);
        // Whole seconds since the round began, truncated: 65,400 ms gives 65.
        MobclickAgent.onEventValue(finalContext, type + "_duration", eventParams, (int) ((System.currentTimeMillis() - GameActivity.startTimeMillis) / 1000));
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            // An alpha of 255 is fully opaque and 0 is fully transparent.
            v.getBackground().setAlpha(255);
        }else{
            v.getBackground().setAlpha(0);
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == showLayout.getId()){
            // clicks on the result panel itself are ignored
        }else if(v.getId() == backLayout.getId()){
            ((GameActivity)context).exitGame();
        }else if(v.getId() == restartLayout.getId()){
            // A touch on the restart area goes through onViewSelected, so it passes the same
            // request guard as key selection.
            onViewSelected(restartLayout.getId());
        }else if(v.getId() == backIcon.getId()){
            ((GameActivity)context).exitGame();
        }else if (v.getId() == backText.getId()) {
            // A tap on the back text goes through onViewSelected, which also logs click_game_back.
            // A tap on the back layout or the back icon exits without that event.
            onViewSelected(R.id.game_over_view_back);
        }else if (v.getId() == restartText.getId()) {
            onViewSelected(R.id.game_over_view_restart);
        }
    }

    public void onViewSelected(int selectId) {
        if (selectId == showLayout.getId()) {
            // the result panel itself does nothing
        } else if (selectId == backLayout.getId()) {
            ((GameActivity) context).exitGame();
            MobclickAgent.onEvent(getContext(), "click_game_back");
        } else if (selectId == restartLayout.getId()) {
            // Blocks repeated restarts while a play request is still pending. The flag is cleared
            // here on "no energy" and on a null response.
            if (noResponseFlag) {
                return;
            }
            // Set before the request is sent, so a second press during the wait returns at once.
            noResponseFlag = true;
            String mode = "";
            String type = "";
            // Type 1 maps to "unlimited" and type 2 maps to "limited"; other values send an empty
            // mode.
            if (GameMode.getGameType() == 1) {
                mode = "unlimited";
                type = "endless";
            } else if (GameMode.getGameType() == 2) {
                mode = "limited";
                type = "limited";
            }
            final String mType = type;
            final Context finalContext = getContext();
            RTVHelper.getInstance().startPlay(mode, new ResultCallback() {
                @Override
                public <T> void complete(T t, Exception exception) {
                    Log.d("GameOverView", "play " + t);
                    // A null result becomes the text "null" through string concatenation, so this
                    // branch catches a missing reply.
                    if ("null".equals("" + t)) {
                        Log.e("GameOverView", "play ", exception);
                        setNoResponseFlag(false);
                    } else if ("\"no energy\"".equals("" + t)) {
                        ((GameActivity) finalContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Reached when the result's text is "no energy" including the
                                    // double quotes. The flag is only cleared after the dialog has
                                    // been shown on the UI thread.
                                    Toast.makeText(finalContext, "体力不足", Toast.LENGTH_SHORT).show();
                                    DialogUtil.showNoEnergyDialog(GameOverView.this.getContext());
                                    setNoResponseFlag(false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        HashMap<String, String> map = new HashMap<>();
                        map.put("result", mType + "_fail");
                        MobclickAgent.onEvent(finalContext, "callback_restart", map);
                    } else {
                        // Any other result is taken to be a JSONObject; missing "freeplay" or
                        // "energy" fields become 0 through optInt.
                        JSONObject json = (JSONObject) t;
                        UserSession.getCurrentUser().freePlay = json.optInt("freeplay");
                        UserSession.getCurrentUser().energy = json.optInt("energy");
                        ((GameActivity) finalContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // On success the flag stays set, and the panel is hidden before
                                // the game restarts.
                                hide();
                                ((GameActivity) finalContext).restartGame();
                                SoundManager.getInstance().playBgMusic();
                            }
                        });
                        HashMap<String, String> map = new HashMap<>();
                        map.put("result", mType + "_success");
                        MobclickAgent.onEvent(finalContext, "callback_restart", map);
                    }
                }
            });
            // Logged for each request that passes the guard, before any reply arrives.
            MobclickAgent.onEvent(getContext(), "click_game_restart");
        } else if (selectId == backIcon.getId()) {
            ((GameActivity) context).exitGame();
        } else if (selectId == backText.getId()) {
            // Key selection of a text button is forwarded to the branch of the matching layout.
            onViewSelected(R.id.game_over_view_back);
        } else if (selectId == restartText.getId()) {
            onViewSelected(R.id.game_over_view_restart);
        }
    }

    public void hide(){
        setVisibility(GONE);
    }

    public void requestBackFocus(){
        backText.requestFocus();
    }

    public boolean getNoResponseFlag() {
        return noResponseFlag;
    }

    public void setNoResponseFlag(boolean noResponseFlag) {
        this.noResponseFlag = noResponseFlag;
    }
}
