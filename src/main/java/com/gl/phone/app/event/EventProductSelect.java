/*
 * Event wrapping a map from integer keys to BeanFilter values; the constructor stores the map
 * reference as given.
 */
package com.gl.phone.app.event;

import com.gl.phone.app.bean.BeanFilter;

import java.util.Map;

public class EventProductSelect {
    public Map<Integer, BeanFilter> map;

    public EventProductSelect(Map<Integer, BeanFilter> map) {
        this.map = map;
    }
}
