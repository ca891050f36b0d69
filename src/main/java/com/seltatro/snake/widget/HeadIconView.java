/*
 * Builds a compound view from a layout holding a circular head image and a mask image above it,
 * loads a head icon from a URL into the circle through ImageDisplayHelper, and can apply a small
 * mask shape on request.
 */
package com.seltatro.snake.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.seltatro.snake.R;
import com.seltatro.snake.helper.image.ImageDisplayHelper;

import de.hdodenhof.circleimageview.CircleImageView;

public class HeadIconView extends FrameLayout {

    private CircleImageView headImage;
    private ImageView maskImage;
    private Context context;

    public HeadIconView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public HeadIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView() {
        // Inflating with this view as root puts the layout's children inside it, so findViewById
        // finds both images; both constructors run this before loadIcon or showMask can use them.
        LayoutInflater.from(context).inflate(R.layout.head_icon_view, this);
        headImage = (CircleImageView) findViewById(R.id.head_icon_image);
        maskImage = (ImageView) findViewById(R.id.head_icon_mask_image);
    }

    public void loadIcon(String url) {
        Log.i("999", "------>HeadIconView update url=" + url);
        ImageDisplayHelper.displayHeadIcon(url, headImage);
    }

    public void showMask() {
        maskImage.setBackgroundResource(R.drawable.shape_head_mask_small);
    }
}
