/*
 * Holds a single constant: the fully qualified name of an app-specific permission.
 */
package com.gl.phone.app;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.gl.phone.app.permission.JPUSH_MESSAGE";
  }
}
