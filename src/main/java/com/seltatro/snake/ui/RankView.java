/*
 * Ranking screen that shows one of four top lists, chosen by a game mode (limit or endless) and a
 * sort (length or kills). initViews wires the click listeners and shows the cached ranking from
 * RankManager. It then requests a fresh list whose callback replaces rankData. Every data change
 * and every tab or mode click goes through refreshList. refreshList copies the chosen list into
 * items and notifies RankAdapter, which draws numbered rows with medal icons for the first three
 * places.
 */
package com.seltatro.snake.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.seltatro.snake.R;
import com.seltatro.snake.activity.HomeActivity;
import com.seltatro.snake.module.game.GameMode;
import com.seltatro.snake.module.game.util.DisplayUtil;
import com.seltatro.snake.module.manager.RankManager;
import com.seltatro.snake.module.model.RankEntry;
import com.seltatro.snake.module.net.RankHandler;
import com.seltatro.snake.widget.HeadIconView;

import java.util.ArrayList;

public class RankView extends LinearLayout implements View.OnClickListener {
	private static final int TYPE_LIMIT = 2;
	private static final int SORT_BY_LENGTH = 1;
	
	// Data
	private ArrayList<RankEntry> items = new ArrayList<RankEntry>(); 
	private Context context;
	/**
	 * Mode values are TYPE_LIMIT (2) and GameMode.MODE_ENDLESS (1).
	 */
	private int gameType = TYPE_LIMIT;	// 2: limit, 1: endless
	/**
	 * Sort values are SORT_BY_LENGTH (1) and 2 for kills.
	 */
	private int rankType = SORT_BY_LENGTH; // 1: 长度， 2: 击杀
	/**
	 * Replaced as a whole by loadRankData and by each onRanks callback; refreshList reads only its
	 * four top lists.
	 */
	private RankHandler.RankData rankData = new RankHandler.RankData();
	
	// Views
	private ListView listView;
	private TextView lengthRankText;
	private TextView killRankText;
	private ImageView backButton;
	/**
	 * Reads items directly, so every change to items is followed by notifyDataSetChanged in
	 * refreshList.
	 */
	private RankAdapter adapter;
	private TextView titleText;
	private LinearLayout limitLayout;
	private LinearLayout endlessLayout;
	private ImageView limitIcon;
	private ImageView endlessIcon;

	public RankView(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	public RankView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}
	
	private void initViews() {
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.rank_view, this);

		lengthRankText = (TextView) findViewById(R.id.rank_view_length_rank);
		killRankText = (TextView) findViewById(R.id.rank_view_kill_rank);
		listView = (ListView) findViewById(R.id.rank_view_listview);
		backButton = (ImageView) findViewById(R.id.rank_view_back);
		titleText = (TextView) findViewById(R.id.rank_view_title_kill);
		limitLayout  = (LinearLayout) findViewById(R.id.rank_type_limit_lay);
		endlessLayout = (LinearLayout) findViewById(R.id.rank_type_endless_lay);
		limitIcon = (ImageView) findViewById(R.id.rank_type_limit_icon);
		endlessIcon = (ImageView) findViewById(R.id.rank_type_endless_icon);
		
		backButton.setOnClickListener(this);
		lengthRankText.setOnClickListener(this);
		killRankText.setOnClickListener(this);
		limitLayout.setOnClickListener(this);
		endlessLayout.setOnClickListener(this);
		
