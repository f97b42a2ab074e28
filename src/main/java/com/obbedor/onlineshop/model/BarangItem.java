/*
 * Holds each value as a plain string, plus three booleans, behind one getter and setter per field,
 * with no parsing, validation or logic. Numbered values are kept as five harga_grosir pairs and
 * ten variasi pairs rather than as lists, so a sixth or eleventh entry needs a new field and new
 * accessors. Fields without an initialiser are null until set, the booleans start false, and
 * callers convert numeric text themselves.
 */
package com.obbedor.onlineshop.model;

/**
 * One product as the catalogue lists it, a cart line or an order line. Every value is the text
 * the server or the cart gave; diskon, preorder, harga_lama and jumlah start as "0" because the
 * product lists show them even when a loader does not set them.
 */
public class BarangItem {
    /**
     * None of these fields has an initialiser, so each getter returns null until its setter runs.
     * Numeric-looking values such as qty, berat_total or ongkir stay text, and Integer.parseInt on
     * one that was never set would throw.
     */
    private String idbarang, nama, harga, harga_grosir1, harga_grosir1_minimal, harga_grosir2, harga_grosir2_minimal, harga_grosir3, harga_grosir3_minimal, harga_grosir4, harga_grosir4_minimal, harga_grosir5, harga_grosir5_minimal, berat, deskripsi, gambar, gambar2, gambar3, gambar4, gambar5, link_bukalapak, link_tokopedia, link_shopee, url, variasi1_nama, variasi1_jumlah, variasi2_nama, variasi2_jumlah, variasi3_nama, variasi3_jumlah, variasi4_nama, variasi4_jumlah, variasi5_nama, variasi5_jumlah, variasi6_nama, variasi6_jumlah, variasi7_nama, variasi7_jumlah, variasi8_nama, variasi8_jumlah, variasi9_nama, variasi9_jumlah, variasi10_nama, variasi10_jumlah, dilihat, terjual, statistik, idvariasi, idpengiriman, kota, qty, subdistrict, shipment, berat_total, harga_total, status, ongkir, resi, kurir, kodepesanan, idpesanan;
    /**
     * Starts as "0" instead of null, so parsing it before any setter runs reads zero rather than
     * failing; passing null to the setter removes that default.
     */
    private String harga_lama = "0";
    /**
     * Same "0" start as harga_lama; diskon and preorder below follow it too.
     */
    private String jumlah = "0";
    private String diskon = "0";
    private String preorder = "0";
    /**
     * All three start false and change only through their setters; nothing in the class links them
     * to the string fields.
     */
    private boolean editable, total, pengiriman;

    /**
     * Identifier kept as text; null until setIdbarang runs.
     */
    public String getIdbarang() {
        return idbarang;
    }

    public void setIdbarang(String idbarang) {
        this.idbarang = idbarang;
    }

    public String getNama() {
        return nama;
    }

    public void setNama(String nama) {
        this.nama = nama;
    }

    /**
     * Returns null if never set, unlike getHarga_lama, which returns "0".
     */
    public String getHarga() {
        return harga;
    }

    public void setHarga(String harga) {
        this.harga = harga;
    }

    public String getHarga_lama() {
        return harga_lama;
    }

    /**
     * Accepts any text, null included; once replaced, the "0" default is gone for this instance.
     */
    public void setHarga_lama(String harga_lama) {
        this.harga_lama = harga_lama;
    }

    /**
     * The accessor is camel case while the field is harga_grosir1, so a search for one spelling
     * does not find the other. The same holds for every wholesale accessor and for getBeratTotal
     * and getHargaTotal.
     */
    public String getHargaGrosir1() {
        return harga_grosir1;
    }

    public void setHargaGrosir1(String harga_grosir1) {
        this.harga_grosir1 = harga_grosir1;
    }

    public String getHargaGrosir1Minimal() {
        return harga_grosir1_minimal;
    }

    /**
     * Each harga_grosirN value pairs with harga_grosirN_minimal by number, but the two are set
     * separately, so one can be null while the other is set.
     */
    public void setHargaGrosir1Minimal(String harga_grosir1_minimal) {
        this.harga_grosir1_minimal = harga_grosir1_minimal;
    }

