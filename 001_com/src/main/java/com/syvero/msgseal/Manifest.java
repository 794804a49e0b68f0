/*
 * Holds the app's custom permission name strings in a nested class so code can refer to them.
 */
package com.syvero.msgseal;

public final class Manifest {
  public static final class permission {
    public static final String MESSAGE = "com.syvero.msgseal.push.permission.MESSAGE";
    public static final String MIPUSH_RECEIVE = "com.syvero.msgseal.permission.MIPUSH_RECEIVE";
    public static final String C2D_MESSAGE = "com.syvero.msgseal.permission.C2D_MESSAGE";
  }
}
