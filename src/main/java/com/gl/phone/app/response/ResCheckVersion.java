package com.gl.phone.app.response;

/**
 * The newest app version; forceUpdate 1 forces the update, apkUrl is where to get it.
 */
public class ResCheckVersion {
    private int status;
    private Data data;

    public int getStatus() { return status; }

    public Data getData() { return data; }

    public static class Data {
        private String newVersion;
        private int forceUpdate;
        private String apkUrl;

        public String getNewVersion() { return newVersion; }

        public int getForceUpdate() { return forceUpdate; }

        public String getApkUrl() { return apkUrl; }
    }
}
