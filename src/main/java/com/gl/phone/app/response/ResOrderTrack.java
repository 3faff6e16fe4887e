package com.gl.phone.app.response;

import java.util.List;

/**
 * The logistics of an order; data.remark is a {@link Remark} as JSON.
 */
public class ResOrderTrack {
    private int status;
    private String message;
    private Data data;

    public int getStatus() { return status; }

    public String getMessage() { return message; }

    public Data getData() { return data; }

    public static class Data {
        private String logisticsNo;
        private String remark;

        public String getLogisticsNo() { return logisticsNo; }

        public String getRemark() { return remark; }
    }

    /**
     * The route of a parcel, oldest step first.
     */
    public static class Remark {
        private List<Route> routeList;

        public List<Route> getRouteList() { return routeList; }

        public static class Route {
            private String acceptTime;
            private String remark;

            public String getAcceptTime() { return acceptTime; }

            public String getRemark() { return remark; }
        }
    }
}
