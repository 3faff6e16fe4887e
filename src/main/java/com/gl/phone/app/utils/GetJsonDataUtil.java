/*
 * Reads a text file from the app's assets and returns its contents as one string; on an
 * IOException it returns whatever was read before the failure.
 */
package com.gl.phone.app.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 获取assets本地文件
 */

public class GetJsonDataUtil {

    public String getJson(Context context, String fileName){

        StringBuilder stringBuilder = new StringBuilder();
        AssetManager assetManager = context.getAssets();
        try (BufferedReader bf = new BufferedReader(new InputStreamReader(assetManager.open(fileName)))) {
            String line;
            while ((line = bf.readLine()) != null) {
                // readLine strips line endings and none are added back, so the lines of a
                // multi-line file come back joined end to end.
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }
}
