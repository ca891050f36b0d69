/*
 * Rule screen that pages through the two rule images in a ViewPager, with a back button that
 * returns to the home view. The ImageViews are built once in addImages. RulePagerAdapter adds
 * those same instances to the pager and removes them again as pages are created and destroyed.
 */
package com.seltatro.snake.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.seltatro.snake.R;
import com.seltatro.snake.activity.HomeActivity;

import java.util.ArrayList;
import java.util.List;

public class RuleView extends LinearLayout {
	// View
	private ViewPager viewPager;
	private ImageView backButton;
	
	// Data
	private List<ImageView> imageViews = new ArrayList<ImageView>();
	private Context context;
	private RulePagerAdapter pagerAdapter;
	/**
	 * One params object is shared by every page image; it is created in initViews before addImages
	 * reads it.
	 */
	private LinearLayout.LayoutParams itemParams;
	private int[] ruleImages = {R.drawable.rule_image_1, R.drawable.rule_image_2};

	public RuleView(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	public RuleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}
	
	private void initViews() {
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.rule_view, this);
		viewPager = (ViewPager) findViewById(R.id.rule_view_viewpager);
		backButton = (ImageView) findViewById(R.id.rule_view_back);
		
		itemParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		
		// The images are built before the adapter is attached, so the pager sees the full count of
		// two pages on its first layout.
		addImages();
		pagerAdapter = new RulePagerAdapter();
		viewPager.setAdapter(pagerAdapter);
		
		// The cast requires a HomeActivity context, as it does in RankView.
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((HomeActivity)context).showHomeView();
			}
		});
	}
	
	private void addImages() {
		// Iterates ruleImages, a field initializer that is set before initViews calls this.
		for (int drawableResId : ruleImages) {
			ImageView image = new ImageView(context);
			image.setLayoutParams(itemParams);
			image.setImageResource(drawableResId);
			imageViews.add(image);
		}
	}
	
	// 规则页面Adapter
	private class RulePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return imageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so identity comparison is
			// enough here.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The same ImageView is added again each time its page is recreated. This works
			// because destroyItem removes it from the container first, leaving it without a
			// parent.
			container.addView(imageViews.get(position));
			return imageViews.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(imageViews.get(position));
		}
	}
}
