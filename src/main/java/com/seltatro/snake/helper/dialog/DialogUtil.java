/*
 * Builds and shows the game's modal dialogs over the current Activity: generic one- and two-button
 * dialogs, web and image pagers, rule and nickname dialogs, and the out-of-energy, questionnaire,
 * skin pack and energy shop flows. Every show method except showOverlay does nothing unless
 * RTVHelper reports the app in the foreground. When it does show, it inflates a layout, puts it in
 * a ScaledDialog, and makes image buttons fully opaque while focused and transparent otherwise for
 * remote navigation. Purchases go through RTVHelper.pay; a result whose "state" is "done" updates
 * UserSession and refreshes HomeActivity or GameActivity on the UI thread. The questionnaire keeps
 * its progress in static fields that the no-energy dialog fills before it calls
 * showQuestionDialog, so that order must hold.
 */
package com.seltatro.snake.helper.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.jakewharton.rxbinding.view.RxView;
import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;
import com.seltatro.rtvsdk.common.ResultCallback;
import com.seltatro.snake.R;
import com.seltatro.snake.activity.GameActivity;
import com.seltatro.snake.activity.HomeActivity;
import com.seltatro.snake.helper.config.ProductItem;
import com.seltatro.snake.helper.config.SkinConfig;
import com.seltatro.snake.helper.config.SnakeConfig;
import com.seltatro.snake.helper.image.ImageDisplayHelper;
import com.seltatro.snake.module.game.util.ToastUtil;
import com.seltatro.snake.module.manager.ConfigManager;
import com.seltatro.snake.module.user.UserSession;
import com.seltatro.snake.rtv.PriceFormatter;
import com.seltatro.snake.rtv.RTVHelper;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;

public class DialogUtil {

    /**
     * Questions of the questionnaire in progress, loaded from ConfigManager's question JSON under
     * currentQuestionId by the no-energy dialog; showQuestionDialog's adapter walks it by index,
     * and its size decides when the answers are reported.
     */
    static JsonArray questionArray;
    /**
     * Key of the running questionnaire; set from the user's first pending question and sent with
     * the answers to RTVHelper.reportQuestion.
     */
    static String currentQuestionId;
    /**
     * Chosen option texts, each wrapped in double quotes so that ArrayList.toString forms a JSON
     * array; options A then B give ["A", "B"]. Must be non-null before showQuestionDialog, which
     * clears it.
     */
    static ArrayList<String> answers;
    /**
     * Zero-based row positions of the chosen options, kept in step with answers; picking the
     * second row and then the first gives [1, 0].
     */
    static ArrayList<Integer> answerIndexes;
    /**
     * Set true by showOverlay and false by hideOverlay.
     */
    private static boolean overlayShowing = false;
    /**
     * The one overlay hideOverlay will remove; a second showOverlay overwrites it, so call
     * hideOverlay before showing another overlay.
     */
    private static View overlayView;
    /**
     * The WindowManager the overlay was added to, kept so hideOverlay removes the view from the
     * same manager; null while no overlay is tracked.
     */
    private static WindowManager windowManager;

