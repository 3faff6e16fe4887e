package com.gl.phone.app.response;

/**
 * Answer of updating the user's profile; also posted on EventBus (empty on logout).
 */
public class ResUpdateUserInfo {
    private int status;

    public int getStatus() { return status; }
}
