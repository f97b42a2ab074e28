/*
 * Lets a logged-in user pick a delivery point on a Google map, get a shipping quote for it and
 * return the result to the calling screen. onCreate first posts the account details and shipping
 * id to a check endpoint through CheckDelivery, whose reply decides whether a Places search box is
 * shown and sets the box its suggestions are biased toward. The map is centred on the GPS fix or a
 * stored location, and whenever the camera comes to rest its centre becomes the selected point and
 * any earlier quote is cleared. Pressing the "pilih lokasi" button runs GetDistance, which prices
 * that point and shows the distance, fee and total; the "pilih" button then hands these back
 * through setResult. Users who are not logged in are sent to the login screen instead.
 */
package com.obbedor.onlineshop.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.app.DataPref;
import com.obbedor.onlineshop.helper.CustomActionBar;
import com.obbedor.onlineshop.helper.GPSTracker;
import com.obbedor.onlineshop.helper.JSONParser;
import com.obbedor.onlineshop.helper.Rupiah;
import com.obbedor.onlineshop.helper.ShowToast;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.widget.AutocompleteSupportFragment;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class LokasiActivity extends AppCompatActivity {

    /**
     * Bounce animation played on the centre pin while a quote is loading; it repeats until
     * clearAnimation is called on camera idle or when GetDistance finishes.
     */
    Animation bouncing;

    /**
     * Set from the map callback in setMap and null until the map is ready, so onPlaceSelected
     * checks it before moving the camera.
     */
    GoogleMap googleMap;
    SupportMapFragment supportMapFragment;

    Button buttonPilih, buttonPilihLokasi;

    LinearLayout layoutMenu, layoutPilihLokasi, layoutButton,
            layoutAlamat, layoutButtonPilihLokasi, layoutButtonMyLocation;

    TextView textViewBiayaKirim, textViewTotal;
    TextView textViewAlamat, textViewAlamatDipilih, textViewBiayaKirimJudul;

    ProgressBar progressBarLoading;

    ImageButton imageButtonClear;
    ImageButton imageButtonMyLocation;
    ImageView imageViewPin;

    EditText editTextSearchInput;

    GPSTracker gpsTracker;

    /**
     * Read in onCreate from layoutMenu.getHeight().
     */
    int layoutMenuHeight = 0;
    /**
     * Set from the "use_place" flag in the CheckDelivery reply and false until then;
     * editTextSearchInput and imageButtonClear are only assigned when it is true, so every use of
     * them checks this flag first.
     */
    boolean usePlace = false;

    Rupiah rupiah;
    ShowToast showToast;
    DataPref dataPref;
    /**
     * alamat, jarak and ongkir_price hold the last successful quote and are cleared each time the
     * camera settles on a new point.
     */
    String idpengiriman, jarak, alamat, ongkir_price, ongkir_name;

    /**
     * Strings from the CheckDelivery reply; the min and max pairs become the south-west and
     * north-east corners of the Places location bias.
     */
    String max_lat, max_lon, min_lat, min_lon, place_api_key;
    /**
     * Starting point of the map, taken from GPS when available or else from the stored location.
     */
    Double latitude, longitude;
    /**
     * The point the user has picked: the camera centre after each idle, or the chosen Places
     * result; it stays null until one of these happens.
     */
    Double selected_latitude, selected_longitude;

    /**
     * Cart subtotal passed in as the "harga" extra; it is 0 when the extra is missing.
     */
    int subtotal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets the default font for the Calligraphy wrapper applied in attachBaseContext.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.font_default))
                .setFontAttrId(R.attr.fontPath)
                .build()
        );

        setContentView(R.layout.activity_lokasi);

        dataPref = new DataPref(this);
        showToast = new ShowToast(this);
        rupiah = new Rupiah();

        getSupportActionBar().setBackgroundDrawable(new
                ColorDrawable(Color.parseColor(dataPref.getColor())));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Lokasi");

        CustomActionBar customActionBar = new CustomActionBar(this);
        getSupportActionBar().setTitle(customActionBar.setActionBar("Lokasi"));

        // Derives a darker status bar colour by scaling each channel by 0.7 and truncating, e.g. a
        // primary of #FF8040 gives red 178, green 89 and blue 44.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int colorPrimary = Color.parseColor(dataPref.getColor());
            int red = Color.red(colorPrimary);
            int blue = Color.blue(colorPrimary);
            int green = Color.green(colorPrimary);
            double darker_factor = 0.7;
            red = (int) (red * darker_factor);
            green = (int) (green * darker_factor);
            blue = (int) (blue * darker_factor);
            int colorPrimaryDark = Color.rgb(red, green, blue);

            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(colorPrimaryDark);
        }

        layoutButton = findViewById(R.id.layoutButton);
        ((GradientDrawable) layoutButton.getBackground()).
                setColor(Color.parseColor(dataPref.getColor()));
        layoutButtonPilihLokasi = findViewById(R.id.layoutButtonPilihLokasi);
        ((GradientDrawable) layoutButtonPilihLokasi.getBackground()).
                setColor(Color.parseColor(dataPref.getColor()));
        layoutAlamat = findViewById(R.id.layoutAlamat);
        layoutPilihLokasi = findViewById(R.id.layoutPilihLokasi);
        layoutMenu = findViewById(R.id.layoutMenu);
        progressBarLoading = findViewById(R.id.progressBarLoading);

        textViewBiayaKirim = findViewById(R.id.textViewBiayaKirim);
        textViewBiayaKirimJudul = findViewById(R.id.textViewBiayaKirimJudul);
        textViewTotal = findViewById(R.id.textViewTotal);
        textViewAlamat = findViewById(R.id.textViewAlamat);
        textViewAlamatDipilih = findViewById(R.id.textViewAlamatDipilih);
        buttonPilih = findViewById(R.id.buttonPilih);
        buttonPilihLokasi = findViewById(R.id.buttonPilihLokasi);

        // Hidden until CheckDelivery reports that Places search is enabled.
        layoutPlaceAutocomplete = findViewById(R.id.layoutPlaceAutocomplete);
        layoutPlaceAutocomplete.setVisibility(View.GONE);

        layoutButtonMyLocation = findViewById(R.id.layoutButtonMyLocation);
        layoutButtonMyLocation.setBackgroundColor(Color.parseColor(dataPref.getColor()));

        imageButtonMyLocation = findViewById(R.id.imageButtonMyLocation);

        // Starting state: no quote panel and no "pilih lokasi" prompt until the camera has settled
        // on a point.
        layoutMenu.setVisibility(View.GONE);
        layoutPilihLokasi.setVisibility(View.GONE);
        layoutButton.setVisibility(View.VISIBLE);
        buttonPilih.setVisibility(View.VISIBLE);
        progressBarLoading.setVisibility(View.GONE);

        imageViewPin = findViewById(R.id.imageViewPin);

        bouncing = AnimationUtils.loadAnimation(this, R.anim.bouncing);
        // Repeats without end; each GetDistance start restarts it and clearAnimation stops it.
        bouncing.setRepeatCount(Animation.INFINITE);

        if (dataPref.isLoggedIn()) {
            Intent intent = getIntent();
            subtotal = intent.getIntExtra("harga", 0);
            idpengiriman = intent.getStringExtra("idpengiriman");

            // Runs in the background while the map is set up below; its reply may close the
            // activity, or may turn on the Places search.
            new CheckDelivery().execute();

            layoutMenuHeight = layoutMenu.getHeight();

            supportMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);

            gpsTracker = new GPSTracker(this);
            if (gpsTracker.canGetLocation()) {
                latitude = gpsTracker.getLatitude();
                longitude = gpsTracker.getLongitude();
            } else {
                // Fallback to the stored location; Double.valueOf throws if the stored string is
                // null or not a number.
                latitude = Double.valueOf(dataPref.getLokasiLat());
                longitude = Double.valueOf(dataPref.getLokasiLon());
            }

            // The custom my-location button re-reads GPS on each press, so a fix that arrives
            // later is picked up, and it clears any search text because the camera leaves the
            // searched place.
            imageButtonMyLocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (gpsTracker.canGetLocation()) {
                        latitude = gpsTracker.getLatitude();
                        longitude = gpsTracker.getLongitude();
                    } else {
                        latitude = Double.valueOf(dataPref.getLokasiLat());
                        longitude = Double.valueOf(dataPref.getLokasiLon());
                    }
                    setMap(String.valueOf(latitude), String.valueOf(longitude));

                    // Guarded by usePlace because the search views exist only when Places search
                    // is enabled.
                    if (usePlace) {
                        editTextSearchInput.setText("");
                        imageButtonClear.setVisibility(View.GONE);
                    }
                }
            });

            setMap(String.valueOf(latitude), String.valueOf(longitude));

            // Returns the current quote and point as string extras; if no quote has succeeded
            // since the camera last settled, alamat and ongkir_price are null, and an unset point
            // is sent as the text "null".
            buttonPilih.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("alamat", alamat);
                    intent.putExtra("ongkir_price", ongkir_price);
                    intent.putExtra("jarak", jarak);
                    intent.putExtra("latitude", String.valueOf(selected_latitude));
                    intent.putExtra("longitude", String.valueOf(selected_longitude));
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });

            // Each press prices the point selected at that moment; see the check in
            // GetDistance.onPostExecute for replies that arrive after the map has moved.
            buttonPilihLokasi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new GetDistance().execute();
                }
            });

        } else {
            // The extra "to" = 2 is passed to LoginActivity, and this screen closes so that Back
            // does not come back to it.
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("to", 2);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Takes the coordinates as strings and parses them inside the callback. Each call asks for the
     * map again, moves the camera there and installs fresh listeners; the activity keeps the map
     * in googleMap.
     */
    private void setMap(final String lat, final String lon) {

        supportMapFragment.getMapAsync(new OnMapReadyCallback() {

            @Override
            public void onMapReady(final GoogleMap googleMap) {
                LokasiActivity.this.googleMap = googleMap;

                final double latitude = Double.valueOf(lat);
                final double longitude = Double.valueOf(lon);

                // When neither fine nor coarse location is granted, only a toast is shown: the
                // camera is not moved and no listeners are set, so the selected point is never
                // filled in from the map.
                if (ActivityCompat.checkSelfPermission(LokasiActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(LokasiActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    showToast.Toast("Aplikasi tidak diberikan izin mengakses lokasi. Lakukan pengaturan untuk memberikan izin akses lokasi.");
                } else {
                    googleMap.setMyLocationEnabled(true);
                    // The map's own my-location button is hidden because imageButtonMyLocation
                    // takes its place.
                    googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                    googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                            .target(new LatLng(latitude, longitude)).zoom(15).build()));

                    // Any drag clears the Places search text, since the shown place no longer
                    // matches the map.
                    googleMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
                        @Override
                        public void onCameraMove() {
                            if (usePlace) {
                                editTextSearchInput.setText("");
                                imageButtonClear.setVisibility(View.GONE);
                            }
                        }
                    });

                    // Fires once the camera stops. The centre under the pin becomes the selection,
                    // and the old quote is wiped and hidden so that "pilih" cannot return a price
                    // for a different point; the user must press "pilih lokasi" again.
                    googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                        @Override
                        public void onCameraIdle() {
                            LatLng location = googleMap.getCameraPosition().target;
                            double latitude = location.latitude;
                            double longitude = location.longitude;

                            selected_latitude = latitude;
                            selected_longitude = longitude;

                            alamat = null;
                            jarak = null;
                            ongkir_name = null;
                            ongkir_price = null;

                            layoutMenu.setVisibility(View.GONE);
                            layoutPilihLokasi.setVisibility(View.VISIBLE);
                            // Stops the bounce if a quote was still loading when the map settled.
                            imageViewPin.clearAnimation();
                        }
                    });
                }
            }
        });
    }

    /**
     * Container for the Places autocomplete fragment; it is assigned in onCreate and shown only by
     * CheckDelivery.
     */
    LinearLayout layoutPlaceAutocomplete;

    /**
     * Fetches the delivery settings for idpengiriman behind a non-cancelable progress dialog. A
     * missing reply or a reply without success 1 shows a toast and closes the activity; otherwise
     * it sets usePlace and the bias box and, when enabled, sets up the Places search.
     */
    class CheckDelivery extends AsyncTask<String, String, JSONObject> {

        JSONParser jsonParser = new JSONParser();
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(LokasiActivity.this);
            progressDialog.setMessage("Mengambil data.");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            try {
                HashMap<String, String> param = new HashMap<>();
                param.put("username", dataPref.getUsername());
                param.put("email", dataPref.getMemberEmail());
                param.put("kode", dataPref.getMemberKode());
                param.put("idpengiriman", idpengiriman);

                // Any exception from the request is printed and turned into a null result, which
                // onPostExecute treats as a network error.
                return jsonParser.makeHttpRequest("https://api.tokoapp.example/api/client_api_v2/check_delivery", "POST", param);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            if (progressDialog.isShowing()) progressDialog.dismiss();

            if (jsonObject != null) {
                try {
                    int success = jsonObject.getInt("success");
                    String message = jsonObject.getString("message");

                    if (success == 1) {
                        JSONObject data = jsonObject.getJSONObject("pengiriman");
                        // Only the exact string "1" turns Places search on; any other value turns
                        // it off.
                        if(data.getString("use_place").equals("1")){
                            usePlace = true;
                        }else{
                            usePlace = false;
                        }
                        min_lat = data.getString("min_lat");
                        min_lon = data.getString("min_lon");
                        max_lat = data.getString("max_lat");
                        max_lon = data.getString("max_lon");
                        place_api_key = data.getString("place_api_key");

                        if(usePlace){
                            layoutPlaceAutocomplete.setVisibility(View.VISIBLE);

                            // Places must be initialised with the key from the reply before the
                            // autocomplete fragment can be used.
                            Places.initialize(getApplicationContext(), place_api_key);
                            Places.createClient(getApplicationContext());

                            AutocompleteSupportFragment autocompleteFragment =
                                    (AutocompleteSupportFragment) getSupportFragmentManager().
                                            findFragmentById(R.id.autocomplete_fragment);

                            autocompleteFragment.setHint("Cari tempat");
                            // The clear button and input box are looked up inside the fragment's
                            // own view so that the camera listeners can empty the search later.
                            imageButtonClear = autocompleteFragment.getView().
                                    findViewById(R.id.places_autocomplete_clear_button);
                            editTextSearchInput = autocompleteFragment.getView().
                                    findViewById(R.id.places_autocomplete_search_input);
                            editTextSearchInput.setTextSize(15);

                            // Asks only for the fields used here; LAT_LNG is needed by
                            // onPlaceSelected.
                            autocompleteFragment.setPlaceFields(Arrays.asList(Place.Field.ID,
                                    Place.Field.NAME, Place.Field.ADDRESS, Place.Field.LAT_LNG));
                            // Suggestions are limited to the country code "id", and the rectangle
                            // below biases them toward the delivery area without excluding places
                            // outside it.
                            autocompleteFragment.setCountry("id");
                            autocompleteFragment.setLocationBias(RectangularBounds.newInstance(
                                    new LatLng(
                                            Double.parseDouble(min_lat),
                                            Double.parseDouble(min_lon)
                                    ),
                                    new LatLng(
                                            Double.parseDouble(max_lat),
                                            Double.parseDouble(max_lon)
                                    )
                            ));

                            // A chosen place becomes the selection right away and the camera jumps
                            // to it at zoom 15; once the camera settles, the idle listener sets
                            // the selection to the camera target and hides any old quote.
                            autocompleteFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
                                @Override
                                public void onPlaceSelected(Place place) {
                                    selected_latitude = place.getLatLng().latitude;
                                    selected_longitude = place.getLatLng().longitude;

                                    if(googleMap != null){
                                        CameraPosition cameraPosition = new CameraPosition.Builder()
                                                .target(new LatLng(selected_latitude, selected_longitude))
                                                .zoom(15)
                                                .build();
                                        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                                    }
                                }
                                @Override
                                public void onError(com.google.android.gms.common.api.Status status) {

                                }
                            });
                        }
                    }else{
                        showToast.Toast(message);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                showToast.ToastError();
                finish();
            }
        }
    }

    /**
     * Prices the point selected when the task is created. The reply fills the quote fields and
     * shows the panel, while a failure shows the "pilih lokasi" prompt again so the user can
     * retry.
     */
    class GetDistance extends AsyncTask<String, String, JSONObject> {

        JSONParser jsonParser = new JSONParser();
        // The point being priced, to tell whether the map has moved on before the answer.
        Double pricedLatitude = selected_latitude, pricedLongitude = selected_longitude;

        @Override
        protected void onPreExecute() {
            // Hides the address and the prompt and bounces the pin while the request runs.
            layoutAlamat.setVisibility(View.GONE);
            layoutPilihLokasi.setVisibility(View.GONE);
            imageViewPin.startAnimation(bouncing);
        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            try {
                HashMap<String, String> param = new HashMap<>();
                param.put("username", dataPref.getUsername());
                param.put("email", dataPref.getMemberEmail());
                param.put("kode", dataPref.getMemberKode());
                param.put("idpengiriman", idpengiriman);
                // Sends the snapshot taken at construction, not the live selected fields, which
                // the main thread can change while this runs on a background thread.
                param.put("latitude", String.valueOf(pricedLatitude));
                param.put("longitude", String.valueOf(pricedLongitude));

                return jsonParser.makeHttpRequest("https://api.tokoapp.example/api/client_api_v2/get_distance_v2", "POST", param);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            // A quote for a point the user has since panned away from is dropped; the new point
            // waits for its own "pilih lokasi".
            if (!Objects.equals(pricedLatitude, selected_latitude) || !Objects.equals(pricedLongitude, selected_longitude)) return;
            // Only reached when the reply matches the current point; a dropped reply leaves the
            // pin state to the idle listener, which cleared it when the camera settled.
            imageViewPin.clearAnimation();
            progressBarLoading.setVisibility(View.GONE);
            if (jsonObject != null) {
                try {
                    int success = jsonObject.getInt("success");
                    String message = jsonObject.getString("message");

                    if (success == 1) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        // The title shows the distance in km as the server sent it.
                        textViewBiayaKirimJudul.
                                setText("Biaya Kirim (" + data.getString("jarak") + " km)");
                        textViewBiayaKirim.
                                setText(rupiah.toRupiah(data.getString("ongkir")));
                        textViewAlamat.setText(data.getString("alamat"));
                        textViewAlamatDipilih.setText(data.getString("alamat"));

                        // Stored for the "pilih" result only after every field above has been
                        // read, so a missing key leaves the previous state cleared.
                        jarak = data.getString("jarak");
                        alamat = data.getString("alamat");
                        ongkir_price = data.getString("ongkir");

                        // ongkir must be a whole number string for Integer.parseInt; e.g. subtotal
                        // 50000 and ongkir "12000" show a total of 62000.
                        int total = subtotal + Integer.parseInt(ongkir_price);
                        textViewTotal.setText(rupiah.toRupiah(String.valueOf(total)));

                        layoutMenu.setVisibility(View.VISIBLE);
                    } else {
                        showToast.Toast(message);
                        layoutMenu.setVisibility(View.GONE);
                        layoutPilihLokasi.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                showToast.ToastError();
                layoutMenu.setVisibility(View.GONE);
                layoutPilihLokasi.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return true;
    }
}
