package com.my.base.view.wheel;

/**
 * One entry of the JSON list that MyPicker.getData reads; no field of it is read yet.
 */
public class BeanPicker {
}