    public String getHargaGrosir2() {
        return harga_grosir2;
    }

    public void setHargaGrosir2(String harga_grosir2) {
        this.harga_grosir2 = harga_grosir2;
    }

    public String getHargaGrosir2Minimal() {
        return harga_grosir2_minimal;
    }

    public void setHargaGrosir2Minimal(String harga_grosir2_minimal) {
        this.harga_grosir2_minimal = harga_grosir2_minimal;
    }

    public String getHargaGrosir3() {
        return harga_grosir3;
    }

    public void setHargaGrosir3(String harga_grosir3) {
        this.harga_grosir3 = harga_grosir3;
    }

    public String getHargaGrosir3Minimal() {
        return harga_grosir3_minimal;
    }

    public void setHargaGrosir3Minimal(String harga_grosir3_minimal) {
        this.harga_grosir3_minimal = harga_grosir3_minimal;
    }

    public String getHargaGrosir4() {
        return harga_grosir4;
    }

    public void setHargaGrosir4(String harga_grosir4) {
        this.harga_grosir4 = harga_grosir4;
    }

    public String getHargaGrosir4Minimal() {
        return harga_grosir4_minimal;
    }

    public void setHargaGrosir4Minimal(String harga_grosir4_minimal) {
        this.harga_grosir4_minimal = harga_grosir4_minimal;
    }

    /**
     * Five is the highest wholesale index the class stores; code that walks the tiers must stop
     * here.
     */
    public String getHargaGrosir5() {
        return harga_grosir5;
    }

    public void setHargaGrosir5(String harga_grosir5) {
        this.harga_grosir5 = harga_grosir5;
    }

    public String getHargaGrosir5Minimal() {
        return harga_grosir5_minimal;
    }

    public void setHargaGrosir5Minimal(String harga_grosir5_minimal) {
        this.harga_grosir5_minimal = harga_grosir5_minimal;
    }

    /**
     * Returns "0" until setJumlah replaces it.
     */
    public String getJumlah() {
        return jumlah;
    }

    public void setJumlah(String jumlah) {
        this.jumlah = jumlah;
    }

    /**
     * Plain text with no default; parse it before summing weights.
     */
    public String getBerat() {
        return berat;
    }

    public void setBerat(String berat) {
        this.berat = berat;
    }

    public String getDeskripsi() {
        return deskripsi;
    }

    public void setDeskripsi(String deskripsi) {
        this.deskripsi = deskripsi;
    }

    /**
     * gambar through gambar5 are five separate fields; null marks any that was never set, and
     * nothing here checks the form of the text.
     */
    public String getGambar() {
        return gambar;
    }

    public void setGambar(String gambar) {
        this.gambar = gambar;
    }

    public String getGambar2() {
        return gambar2;
    }

    public void setGambar2(String gambar2) {
        this.gambar2 = gambar2;
    }

    public String getGambar3() {
        return gambar3;
    }

    public void setGambar3(String gambar3) {
        this.gambar3 = gambar3;
    }

    public String getGambar4() {
        return gambar4;
    }

    public void setGambar4(String gambar4) {
        this.gambar4 = gambar4;
    }

    public String getGambar5() {
        return gambar5;
    }

    public void setGambar5(String gambar5) {
        this.gambar5 = gambar5;
    }

    /**
     * Returned as given; the class does not check or format the link text.
     */
    public String getLink_bukalapak() {
        return link_bukalapak;
    }

    public void setLink_bukalapak(String link_bukalapak) {
        this.link_bukalapak = link_bukalapak;
    }

    public String getLink_tokopedia() {
        return link_tokopedia;
    }

    public void setLink_tokopedia(String link_tokopedia) {
        this.link_tokopedia = link_tokopedia;
    }

    public String getLink_shopee() {
        return link_shopee;
    }

