/*
 * Bundles a list of BarangItem entries with the shipping values attached to it, as a plain bean
 * read and written through paired getters and setters. Nothing is computed or checked here: every
 * field starts as null or false and keeps whatever was last set.
 */
package com.obbedor.onlineshop.model;

import java.util.ArrayList;

public class KeranjangItem {

    ArrayList<BarangItem> barangItems;
    String kurir, ongkir, beratTotal, subdistrict, shipment;
    /**
     * A flag rather than an amount, read through isTotal; it stays false until setTotal is called.
     */
    boolean total;
    String idpengiriman;
    String kota;

    /**
     * Keeps the caller's list object itself, so later changes to that list also show through
     * getBarangItems.
     */
    public void setBarangItems(ArrayList<BarangItem> barangItems){
        this.barangItems = barangItems;
    }

    public ArrayList<BarangItem> getBarangItems(){
        return barangItems;
    }

    public void setIdpengiriman(String idpengiriman){
        this.idpengiriman = idpengiriman;
    }

    public String getIdpengiriman(){
        return idpengiriman;
    }

    public void setKota(String kota){ this.kota = kota; }

    public String getKota(){ return kota; }

    public void setKurir(String kurir){ this.kurir = kurir; }

    public String getKurir(){ return kurir; }

    public void setOngkir(String ongkir){ this.ongkir = ongkir; }

    public String getOngkir(){
        return ongkir;
    }

    public void setBeratTotal(String beratTotal) { this.beratTotal = beratTotal; }

    public String getBeratTotal() { return beratTotal; }

    public void setSubdistrict(String subdistrict) { this.subdistrict = subdistrict; }

    public String getSubdistrict(){ return subdistrict; }

    public void setTotal(boolean total) { this.total = total; }

    public boolean isTotal(){ return total; }

    public void setShipment(String shipment){ this.shipment = shipment; }

    public String getShipment(){ return shipment; }
}
