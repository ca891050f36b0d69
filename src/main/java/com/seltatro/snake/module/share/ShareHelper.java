/*
 * Builds share payloads for several social targets and hands them to PluginManager. For text
 * shares to QQ, Weibo and WeChat, it instead copies the text to the clipboard and shows a dialog
 * that launches that client. Image shares render a score card with drawReviveImage. The QQ targets
 * need a file path, so the card or the launcher icon is first written by saveBitmap under one
 * fixed name. Most methods use the UserStats avatarUrl as the link when stats are given, and the
 * configured share url otherwise; titles and texts are read from ConfigManager at call time.
 */
package com.seltatro.snake.module.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import com.seltatro.snake.R;
import com.seltatro.snake.helper.device.FileConfig;
import com.seltatro.snake.helper.dialog.DialogUtil;
import com.seltatro.snake.helper.image.ImageDisplayHelper;
import com.seltatro.snake.helper.util.ClipboardUtil;
import com.seltatro.snake.module.model.UserStats;
import com.seltatro.snake.module.game.util.DisplayUtil;
import com.seltatro.snake.module.game.util.ToastUtil;
import com.seltatro.snake.module.manager.ConfigManager;
import com.seltatro.snake.module.manager.PluginManager;
import com.seltatro.snake.module.share.model.ShareInfo;
import com.seltatro.snake.module.share.wechat.WeChatShareInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import rx.functions.Action0;

public class ShareHelper {
    private static final String tag = ShareHelper.class.getSimpleName();
    /**
     * Every saved share image reuses this name, so each save overwrites the previous file.
     */
    private static final String SHARE_IMAGE_NAME = "share.jpg";

    /**
     * Of these credential fields, only wechatAppId and qqAppId are read in this class.
     */
    public static final String miAppId = "YOUR_MI_APP_ID";
    public static final String miAppKey = "YOUR_MI_APP_KEY";
    public static final String weiboAppId = "YOUR_WEIBO_APP_ID";
    public static final String weiboAppSecret = "YOUR_WEIBO_APP_SECRET";
    public static final String wechatAppId = "YOUR_WECHAT_APP_ID";
    public static final String wechatAppSecret = "YOUR_WECHAT_APP_SECRET";
    public static final String qqAppId = "YOUR_QQ_APP_ID";
    public static final String qqAppKey = "YOUR_QQ_APP_KEY";

    /**
     * Draws the score card. The background is drawn at its own size, and the avatar is scaled into
     * a fixed 280-by-280 pixel box at (238, 523). The score is centred horizontally in red 40dp
     * text, with its baseline scaled from a 1334-pixel layout: a 1334-high background puts it at
     * y=490, and a 667-high one at y=245.
     */
    private static Bitmap drawReviveImage(int score, Bitmap userAvatar) {
        Bitmap background = ImageDisplayHelper.loadDrawable(R.drawable.revive_normal);
        Bitmap outputBitmap = Bitmap.createBitmap(background.getWidth()
                , background.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outputBitmap);
        canvas.drawBitmap(background, 0, 0, null);
        canvas.drawBitmap(userAvatar, null,
                new Rect(238, 523, 518, 803), null);
        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#ff5758"));
        paint.setTextSize(DisplayUtil.dp2px(40.0F));
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(score + "", canvas.getWidth() / 2, canvas.getHeight() * 490 / 1334, paint);
        return outputBitmap;
    }

