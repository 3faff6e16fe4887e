/*
 * Handles downloads started from the web view by first asking the user in a dialog. Only after a
 * positive answer is the file queued with the system DownloadManager. onDownloadStart uses only
 * the URL. The constructor's context both builds the dialog and supplies the download service, so
 * it must be able to show a dialog.
 */
package com.my.base.view.webview;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.tencent.smtt.sdk.DownloadListener;

/**
 * 类描述:  webview 下载
 */
public class MyDownloadListener  implements DownloadListener{

    Context con;
    public MyDownloadListener(Context con) {
        this.con = con;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

        dialog(url);

    }
    /**
     * Declining or cancelling only closes the dialog. The log line runs as soon as show() returns,
     * before the user answers.
     */
    private void dialog(final String url){
        new AlertDialog.Builder(con)
                .setTitle("下载提醒")
                .setMessage("是否下载当前文件?")
                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        download(url);
                    }
                })
                .setNegativeButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        return;
                    }
                })
                .show();
        Log.i("MyDownloadListener","下载提示框");
    }

    private void download(String url) {

        // The file name is the text after the last slash: for .../files/b.apk it is b.apk. A URL
        // ending in a slash gives an empty name, and a query string stays part of the name.
        String name = url.substring(url.lastIndexOf("/") +1);
        DownloadManager downloadManager = (DownloadManager)con.getSystemService(con.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        //设置下载路径和文件名（Android 10 起只能下载到标准公共目录）
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "AdsLibrary/download/" + name);
        request.setTitle(name);
        // 下载中和下载完成后都显示通知
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // enqueue returns at once and the system service carries on the download. The returned id
        // is not kept, so this class cannot follow or cancel the download.
        downloadManager.enqueue(request);
        Log.i("MyDownloadListener","开始下载："+url);
    }
}
