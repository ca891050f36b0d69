/*
 * Presents an update prompt as a full-screen translucent activity, started from the application
 * context by start() with the update details passed as extras. In forced mode, the cancel button
 * ends the whole app and Back is ignored. Otherwise, cancel and Back just close the prompt. The
 * confirm button asks UpdateManager to download and install, then changes state through the
 * callback: disabled while waiting, an install button once the file is ready, and back to a
 * download button after a failure.
 */
package com.seltatro.snake.helper.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltatro.snake.R;
import com.seltatro.snake.base.AppManager;
import com.seltatro.snake.helper.dialog.ScaledDialog;
import com.seltatro.snake.rtv.RTVHelper;

public class UpdateDialogActivity extends Activity {

    public static final String EXTRA_FORCE = "force";
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_DESC = "desc";
    public static final String EXTRA_QINIU_FILE_HASH = "qiniu_file_hash";

    /**
     * Both this default and the default passed to getBooleanExtra are true, so a missing force
     * extra is treated as a forced update.
     */
    private boolean force = true;
    private String url = "";
    private String desc = "";
    private String qiniuFileHash = "";

    private TextView titleText;
    private TextView descText;
    private TextView cancelButton;
    private TextView sureButton;

    /**
     * Tied to the main looper, so work posted from download callbacks runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        desc = getIntent().getStringExtra(EXTRA_DESC);
        force = getIntent().getBooleanExtra(EXTRA_FORCE, true);
        url = getIntent().getStringExtra(EXTRA_URL);
        qiniuFileHash = getIntent().getStringExtra(EXTRA_QINIU_FILE_HASH);

        RelativeLayout rootLayout = new RelativeLayout(this);
        // An alpha of 150 out of 255 dims the screen behind the dialog to about 59% black.
        rootLayout.setBackgroundColor(Color.argb(150, 0, 0, 0));

        LayoutInflater inflater = LayoutInflater.from(this);
        View contentView = inflater.inflate(R.layout.activity_dialog_update_view, null);
        contentView.setBackgroundResource(R.drawable.shape_dialog);
        // The dialog is half the screen width as computed by ScaledDialog, as tall as its content,
        // and centred.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
            ScaledDialog.getHalfScreenWidth(this),
            RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        rootLayout.addView(contentView, params);

        titleText = (TextView) contentView.findViewById(R.id.activity_dialog_title_tx);
        descText = (TextView) contentView.findViewById(R.id.activity_dialog_desc_tx);
        cancelButton = (TextView) contentView
            .findViewById(R.id.activity_dialog_cancel_bt);
        sureButton = (TextView) contentView.findViewById(R.id.activity_dialog_sure_bt);

        // Lets a long description scroll inside the TextView.
        descText.setMovementMethod(new ScrollingMovementMethod());
        descText.setText(desc);

        if (force) {
            titleText.setText("");
            cancelButton.setText("");
            sureButton.setText("");

            // In a forced update the user cannot continue without updating: this activity, every
            // activity tracked by AppManager and then the process are ended.
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    AppManager.getInstance().finishAllActivities();
                    System.exit(0);
                }
            });

        } else {
            titleText.setText("");
            cancelButton.setText("");
            sureButton.setText("");

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeWithAnimation();
                }
            });

        }

        // Bound after the branch because both modes share the same confirm behaviour.
        bindSureButton();

        setContentView(rootLayout);
    }

    private void bindSureButton() {
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In forced mode the button is disabled so a second tap cannot start another
                // download. In non-forced mode the dialog closes at once and the download
                // continues in the background.
                if (force) {
                    sureButton.setText("");
                    sureButton.setEnabled(false);
                    sureButton.setBackgroundResource(R.drawable.btn_cancel_pressed);
                } else {
                    finish();
                }
                UpdateManager.getInstance().downloadAndInstall(new UpdateManager.DownloadCallback() {
                    @Override
                    public void onReady() {
                        // The switch to the install button is posted 500 ms later on the main
                        // looper. When the APK is already valid, UpdateManager calls onReady and
                        // then opens the installer immediately.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                onDownloadSuccess();
                            }
                        }, 500);
                    }

                    @Override
                    public void onFailed() {
                        // Runs directly, without the handler, when the finished download fails the
                        // hash check.
                        resetSureButton();
                    }
                });
            }
        });
    }

    private void onDownloadSuccess() {
        Log.i("999", "----->setDownloadSuccess " + Thread.currentThread().getName());
        sureButton.setText("");
        sureButton.setEnabled(true);
        sureButton.setBackgroundResource(R.drawable.btn_dialog_ok);
        // From now on, a tap only opens the installer for the file already on disk; it starts no
        // new download.
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpdateManager.getInstance().installDownloadedApk();
            }
        });
    }

    private void resetSureButton() {
        sureButton.setText("");
        sureButton.setEnabled(true);
        sureButton.setBackgroundResource(R.drawable.btn_dialog_ok);
        // Reattaches the download listener so the user can retry.
        bindSureButton();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * In forced mode Back does nothing, so the dialog cannot be dismissed.
     */
    @Override
    public void onBackPressed() {
        if (!force) {
            closeWithAnimation();
        }
    }

    private void closeWithAnimation() {
        finish();
        // Called after finish() so the scale animations apply to this activity's exit.
        overridePendingTransition(R.anim.dialog_activity_scale_out, R.anim.dialog_activity_scale_in);
    }

    /**
     * Uses the application context, which is not an activity, so FLAG_ACTIVITY_NEW_TASK is
     * required to start the dialog.
     */
    public static void start(UpdateManager.UpdateInfo updateInfo) {
        Context ctx = RTVHelper.getApplication();
        Intent intent = new Intent(ctx, UpdateDialogActivity.class);
        intent.putExtra(EXTRA_DESC, updateInfo.desc);
        intent.putExtra(EXTRA_URL, updateInfo.url);
        intent.putExtra(EXTRA_FORCE, updateInfo.isForce());
        intent.putExtra(EXTRA_QINIU_FILE_HASH, updateInfo.fileHash);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

}
