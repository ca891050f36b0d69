/*
 * Shows one mail as a view: the constructor inflates the layout, then fills the title, the body
 * text, the horizontal list of annexes and the single action button from the given MailInfo. What
 * the button does depends on the mail. With no annexes, or a mail already rewarded, it only
 * dismisses. Otherwise it first asks the MailView listener to receive the reward and then
 * dismisses. Button clicks pass through a 500 ms throttle and are observed on the main thread. The
 * inner adapter picks values for each annex by its type, loading skin images with Picasso and
 * falling back to built placeholder drawables.
 */
package com.seltatro.snake.module.home.mail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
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
public class MailDetailDialog extends BaseView
{
    // Stored from the constructor and read only by the claim click handler in bindButton.
    private MailView listener;
    
    // Inflation has to come first, since every bind method looks its views up with findViewById
    // and would get null before the layout exists.
    public MailDetailDialog (Context context, final MailInfo mail, final MailView listener)
    {
        super (context);
        // 自定义布局对话框初始化
        LayoutInflater.from (context).inflate (R.layout.view_mail_detail_dialog, this);
        this.listener = listener;
        
        // 标题
        setTitle (mail.title);
        // 内容
        bindContent (mail);
        // 附件
        bindAttachments (mail.annexes);
        // 操作按钮
        bindButton (mail);
    }
    
    // Picks one of three button states, checked in this order: no annexes, already rewarded,
    // claimable. A mail without annexes takes the first branch even when rewarded is true.
    private void bindButton (final MailInfo mail)
    {
        final TextView button = (TextView) findViewById (R.id.mail_dialog_action_bt);
        if (!mail.hasAnnexes ())
        {
            // 直接关闭邮件
            button.setText ("朕知道了");
            button.setBackgroundResource (R.drawable.bt_sel_ff5758_corners);
            // throttleFirst passes the first click and drops the others for 500 ms; taps at 0, 200
            // and 600 ms give two calls, at 0 and 600.
            com.jakewharton.rxbinding.view.RxView.clicks (button)
                    .throttleFirst (500, TimeUnit.MILLISECONDS)
                    .observeOn (AndroidSchedulers.mainThread ())
                    .subscribe (new Action1<Void> ()
                    {
                        @Override
                        public void call (Void v)
                        {
                            dismiss ();
                        }
                    });
        } else if (mail.rewarded)
        {
            // Claimed state: grey background, and the click only dismisses, so the reward cannot
            // be requested again from this view.
            button.setText ("已领取");
            button.setBackgroundResource (R.drawable.bt_sel_d8d8d8_corners);
            com.jakewharton.rxbinding.view.RxView.clicks (button)
                    .throttleFirst (500, TimeUnit.MILLISECONDS)
                    .observeOn (AndroidSchedulers.mainThread ())
                    .subscribe (new Action1<Void> ()
                    {
                        @Override
                        public void call (Void v)
                        {
                            dismiss ();
                        }
                    });
        } else
        {
            // 直接尝试领取
            button.setText ("领取");
            button.setBackgroundResource (R.drawable.bt_sel_ff5758_corners);
            // The only branch that reaches the listener; the throttle keeps a quick double tap
            // from sending two receiveReward calls within 500 ms.
            com.jakewharton.rxbinding.view.RxView.clicks (button)
                    .throttleFirst (500, TimeUnit.MILLISECONDS)
                    .observeOn (AndroidSchedulers.mainThread ())
                    .subscribe (new Action1<Void> ()
                    {
                        @Override
                        public void call (Void v)
                        {
                            // 领取附件
                            listener.receiveReward (mail, null);
                            // 直接关闭
                            dismiss ();
                        }
                    });
        }
    }
    
