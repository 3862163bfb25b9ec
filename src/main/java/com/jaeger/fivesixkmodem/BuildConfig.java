package com.jaeger.fivesixkmodem;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
