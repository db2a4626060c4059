/*
 * Holds a single custom C2D_MESSAGE permission name as a constant.
 */
package com.tms.android;

public final class Manifest
{
 public static final class permission
 {
  public static final String C2D_MESSAGE = "com.tms.android.seventeen.one.agun.permission.C2D_MESSAGE";
 }
}
