/*
 * Wraps one private SharedPreferences file that holds shop settings, contact handles, member
 * session data and menu flags as typed key-value pairs. The constructor opens the file and takes
 * one Editor that every setter reuses. Each setter puts a single value and commits at once, so the
 * change is written before the method returns. Getters read straight from the preferences object
 * and fall back to a per-key default when the key is absent: mostly null for strings and 0 for
 * ints. Each key is written and read with one type only, which matters because SharedPreferences
 * throws ClassCastException when a key is read as a different type than it was stored.
 */
package com.obbedor.onlineshop.app;

import android.content.Context;
import android.content.SharedPreferences;

public class DataPref {

    // Shared Preferences
    SharedPreferences pref;
    /**
     * A single editor is created in the constructor and shared by all setters. Every setter
     * flushes its own puts with its own commit, so no staged change is left waiting for a later
     * call.
     */
    SharedPreferences.Editor editor;
    /**
     * Used only to open the preferences in the constructor, but holding it keeps the passed
     * Context reachable for the life of this object.
     */
    Context _context;

    // Shared pref mode
    int PRIVATE_MODE = 0;

    // Shared preferences file name
    private static final String PREF_NAME = "bmsdtprfsv";

    /**
     * Key texts for the values below. Strings, ints and booleans share one namespace in the file,
     * so if two fields held the same text, their setters would overwrite each other.
     */
    String USERNAME = "username";
    String NAMA_TOKO = "namatoko";
    String TENTANG = "tentang";
    String SMS = "sms";
    String BBM = "bbm";
    String WA = "wa";
    String LINE = "line";
    String COLOR = "color";
    String KODE = "kodepesanan";
    String INFO = "info";
    String PEMBAYARAN = "pembayaran";
    String BANNER = "BANNER";
    String BANNER_DESC = "banner_description";
    String LOKASI_LAT = "lokasi_lat";
    String LOKASI_LON = "lokasi_lon";
    String PENGIRIMAN = "pengiriman";
    String DELIVERY = "delivery";
    String SALDO = "saldo";
    String WEBSITE = "website";

    String MEMBER_EMAIL = "email";
    /**
     * MEMBER_KODE and MEMBER_TOKEN are stored under the short keys "qqq" and "kkk". Changing these
     * texts would leave values saved under the old keys unreadable.
     */
    String MEMBER_KODE = "qqq";
    String MEMBER_TOKEN = "kkk";
    String MEMBER_NAMA = "nama";
    String MEMBER_TELEPON = "telepon";
    String MEMBER_LOGGED_IN = "logged_in";
    String LOGIN_SKIP = "login_skip";
    String KODE_PEMBAYARAN = "kode_pembayaran";
    String DROPSHIP = "dropship";
    String Favorit = "produkfavorit";
    String Jenis = "jenistoko";
    String Pencarian = "riwayatpencarian";
    String menuPembayaran = "menupembayaran";
    String menuPengiriman = "menupengiriman";
    String menuKonfirmasi = "menukonfirmasipembayaran";
    String menuChat = "menuchat";
    String menuTestimoni = "menuTestimoni";
    String LAST_POPUP = "lastpopup";
    String judulToko = "judultoko";
    String backgroundColor = "backgroundcolor";
    String colorSaved = "colorSaved";
    String telegram = "telegram";
    /**
     * The stored key text is "faecbook", which differs from the field name. Changing it to match
     * would orphan any values already saved.
     */
    String facebook = "faecbook";
    /**
     * This field holds the contact-email key, which is separate from MEMBER_EMAIL's key. Inside
     * setMember, the parameter named email hides this field, so that method still writes through
     * MEMBER_EMAIL.
     */
    String email = "contact_email";
    String instagram = "instagram";

