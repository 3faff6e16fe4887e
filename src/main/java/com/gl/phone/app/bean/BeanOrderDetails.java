/*
 * A class with no fields or methods; as shown it carries no order data.
 */
package com.gl.phone.app.bean;

public class BeanOrderDetails {
}
