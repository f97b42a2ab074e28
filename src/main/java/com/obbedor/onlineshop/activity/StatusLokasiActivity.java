/*
 * Tracks an order on a map: the recipient's position and, once the server reports one, the
 * driver's. onCreate centers the map on the coordinates passed in the intent and fires one
 * GetPesananLocation request. The task's result shows the order status and calls setMap with fresh
 * coordinates. When the server marks the order as updatable, it also starts a Handler loop that
 * repeats the request every delay milliseconds. The boolean flags are shared between the async map
 * callback and the task results, and they decide whether markers are added or moved and whether
 * the camera jumps. onPause, onBackPressed and onDestroy stop the loop, and onResume restarts it
 * when update is set.
 */
package com.obbedor.onlineshop.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.app.Config;
import com.obbedor.onlineshop.app.DataPref;
import com.obbedor.onlineshop.helper.CustomActionBar;
import com.obbedor.onlineshop.helper.JSONParser;
import com.obbedor.onlineshop.helper.LatLngInterpolator;
import com.obbedor.onlineshop.helper.MarkerAnimation;
import com.obbedor.onlineshop.helper.PicassoMarker;
import com.obbedor.onlineshop.helper.ShowToast;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class StatusLokasiActivity extends AppCompatActivity {

    /**
     * Created with the activity on the main thread, so the runnables posted here run on the UI
     * thread.
     */
    Handler handler = new Handler();
    /**
     * Holds the most recently posted polling runnable; the lifecycle methods remove callbacks by
     * this reference, so it is reassigned whenever a loop starts.
     */
    Runnable runnable;
    /**
     * Polling interval in milliseconds: 10000 means one location request every 10 seconds.
     */
    int delay = 10000;

    ShowToast showToast;
    DataPref dataPref;
    String kodepesanan, idpesanan;
    /**
     * Mirrors the server's update flag from the last successful response; onResume restarts
     * polling only when it is true.
     */
    boolean update = false;
    /**
     * first gates adding the recipient marker and starting the poll loop, and it is cleared only
     * when polling starts. firstMap lets the camera jump once. firstMapDriver chooses between
     * adding the driver marker and animating it.
     */
    boolean first = true, firstMap = true, firstMapDriver = true;
    SupportMapFragment map;
    Marker marker, markerDriver;
    PicassoMarker picassoMarker, picassoMarkerDriver;
    LinearLayout layoutStatus;
    TextView textViewStatusPesanan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.font_default))
                .setFontAttrId(R.attr.fontPath)
                .build()
        );
        setContentView(R.layout.activity_status_lokasi);

        dataPref = new DataPref(this);
        showToast = new ShowToast(this);

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(dataPref.getColor())));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Lokasi Pesanan");
        final CustomActionBar customActionBar = new CustomActionBar(this);
        getSupportActionBar().setTitle(customActionBar.setActionBar("Lokasi Pesanan"));

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            int color  = Color.parseColor(dataPref.getColor());
            int red   = Color.red(color);
            int blue  = Color.blue(color);
            int green = Color.green(color);
            red = (int)(red * 0.7);
            green = (int)(green * 0.7);
            blue = (int)(blue * 0.7);
            color = Color.rgb(red, green, blue);
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }

        map = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);

        layoutStatus = (LinearLayout) findViewById(R.id.layoutStatus);
        layoutStatus.setVisibility(View.GONE);
        textViewStatusPesanan = (TextView) findViewById(R.id.textViewStatusPesanan);
        textViewStatusPesanan.setTextColor(Color.parseColor(dataPref.getColor()));

        Intent intent = getIntent();
        kodepesanan = intent.getStringExtra("kodepesanan");
        String lat = intent.getStringExtra("latitude");
        String lon = intent.getStringExtra("longitude");

        // Empty driver coordinates make setMap show only the recipient for now. A push opens this
        // screen without coordinates; the first answer then places the map.
        if (lat != null && lon != null) setMap(lat, lon,"", "");

        // Makes one request right away; later requests come from the Handler loop, and only if the
        // response sets update.
        new GetPesananLocation().execute();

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

    /**
     * The work runs in the getMapAsync callback, after the map is ready rather than during this
     * call, so the flags are read at that time. Coordinates arrive as strings and are parsed with
     * Double.valueOf.
     */
    private void setMap(final String lat, final String lon, final String driver_lat, final String driver_lon) {

        map.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {

                double latitude = Double.valueOf(lat);
                double longitude = Double.valueOf(lon);

                // Without fine or coarse location permission, the callback shows a toast and
                // returns before any marker or camera change, because setMyLocationEnabled
                // requires one of them.
                if (ActivityCompat.checkSelfPermission(StatusLokasiActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(StatusLokasiActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    showToast.Toast("Aplikasi tidak diberikan izin mengakses lokasi. Lakukan pengaturan untuk memberikan izin akses lokasi.");
                    return;
                }
                googleMap.setMyLocationEnabled(true);
                googleMap.getUiSettings().setMyLocationButtonEnabled(false);

                LatLng ltlong = new LatLng(latitude, longitude);
                final MarkerOptions markerOptions = new MarkerOptions()
                        .position(ltlong)
                        .title("Lokasi Penerima");

                // The recipient marker is added only while first is true; Picasso delivers its
                // icon, resized to marker_size on both sides, into the PicassoMarker that wraps
                // the new marker.
                if(first) {
                    marker = googleMap.addMarker(markerOptions);
                    picassoMarker = new PicassoMarker(marker);
                    Picasso.with(StatusLokasiActivity.this)
                            .load("https://os.appmaker.example/data/marker/?tipe=customer&idtoko="+dataPref.getUsername())
                            .resizeDimen(R.dimen.marker_size, R.dimen.marker_size)
                            .into(picassoMarker);
                }

                // Driver coordinates count only when both are non-empty and neither is the string
                // "0"; for example "0" with "106.8" falls through to the recipient-only branch.
                if(!driver_lat.equals("") && !driver_lon.equals("") && !driver_lat.equals("0") && !driver_lon.equals("0")) {
                    double latitudeDriver = Double.valueOf(driver_lat);
                    double longitudeDriver = Double.valueOf(driver_lon);
                    LatLng ltlongDriver = new LatLng(latitudeDriver, longitudeDriver);
                    final MarkerOptions markerOptionsDriver = new MarkerOptions()
                            .position(ltlongDriver)
                            .title("Lokasi Driver");

                    // On the first driver fix, the code adds the marker, loads its icon and
                    // centers the camera on the driver at zoom 15. Later fixes move the existing
                    // marker with MarkerAnimation using spherical interpolation.
                    if(firstMapDriver) {
                        markerDriver = googleMap.addMarker(markerOptionsDriver);
                        picassoMarkerDriver = new PicassoMarker(markerDriver);
                        Picasso.with(StatusLokasiActivity.this)
                                .load("https://os.appmaker.example/data/marker/?tipe=driver&idtoko="+dataPref.getUsername())
                                .resizeDimen(R.dimen.marker_size, R.dimen.marker_size)
                                .into(picassoMarkerDriver);

                        CameraPosition cameraPosition = new CameraPosition.Builder()
                                .target(ltlongDriver)
                                .zoom(15)
                                .build();
                        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                    }
                    else {
                        MarkerAnimation.animateMarkerToGB(markerDriver, ltlongDriver, new LatLngInterpolator.Spherical());
                    }

                    firstMapDriver = false;
                }
                else {
                    // With no driver fix, the camera centers on the recipient at zoom 15 only on
                    // the first ready callback, so later refreshes keep the user's pan and zoom.
                    if(firstMap) {
                        CameraPosition cameraPosition = new CameraPosition.Builder()
                                .target(ltlong)
                                .zoom(15)
                                .build();
                        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                    }
                }
                // Cleared after every callback in either branch, so once the driver has been
                // centered, the recipient branch no longer moves the camera.
                firstMap = false;
            }
        });

    }

    @Override
    protected void onResume() {

        // Re-arms polling after a pause when the last response allowed updates. The runnable
        // reposts itself with the same delay, forming a loop until removeCallbacks receives this
        // runnable. A loop started by an answer that came while paused is dropped first.
        if(update) {
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable = new Runnable() {
                public void run() {

                    new GetPesananLocation().execute();

                    handler.postDelayed(runnable, delay);
                }
            }, delay);

        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        handler.removeCallbacks(runnable); //stop handler when activity not visible
        super.onPause();
    }

    @Override
    public void onBackPressed() {

        handler.removeCallbacks(runnable); //stop handler when a activity not visible

        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {

        handler.removeCallbacks(runnable); //stop handler when a activity not visible

        super.onDestroy();
    }

    /**
     * Posts the order code and the stored member details off the main thread and applies the reply
     * on the main thread. Each instance runs once, so the loop creates a new one per tick.
     */
    class GetPesananLocation extends AsyncTask<String, String, JSONObject> {

        JSONParser jsonParser = new JSONParser();
        private static final String TAG_SUCCESS = "success";
        private static final String TAG_MESSAGE = "message";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            try {
                HashMap<String, String> params = new HashMap<>();
                params.put("username", dataPref.getUsername());
                params.put("email", dataPref.getMemberEmail());
                params.put("kode", dataPref.getMemberKode());
                params.put("versi", Config.NEW_VERSION);
                params.put("kodepesanan", kodepesanan);

                // A null from makeHttpRequest and any exception both end as a null return, which
                // onPostExecute treats as a connection failure.
                JSONObject json = jsonParser.makeHttpRequest(
                        "https://os.appmaker.example/api/client_api_v2/get_pesanan_location", "POST", params);

                if (json != null)
                    return json;
                else
                    return null;

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;

        }

        protected void onPostExecute(JSONObject json) {

            if (json != null) {

                try {
                    // getInt and getString throw JSONException when a key is missing; the catch
                    // only logs it and leaves the screen as it was.
                    int success = json.getInt(TAG_SUCCESS);
                    String message = json.getString(TAG_MESSAGE);

                    if (success == 1) {
                        JSONObject data = json.getJSONObject("pesanan");
                        idpesanan = data.getString("idpesanan");
                        String status_title = data.getString("status_title");
                        textViewStatusPesanan.setText(status_title);
                        textViewStatusPesanan.setTextColor(Color.parseColor(dataPref.getColor()));
                        layoutStatus.setVisibility(View.VISIBLE);
                        String latitude = data.getString("latitude");
                        String longitude = data.getString("longitude");
                        String driver_latitude = data.getString("driver_latitude");
                        String driver_longitude = data.getString("driver_longitude");

                        setMap(latitude, longitude, driver_latitude, driver_longitude);

                        // Only the exact string "1" enables polling; any other value leaves update
                        // false for the next onResume.
                        if(data.getString("update").equals("1")) {
                            update = true;
                        } else {
                            update = false;
                        }

                        // Starts the loop only on the first response that allows updates, so later
                        // responses do not post a second runnable next to the running one.
                        // Clearing first also stops later setMap callbacks from adding another
                        // recipient marker.
                        if(update && first) {
                            handler.postDelayed(runnable = new Runnable() {
                                public void run() {

                                    new GetPesananLocation().execute();

                                    handler.postDelayed(runnable, delay);
                                }
                            }, delay);

                            first = false;
                        }
                    } else {
                        // Any success value other than 1 shows the server's message and closes the
                        // screen.
                        showToast.Toast(message);
                        finish();
                    }

                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
            else {
                // When no reply arrives, a connection error is shown and the screen closes.
                showToast.Toast("Gagal terhubung ke server. Coba lagi nanti.");
                finish();
            }
        }
    }
}
