/*
 * Shows one activity as an image with a title and an action button. The view is filled either from
 * an ActivityInfo passed in or from a fetch whose result arrives through onActivity or onError.
 * onActivity stores the state and id that a later action click reads. In the claimable state that
 * click shows a LoadingDialog and sends a claim, whose outcome RequestCallback reports. A click on
 * either button ends by dismissing this view.
 */
package com.seltatro.snake.module.home.planning;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.seltatro.snake.R;
import com.seltatro.snake.base.BaseView;
import com.seltatro.snake.helper.dialog.DialogUtil;
import com.seltatro.snake.helper.widget.LoadingDialog;
import com.seltatro.snake.helper.util.DensityUtil;
import com.seltatro.snake.module.game.util.ToastUtil;
import com.seltatro.snake.module.network.GameApi;
import com.seltatro.snake.module.net.ActivityHandler;
import com.seltatro.snake.module.net.ClaimHandler;

public class PlanningDialog extends BaseView implements View.OnClickListener, ActivityHandler.ActivityListener
{
    private TextView titleView;
    private ImageView contentImage;
    private TextView actionButton;
    /**
     * Built once in init and shared by the first image, onActivity and onError.
     */
    private Drawable loadingDrawable;
    private Drawable failDrawable;
    /**
     * Set only in onActivity and read by performAction to decide whether a click claims.
     */
    private int state;
    private int activityId;
    
    /**
     * Used when no info is at hand. It shows the loading image and starts an activity request with
     * this view as the listener, so the result arrives through onActivity or onError.
     */
    public PlanningDialog (Context context)
    {
        super (context);
        init (true);
    }
    
    /**
     * Skips the fetch and applies the given info at once; init must run first because onActivity
     * writes to the views it caches.
     */
    public PlanningDialog (Context context, ActivityHandler.ActivityInfo info)
    {
        super (context);
        init (false);
        onActivity (info);
    }
    
    /**
     * The loading drawable must exist before it becomes the first image. The views must be cached
     * before the fetch starts, since its listener callbacks write to them.
     */
    private void init (boolean fetch)
    {
        LayoutInflater.from (getContext ()).inflate (R.layout.home_activity_planning, this);
        findViewById (R.id.home_activity_planning_dismiss).setOnClickListener (this);
        findViewById (R.id.home_activity_planning_action_bt).setOnClickListener (this);
        loadDrawables ();
        titleView = (TextView) findViewById (R.id.home_activity_planning_title);
        contentImage = (ImageView) findViewById (R.id.home_activity_planning_content);
        actionButton = (TextView) findViewById (R.id.home_activity_planning_action_bt);
        contentImage.setImageDrawable (loadingDrawable);
        if (fetch)
        {
            GameApi.fetchActivity (this);
        }
    }
    
    /**
     * Chained builder calls with 417, 198, 14 and 5 dp converted to pixels, the text colour and a
     * caption; the two drawables differ only in caption.
     */
    private void loadDrawables ()
    {
        loadingDrawable = com.a.a.b_2.a ().c ().a (DensityUtil.dpToPx (getContext (), 417.0F)).b (DensityUtil.dpToPx (getContext (), 198.0F)).e (DensityUtil.dpToPx (getContext (), 14.0F)).d ().a (
                "正在加载图片", getContext ().getResources ().getColor (R.color.text_color), DensityUtil.dpToPx (getContext (), 5.0F));
        failDrawable = com.a.a.b_2.a ().c ().a (DensityUtil.dpToPx (getContext (), 417.0F)).b (DensityUtil.dpToPx (getContext (), 198.0F)).e (DensityUtil.dpToPx (getContext (), 14.0F)).d ().a (
                "加载图片失败", getContext ().getResources ().getColor (R.color.text_color), DensityUtil.dpToPx (getContext (), 5.0F));
    }
    
    
    @Override
    public void onClick (View view)
    {
        switch (view.getId ())
        {
            // No break here: the action button runs performAction and then falls into dismiss,
            // like the close button.
            case R.id.home_activity_planning_action_bt:
                performAction ();
            case R.id.home_activity_planning_dismiss:
                dismiss ();
                break;
        }
    }
    
    /**
     * Only STATE_CLAIMABLE does any work; any other state value just reaches the dismiss at the
     * end.
     */
    private void performAction ()
    {
        //根据状态判断行为
        switch (state)
        {
            case ActivityHandler.ActivityInfo.STATE_CLAIMABLE:
                // The view is dismissed before the loading dialog appears; the claim result is
                // reported through RequestCallback, not through this view.
                dismiss ();
                //直接尝试领取
                LoadingDialog request = new LoadingDialog ();
                request.show (getContext (),null,true);
                // activityId comes from the last onActivity. If it never ran, it is still 0.
                GameApi.claimActivity (activityId, new RequestCallback (request));
                break;
            default:
                break;
        }
        dismiss ();
    }
    
    @Override
    public void onActivity (@NonNull ActivityHandler.ActivityInfo info)
    {
        state = info.state;
        activityId = info.id;
        titleView.setText (info.title);
        // A null buttonText keeps the label the layout gives the button.
        if (info.buttonText != null)
            actionButton.setText (info.buttonText);
        // Only null is checked; a non-null URL goes to Picasso with the loading drawable as
        // placeholder and the fail drawable on error.
        if (info.imgUrl == null)
        {
            contentImage.setImageDrawable (failDrawable);
        } else
        {
            Picasso
                    .with (getContext ())
                    .load (info.imgUrl)
                    .placeholder (loadingDrawable)
                    .error (failDrawable)
                    .into (contentImage);
        }
        // LOCKED shares the confirm-style background with CLAIMABLE, though performAction claims
        // only in CLAIMABLE; every other state gets the cancel style.
        switch (info.state)
        {
            case ActivityHandler.ActivityInfo.STATE_LOCKED:
            case ActivityHandler.ActivityInfo.STATE_CLAIMABLE:
                actionButton.setBackgroundResource (R.drawable.inner_dialog_sel_sure_bt);
                //领取
                break;
            default:
                actionButton.setBackgroundResource (R.drawable.inner_dialog_sel_cancel_bt);
                //直接关闭
                break;
        }
    }
    
    /**
     * Error from the activity fetch: the message is shown as a toast and the image switches to the
     * fail placeholder.
     */
    @Override
    public void onError (@NonNull String err)
    {
        ToastUtil.show (err);
        contentImage.setImageDrawable (failDrawable);
    }
    
    
    /**
     * Holds the loading dialog so that either outcome closes it before showing the result. Success
     * shows a simple dialog with the description and a 确定 button; an error shows a toast.
     */
    class RequestCallback implements ClaimHandler.ClaimListener
    {
        final LoadingDialog request;
        
        RequestCallback (LoadingDialog request)
        {
            this.request = request;
        }
        
        @Override
        public void onClaimed (@NonNull String desc)
        {
            request.dismiss ();//关闭dialog
            DialogUtil.showSimpleDialog (getContext (), desc, "确定", null);
        }
        
        @Override
        public void onError (@NonNull String err)
        {
            request.dismiss ();//关闭dialog
            ToastUtil.show (err);
        }
    }
}
