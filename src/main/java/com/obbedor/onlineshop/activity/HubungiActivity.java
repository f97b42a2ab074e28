/*
 * Builds a contact screen that tints the action bar, the status bar and seven contact-button
 * backgrounds with the color string from DataPref, loads a remote contact page into a WebView, and
 * shows a contact button only when DataPref holds a non-empty value for it. Each visible button
 * turns its stored value into an Intent: an sms URI, a web link made from a fixed prefix plus the
 * cleaned value, a mailto URI, or, for the LINE id, a clipboard copy through copyData. The WebView
 * passes link clicks to MenuAction, sends downloads to an external viewer, and shows JavaScript
 * confirm prompts as a native dialog. All wiring happens in onCreate, and onStop clears the page
 * cache.
 */
package com.obbedor.onlineshop.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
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
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.app.DataPref;
import com.obbedor.onlineshop.helper.ConnectionDetector;
import com.obbedor.onlineshop.helper.CustomActionBar;
import com.obbedor.onlineshop.helper.MenuAction;
import com.obbedor.onlineshop.helper.WebApp;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class HubungiActivity extends AppCompatActivity {
    WebView webViewHubungi;
    DataPref dataPref;
    /**
     * One field reused for each button background in turn; it only holds the last layout's
     * drawable after onCreate.
     */
    GradientDrawable gradientDrawable;
    Button buttonSMS, buttonWA, buttonLINE,buttonEmail,buttonIg,buttonFb,buttonTelegram;
    LinearLayout layoutButtonSms,layoutButtonWa,layoutButtonLine,layoutButtonEmail,layoutButtonTelegram,layoutButtonIg,layoutButtonFb;
    ConnectionDetector connectionDetector;
    MenuAction menuAction;

    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The default font is configured before setContentView so the views inflated from the
        // layout pick it up, together with the context wrapping in attachBaseContext.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.font_default))
                .setFontAttrId(R.attr.fontPath)
                .build());

        setContentView(R.layout.activity_hubungi);


        dataPref = new DataPref(this);
        menuAction = new MenuAction(this);

        connectionDetector = new ConnectionDetector(this);

        // Color.parseColor throws IllegalArgumentException if the stored string is not a color it
        // accepts, such as "#RRGGBB", so the same stored value must stay valid for every parse
        // below.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(dataPref.getColor())));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Hubungi Kami");
        CustomActionBar customActionBar = new CustomActionBar(this);
        // The string built by CustomActionBar replaces the plain title set just above.
        getSupportActionBar().setTitle(customActionBar.setActionBar("Hubungi"));

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // Worked example: "#3366CC" gives red 51, green 102 and blue 204, and scaling by 0.7
            // with int truncation gives 35, 71 and 142.
            int color = Color.parseColor(dataPref.getColor());
            int red = Color.red(color);
            int blue = Color.blue(color);
            int green = Color.green(color);

            // Status bar uses a darker shade of the theme color
            int newColor = Color.rgb((int)(0.7 * red),(int)(0.7 * green),(int)(0.7 * blue));

            Window window = getWindow();

            // setStatusBarColor only takes effect when the window draws the system bar
            // backgrounds, so this flag must be added first.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(newColor);
        }

        buttonSMS = (Button)findViewById(R.id.buttonSMS);
        buttonWA = (Button)findViewById(R.id.buttonWA);
        buttonLINE = (Button)findViewById(R.id.buttonLINE);
        buttonEmail = (Button)findViewById(R.id.buttonEmail);
        buttonTelegram = (Button)findViewById(R.id.buttonTelegram);
        buttonFb = (Button)findViewById(R.id.buttonFb);
        buttonIg = (Button)findViewById(R.id.buttonIg);


        layoutButtonSms = (LinearLayout)findViewById(R.id.layoutButtonSms);
        // The cast assumes the layout background is a GradientDrawable; any other drawable type
        // throws ClassCastException here.
        gradientDrawable = (GradientDrawable) layoutButtonSms.getBackground();
        gradientDrawable.setColor(Color.parseColor(dataPref.getColor()));
        layoutButtonWa = (LinearLayout)findViewById(R.id.layoutButtonWa);
        gradientDrawable = (GradientDrawable) layoutButtonWa.getBackground();
        gradientDrawable.setColor(Color.parseColor(dataPref.getColor()));
        layoutButtonLine = (LinearLayout)findViewById(R.id.layoutButtonLine);
        gradientDrawable = (GradientDrawable) layoutButtonLine.getBackground();
        gradientDrawable.setColor(Color.parseColor(dataPref.getColor()));
        layoutButtonEmail = (LinearLayout)findViewById(R.id.layoutButtonEmail);
        gradientDrawable = (GradientDrawable) layoutButtonEmail.getBackground();
        gradientDrawable.setColor(Color.parseColor(dataPref.getColor()));
        layoutButtonTelegram = (LinearLayout)findViewById(R.id.layoutButtonTelegram);
        gradientDrawable = (GradientDrawable) layoutButtonTelegram.getBackground();
        gradientDrawable.setColor(Color.parseColor(dataPref.getColor()));
        layoutButtonFb= (LinearLayout)findViewById(R.id.layoutButtonFb);
        gradientDrawable = (GradientDrawable) layoutButtonFb.getBackground();
        gradientDrawable.setColor(Color.parseColor(dataPref.getColor()));
        layoutButtonIg= (LinearLayout)findViewById(R.id.layoutButtonIg);
        gradientDrawable = (GradientDrawable) layoutButtonIg.getBackground();
        gradientDrawable.setColor(Color.parseColor(dataPref.getColor()));

        // Every button starts hidden; the checks after the page load reveal only the ones with a
        // stored value.
        layoutButtonSms.setVisibility(View.GONE);
        layoutButtonWa.setVisibility(View.GONE);
        layoutButtonLine.setVisibility(View.GONE);
        layoutButtonEmail.setVisibility(View.GONE);
        layoutButtonTelegram.setVisibility(View.GONE);
        layoutButtonFb.setVisibility(View.GONE);
        layoutButtonIg.setVisibility(View.GONE);




        webViewHubungi = (WebView) findViewById(R.id.webViewHubungi);
        webViewHubungi.getSettings().setJavaScriptEnabled(true);
        // Page JavaScript can call the methods of WebApp through the global name "Android".
        webViewHubungi.addJavascriptInterface(new WebApp(this), "Android");
        webViewHubungi.getSettings().setGeolocationEnabled(true);
        webViewHubungi.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webViewHubungi.getSettings().setBuiltInZoomControls(true);
        webViewHubungi.getSettings().setDisplayZoomControls(false);

        webViewHubungi.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {

                // Returning true tells the WebView the app answers the prompt. The dialog cannot
                // be dismissed by back or outside touch, so the JsResult is always settled by
                // exactly one of the two buttons.
                new AlertDialog.Builder(view.getContext())
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                result.confirm();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        result.cancel();
                                    }
                                }).show();

                return true;
            };
        });

        webViewHubungi.setHorizontalScrollBarEnabled(false);
        webViewHubungi.setVerticalScrollBarEnabled(false);
        
      // Downloads are not saved in the app; the URL is handed to whatever app handles ACTION_VIEW.
      webViewHubungi.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String URL, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(URL));
                startActivity(i);
            }
        });

        webViewHubungi.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // On API 23 and later this callback also fires for failing subresources, so any
                // failed request hides the whole view.
                view.setVisibility(View.GONE);

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // A finished load hands the view to ConnectionDetector, which runs after any error
                // callback for the same load.
                connectionDetector.showWebView(view);
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri myUrl = Uri.parse(url);
                return menuAction.setAction(myUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri myUrl = request.getUrl();
                return menuAction.setAction(myUrl);
            }
        });
      // A second setDownloadListener call replaces the listener set above, so this one handles
      // downloads.
      webViewHubungi.setDownloadListener(new DownloadListener(){

  public void onDownloadStart(String url,String userAgent,String contentDisposition,String mimetype,long contentLength){
  Intent browserIntent=new Intent(Intent.ACTION_VIEW);
  browserIntent.setData(Uri.parse(url));
  startActivity(browserIntent);
  }
  });

        // Uri.encode keeps the store id and member name from breaking the query string. For
        // example "A & B" becomes "A%20%26%20B".
        String url = "https://os.appvendor.example/data/hubungi/?idtoko="+Uri.encode(dataPref.getUsername())+"&nama="+Uri.encode(dataPref.getMemberNama());
        webViewHubungi.loadUrl(url);

        // Only an exact empty string hides a button; a value of only spaces still shows it.
        if(dataPref.getSms().equals("")){
            layoutButtonSms.setVisibility(View.GONE);
        } else {
            layoutButtonSms.setVisibility(View.VISIBLE);
            buttonSMS.setText(dataPref.getSms());
            buttonSMS.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Spaces are stripped so "0812 345" is sent as "0812345"; Uri.fromParts
                    // encodes the number as the scheme-specific part of the sms URI.
                    String  sms = dataPref.getSms().replace(" ", "");
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", sms, null)));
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
                    String wa_ = dataPref.getWa();
                    // Only the plus sign is removed, so "+6281234" becomes phone=6281234; any
                    // spaces stay in the link.
                    wa_ = wa_.replace("+", "");
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("https://api.whatsapp.com/send?phone="+wa_));
                    startActivity(i);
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
                    String telegram = dataPref.getTelegram();
                    telegram = telegram.replace("+", "");
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("https://t.me/"+telegram));
                    startActivity(i);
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
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("mailto:"+email));
                    startActivity(i);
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
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    fb = fb.replace("http://", "");
                    fb = fb.replace("https://","");
                    i.setData(Uri.parse("https://"+fb));
                    startActivity(i);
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
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    // The stored value is appended unencoded as the path after the fixed host.
                    i.setData(Uri.parse("https://instagram.com/"+ig));
                    startActivity(i);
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
                    // The LINE id is not opened as a link; it is copied to the clipboard under the
                    // label "ID LINE".
                    copyData("ID LINE",dataPref.getLine());
                }
            });
        }
    }

    /**
     * Puts dataCopy on the clipboard and shows a toast built from labelCopy. On Honeycomb and
     * later the label is stored with the ClipData; the older text clipboard keeps only the text.
     */
    public void copyData(String labelCopy, String dataCopy){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(labelCopy, dataCopy);
            clipboard.setPrimaryClip(clip);

        } else {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(CLIPBOARD_SERVICE); //alte Version
            clipboard.setText(dataCopy);
        }
        Toast.makeText(getApplicationContext(), labelCopy+" telah disalin.", Toast.LENGTH_SHORT).show();
    }
    /**
     * Wrapping the base context lets Calligraphy apply the configured font when views are
     * inflated.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Only the Up/Home item finishes the screen, and every item is reported as handled because the
     * method always returns true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    @Override
    protected void onStop() {
        // Passing true also deletes the WebView's disk cache files. This runs each time the
        // activity stops, before the superclass call.
        webViewHubungi.clearCache(true);
        super.onStop();
    }
}
