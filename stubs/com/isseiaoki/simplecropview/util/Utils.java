// Stand-in for the crop library's helpers: keeps read access to a picked document.
package com.isseiaoki.simplecropview.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class Utils {

    private Utils() {
    }

    /** Takes a persistable read permission when the intent grants one; returns its data Uri. */
    public static Uri ensureUriPermission(Context context, Intent intent) {
        Uri uri = intent.getData();
        int flags = intent.getFlags();
        if (uri != null && (flags & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0
                && (flags & Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION) != 0) {
            try {
                context.getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (SecurityException e) {
                // the provider does not offer persistable access; the one-off grant still holds
            }
        }
        return uri;
    }
}
