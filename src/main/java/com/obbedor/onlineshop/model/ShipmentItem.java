/*
 * Carries one shipment option's name, price and description, plus an id, a nama and an alamat, as
 * a plain bean. All six fields are private Strings that start as null and are stored and returned
 * unchanged.
 */
package com.obbedor.onlineshop.model;

public class ShipmentItem {

    /**
     * The price is held as text, so any sorting or arithmetic on it needs a conversion by the
     * caller first.
     */
    private String shipment_name, shipment_price, shipment_description, idpengiriman, nama, alamat;

    public String getShipment_name() {
        return shipment_name;
    }

    public void setShipment_name(String shipment_name) {
        this.shipment_name = shipment_name;
    }

    public String getShipment_price() {
        return shipment_price;
    }

    public void setShipment_price(String shipment_price) {
        this.shipment_price = shipment_price;
    }

    public String getShipment_description() {
        return shipment_description;
    }

    public void setShipment_description(String shipment_description) {
        this.shipment_description = shipment_description;
    }


    public void setIdpengiriman(String idpengiriman){
        this.idpengiriman = idpengiriman;
    }

    public String getIdpengiriman(){
        return idpengiriman;
    }

    public void setNama(String nama){
        this.nama = nama;
    }

    public String getNama(){
        return nama;
    }

    public void setAlamat(String alamat){
        this.alamat = alamat;
    }

    public String getAlamat(){
        return alamat;
    }
}
