package com.seltatro.snake.helper.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.f.a.b.c_2;
import com.f.a.b.d_2;
import com.seltatro.snake.R;

public class ImageDisplayHelper {

    private static d_2 imageLoader = d_2.a();
    /**
     * These are builders, not built options. Calling d() on them in each display call builds a
     * fresh options object every time.
     */
    private static c_2.a_2 defaultOptions = new c_2.a_2()
            .b((Drawable) null)
            .c((Drawable) null).d(true).b(true);
    private static c_2.a_2
            headIconOptions = new c_2.a_2()
            .c(R.drawable.default_head_icon)
            .d(R.drawable.default_head_icon)
            .d(true).b(true);
    private static c_2 drawableOptions = new c_2.a_2()
            .d(false).b(true)
            .d();

    public static void displayImage(String url, ImageView imageView) {
        imageLoader.a(url, imageView, defaultOptions.d());
    }

    public static void displayHeadIcon(String url, ImageView imageView) {
        imageLoader.a(url, imageView, headIconOptions.d());
    }

    public static Bitmap loadDrawable(int resId) {
        String url = "drawable://" + resId;
        return imageLoader.a(url, drawableOptions);
    }
}
