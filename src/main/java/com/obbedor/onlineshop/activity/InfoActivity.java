/*
 * Fills three text views once in onCreate from resources, the package manager and DataPref, with
 * nothing loaded from the network.
 */
package com.obbedor.onlineshop.activity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.app.DataPref;
import com.obbedor.onlineshop.helper.CustomActionBar;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The Info page that the menu shows while the store is not premium: the app's name, its version
 * (as the installed package reports it) and the store's name.
 */
public class InfoActivity extends AppCompatActivity {

    DataPref dataPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets the default font before the layout is inflated; attachBaseContext wraps the context
        // so that it takes effect.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.font_default))
                .setFontAttrId(R.attr.fontPath)
                .build());

        setContentView(R.layout.activity_info);
        dataPref = new DataPref(this);

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(dataPref.getColor())));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(new CustomActionBar(this).setActionBar("Info"));

        ((TextView) findViewById(R.id.textViewAppName)).setText(getString(R.string.app_name));
        try {
            // Reads this app's own package info: versionName "1.2" with versionCode 12 gives
            // "Versi 1.2 (12)". If the lookup fails, the version view keeps its layout text.
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            ((TextView) findViewById(R.id.textViewVersion)).setText("Versi " + info.versionName + " (" + info.versionCode + ")");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // A store name that was never stored comes back null and is shown as empty text.
        String namaToko = dataPref.getNamaToko();
        ((TextView) findViewById(R.id.textViewNamaToko)).setText(namaToko == null ? "" : namaToko);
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
        // Every menu item is consumed; only Up finishes.
        return true;
    }
}
