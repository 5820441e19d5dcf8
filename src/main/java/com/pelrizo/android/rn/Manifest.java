/*
 * Exposes the app's custom message permission name as a generated string constant.
 */
package com.pelrizo.android.rn;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.pelrizo.android.rn.sgzhjt.permission.JPUSH_MESSAGE";
  }
}
