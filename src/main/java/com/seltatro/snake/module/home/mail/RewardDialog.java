/*
 * Shows the result of a reward claim. The constructor inflates the layout, caches the title, text
 * and list views, then fills them as success or failure depending on the flag. On success the
 * mail's annexes appear in a horizontal list and the text is hidden. On failure the error text is
 * shown and the list is hidden. The action button, throttled to one click per 500 ms, calls close,
 * which dismisses and then runs the optional callback, cleared after its first run.
 */
package com.seltatro.snake.module.home.mail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.seltatro.snake.R;
import com.seltatro.snake.base.BaseView;
import com.seltatro.snake.helper.util.DensityUtil;
import com.seltatro.snake.module.model.MailInfo;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

@SuppressLint ("ViewConstructor")
public class RewardDialog extends BaseView
{
    // Cached once in the constructor so that showSuccess and showFailure need no further lookups.
    private TextView titleView;
    private TextView contentView;
    private RecyclerView recyclerView;
    // Nullable; set back to null after it runs, which is what limits it to a single run across
    // close and runCallback.
    private Runnable callback;
    
    // Only one of mail and err is read: mail when success is true, err when it is false.
    public RewardDialog (Context context, final MailInfo mail, boolean success, String err, @Nullable Runnable callback)
    {
        super (context);
        // 自定义布局对话框初始化
        LayoutInflater.from (context).inflate (R.layout.view_mail_reward_dialog, this);
        titleView = (TextView) findViewById (R.id.mail_dialog_title);
        contentView = (TextView) findViewById (R.id.mail_dialog_text);
        recyclerView = (RecyclerView) findViewById (R.id.mail_dialog_recycler);
        
        this.callback = callback;
        if (success)
        {
            showSuccess(mail);
        } else
        {
            // 领取失败
            showFailure (err);
        }
        //点击按钮直接关闭对话框
        com.jakewharton.rxbinding.view.RxView.clicks (findViewById (R.id.mail_dialog_action_bt))
                .throttleFirst (500, TimeUnit.MILLISECONDS)
                .observeOn (AndroidSchedulers.mainThread ())
                .subscribe (new Action1<Void> ()
                {
                    @Override
                    public void call (Void v)
                    {
                        close();
                    }
                });
    }
    
    // Hides the list, leaves the text view's visibility as inflated, then puts the error message
    // in it.
    private void showFailure (String err)
    {
        titleView.setText ("领取失败");
        recyclerView.setVisibility (GONE);
        contentView.setText (err);
    }
    
