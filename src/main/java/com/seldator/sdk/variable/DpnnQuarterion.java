/*
 * Four floats for an orientation, passed to DpSdkApi to set a pose and filled in place when a pose
 * is read back.
 */
package com.seldator.sdk.variable;

/**
 * Plain float holder. No constructor sets the fields, so each reads zero until its setter runs.
 */
public class DpnnQuarterion {

    private float x;
    private float y;
    private float z;
    private float w;

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getZ() {
        return z;
    }

    public void setZ(float z) {
        this.z = z;
    }

    public float getW() {
        return w;
    }

    public void setW(float w) {
        this.w = w;
    }

    /**
     * Prints all four components, so two instances match as text only when every float prints the
     * same, which DpSdkApiTest relies on.
     */
    @Override
    public String toString() {
        return "DpnnQuarterion{" +
                "x=" + x +
                ", y=" + y +
                ", z=" + z +
                ", w=" + w +
                '}';
    }
}
