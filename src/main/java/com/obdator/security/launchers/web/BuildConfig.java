package com.obdator.security.launchers.web;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
