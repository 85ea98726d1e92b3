package com.seldator.sdk.vector;

/**
 * DPNN_DEVICE_COUNT marks the number of entries and is not a device. Use getValue for the code.
 */
public enum  DpnnDeviceType
{
    DPNN_DEVICE_DX11(0),// DirectX 11
    DPNN_DEVICE_DX10(1),// DirectX 10
    DPNN_DEVICE_DX9(2),// DirectX 9
    DPNN_DEVICE_GLES2(3),// OpenGL ES 2
    DPNN_DEVICE_GLES3(4),// OpenGL ES 3
    DPNN_DEVICE_COUNT(5);//total supported devices;

    private int value;
    private DpnnDeviceType(int value)
    {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