    public void setLink_shopee(String link_shopee) {
        this.link_shopee = link_shopee;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * variasi1_nama goes with variasi1_jumlah, and so on up to 10; each of the twenty values is
     * set on its own and is null until then.
     */
    public String getVariasi1_nama() {
        return variasi1_nama;
    }

    public void setVariasi1_nama(String variasi1_nama) {
        this.variasi1_nama = variasi1_nama;
    }

    public String getVariasi1_jumlah() {
        return variasi1_jumlah;
    }

    public void setVariasi1_jumlah(String variasi1_jumlah) {
        this.variasi1_jumlah = variasi1_jumlah;
    }

    public String getVariasi2_nama() {
        return variasi2_nama;
    }

    public void setVariasi2_nama(String variasi2_nama) {
        this.variasi2_nama = variasi2_nama;
    }

    public String getVariasi2_jumlah() {
        return variasi2_jumlah;
    }

    public void setVariasi2_jumlah(String variasi2_jumlah) {
        this.variasi2_jumlah = variasi2_jumlah;
    }

    public String getVariasi3_nama() {
        return variasi3_nama;
    }

    public void setVariasi3_nama(String variasi3_nama) {
        this.variasi3_nama = variasi3_nama;
    }

    public String getVariasi3_jumlah() {
        return variasi3_jumlah;
    }

    public void setVariasi3_jumlah(String variasi3_jumlah) {
        this.variasi3_jumlah = variasi3_jumlah;
    }

    public String getVariasi4_nama() {
        return variasi4_nama;
    }

    public void setVariasi4_nama(String variasi4_nama) {
        this.variasi4_nama = variasi4_nama;
    }

    public String getVariasi4_jumlah() {
        return variasi4_jumlah;
    }

    public void setVariasi4_jumlah(String variasi4_jumlah) {
        this.variasi4_jumlah = variasi4_jumlah;
    }

    public String getVariasi5_nama() {
        return variasi5_nama;
    }

    public void setVariasi5_nama(String variasi5_nama) {
        this.variasi5_nama = variasi5_nama;
    }

    public String getVariasi5_jumlah() {
        return variasi5_jumlah;
    }

    public void setVariasi5_jumlah(String variasi5_jumlah) {
        this.variasi5_jumlah = variasi5_jumlah;
    }

    public String getVariasi6_nama() {
        return variasi6_nama;
    }

    public void setVariasi6_nama(String variasi6_nama) {
        this.variasi6_nama = variasi6_nama;
    }

    public String getVariasi6_jumlah() {
        return variasi6_jumlah;
    }

    public void setVariasi6_jumlah(String variasi6_jumlah) {
        this.variasi6_jumlah = variasi6_jumlah;
    }

    public String getVariasi7_nama() {
        return variasi7_nama;
    }

    public void setVariasi7_nama(String variasi7_nama) {
        this.variasi7_nama = variasi7_nama;
    }

    public String getVariasi7_jumlah() {
        return variasi7_jumlah;
    }

    public void setVariasi7_jumlah(String variasi7_jumlah) {
        this.variasi7_jumlah = variasi7_jumlah;
    }

    public String getVariasi8_nama() {
        return variasi8_nama;
    }

    public void setVariasi8_nama(String variasi8_nama) {
        this.variasi8_nama = variasi8_nama;
    }

    public String getVariasi8_jumlah() {
        return variasi8_jumlah;
    }

    public void setVariasi8_jumlah(String variasi8_jumlah) {
        this.variasi8_jumlah = variasi8_jumlah;
    }

    public String getVariasi9_nama() {
        return variasi9_nama;
    }

    public void setVariasi9_nama(String variasi9_nama) {
        this.variasi9_nama = variasi9_nama;
    }

    public String getVariasi9_jumlah() {
        return variasi9_jumlah;
    }

    public void setVariasi9_jumlah(String variasi9_jumlah) {
        this.variasi9_jumlah = variasi9_jumlah;
    }

    public String getVariasi10_nama() {
        return variasi10_nama;
    }

    public void setVariasi10_nama(String variasi10_nama) {
        this.variasi10_nama = variasi10_nama;
    }

    /**
     * Ten is the highest variasi index the class stores; a loop over the pairs must stop here.
     */
    public String getVariasi10_jumlah() {
        return variasi10_jumlah;
    }

    public void setVariasi10_jumlah(String variasi10_jumlah) {
        this.variasi10_jumlah = variasi10_jumlah;
    }

    /**
     * Returns "0" until setDiskon replaces it; getPreorder below behaves the same.
     */
    public String getDiskon() {
        return diskon;
    }

    public void setDiskon(String diskon) {
        this.diskon = diskon;
    }

    public String getPreorder() {
        return preorder;
    }

    public void setPreorder(String preorder) {
        this.preorder = preorder;
    }

    public String getDilihat() {
        return dilihat;
    }

    public void setDilihat(String dilihat) {
        this.dilihat = dilihat;
    }

    public String getTerjual() {
        return terjual;
    }

    public void setTerjual(String terjual) {
        this.terjual = terjual;
    }

    /**
     * Returned as stored; nothing here combines it with dilihat or terjual.
     */
    public String getStatistik() {
        return statistik;
    }

    public void setStatistik(String statistik) {
        this.statistik = statistik;
    }

    /**
     * idvariasi, idpengiriman and the fields after them are all plain text with no default, null
     * until set.
     */
    public String getIdvariasi() {
        return idvariasi;
    }

    public void setIdvariasi(String idvariasi) {
        this.idvariasi = idvariasi;
    }

    public String getIdpengiriman() {
        return idpengiriman;
    }

    public void setIdpengiriman(String idpengiriman) {
        this.idpengiriman = idpengiriman;
    }

    public String getKota() {
        return kota;
    }

    public void setKota(String kota) {
        this.kota = kota;
    }

    /**
     * Kept as text like every other count; parse it before doing arithmetic, and expect null if it
     * was never set.
     */
    public String getQty() {
        return qty;
    }

    public void setQty(String qty) {
        this.qty = qty;
    }

    public String getSubdistrict() {
        return subdistrict;
    }

    public void setSubdistrict(String subdistrict) {
        this.subdistrict = subdistrict;
    }

    public String getShipment() {
        return shipment;
    }

    public void setShipment(String shipment) {
        this.shipment = shipment;
    }

    /**
     * Reads the field berat_total; the accessor name differs from the field, as it does for the
     * wholesale accessors.
     */
    public String getBeratTotal() {
        return berat_total;
    }

    public void setBeratTotal(String berat_total) {
        this.berat_total = berat_total;
    }

    /**
     * Returned exactly as set; the class never computes it from harga and qty.
     */
    public String getHargaTotal() {
        return harga_total;
    }

    public void setHargaTotal(String harga_total) {
        this.harga_total = harga_total;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Text as set, null if never set; nothing here adds it to harga_total.
     */
    public String getOngkir() {
        return ongkir;
    }

    public void setOngkir(String ongkir) {
        this.ongkir = ongkir;
    }

    /**
     * Returned as set, with no check on its form.
     */
    public String getResi() {
        return resi;
    }

    public void setResi(String resi) {
        this.resi = resi;
    }

    public String getKurir() {
        return kurir;
    }

    public void setKurir(String kurir) {
        this.kurir = kurir;
    }

    /**
     * Returned as set; null until setKodepesanan runs.
     */
    public String getKodepesanan() {
        return kodepesanan;
    }

    public void setKodepesanan(String kodepesanan) {
        this.kodepesanan = kodepesanan;
    }

    public void setIdpesanan(String idpesanan) {
        this.idpesanan = idpesanan;
    }

    /**
     * The three flags are independent; nothing stops more than one from being true at once.
     */
    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /**
     * Reads the total flag, which is false until setTotal(true) runs.
     */
    public boolean isTotal() {
        return total;
    }

    public void setTotal(boolean total) {
        this.total = total;
    }

    public boolean isPengiriman() {
        return pengiriman;
    }

    /**
     * Setting this flag has no effect on any other field.
     */
    public void setPengiriman(boolean pengiriman) {
        this.pengiriman = pengiriman;
    }
}
