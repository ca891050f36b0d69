/*
 * Shows a popup with the user's share link and gain figures, a copy button, a share button and a
 * close button. Both constructors store the context and call initViews, which inflates the layout,
 * wires the controls, and then calls loadShareInfo. That method first shows whatever ShareManager
 * already holds and then requests fresh data, whose callback shows it again, so the labels can
 * change twice. Until non-null info has been shown, the share button shows a failure toast; after
 * that, showShareInfo swaps in a new listener.
 */
package com.seltatro.snake.module.home.share;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.seltatro.snake.R;
import com.seltatro.snake.base.BasePopupView;
import com.seltatro.snake.helper.util.ClipboardUtil;
import com.seltatro.snake.module.game.util.ToastUtil;
import com.seltatro.snake.module.manager.ConfigManager;
import com.seltatro.snake.module.manager.ShareManager;
import com.seltatro.snake.module.net.ProfileHandler;
import com.seltatro.snake.module.model.UserStats;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class ShareGainCoinView extends BasePopupView {

    // origin data
    private Context context;

    // buttons and labels
    private TextView shareButton;
    private TextView myUrlText;
    private TextView totalGainText;
    private TextView todayGainText;
    private ImageView closeButton;

    /**
     * constructor
     * */
    public ShareGainCoinView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public ShareGainCoinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    /**
     * UIs
     * */
    private void initViews() {
        LayoutInflater.from(context).inflate(R.layout.share_gain_coin_view, this);
        myUrlText = (TextView) findViewById(R.id.share_my_url_tx);
        totalGainText = (TextView) findViewById(R.id.share_total_gain_tx);
        todayGainText = (TextView) findViewById(R.id.share_today_gain_tx);
        shareButton = (TextView) findViewById(R.id.share_gain_share_bt);
        closeButton = (ImageView) findViewById(R.id.share_gain_close_bt);

        // listeners
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        // onClickListener is a field initializer, which runs before the constructor body, so it is
        // already set when initViews reaches this line.
        shareButton.setOnClickListener(onClickListener);

        // Copy clicks arrive as an RxBinding stream and are handled on the main thread. Each
        // emitted item is only a Void placeholder, which copyShareUrl ignores.
        RxView.clicks(findViewById(R.id.share_gain_copy_bt))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        copyShareUrl(aVoid);
                    }

                    public void copyShareUrl(Void t) {
                        // The copied text is the share url from ConfigManager (it has no separate
                        // domain and path getters).
                        String domain = ConfigManager.getInstance().getShareUrl();
                        String path = "";
                        String copyString = domain + path;

                        // Uses the popup's getContext() for the clipboard, then confirms the copy
                        // with a toast.
                        ClipboardUtil.copyToClipboard(getContext(), copyString);
                        ToastUtil.show("已复制到黏贴板");
                    }
                });

        loadShareInfo();
    }

    /**
     * logics
     * */
    OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // used until the share info has been shown
            ToastUtil.show("获取分享信息失败");
        }
    };

    private void loadShareInfo() {
        // 先显示ShareManager中已有的信息，再请求最新的
        UserStats shareInfo = ShareManager.getInstance().getShareInfo();
        // showShareInfo ignores null, so if nothing is cached the labels keep their layout values
        // until the request answers.
        showShareInfo(shareInfo);

        // request the latest share info
        ShareManager.getInstance().fetchShareInfo(new ProfileHandler.ProfileListener() {
            @Override
            public void onError(String msg) {
                // An error only shows the message as a toast; the labels and the share button stay
                // as they were.
                ToastUtil.show(msg);
            }

            @Override
            public void onProfile(String msg, UserStats stats) {
                showShareInfo(stats);
            }
        });
    }

    private void showShareInfo(UserStats shareInfo) {
        // A null result changes nothing, including the share button's listener.
        if (shareInfo != null) {
            myUrlText.setText(shareInfo.avatarUrl);
            todayGainText.setText(shareInfo.level + "");
            totalGainText.setText(shareInfo.coins + "");

            // replaces the failure toast once the info is there
            shareButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }

}
