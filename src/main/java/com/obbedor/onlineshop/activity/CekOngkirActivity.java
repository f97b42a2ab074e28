/*
 * Shows a shipping-cost lookup screen with cascading province, city and subdistrict spinners and a
 * list of shipment options. onCreate starts GetShipmentList, which fills the origin spinner. That
 * spinner's first selection starts GetProvince because no subdistricts are loaded yet. Each later
 * spinner selection starts the next loader, ending with GetShipment, which posts the chosen
 * origin, subdistrict and a fixed weight of 1000 and lists the returned services. The loaders
 * replace the shared item lists that the listeners index by spinner position. Stored location ids
 * preselect each level until the first subdistrict list arrives.
 */
package com.obbedor.onlineshop.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.app.DataPref;
import com.obbedor.onlineshop.app.PengirimanPref;
import com.obbedor.onlineshop.helper.CustomActionBar;
import com.obbedor.onlineshop.helper.JSONParser;
import com.obbedor.onlineshop.helper.Rupiah;
import com.obbedor.onlineshop.helper.ShowToast;
import com.obbedor.onlineshop.model.CityItem;
import com.obbedor.onlineshop.model.ProvinceItem;
import com.obbedor.onlineshop.model.ShipmentItem;
import com.obbedor.onlineshop.model.SubdistrictItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The AsyncTask inner classes below run on the UI thread in onPreExecute and onPostExecute, so
 * they can touch the spinners and item lists directly; only doInBackground does network work.
 */
public class CekOngkirActivity extends AppCompatActivity {

