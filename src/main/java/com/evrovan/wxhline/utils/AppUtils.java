/*
 * Builds an ACTION_VIEW intent for an apk file and starts it, so the system installer opens the
 * file.
 */
package com.evrovan.wxhline.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

// App-level helpers: the apk installer.
public class AppUtils {

    /**
     * Opens the system installer on the apk file. From API 24 the file goes out through the
     * app's FileProvider ("<package>.fileprovider").
     */
    public static void installApk(Context context, String path) {
        File apk = new File(path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Needed because callers pass the application context, which has no task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From API 24 a file URI handed to another app throws FileUriExposedException, so a
            // content URI is used instead; the authority must match the provider declared in the
            // manifest.
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
            // Grants the installer read access to that content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
