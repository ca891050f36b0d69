/*
 * Shows one guide image for each view it creates, stepping through five drawables in turn. The
 * current index is stored in preferences, so the next GuideView shows the following image.
 */
package com.seltatro.snake.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.seltatro.snake.R;
import com.seltatro.snake.helper.prefs.PreferenceManager;

public class GuideView extends LinearLayout {
	private Context context;
	/**
	 * Both constructors fill this with the same five drawables; their order is the display order.
	 */
	private int[] guideImages;
	
	public GuideView(Context context) {
		super(context);
		this.context = context;
		guideImages = new int[] {
			R.drawable.guide_1,
			R.drawable.guide_2,
			R.drawable.guide_3,
			R.drawable.guide_4,
			R.drawable.guide_5
		};
		showNextGuide();
	}

	public GuideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		guideImages = new int[] {
			R.drawable.guide_1,
			R.drawable.guide_2,
			R.drawable.guide_3,
			R.drawable.guide_4,
			R.drawable.guide_5
		};
		showNextGuide();
	}
	
	private void showNextGuide() {
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.guide_view, this);
		ImageView guideImage = (ImageView) findViewById(R.id.guide_image);
		
		// Cycle through the guide images, one step per view creation
		int id = PreferenceManager.getInstance().getInt("guide_id", -1);
		// Worked example: with nothing stored, the default of -1 gives 0, which is guide_1; a
		// stored 4 gives 5 % 5 = 0 and wraps back to guide_1.
		id = (id + 1) % guideImages.length;
		
		guideImage.setImageResource(guideImages[id]);
		// The index is saved after it is shown, and both constructors call this method, so each
		// new view advances the rotation by one step.
		PreferenceManager.getInstance().putInt("guide_id", id);
	}
}
