package com.velnovel.android.da;

// Encoded byte tables used by other parts of the app.
public final class EncodedConstants {

    /**
     * The final modifier fixes only the array references; any code holding these arrays can still
     * change their elements.
     */
    public static final byte[] ENCODED_TABLE_ONE = {103, 2, 109, 94, 28, 11, 1, 25, 0, 80, 67, 45, 76, 50, 81, 58, 31, 28, 115, 80, 55, 10, 31, 102, 83, 101, 20, 10, 79, 15, 106, 86, 109, 11, 78, 90, 87, 25, 8, 80, 71, 117, 65, 55, 86, 108, 27, 72};
    public static final byte[] ENCODED_TABLE_TWO = {63, 14, 58, 0, 68, 10, 110, 92, 85, 90, 45, 47, 20, 56, 81, 55, 89, 117, 122, 7, 49, 8, 77, 105, 2, 52, 67, 90, 26, 92, 48, 7, 61, 88, 24, 14, 9, 27};
}
