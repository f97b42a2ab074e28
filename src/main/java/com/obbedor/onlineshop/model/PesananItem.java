/*
 * Stores eleven text values with one plain getter and setter each and no logic. There are no
 * defaults, so any field a caller does not set stays null.
 */
package com.obbedor.onlineshop.model;

/**
 * One row of the order, balance-history or testimonial lists.
 */
public class PesananItem {
    /**
     * Every value is a string, including ones such as rating and waktu that callers may need to
     * parse; nothing here converts or checks them.
     */
    private String kodepesanan, nama, alamat, waktu, status, color, pembayaran, rating, review, review_waktu, review_reply;

    public String getKodepesanan() {
        return kodepesanan;
    }

    public void setKodepesanan(String kodepesanan) {
        this.kodepesanan = kodepesanan;
    }

    public String getNama() {
        return nama;
    }

    public void setNama(String nama) {
        this.nama = nama;
    }

    public String getAlamat() {
        return alamat;
    }

    public void setAlamat(String alamat) {
        this.alamat = alamat;
    }

    public String getWaktu() {
        return waktu;
    }

    public void setWaktu(String waktu) {
        this.waktu = waktu;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Stored as text exactly as given; this class does not parse it.
     */
    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getPembayaran() {
        return pembayaran;
    }

    public void setPembayaran(String pembayaran) {
        this.pembayaran = pembayaran;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getReview() {
        return review;
    }

    public void setReview(String review) {
        this.review = review;
    }

    /**
     * The accessors for review_waktu and review_reply keep the underscore form of the field names,
     * unlike BarangItem getters such as getHargaTotal.
     */
    public String getReview_waktu() {
        return review_waktu;
    }

    public void setReview_waktu(String review_waktu) {
        this.review_waktu = review_waktu;
    }

    public String getReview_reply() {
        return review_reply;
    }

    public void setReview_reply(String review_reply) {
        this.review_reply = review_reply;
    }
}
