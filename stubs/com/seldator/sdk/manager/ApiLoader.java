// Stand-in for the SDK manager app's ApiLoader.
package com.seldator.sdk.manager;

/**
 * Stand-in for the SDK manager app's ApiLoader, which the game's Loader finds through the
 * manager's package context. The handle packs the API version set before with the requested one.
 */
public class ApiLoader {
    private static int apiVersion;

    public static void setApiVersion(int version) {
        apiVersion = version;
    }

    public static long loadByHandle(int ver) {
        return ((long) apiVersion << 32) | (ver & 0xffffffffL);
    }
}
