package cn.melvirio.dpw92;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
