package com.seldator.sdk.vector;

/**
 * DPNN_EYE_COUNT is only the total, not an eye. The code is read through the public field value.
 */
public enum  DpnnEyeType
{
    DPNN_EYE_LEFT(0),// left eye
    DPNN_EYE_RIGHT(1),// right eye
    DPNN_EYE_CENTER(2),// center eye
    DPNN_EYE_LEFT_RIGHT(3),
    DPNN_EYE_COUNT(4);//total eye types;

    public int value;
    private DpnnEyeType(int value)
    {
        this.value = value;
    }
}
