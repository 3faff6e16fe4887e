// Stand-in for the image selector module's Multi helper, written from the app's calls: asks the platform's own
// picker for images and gives back file paths of the ones picked.
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class Multi {

    private static Context context;
    private static int max;

    /**
     * Opens the platform's image picker for at most max images; the result comes to the activity's
     * onActivityResult with requestCode. The platform picker can't show the earlier selection, so selected is
     * not passed on.
     */
    public static void openGallery(Activity activity, int max, ArrayList<String> selected, int requestCode) {
        Multi.context = activity.getApplicationContext();
        Multi.max = max;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, max > 1);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The paths of the picked images (at most max): a file Uri's own path; a content Uri's image is copied into
     * the cache folder and that copy's path is given. An image that can't be read is left out.
     */
    public static ArrayList<String> GalleryResult(Intent data) {
        ArrayList<String> paths = new ArrayList<>();
        if (data == null) {
            return paths;
        }
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount() && paths.size() < max; i++) {
                add(paths, clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            add(paths, data.getData());
        }
        return paths;
    }

    private static void add(ArrayList<String> paths, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            paths.add(uri.getPath());
            return;
        }
        if (context == null) {
            return;
        }
        File copy = new File(context.getCacheDir(), "picked_" + System.currentTimeMillis() + "_" + paths.size() + ".jpg");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            paths.add(copy.getPath());
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
    }
}
