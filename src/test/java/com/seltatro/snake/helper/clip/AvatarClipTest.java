/*
 * Follows an avatar change from the Home screen through an album pick to the crop screen and back.
 * The test answers the pick with a PNG registered in the content resolver and builds ClipActivity
 * from the crop intent. It presses the crop screen's done button, hands that result back to Home,
 * and waits for the session avatar to become the saved file's URI. The final checks confirm that
 * the saved image is a square whose side is the overlay's clear width.
 */
package com.seltatro.snake.helper.clip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltatro.snake.R;
import com.seltatro.snake.module.home.HomeScreen;
import com.seltatro.snake.module.user.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AvatarClipTest {

    @Test
    public void aPickedImageIsCroppedToASquareAndBecomesTheAvatar() {
        HomeScreen s = HomeScreen.open();
        s.click(R.id.home_user_container);
        s.click(R.id.visitor_head_image);
        s.click(R.id.avatar_add_bt);
        // the camera/album list (rows and dividers): its second row is the album
        ViewGroup list = (ViewGroup) HomeScreen.dialog().findViewById(android.R.id.content);
        ViewGroup rows = (ViewGroup) list.getChildAt(0);
        // Index 0 is the first row and index 1 the divider, so index 2 is the album row.
        assertTrue(rows.getChildAt(2) instanceof TextView);
        rows.getChildAt(2).performClick();

        // the album answers with a 200x100 red picture
        ShadowActivity home = shadowOf(s.home);
        ShadowActivity.IntentForResult pick = home.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Bitmap picture = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // Only this URI is registered, so the app can read the picture only through the URI
        // returned in the result intent.
        shadowOf(s.home.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        home.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));

        // the crop screen: its "done" saves the square under the overlay
        ShadowActivity.IntentForResult crop = home.getNextStartedActivityForResult();
        ClipActivity clip = Robolectric.buildActivity(ClipActivity.class, crop.intent).setup().get();
        ImageView photo = (ImageView) ((ViewGroup) clip.findViewById(R.id.clip_image_view)).getChildAt(0);
        // The crop screen shows the picked image at its full 200 px width before anything is cut.
        assertEquals(200, photo.getDrawable().getIntrinsicWidth());
        clip.findViewById(R.id.clip_title_right_text).performClick();
        assertTrue(clip.isFinishing());
        // Home gets the same result code and intent the crop screen set, as the system would
        // deliver them.
        home.receiveResult(crop.intent, shadowOf(clip).getResultCode(), shadowOf(clip).getResultIntent());

        String path = shadowOf(clip).getResultIntent().getStringExtra("clip_path");
        HomeScreen.waitFor(() -> Uri.fromFile(new File(path)).toString().equals(UserSession.getAvatar()));
        // the square the overlay leaves clear: the screen's width less 20dp each side
        BitmapFactory.Options size = new BitmapFactory.Options();
        // Only the bounds are decoded, not the pixels.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, size);
        // For example, a 960 px wide screen at density 2.0 gives 960 − 2 × 40 = 880, so the file
        // must be 880 × 880 even though the source is 200 × 100.
        int side = clip.getResources().getDisplayMetrics().widthPixels - 2 * Math.round(20 * clip.getResources().getDisplayMetrics().density);
        assertEquals(side, size.outWidth);
        assertEquals(side, size.outHeight);
    }
}
