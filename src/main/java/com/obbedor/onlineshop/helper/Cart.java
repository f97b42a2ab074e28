package com.obbedor.onlineshop.helper;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * The shopping cart, kept in its own preferences file. The grouped cart is a JSON object with one
 * entry per shipment origin (its idpengiriman), each holding the items keyed
 * "<idbarang>v<variasi_id>". The legacy cart is the same items in one flat object.
 */
public class Cart {

    SharedPreferences pref;
    SharedPreferences.Editor editor;
    Context _context;

    int PRIVATE_MODE = 0;

    private static final String PREF_NAME = "bmscrtv2";

    String CART_JSON = "cart";
    String CART_JSON_MULTI = "cartmulti";

    public Cart(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    public void setCartJson(String cartJson) {
        editor.putString(CART_JSON, cartJson);
        editor.commit();
    }

    public String getCartJson() {
        return pref.getString(CART_JSON, null);
    }

    public void setCartJsonMulti(String cartJsonMulti) {
        editor.putString(CART_JSON_MULTI, cartJsonMulti);
        editor.commit();
    }

    public String getCartJsonMulti() {
        return pref.getString(CART_JSON_MULTI, "{}");
    }

    /**
     * The number of item lines over all groups; 0 for an empty or unreadable cart.
     */
    public int getJumlahBarang() {
        int jumlah = 0;
        JSONObject cart = parse(getCartJsonMulti());
        for (Iterator<String> keys = cart.keys(); keys.hasNext(); ) {
            JSONObject group = cart.optJSONObject(keys.next());
            if (group != null) jumlah += group.length();
        }
        return jumlah;
    }

    /**
     * The number of groups (shipment origins) that hold at least one item.
     */
    public int getJumlahKeranjang() {
        int jumlah = 0;
        JSONObject cart = parse(getCartJsonMulti());
        for (Iterator<String> keys = cart.keys(); keys.hasNext(); ) {
            JSONObject group = cart.optJSONObject(keys.next());
            if (group != null && group.length() > 0) jumlah++;
        }
        return jumlah;
    }

    /**
     * The idpengiriman of the cart's first group, or "0" when the cart is empty.
     */
    public String getIdPengirimanDelivery() {
        JSONObject cart = parse(getCartJsonMulti());
        for (Iterator<String> keys = cart.keys(); keys.hasNext(); ) {
            String key = keys.next();
            JSONObject group = cart.optJSONObject(key);
            if (group != null && group.length() > 0) return key;
        }
        return "0";
    }

    /**
     * Moves the items of a legacy flat cart into the grouped cart, each under its own
     * idpengiriman, and clears the legacy cart. Nothing is done while the grouped cart holds items.
     */
    public void migrateCart() {
        String cartJson = getCartJson();
        if (cartJson == null || getJumlahBarang() > 0) return;
        JSONObject legacy = parse(cartJson);
        JSONObject cartMulti = new JSONObject();
        try {
            for (Iterator<String> keys = legacy.keys(); keys.hasNext(); ) {
                JSONObject item = legacy.optJSONObject(keys.next());
                if (item == null) continue;
                String idpengiriman = item.optString("idpengiriman", "0");
                item.put("idpengiriman", idpengiriman);
                if (!item.has("kota")) item.put("kota", "");
                if (!item.has("variasi_id")) item.put("variasi_id", "0");
                JSONObject group = cartMulti.optJSONObject(idpengiriman);
                if (group == null) {
                    group = new JSONObject();
                    cartMulti.put(idpengiriman, group);
                }
                group.put(item.optString("idbarang") + "v" + item.optString("variasi_id"), item);
            }
        } catch (JSONException e) {
            return;
        }
        setCartJsonMulti(cartMulti.toString());
        setCartJson(null);
    }

    private JSONObject parse(String json) {
        if (json == null) return new JSONObject();
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
