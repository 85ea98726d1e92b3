/*
 * Plain mutable record of display parameters: each value is stored exactly as given to its setter
 * and returned unchanged by its getter, with no range checks or unit conversion, so the units in
 * the field notes below are kept only by the caller.
 */
package com.seldator.sdk.variable;

public class DpnnDeviceInfo {

    //ipd:   float 类型的瞳距，单位为米，比如0.064f
    //resolution_x: int类型的单眼水平分辨率，单位是像素
    //resolution_y: int类型的单眼垂直分辨率，单位是像素
    //fov_x: float类型的显示视场角水平角度，单位是弧度
    //fov_y: float类型的显示视场角垂直角度，单位是弧度

    private float ipd;
    private int resolution_x;
    private int resolution_y;
    private float fov_x;
    private float fov_y;

    /**
     * Every field starts at zero, so an instance read before its setters run reports zero pupil
     * distance, resolution and field of view.
     */
    public DpnnDeviceInfo(){
    }

    public float getIpd() {
        return ipd;
    }

    public void setIpd(float ipd) {
        this.ipd = ipd;
    }

    public int getResolution_x() {
        return resolution_x;
    }

    public void setResolution_x(int resolution_x) {
        this.resolution_x = resolution_x;
    }

    public int getResolution_y() {
        return resolution_y;
    }

    public void setResolution_y(int resolution_y) {
        this.resolution_y = resolution_y;
    }

    public float getFov_x() {
        return fov_x;
    }

    public void setFov_x(float fov_x) {
        this.fov_x = fov_x;
    }

    public float getFov_y() {
        return fov_y;
    }

    public void setFov_y(float fov_y) {
        this.fov_y = fov_y;
    }

    @Override
    public String toString() {
        // Prints raw stored values, so a fov_x of 1.5708 appears as 1.5708 radians, not in
        // degrees.
        return "DpnnDeviceInfo{" +
                "ipd=" + ipd +
                ", resolution_x=" + resolution_x +
                ", resolution_y=" + resolution_y +
                ", fov_x=" + fov_x +
                ", fov_y=" + fov_y +
                '}';
    }
}
