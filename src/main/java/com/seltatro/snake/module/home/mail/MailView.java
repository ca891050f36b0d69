/*
 * Shows the player's mail list inside a frame, fills it first from MailCache and then from the
 * network, and lets the player open mails, claim attachments singly or all at once, and drop
 * handled mails. Every change to the list goes through updateList, which posts the new list to the
 * adapter on the main thread and retries while the RecyclerView is mid-layout. Most changes then
 * also save the same list to MailCache. Claims go through MailApi.claimMail; on success the
 * attachment rewards are credited locally and the mail is removed. Receive-all chains claims,
 * starting the next only when the previous claim's callback runs.
 */
package com.seltatro.snake.module.home.mail;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.a.a.b_2;
import com.b.a.a.a.c_2;
import com.b.a.a.a.e;
import com.jakewharton.rxbinding.view.RxView;
import com.squareup.picasso.Picasso;
import com.seltatro.snake.R;
import com.seltatro.snake.activity.HomeActivity;
import com.seltatro.snake.helper.cache.MailCache;
import com.seltatro.snake.helper.dialog.DialogContainer;
import com.seltatro.snake.helper.dialog.DialogUtil;
import com.seltatro.snake.helper.dialog.DialogUtil.DismissCallback;
import com.seltatro.snake.helper.widget.LoadingDialog;
import com.seltatro.snake.helper.util.DensityUtil;
import com.seltatro.snake.module.game.util.ToastUtil;
import com.seltatro.snake.module.manager.SkinManager;
import com.seltatro.snake.module.network.api.MailApi;
import com.seltatro.snake.module.net.ItemReceiveHandler;
import com.seltatro.snake.module.net.ItemUseHandler;
import com.seltatro.snake.module.net.MailListHandler.MailListListener;
import com.seltatro.snake.module.model.MailInfo;
import com.seltatro.snake.module.user.UserSession;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Built only in code: the single constructor inflates the layout and wires every listener, so the
 * view is usable right after construction.
 */
public class MailView extends FrameLayout {

    /**
     * Both buttons are recoloured by MailAdapter.a(List) on each post, so they must be assigned
     * before any list is posted.
     */
    private TextView deleteReadButton;
    private TextView receiveAllButton;
    private RecyclerView recyclerView;
    private MailAdapter adapter;

    public MailView(Context context) {
        super(context);
        initViews();
    }

    /**
     * Zero means the annex carries no coin, so the session is left untouched.
     */
    private void grantCoin(int coin) {
        if (coin != 0) UserSession.addCoin(coin);
    }

    private void grantDiamond(int diamond) {
        if (diamond != 0) UserSession.addDiamond(diamond);
    }

    /**
     * A skin id of 0 is treated as no skin and nothing is added to SkinManager.
     */
    private void grantSkin(int skinId) {
        if (skinId != 0)
            SkinManager.getInstance().addOwnedSkin(skinId);
    }

    /**
     * Keeps only mails whose isPending() is true and drops the rest, both on screen and in
     * MailCache; no server call is made here, so this is a local clean-up only.
     */
    private void deleteReadMails() {
        List<MailInfo> unread = new ArrayList<>();
        for (MailInfo info : adapter.k()) {
            if (info.isPending()) unread.add(info);
        }
        updateList(unread);
        MailCache.setMails(unread);
    }

