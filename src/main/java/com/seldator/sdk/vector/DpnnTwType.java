package com.seldator.sdk.vector;

/**
 * Codes 0 to 5 are modes. DPNN_TW_COUNT (6) marks the total and is not itself a mode.
 */
public enum  DpnnTwType
{
    DPNN_TW_NONE(0),// off
    DPNN_TW_DISTORTION(1),// distortion only
    DPNN_TW_TW(2),// TW(time warping) only
    DPNN_TW_TW_DISTORTION(3),// TW(time warping) + distortion
    DPNN_TW_SCREEN(4),// TW, wait for screen-render
    DPNN_TW_TW_SCREEN(5),// TW + distortion, wait for screen-render
    DPNN_TW_COUNT(6);//total tw types;

    public int value;
    private DpnnTwType(int value)
    {
        this.value = value;
    }
}
