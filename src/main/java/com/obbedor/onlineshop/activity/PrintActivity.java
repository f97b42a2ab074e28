/*
 * Loads an order's receipt text at start and, once it arrives, lets the user print it on a chosen
 * Bluetooth printer. GetStruk fills struk and enables the print button. The button calls
 * openDeviceList, which may first go through the permission prompt and onRequestPermissionsResult.
 * DeviceListActivity then returns an address to onActivityResult, which starts Print on a
 * background thread. The button is disabled until struk is set and again while each print runs.
 */
package com.obbedor.onlineshop.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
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
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.app.DataPref;
import com.obbedor.onlineshop.helper.CustomActionBar;
import com.obbedor.onlineshop.helper.JSONParser;
import com.obbedor.onlineshop.helper.ShowToast;

import java.io.OutputStream;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Prints an order's receipt on a Bluetooth printer. The receipt text comes from get_receipt for the
 * "kodepesanan" extra; DeviceListActivity picks the printer, and the text goes to it over an
 * RFCOMM (serial port) socket.
 */
public class PrintActivity extends AppCompatActivity {

    /**
     * Service UUID passed to createRfcommSocketToServiceRecord when the printer connection is
     * opened.
     */
    static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Request codes let the result callbacks tell the printer pick apart from the permission
     * prompt; a callback with any other code does nothing.
     */
    static final int REQUEST_PRINTER = 1;
    static final int REQUEST_BLUETOOTH = 2;
    /**
     * Both permissions are asked for together in one prompt, and openDeviceList checks each one
     * before opening the list.
     */
    static final String[] BLUETOOTH_PERMISSIONS = {Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN};

    DataPref dataPref;
    TextView textViewStruk, textViewPrinter;
    ProgressBar progressBarLoading;
    Button buttonPrint;
    /**
     * struk stays null until GetStruk succeeds; it is the text Print writes to the printer.
     */
    String kodepesanan, struk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.font_default))
                .setFontAttrId(R.attr.fontPath)
                .build());

        setContentView(R.layout.activity_print);
        dataPref = new DataPref(this);

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(dataPref.getColor())));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(new CustomActionBar(this).setActionBar("Cetak Struk"));

        // Null if the caller left out the extra; it is passed unchecked into the receipt request.
        kodepesanan = getIntent().getStringExtra("kodepesanan");
        textViewStruk = (TextView) findViewById(R.id.textViewStruk);
        textViewPrinter = (TextView) findViewById(R.id.textViewPrinter);
        progressBarLoading = (ProgressBar) findViewById(R.id.progressBarLoading);
        // The cast requires the layout to give this container a GradientDrawable background, which
        // is then tinted with the saved theme color.
        GradientDrawable bg = (GradientDrawable) findViewById(R.id.layoutButtonPrint).getBackground();
        bg.setColor(Color.parseColor(dataPref.getColor()));
        buttonPrint = (Button) findViewById(R.id.buttonPrint);
        // Enabled only once GetStruk has stored receipt text, so the print path is not reached
        // before struk is set.
        buttonPrint.setEnabled(false);
        buttonPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDeviceList();
            }
        });

        new GetStruk().execute();
    }

    /**
     * Opens the printer list. From Android 12, listing and scanning for Bluetooth devices are
     * runtime permissions, so they are asked for first and the list opens once they are granted.
     */
    void openDeviceList() {
        // Below this version the loop is skipped and the list opens at once. The first missing
        // permission triggers one prompt for the whole set and returns, so the list waits for the
        // answer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            for (String permission : BLUETOOTH_PERMISSIONS) {
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, BLUETOOTH_PERMISSIONS, REQUEST_BLUETOOTH);
                    return;
                }
            }
        }
        startActivityForResult(new Intent(PrintActivity.this, DeviceListActivity.class), REQUEST_PRINTER);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the Bluetooth prompt is handled. Any single denied permission shows a toast and
        // stops.
        if (requestCode != REQUEST_BLUETOOTH) return;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Mohon izinkan aplikasi untuk mengakses Bluetooth.", Toast.LENGTH_LONG).show();
                return;
            }
        }
        // grantResults can be empty when the prompt is interrupted, and then nothing opens. When
        // every permission was granted, openDeviceList runs again and now passes its checks.
        if (grantResults.length > 0) openDeviceList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If the user backs out of the device list, the result is not RESULT_OK or there is no
        // data, and nothing is printed.
        if (requestCode == REQUEST_PRINTER && resultCode == RESULT_OK && data != null) {
            // The chosen printer's address arrives in the DeviceAddress extra and becomes args[0]
            // of Print.
            new Print().execute(data.getStringExtra("DeviceAddress"));
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    class GetStruk extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            progressBarLoading.setVisibility(View.VISIBLE);
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            // Identifies the member by the saved username, email and kode, and the order by
            // kodepesanan.
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("username", dataPref.getUsername());
            params.put("email", dataPref.getMemberEmail());
            params.put("kode", dataPref.getMemberKode());
            params.put("kodepesanan", kodepesanan);
            return new JSONParser().makeHttpRequest("https://printorder.example/api/client_api_v2/get_receipt", "POST", params);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            progressBarLoading.setVisibility(View.GONE);
            if (json == null) {
                new ShowToast(PrintActivity.this).ToastError();
                return;
            }
            try {
                // On success the text is both shown and kept in struk for printing. On refusal the
                // server message is toasted and the screen closes, since there is nothing to
                // print.
                if (json.getInt("success") == 1) {
                    struk = json.getString("receipt");
                    textViewStruk.setText(struk);
                    buttonPrint.setEnabled(true);
                } else {
                    Toast.makeText(PrintActivity.this, json.getString("message"), Toast.LENGTH_LONG).show();
                    finish();
                }
            } catch (JSONException e) {
                // A malformed answer only logs, leaving the button disabled and no receipt shown.
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the receipt to the printer at the given address: printer reset, the text, then paper
     * feed. The answer is null on success, else the error message.
     */
    class Print extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            // Disabled so a second tap cannot open another connection while this one runs;
            // onPostExecute re-enables it whatever the outcome.
            buttonPrint.setEnabled(false);
            textViewPrinter.setText("Mencetak...");
        }

        @Override
        protected String doInBackground(String... args) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // A device without Bluetooth has no default adapter, so the text is returned as the
            // error instead of attempting a connection.
            if (adapter == null) return "Bluetooth tidak tersedia";
            try {
                // getRemoteDevice throws on a malformed address, and the outer catch turns that
                // into the failure text.
                BluetoothDevice device = adapter.getRemoteDevice(args[0]);
                BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SERIAL_PORT);
                // The inner finally closes the socket whether connect or a write fails; the
                // exception then reaches the outer catch.
                try {
                    socket.connect();
                    OutputStream out = socket.getOutputStream();
                    // The order of writes matters: the two-byte prefix goes first, then the
                    // receipt as UTF-8, then three newlines. The stream is flushed before the
                    // socket closes.
                    out.write(new byte[]{0x1B, 0x40});
                    out.write(struk.getBytes("UTF-8"));
                    out.write("\n\n\n".getBytes("UTF-8"));
                    out.flush();
                } finally {
                    socket.close();
                }
                return null;
            } catch (Exception e) {
                // Any exception, such as a failed connect or a lost link, becomes a message. If
                // e.getMessage() is null, the text ends in the word null.
                return "Gagal mencetak: " + e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String error) {
            buttonPrint.setEnabled(true);
            // A null result means success, so the status line shows either the sent notice or the
            // error text.
            textViewPrinter.setText(error == null ? "Struk terkirim ke printer" : error);
        }
    }
}
