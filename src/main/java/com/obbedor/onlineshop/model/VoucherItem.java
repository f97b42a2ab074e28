/*
 * Holds a voucher's code, kind and description as three strings with plain getters and setters. No
 * field is checked, so an unset one reads back as null.
 */
package com.obbedor.onlineshop.model;

/**
 * A store voucher as the voucher lists show it.
 */
public class VoucherItem {
    private String kodevoucher, jenisvoucher, keterangan;

    public String getKodevoucher() {
        return kodevoucher;
    }

    public void setKodevoucher(String kodevoucher) {
        this.kodevoucher = kodevoucher;
    }

    public String getJenisvoucher() {
        return jenisvoucher;
    }

    public void setJenisvoucher(String jenisvoucher) {
        this.jenisvoucher = jenisvoucher;
    }

    public String getKeterangan() {
        return keterangan;
    }

    public void setKeterangan(String keterangan) {
        this.keterangan = keterangan;
    }
}
