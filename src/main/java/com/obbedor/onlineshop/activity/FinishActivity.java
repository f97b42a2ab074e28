/*
 * Shows the screen reached after an order is placed. The order code, total, courier and two
 * messages come from the launching Intent's string extras, while the theme color, store username
 * and contact handles come from DataPref. Two WebViews load server pages for payment and contact
 * details, set up the same way and sharing one loading overlay. Each contact button appears only
 * when its stored value is non-empty, and tapping it either opens another app or copies text
 * through copyData. Back and the up arrow both return to MainFragmentActivity with a from_order
 * flag and close this screen.
 */
package com.obbedor.onlineshop.activity;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.app.DataPref;
import com.obbedor.onlineshop.helper.ConnectionDetector;
import com.obbedor.onlineshop.helper.CustomActionBar;
import com.obbedor.onlineshop.helper.MenuAction;
import com.obbedor.onlineshop.helper.Rupiah;
import com.obbedor.onlineshop.helper.WebApp;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class FinishActivity extends AppCompatActivity{

    DataPref dataPref;
    /**
     * Order values are filled once in onCreate and read later by click listeners. Copying the
     * total therefore uses the raw extra string, not the formatted text shown on screen.
     */
    String message, contactMessage, kode, totalbayar, kurir, pembayaran;
    LinearLayout layoutPembayaran, layoutKonfirmasi, layoutButtonKonfirmasi, layoutButtonSms, layoutButtonWa,
            layoutButtonLine, layoutButtonEmail, layoutButtonTelegram, layoutButtonFb, layoutButtonIg;
    /**
     * One reference reused for every button background in turn. Only its setColor call on each
     * drawable matters, and after onCreate it points at the Instagram button's background.
     */
    GradientDrawable gradientDrawable;
    WebView webViewPembayaran, webViewHubungi;
    Button buttonKonfirmasi, buttonSMS, buttonWA, buttonLINE, buttonEmail, buttonTelegram, buttonFb, buttonIg;
    TextView textViewKode, textViewContactMessage, textViewTotalBayar, textViewMessage, textViewPembayaran;
    /**
     * A single overlay shared by both WebViews. Every page start shows it and every finish or
     * error hides it, so whichever view fires last decides whether it is visible.
     */
    LinearLayout layoutLoading;

    ConnectionDetector connectionDetector;
    MenuAction menuAction;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply the configured font to every view this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The default font config is set before setContentView so that it applies to the layout
        // inflated next.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.font_default))
                .setFontAttrId(R.attr.fontPath)
                .build()
        );

        setContentView(R.layout.activity_finish);

        dataPref = new DataPref(this);
        menuAction = new MenuAction(this);
        connectionDetector = new ConnectionDetector(this);

        // The stored color string must be accepted by Color.parseColor, such as "#RRGGBB", or that
        // call throws IllegalArgumentException. The same string is parsed again for the status bar
        // and for each button background.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(dataPref.getColor())));
        CustomActionBar customActionBar = new CustomActionBar(this);
        getSupportActionBar().setTitle(customActionBar.setActionBar("Pemesanan Berhasil"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Status bar coloring exists only from API 21, so older devices keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int rgb = Color.parseColor(dataPref.getColor());
            int redColor = Color.red(rgb);
            int blueColor = Color.blue(rgb);
            int greenColor = Color.green(rgb);
            // Darkens each channel to 70% and truncates to int. For #3366CC, the channels 51, 102
            // and 204 become 35, 71 and 142, giving a darker shade of the action bar color.
            double transform = 0.7;
            int red = (int)(transform * redColor);
            int blue = (int)(transform * blueColor);
            int green = (int)(transform * greenColor);
            int darkenColor = Color.rgb(red, green, blue);
            Window window = getWindow();
            // setStatusBarColor only takes effect while this flag tells the window to draw the
            // system bar backgrounds itself.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(darkenColor);
        }

        layoutKonfirmasi = findViewById(R.id.layoutKonfirmasi);
        layoutPembayaran = findViewById(R.id.layoutPembayaran);

        layoutButtonKonfirmasi = findViewById(R.id.layoutButtonKonfirmasi);
        // The cast requires the layout to give this view a shape drawable background; any other
        // drawable type would throw ClassCastException here.
        gradientDrawable = (GradientDrawable) layoutButtonKonfirmasi.getBackground();
        gradientDrawable.setColor(Color.parseColor(dataPref.getColor()));

        layoutButtonSms = findViewById(R.id.layoutButtonSms);
        gradientDrawable = (GradientDrawable) layoutButtonSms.getBackground();
        gradientDrawable.setColor(Color.parseColor(dataPref.getColor()));

        layoutButtonWa = findViewById(R.id.layoutButtonWa);
        gradientDrawable = (GradientDrawable) layoutButtonWa.getBackground();
        gradientDrawable.setColor(Color.parseColor(dataPref.getColor()));

        layoutButtonLine = findViewById(R.id.layoutButtonLine);
        gradientDrawable = (GradientDrawable) layoutButtonLine.getBackground();
        gradientDrawable.setColor(Color.parseColor(dataPref.getColor()));

        layoutButtonEmail = findViewById(R.id.layoutButtonEmail);
        gradientDrawable = (GradientDrawable) layoutButtonEmail.getBackground();
        gradientDrawable.setColor(Color.parseColor(dataPref.getColor()));

        layoutButtonTelegram = findViewById(R.id.layoutButtonTelegram);
        gradientDrawable = (GradientDrawable) layoutButtonTelegram.getBackground();
        gradientDrawable.setColor(Color.parseColor(dataPref.getColor()));

        layoutButtonFb = findViewById(R.id.layoutButtonFb);
        gradientDrawable = (GradientDrawable) layoutButtonFb.getBackground();
        gradientDrawable.setColor(Color.parseColor(dataPref.getColor()));

        layoutButtonIg = findViewById(R.id.layoutButtonIg);
        gradientDrawable = (GradientDrawable) layoutButtonIg.getBackground();
        gradientDrawable.setColor(Color.parseColor(dataPref.getColor()));

        // All contact rows start hidden. Further down, each one is shown only if its DataPref
        // value is non-empty, so a channel with no stored value never appears.
        layoutButtonSms.setVisibility(View.GONE);
        layoutButtonWa.setVisibility(View.GONE);
        layoutButtonLine.setVisibility(View.GONE);
        layoutButtonEmail.setVisibility(View.GONE);
        layoutButtonTelegram.setVisibility(View.GONE);
        layoutButtonFb.setVisibility(View.GONE);
        layoutButtonIg.setVisibility(View.GONE);

        Intent intent = getIntent();
        // The extra "messagepesanan" feeds the order message view, while "message" feeds the
        // contact message view.
        message = intent.getStringExtra("messagepesanan");
        contactMessage = intent.getStringExtra("message");
        kode = intent.getStringExtra("kodepesanan");
        totalbayar = intent.getStringExtra("totalbayar");
        kurir = intent.getStringExtra("kurir");

        buttonSMS = findViewById(R.id.buttonSMS);
        buttonWA = findViewById(R.id.buttonWA);
        buttonLINE = findViewById(R.id.buttonLINE);
        buttonTelegram = findViewById(R.id.buttonTelegram);
        buttonIg = findViewById(R.id.buttonIg);
        buttonFb = findViewById(R.id.buttonFb);
        buttonEmail = findViewById(R.id.buttonEmail);
        buttonKonfirmasi = findViewById(R.id.buttonKonfirmasi);

        textViewPembayaran = findViewById(R.id.textViewPembayaran);
        textViewTotalBayar = findViewById(R.id.textViewTotalBayar);
        textViewKode = findViewById(R.id.textViewKode);
        textViewMessage = findViewById(R.id.textViewMessage);
        textViewContactMessage = findViewById(R.id.textViewContactMessage);
        layoutLoading = findViewById(R.id.layoutLoading);

        webViewPembayaran = findViewById(R.id.webViewPembayaran);
        // JavaScript is enabled and a WebApp instance is exposed to page scripts under the name
        // "Android", so the payment page can call into the app.
        webViewPembayaran.getSettings().setJavaScriptEnabled(true);
        webViewPembayaran.addJavascriptInterface(new WebApp(this), "Android");
        webViewPembayaran.getSettings().setGeolocationEnabled(true);
        webViewPembayaran.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webViewPembayaran.setWebChromeClient(new WebChromeClient() {
            // Replaces the WebView's JavaScript confirm with an app dialog. The page's script
            // stays waiting until result.confirm() or result.cancel() is called, which is why the
            // dialog cannot be dismissed without pressing a button.
            public boolean onJsConfirm(WebView view, String url, String message, final android.webkit.JsResult result) {
                new AlertDialog.Builder(view.getContext())
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.confirm();
                                    }
                                })
                        .setNegativeButton(android.R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.cancel();
                                    }
                                })
                        .show();
                // Returning true tells the WebView that the app is handling this confirm itself
                // and will settle the JsResult.
                return true;
            }
        });
        webViewPembayaran.setHorizontalScrollBarEnabled(false);
        webViewPembayaran.setVerticalScrollBarEnabled(false);
        // Downloads are not saved inside the WebView. The URL is handed to an ACTION_VIEW intent
        // so another installed app opens it.
        webViewPembayaran.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);

            }
        });

        webViewPembayaran.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                layoutLoading.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                Toast.makeText(getApplicationContext(),"Tidak dapat terhubung ke server. Coba lagi nanti.", Toast.LENGTH_LONG).show();
                layoutLoading.setVisibility(View.GONE);
                webViewPembayaran.setVisibility(View.GONE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                layoutLoading.setVisibility(View.GONE);
                // Only the payment view is passed to the connection detector after loading; the
                // contact view's finish handler only hides the overlay.
                connectionDetector.showWebView(view);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                Uri uri = Uri.parse(url);
                return menuAction.setAction(uri);
            }

            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri uri = request.getUrl();
                return menuAction.setAction(uri);
            }

        });

        // The store username from DataPref is appended as the idtoko query value, so each store
        // gets its own payment page.
        String sURL = "https://os.tokoapp.example/data/pembayaran/?idtoko=" + dataPref.getUsername();
        webViewPembayaran.loadUrl(sURL);

        webViewHubungi = findViewById(R.id.webViewHubungi);
        webViewHubungi.getSettings().setJavaScriptEnabled(true);
        webViewHubungi.addJavascriptInterface(new WebApp(this), "Android");
        webViewHubungi.getSettings().setGeolocationEnabled(true);
        webViewHubungi.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Same confirm-dialog handling as the payment view. The contact page's confirm() also
        // waits until one of the two buttons is pressed.
        webViewHubungi.setWebChromeClient(new WebChromeClient() {
            public boolean onJsConfirm(WebView view, String url, String message, final android.webkit.JsResult result) {
                new AlertDialog.Builder(view.getContext())
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.confirm();
                                    }
                                })
                        .setNegativeButton(android.R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.cancel();
                                    }
                                })
                        .show();
                return true;
            }
        });
        webViewHubungi.setHorizontalScrollBarEnabled(false);
        webViewHubungi.setVerticalScrollBarEnabled(false);
        // Like the payment view, downloads from the contact page open through an ACTION_VIEW
        // intent.
        webViewHubungi.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);

            }
        });

        webViewHubungi.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                layoutLoading.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                Toast.makeText(getApplicationContext(),"Tidak dapat terhubung ke server. Coba lagi nanti.", Toast.LENGTH_LONG).show();
                layoutLoading.setVisibility(View.GONE);
                webViewHubungi.setVisibility(View.GONE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Hides the shared overlay even if the payment page is still loading.
                layoutLoading.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                Uri uri = Uri.parse(url);
                return menuAction.setAction(uri);
            }

            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri uri = request.getUrl();
                return menuAction.setAction(uri);
            }

        });

        // Uses the same idtoko parameter as the payment page, built from the stored username.
        String hURL = "https://os.tokoapp.example/data/hubungi/?idtoko=" + dataPref.getUsername();
        webViewHubungi.loadUrl(hURL);

        // Requires the "kurir" extra to be present. Upper-casing makes "cod", "Cod" and "COD" all
        // hide the confirmation and payment sections, since those orders need no transfer.
        if(kurir.toUpperCase().equals("COD")) {
            layoutKonfirmasi.setVisibility(View.GONE);
            layoutPembayaran.setVisibility(View.GONE);
        }

        //content
        Rupiah rupiah = new Rupiah();
        textViewPembayaran.setText("");
        // Only the displayed text goes through Rupiah formatting; the field keeps the raw string
        // from the Intent.
        textViewTotalBayar.setText(rupiah.toRupiah(totalbayar));
        textViewTotalBayar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the unformatted total, so a pasted value has no currency formatting.
                copyData("Total pembayaran", totalbayar);
            }
        });
        textViewKode.setText(kode);
        textViewKode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyData("Kode Pesanan", kode);
            }
        });
        textViewContactMessage.setText(contactMessage);
        textViewMessage.setText(message);

        //button konfirmasi
        buttonKonfirmasi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the confirmation screen without extras. FinishActivity stays in the back
                // stack, so pressing back there returns here.
                Intent intent = new Intent(FinishActivity.this, KonfirmasiActivity.class);
                startActivity(intent);
            }
        });

        //kontak
        if(dataPref.getSms().equals("")){
            layoutButtonSms.setVisibility(View.GONE);
        } else {
            layoutButtonSms.setVisibility(View.VISIBLE);
            buttonSMS.setText(dataPref.getSms());
            buttonSMS.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Spaces are removed before building the sms URI, so "0812 3456" becomes
                    // "08123456". The value is re-read from DataPref at click time.
                    String smsno = dataPref.getSms().replace(" ", "");
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", smsno, null)));
                }
            });
        }

        if(dataPref.getWa().equals("")){
            layoutButtonWa.setVisibility(View.GONE);
        } else {
            layoutButtonWa.setVisibility(View.VISIBLE);
            buttonWA.setText(dataPref.getWa());
            buttonWA.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String wano = dataPref.getWa();
                    // The leading plus is dropped because the WhatsApp send link takes digits
                    // only, so "+628123" becomes "628123" in the phone parameter.
                    wano = wano.replace("+", "");
                    Intent openwa = new Intent(Intent.ACTION_VIEW);
                    openwa.setData(Uri.parse("https://api.whatsapp.com/send?phone=" + wano));
                    startActivity(openwa);
                }
            });
        }

        if(dataPref.getTelegram().equals("")){
            layoutButtonTelegram.setVisibility(View.GONE);
        } else {
            layoutButtonTelegram.setVisibility(View.VISIBLE);
            buttonTelegram.setText(dataPref.getTelegram());
            buttonTelegram.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String telegramno = dataPref.getTelegram();
                    // Plus signs are removed in the same way, and the remaining handle is appended
                    // to the Telegram link path.
                    telegramno = telegramno.replace("+", "");
                    Intent openwa = new Intent(Intent.ACTION_VIEW);
                    openwa.setData(Uri.parse("https://t.me/" + telegramno));
                    startActivity(openwa);
                }
            });
        }

        if(dataPref.getContactEmail().equals("")){
            layoutButtonEmail.setVisibility(View.GONE);
        } else {
            layoutButtonEmail.setVisibility(View.VISIBLE);
            buttonEmail.setText(dataPref.getContactEmail());
            buttonEmail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String email = dataPref.getContactEmail();
                    Intent open = new Intent(Intent.ACTION_VIEW);
                    // A mailto URI opens the user's mail app with the stored address as the
                    // recipient.
                    open.setData(Uri.parse("mailto:"+email));
                    startActivity(open);
                }
            });
        }

        if(dataPref.getFacebook().equals("")){
            layoutButtonFb.setVisibility(View.GONE);
        } else {
            layoutButtonFb.setVisibility(View.VISIBLE);
            buttonFb.setText(dataPref.getFacebook());
            buttonFb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String fb = dataPref.getFacebook();
                    Intent openfb = new Intent(Intent.ACTION_VIEW);
                    fb = fb.replace("http://", "");
                    fb = fb.replace("https://", "");
                    openfb.setData(Uri.parse("https://"+fb));
                    startActivity(openfb);
                }
            });
        }

        if(dataPref.getInstagram().equals("")){
            layoutButtonIg.setVisibility(View.GONE);
        } else {
            layoutButtonIg.setVisibility(View.VISIBLE);
            buttonIg.setText(dataPref.getInstagram());
            buttonIg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String ig = dataPref.getInstagram();
                    Intent openig = new Intent(Intent.ACTION_VIEW);
                    // The stored value is appended to the profile path exactly as saved, so it
                    // must be a bare handle, not a full URL.
                    openig.setData(Uri.parse("https://instagram.com/"+ig));
                    startActivity(openig);
                }
            });
        }

        if(dataPref.getLine().equals("")){
            layoutButtonLine.setVisibility(View.GONE);
        } else {
            layoutButtonLine.setVisibility(View.VISIBLE);
            buttonLINE.setText(dataPref.getLine());
            buttonLINE.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // LINE has no link here; tapping copies the ID so the user can paste it into
                    // the app.
                    copyData("ID LINE", dataPref.getLine());
                }
            });
        }
    }

    //copy clipboard
    public void copyData(String what, String data){
        // From API 11 the content ClipboardManager stores a labeled ClipData. Older devices use
        // the text clipboard, which keeps only the plain string.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            final android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(what, data);
            clipboard.setPrimaryClip(clip);
        } else {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(data);
        }
        // The toast reuses the label, so copying the order code shows its label followed by "
        // disalin.".
        Toast.makeText(this, what + " disalin.", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        // Back always goes to MainFragmentActivity with from_order set, and finish() removes this
        // screen so it cannot be reached again with back.
        Intent intent = new Intent(FinishActivity.this, MainFragmentActivity.class);
        intent.putExtra("from_order", true);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow does the same as back: it opens MainFragmentActivity with from_order and
        // finishes this activity.
        if (item.getItemId() == android.R.id.home) {
            Intent intent = new Intent(FinishActivity.this, MainFragmentActivity.class);
            intent.putExtra("from_order", true);
            startActivity(intent);
            finish();
        }
        // Returns true for every item, so any menu selection counts as handled here, not only
        // home.
        return true;
    }

}