    DataPref dataPref;
    ListView listViewOngkir;
    PengirimanPref pengirimanPref;
    ProgressBar progressBarKecamatan, progressBarKota, progressBarProvinsi, progressBarShipment;
    Rupiah rupiah;
    ShowToast showToast;
    Spinner spinnerCity, spinnerKecamatan, spinnerPengiriman, spinnerProvince;
    /**
     * Location ids read from PengirimanPref once in onCreate; the loaders compare them with parsed
     * response ids to pick the initial spinner position.
     */
    int prefKecamatan, prefKota, prefProvinsi;
    /**
     * Each list below is rebuilt by its loader and kept index-aligned with the matching spinner
     * adapter, so a spinner position maps directly to an item here.
     */
    ArrayList<ProvinceItem> provinceItems = new ArrayList<>();
    ArrayList<CityItem> cityItems = new ArrayList<>();
    ArrayList<SubdistrictItem> subdistrictItems = new ArrayList<>();
    /**
     * pengirimanItems holds the origins in spinnerPengiriman order; shipmentItems holds the
     * services last shown in listViewOngkir.
     */
    ArrayList<ShipmentItem> shipmentItems = new ArrayList<>(), pengirimanItems = new ArrayList<>();
    /**
     * Stays false until the first GetKecamatan result is shown; while false, each loader moves its
     * spinner to the stored preference, and afterwards it leaves the spinner at the placeholder so
     * user choices are not overridden.
     */
    boolean newSelection = false;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply the font set up in onCreate to inflated
        // views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets the default font and the fontPath attribute before setContentView, so the layout
        // inflates with them.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.font_default))
                .setFontAttrId(R.attr.fontPath)
                .build()
        );

        setContentView(R.layout.activity_cek_ongkir);

        dataPref = new DataPref(this);
        showToast = new ShowToast(this);

        // Colors the action bar from the stored color string, which Color.parseColor must be able
        // to parse.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(dataPref.getColor())));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        CustomActionBar customActionBar = new CustomActionBar(this);
        getSupportActionBar().setTitle(customActionBar.setActionBar("Cek Ongkir"));

        // The status bar color can only be set from Lollipop on; older devices keep the default.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            int color = Color.parseColor(dataPref.getColor());
            int red = Color.red(color);
            int blue = Color.blue(color);
            int green = Color.green(color);
            // Darkens each channel to 70 percent for the status bar, truncated to int; a channel
            // of 200 becomes 140 and 255 becomes 178.
            color = Color.rgb((int) (0.7 * red) , (int) (0.7 * green) , (int) (0.7 * blue));
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }

        pengirimanPref = new PengirimanPref(this);
        prefKecamatan = pengirimanPref.getKecamatan();
        prefKota = pengirimanPref.getKota();
        prefProvinsi = pengirimanPref.getProvinsi();

        rupiah = new Rupiah();

        spinnerProvince = findViewById(R.id.spinnerProvinsi);
        spinnerCity = findViewById(R.id.spinnerKota);
        spinnerKecamatan = findViewById(R.id.spinnerKecamatan);
        spinnerPengiriman = findViewById(R.id.spinnerPengiriman);
        listViewOngkir = findViewById(R.id.listViewOngkir);
        progressBarProvinsi = findViewById(R.id.progressBarProvinsi);
        progressBarKota = findViewById(R.id.progressBarKota);
        progressBarKecamatan = findViewById(R.id.progressBarKecamatan);
        progressBarShipment = findViewById(R.id.progressBarShipment);

        // Starts the whole chain; provinces are only requested once this origin list has produced
        // a selection.
        new GetShipmentList().execute();

        spinnerProvince.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Index 0 is the placeholder with id "0" added by GetProvince; choosing it clears
                // the dependent spinners and results instead of requesting cities.
                if (! provinceItems.get(position).getProvince_id().equals("0")) {
                    new GetCity().execute(provinceItems.get(position).getProvince_id());
                } else {
                    spinnerCity.setAdapter(null);
                    spinnerKecamatan.setAdapter(null);
                    listViewOngkir.setAdapter(null);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinnerCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Same placeholder rule as the province spinner, using the "0" city entry added by
                // GetCity.
                if (! cityItems.get(position).getCity_id().equals("0")) {
                    new GetKecamatan().execute(cityItems.get(position).getCity_id());
                } else {
                    spinnerKecamatan.setAdapter(null);
                    listViewOngkir.setAdapter(null);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinnerKecamatan.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (! subdistrictItems.get(position).getSubdistrict_id().equals("0")) {
                    // Requests shipment options for this subdistrict, a weight of "1000" and the
                    // currently selected origin; pengirimanItems is already filled because the
                    // location chain only starts after the origin adapter is set.
                    new GetShipment().execute(dataPref.getUsername(), subdistrictItems.get(position).getSubdistrict_id(), "1000", pengirimanItems.get(spinnerPengiriman.getSelectedItemPosition()).getIdpengiriman());
                } else {
                    listViewOngkir.setAdapter(null);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinnerPengiriman.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Setting the origin adapter makes the spinner report its initial selection; with
                // no subdistricts loaded yet this starts the province chain, otherwise changing
                // the origin just reloads the shipment list for the current subdistrict, if one
                // is still shown (a province or city placeholder clears the subdistricts).
                if (subdistrictItems.isEmpty()) {
                    new GetProvince().execute();
                } else if (spinnerKecamatan.getSelectedItemPosition() != AdapterView.INVALID_POSITION) {
                    new GetShipment().execute(dataPref.getUsername(), subdistrictItems.get(spinnerKecamatan.getSelectedItemPosition()).getSubdistrict_id(), "1000", pengirimanItems.get(spinnerPengiriman.getSelectedItemPosition()).getIdpengiriman());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * Loads the shipment origins for the stored username behind a modal, non-cancellable dialog;
     * the screen cannot work without them, so failure closes it.
     */
    class GetShipmentList extends AsyncTask<String, String, JSONObject> {

        JSONParser jsonParser = new JSONParser();
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(CekOngkirActivity.this);
            progressDialog.setMessage("Mohon tunggu.");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            try {
                HashMap<String, String> data = new HashMap<>();
                data.put("username", dataPref.getUsername());
                // Posts only the username; a null response falls through to the error branch in
                // onPostExecute.
                return jsonParser.makeHttpRequest("https://os.shopapp.example/api/client_api_v2/get_shipment_list", "POST", data);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            // The dialog is dismissed before any result handling so it also disappears when the
            // screen is about to finish.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (result != null) {
                try {
                    int success = result.getInt("success");
                    String message = result.getString("message");
                    // Items are appended to pengirimanItems without clearing it, so it relies on
                    // this task running once per activity.
                    if (success == 1) {
                        JSONArray shipments = result.getJSONArray("pengiriman");
                        for (int i = 0; i < shipments.length(); i++) {
                            JSONObject data = shipments.getJSONObject(i);
                            ShipmentItem item = new ShipmentItem();
                            item.setIdpengiriman(data.getString("idpengiriman"));
                            item.setNama(data.getString("nama"));
                            item.setAlamat(data.getString("alamat"));
                            pengirimanItems.add(item);
                        }

                        List<String> list = new ArrayList<String>();
                        for (int i = 0; i < pengirimanItems.size(); i++) {
                            list.add(pengirimanItems.get(i).getNama());
                        }

                        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(CekOngkirActivity.this,
                                android.R.layout.simple_spinner_item, list);

                        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinnerPengiriman.setAdapter(dataAdapter);

                    } else if (success == 0) {
                        // A success of 0 shows the server message and closes the screen; any other
                        // value leaves the spinner empty.
                        showToast.Toast(message);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // A null result means the request failed or threw in the background, so a generic
                // error is shown and the screen closes.
                showToast.ToastError();
                finish();
            }
        }
    }

    /**
     * Loads the subdistricts of one city id (params[0]) and fills spinnerKecamatan, prepending a
     * "0" placeholder.
     */
    class GetKecamatan extends AsyncTask<String, String, JSONObject> {

        JSONParser jsonParser = new JSONParser();

        @Override
        protected void onPreExecute() {
            progressBarKecamatan.setVisibility(View.VISIBLE);
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            try {
                HashMap<String, String> data = new HashMap<>();
                data.put("city", params[0]);
                JSONObject response = jsonParser.makeHttpRequest("https://os.shopapp.example/api/client_api_v2/get_subdistrict", "GET", data);
                if (response != null) {
                    return response;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            // INVISIBLE rather than GONE keeps the layout from shifting when the bar hides.
            progressBarKecamatan.setVisibility(View.INVISIBLE);

            if (result != null) {
                try {
                    // A new list is assigned instead of clearing the old one, and it stays aligned
                    // with the adapter built below.
                    subdistrictItems = new ArrayList<>();
                    JSONObject rajaongkir = result.getJSONObject("rajaongkir");
                    SubdistrictItem item = new SubdistrictItem();
                    item.setSubdistrict_id("0");
                    item.setSubdistrict_name("- Pilih Kecamatan -");
                    subdistrictItems.add(item);
                    JSONArray results = rajaongkir.getJSONArray("results");
                    for (int i = 0; i < results.length(); i++) {
                        JSONObject data = results.getJSONObject(i);
                        item = new SubdistrictItem();
                        item.setSubdistrict_id(data.getString("subdistrict_id"));
                        item.setSubdistrict_name(data.getString("subdistrict_name"));
                        item.setType(data.getString("type"));
                        subdistrictItems.add(item);
                    }

                    List<String> list = new ArrayList<String>();
                    int pos = 0;
                    for (int i = 0; i < subdistrictItems.size(); i++) {
                        list.add(subdistrictItems.get(i).getSubdistrict_name());

                        // Picks the index whose parsed id equals the stored preference; the
                        // placeholder parses to 0, so a stored value of 0 selects index 0, and
                        // with no match pos stays 0.
                        if (Integer.parseInt(subdistrictItems.get(i).getSubdistrict_id()) == prefKecamatan) {
                            pos = i;
                        }
                    }

                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(CekOngkirActivity.this,
                            android.R.layout.simple_spinner_item, list);

                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinnerKecamatan.setAdapter(dataAdapter);

                    // Only the first load restores the stored subdistrict; that selection in turn
                    // triggers GetShipment.
                    if (! newSelection) {
                        spinnerKecamatan.setSelection(pos);
                    }

                    // Set here, after the deepest level, so the province and city loaders that ran
                    // before also applied their stored preferences.
                    newSelection = true;

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fetches shipment services for one origin and destination and shows them as formatted rows in
     * listViewOngkir.
     */
    class GetShipment extends AsyncTask<String, String, JSONObject> {

        JSONParser jsonParser = new JSONParser();
        /**
         * idpengiriman is written in doInBackground and read in onPostExecute to find the response
         * array for the origin that was requested.
         */
        String message, idpengiriman = "0";
        int success = 0;

        @Override
        protected void onPreExecute() {
            progressBarShipment.setVisibility(View.VISIBLE);
            listViewOngkir.setVisibility(View.GONE);
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            try {
                String username = params[0];
                String destination = params[1];
                String weight = params[2];
                // params must hold, in order, username, subdistrict id, weight and origin id, as
                // passed by the spinner listeners.
                idpengiriman = params[3];

                JSONObject pengiriman = new JSONObject();
                pengiriman.put("idpengiriman", idpengiriman);
                pengiriman.put("subdistrict_id", destination);
                pengiriman.put("weight", weight);

                // The request carries a single-element JSON array of origin, destination and
                // weight, sent as a string field next to the username.
                JSONArray array = new JSONArray();
                array.put(pengiriman);

                HashMap<String, String> data = new HashMap<>();
                data.put("username", username);
                data.put("pengiriman", array.toString());
                JSONObject response = jsonParser.makeHttpRequest("https://os.shopapp.example/api/client_api_v2/get_shipment_v2", "POST", data);
                if (response != null) {
                    return response;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            // Hidden on every answer, so a failed lookup does not leave it spinning.
            progressBarShipment.setVisibility(View.GONE);
            if (result != null) {
                try {
                    // Only success == 1 updates the list; other results leave the list hidden.
                    success = result.getInt("success");
                    if (success == 1) {
                        JSONObject shipp = result.getJSONObject("shipment");
                        shipmentItems = new ArrayList<>();
                        // The shipment object is keyed by origin id, so requesting origin "5"
                        // reads the array under key "5".
                        JSONArray shipment = shipp.getJSONArray(idpengiriman);
                        for (int i = 0; i < shipment.length(); i++) {
                            JSONObject data = shipment.getJSONObject(i);
                            ShipmentItem item = new ShipmentItem();
                            item.setShipment_name(data.getString("shipment_name"));
                            item.setShipment_description(data.getString("shipment_description"));
                            item.setShipment_price(data.getString("shipment_price"));
                            shipmentItems.add(item);
                        }

                        List<String> list = new ArrayList<String>();
                        for (int i = 0; i < shipmentItems.size(); i++) {
                            String pr = "";
                            // A price of "0" omits the price part; name "A", price "15000" and
                            // description "B" give "A - " + toRupiah("15000") + " (B)".
                            if (! shipmentItems.get(i).getShipment_price().equals("0")) {
                                pr = " - " + rupiah.toRupiah(shipmentItems.get(i).getShipment_price());
                            }
                            String desc = "";
                            // Null or empty descriptions add nothing, so the row ends with the
                            // name or price.
                            if (shipmentItems.get(i).getShipment_description() != null && ! shipmentItems.get(i).getShipment_description().equals("")) {
                                desc = " (" + shipmentItems.get(i).getShipment_description() + ")";
                            }
                            list.add(shipmentItems.get(i).getShipment_name() + pr + desc);
                        }

                        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(CekOngkirActivity.this,
                                android.R.layout.simple_list_item_1, list);

                        listViewOngkir.setAdapter(dataAdapter);
                        listViewOngkir.setVisibility(View.VISIBLE);
                        progressBarShipment.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                showToast.ToastError();
            }
        }
    }

    /**
     * Loads the cities of one province id (params[0]) into spinnerCity behind a "0" placeholder.
     */
    class GetCity extends AsyncTask<String, String, JSONObject> {

        JSONParser jsonParser = new JSONParser();

        @Override
        protected void onPreExecute() {
            progressBarKota.setVisibility(View.VISIBLE);
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            try {
                HashMap<String, String> data = new HashMap<>();
                data.put("province", params[0]);
                JSONObject response = jsonParser.makeHttpRequest("https://os.shopapp.example/api/client_api_v2/get_city", "GET", data);
                if (response != null) {
                    return response;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            progressBarKota.setVisibility(View.INVISIBLE);
            if (result != null) {
                try {
                    // Replaced rather than cleared so the city listener indexes the list that
                    // matches the new adapter.
                    cityItems = new ArrayList<>();
                    JSONObject rajaongkir = result.getJSONObject("rajaongkir");
                    CityItem item = new CityItem();
                    item.setCity_id("0");
                    item.setCity_name("- Pilih Kota/Kabupaten -");
                    cityItems.add(item);
                    JSONArray results = rajaongkir.getJSONArray("results");
                    for (int i = 0; i < results.length(); i++) {
                        JSONObject data = results.getJSONObject(i);
                        item = new CityItem();
                        item.setCity_id(data.getString("city_id"));
                        item.setCity_name(data.getString("city_name"));
                        item.setType(data.getString("type"));
                        cityItems.add(item);
                    }

                    List<String> list = new ArrayList<String>();
                    int pos = 0;
                    for (int i = 0; i < cityItems.size(); i++) {
                        // The placeholder row is shown without a type suffix; real cities show
                        // their type in parentheses.
                        if (cityItems.get(i).getCity_id().equals("0")) {
                            list.add(cityItems.get(i).getCity_name());
                        } else {
                            list.add(cityItems.get(i).getCity_name() + " (" + cityItems.get(i).getType() + ")");
                        }

                        // Same preference match as for subdistricts: the last index whose parsed
                        // id equals prefKota, or 0 if none.
                        if (Integer.parseInt(cityItems.get(i).getCity_id()) == prefKota) {
                            pos = i;
                        }
                    }

                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(CekOngkirActivity.this,
                            android.R.layout.simple_spinner_item, list);

                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinnerCity.setAdapter(dataAdapter);

                    // The stored city is restored only before the first subdistrict list arrives;
                    // that selection then starts GetKecamatan.
                    if (! newSelection) {
                        spinnerCity.setSelection(pos);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Loads all provinces with an empty POST body and fills spinnerProvince behind a "0"
     * placeholder.
     */
    class GetProvince extends AsyncTask<String, String, JSONObject> {

        JSONParser jsonParser = new JSONParser();

        @Override
        protected void onPreExecute() {
            progressBarProvinsi.setVisibility(View.VISIBLE);
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            try {
                HashMap<String, String> data = new HashMap<>();
                JSONObject response = jsonParser.makeHttpRequest("https://os.shopapp.example/api/client_api_v2/get_province", "POST", data);
                if (response != null) {
                    return response;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            progressBarProvinsi.setVisibility(View.INVISIBLE);

            if (result != null) {
                try {
                    // Rebuilt on every run, because changing the origin while no subdistricts are
                    // loaded starts this task again.
                    provinceItems = new ArrayList<>();
                    JSONObject rajaongkir = result.getJSONObject("rajaongkir");
                    ProvinceItem item = new ProvinceItem();
                    item.setProvince_id("0");
                    item.setProvince("- Pilih Provinsi -");
                    provinceItems.add(item);
                    JSONArray results = rajaongkir.getJSONArray("results");
                    for (int i = 0; i < results.length(); i++) {
                        JSONObject data = results.getJSONObject(i);
                        item = new ProvinceItem();
                        item.setProvince_id(data.getString("province_id"));
                        item.setProvince(data.getString("province"));
                        provinceItems.add(item);
                    }

                    List<String> list = new ArrayList<String>();
                    int pos = 0;
                    for (int i = 0; i < provinceItems.size(); i++) {
                        list.add(provinceItems.get(i).getProvince());

                        // Matches the stored province id the same way as the other loaders; the
                        // restored selection then triggers GetCity.
                        if (Integer.parseInt(provinceItems.get(i).getProvince_id()) == prefProvinsi) {
                            pos = i;
                        }
                    }

                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(CekOngkirActivity.this,
                            android.R.layout.simple_spinner_item, list);

                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinnerProvince.setAdapter(dataAdapter);

                    if (! newSelection) {
                        spinnerProvince.setSelection(pos);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The action-bar up arrow closes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Returns true for every item, so no menu selection is passed on to default handling.
        return true;
    }
}