		// The adapter must exist before loadRankData, because refreshList calls
		// adapter.notifyDataSetChanged and would hit a null adapter otherwise.
		setupAdapter();
		loadRankData();
		subscribeRank();
		// Sets the mode icons for the initial TYPE_LIMIT selection.
		updateGameTypeStyle();
	}
	 
	private void loadRankData() {
		// Shows the cached snapshot at once; subscribeRank replaces it when fresh data arrives.
		rankData = RankManager.getInstance().getRankData();
		refreshList();
	}

	/**
	 * Each call registers a new listener. onRanks ignores the key and refreshes with the new data,
	 * while onError does nothing, so the previous list stays on screen.
	 */
	public void subscribeRank() {
		RankManager.getInstance().fetchRankList(new RankHandler.RankListener() {
			@Override
			public void onRanks(RankHandler.RankData newRankData, String key) {
				rankData = newRankData;
				refreshList();
			}
			
			@Override
			public void onError(String error) {
			}
		});
	}
	
	private void setupAdapter() {
		adapter = new RankAdapter();
		listView.setAdapter(adapter);
	}
	
	private void updateTabStyle() {
		// The selected tab gets the filled drawable and white text, and the other tab loses its
		// background and uses the red text. The column title switches between the length and kill
		// labels.
		if (rankType == SORT_BY_LENGTH) {
			lengthRankText.setBackgroundResource(R.drawable.rank_bg_left);
			lengthRankText.setTextColor(Color.parseColor("#ffffff"));
			killRankText.setBackgroundDrawable(null);
			killRankText.setTextColor(Color.parseColor("#ff5758"));
			
			titleText.setText("长度");
			
		}else {
			killRankText.setBackgroundResource(R.drawable.rank_bg_right);
			killRankText.setTextColor(Color.parseColor("#ffffff"));
			lengthRankText.setBackgroundDrawable(null);
			lengthRankText.setTextColor(Color.parseColor("#ff5758"));
			
			titleText.setText("击杀");
		}
	}
	
	private void updateGameTypeStyle() {
		// The two mode icons always get opposite drawables, so exactly one mode looks selected.
		if (gameType == TYPE_LIMIT) {
			limitIcon.setBackgroundResource(R.drawable.game_type_icon_limit_normal);
			endlessIcon.setBackgroundResource(R.drawable.game_type_icon_endless_press);
		}else {
			limitIcon.setBackgroundResource(R.drawable.game_type_icon_limit_press);
			endlessIcon.setBackgroundResource(R.drawable.game_type_icon_endless_normal);
		}
	}
	
	@Override
	public void onClick(View v) {
		// The back action casts context to HomeActivity, so this view must be created with a
		// HomeActivity context or the cast throws ClassCastException.
		if (v == backButton) {
			((HomeActivity)context).showHomeView();
			
		}else {
			if (v == limitLayout) {
				gameType = TYPE_LIMIT;
				updateGameTypeStyle();
				
			}else if (v == endlessLayout) {
				gameType = GameMode.MODE_ENDLESS;
				updateGameTypeStyle();
				
			}else if (v == lengthRankText) {
				rankType = SORT_BY_LENGTH;
				updateTabStyle();
				
			} else if (v == killRankText) {
				rankType = 2;
				updateTabStyle();
			}

			// Runs for every non-back click, even on the tab already selected, and rebuilds items
			// from the current rankData.
			refreshList();
		}
	}
	
	private void refreshList() {
		// Worked example: gameType 1 (endless) with rankType 2 skips the limit branch and then the
		// length branch, so the list shown is killTop. Any gameType other than TYPE_LIMIT takes
		// the endless lists.
		items.clear();
		if (gameType == TYPE_LIMIT) {
			if (rankType == SORT_BY_LENGTH) {
				items.addAll(rankData.challengeLengthTop);
			}else {
				items.addAll(rankData.challengeKillTop);
			}
			
		}else {
			if (rankType == SORT_BY_LENGTH) {
				items.addAll(rankData.lengthTop);
			}else {
				items.addAll(rankData.killTop);
			}
		}
		adapter.notifyDataSetChanged();
	}
	
	private class RankAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return items.size();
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
		public View getView(int position, View v, ViewGroup parent) {
			RankViewHolder holder;
			// Recycled rows reuse their child views from the holder stored in the tag, so
			// findViewById runs only when a row is first inflated.
			if (v == null) {
				holder = new RankViewHolder();
				v = LayoutInflater.from(context).inflate(R.layout.rank_list_item, null);
				
				holder.numIcon = (ImageView) v.findViewById(R.id.rank_list_num_icon);
				holder.headIcon = (HeadIconView) v.findViewById(R.id.rank_list_head_icon);
				holder.numberText = (TextView) v.findViewById(R.id.rank_list_item_numb);
				holder.nameText = (TextView) v.findViewById(R.id.rank_list_item_name);
				holder.killText = (TextView) v.findViewById(R.id.rank_list_item_kill);
				v.setTag(holder);
			}else {
				holder = (RankViewHolder) v.getTag();
			}
			
			// Every branch sets the icon's visibility, the number's colour and its padding,
			// because a recycled row keeps whatever a previous position set. Only first place gets
			// the 3 dp top padding.
			if (position == 0) {
				holder.numIcon.setVisibility(View.VISIBLE);
				holder.numIcon.setImageResource(R.drawable.winner_icon);
				holder.numberText.setTextColor(Color.WHITE);
				holder.numberText.setPadding(0, DisplayUtil.dpToPx(3.0f), 0, 0);
			}else if (position == 1) {
				holder.numIcon.setVisibility(View.VISIBLE);
				holder.numIcon.setImageResource(R.drawable.secend_icon);
				holder.numberText.setTextColor(Color.WHITE);
				holder.numberText.setPadding(0, 0, 0, 0);
			}else if (position == 2) {
				holder.numIcon.setVisibility(View.VISIBLE);
				holder.numIcon.setImageResource(R.drawable.third_icon);
				holder.numberText.setTextColor(Color.WHITE);
				holder.numberText.setPadding(0, 0, 0, 0);
			}else {
				holder.numIcon.setVisibility(View.INVISIBLE);
				holder.numberText.setTextColor(Color.parseColor("#999999"));
				holder.numberText.setPadding(0, 0, 0, 0);
			}
			
			RankEntry entry = items.get(position);
			// Ranks are 1-based, so position 0 shows "1".
			holder.numberText.setText("" + (position + 1));
			holder.nameText.setText(entry.name);
			// This column always shows entry.score; only the header text from updateTabStyle
			// changes with the sort.
			holder.killText.setText("" + entry.score);
			
			HeadIconView iconView = holder.headIcon;
			iconView.showMask();
			iconView.loadIcon(entry.avatarUrl);

			return v;
		}
		
		private class RankViewHolder {
			HeadIconView headIcon;
			ImageView numIcon;
			TextView numberText;
			TextView nameText;
			TextView killText;
		}
	}
}