    // Hides the text and builds the same horizontal list as the mail detail view.
    private void showSuccess (MailInfo mail)
    {
        titleView.setText ("领取成功");
        contentView.setVisibility (View.GONE);
        recyclerView.setLayoutManager (new LinearLayoutManager (getContext (), LinearLayoutManager.HORIZONTAL, false));
        // Every item but the last gets a 20 dp right offset; with two annexes only position 0 is
        // followed by a gap.
        recyclerView.addItemDecoration (new RecyclerView.ItemDecoration ()
        {
            private int spacing = DensityUtil.dpToPx (RewardDialog.this.getContext (), 20.0F);
            
            @Override
            public void getItemOffsets (Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
            {
                if (parent.getChildAdapterPosition (view) != parent.getAdapter ().getItemCount () - 1)
                {
                    outRect.right = spacing;
                }
            }
        });
        recyclerView.setAdapter (new RewardItemAdapter(mail.annexes));
    }
    
    // Dismisses first, then runs the callback if it is still set; a later close or runCallback
    // finds it null and only dismisses or does nothing.
    public void close ()
    {
        dismiss();
        if (callback != null)
        {
            callback.run();
            callback = null;
        }
    }
    
    // Runs the pending callback without dismissing. It shares the once-only rule with close, so
    // calling this and then close runs the callback once.
    public void runCallback ()
    {
        if (callback != null)
        {
            callback.run ();
            callback = null;
        }
    }
    
    // Makes the same choices for each type as the mail detail adapter: amounts and local images
    // for coin and diamond, Picasso or the fail drawable for skins, and the fail drawable with the
    // unknown-type caption otherwise.
    private class RewardItemAdapter extends com.b.a.a.a.c_2<MailInfo.MailAnnex>
    {
        public RewardItemAdapter (List<MailInfo.MailAnnex> annexes)
        {
            super (R.layout.item_mail_dialog_recycler, annexes);
        }
        
        /**
         * Builds a drawable on each call from 70, 70, 10 and 5 dp converted to pixels, the text
         * colour, white and the loading caption; createFailDrawable differs only in its caption.
         */
        private Drawable createLoadingDrawable ()
        {
            return com.a.a.b_2.a ().c ().a (DensityUtil.dpToPx (RewardDialog.this.getContext (), 70.0F)).b (DensityUtil.dpToPx (RewardDialog.this.getContext (), 70.0F)).e (DensityUtil.dpToPx (RewardDialog.this.getContext (), 10.0F)).c (RewardDialog.this.getResources ().getColor (R.color.text_color)).d ().a (
                    "正在加载图片", RewardDialog.this.getContext ().getResources ().getColor (R.color.white), DensityUtil.dpToPx (RewardDialog.this.getContext (), 5.0F));
        }
        
        private Drawable createFailDrawable ()
        {
            return com.a.a.b_2.a ().c ().a (DensityUtil.dpToPx (RewardDialog.this.getContext (), 70.0F)).b (DensityUtil.dpToPx (RewardDialog.this.getContext (), 70.0F)).e (DensityUtil.dpToPx (RewardDialog.this.getContext (), 10.0F)).c (RewardDialog.this.getResources ().getColor (R.color.text_color)).d ().a (
                    "加载图片失败", RewardDialog.this.getContext ().getResources ().getColor (R.color.white), DensityUtil.dpToPx (RewardDialog.this.getContext (), 5.0F));
        }
        
        @SuppressWarnings ("ConstantConditions")
        @Override
        protected void a (com.b.a.a.a.e helper, MailInfo.MailAnnex item)
        {
            switch (item.type)
            {
                case MailInfo.MailAnnex.TYPE_COIN:
                    // 金币附件
                    helper.a (R.id.item_mail_dialog_recycler_image_text, String.valueOf (item.coin));
                    helper.b (R.id.item_mail_dialog_recycler_image, R.drawable.default_coin_annex_image);
                    helper.a (R.id.item_mail_dialog_recycler_text, "金币");
                    break;
                case MailInfo.MailAnnex.TYPE_DIAMOND:
                    // 钻石附件
                    helper.a (R.id.item_mail_dialog_recycler_image_text, String.valueOf (item.diamond));
                    helper.b (R.id.item_mail_dialog_recycler_image, R.drawable.default_diamond_annex_image);
                    helper.a (R.id.item_mail_dialog_recycler_text, "钻石");
                    break;
                // A null or empty imgUrl skips Picasso. The name falls back to 皮肤 when empty, and
                // the count slot gets an empty string.
                case MailInfo.MailAnnex.TYPE_SKIN:
                    // 皮肤附件
                    if (TextUtils.isEmpty (item.imgUrl))
                    {
                        ((ImageView) helper.d (R.id.item_mail_dialog_recycler_image)).setImageDrawable (createFailDrawable ());
                    } else
                    {
                        Picasso
                                .with (RewardDialog.this.getContext ())
                                .load (item.imgUrl)
                                .placeholder (createLoadingDrawable ())
                                .error (createFailDrawable ())
                                .into ((ImageView) helper.d (R.id.item_mail_dialog_recycler_image));
                    }
                    //附件名
                    helper.a (R.id.item_mail_dialog_recycler_text, (!TextUtils.isEmpty (item.name)) ? item.name : "皮肤");
                    helper.a (R.id.item_mail_dialog_recycler_image_text, "");
                    break;
                // Reached by any type value other than the three constants.
                default:
                    helper.a (R.id.item_mail_dialog_recycler_image, createFailDrawable ());
                    helper.a (R.id.item_mail_dialog_recycler_text, "未知附件类型");
                    helper.a (R.id.item_mail_dialog_recycler_image_text, "");
                    break;
            }
        }
    }
}
