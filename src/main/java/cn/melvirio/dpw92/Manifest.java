/*
 * Holds the JPush message permission name as a compile-time string constant.
 */
package cn.melvirio.dpw92;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="cn.melvirio.dpw92.permission.JPUSH_MESSAGE";
  }
}
