/*
 * Lets the user pick a paired Bluetooth device to use as the printer and returns its address to
 * the calling activity. onCreate lists every bonded device as a "name\naddress" row; tapping a row
 * takes the address from the end of its text and returns it under "DeviceAddress" with RESULT_OK.
 * The result is set to RESULT_CANCELED first, so leaving by Up or Back reports a cancel. The theme
 * color from DataPref tints the action bar, the status bar and the title view.
 */
package com.obbedor.onlineshop.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.app.DataPref;
import com.obbedor.onlineshop.helper.CustomActionBar;

import java.util.HashSet;
import java.util.Set;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class DeviceListActivity extends AppCompatActivity {
    private BluetoothAdapter mBluetoothAdapter;
    private ArrayAdapter<String> mPairedDevicesArrayAdapter;
    protected static final String TAG = "TAG";
    DataPref dataPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.font_default))
                .setFontAttrId(R.attr.fontPath)
                .build());
        // Window features must be requested before setContentView, or the call throws.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        this.setContentView(R.layout.activity_device_list);
        // This cancel result stays in force unless a device row is tapped.
        this.setResult(Activity.RESULT_CANCELED);

        //inisialisasi shared preference
        dataPref = new DataPref(DeviceListActivity.this);

        //inisialisasi action bar
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(dataPref.getColor())));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Removes the action bar shadow, since the title view below is painted the same theme
        // color.
        getSupportActionBar().setElevation(0);

        CustomActionBar customActionBar = new CustomActionBar(DeviceListActivity.this);
        getSupportActionBar().setTitle(customActionBar.setActionBar("Pilih Printer"));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int toolbarColor = Color.parseColor(dataPref.getColor());
            int toolbarColorR = Color.red(toolbarColor);
            int toolbarColorB = Color.blue(toolbarColor);
            int toolbarColorG = Color.green(toolbarColor);
            // Same darkening as the chat screen: each channel is scaled by 0.7 and truncated, so a
            // channel of 200 becomes 140.
            double red = toolbarColorR * 0.7;
            double blue = toolbarColorB * 0.7;
            double green = toolbarColorG * 0.7;
            int statusColor = Color.rgb((int) red, (int) green, (int) blue);
            Window window = DeviceListActivity.this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(statusColor);
        }

        TextView textViewJudul = (TextView) findViewById(R.id.textViewJudul);
        textViewJudul.setBackgroundColor(Color.parseColor(dataPref.getColor()));

        // Rows are plain strings laid out by R.layout.list_device; the click listener casts each
        // row view to a TextView.
        this.mPairedDevicesArrayAdapter = new ArrayAdapter<String>(this, R.layout.list_device);
        ListView pairedListView = (ListView) this.findViewById(R.id.listViewPairedDevices);
        pairedListView.setAdapter(this.mPairedDevicesArrayAdapter);
        pairedListView.setOnItemClickListener(this.mDeviceClickListener);
        this.mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A device without Bluetooth has no adapter and so no paired devices.
        Set<BluetoothDevice> pairedDevices = this.mBluetoothAdapter == null ? new HashSet<BluetoothDevice>() : this.mBluetoothAdapter.getBondedDevices();
        // With no bonded devices, a single placeholder row "Tidak ada perangkat" is shown in place
        // of a device.
        if (pairedDevices.size() > 0) {
            for (BluetoothDevice device : pairedDevices) {
                // The address is placed last in the row text, because the click listener reads the
                // address from the end of the text.
                this.mPairedDevicesArrayAdapter
                        .add(device.getName() + "\n" + device.getAddress());
            }
        } else {
            this.mPairedDevicesArrayAdapter.add("Tidak ada perangkat");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any discovery that is still running when the screen closes, when an adapter
        // exists.
        if (this.mBluetoothAdapter != null) {
            this.mBluetoothAdapter.cancelDiscovery();
        }

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Any exception while reading or returning the row is swallowed, so the screen stays open and
     * the result remains canceled.
     */
    private AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                DeviceListActivity.this.mBluetoothAdapter.cancelDiscovery();
                String str = ((TextView) view).getText().toString();
                // the MAC address is the last 17 characters of the item text; the "no devices"
                // row has none and picks nothing.
                String deviceAddress = str.substring(str.length() - 17);
                if (!BluetoothAdapter.checkBluetoothAddress(deviceAddress)) return;
                Log.v(DeviceListActivity.TAG, "Device_Address " + deviceAddress);
                Bundle b = new Bundle();
                b.putString("DeviceAddress", deviceAddress);
                Intent result = new Intent();
                result.putExtras(b);
                // The caller reads the chosen address from the "DeviceAddress" extra once this
                // activity finishes.
                DeviceListActivity.this.setResult(Activity.RESULT_OK, result);
                DeviceListActivity.this.finish();
            } catch (Exception ignored) {
            }

        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up just finishes, leaving the RESULT_CANCELED set in onCreate; every menu item is
        // reported as handled.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return true;
    }
}
