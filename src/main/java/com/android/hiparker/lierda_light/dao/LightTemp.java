package com.android.hiparker.lierda_light.dao;

/**
 * Entity mapped to table LIGHT_TEMP: a light that a scan has found.
 */
public class LightTemp {

    /** Not-null value. */
    private String address;
    private String name;

    public LightTemp() {
    }

    public LightTemp(String address, String name) {
        this.address = address;
        this.name = name;
    }

    /** Not-null value. */
    public String getAddress() {
        return address;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setAddress(String address) {
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
