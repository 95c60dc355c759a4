/*
 * Process-wide list of found lights, created lazily in a synchronized getInstance. getLights
 * returns the live list, so callers see and can change the same entries. getLight searches it one
 * by one by address.
 */
package com.android.hiparker.lierda_light.pojo;

import java.util.ArrayList;
import java.util.List;

/**
 * 程序启动以来扫描到的所有灯泡，按发现的顺序
 */
public class LightManager {
    private static LightManager instance;

    private final List<Light> mLights = new ArrayList<Light>();

    private LightManager() {
    }

    public static synchronized LightManager getInstance() {
        if (instance == null) {
            instance = new LightManager();
        }
        return instance;
    }

    public List<Light> getLights() {
        return mLights;
    }

    /**
     * @return 地址对应的灯泡，未知的地址返回null
     */
    public Light getLight(String address) {
        for (Light light : mLights) {
            // Entries without a device never match.
            if (light.device != null && light.device.getAddress().equals(address)) {
                return light;
            }
        }
        return null;
    }

    public void addLight(Light light) {
        mLights.add(light);
    }
}
