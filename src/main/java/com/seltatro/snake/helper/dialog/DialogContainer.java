/*
 * Hosts dialog content inside an inflated RelativeLayout and reports taps on that layout as
 * outside clicks. On construction it inflates the layout into itself and subscribes to the inner
 * container's clicks. Only the first click in each 500ms window is kept, and it is delivered on
 * the main thread. showView moves a content view into the container, centers it and can play a
 * slide-up or a fade-and-scale entry animation; clearViews empties the container again. Taps on
 * parts of the content that do not handle clicks themselves also reach the container and count as
 * outside clicks.
 */
package com.seltatro.snake.helper.dialog;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.seltatro.snake.R;
import com.seltatro.snake.module.game.util.DisplayUtil;

import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * 弹窗内容的容器，点击外部时回调
 */

public class DialogContainer extends LinearLayout {

    /**
     * Passed as animType to showView to pick the slide-up entry; TYPE_SCALE picks the
     * fade-and-scale entry.
     */
    public static final int TYPE_SLIDE = 2;//下面往上
    public static final int TYPE_SCALE = 1;

    private RelativeLayout container;
    private Context context;

    private OutsideClickListener outsideClickListener;

    public DialogContainer(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public DialogContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView() {
        LayoutInflater.from(context).inflate(R.layout.dialog_main_view, this);
        container = (RelativeLayout) findViewById(R.id.dialog_main_container);
        //点击外部时回调，500ms内只响应一次
        com.jakewharton.rxbinding.view.RxView.clicks(container).throttleFirst(500,TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        // The listener is read when each click arrives, so one set after
                        // construction still takes effect; with none set, the click is dropped.
                        if (outsideClickListener != null) {
                            outsideClickListener.onOutsideClick();
                        }
                    }
                });
    }

    private void playFadeScale(View contentView) {
        //1.透明度渐变
        AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        // Fade and scale both last 100ms, and AnimationSet(true) makes them share one interpolator
        // so they finish together.
        fadeIn.setDuration(100);

        //2. 放大
        ScaleAnimation scale = new ScaleAnimation(
                0.0f, 1.0f, 0.0f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scale.setDuration(100);

        AnimationSet set = new AnimationSet(true);
        set.addAnimation(fadeIn);
        set.addAnimation(scale);
        contentView.startAnimation(set);
    }

    /**
     * 播放以slide的形式进入
     */
    private void playSlideIn(View contentView) {
            // The view starts one full screen height below its resting place and moves up to it
            // over 200ms, e.g. from 1920px down to 0 on a 1920px-tall screen.
            float h = DisplayUtil.getScreenHeight();
            TranslateAnimation innerAnim = new TranslateAnimation(
                    0, 0, h, 0);
            innerAnim.setDuration(200);
            contentView.startAnimation(innerAnim);
    }

    /**
     * 添加到container
     *
     * @param animType TYPE_SLIDE，TYPE_SCALE缩小往中间归位
     */
    public void showView(View contentView, int animType) {
        // A view can have only one parent and addView throws otherwise, so a view still attached
        // elsewhere is detached first.
        if (contentView.getParent() != null) {
            ViewGroup parent = ((ViewGroup) contentView.getParent());
            parent.removeView(contentView);
        }
        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rllp.addRule(RelativeLayout.CENTER_IN_PARENT);
        container.addView(contentView, rllp);

        //播放动画
        if(animType == TYPE_SLIDE){
            playSlideIn(contentView);
        }else if(animType == TYPE_SCALE){
            // Any other animType value falls through, so the view is shown with no animation.
            playFadeScale(contentView);
        }

    }

    /**
     * 删除内的containerView
     */
    public void clearViews() {
        // Removes every content view added by showView; the outside-click listener stays set.
        container.removeAllViews();
    }

    public void setOnOutSideClickListener(@Nullable OutsideClickListener outsideClickListener) {
        this.outsideClickListener = outsideClickListener;
    }

    public interface OutsideClickListener {
        void onOutsideClick();
    }
}
