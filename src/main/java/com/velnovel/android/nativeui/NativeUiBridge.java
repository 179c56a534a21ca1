package com.velnovel.android.nativeui;

/**
 * Loads the native "ui" library and passes the arguments on to it.
 */
public class NativeUiBridge {
    public static void init(Object shareWebViewObject, Object asset,
            int transferEncoding) {

        // The library has to be loaded before b runs, because b is implemented natively in it.
        System.loadLibrary("ui");
        b(shareWebViewObject, asset, transferEncoding);
    }

    private native static void b(Object shareWebViewObject,
            Object asset, int transferEncoding);
}