    /**
     * Order matters: the buttons are found before bindClicks subscribes to them, and before
     * initList, whose first post recolours them.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.home_mail, this);
        deleteReadButton = (TextView) findViewById(R.id.mail_delete_read);
        receiveAllButton = (TextView) findViewById(R.id.mail_receive_all);
        bindClicks();
        initList();
    }

    /**
     * Each click stream uses throttleFirst of 500 ms, so a second tap within half a second of the
     * first is dropped; double-tapping receive-all 300 ms apart starts only one claim chain.
     */
    private void bindClicks() {
        RxView.clicks(deleteReadButton)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        deleteReadMails();
                    }
                });
        RxView.clicks(receiveAllButton)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        receiveAllRewards();
                    }
                });
        RxView.clicks(findViewById(R.id.mail_back))
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        ((HomeActivity) getContext()).showHomeView();
                    }
                });
    }

    private void initList() {
        recyclerView = (RecyclerView) findViewById(R.id.mail_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            // Gap between rows, converted once from 10 dp to pixels for the current screen
            // density.
            private int spacing = DensityUtil.dpToPx(getContext(), 10F);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Every row except the last gets the gap below it, so a list of 3 mails has 2 gaps
                // and no trailing space after the last row.
                int pos = parent.getChildAdapterPosition(view);
                if (pos != parent.getAdapter().getItemCount() - 1) outRect.bottom = spacing;
            }
        });
        adapter = new MailAdapter();
        recyclerView.setAdapter(adapter);
        // Row taps lead to openMail for the mail at the tapped adapter position.
        adapter.a(new c_2.f() {
            @Override
            public void a(View view, final int position) {
                openMail(adapter.j(position));
            }
        });

        // Builds a plain view whose background comes from the b_2 builder with sizes of 430, 220
        // and 14 dp, the title_red colour and the white empty-list text, and passes it to the
        // adapter.
        View view = new View(getContext());
        view.setBackgroundDrawable(b_2.a().c()
                .a(DensityUtil.dpToPx(getContext(), 430F))
                .b(DensityUtil.dpToPx(getContext(), 220F))
                .e(DensityUtil.dpToPx(getContext(), 14F))
                .c(getContext().getResources().getColor(R.color.title_red))
                .d()
                .a("空空如也,一片白", getContext().getResources().getColor(R.color.white)));
        adapter.f(view);

        // Runs on the io scheduler so the cache read and the request start off the main thread;
        // updateList moves back to the main thread itself, so both the cached list and the network
        // reply can be passed straight in. A network reply replaces the cached list; a network
        // error leaves the cached list shown and only toasts the message.
        Observable.just(null)
                .observeOn(Schedulers.io())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        //优先加载缓存
                        updateList(MailCache.getMails());
                        //加载网络后更新列表
                        MailApi.getMails(new MailListListener() {
                            @Override
                            public void onError(@NonNull String msg) {
                                ToastUtil.show(msg);
                            }

                            @Override
                            public void onMails(@NonNull List<MailInfo> mails) {
                                updateList(mails);
                            }
                        });
                    }
                }, new Action1() {
                    @Override
                    public void call(Object o) {
                        // Exceptions thrown while reading the cache or starting the request arrive
                        // here and are shown as a toast.
                        Throwable error = (Throwable) o;
                        ToastUtil.show(error.toString());
                        error.printStackTrace();
                    }
                });
    }

    /**
     * Posts the list to the adapter on the main thread. If the RecyclerView is computing a layout,
     * checkAndUpdate throws and retryWhen resubscribes after a 200 ms timer, so the post is tried
     * again until a layout pass is no longer running; a post that lands mid-layout succeeds on a
     * later try at least 200 ms later.
     */
    private void updateList(final List<MailInfo> mails) {
        Observable.just(mails)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1() {
                    @Override
                    public void call(Object o) {
                        checkAndUpdate((List<MailInfo>) o);
                    }

                    private void checkAndUpdate(List<MailInfo> mails) {
                        if (recyclerView.isComputingLayout()) {
                            //如果列表正在计算布局或滑动中,重试更新
                            throw new IllegalStateException("RecyclerView is computing a layout or scrolling. retrying");
                        } else {
                            adapter.a(mails);
                        }
                    }
                })
                .retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                    @Override
                    public Observable<?> call(Observable<? extends Throwable> observable) {
                        return observable.flatMap(new Func1<Throwable, Observable<?>>() {
                            @Override
                            public Observable<?> call(Throwable throwable) {
                                // Only the retry signal is delayed and resubscribed; anything else
                                // is passed on as an error and ends the retries.
                                if (throwable instanceof IllegalStateException ||
                                        throwable.getMessage().equals("RecyclerView is computing a layout or scrolling. retrying")) {
                                    Log.i("MailView", "RecyclerView is computing a layout or scrolling. retrying");
                                    return Observable.timer(200, TimeUnit.MILLISECONDS);
                                }
                                return Observable.error(throwable);
                            }
                        });
                    }
                })
                .subscribe();
    }

    /**
     * Re-posts the adapter's current list so changed flags such as read or rewarded are redrawn.
     */
    private void refreshList() {
        updateList(adapter.k());
    }

    /**
     * Collects mails with attachments not yet rewarded into a fresh list that receiveNext
     * consumes; when there are none, only a toast is shown and no request is sent.
     */
    private void receiveAllRewards() {
        List<MailInfo> annexesToReceive = new ArrayList<>();
        for (MailInfo mail : adapter.k()) {
            if (mail.hasAnnexes() && !mail.rewarded) annexesToReceive.add(mail);
        }
        if (annexesToReceive.isEmpty()) {
            ToastUtil.show("没有未领取奖励的邮件");
        } else {
            receiveNext(annexesToReceive);
        }
    }

    /**
     * Credits each annex of the mail in turn; one annex may carry coin, diamond and skin together,
     * and zero fields are skipped by the grant helpers.
     */
    private void receiveAttachments(MailInfo mail) {
        if (mail.hasAnnexes()) {
            for (MailInfo.MailAnnex annex : mail.annexes) {
                grantCoin(annex.coin);
                grantDiamond(annex.diamond);
                grantSkin(annex.skinId);
            }
        } else {
            ToastUtil.show("邮件系统逻辑错误,无附件出现领取功能");
        }
    }

    /**
     * Removes entries from the front of the shared list until one is still claimable, claims it
     * and stops; that claim's callback calls this method again with the same list, so claims run
     * one at a time. With list A, B: A is claimed, A's callback claims B, and B's callback finds
     * the list empty, ending the chain.
     */
    private void receiveNext(final List<MailInfo> mails) {
        Iterator<MailInfo> iterator = mails.iterator();
        while (iterator.hasNext()) {
            MailInfo mail = iterator.next();
            if (mail.hasAnnexes() && !mail.rewarded) {
                iterator.remove();
                if (mail != null)
                    receiveReward(mail, new Runnable() {
                        @Override
                        public void run() {
                            receiveNext(mails);
                        }
                    });
                break;
            } else {
                iterator.remove();
            }
        }
    }

    /**
     * Shows the detail dialog each time; only on the first open does the mail become read, get
     * redrawn and have the list saved to MailCache.
     */
    private void openMail(@NonNull final MailInfo mail) {
        final MailDetailDialog dialog = new MailDetailDialog(getContext(), mail, this);
        DialogUtil.showViewDialogWithCallbacks(getContext(), dialog, DialogContainer.TYPE_SCALE, new DialogContainer.OutsideClickListener() {
            @Override
            public void onOutsideClick() {
                dialog.close();
            }
        }, null);
        if (!mail.read) {
            mail.read = true;
            refreshList();
            if (mail.type == MailInfo.TYPE_NOTICE) {
                // For type 1 mail without attachments, the claim is sent only while the last
                // handled time is earlier than mail.timestamp. No local change follows the reply.
                if (!mail.hasAnnexes() && MailCache.getLastHandledTime() < mail.timestamp)
                    MailApi.claimMail(MailInfo.TYPE_NOTICE, mail.id, mail.timestamp, new ItemReceiveHandler.ItemReceiveListener() {
                        @Override
                        public void onDone() {

                        }

                        @Override
                        public void onError(String netMsg) {
                            ToastUtil.show(netMsg);
                        }
                    });
            } else if (mail.type == MailInfo.TYPE_REWARD) {
                // Reward mails with attachments are left to receiveReward; opening them only marks
                // them read.
                if (!mail.hasAnnexes()) {
                    //无附件的邮件,读取后删除
                    MailApi.claimMail(MailInfo.TYPE_REWARD, mail.id, mail.timestamp, new ItemReceiveHandler.ItemReceiveListener() {
                        @Override
                        public void onDone() {
                            removeMail(mail);
                        }

                        @Override
                        public void onError(String netMsg) {
                            ToastUtil.show(netMsg);
                        }
                    });
                }
            }
            // Saved after read was set so the cache keeps the flag; a later removeMail from a
            // claim reply saves the list again.
            MailCache.setMails(adapter.k());
        }
    }

    /**
     * Builds a new list without the given mail, matching either the same object or isSameMail, so
     * a copy held elsewhere still removes the listed entry. A mail that is not listed leaves the
     * list unchanged, and it is re-posted and saved as it was.
     */
    public void removeMail(MailInfo mail) {
        List<MailInfo> leftMails = new ArrayList<>();
        for (MailInfo info : adapter.k()) {
            if (info != mail && !info.isSameMail(mail)) {
                leftMails.add(info);
            }
        }
        updateList(leftMails);
        MailCache.setMails(leftMails);
    }

    /**
     * Resolves mail to the listed entry, first by contains and then by isSameMail, so flags are
     * set on the object the adapter shows. Each refusal (not listed, no attachments, already
     * rewarded) shows a toast and still runs callback, so a receive-all chain moves on to the next
     * mail.
     */
    public void receiveReward(final MailInfo mail, @Nullable final Runnable callback) {
        MailInfo listed;
        if (adapter.k().contains(mail)) listed = mail;
        else {
            listed = null;
            for (MailInfo info : adapter.k()) {
                if (info.isSameMail(mail)) {
                    listed = info;
                    break;
                }
            }
        }
        if (listed == null) {
            ToastUtil.show("邮件列表出现错误,要领取的邮件在列表中不存在");
            if (callback != null) callback.run();
            return;
        }
        if (!listed.hasAnnexes()) {
            ToastUtil.show("邮件无附件");
            if (callback != null) callback.run();
            return;
        }
        if (listed.rewarded) {
            ToastUtil.show("邮件已领取附件");
            if (callback != null) callback.run();
            return;
        }
        // Shown before the request and dismissed first thing in both reply paths.
        final LoadingDialog loading = new LoadingDialog();
        loading.show(getContext(), null, true);
        // A final copy is needed because the anonymous listener cannot capture listed, which is
        // assigned on more than one path.
        final MailInfo current = listed;
        // Claims with the listed entry's own type, id and timestamp, not with those of the
        // passed-in mail.
        MailApi.claimMail(listed.type, listed.id, listed.timestamp, new ItemUseHandler.ItemUseListener() {
            @Override
            public void onDone() {
                loading.dismiss();
                // The flags are set before the dialog and removal; callback is not run here but
                // only through runCallback when the reward dialog is dismissed.
                current.rewarded = true;
                current.read = true;
                final RewardDialog dialog = new RewardDialog(getContext(), current, true, null, callback);
                DialogUtil.showViewDialogWithCallbacks(getContext(), dialog, DialogContainer.TYPE_SCALE, new DialogContainer.OutsideClickListener() {
                    @Override
                    public void onOutsideClick() {
                        dialog.close();
                    }
                }, new DismissCallback() {
                    @Override
                    public void onDone() {
                        dialog.runCallback();
                    }
                });
                // Rewards are credited locally only after the server confirms the claim, and the
                // mail then leaves both the list and the cache.
                receiveAttachments(current);
                removeMail(current);
            }

            @Override
            public void onError(String msg, int code) {
                loading.dismiss();
                // On failure the mail is still marked read, and the dialog gets msg with the
                // success flag false so it can show the error.
                current.read = true;
                final RewardDialog dialog = new RewardDialog(getContext(), current, false, msg, callback);
                DialogUtil.showViewDialogWithCallbacks(getContext(), dialog, DialogContainer.TYPE_SCALE, new DialogContainer.OutsideClickListener() {
                    @Override
                    public void onOutsideClick() {
                        dialog.close();
                    }
                }, new DismissCallback() {
                    @Override
                    public void onDone() {
                        dialog.runCallback();
                    }
                });
                // Cases 2 and 1 lack a break, so control falls through: case 2 also runs cases 1
                // and 4; case 1 also runs case 4. Those three remove the mail and return, since
                // removeMail already posts the list without it. Case 3 and any other code (a
                // network failure gives 0) leave the mail in the list, so it can be claimed again.
                // Reordering the cases changes which steps run.
                switch (code) {
                    default:
                        refreshList();
                        MailCache.setMails(adapter.k());
                        break;
                    case 2:
                        current.rewarded = true;
                        removeMail(current);
                    case 1:
                        current.rewarded = true;
                        removeMail(current);
                    case 4:
                        removeMail(current);
                        return;
                    case 3:
                        break;
                }
                // Runs for the codes that keep the mail, so the list and cache reflect that the
                // mail was marked read.
                refreshList();
                MailCache.setMails(adapter.k());
            }
        });
    }

    /**
     * Binds each MailInfo to an item_mail_recycler row and recolours the two toolbar buttons
     * whenever a new list is posted.
     */
    private class MailAdapter extends c_2<MailInfo> {

        /**
         * The timestamp is read by new Date as milliseconds since the epoch and printed as
         * year/month/day.
         */
        private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA);

        public void setItemData(int position, MailInfo item) {
            super.b(position, item);
        }

        public MailAdapter() {
            super(R.layout.item_mail_recycler, null);
        }

        @Override
        protected void a(e helper, MailInfo item) {
            final TextView view = (TextView) helper.d(R.id.item_mail_recycler_title);
            // Pending mails get dark #333333 titles and the left indicator, other mails grey
            // #999999 titles; the right indicator marks attachments not yet rewarded.
            view.setTextColor(item.isPending() ? Color.parseColor("#333333") :
                    Color.parseColor("#999999"));
            view.setText(item.title);
            helper.d(R.id.item_mail_recycler_title_left_indicator).setVisibility(item.isPending() ? View.VISIBLE : View.GONE);
            helper.d(R.id.item_mail_recycler_title_right_indicator).setVisibility(item.hasAnnexes() && !item.rewarded ? View.VISIBLE : View.GONE);
            helper.a(R.id.item_mail_recycler_time, dateFormat.format(new Date(item.timestamp)));
            // Without an image URL a local icon chosen by pending state is used; otherwise Picasso
            // loads the URL, showing the default user icon while loading and on failure.
            if (TextUtils.isEmpty(item.imgUrl)) {
                ((ImageView) helper.d(R.id.item_mail_recycler_icon)).
                        setImageResource(item.isPending() ?
                                R.drawable.default_icon_item_mail_recycler_unread :
                                R.drawable.default_icon_item_mail_recycler_read);
            } else {
                Picasso.with(MailView.this.getContext())
                        .load(item.imgUrl)
                        .placeholder(R.drawable.user_icon_default)
                        .error(R.drawable.user_icon_default)
                        .into((ImageView) helper.d(R.id.item_mail_recycler_icon));
            }
        }

        @Override
        public void a(List<MailInfo> newData) {
            super.a(newData);
            if (newData != null && !newData.isEmpty()) {
                deleteReadButton.setBackgroundResource(R.drawable.bt_sel_f3d14b_corners);
                receiveAllButton.setBackgroundResource(R.drawable.bt_sel_ff5758_corners);
            } else {
                deleteReadButton.setBackgroundResource(R.drawable.bt_sel_d8d8d8_corners);
                receiveAllButton.setBackgroundResource(R.drawable.bt_sel_d8d8d8_corners);
            }
        }
    }

}
