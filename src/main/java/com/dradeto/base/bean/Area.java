/*
 * Holds one region row, a numeric id and a name; toString returns just the name, so any text
 * rendering of the object shows the region name.
 */
package com.dradeto.base.bean;

/**
 * 地区：省、市或区县的编号和名称（china_city.db 的一行）
 */
public class Area {
    private int id;
    private String name;

    public Area(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