    /**
     * Attaches the view as its own full-screen window instead of inside a dialog, so it stays
     * above the Activity's content until hideOverlay removes it. No foreground check is made here.
     */
    public static void showOverlay(final Context context, View overlay) {
        overlayShowing = true;
        overlayView = overlay;
        // Both focus flags let the overlay take key focus from the remote once it becomes its own
        // window.
        overlay.setFocusable(true);
        overlay.setFocusableInTouchMode(true);
        // Full-screen sub panel attached directly to the window manager
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL,
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                -3);
        // ORs the flag in, so any soft input bits already in the params are kept.
        layoutParams.softInputMode |= WindowManager.LayoutParams.SOFT_INPUT_IS_FORWARD_NAVIGATION;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // A view may have only one parent, and adding one that is still inside a layout to the
        // WindowManager throws, so it is detached from any old parent first.
        ViewParent viewParent = overlay.getParent();
        if (viewParent != null) {
            ((ViewGroup) viewParent).removeView(overlay);
        }
        windowManager.addView(overlay, layoutParams);
    }

    /**
     * Removes only when both view and manager are known, so a call with no overlay shown just
     * resets the fields; clearing them afterwards means a repeated call removes nothing.
     */
    public static void hideOverlay() {
        overlayShowing = false;
        if (overlayView != null && windowManager != null) {
            windowManager.removeView(overlayView);
        }
        overlayView = null;
        windowManager = null;
    }

    /**
     * Same as showViewDialogWithCallbacks with neither an outside-click listener nor a dismiss
     * callback.
     */
    public static void showViewDialog(Context context, View view, int animType) {
        showViewDialogWithCallbacks(context, view, animType, null, null);
    }

    /**
     * Puts the view in a DialogContainer, which plays the entry animation given by animType and
     * forwards taps outside the content to outsideClickListener. The dialog uses the transparent
     * full-screen style.
     */
    public static void showViewDialogWithCallbacks(@NonNull Context context, @NonNull View view, int animType,
                                                   @Nullable final DialogContainer.OutsideClickListener outsideClickListener,
                                                   @Nullable final DismissCallback dismissCallback) {
        if (RTVHelper.getInstance().isAppOnTop()) {
            final ScaledDialog dialog = new ScaledDialog(context,
                    R.style.dialog_full_0_trans);
            DialogContainer container = new DialogContainer(context);
            container.setOnOutSideClickListener(outsideClickListener);
            container.showView(view, animType);
            dialog.setContentView(container);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setWidthRatio(1f);
            dialog.show();
            // Content that implements CallbackBinder gets an ActionCallback that dismisses this
            // dialog, so the view can close itself without a reference to the dialog.
            if (view instanceof CallbackBinder) {
                ((CallbackBinder) view).setCallback(new ActionCallback() {
                    @Override
                    public void onAction() {
                        dialog.dismiss();
                    }
                });
            }
            // cancel() on an Android Dialog ends in dismiss, so dismissCallback runs on every way
            // of closing: outside touch, back key, or the bound ActionCallback.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if (dismissCallback != null) {
                        dismissCallback.onDone();
                    }
                }
            });
        }
    }

    /**
     * Asks whether to buy a pack or only the skin. The pack option chains into showPackDialog,
     * passing failCallback along as that dialog's callback. The skin option pays directly and
     * hands successCallback to RTVHelper.pay.
     */
    public static void showAskPackDialog(final Context context, final SkinConfig skin,
                                         final ResultCallback successCallback,
                                         final ResultCallback failCallback) {
        if (RTVHelper.getInstance().isAppOnTop()) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            View view = layoutInflater.inflate(R.layout.dialog_ask_pack_view, null);
            TextView contentTx = (TextView) view.findViewById(R.id.dialog_ask_pack_content);
            TextView firstTx = (TextView) view.findViewById(R.id.dialog_ask_pack_1st_tx);
            TextView secondTx = (TextView) view.findViewById(R.id.dialog_ask_pack_2nd_tx);
            RelativeLayout firstLay = (RelativeLayout) view.findViewById(R.id.dialog_ask_pack_1st_lay);
            RelativeLayout secondLay = (RelativeLayout) view.findViewById(R.id.dialog_ask_pack_2nd_lay);
            ImageView cancelBt = (ImageView) view.findViewById(R.id.dialog_ask_pack_cancel_bt);

            // Prompt and both option labels come from the remote SnakeConfig, not from string
            // resources.
            SnakeConfig config = ConfigManager.getInstance().getConfig();
            contentTx.setText(config.askPackText);
            firstTx.setText(config.askPackPack);
            secondTx.setText(config.askPackSkin);

            final ScaledDialog dialog = new ScaledDialog(context,
                    R.style.dialog_style);
            dialog.setContentView(view);
            dialog.setCanceledOnTouchOutside(true);

            firstLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The ask dialog is cancelled before the next step opens, so only one dialog
                    // is on screen at a time.
                    dialog.cancel();
                    showPackDialog(context, skin, failCallback);
                    MobclickAgent.onEvent(context, "click_ask_pack_pack");
                }
            });

            secondLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    // The product id is chosen by the skin's cost, with cases for 2, 3, 5 and 6
                    // and a default for any other cost.
                    String productId = "";
                    switch (skin.cost) {
                        case 2:
                            productId = "";
                            break;
                        case 3:
                            productId = "";
                            break;
                        case 5:
                            productId = "";
                            break;
                        case 6:
                            productId = "";
                            break;
                        default:
                            productId = "";
                            break;
                    }
                    // The skin id, as a string, is the payload, with quantity 1. The context must
                    // be an Activity or this cast throws.
                    RTVHelper.getInstance().pay((Activity) context, productId, 1, String.valueOf(skin.skinId), successCallback);
                    MobclickAgent.onEvent(context, "click_ask_pack_skin");
                }
            });

            // Focus highlight: the cancel image's background shows fully only while it has focus.
            cancelBt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus) {
                        view.getBackground().setAlpha(255);
                    } else {
                        view.getBackground().setAlpha(0);
                    }
                }
            });
            // Starts transparent because focus goes to the first option, not to cancel.
            cancelBt.getBackground().setAlpha(0);

            // throttleFirst passes only the first click in each 500 ms window, so two presses 200
            // ms apart cancel once.
            RxView.clicks(cancelBt)
                    .throttleFirst(500, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Void>() {
                        @Override
                        public void call(Void aVoid) {
                            dialog.cancel();
                        }
                    });
            dialog.show();
            // Focus is requested after show so the remote starts on the pack option.
            firstLay.requestFocus();
        }
    }

    /**
     * Pager of web pages. "activity" makes one page from the "url" of each entry in the user's
     * activities, and "help" makes a single page from the user's contact. Any other type returns
     * after inflating the layout, before a dialog is created, so nothing is shown.
     */
    public static void showWebPagerDialog(Context context, String pagerType) {
        if (RTVHelper.getInstance().isAppOnTop()) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            View view = layoutInflater.inflate(R.layout.dialog_pager_view, null);

            TextView titleTx = (TextView) view.findViewById(R.id.dialog_common_title);
            RecyclerViewPager pager = (RecyclerViewPager) view.findViewById(R.id.dialog_pager_pager);
            RelativeLayout doubleLay = (RelativeLayout) view.findViewById(R.id.dialog_pager_double_lay);
            ImageView preBt = (ImageView) view.findViewById(R.id.dialog_pager_last_bt);
            ImageView nextBt = (ImageView) view.findViewById(R.id.dialog_pager_next_bt);
            RelativeLayout singleLay = (RelativeLayout) view.findViewById(R.id.dialog_pager_single_lay);
            ImageView sureBt = (ImageView) view.findViewById(R.id.dialog_pager_sure_bt);

            final ArrayList<String> pages = new ArrayList<>();

            switch (pagerType) {
                case "activity":
                    titleTx.setText("");
                    JSONArray activities = UserSession.getCurrentUser().activities;
                    for (int i = 0; i < activities.length(); i++) {
                        pages.add(activities.optJSONObject(i).optString("url"));
                    }
                    break;
                case "help":
                    titleTx.setText("");
                    pages.add(UserSession.getCurrentUser().contact);
                    break;
                default:
                    return;
            }

            // One client is shared by all pages. Pages are hidden when bound and shown only in
            // onPageFinished, so a half-loaded page is never visible.
            final WebViewClient pageClient = new WebViewClient() {
                @Override
                public void onPageFinished(WebView webView, String s) {
                    super.onPageFinished(webView, s);
                    webView.setVisibility(View.VISIBLE);
                }
            };

            // Local adapter class; it reads the captured pages list, context and pager, which must
            // stay effectively final.
            class WebPagerAdapter extends RecyclerView.Adapter<WebPagerAdapter.WebPageHolder> {

                @Override
                public void onBindViewHolder(WebPageHolder holder, int position) {
                    bindWebHolder(holder, position);
                }

                @Override
                public WebPageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    return createWebHolder(parent, viewType);
                }

                /**
                 * Posts the data change through runOnUiThread, which requires the context to be an
                 * Activity.
                 */
                public void refreshPages() {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            notifyDataSetChanged();
                            pager.invalidate();
                        }
                    });
                }

                public WebPageHolder createWebHolder(ViewGroup parent, int viewType) {
                    return new WebPageHolder(LayoutInflater.from(context).inflate(R.layout.dialog_web_cell_view, parent, false));
                }

                /**
                 * A recycled WebView still shows its old page, so it is hidden before the new URL
                 * loads, and onPageFinished reveals it again.
                 */
                public void bindWebHolder(WebPageHolder holder, final int position) {
                    holder.webView.setVisibility(View.GONE);
                    holder.webView.loadUrl(pages.get(position));
                }

                @Override
                public int getItemCount() {
                    return pages.size();
                }

                /**
                 * Each created WebView gets the shared client and RTVHelper's proxy settings once,
                 * in the holder constructor, not on every bind.
                 */
                class WebPageHolder extends RecyclerView.ViewHolder {
                    WebView webView;

                    public WebPageHolder(View itemView) {
                        super(itemView);
                        webView = (WebView) itemView.findViewById(R.id.dialog_web_cell_web);
                        webView.setWebViewClient(pageClient);
                        RTVHelper.getProxy().updateWebViewProxy(webView);
                    }
                }
            }

            final WebPagerAdapter pagerAdapter = new WebPagerAdapter();
            pager.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            pager.setAdapter(pagerAdapter);
            pagerAdapter.refreshPages();

            final ScaledDialog dialog = new ScaledDialog(context,
                    R.style.dialog_style);
            dialog.setContentView(view);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();

            // Shared focus highlight for the previous, next and confirm buttons.
            View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus) {
                        view.getBackground().setAlpha(255);
                    } else {
                        view.getBackground().setAlpha(0);
                    }
                }
            };
            // Two or more pages get previous and next buttons. Fewer, including zero pages when
            // the user has no activities, get a single button that closes the dialog.
            if (pages.size() > 1) {
                doubleLay.setVisibility(View.VISIBLE);
                preBt.getBackground().setAlpha(0);
                preBt.setOnFocusChangeListener(focusChangeListener);
                // Going back always leaves a page ahead, so the next image switches to the "sure"
                // image before the bounds check. From position 0 the target is -1 and nothing
                // scrolls; reaching 0 switches the previous image to "cancel". With three pages at
                // position 2, two presses scroll to 1 and then 0.
                preBt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        nextBt.setImageResource(R.drawable.inner_dialog_sel_sure_bt);
                        int nextPosition = pager.getCurrentPosition() - 1;
                        if (nextPosition == -1) {
                            return;
                        } else if (nextPosition == 0) {
                            preBt.setImageResource(R.drawable.inner_dialog_sel_cancel_bt);
                        }
                        pager.smoothScrollToPosition(nextPosition);
                    }
                });
                nextBt.getBackground().setAlpha(0);
                nextBt.setOnFocusChangeListener(focusChangeListener);
                // Mirror of the previous button. With three pages at position 1, the target 2
                // equals size - 1, so the next image turns to "cancel" and the pager scrolls;
                // pressing again gives 3, which equals size, and returns.
                nextBt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        preBt.setImageResource(R.drawable.inner_dialog_sel_sure_bt);
                        int nextPosition = pager.getCurrentPosition() + 1;
                        if (nextPosition == pages.size()) {
                            return;
                        } else if (nextPosition == pages.size() - 1) {
                            nextBt.setImageResource(R.drawable.inner_dialog_sel_cancel_bt);
                        }
                        pager.smoothScrollToPosition(nextPosition);
                    }
                });
                // The pager starts on page 0, so the previous button starts with the "cancel"
                // image and focus goes to next.
                preBt.setImageResource(R.drawable.inner_dialog_sel_cancel_bt);
                nextBt.requestFocus();
            } else {
                singleLay.setVisibility(View.VISIBLE);
                sureBt.getBackground().setAlpha(0);
                sureBt.setOnFocusChangeListener(focusChangeListener);
                sureBt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.cancel();
                    }
                });
                sureBt.requestFocus();
            }
        }
    }

    /**
     * Pager of images, with the same navigation as showWebPagerDialog. "guide" uses five bundled
     * drawables, "activity" uses each activity's "poster" URL, and "help" uses the user's
     * contact2. Any other type returns before a dialog is created.
     */
    public static void showImagePagerDialog(Context context, String pagerType) {
        if (RTVHelper.getInstance().isAppOnTop()) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            View view = layoutInflater.inflate(R.layout.dialog_pager_view, null);

            TextView titleTx = (TextView) view.findViewById(R.id.dialog_common_title);
            RecyclerViewPager pager = (RecyclerViewPager) view.findViewById(R.id.dialog_pager_pager);
            RelativeLayout doubleLay = (RelativeLayout) view.findViewById(R.id.dialog_pager_double_lay);
            ImageView preBt = (ImageView) view.findViewById(R.id.dialog_pager_last_bt);
            ImageView nextBt = (ImageView) view.findViewById(R.id.dialog_pager_next_bt);
            RelativeLayout singleLay = (RelativeLayout) view.findViewById(R.id.dialog_pager_single_lay);
            ImageView sureBt = (ImageView) view.findViewById(R.id.dialog_pager_sure_bt);

            final ArrayList<String> pages = new ArrayList<>();

            switch (pagerType) {
                case "guide":
                    titleTx.setText("");
                    int res[] = new int[]{
                            R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3, R.drawable.guide_4, R.drawable.guide_5
                    };
                    // Resource ids are kept as decimal strings so that one String list holds
                    // either ids or URLs; bindImageHolder parses them back only for "guide".
                    for (int page : res) {
                        pages.add(String.valueOf(page));
                    }
                    break;
                case "activity":
                    titleTx.setText("");
                    JSONArray activities = UserSession.getCurrentUser().activities;
                    for (int i = 0; i < activities.length(); i++) {
                        pages.add(activities.optJSONObject(i).optString("poster"));
                    }
                    break;
                case "help":
                    titleTx.setText("");
                    pages.add(UserSession.getCurrentUser().contact2);
                    break;
                default:
                    return;
            }

            class ImagePagerAdapter extends RecyclerView.Adapter<ImagePagerAdapter.ImagePageHolder> {

                @Override
                public void onBindViewHolder(ImagePageHolder holder, int position) {
                    bindImageHolder(holder, position);
                }

                @Override
                public ImagePageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    return createImageHolder(parent, viewType);
                }

                public void refreshPages() {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            notifyDataSetChanged();
                            pager.invalidate();
                        }
                    });
                }

                public ImagePageHolder createImageHolder(ViewGroup parent, int viewType) {
                    return new ImagePageHolder(LayoutInflater.from(context).inflate(R.layout.dialog_pager_cell_view, parent, false));
                }

                public void bindImageHolder(ImagePageHolder holder, int position) {
                    // The captured pagerType decides how each page is read: "guide" pages are
                    // parsed as resource ids, every other type is loaded as a URL by
                    // ImageDisplayHelper.
                    if (pagerType.equals("guide")) {
                        holder.imageView.setImageResource(Integer.parseInt(pages.get(position)));
                    } else {
                        ImageDisplayHelper.displayImage(pages.get(position), holder.imageView);
                    }
                }

                @Override
                public int getItemCount() {
                    return pages.size();
                }

                class ImagePageHolder extends RecyclerView.ViewHolder {
                    ImageView imageView;

                    public ImagePageHolder(View itemView) {
                        super(itemView);
                        imageView = (ImageView) itemView.findViewById(R.id.dialog_pager_cell_image);
                    }
                }
            }

            final ImagePagerAdapter pagerAdapter = new ImagePagerAdapter();
            pager.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            pager.setAdapter(pagerAdapter);
            pagerAdapter.refreshPages();

            final ScaledDialog dialog = new ScaledDialog(context,
                    R.style.dialog_style);
            dialog.setContentView(view);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();

            View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus) {
                        view.getBackground().setAlpha(255);
                    } else {
                        view.getBackground().setAlpha(0);
                    }
                }
            };
            // Same button logic as the web pager. With two pages, next from 0 targets 1 = size -
            // 1, so its image turns to "cancel" and the pager scrolls; a further press targets 2 =
            // size and returns.
            if (pages.size() > 1) {
                doubleLay.setVisibility(View.VISIBLE);
                preBt.getBackground().setAlpha(0);
                preBt.setOnFocusChangeListener(focusChangeListener);
                preBt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        nextBt.setImageResource(R.drawable.inner_dialog_sel_sure_bt);
                        int nextPosition = pager.getCurrentPosition() - 1;
                        if (nextPosition == -1) {
                            return;
                        } else if (nextPosition == 0) {
                            preBt.setImageResource(R.drawable.inner_dialog_sel_cancel_bt);
                        }
                        pager.smoothScrollToPosition(nextPosition);
                    }
                });
                nextBt.getBackground().setAlpha(0);
                nextBt.setOnFocusChangeListener(focusChangeListener);
                nextBt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        preBt.setImageResource(R.drawable.inner_dialog_sel_sure_bt);
                        int nextPosition = pager.getCurrentPosition() + 1;
                        if (nextPosition == pages.size()) {
                            return;
                        } else if (nextPosition == pages.size() - 1) {
                            nextBt.setImageResource(R.drawable.inner_dialog_sel_cancel_bt);
                        }
                        pager.smoothScrollToPosition(nextPosition);
                    }
                });
                preBt.setImageResource(R.drawable.inner_dialog_sel_cancel_bt);
                nextBt.requestFocus();
            } else {
                singleLay.setVisibility(View.VISIBLE);
                sureBt.getBackground().setAlpha(0);
                sureBt.setOnFocusChangeListener(focusChangeListener);
                sureBt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.cancel();
                    }
                });
                sureBt.requestFocus();
            }
        }
    }

    /**
     * Dialog with a title, an image loaded from imageUrl, body text and one button. The button
     * cancels the dialog and then calls callback with the clicked view; callback is called without
     * a null check, so it must be non-null.
     */
    public static void showRuleDialog(Context context, String title, String imageUrl,
                                      String content, String buttonText, final View.OnClickListener callback) {
        if (RTVHelper.getInstance().isAppOnTop()) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            View view = layoutInflater.inflate(R.layout.dialog_rule_view, null);
            TextView titleTv = (TextView) view.findViewById(R.id.dialog_common_title);
            ImageView imageView = (ImageView) view.findViewById(R.id.dialog_rule_image);
            TextView contentTv = (TextView) view.findViewById(R.id.dialog_rule_content);
            RelativeLayout buttonLay = (RelativeLayout) view.findViewById(R.id.dialog_rule_lay);
            TextView buttonTv = (TextView) view.findViewById(R.id.dialog_rule_tx);

            titleTv.setText(title);
            ImageDisplayHelper.displayImage(imageUrl, imageView);
            // Eight leading spaces indent the first line of the body text.
            contentTv.setText("        " + content);
            buttonTv.setText(buttonText);

            final ScaledDialog dialog = new ScaledDialog(context,
                    R.style.dialog_style);
            dialog.setContentView(view);
            dialog.setCanceledOnTouchOutside(true);

            buttonLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancelling first lets the callback open another dialog without this one
                    // still showing.
                    dialog.cancel();
                    callback.onClick(view);
                }
            });

            buttonLay.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus) {
                        view.getBackground().setAlpha(255);
                    } else {
                        view.getBackground().setAlpha(0);
                    }
                }
            });
            dialog.show();

            buttonLay.requestFocus();
        }
    }

    /**
     * Shown when the player is out of energy. If the user has no pending questions, the first
     * button buys an energy product; otherwise it starts the questionnaire. The second button
     * opens showEnergyDialog, and the cancel image only closes.
     */
    public static void showNoEnergyDialog(final Context context) {
        if (RTVHelper.getInstance().isAppOnTop()) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            View view = layoutInflater.inflate(R.layout.dialog_no_energy_view, null);
            TextView contentTx = (TextView) view.findViewById(R.id.dialog_no_energy_content);
            RelativeLayout firstLayout = (RelativeLayout) view.findViewById(R.id.dialog_no_energy_1st_lay);
            TextView firstTx = (TextView) view.findViewById(R.id.dialog_no_energy_1st_tx);
            RelativeLayout secondLayout = (RelativeLayout) view.findViewById(R.id.dialog_no_energy_2nd_lay);
            ImageView cancelBt = (ImageView) view.findViewById(R.id.dialog_no_energy_cancel_bt);

            final ScaledDialog dialog = new ScaledDialog(context,
                    R.style.dialog_style);

            dialog.setContentView(view);
            dialog.setCanceledOnTouchOutside(true);
            // An empty question list selects the purchase branch.
            if (UserSession.getCurrentUser().questions.isEmpty()) {
                contentTx.setText("        哎呀，实在跑不动啦！");
                //从配置中获得能量币文案
                Iterator iterator = UserSession.getCurrentUser()
                        .purchases.keys();
                // These keep their defaults when no purchase entry yields button text, and the
                // check after the loop then applies fallback values.
                String productId = "";
                String buttonText = "";
                int energyPrice = 0;
                String key;
                // Goes over the user's purchase keys in iterator order and takes the first whose
                // config entry has button text, preferring "no_energy_buy_text_dalsaria" over
                // "no_energy_buy_text". Entries with neither are skipped. A key missing from the
                // config, or a value that is not an object, throws; the exception is logged and
                // the scan moves on to the next key.
                while (iterator.hasNext()) {
                    key = (String) iterator.next();
                    try {
                        JsonElement jsonElement = ConfigManager.getInstance()
                                .getPurchasesJson().get(key);
                        // Converts the Gson object to org.json by way of its string form so that
                        // optString and optInt can supply defaults for missing fields.
                        JSONObject jsonObject = new JSONObject(jsonElement.getAsJsonObject().toString());
                        buttonText = jsonObject.optString("no_energy_buy_text_dalsaria");
                        if ("".equals(buttonText)) {
                            buttonText = jsonObject.optString("no_energy_buy_text");
                        }
                        if ("".equals(buttonText)) {
                            continue;
                        }
                        productId = key;
                        // optInt gives 0 when "price" is missing.
                        energyPrice = jsonObject.optInt("price");
                        break;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // When no entry produced button text, fixed fallback values are used, including a
                // price of 6.
                if ("".equals(buttonText)) {
                    buttonText = "";
                    productId = "";
                    energyPrice = 6;
                }

                firstTx.setText(buttonText);
                // Copies into finals because the anonymous listener can capture only effectively
                // final locals.
                final int finalEnergyPrice = energyPrice;
                final String finalProductId = productId;
                firstLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Pays with quantity 1 and an empty payload; the context must be an
                        // Activity.
                        RTVHelper.getInstance().pay((Activity) context,
                                finalProductId, 1, "", new ResultCallback() {
                                    @Override
                                    public <T> void complete(T t, Exception e) {
                                        Log.d("", "done: " + t);
                                        Log.e("", "done: ", e);
                                        // A null or empty result counts as failure. Otherwise the
                                        // result is cast to JSONObject, and only a "state" of
                                        // "done" counts as success.
                                        if (t == null || t == "") {
                                            ToastUtil.show("");
                                            HashMap<String, String> values = new HashMap<String, String>();
                                            values.put("result", "fail");
                                            MobclickAgent.onEvent(context, "", values);
                                        } else {
                                            final JSONObject jsonObject = (JSONObject) t;
                                            if (jsonObject.optString("state").equals("done")) {
                                                ToastUtil.show("");
                                                // On success the dialog closes and UserSession takes
                                                // the "userinfo" object; the host screen is then
                                                // refreshed through runOnUiThread, so it works
                                                // whichever thread the callback runs on.
                                                dialog.cancel();
                                                UserSession.updateFromJson(jsonObject.optJSONObject("userinfo"));
                                                // Only HomeActivity and GameActivity hosts are
                                                // refreshed; any other Activity gets just the
                                                // session update.
                                                if (context instanceof HomeActivity) {
                                                    ((HomeActivity) context).runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            ((HomeActivity) context).homeView.refreshData();
                                                        }
                                                    });
                                                }
                                                if (context instanceof GameActivity) {
                                                    ((GameActivity) context).runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            ((GameActivity) context).resetGameOverViews();
                                                        }
                                                    });
                                                }
                                                // Reports the payment to game analytics with the
                                                // product id from character 16 onward, upper-cased.
                                                // The id must have at least 16 characters or
                                                // substring throws.
                                                UMGameAgent.pay(6.0, finalProductId.substring(16).toUpperCase(),
                                                        1, finalEnergyPrice, 21);
                                                HashMap<String, String> values = new HashMap<String, String>();
                                                values.put("result", "success");
                                                MobclickAgent.onEvent(context, "", values);
                                            } else {
                                                ToastUtil.show("");
                                                HashMap<String, String> values = new HashMap<String, String>();
                                                values.put("result", "fail");
                                                MobclickAgent.onEvent(context, "", values);
                                            }
                                        }
                                    }
                                });
                        MobclickAgent.onEvent(context, "click_no_energy_buy");
                    }
                });
            } else {
                // Questionnaire branch: prompt and button text come from SnakeConfig.
                SnakeConfig config = ConfigManager.getInstance().getConfig();
                contentTx.setText(config.quesPleaseText);
                firstTx.setText(config.quesPleaseOk);
                firstLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                        // Fills the static questionnaire state before calling showQuestionDialog,
                        // which reads it. The first pending question id is used, and its entry
                        // must exist in the question JSON or getAsJsonArray is called on null.
                        currentQuestionId = UserSession.getCurrentUser().questions.get(0);
                        answers = new ArrayList<>();
                        answerIndexes = new ArrayList<>();
                        questionArray = ConfigManager.getInstance().getQuesJson().get(currentQuestionId).getAsJsonArray();
                        showQuestionDialog(context);
                        MobclickAgent.onEvent(context, "click_no_energy_ques");
                    }
                });
            }
            // Either branch's second button leads to the energy shop.
            secondLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    showEnergyDialog(context);
                    MobclickAgent.onEvent(context, "click_no_energy_more");
                }
            });

            cancelBt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus) {
                        view.getBackground().setAlpha(255);
                    } else {
                        view.getBackground().setAlpha(0);
                    }
                }
            });
            cancelBt.getBackground().setAlpha(0);

            RxView.clicks(cancelBt)
                    .throttleFirst(500, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Void>() {
                        @Override
                        public void call(Void v) {
                            dialog.cancel();
                        }
                    });
            dialog.show();
            firstLayout.requestFocus();
        }
    }

    /**
     * Shows questionArray one question at a time. Picking an option records its text and row;
     * after the last question, the answers are sent to RTVHelper.reportQuestion. answers,
     * answerIndexes, questionArray and currentQuestionId must already be set, as the no-energy
     * dialog does.
     */
    public static void showQuestionDialog(final Context context) {
        if (RTVHelper.getInstance().isAppOnTop()) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            View view = layoutInflater.inflate(R.layout.dialog_ques_view, null);
            final TextView contentTx = (TextView) view.findViewById(R.id.dialog_ques_content);
            final RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.dialog_ques_recycler_view);
            ImageView cancelBt = (ImageView) view.findViewById(R.id.dialog_ques_cancel_bt);

            final ScaledDialog dialog = new ScaledDialog(context,
                    R.style.dialog_style);
            dialog.setContentView(view);
            dialog.setCanceledOnTouchOutside(true);

            // options holds the current question's choices; currentIndex is the position in
            // questionArray and starts at 0.
            class QuestionAdapter extends RecyclerView.Adapter<QuestionAdapter.QuestionHolder> {

                ArrayList<String> options;
                int currentIndex;

                public QuestionAdapter() {
                    options = new ArrayList<>();
                }

                @Override
                public void onBindViewHolder(QuestionHolder holder, int position) {
                    bindQuestionHolder(holder, position);
                }

                @Override
                public QuestionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    return createQuestionHolder(parent, viewType);
                }

                @Override
                public int getItemCount() {
                    return options.size();
                }

                /**
                 * Reads the prompt and the option list from the question at currentIndex, then
                 * rebuilds options and redraws the list on the UI thread.
                 */
                public void refreshQuestion() {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //加载标题
                            contentTx.setText(questionArray.get(currentIndex)
                                    .getAsJsonObject().get("").getAsString());
                            JsonArray anwsList = questionArray.get(currentIndex)
                                    .getAsJsonObject().get("").getAsJsonArray();
                            // Cleared before refilling so that choices from the previous question
                            // do not remain.
                            options.clear();
                            //加载各个选项
                            for (JsonElement anws : anwsList) {
                                options.add(anws.getAsString());
                            }
                            notifyDataSetChanged();
                            recyclerView.invalidate();
                        }
                    });
                }

                public QuestionHolder createQuestionHolder(ViewGroup parent, int viewType) {
                    return new QuestionHolder(LayoutInflater.from(context)
                            .inflate(R.layout.dialog_ques_cell_view, parent, false));
                }

                /**
                 * Clicking a row appends that row's quoted text and its position. With three
                 * questions, clicks on questions 0 and 1 advance, and the click on question 2,
                 * which equals size - 1, closes the dialog and reports.
                 */
                public void bindQuestionHolder(QuestionHolder holder, final int position) {
                    holder.contentTx.setText(options.get(position));
                    holder.optionLay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            answers.add("\"" + options.get(position) + "\"");
                            answerIndexes.add(position);
                            if (currentIndex == questionArray.size() - 1) {
                                //最后一项了
                                dialog.cancel();
                                // Payload built from the two lists: texts A and B at rows 0 and 1
                                // give {"anws":["A", "B"],"indexs":[0, 1]}.
                                RTVHelper.getInstance().reportQuestion(
                                        currentQuestionId,
                                        "{\"anws\":" + answers.toString() + ",\"indexs\":" + answerIndexes.toString() + "}",
                                        new ResultCallback() {
                                            @Override
                                            public <T> void complete(T t, Exception e) {
                                                Log.d("QuesDialog", "reportques " + t);
                                                // A null result becomes the string "null" through
                                                // concatenation, so this tests for a missing result
                                                // without a cast.
                                                if ("null".equals("" + t)) {
                                                    Log.e("QuesDialog", "reportques ", e);
                                                    ((Activity) context).runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            Toast.makeText(context, "上传结果失败", Toast.LENGTH_SHORT).show();
                                                        }
                                                    });
                                                    HashMap<String, String> values = new HashMap<String, String>();
                                                    values.put("result", "fail");
                                                    MobclickAgent.onEvent(context, "callback_reportques", values);
                                                } else {
                                                    // Energy is kept on the same scale as
                                                    // getSecPerEnergy(), so the thank-you dialog appears
                                                    // only when energy equals secPerEnergy × maxEnergy,
                                                    // such as 300 × 5 = 1500.
                                                    UserSession.updateFromJson((JSONObject) t);
                                                    //如果体力达到最大值,才显示该窗口
                                                    if (UserSession.getCurrentUser().energy == ConfigManager.getInstance().getSecPerEnergy()
                                                            * ConfigManager.getInstance().getMaxEnergy()) {
                                                        ((Activity) context).runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                SnakeConfig config = ConfigManager.getInstance().getConfig();
                                                                showTitledDialog(context, config.quesThanksTitle, config.quesThanksText, config.quesThanksOk, new TriggerCallback() {
                                                                    @Override
                                                                    public void onTrigger() {
                                                                        MobclickAgent.onEvent(context, "click_no_energy_ques_ok");
                                                                    }
                                                                });
                                                                ToastUtil.show("");
                                                            }
                                                        });
                                                    }
                                                    HashMap<String, String> values = new HashMap<String, String>();
                                                    values.put("result", "success");
                                                    MobclickAgent.onEvent(context, "callback_reportques", values);
                                                }
                                                // The host screen is refreshed whether the report
                                                // failed or succeeded.
                                                if (context instanceof HomeActivity) {
                                                    ((HomeActivity) context).runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            ((HomeActivity) context).homeView.refreshData();
                                                        }
                                                    });
                                                }
                                                if (context instanceof GameActivity) {
                                                    ((GameActivity) context).runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            ((GameActivity) context).resetGameOverViews();
                                                        }
                                                    });
                                                }
                                            }
                                        });
                            } else {
                                //还有别的项
                                currentIndex++;
                                // Shows the next question; the whole list is notified because its
                                // option count can differ from the last one.
                                refreshQuestion();
                            }
                        }
                    });
                    // Each time row 0 is bound it takes focus, so after every question change the
                    // remote starts on the first option.
                    if (position == 0) {
                        holder.optionLay.requestFocus();
                    }
                }

                class QuestionHolder extends RecyclerView.ViewHolder {
                    TextView contentTx;
                    RelativeLayout optionLay;

                    public QuestionHolder(View itemView) {
                        super(itemView);
                        contentTx = (TextView) itemView.findViewById(R.id.dialog_ques_cell_tx);
                        optionLay = (RelativeLayout) itemView.findViewById(R.id.dialog_ques_cell_lay);
                    }
                }
            }

            final QuestionAdapter adapter = new QuestionAdapter();
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.setAdapter(adapter);
            adapter.refreshQuestion();

            // Runs once per dialog and drops answers left from an earlier run, so the report holds
            // only this dialog's choices.
            answers.clear();
            answerIndexes.clear();

            cancelBt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus) {
                        view.getBackground().setAlpha(255);
                    } else {
                        view.getBackground().setAlpha(0);
                    }
                }
            });
            cancelBt.getBackground().setAlpha(0);

            RxView.clicks(cancelBt)
                    .throttleFirst(500, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Void>() {
                        @Override
                        public void call(Void v) {
                            dialog.cancel();
                        }
                    });
            dialog.show();
        }
    }

    /**
     * Offers two packs from the user's packProducts. The second is always the last item; the first
     * is item 0, or item 1 when the list has more than three. Four items give items 1 and 3, three
     * give 0 and 2, and one item is offered twice. An empty list throws at get(0).
     */
    public static void showPackDialog(final Context context, final SkinConfig skin,
                                      final ResultCallback successCallback) {
        if (RTVHelper.getInstance().isAppOnTop()) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            View view = layoutInflater.inflate(R.layout.dialog_pack_view, null);
            ImageView cancelBt = (ImageView) view.findViewById(R.id.dialog_energy_cancel_bt);
            RelativeLayout pack_lay = (RelativeLayout) view.findViewById(R.id.dialog_pack_lay);
            RelativeLayout packLay1 = (RelativeLayout) view.findViewById(R.id.dialog_pack1_lay);
            TextView packTx1 = (TextView) view.findViewById(R.id.dialog_pack1_name_tx);
            TextView priceTx1 = (TextView) view.findViewById(R.id.dialog_pack1_price_tx);
            TextView originalTx1 = (TextView) view.findViewById(R.id.dialog_pack1_original_tx);
            // setFlags replaces all paint flags, leaving anti-alias and strike-through so the
            // original price shows crossed out.
            originalTx1.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
            TextView descriptionTx1 = (TextView) view.findViewById(R.id.dialog_pack1_desc_tx);
            RelativeLayout packLay2 = (RelativeLayout) view.findViewById(R.id.dialog_pack2_lay);
            TextView packTx2 = (TextView) view.findViewById(R.id.dialog_pack2_name_tx);
            TextView priceTx2 = (TextView) view.findViewById(R.id.dialog_pack2_price_tx);
            TextView originalTx2 = (TextView) view.findViewById(R.id.dialog_pack2_original_tx);
            originalTx2.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
            TextView descriptionTx2 = (TextView) view.findViewById(R.id.dialog_pack2_desc_tx);


            final ScaledDialog dialog = new ScaledDialog(context, R.style.dialog_style);
            dialog.setContentView(view);
            dialog.setCanceledOnTouchOutside(true);

            // The payload is the skin id when a skin is being bought, otherwise empty.
            final String payLoad = skin != null ? String.valueOf(skin.skinId) : "";
            final ArrayList<ProductItem> list = UserSession.getCurrentUser().packProducts;


            ProductItem packItem1 = list.get(0);
            final ProductItem packItem2 = list.get(list.size() - 1);
            if (list.size() > 3) {
                packItem1 = list.get(1);
            }

            SnakeConfig config = ConfigManager.getInstance().getConfig();
            // useExactName shows the product's own name; otherwise the label comes from
            // SnakeConfig.
            if (UserSession.getCurrentUser().useExactName) {
                packTx1.setText(packItem1.name);
            } else {
                packTx1.setText(config.pack1Name);
            }
            descriptionTx1.setText(packItem1.description);
            originalTx1.setText(PriceFormatter.getPriceText(packItem1.originalPrice, context.getResources()) + "");
            priceTx1.setText(PriceFormatter.getPriceText(packItem1.price, context.getResources()));


            // One listener per pack, so each button pays for the ProductItem it was built with.
            class PackClickListener implements View.OnClickListener {

                final ProductItem item;

                PackClickListener(ProductItem item) {
                    this.item = item;
                }

                @Override
                public void onClick(View view) {
                    // Pays with the item's product id and pay type and the shared payload; the
                    // context must be an Activity.
                    RTVHelper.getInstance().pay((Activity) context, item.productId, item.payType,
                            payLoad, new ResultCallback() {
                                @Override
                                public <T> void complete(T t, Exception e) {
                                    Log.d("", "done: " + t);
                                    Log.e("", "done: ", e);
                                    if (t == null || t == "") {
                                        ToastUtil.show("");
                                        HashMap<String, String> values = new HashMap<String, String>();
                                        values.put("result", "fail");
                                        MobclickAgent.onEvent(context, "", values);
                                    } else {
                                        final JSONObject jsonObject = (JSONObject) t;
                                        if (jsonObject.optString("state").equals("done")) {
                                            ToastUtil.show("");
                                            dialog.cancel();
                                            // Marks pricing as cached before the session is
                                            // updated from "userinfo".
                                            UserSession.getCurrentUser().pricingCached = true;
                                            UserSession.updateFromJson(jsonObject.optJSONObject("userinfo"));
                                            // Only a HomeActivity host reacts. With a skin,
                                            // successCallback.complete(null, null) runs and must
                                            // be non-null; without one, the home view refreshes
                                            // and focus moves to its energy button.
                                            if (context instanceof HomeActivity) {
                                                if (skin != null) {
                                                    successCallback.complete(null, null);
                                                } else {
                                                    ((HomeActivity) context)
                                                            .runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    ((HomeActivity) context)
                                                                            .homeView.refreshData();
                                                                    ((HomeActivity) context).homeView
                                                                            .energyButton
                                                                            .requestFocus();
                                                                }
                                                            });
                                                }
                                            }
                                            // The price is passed as both amount and value, and
                                            // the item id is taken from character 16 on, so
                                            // product ids must have at least 16 characters.
                                            UMGameAgent.pay(item.price,
                                                    item.productId.substring(16).toUpperCase(), item.payType,
                                                    item.price, 21);
                                            HashMap<String, String> values = new HashMap<String, String>();
                                            values.put("result", "success");
                                            MobclickAgent.onEvent(context, "", values);
                                        } else {
                                            ToastUtil.show("");
                                            HashMap<String, String> values = new HashMap<String, String>();
                                            values.put("result", "fail");
                                            MobclickAgent.onEvent(context, "", values);
                                        }
                                    }
                                }
                            });
                    // Logged on every click, whatever the pay result.
                    MobclickAgent.onEvent(context, "click_" + item.analyticsKey);
                }
            }
            packLay1.setOnClickListener(new PackClickListener(packItem1));

            if (UserSession.getCurrentUser().useExactName) {
                packTx2.setText(packItem2.name);
            } else {
                packTx2.setText(config.pack2Name);
            }
            descriptionTx2.setText(packItem2.description);
            originalTx2.setText(PriceFormatter.getPriceText(packItem2.originalPrice, context.getResources()) + "");
            priceTx2.setText(PriceFormatter.getPriceText(packItem2.price, context.getResources()));
            packLay2.setOnClickListener(new PackClickListener(packItem2));
            // Focus goes to the first pack so the remote starts there.
            packLay1.requestFocus();

            cancelBt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus) {
                        view.getBackground().setAlpha(255);
                    } else {
                        view.getBackground().setAlpha(0);
                    }
                }
            });
            cancelBt.getBackground().setAlpha(0);

            RxView.clicks(cancelBt)
                    .throttleFirst(500, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Void>() {
                        @Override
                        public void call(Void v) {
                            dialog.cancel();
                        }
                    });
            dialog.show();
        }
    }

    /**
     * Energy shop: lists the user's normalProducts, and each cell's click goes to
     * PurchaseClickListener. A Timer updates the next-energy and free-play countdowns once a
     * second until the dialog is cancelled.
     */
    public static void showEnergyDialog(final Context context) {
        if (RTVHelper.getInstance().isAppOnTop()) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            View view = layoutInflater.inflate(R.layout.dialog_energy_view, null);
            final TextView leftTimeTx = (TextView) view.findViewById(R.id.energy_left_time_value_tx);
            final TextView freeTimeTx = (TextView) view.findViewById(R.id.free_left_time_value_tx);
            RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.dialog_energy_recycler_view);
            ImageView cancelBt = (ImageView) view.findViewById(R.id.dialog_energy_cancel_bt);

            final ScaledDialog dialog = new ScaledDialog(context,
                    R.style.dialog_style);
            dialog.setContentView(view);
            dialog.setCanceledOnTouchOutside(true);

            // Reads UserSession on every bind and count, so a refresh shows the current product
            // list without copying it.
            class EnergyAdapter extends RecyclerView.Adapter<EnergyAdapter.EnergyHolder> {
                @Override
                public void onBindViewHolder(EnergyHolder holder, int position) {
                    bindEnergyHolder(holder, position);
                }

                @Override
                public EnergyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    return createEnergyHolder(parent, viewType);
                }

                public void refreshList() {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            notifyDataSetChanged();
                            recyclerView.invalidate();
                        }
                    });
                }

                public EnergyHolder createEnergyHolder(ViewGroup parent, int viewType) {
                    return new EnergyHolder(LayoutInflater.from(context).inflate(R.layout.dialog_energy_cell_view, parent, false));
                }

                public void bindEnergyHolder(EnergyHolder holder, int position) {
                    final ProductItem item = UserSession.getCurrentUser().normalProducts.get(position);
                    holder.nameText.setText(item.name);
                    holder.priceText.setText(PriceFormatter.getPriceText(item.price, context.getResources()));
                    holder.soldText.setText("" + item.soldCount + "");
                    // The struck-through original price appears only when the item is discounted;
                    // otherwise the field is cleared.
                    if (item.price < item.originalPrice) {
                        holder.originalPriceText.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
                        holder.originalPriceText.setText(PriceFormatter.getPriceText(item.originalPrice, context.getResources()));
                    } else {
                        holder.originalPriceText.setText("");
                    }
                    // Holders are recycled, so the tip image is cleared before a type may set it
                    // again.
                    holder.tipImage.setImageDrawable(null);
                    switch (item.type) {
                        // For "daily" items, discounts holds the last purchase time in seconds,
                        // which is multiplied by 1000 to get milliseconds. When that date and
                        // today match as yyyy-MM-dd strings in the default time zone, the cell is
                        // greyed and unfocusable. A missing key gives 0, the epoch, which never
                        // matches today.
                        case "daily":
                            if (UserSession.getCurrentUser().useExactName) {
                                holder.originalPriceText.setText("");
                            } else {
                                holder.originalPriceText.setText("每日限购一次");
                            }
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                            if (format.format(new Date(1000 * UserSession.getCurrentUser().discounts.optLong(item.productId)))
                                    .equals(format.format(new Date()))) {
                                holder.cellLayout.setFocusable(false);
                                holder.cellLayout.setBackgroundResource(R.drawable.energy_false_shape);
                                holder.nameText.setTextColor(Color.rgb(0x99, 0x99, 0x99));
                                holder.priceText.setTextColor(Color.rgb(0x99, 0x99, 0x99));
                            } else {
                                holder.tipImage.setImageResource(R.drawable.tip_sale);
                            }
                            break;
                        case "sale":
                            holder.tipImage.setImageResource(R.drawable.tip_sale);
                            break;
                        case "limit":
                            holder.tipImage.setImageResource(R.drawable.tip_limit);
                            break;
                        // A restore item is greyed when energy is full or free play time remains.
                        case "restore":
                            ConfigManager configManager = ConfigManager.getInstance();
                            if (UserSession.getCurrentUser().energy >= configManager.getSecPerEnergy() * configManager.getMaxEnergy()
                                    || UserSession.getCurrentUser().freePlay > 0) {
                                holder.cellLayout.setFocusable(false);
                                holder.cellLayout.setBackgroundResource(R.drawable.energy_false_shape);
                                holder.nameText.setTextColor(Color.rgb(0x99, 0x99, 0x99));
                                holder.priceText.setTextColor(Color.rgb(0x99, 0x99, 0x99));
                            }
                            break;
                    }
                    // The listener is attached even to greyed cells; setFocusable(false) only
                    // keeps remote focus away from them.
                    holder.cellLayout.setOnClickListener(new PurchaseClickListener(item, context, dialog));
                }

                @Override
                public int getItemCount() {
                    return UserSession.getCurrentUser().normalProducts.size();
                }

                class EnergyHolder extends RecyclerView.ViewHolder {
                    TextView nameText;
                    TextView priceText;
                    TextView soldText;
                    TextView originalPriceText;
                    ImageView tipImage;
                    RelativeLayout cellLayout;

                    public EnergyHolder(View itemView) {
                        super(itemView);
                        nameText = (TextView) itemView.findViewById(R.id.dialog_energy_name_tx);
                        priceText = (TextView) itemView.findViewById(R.id.dialog_energy_price_tx);
                        soldText = (TextView) itemView.findViewById(R.id.dialog_energy_sold_tx);
                        originalPriceText = (TextView) itemView.findViewById(R.id.dialog_energy_original_tx);
                        tipImage = (ImageView) itemView.findViewById(R.id.dialog_energy_tip);
                        cellLayout = (RelativeLayout) itemView.findViewById(R.id.dialog_energy_cell_lay);
                    }
                }
            }

            final EnergyAdapter energyAdapter = new EnergyAdapter();
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.setAdapter(energyAdapter);
            energyAdapter.refreshList();

            // java.util.Timer runs the task on its own thread at once and then every 1000 ms, so
            // the results are posted to the UI thread for display.
            final Timer timer = new Timer();
            final ConfigManager config = ConfigManager.getInstance();
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    // Seconds until the next energy unit. With secPerEnergy 300 and energy 1234,
                    // 1234 % 300 = 34, so 266 remain, shown as 4 minutes 26 seconds.
                    final int leftTime = config.getSecPerEnergy() - UserSession.getCurrentUser().energy % config.getSecPerEnergy();
                    final int minutes = leftTime / 60;
                    final int seconds = leftTime % 60;

                    //免费次数倒计时
                    final int freePlayLeft = UserSession.getCurrentUser().freePlay;
                    // Splits the remaining free-play seconds into days, hours, minutes and
                    // seconds. type picks the largest nonzero unit, and the display shows it with
                    // the next smaller one: 90061 gives 1 d 1 h 1 m 1 s and type 1. Zero gives
                    // type 5.
                    final int day = freePlayLeft / (24 * 3600);
                    final int hour = freePlayLeft % (24 * 3600) / 3600;
                    final int minute = freePlayLeft % 3600 / 60;
                    final int second = freePlayLeft % 60;
                    final int type;
                    if (day != 0) {
                        type = 1;
                    } else if (hour != 0) {
                        type = 2;
                    } else if (minute != 0) {
                        type = 3;
                    } else if (second != 0) {
                        type = 4;
                    } else {
                        type = 5;
                    }
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            leftTimeTx.setText(minutes + "" + seconds + "");
                            // At full energy the countdown text is replaced.
                            if (UserSession.getCurrentUser().energy == config.getSecPerEnergy() * config.getMaxEnergy()) {
                                leftTimeTx.setText("");
                            }
                            leftTimeTx.invalidate();
                            switch (type) {
                                case 1:
                                    freeTimeTx.setText(day + "" + hour + "");
                                    break;
                                case 2:
                                    freeTimeTx.setText(hour + "" + minute + "");
                                    break;
                                case 3:
                                    freeTimeTx.setText(minute + "" + second + "");
                                    break;
                                case 4:
                                    freeTimeTx.setText(second + "");
                                    break;
                                case 5:
                                    freeTimeTx.setText("");
                                    break;
                                default:
                                    break;
                            }
                            freeTimeTx.invalidate();
                        }
                    });
                }
            }, 0, 1000);

            cancelBt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus) {
                        view.getBackground().setAlpha(255);
                    } else {
                        view.getBackground().setAlpha(0);
                    }
                }
            });
            cancelBt.getBackground().setAlpha(0);

            RxView.clicks(cancelBt)
                    .throttleFirst(500, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Void>() {
                        @Override
                        public void call(Void v) {
                            dialog.cancel();
                        }
                    });
            // The timer stops only on the cancel path: the cancel button, an outside touch, back,
            // or PurchaseClickListener's cancel. A plain dismiss() would leave it running.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    timer.cancel();
                }
            });
            dialog.show();
        }
    }

    /**
     * Edits the nickname. An unchanged name just closes the dialog. A changed one is sent to
     * RTVHelper.setNickname, after which the user is fetched again and the home view refreshed.
     * The context must be a HomeActivity, since the refresh casts it without a check.
     */
    public static void showNicknameDialog(final Context context) {
        if (RTVHelper.getInstance().isAppOnTop()) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            View view = layoutInflater.inflate(R.layout.dialog_nickname_view, null);
            final EditText inputEdit = (EditText) view.findViewById(R.id.dialog_common_edit);
            final ImageView sureBt = (ImageView) view.findViewById(R.id.dialog_common_sure_bt);
            ImageView cancelBt = (ImageView) view.findViewById(R.id.dialog_common_cancel_bt);

            final ScaledDialog dialog = new ScaledDialog(context,
                    R.style.dialog_style);
            dialog.setContentView(view);
            dialog.setCanceledOnTouchOutside(true);

            View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus) {
                        view.getBackground().setAlpha(255);
                    } else {
                        view.getBackground().setAlpha(0);
                    }
                }
            };
            sureBt.setOnFocusChangeListener(focusChangeListener);
            sureBt.getBackground().setAlpha(0);
            cancelBt.setOnFocusChangeListener(focusChangeListener);
            cancelBt.getBackground().setAlpha(0);

            inputEdit.setText(UserSession.getCurrentUser().nickname);
            // Selects the whole current name so that typing replaces it.
            inputEdit.setSelection(0, inputEdit.getText().length());
            // D-pad down from the field moves to the confirm button.
            inputEdit.setNextFocusDownId(R.id.dialog_common_sure_bt);

            RxView.clicks(sureBt)
                    .throttleFirst(500, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Void>() {
                        @Override
                        public void call(Void v) {
                            final String nickname = inputEdit.getText().toString();
                            if (nickname.equals(UserSession.getCurrentUser().nickname)) {
                                dialog.dismiss();
                                return;
                            }
                            RTVHelper.getInstance().setNickname(nickname, new ResultCallback() {
                                @Override
                                public <T> void complete(T t, Exception e) {
                                    Log.d("DialogUtil", "nickname " + t);
                                    dialog.dismiss();
                                    // Success is a result whose string form is "true"; any other
                                    // result is shown as text in the toast. The local nickname
                                    // changes only on success.
                                    if ("true".equals(String.valueOf(t))) {
                                        ToastUtil.show("");
                                        UserSession.getCurrentUser().nickname = nickname;
                                        HashMap<String, String> values = new HashMap<String, String>();
                                        values.put("result", "success");
                                        MobclickAgent.onEvent(context, "callback_nickname", values);
                                    } else {
                                        ToastUtil.show("" + t);
                                        HashMap<String, String> values = new HashMap<String, String>();
                                        values.put("result", "fail");
                                        MobclickAgent.onEvent(context, "callback_nickname", values);
                                    }
                                    //不管成功不成功,都得刷新用户信息啊
                                    RTVHelper.getInstance().fetchUser(new ResultCallback() {
                                        @Override
                                        public <T> void complete(T t, Exception e) {
                                            Log.d("DialogUtil", "user " + t);
                                            // The session is updated only when the fetch result is
                                            // not "false" or null. The home refresh below runs
                                            // either way.
                                            if (!"false".equals(String.valueOf(t)) && !"null".equals(String.valueOf(t))) {
                                                UserSession.updateFromJson((JSONObject) t);
                                            }

                                            ((HomeActivity) context).runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ((HomeActivity) context).homeView.refreshData();
                                                }
                                            });
                                        }
                                    });
                                }
                            });
                        }
                    });

            RxView.clicks(cancelBt)
                    .throttleFirst(500, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Void>() {
                        @Override
                        public void call(Void v) {
                            dialog.cancel();
                        }
                    });
            dialog.show();
        }
    }

    /**
     * Shared body of the confirm, choice, simple and titled dialogs. Each text and its button are
     * hidden when that text is null or empty, so the caller picks the layout by what it passes.
     * Every button dismisses first and then runs its callback if it is non-null. An outside touch
     * closes the dialog without calling any callback.
     */
    public static void showCommonDialog(@NonNull Context context, @Nullable String title, @Nullable String content,
                                        @Nullable String singleText, @Nullable String sureText, @Nullable String cancelText,
                                        @Nullable final TriggerCallback singleCallback, @Nullable final TwoWayCallback twoWayCallback) {

        if (RTVHelper.getInstance().isAppOnTop()) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            View view = layoutInflater.inflate(R.layout.dialog_common_view, null);
            TextView titleTx = (TextView) view.findViewById(R.id.dialog_common_title);
            TextView contentTv = (TextView) view.findViewById(R.id.dialog_common_content);
            TextView singleTx = (TextView) view.findViewById(R.id.dialog_common_single_tx);
            TextView sureTx = (TextView) view.findViewById(R.id.dialog_common_sure_tx);
            TextView cancelTx = (TextView) view.findViewById(R.id.dialog_common_cancel_tx);
            titleTx.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
            contentTv.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
            singleTx.setVisibility(TextUtils.isEmpty(singleText) ? View.GONE : View.VISIBLE);
            sureTx.setVisibility(TextUtils.isEmpty(sureText) ? View.GONE : View.VISIBLE);
            cancelTx.setVisibility(TextUtils.isEmpty(cancelText) ? View.GONE : View.VISIBLE);
            ImageView singleBt = (ImageView) view.findViewById(R.id.dialog_common_single_bt);
            ImageView sureBt = (ImageView) view.findViewById(R.id.dialog_common_sure_bt);
            ImageView cancelBt = (ImageView) view.findViewById(R.id.dialog_common_cancel_bt);
            singleBt.setVisibility(TextUtils.isEmpty(singleText) ? View.GONE : View.VISIBLE);
            sureBt.setVisibility(TextUtils.isEmpty(sureText) ? View.GONE : View.VISIBLE);
            cancelBt.setVisibility(TextUtils.isEmpty(cancelText) ? View.GONE : View.VISIBLE);

            final ScaledDialog dialog = new ScaledDialog(context,
                    R.style.dialog_style);
            dialog.setContentView(view);
            dialog.setCanceledOnTouchOutside(true);
            dialog.applyBottomOffset();
            View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus) {
                        view.getBackground().setAlpha(255);
                    } else {
                        view.getBackground().setAlpha(0);
                    }
                }
            };
            singleBt.setOnFocusChangeListener(focusChangeListener);
            singleBt.getBackground().setAlpha(0);
            sureBt.setOnFocusChangeListener(focusChangeListener);
            sureBt.getBackground().setAlpha(0);
            cancelBt.setOnFocusChangeListener(focusChangeListener);
            cancelBt.getBackground().setAlpha(0);

            titleTx.setText(title);
            contentTv.setText(content);
            singleTx.setText(singleText);
            sureTx.setText(sureText);
            cancelTx.setText(cancelText);

            //单个按钮的点击监听
            RxView.clicks(singleBt)
                    .throttleFirst(500, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Void>() {
                        @Override
                        public void call(Void aVoid) {
                            // The single button calls singleCallback; the sure and cancel buttons
                            // below call twoWayCallback's onConfirm and onCancel.
                            dialog.dismiss();
                            if (singleCallback != null) {
                                singleCallback.onTrigger();
                            }
                        }
                    });

            RxView.clicks(sureBt)
                    .throttleFirst(500, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Void>() {
                        @Override
                        public void call(Void v) {
                            dialog.dismiss();
                            if (twoWayCallback != null) {
                                twoWayCallback.onConfirm();
                            }
                        }
                    });

            RxView.clicks(cancelBt)
                    .throttleFirst(500, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Void>() {
                        @Override
                        public void call(Void aVoid) {
                            dialog.dismiss();
                            if (twoWayCallback != null) {
                                twoWayCallback.onCancel();
                            }
                        }
                    });
            dialog.show();
        }
    }

    /**
     * No title and no single button: content with sure and cancel.
     */
    public static void showConfirmDialog(@NonNull Context context, @Nullable String content, @Nullable String sureText,
                                         @Nullable String cancelText, @Nullable TwoWayCallback callback) {
        showCommonDialog(context, null, content, null, sureText, cancelText, null, callback);
    }

    /**
     * Title, content, and sure and cancel buttons.
     */
    public static void showChoiceDialog(@NonNull Context context, @Nullable String title, @Nullable String content,
                                        @Nullable String sureText, @Nullable String cancelText, @Nullable TwoWayCallback callback) {
        showCommonDialog(context, title, content, null, sureText, cancelText, null, callback);
    }

    /**
     * No title: content and one button.
     */
    public static void showSimpleDialog(@NonNull Context context, @Nullable String content,
                                        @Nullable String singleText, @Nullable TriggerCallback callback) {
        showCommonDialog(context, null, content, singleText, null, null, callback, null);
    }

    /**
     * Title, content and one button.
     */
    public static void showTitledDialog(@NonNull Context context, @Nullable String title, @Nullable String content,
                                        @Nullable String singleText, @Nullable TriggerCallback callback) {
        showCommonDialog(context, title, content, singleText, null, null, callback, null);
    }

    /**
     * Share prompt built from its own layout. Title, sure and cancel texts replace the layout's
     * defaults only when non-empty, while content is always set. Each button dismisses first and
     * then runs its action if it is non-null.
     */
    public static void showShareDialog(@NonNull Context context, @Nullable String title, @Nullable String content,
                                       @Nullable String sureText, @Nullable final Action0 sureAction,
                                       @Nullable String cancelText, @Nullable final Action0 cancelAction) {
        if (RTVHelper.getInstance().isAppOnTop()) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            View view = layoutInflater.inflate(R.layout.dialog_common_share, null);

            TextView shareTitle = (TextView) view.findViewById(R.id.dialog_share_title);
            TextView shareContent = (TextView) view.findViewById(R.id.dialog_share_content);
            TextView shareSure = (TextView) view.findViewById(R.id.dialog_share_sure_bt);
            TextView shareCancel = (TextView) view.findViewById(R.id.dialog_share_cancel_bt);

            final ScaledDialog dialog = new ScaledDialog(context, R.style.dialog_style);
            dialog.setContentView(view);
            dialog.setCanceledOnTouchOutside(true);
            dialog.applyBottomOffset();

            if (!TextUtils.isEmpty(title)) {
                shareTitle.setText(title);
            }
            shareContent.setText(content);
            if (!TextUtils.isEmpty(sureText)) {
                shareSure.setText(sureText);
            }
            if (!TextUtils.isEmpty(cancelText)) {
                shareCancel.setText(cancelText);
            }
            RxView.clicks(shareSure)
                    .throttleFirst(500, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Void>() {
                        @Override
                        public void call(Void aVoid) {
                            dialog.dismiss();
                            if (sureAction != null) {
                                sureAction.call();
                            }
                        }
                    });
            RxView.clicks(shareCancel)
                    .throttleFirst(500, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Void>() {
                        @Override
                        public void call(Void aVoid) {
                            dialog.dismiss();
                            if (cancelAction != null) {
                                cancelAction.call();
                            }
                        }
                    });
            dialog.show();
        }
    }


    /**
     * Called through the dismiss listener of showViewDialogWithCallbacks, once per dialog close.
     */
    public interface DismissCallback {
        void onDone();
    }
}
