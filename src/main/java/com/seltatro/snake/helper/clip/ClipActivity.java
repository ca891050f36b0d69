/*
 * Hosts the crop screen. The source path arrives in the image_path extra and is shown in a
 * ClipImageLayout. The back image finishes with no result. The confirm text saves the clipped
 * bitmap to a fixed temp file, stores that path in preferences under TEMP_CLIP_NAME, and returns
 * it as clip_path with RESULT_OK.
 */
package com.seltatro.snake.helper.clip;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltatro.snake.R;
import com.seltatro.snake.helper.device.FileConfig;
import com.seltatro.snake.helper.prefs.PreferenceManager;

import java.io.File;

public class ClipActivity extends Activity {
    public static final String TAG = ClipActivity.class.getName();

    private ImageView backImage;
    private TextView rightText;
    private ClipImageLayout clipLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clip);

        clipLayout = (ClipImageLayout) findViewById(R.id.clip_image_view);
        Intent coming = this.getIntent();
        clipLayout.setImage(coming.getStringExtra("image_path"));
        // A value of -1 means the layout keeps its default 20 dp horizontal padding; a subclass
        // can override these getters to choose another clip window.
        if (getHorizontalPadding() != -1) {
            clipLayout.setHorizontalPadding(getHorizontalPadding());
        }
        if (getSquarePadding() != -1) {
            clipLayout.setSquarePadding(getSquarePadding());
        }

        initViews();
    }

    private void initViews() {
        backImage = (ImageView) findViewById(R.id.clip_title_back_image);
        rightText = (TextView) findViewById(R.id.clip_title_right_text);

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing without setResult delivers RESULT_CANCELED to the caller.
                ClipActivity.this.finish();
            }
        });

        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String filePath = saveTempHeadImage(clipLayout.getClipBitmap());
                PreferenceManager.getInstance().putString(ImageFileUtil.TEMP_CLIP_NAME, filePath);
                Intent data = new Intent();
                data.putExtra("clip_path", filePath);
                setResult(RESULT_OK, data);
                ClipActivity.this.finish();
            }
        });
    }

    /**
     * Always writes the same file name in the image folder, so each save replaces the previous
     * one. The bitmap is recycled here and must not be used afterwards.
     */
    private String saveTempHeadImage(Bitmap bitmap) {
        String filePath = FileConfig.imgFolder + "temp_head_image.a";
        ImageFileUtil.saveJpegUnder60K(bitmap, new File(filePath));
        bitmap.recycle();
        return filePath;
    }

    /**
     * The value is in dp; -1 disables the override.
     */
    public int getHorizontalPadding() {
        return -1;
    }

    public int getSquarePadding() {
        return -1;
    }

    public static void start(Activity context, String imagePath) {
        Intent intent = new Intent(context, ClipActivity.class);
        intent.putExtra("image_path", imagePath);
        // The caller receives the result in onActivityResult under request code 103 (102 is the pay SDK's).
        context.startActivityForResult(intent, 103);
    }
}
