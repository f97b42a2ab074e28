/*
 * Shows the QR image for one product and lets the user download it. onCreate reads the product id
 * from the "idbarang" extra and builds an image address from the stored username and that id.
 * Picasso loads that address into the image view, and the save button passes the same address to
 * the system DownloadManager. file_name is set in onCreate and read by saveImage, so saving
 * depends on onCreate having run. The action bar, status bar and save button are tinted with the
 * color stored in DataPref.
 */
package com.obbedor.onlineshop.activity;

import android.app.DownloadManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.app.DataPref;
import com.obbedor.onlineshop.helper.CustomActionBar;
import com.squareup.picasso.Picasso;

import java.io.File;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ShowQRActivity extends AppCompatActivity {

    String id_produk, file_name;
    DataPref dataPref;
    ImageView imageViewQR;
    Button buttonSave;
    LinearLayout layoutButtonSave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the default font, so the context wrapped in attachBaseContext can apply it to
        // the views that setContentView inflates below.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.font_default))
                .setFontAttrId(R.attr.fontPath)
                .build()
        );
        setContentView(R.layout.activity_show_qr);

        dataPref = new DataPref(this);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(dataPref.getColor())));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        final CustomActionBar customActionBar = new CustomActionBar(this);
        getSupportActionBar().setTitle(customActionBar.setActionBar("QR Code"));

        // The status bar gets the stored color with each channel scaled to 70% and truncated, for
        // example 200,100,255 becomes 140,70,178; setting the status bar color needs API 21, hence
        // the version check.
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

        id_produk = getIntent().getStringExtra("idbarang");

        imageViewQR = (ImageView) findViewById(R.id.imageViewQR);
        layoutButtonSave = (LinearLayout) findViewById(R.id.layoutButtonSave);
        buttonSave = (Button) findViewById(R.id.buttonSave);
        // The cast needs the layout's background to be a shape drawable; any other drawable type
        // throws ClassCastException here.
        GradientDrawable bgButtonSimpan = (GradientDrawable) layoutButtonSave.getBackground();
        bgButtonSimpan.setColor(Color.parseColor(dataPref.getColor()));

        // With id 12 the name is QR_12.jpg; a missing extra gives QR_null.jpg, because string
        // concatenation prints null.
        file_name = "QR_"+id_produk+".jpg";

        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveImage("https://os.appmaker.example/qr/files/new/qrlogoproduk.php?id="+dataPref.getUsername()+"&produk="+id_produk);

            }
        });

        // no_image shows until the download finishes, and noFade swaps the result in without the
        // fade animation.
        Picasso.with(this)
                .load("https://os.appmaker.example/qr/files/new/qrlogoproduk.php?id="+dataPref.getUsername()+"&produk="+id_produk)
                .placeholder(R.drawable.no_image)
                .noFade()
                .into(imageViewQR);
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
        // Returns true for every item, so the event counts as handled even for ids other than
        // home.
        return true;
    }

    /**
     * Enqueues a download of the given address into Pictures/Gambar under file_name with a
     * completion notification, asks the media scanner about that path, and shows a toast. enqueue
     * returns at once while the system download service does the transfer, so the toast appears
     * before the file exists.
     */
    public void saveImage(String imageUrl)
    {
        File file = new File(Environment.getExternalStorageDirectory()+"/Gambar");
        // mkdir creates only the last directory level, and its result is not checked.
        if(!file.exists()) {
            file.mkdir();
        }
        Uri imageUri = Uri.parse(imageUrl);

        DownloadManager mgr = (DownloadManager)getSystemService(DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(imageUri);

        request.setTitle(file_name)
                .setMimeType("image/jpeg")
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, File.separator+"Gambar"+ File.separator +file_name);

        mgr.enqueue(request);

        MediaScannerConnection.scanFile(this, new String[] {Environment.DIRECTORY_PICTURES+ File.separator+"Gambar"+ File.separator+file_name},
                new String[] { "image/png" }, null);

        Toast.makeText(this, "Menyimpan gambar. Gambar disimpan di folder Gambar.", Toast.LENGTH_LONG).show();

    }
}
