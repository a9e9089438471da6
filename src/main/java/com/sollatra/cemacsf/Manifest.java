/*
 * Exposes the app's custom permission names as string constants, each prefixed with the app's
 * package name.
 */
package com.sollatra.cemacsf;

public final class Manifest {

  public static final class permission {
    public static final String C2D_MESSAGE = "com.sollatra.cemacsf.permission.C2D_MESSAGE";
    public static final String RECEIVE_ADM_MESSAGE = "com.sollatra.cemacsf.permission.RECEIVE_ADM_MESSAGE";
    public static final String UA_DATA = "com.sollatra.cemacsf.permission.UA_DATA";
  }
}
