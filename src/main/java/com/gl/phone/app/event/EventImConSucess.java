/*
 * Empty marker event; CustomerFragment handles it by rebuilding its conversation list.
 */
package com.gl.phone.app.event;

public class EventImConSucess {

    public EventImConSucess() {
    }
}
