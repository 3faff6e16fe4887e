package com.gl.phone.app.bean;

/**
 * Answer type of the brand list calls; nothing in it is read.
 */
public class BeanBrand {
}
