/*
 * Writes plain text to the system clipboard and reads text back from it. Each call looks up
 * ClipboardManager from the context it is given.
 */
package com.seltatro.snake.helper.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class ClipboardUtil {
    /**
     * Copy the provided text to the clipboard
     */
    public static void copyToClipboard(@NonNull Context context, @Nullable String text) {
        // Null becomes "", so the clip always holds one text item.
        if (text == null) {
            text = "";
        }

        ClipboardManager manager = (ClipboardManager)context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip label is null; only the text is stored.
        ClipData clip = ClipData.newPlainText(null, text);
        manager.setPrimaryClip(clip);
    }

    @Nullable
    public static CharSequence getClipboardText(@NonNull Context context) {
        ClipboardManager manager = (ClipboardManager)context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = manager.getPrimaryClip();
        // Only the first item is read. coerceToText turns a non-text item, such as a URI or
        // intent, into text. An empty clipboard gives null.
        if (clip != null && clip.getItemCount() > 0) {
            return clip.getItemAt(0).coerceToText(context);
        }
        return null;
    }
}
