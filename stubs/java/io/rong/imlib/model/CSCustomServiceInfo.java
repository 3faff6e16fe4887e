/*
 * Stand-in for the RongCloud IM SDK, which can't be had here: who the user is, as told to the customer service
 * when its chat starts.
 */
package io.rong.imlib.model;

/**
 * Built with {@link Builder}. The stand-in customer service reads only the nickname, to greet the user; the
 * name, the free-form define data (e.g. the product asked about) and the referrer are kept as given.
 */
public class CSCustomServiceInfo {

    private String nickName;
    private String name;
    private String define;
    private String referrer;

    private CSCustomServiceInfo() {
    }

    public String getNickName() {
        return nickName;
    }

    public static class Builder {

        private final CSCustomServiceInfo info = new CSCustomServiceInfo();

        public Builder nickName(String nickName) {
            info.nickName = nickName;
            return this;
        }

        public Builder name(String name) {
            info.name = name;
            return this;
        }

        public Builder define(String define) {
            info.define = define;
            return this;
        }

        public Builder referrer(String referrer) {
            info.referrer = referrer;
            return this;
        }

        public CSCustomServiceInfo build() {
            return info;
        }
    }
}
