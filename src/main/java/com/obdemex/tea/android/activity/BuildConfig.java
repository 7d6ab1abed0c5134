package com.obdemex.tea.android.activity;

/** Automatic generated. Do not modify! */
public final class BuildConfig {
    public final static boolean DEBUG = true;
}