    // A null or empty annex list hides the recycler entirely; otherwise the recycler becomes a
    // horizontal row with spacing and an adapter over that same list.
    private void bindAttachments (List<MailInfo.MailAnnex> annexes)
    {
        // 绑定附件
        RecyclerView recycler = (RecyclerView) findViewById (R.id.mail_dialog_recycler);
        if (annexes != null && !annexes.isEmpty ())
        {
            recycler.setVisibility (View.VISIBLE);
            recycler.setLayoutManager (new LinearLayoutManager (getContext (), LinearLayoutManager.HORIZONTAL, false));
            // Adds a right offset to every item except the last; with three annexes, positions 0
            // and 1 are followed by a gap and position 2 sits flush at the end.
            recycler.addItemDecoration (new RecyclerView.ItemDecoration ()
            {
                // Converted from 20 dp to pixels once per decoration with the dialog's context,
                // then reused for every item.
                private int spacing = DensityUtil.dpToPx (MailDetailDialog.this.getContext (), 20.0F);
                
                @Override
                public void getItemOffsets (Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
                {
                    // Compares against the adapter's count at layout time, so the last item is
                    // judged from the current data, not from the data when the decoration was
                    // added.
                    if (parent.getChildAdapterPosition (view) != parent.getAdapter ().getItemCount () - 1)
                    {
                        outRect.right = spacing;
                    }
                }
            });
            recycler.setAdapter (new AttachmentAdapter (annexes));
        } else
        {
            recycler.setVisibility (View.GONE);
        }
    }
    
    // Empty or null content hides the text view. The line cap is chosen from hasAnnexes either
    // way: 3 lines when annexes exist, 8 otherwise.
    private void bindContent (MailInfo mail)
    {
        TextView text = (TextView) findViewById (R.id.mail_dialog_text);
        if (TextUtils.isEmpty (mail.content))
        {
            text.setVisibility (View.GONE);
        } else
        {
            text.setVisibility (View.VISIBLE);
            text.setText (mail.content);
        }
        if (mail.hasAnnexes ())
        {
            text.setMaxLines (3);
        } else
        {
            text.setMaxLines (8);
        }
    }
    
    private void setTitle (String title)
    {
        ((TextView) findViewById (R.id.mail_dialog_title)).setText (title);
    }
    
    // Hands the row layout and the annex list to the base class in the extends clause; the
    // override a receives one annex at a time and switches on its type.
    private class AttachmentAdapter extends com.b.a.a.a.c_2<MailInfo.MailAnnex>
    {
        public AttachmentAdapter (List<MailInfo.MailAnnex> annexes)
        {
            super (R.layout.item_mail_dialog_recycler, annexes);
        }
        
        
        /**
         * Builds a drawable on each call through a chained builder. It takes 70 dp, 70 dp, 10 dp
         * and 5 dp values converted to pixels, the text colour resource, white and the loading
         * caption.
         */
        private Drawable createLoadingDrawable ()
        {
            return com.a.a.b_2.a ().c ().a (DensityUtil.dpToPx (MailDetailDialog.this.getContext (), 70.0F)).b (DensityUtil.dpToPx (MailDetailDialog.this.getContext (), 70.0F)).e (DensityUtil.dpToPx (MailDetailDialog.this.getContext (), 10.0F)).c (MailDetailDialog.this.getResources ().getColor (R.color.text_color)).d ().a (
                    "正在加载图片", MailDetailDialog.this.getContext ().getResources ().getColor (R.color.white), DensityUtil.dpToPx (MailDetailDialog.this.getContext (), 5.0F));
        }
        
        /**
         * Same chain as createLoadingDrawable with the failure caption; used as Picasso's error
         * image, and directly when a skin has no URL or the type is unknown.
         */
        private Drawable createFailDrawable ()
        {
            return com.a.a.b_2.a ().c ().a (DensityUtil.dpToPx (MailDetailDialog.this.getContext (), 70.0F)).b (DensityUtil.dpToPx (MailDetailDialog.this.getContext (), 70.0F)).e (DensityUtil.dpToPx (MailDetailDialog.this.getContext (), 10.0F)).c (MailDetailDialog.this.getResources ().getColor (R.color.text_color)).d ().a (
                    "加载图片失败", MailDetailDialog.this.getContext ().getResources ().getColor (R.color.white), DensityUtil.dpToPx (MailDetailDialog.this.getContext (), 5.0F));
        }
        
        @SuppressWarnings ("ConstantConditions")
        @Override
        protected void a (com.b.a.a.a.e helper, MailInfo.MailAnnex item)
        {
            switch (item.type)
            {
                // Coin and diamond rows pass the amount as a string and a fixed local drawable
                // resource, so no network load happens for them.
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
                // Skin rows: a null or empty imgUrl goes straight to the fail drawable. Otherwise
                // Picasso shows the loading drawable while fetching and the fail drawable on
                // error.
                case MailInfo.MailAnnex.TYPE_SKIN:
                    // 皮肤附件
                    if (TextUtils.isEmpty (item.imgUrl))
                    {
                        ((ImageView) helper.d (R.id.item_mail_dialog_recycler_image)).setImageDrawable (createFailDrawable ());
                    } else
                    {
                        Picasso
                                .with (MailDetailDialog.this.getContext ())
                                .load (item.imgUrl)
                                .placeholder (createLoadingDrawable ())
                                .error (createFailDrawable ())
                                .into ((ImageView) helper.d (R.id.item_mail_dialog_recycler_image));
                    }
                    //附件名
                    helper.a (R.id.item_mail_dialog_recycler_text, (!TextUtils.isEmpty (item.name)) ? item.name : "皮肤");
                    // The label falls back to 皮肤 when name is empty; skins carry no amount, so the
                    // count slot gets an empty string.
                    helper.a (R.id.item_mail_dialog_recycler_image_text, "");
                    break;
                // Any type value other than the three constants lands here, reusing the fail
                // drawable with the unknown-type caption.
                default:
                    helper.a (R.id.item_mail_dialog_recycler_image, createFailDrawable ());
                    helper.a (R.id.item_mail_dialog_recycler_text, "未知附件类型");
                    helper.a (R.id.item_mail_dialog_recycler_image_text, "");
                    break;
            }
        }
    }
}
