package com.my.base.view;

import android.content.Context;
import android.content.Intent;

/**
 * Shares a page as text through the platform's share chooser. The picture given to the
 * constructor is not sent: a text share carries no image.
 */
public class ShareDialog {

    private Context context;
    private String downloadPath;

    public ShareDialog(Context context, String imageUrl) {
        this.context = context;
    }

    /**
     * The download page, sent after the shared link.
     */
    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }

    public void show(String title, String url, String description) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        StringBuilder text = new StringBuilder(title).append('\n').append(description).append('\n').append(url);
        if (downloadPath != null) {
            text.append('\n').append(downloadPath);
        }
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        context.startActivity(Intent.createChooser(intent, title));
    }
}
