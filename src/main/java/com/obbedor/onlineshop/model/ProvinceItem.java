/*
 * Holds one province's id and name as plain strings behind getters and setters; nothing is
 * checked, so an unset field reads back as null.
 */
package com.obbedor.onlineshop.model;

/**
 * A province in the shipping-region lists.
 */
public class ProvinceItem {
    private String province_id, province;

    public String getProvince_id() {
        return province_id;
    }

    public void setProvince_id(String province_id) {
        this.province_id = province_id;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }
}
