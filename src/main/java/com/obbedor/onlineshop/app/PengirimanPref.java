/*
 * Stores one address record in its own private SharedPreferences file: text fields for name,
 * phone, address, postal code and a note, three int region ids, and two dropship strings.
 * setPengiriman writes most of the record in one commit, while each per-field setter commits a
 * single value through the editor opened in the constructor. Text getters return null and region
 * getters return 0 when unset. Keys such as "nama" and "telepon" also appear in DataPref, but the
 * two classes use different files, so the values never collide.
 */
package com.obbedor.onlineshop.app;

import android.content.Context;
import android.content.SharedPreferences;

public class PengirimanPref {

    // Shared Preferences
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    Context _context;

    // Shared pref mode
    int PRIVATE_MODE = 0;

    // Shared preferences file name
    private static final String PREF_NAME = "bmspngrmsv2";

    String NAMA = "nama";
    String TELEPON = "telepon";
    String ALAMAT = "alamat";
    String KODEPOS = "kodepos";
    String PROVINSI = "provinsi";
    String KOTA = "kota";
    String KECAMATAN = "kecamatan";
    String KETERANGAN = "keterangan";
    String DROPSHIP_NAMA = "dropship_nama";
    String DROPSHIP_KETERANGAN = "dropship_keterangan";

    // Constructor
    public PengirimanPref(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    /**
     * Writes nine fields in one commit. KETERANGAN is not among them, so a note set earlier
     * through setKeterangan survives this call. A null string removes its key, and that field's
     * getter then returns null.
     */
    public void setPengiriman(String nama, String telepon, String alamat, String kodepos, int provinsi, int kota,
                               int kecamatan, String dropship_nama, String dropship_keterangan) {

        editor.putString(NAMA, nama);
        editor.putString(TELEPON, telepon);
        editor.putString(ALAMAT, alamat);
        editor.putString(KODEPOS, kodepos);
        // Province, city and district are stored as ints, so their getters return 0 when unset,
        // and a stored 0 cannot be told apart from a missing value.
        editor.putInt(PROVINSI, provinsi);
        editor.putInt(KOTA, kota);
        editor.putInt(KECAMATAN, kecamatan);
        editor.putString(DROPSHIP_NAMA, dropship_nama);
        editor.putString(DROPSHIP_KETERANGAN, dropship_keterangan);

        editor.commit();
    }

    /**
     * Each per-field setter commits on its own. Updating several fields this way causes several
     * synchronous writes, and a reader may see some fields updated before the rest.
     */
    public void setNama(String nama) {
        editor.putString(NAMA, nama);
        editor.commit();
    }

    public String getNama() {
        return pref.getString(NAMA, null);
    }

    public void setTelepon(String telepon) {
        editor.putString(TELEPON, telepon);
        editor.commit();
    }

    public String getTelepon() {
        return pref.getString(TELEPON, null);
    }

    public void setAlamat(String alamat) {
        editor.putString(ALAMAT, alamat);
        editor.commit();
    }

    public String getAlamat() {
        return pref.getString(ALAMAT, null);
    }

    public void setKodepos(String kodepos) {
        editor.putString(KODEPOS, kodepos);
        editor.commit();
    }

    public String getKodepos() {
        return pref.getString(KODEPOS, null);
    }

    public void setProvinsi(int provinsi) {
        editor.putInt(PROVINSI, provinsi);
        editor.commit();
    }

    public int getProvinsi() {
        return pref.getInt(PROVINSI, 0);
    }

    public void setKota(int kota) {
        editor.putInt(KOTA, kota);
        editor.commit();
    }

    public int getKota() {
        return pref.getInt(KOTA, 0);
    }

    public void setKecamatan(int kecamatan) {
        editor.putInt(KECAMATAN, kecamatan);
        editor.commit();
    }

    public int getKecamatan() {
        return pref.getInt(KECAMATAN, 0);
    }

    public void setKeterangan(String keterangan) {
        editor.putString(KETERANGAN, keterangan);
        editor.commit();
    }

    public String getKeterangan() {
        return pref.getString(KETERANGAN, null);
    }

    public void setDropshipNama(String dropshipNama) {
        editor.putString(DROPSHIP_NAMA, dropshipNama);
        editor.commit();
    }

    public String getDropshipNama() {
        return pref.getString(DROPSHIP_NAMA, null);
    }

    public void setDropshipKeterangan(String dropshipKeterangan) {
        editor.putString(DROPSHIP_KETERANGAN, dropshipKeterangan);
        editor.commit();
    }

    public String getDropshipKeterangan() {
        return pref.getString(DROPSHIP_KETERANGAN, null);
    }
}
