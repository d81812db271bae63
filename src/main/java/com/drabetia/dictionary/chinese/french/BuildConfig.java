package com.drabetia.dictionary.chinese.french;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
