package com.seltatro.snake.helper.clip;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.seltatro.snake.helper.device.FileConfig;
import com.seltatro.snake.helper.device.IOUtilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Takes the avatar picture from the camera or the album and hands it to ClipActivity for the square
 * crop; the activity passes its results on through onActivityResult.
 */
public class ClipHelper {
    // Apart from the RTV SDK's ads (101) and pay (102) requests and ClipActivity's crop (103).
    private static final int REQUEST_CAMERA = 104;
    private static final int REQUEST_ALBUM = 105;

    public static void openCamera(Activity activity) {
        activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
    }

    public static void openAlbum(Activity activity) {
        activity.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_ALBUM);
    }

    /**
     * A taken or picked picture is copied to the image folder and ClipActivity is started on it; the
     * crop's answer (request 103) gives the cropped image's file URL. Anything else gives null.
     */
    public static String onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // A cancelled or empty result gives null for every request.
        if (resultCode != Activity.RESULT_OK || data == null) return null;
        if (requestCode == 103) return Uri.fromFile(new File(data.getStringExtra("clip_path"))).toString();
        // One fixed file, so each new pick overwrites the one before.
        File picked = new File(FileConfig.imgFolder + "temp_pick_image.a");
        try {
            if (requestCode == REQUEST_CAMERA) {
                // Without an output URI, the camera returns only a small bitmap, in the "data"
                // extra.
                ImageFileUtil.saveJpegUnder60K((Bitmap) data.getExtras().get("data"), picked);
            } else if (requestCode == REQUEST_ALBUM) {
                ImageFileUtil.ensureFileExists(picked);
                InputStream in = activity.getContentResolver().openInputStream(data.getData());
                FileOutputStream out = new FileOutputStream(picked);
                IOUtilities.copy(in, out);
                in.close();
                out.close();
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // This also returns null; the cropped path arrives later, with request 103.
        ClipActivity.start(activity, picked.getAbsolutePath());
        return null;
    }
}
