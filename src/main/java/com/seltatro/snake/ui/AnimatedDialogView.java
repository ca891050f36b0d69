/*
 * Wraps a supplied content view in the inflated dialog layout and slides it up into place.
 * Construction inflates the layout, finds the container and hide button, and, when content is
 * given, moves the content into the container. A runnable posted to the container then records its
 * measured size and position and starts animateIn. The hide button only calls
 * DialogUtil.hideOverlay, and it is made visible only through showHideButton.
 */
package com.seltatro.snake.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.seltatro.snake.R;
import com.seltatro.snake.helper.dialog.DialogUtil;

public class AnimatedDialogView extends LinearLayout {
	// View
	private RelativeLayout container;
	private ImageView hideButton;
	
	// Data
	private Context context;
	private View content;
	/**
	 * Filled in by the runnable posted from attachContent; until that runs these stay zero.
	 */
	private int containerWidth = 0;
	private int containerHeight = 0;
	private int extraOffsetX = 0;
	private int extraOffsetY = 0;
	private int containerX = 0;
	private int containerY = 0;
	
	/**
	 * content must be assigned before initViews, because initViews attaches it only when it is
	 * non-null.
	 */
	public AnimatedDialogView(Context context, View content) {
		super(context);
		this.context = context;
		this.content = content;
		initViews();
	}

	/**
	 * Leaves content null, so no content is attached.
	 */
	public AnimatedDialogView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}
	
	private void initViews() {
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflating with this view as the root adds the layout's children directly to this
		// LinearLayout, so findViewById can find them right after.
		inflater.inflate(R.layout.dialog_view, this);

		container = (RelativeLayout) findViewById(R.id.dialog_view_add);
		hideButton = (ImageView) findViewById(R.id.dialog_view_hide);

		// Null when the XML constructor was used; the container then stays empty and no animation
		// runs.
		if (content != null) {
			attachContent();
		}
		
		hideButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogUtil.hideOverlay();
			}
		});
	}
	
	// Public methods
	
	public void showHideButton() {
		hideButton.setVisibility(View.VISIBLE);
	}

	private void attachContent() {
		// Hidden so the content is not drawn in its resting place before the slide starts.
		container.setVisibility(View.INVISIBLE);
		content.setLayoutParams(container.getLayoutParams());
		
		ViewParent vp = content.getParent();
		// An Android view can have only one parent, and addView throws IllegalStateException if
		// content still has one, so it is detached first.
		if (vp != null) {
			((ViewGroup) vp).removeView(content);
		}
		container.addView(content);
		
		// Measure the container once it is laid out, then slide it in
		container.post(new Runnable() {
			@Override
			public void run() {
				// Width, height and position are zero before layout; running inside the posted
				// runnable lets a layout pass assign them first.
				containerWidth = container.getWidth();
				containerHeight = container.getHeight();
				containerX = (int) container.getX();
				containerY = (int) container.getY();
				
				animateIn();
			}
		});
	}
	
	private void animateIn() {
		// Y runs linearly from containerHeight to 0 over 300 ms. For example, with a height of 400
		// px the container starts 400 px below its parent's top and moves about 1.33 px per ms
		// until it reaches the top.
		ValueAnimator valueAnimator = ValueAnimator
				.ofFloat(containerHeight, 0.0f);
		valueAnimator.setDuration(300);
		valueAnimator.setInterpolator(new LinearInterpolator());
		valueAnimator.start();
		valueAnimator
				.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						container.setY((Float) animation.getAnimatedValue());
					}
				});

		// Visibility comes back only after the animator is started, so the container appears on
		// its animated path.
		container.setVisibility(View.VISIBLE);
	}
}
