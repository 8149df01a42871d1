package com.jalrarel.almiris.yasudoku;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
