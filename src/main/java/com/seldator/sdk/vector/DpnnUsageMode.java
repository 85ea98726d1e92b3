/*
 * Usage modes with fixed integer codes: 0 for normal VR use, 1 for sensor-only use.
 */
package com.seldator.sdk.vector;

public enum DpnnUsageMode
{
    DPNN_UM_DEFAULT(0),//正常使用模式(VR应用使用)
    DPNN_UM_SENSOR_ONLY(1),//只使用sensor数据模式 ---系统自带功能使用
    DPNN_UM_COUNT(2);// total um modes

    private int value;
    private DpnnUsageMode(int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return this.value;
    }
}
