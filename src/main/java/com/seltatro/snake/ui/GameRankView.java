/*
 * Shows the in-game leaderboard and the player's own record. updateRank copies each snake's name
 * and score, and whether the snake is the player, into reusable entries. It then sorts them by
 * score and redraws the list, which shows at most ten rows. loadRank asks RankManager for the top
 * scores and puts the reply in the header, and refreshMyInfo fills in the player's nickname and
 * the score for the current game mode.
 */
package com.seltatro.snake.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.seltatro.snake.R;
import com.seltatro.snake.module.game.GameMode;
import com.seltatro.snake.module.game.ai.Snake;
import com.seltatro.snake.module.manager.RankManager;
import com.seltatro.snake.module.net.RankingParser;
import com.seltatro.snake.module.user.UserSession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class GameRankView extends LinearLayout{

    private Context context;
    private ListView listView;
    private TextView todayNickText;
    private TextView todayScoreText;
    private TextView myNickText;
    private TextView myScoreText;
    private TextView recordModeText;

    private RankAdapter adapter;

    /**
     * Reused between updates; resetEntries rebuilds it only when the number of snakes changes.
     */
    private ArrayList<RankEntry> entries = new ArrayList<RankEntry>();
    private ScoreComparator comparator = new ScoreComparator();

    public GameRankView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public GameRankView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(context).inflate(R.layout.game_rank, this);
        listView = (ListView) findViewById(R.id.game_rank_listview);
        todayNickText = (TextView) findViewById(R.id.game_rank_today_nick_tx);
        todayScoreText = (TextView) findViewById(R.id.game_rank_today_score_tx);
        myNickText = (TextView) findViewById(R.id.game_rank_my_nick_tx);
        myScoreText = (TextView) findViewById(R.id.game_rank_my_score_tx);
        recordModeText = (TextView) findViewById(R.id.game_rank_record_mode_tx);
        adapter = new RankAdapter();
        listView.setAdapter(adapter);
    }

    /**
     * Entries are sized to the list, and created anew whenever its size changes.
     */
    public void updateRank(ArrayList<Snake> snakes) {
        // Exceptions, such as from a null list, are printed rather than thrown.
        try {
            int len = snakes.size();
            if (entries.size() != len) {
                resetEntries(len);
            }
            for (int i = 0; i < len; ++i) {
                Snake snake = snakes.get(i);
                RankEntry entry = entries.get(i);
                // Every field is overwritten on each call, so entries reordered by the previous
                // sort can be reused by index.
                entry.isSelf = !snake.ai;
                entry.name = snake.nickName;
                entry.score = snake.getScore();
            }
            // Collections.sort is stable, so snakes with equal scores keep their order from the
            // snakes list.
            Collections.sort(entries, comparator);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadRank(int mode) {
        RankManager.getInstance().fetchTopScores(new RankCallback(mode));
    }

    public void refreshMyInfo() {
        // Other game types leave the mode label and the score text as they were.
        if (GameMode.getGameType() == GameMode.MODE_ENDLESS) {
            recordModeText.setText("无尽模式");
            myScoreText.setText("" + UserSession.getCurrentUser().unlimitedScore);
        } else if (GameMode.getGameType() == GameMode.MODE_TIMED) {
            recordModeText.setText("限时模式");
            myScoreText.setText("" + UserSession.getCurrentUser().limitedScore);
        }

        myNickText.setText(UserSession.getCurrentUser().nickname);
    }

    private void resetEntries(int count) {
        entries.clear();
        for (int i = 0; i < count; ++i) {
            entries.add(new RankEntry());
        }
    }

    class RankEntry {
        public String name = "";
        public int score;
        public boolean isSelf;
    }

    // orders entries by descending score
    class ScoreComparator implements Comparator {
        @Override
        public int compare(Object a, Object b) {
            return compareScore((RankEntry) a, (RankEntry) b);
        }
        public int compareScore(RankEntry first, RankEntry second) {
            int firstScore = first.score;
            int secondScore = second.score;
            // Example: scores 40 and 25 give -1, putting 40 first; 25 and 40 give 1; equal scores
            // give 0.
            return firstScore == secondScore ? 0 : firstScore > secondScore ? -1 : 1;
        }
    }

    private class RankAdapter extends BaseAdapter {
        int highlightColor = Color.parseColor("#ff5758");
        int grayColor = Color.parseColor("#999999");
        int darkColor = Color.parseColor("#566069");

        @Override
        public int getCount() {
            // Caps the list at ten rows: fifteen snakes show the top ten, and three snakes show
            // three rows.
            return entries.size() < 10 ? entries.size() : 10;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RankViewHolder holder = null;
            // Rows are inflated once and their text views cached in the tag; recycled rows reuse
            // that holder.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.game_rank_item, null);
                holder = new RankViewHolder();
                holder.numberText = (TextView) convertView.findViewById(R.id.game_rank_item_numb);
                holder.nameText = (TextView) convertView.findViewById(R.id.game_rank_item_name);
                holder.scoreText = (TextView) convertView.findViewById(R.id.game_rank_item_score);
                convertView.setTag(holder);
            } else {
                holder = (RankViewHolder) convertView.getTag();
            }
            int rank = position + 1;

            // The first three ranks get icon backgrounds. Other rows have theirs cleared because a
            // recycled row may still carry one.
            if (position == 0) {
                holder.numberText.setBackgroundResource(R.drawable.winner_icon);
            } else if (position == 1) {
                holder.numberText.setBackgroundResource(R.drawable.secend_icon);
            } else if (position == 2) {
                holder.numberText.setBackgroundResource(R.drawable.third_icon);
            } else {
                holder.numberText.setBackgroundDrawable(null);
            }
            holder.numberText.setText("" + rank);
            RankEntry entry = entries.get(position);
            // The player's row is always highlighted. Other rows show dark rank numbers in the top
            // three and gray below, with gray names and scores throughout.
            if (rank > 3) {
                holder.numberText.setTextColor(entry.isSelf ? highlightColor : grayColor);
            } else {
                holder.numberText.setTextColor(entry.isSelf ? highlightColor : darkColor);
            }

            holder.nameText.setTextColor(entry.isSelf ? highlightColor : grayColor);
            holder.scoreText.setTextColor(entry.isSelf ? highlightColor : grayColor);

            holder.nameText.setText(entry.name);
            holder.scoreText.setText("" + entry.score);
            return convertView;
        }

        class RankViewHolder {
            TextView numberText;
            TextView nameText;
            TextView scoreText;
        }
    }

    class RankCallback implements RankingParser.RankingListener {
        final int mode;

        RankCallback(int mode) {
            this.mode = mode;
        }

        @Override
        public void onTopScores(String fullName, int fullScore, String remainingName, int remainingScore) {
            // Endless mode shows the full name and score in place of the remaining pair; other
            // modes show the remaining pair as given.
            if (mode == GameMode.MODE_ENDLESS) {
                remainingScore = fullScore;
                remainingName = fullName;
            }
            todayNickText.setText("" + remainingName);
            // A score of zero or less shows as empty, while the name is still shown.
            todayScoreText.setText(remainingScore <= 0 ? "" : "" + remainingScore);
        }

        @Override
        public void onError(String msg) {
        }

    }
}
