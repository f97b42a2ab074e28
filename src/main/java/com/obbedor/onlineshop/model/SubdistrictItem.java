/*
 * Carries one subdistrict's id, name and type as three strings behind plain getters and setters.
 * Nothing is validated or parsed, so any field left unset reads back as null.
 */
package com.obbedor.onlineshop.model;

/**
 * A subdistrict (kecamatan) in the shipping-region lists; its id is the shipping destination.
 */
public class SubdistrictItem {
    private String subdistrict_id, subdistrict_name, type;

    public String getSubdistrict_id() {
        return subdistrict_id;
    }

    public void setSubdistrict_id(String subdistrict_id) {
        this.subdistrict_id = subdistrict_id;
    }

    public String getSubdistrict_name() {
        return subdistrict_name;
    }

    public void setSubdistrict_name(String subdistrict_name) {
        this.subdistrict_name = subdistrict_name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