    // Constructor
    public DataPref(Context context) {
        this._context = context;
        // Mode 0 is Context.MODE_PRIVATE. The platform hands out one SharedPreferences instance
        // per file name within the process, so separate DataPref objects see each other's
        // committed values.
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    public void setNamaToko(String namatoko) {
        editor.putString(NAMA_TOKO, namatoko);
        // commit() writes synchronously on the calling thread, and its boolean result is ignored.
        // Every setter in this class repeats this put-then-commit pattern.
        editor.commit();
    }

    public String getNamaToko() {
        return pref.getString(NAMA_TOKO, null);
    }

    public void setKodePembayaran(int kode) {
        editor.putInt(KODE_PEMBAYARAN, kode);
        editor.commit();
    }

    public int getKodePembayaran() {
        return pref.getInt(KODE_PEMBAYARAN, 0);
    }

    public void setDropship(int drop) {
        editor.putInt(DROPSHIP, drop);
        editor.commit();
    }

    public int getDropship() {
        // Int getters such as this one return 0 when unset, so a stored 0 cannot be told apart
        // from a missing value.
        return pref.getInt(DROPSHIP, 0);
    }

    public void setUsername(String username) {
        editor.putString(USERNAME, username);
        editor.commit();
    }

    public String getUsername() {
        return pref.getString(USERNAME, null);
    }

    public void setColor(String color) {
        editor.putString(COLOR, color);
        editor.commit();
    }

    public String getColor() {
        // Falls back to the black hex string "#000000" when no color was saved, so callers parsing
        // it always get a valid color.
        return pref.getString(COLOR, "#000000");
    }

    public void setTentang(String tentang) {
        editor.putString(TENTANG, tentang);
        editor.commit();
    }

    public String getTentang() {
        return pref.getString(TENTANG, null);
    }

    public void setSms(String sms) {
        editor.putString(SMS, sms);
        editor.commit();
    }

    public String getSms() {
        return pref.getString(SMS, null);
    }

    public void setBbm(String bbm) {
        editor.putString(BBM, bbm);
        editor.commit();
    }

    public String getBbm() {
        return pref.getString(BBM, null);
    }

    public void setWa(String wa) {
        editor.putString(WA, wa);
        editor.commit();
    }

    public String getWa() {
        return pref.getString(WA, null);
    }

    public void setLine(String line) {
        editor.putString(LINE, line);
        editor.commit();
    }

    public String getLine() {
        return pref.getString(LINE, null);
    }

    public void setKode(String kode) {
        editor.putString(KODE, kode);
        editor.commit();
    }

    public String getKode() {
        return pref.getString(KODE, null);
    }

    public void setPembayaran(String pembayaran) {
        editor.putString(PEMBAYARAN, pembayaran);
        editor.commit();
    }

    public String getPembayaran() {
        return pref.getString(PEMBAYARAN, null);
    }

    public void setBanner(int banner) {
        editor.putInt(BANNER, banner);
        editor.commit();
    }

    public int getBanner() {
        return pref.getInt(BANNER, 0);
    }

    public void setBannerDesc(String description) {
        editor.putString(BANNER_DESC, description);
        editor.commit();
    }

    public String getBannerDesc() {
        return pref.getString(BANNER_DESC, null);
    }

    public void setInfo(boolean info) {
        editor.putBoolean(INFO, info);
        editor.commit();
    }

    public boolean getInfo() {
        // Defaults to true, so the info flag counts as on until setInfo(false) has been stored.
        return pref.getBoolean(INFO, true);
    }

    /**
     * Stages the four member strings and the login flag, then commits them in one write, so
     * readers see either the old or the new member as a whole. The token is not touched and keeps
     * whatever setMemberToken last stored. Passing null for a string removes that key, and its
     * getter then returns null.
     */
    public void setMember(String email, String nama, String kode, String telepon, boolean logIn) {

        // Storing member data in pref
        editor.putString(MEMBER_EMAIL, email);
        editor.putString(MEMBER_NAMA, nama);
        editor.putString(MEMBER_KODE, kode);
        editor.putString(MEMBER_TELEPON, telepon);

        editor.putBoolean(MEMBER_LOGGED_IN, logIn);

        editor.commit();
    }

    public String getMemberEmail(){
        return pref.getString(MEMBER_EMAIL, null);
    }

    public String getMemberNama(){
        return pref.getString(MEMBER_NAMA, null);
    }

    public String getMemberTelepon(){
        return pref.getString(MEMBER_TELEPON, null);
    }

    public String getMemberKode(){
        return pref.getString(MEMBER_KODE, null);
    }

    public boolean isLoggedIn() {
        // Stays false until setMember is called with logIn true. Calling setMember with false
        // keeps the member's data stored but reports the member as logged out.
        return pref.getBoolean(MEMBER_LOGGED_IN, false);
    }

    public void setLoginSkip(boolean skip) {
        editor.putBoolean(LOGIN_SKIP, skip);
        editor.commit();
    }

    public boolean getLoginSkip() {
        return pref.getBoolean(LOGIN_SKIP, false);
    }

    public void setMemberToken(String token) {
        editor.putString(MEMBER_TOKEN, token);
        editor.commit();
    }

    public String getMemberToken() {
        return pref.getString(MEMBER_TOKEN, null);
    }

    public void setLokasiLat(String lat) {
        editor.putString(LOKASI_LAT, lat);
        editor.commit();
    }

    public String getLokasiLat() {
        return pref.getString(LOKASI_LAT, null);
    }

    public void setLokasiLon(String lon) {
        editor.putString(LOKASI_LON, lon);
        editor.commit();
    }

    public String getLokasiLon() {
        return pref.getString(LOKASI_LON, null);
    }

    public void setPengiriman(int kirim) {
        editor.putInt(PENGIRIMAN, kirim);
        editor.commit();
    }

    public int getPengiriman() {
        // Unlike the other int settings, this one defaults to 1 rather than 0 when unset.
        return pref.getInt(PENGIRIMAN, 1);
    }

    public void setDelivery(int delivery) {
        editor.putInt(DELIVERY, delivery);
        editor.commit();
    }

    public int getDelivery() {
        return pref.getInt(DELIVERY, 0);
    }

    public void setSaldo(int saldo) {
        editor.putInt(SALDO, saldo);
        editor.commit();
    }

    public int getSaldo() {
        return pref.getInt(SALDO, 0);
    }

    public void setFavorit(String value) {
        editor.putString(Favorit, value);
        editor.commit();
    }

    public String getFavorit(){
        // Returns "{}" when unset, and also after setFavorit(null) has removed the key, so callers
        // never receive null here.
        return pref.getString(Favorit, "{}");
    }

    public void setJenis(int jenis) {
        editor.putInt(Jenis, jenis);
        editor.commit();
    }

    public int getJenis(){
        return pref.getInt(Jenis, 0);
    }

    public void setPencarian(String pencarian) {
        editor.putString(Pencarian, pencarian);
        editor.commit();
    }

    public String getPencarian() {
        return pref.getString(Pencarian, null);
    }

    public void setMenuPembayaran(int menu) {
        editor.putInt(menuPembayaran, menu);
        editor.commit();
    }

    public int getMenuPembayaran() {
        return pref.getInt(menuPembayaran, 0);
    }

    public void setMenuPengiriman(int menu) {
        editor.putInt(menuPengiriman, menu);
        editor.commit();
    }

    public int getMenuPengiriman() {
        return pref.getInt(menuPengiriman, 0);
    }

    public void setMenuKonfirmasi(int menu) {
        editor.putInt(menuKonfirmasi, menu);
        editor.commit();
    }

    public int getMenuKonfirmasi() {
        return pref.getInt(menuKonfirmasi, 0);
    }
    
    /**
     * Rewrites only the name, under the same key setMember uses, and leaves the other member
     * fields as they were.
     */
    public void setMemberNama(String nama) {
        editor.putString(MEMBER_NAMA,nama);
        editor.commit();
    }

    public void setWebsite(String url) {
        editor.putString(WEBSITE, url);
        editor.commit();
    }

    public String getWebsite() {
        return pref.getString(WEBSITE,null);
    }

    public void setLastPopUp(String date) {
        editor.putString(LAST_POPUP, date);
        editor.commit();
    }

    public String getLastPopUp() {
        // Returns a fixed timestamp string instead of null when no value was saved, so callers
        // always get a string in the same format.
        return pref.getString(LAST_POPUP, "1970-01-01 00:00:00");
    }

    public void setMenuChat(int open) {
        editor.putInt(menuChat,open);
        editor.commit();
    }

    public int getMenuChat() {
        return pref.getInt(menuChat, 0);
    }

    public void setJudulToko(String judul) {
        editor.putString(judulToko,judul);
        editor.commit();
    }

    public String getJudulToko() {
        return pref.getString(judulToko, null);
    }

    public void setMenuTestimoni(int menu) {
        editor.putInt(menuTestimoni,menu);
        editor.commit();
    }

    public int getMenuTestimoni() {
        return pref.getInt(menuTestimoni, 0);
    }

    public void setBackgroundColor(String backgroundColorBus) {
        editor.putString(backgroundColor, backgroundColorBus);
        editor.commit();
    }

    public String getBackgroundColor() {
        // Defaults to the white hex string "#ffffff". Both color getters return their defaults
        // whether or not isColorSaved is true, because that flag is stored and read independently.
        return pref.getString(backgroundColor, "#ffffff");
    }

    public void setColorSaved(boolean saved) {
        editor.putBoolean(colorSaved, saved);
        editor.commit();
    }

    public boolean isColorSaved() {
        return pref.getBoolean(colorSaved, false);
    }

    public void setContactEmail(String emailBus) {
        editor.putString(email, emailBus);
        editor.commit();
    }

    public String getContactEmail() {
        // This getter and the three that follow return an empty string instead of null when unset,
        // so callers can test the length without a null check.
        return pref.getString(email, "");
    }

    public void setTelegram(String telegramBus) {
        editor.putString(telegram, telegramBus);
        editor.commit();
    }

    public String getTelegram() {
        return pref.getString(telegram, "");
    }

    public void setFacebook(String facebookBus) {
        editor.putString(facebook, facebookBus);
        editor.commit();
    }

    public String getFacebook() {
        return pref.getString(facebook, "");
    }

    public void setInstagram(String instagramBus) {
        editor.putString(instagram, instagramBus);
        editor.commit();
    }

    public String getInstagram() {
        return pref.getString(instagram, "");
    }
}