    /**
     * Writes the bitmap to FileConfig.imgFolder plus the given name, creating any missing parent
     * folders, and returns the absolute path. On an IO error it returns an empty string, which
     * callers pass on as the path.
     */
    private static String saveBitmap(Bitmap bitmap, String path) {
        String imagePath = "";
        try {
            path = FileConfig.imgFolder + path;
            File file = new File(path);
            Log.i("999", "---->path=" + path);
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }

            FileOutputStream fos = new FileOutputStream(file);

            try {
                // PNG is lossless, so the quality argument of 90 has no effect here.
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);

                fos.flush();
            } finally {
                fos.close();
            }
            Log.i(tag, "保存成功：path=" + path);
            imagePath = file.getAbsolutePath();
        } catch (FileNotFoundException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();

        }
        return imagePath;
    }


    public static void shareLinkToWechat(Context context, boolean isTimeLine, UserStats userStats) {
        WeChatShareInfo shareInfo = new WeChatShareInfo();
        shareInfo.appId = wechatAppId;
        shareInfo.isTimeline = isTimeLine;
        // The title holds the link: the stats' avatarUrl if given, otherwise the configured share
        // url. The text then appends that same link to the configured share text.
        if(userStats != null){
            shareInfo.title = userStats.avatarUrl;
        }else {
            shareInfo.title = ConfigManager.getInstance().getShareUrl();
        }
        shareInfo.description = ConfigManager.getInstance().getShareTitle();
        shareInfo.text = ConfigManager.getInstance().getShareText() + shareInfo.title;
        shareInfo.thumbnail = null;
        shareInfo.scene = R.drawable.shape_ff5758;

        PluginManager.getInstance().shareToWechat(context, shareInfo);
    }

    public static void shareLinkToQq(Activity activity, boolean isSpace, UserStats userStats) {
        // The launcher icon is saved to disk because both QQ branches below take a file path
        // rather than a bitmap.
        Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.snake_launcher_icon, null);
        String path = saveBitmap(bitmap, SHARE_IMAGE_NAME);

        ShareInfo shareInfo = new ShareInfo();
        shareInfo.content = qqAppId;
        shareInfo.extra = ConfigManager.getInstance().getShareTitle();
        shareInfo.source = ConfigManager.getInstance().getShareText();
        if(userStats != null){
            shareInfo.url = userStats.avatarUrl;
        }else {
            shareInfo.url = ConfigManager.getInstance().getShareUrl();
        }

        // Qzone gets the saved path inside an image list, while plain QQ gets it in the title
        // field.
        if (isSpace) {
            ArrayList<String> imageUrls = new ArrayList<>();
            imageUrls.add(path);
            shareInfo.imageUrls = imageUrls;
            PluginManager.getInstance().shareToQzone(activity, shareInfo);
        } else {
            shareInfo.title = path;
            PluginManager.getInstance().shareToQq(activity, shareInfo);
        }

    }

    public static void shareImageToWechat(Context context, boolean isTimeLine, int score
            , Bitmap userAvatar) {
        WeChatShareInfo shareInfo = new WeChatShareInfo();
        shareInfo.appId = wechatAppId;
        shareInfo.isTimeline = isTimeLine;

        // The rendered card is passed as a bitmap, so no file is written on this path.
        shareInfo.image = drawReviveImage(score, userAvatar);
        shareInfo.shareType = WeChatShareInfo.TYPE_IMAGE;
        PluginManager.getInstance().shareToWechat(context, shareInfo);
    }

    public static void shareImage(Activity activity,int score, Bitmap userAvatar) {
        Bitmap bitmap = drawReviveImage(score, userAvatar);

        // Passes the card with an empty url, the mirror of shareText, which passes a null bitmap
        // and a url.
        PluginManager.getInstance().shareWebUrl(activity,bitmap,"");
    }

    public static void shareImageToQq(Activity activity, boolean isSpace, int score, Bitmap userAvatar) {
        Bitmap bitmap = drawReviveImage(score, userAvatar);
        // Both branches use the saved card path. Qzone also gets the configured title, text and
        // share url, while plain QQ gets the path alone.
        String path = saveBitmap(bitmap, SHARE_IMAGE_NAME);
        if (isSpace) {
            ShareInfo shareInfo = new ShareInfo();
            shareInfo.content = qqAppId;
            shareInfo.extra = ConfigManager.getInstance().getShareTitle();
            shareInfo.source = ConfigManager.getInstance().getShareText();
            shareInfo.url = ConfigManager.getInstance().getShareUrl();
            ArrayList<String> imgPaths = new ArrayList<>();
            imgPaths.add(path);
            shareInfo.imageUrls = imgPaths;
            PluginManager.getInstance().shareToQzone(activity, shareInfo);
        } else {
            PluginManager.getInstance().shareImageToQq(activity, path);
        }
    }

    public static void shareTextToQq(final Activity activity, UserStats userStats) {
        String shareUrl;
        if(userStats != null){
            shareUrl = userStats.avatarUrl;
        }else {
            shareUrl = ConfigManager.getInstance().getShareUrl();
        }
        // The configured title and the link are joined directly, with no separator.
        String content = ConfigManager.getInstance().getShareTitle() + shareUrl;

        // The text is copied before the dialog appears so the user can paste it once QQ opens. The
        // dialog button only launches the app and sends no content itself.
        ClipboardUtil.copyToClipboard(activity, content);
        DialogUtil.showShareDialog(activity, null, content, "去QQ分享", new Action0() {
            @Override
            public void call() {
                Intent intent = activity.getPackageManager().getLaunchIntentForPackage("com.tencent.mobileqq");
                // getLaunchIntentForPackage returns null when the package is not installed or has
                // no launcher activity; in that case a toast is shown instead.
                if (intent == null) {
                    ToastUtil.show( "找不到qq客户端");
                } else {
                    activity.startActivity(intent);
                }

            }
        }, null, null);
    }

    public static void shareText(final Activity activity, UserStats userStats) {
        // Unlike the other text shares, no configured url is used here, so without stats the url
        // stays empty.
        String shareUrl = "";
        if(userStats != null){
            shareUrl = userStats.avatarUrl;
        }

        PluginManager.getInstance().shareWebUrl(activity,null,shareUrl);
    }

    public static void shareTextToWeibo(final Activity activity, UserStats userStats) {
        String shareUrl;
        if(userStats != null){
            shareUrl = userStats.avatarUrl;
        }else {
            shareUrl = ConfigManager.getInstance().getShareUrl();
        }
        String content = ConfigManager.getInstance().getShareTitle() + shareUrl;
        // Uses the same clipboard-then-launch flow as shareTextToQq, aimed at the Weibo client.
        ClipboardUtil.copyToClipboard(activity, content);
        DialogUtil.showShareDialog(activity, null, content, "去微博分享", new Action0() {
            @Override
            public void call() {
                Intent intent = activity.getPackageManager().getLaunchIntentForPackage("com.sina.weibo");
                if (intent == null) {
                    ToastUtil.show( "找不到微博客户端");
                } else {
                    activity.startActivity(intent);
                }

            }
        }, null, null);
    }

    /**
     * Takes a Context rather than an Activity, which is why the launch below may need an extra
     * flag.
     */
    public static void shareTextToWechat(final Context context, UserStats userStats) {
        String shareUrl;
        if(userStats != null){
            shareUrl = userStats.avatarUrl;
        }else {
            shareUrl = ConfigManager.getInstance().getShareUrl();
        }
        String content = ConfigManager.getInstance().getShareTitle() + shareUrl;
        ClipboardUtil.copyToClipboard(context, content);
        DialogUtil.showShareDialog(context, null, content, "去微信分享", new Action0() {
            @Override
            public void call() {
                Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
                if (intent == null) {
                    ToastUtil.show( "找不到微信客户端");
                } else {
                    // Starting an activity from a non-Activity context requires
                    // FLAG_ACTIVITY_NEW_TASK.
                    if (!(context instanceof Activity)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    context.startActivity(intent);
                }

            }
        }, null, null);
    }
}
