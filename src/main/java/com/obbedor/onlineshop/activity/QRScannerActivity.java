/*
 * Scans QR codes with the back camera and turns a store link into a product screen. onCreate sets
 * up the reader with autofocus and the torch, and onResume and onPause start and stop the camera
 * in step with the screen's visibility. When a code is read, onQRCodeRead marks the frame green
 * and passes the text to setActionQR. setActionQR checks the text against product-link and
 * store-domain prefixes built from the stored username and website, extracts a product id and
 * opens BarangActivity with it. The screen then finishes whether or not a product was found.
 */
package com.obbedor.onlineshop.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.app.DataPref;
import com.dlazaro66.qrcodereaderview.QRCodeReaderView;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class QRScannerActivity extends AppCompatActivity implements QRCodeReaderView.OnQRCodeReadListener {
    DataPref dataPref;
    QRCodeReaderView qrCodeReaderView;
    TextView textViewJudul;
    ImageView imageViewQRFrame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.font_default))
                .setFontAttrId(R.attr.fontPath)
                .build());

        setContentView(R.layout.activity_qrscanner);

        dataPref = new DataPref(this);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        textViewJudul = (TextView) findViewById(R.id.textViewJudul);
        textViewJudul.setText("Scan QR Code "+dataPref.getNamaToko());

        imageViewQRFrame = (ImageView) findViewById(R.id.imageViewQRFrame);
        imageViewQRFrame.setImageResource(R.drawable.qr_scan_frame_white);

        qrCodeReaderView = (QRCodeReaderView) findViewById(R.id.qrdecoderview);
        qrCodeReaderView.setOnQRCodeReadListener(this);

        // Refocuses every 2000 ms. The torch is switched on from the start so codes can be read in
        // dim light.
        qrCodeReaderView.setAutofocusInterval(2000L);
        qrCodeReaderView.setBackCamera();
        qrCodeReaderView.setTorchEnabled(true);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return true;
    }

    @Override
    public void onQRCodeRead(String text, PointF[] points) {
        // Frame turns green once a code is read; this screen finishes right after, so later
        // frames are not decoded again.
        qrCodeReaderView.setQRDecodingEnabled(false);
        imageViewQRFrame.setImageResource(R.drawable.qr_scan_frame_green);
        setActionQR(text);
    }

    /**
     * Restarts the camera each time the screen comes back to the front, matching stopCamera in
     * onPause, so the camera is held only while the screen is visible.
     */
    protected void onResume() {
        super.onResume();
        qrCodeReaderView.startCamera();
    }

    protected void onPause() {
        super.onPause();
        qrCodeReaderView.stopCamera();
    }

    public void setActionQR(String url){
        String username = dataPref.getUsername();
        String websiteToko = dataPref.getWebsite();

        boolean valid = false;
        if (url.startsWith("https://productlink.example/produk/")) {
            valid = true;
        }else if (url.startsWith("http://"+username+".storesite.example")) {
            valid = true;
        }else if (url.startsWith("http://"+username+".shopzone.example")) {
            valid = true;
        }else if (url.startsWith("http://"+websiteToko) && websiteToko.length()>5) {
            valid = true;
        }else if (url.startsWith("https://"+username+".storesite.example")) {
            valid = true;
        }else if (url.startsWith("https://"+username+".shopzone.example")) {
            valid = true;
        }else if (url.startsWith("https://"+websiteToko) && websiteToko.length()>5) {
            valid = true;
        }else if (url.startsWith("http://www."+websiteToko) && websiteToko.length()>5) {
            valid = true;
        }else if (url.startsWith("https://www."+websiteToko) && websiteToko.length()>5) {
            valid = true;
        }

        if(valid){
            if (url.startsWith("https://productlink.example/produk/")) {
                // Strips the product-link prefix, then removes "." and the username. replaceAll
                // reads both as regular expressions, so the dot matches any character. Example:
                // with username shop, ".../produk/456.shop" gives the id 456.
                String idBarang = url.replaceAll("https://productlink.example/produk/", "").replaceAll("."+username, "");
                Intent intent = new Intent(QRScannerActivity.this, BarangActivity.class);
                intent.putExtra("idbarang", idBarang);
                startActivity(intent);
            }else {
                // later matches take precedence over earlier ones
                String website = "http://"+username+".storesite.example";
                if (url.startsWith("http://"+websiteToko)) {
                    website = "http://"+websiteToko;
                }
                if (url.startsWith("https://"+websiteToko)) {
                    website = "https://"+websiteToko;
                }
                if (url.startsWith("http://www."+websiteToko)) {
                    website = "http://www."+websiteToko;
                }
                if (url.startsWith("https://www."+websiteToko)) {
                    website = "https://www."+websiteToko;
                }
                if (url.startsWith("https://"+username+".storesite.example")) {
                    website = "https://"+username+".storesite.example";
                }
                if (url.startsWith("http://"+username+".shopzone.example")) {
                    website = "http://"+username+".shopzone.example";
                }
                if (url.startsWith("https://"+username+".shopzone.example")) {
                    website = "https://"+username+".shopzone.example";
                }

                url = url.replaceAll(website, "");

                // Looks at the two characters after the leading slash; a remainder shorter than 3
                // characters gives an empty string, so substring cannot throw.
                String mulai = url.length() >= 3 ? url.substring(1, 3) : "";
                if(mulai.equals("p-")){
                    // Example: "/p-123-name" splits into "/p", "123" and "name", so the product id
                    // is "123". A missing or empty second part opens nothing.
                    String[] arrUrl = url.split("-");
                    if(arrUrl.length > 1 && !arrUrl[1].equals("")){
                        Intent intent = new Intent(QRScannerActivity.this, BarangActivity.class);
                        intent.putExtra("idbarang", arrUrl[1]);
                        startActivity(intent);
                    }
                }
            }
        }

        // Reached on every path, valid or not, so each scan closes the scanner and a new scan
        // needs a new launch.
        finish();

    }
}
