/*
 * One light found by a scan: the name shown to the user, the palette colour given when it was
 * found, and the device used to open connections.
 */
package com.android.hiparker.lierda_light.pojo;

import android.bluetooth.BluetoothDevice;

/**
 * 扫描到的灯泡
 */
public class Light {
    public String name;
    /** 灯泡显示的颜色 */
    public int mColor;
    public BluetoothDevice device;

    public Light(String name, int color, BluetoothDevice device) {
        this.name = name;
        this.mColor = color;
        this.device = device;
    }
}
