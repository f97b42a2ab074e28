/*
 * Holds three strings with one getter and setter each; no value is validated or defaulted, so all
 * start null.
 */
package com.obbedor.onlineshop.model;

/**
 * A product category or sub-category.
 */
public class KategoriItem {
    private String idkategori, nama, gambar;

    public String getIdkategori() {
        return idkategori;
    }

    public void setIdkategori(String idkategori) {
        this.idkategori = idkategori;
    }

    public String getNama() {
        return nama;
    }

    public void setNama(String nama) {
        this.nama = nama;
    }

    /**
     * Returned as stored; null until setGambar runs.
     */
    public String getGambar() {
        return gambar;
    }

    public void setGambar(String gambar) {
        this.gambar = gambar;
    }
}
