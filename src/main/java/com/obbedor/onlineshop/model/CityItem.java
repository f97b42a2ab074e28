/*
 * Holds three strings with plain accessors and no defaults, so each is null until its setter is
 * called.
 */
package com.obbedor.onlineshop.model;

/**
 * A city or regency in the shipping-region lists.
 */
public class CityItem {
    private String city_id, city_name, type;

    public String getCity_id() {
        return city_id;
    }

    public void setCity_id(String city_id) {
        this.city_id = city_id;
    }

    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    /**
     * Returned as given; this class does not check its value.
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
