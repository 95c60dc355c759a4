/*
 * Row of the GROUPS table. It is Serializable so it can travel in intent extras; lights holds
 * comma-joined addresses that HomeActivity splits.
 */
package com.android.hiparker.lierda_light.dao;

/**
 * Entity mapped to table GROUPS.
 */
public class Groups implements java.io.Serializable {

    /**
     * Null until the row is inserted; GroupsDao.updateKeyAfterInsert then sets the new row id.
     */
    private Long id;
    private String name;
    /** The members' addresses, joined by ",". */
    private String lights;
    /** The group's colour, 0 until one is picked. */
    private int value1;

    public Groups() {
    }

    /**
     * Arguments follow the column order that GroupsDao.readEntity reads.
     */
    public Groups(Long id, String name, String lights, int value1) {
        this.id = id;
        this.name = name;
        this.lights = lights;
        this.value1 = value1;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLights() {
        return lights;
    }

    public void setLights(String lights) {
        this.lights = lights;
    }

    public int getValue1() {
        return value1;
    }

    public void setValue1(int value1) {
        this.value1 = value1;
    }

}
