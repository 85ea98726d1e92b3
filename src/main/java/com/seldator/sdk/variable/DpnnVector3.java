/*
 * Three floats for a position, passed to DpSdkApi with a pose and filled in place when reading the
 * position back.
 */
package com.seldator.sdk.variable;

/**
 * Plain float holder. No constructor sets the fields, so each reads zero until its setter runs.
 */
public class DpnnVector3 {

    private float x;
    private float y;
    private float z;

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

    /**
     * DpSdkApiTest compares this text form to check that a position round trip kept every
     * component.
     */
    @Override
    public String toString() {
        return "DpnnVector3{" +
                "x=" + x +
                ", y=" + y +
                ", z=" + z +
                '}';
    }
}
