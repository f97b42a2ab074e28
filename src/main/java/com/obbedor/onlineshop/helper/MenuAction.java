/*
 * Routes a link to a screen of the app. Links on the user's own store hosts (the two username
 * subdomains or the saved website) are mapped by path to native screens. Links on the redirect
 * host are unwrapped and handed to the system. Other http links open in the in-app web view, and
 * non-http schemes go to the system. Call setNewTask and setWebView before setAction, since both
 * flags shape every intent it starts; the boolean result is false when a page or link is left
 * unhandled for the caller.
 */
package com.obbedor.onlineshop.helper;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.obbedor.onlineshop.activity.AccountActivity;
import com.obbedor.onlineshop.activity.BarangActivity;
import com.obbedor.onlineshop.activity.CariActivity;
import com.obbedor.onlineshop.activity.CekOngkirActivity;
import com.obbedor.onlineshop.activity.HubungiActivity;
import com.obbedor.onlineshop.activity.KategoriActivity;
import com.obbedor.onlineshop.activity.MainFragmentActivity;
import com.obbedor.onlineshop.activity.PembayaranActivity;
import com.obbedor.onlineshop.activity.PemberitahuanActivity;
import com.obbedor.onlineshop.activity.PromoActivity;
import com.obbedor.onlineshop.activity.QRScannerActivity;
import com.obbedor.onlineshop.activity.TentangActivity;
import com.obbedor.onlineshop.activity.TestimoniActivity;
import com.obbedor.onlineshop.activity.VoucherActivity;
import com.obbedor.onlineshop.activity.WebViewActivity;
import com.obbedor.onlineshop.app.DataPref;

public class MenuAction {
    /**
     * Builds and starts every intent, and is passed to DataPref.
     */
    Context context;
    DataPref dataPref;
    /**
     * Read once in the constructor, so every host check uses the username stored at that moment.
     */
    String username;
    /**
     * When true, every intent gets NEW_TASK and REORDER_TO_FRONT; Android needs NEW_TASK to start
     * an activity from a context that is not an Activity.
     */
    boolean new_task = false;
    /**
     * When true, web pages are not reopened in WebViewActivity: setAction returns false and leaves
     * the page to the caller.
     */
    boolean webview_activity = false;

    public MenuAction(Context context) {
        this.context = context;
        dataPref = new DataPref(context);
        this.username = dataPref.getUsername();
    }

    /**
     * One-way switch with no reset, so it affects every later setAction call on this instance.
     */
    public void setNewTask() {
        this.new_task = true;
    }

    public void setWebView() {
        this.webview_activity = true;
    }

    /**
     * Returns true when it started an intent or chose to open nothing, and false when the caller
     * must handle the link.
     */
    public boolean setAction(Uri uri) {
        // Starts as true, and only the web-view and no-handler branches set it false. So a
        // product, category or search link with an empty id or query opens nothing yet still
        // returns true.
        boolean action_already_set = true;
        String url_link = uri.toString();
        String mywebsite = dataPref.getWebsite();
        if (url_link.startsWith("http://") || url_link.startsWith("https://")) {

            // Negated own-store test, so links to any other host are handled first.
            if (!(url_link.startsWith("http://" + username + ".situsbelanja.com") || url_link.startsWith("http://" + username + ".webbelanja.com") || (url_link.startsWith("http://" + mywebsite) && mywebsite.length() > 5) || url_link.startsWith("https://" + username + ".situsbelanja.com") || url_link.startsWith("https://" + username + ".webbelanja.com") || (url_link.startsWith("https://" + mywebsite) && mywebsite.length() > 5))) {
                // Redirect host, with or without www, over http or https.
                if (url_link.startsWith("http://appandro.id/go") || url_link.startsWith("https://appandro.id/go") || (url_link.startsWith("http://www.appandro.id/go")) || (url_link.startsWith("https://www.appandro.id/go"))) {

                    // Only one of these four prefixes can match. A link with query "?to=tel:123"
                    // becomes "tel:123", while a redirect link without "?to=" is left unchanged
                    // and viewed as it is.
                    url_link = url_link.replace("http://www.appandro.id/go?to=", "");
                    url_link = url_link.replace("https://www.appandro.id/go?to=", "");
                    url_link = url_link.replace("http://appandro.id/go?to=", "");
                    url_link = url_link.replace("https://appandro.id/go?to=", "");

                    // ACTION_VIEW lets the system pick an app for the target's scheme.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url_link));
                    if (new_task) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    }
                    context.startActivity(intent);
                } else {

                    // Any other external http or https page.
                    if (!webview_activity) {
                        Intent intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("url", url_link);
                        if (new_task) {
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        }
                        context.startActivity(intent);
                    } else {
                        action_already_set = false;
                    }

                }
            } else {
                // The host prefix defaults to the http webbelanja host.
                String myurl = "http://" + username + ".webbelanja.com";
                if (url_link.startsWith("http://" + username + ".situsbelanja.com")) {
                    myurl = "http://" + username + ".situsbelanja.com";
                }
                // Later checks override earlier ones, so the https username hosts take precedence
                // over the saved website, which counts only as above.
                if (url_link.startsWith("http://" + mywebsite) && mywebsite.length() > 5) {
                    myurl = "http://" + mywebsite;
                }
                if (url_link.startsWith("https://" + mywebsite) && mywebsite.length() > 5) {
                    myurl = "https://" + mywebsite;
                }
                if (url_link.startsWith("https://" + username + ".situsbelanja.com")) {
                    myurl = "https://" + username + ".situsbelanja.com";
                }
                if (url_link.startsWith("https://" + username + ".webbelanja.com")) {
                    myurl = "https://" + username + ".webbelanja.com";
                }
                String url_mid = url_link.replaceAll(myurl, "");
                // The store's home page (no path, or just "/") opens the app's home.
                if (url_mid.length() < 3) {
                    Intent intent = new Intent(context, MainFragmentActivity.class);
                    if (new_task) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    }
                    context.startActivity(intent);
                    return true;
                }
                // two-character code right after the leading slash of the path
                String urlcode = url_mid.substring(1, 3);
                // Product page: the id sits between the first and second dash.
                if (urlcode.equals("p-")) {
                    // For "/p-12-name", parts[1] is "12". With no text after the first "-",
                    // parts has one element and nothing opens.
                    String[] parts = url_mid.split("-");
                    if (parts.length > 1 && !parts[1].equals("")) {
                        Intent intent = new Intent(context, BarangActivity.class);
                        intent.putExtra("idbarang", parts[1]);
                        if (new_task) {
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        }
                        context.startActivity(intent);
                        action_already_set = true;
                    }
                } else if (urlcode.equals("k-")) {
                    String[] parts = url_mid.split("-");
                    if (parts.length > 1 && !parts[1].equals("")) {
                        Intent intent = new Intent(context, KategoriActivity.class);
                        intent.putExtra("idkategori", parts[1]);
                        intent.putExtra("nama", "Produk");
                        if (new_task) {
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        }
                        context.startActivity(intent);
                        action_already_set = true;
                    }
                } else if (urlcode.equals("in") && url_mid.matches("/in[^-]*-\\d+(-.*)?")) {
                    // Only "/in...-<number>" is a promo; other "in" pages, such as "/info", take
                    // the web view below.
                    String[] parts = url_mid.split("-");
                    // The regex above guarantees parts[1] is all digits, so "/in-5" or "/info-5-x"
                    // parse to banner id 5.
                    if (!parts[1].equals("")) {
                        Intent intent = new Intent(context, PromoActivity.class);
                        intent.putExtra("bannerId", Integer.valueOf(parts[1]));
                        if (new_task) {
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        }
                        context.startActivity(intent);
                        action_already_set = true;
                    }
                } else if (urlcode.equals("ca") && url_mid.contains("?q=")) {
                    // For "/cari?q=shoes", parts[1] is "shoes". Pages without "?q=", such as
                    // "/cart", take the web view below; an empty query opens nothing.
                    String[] parts = url_mid.split("\\?q=");
                    if (parts.length > 1 && !parts[1].equals("")) {
                        Intent intent = new Intent(context, CariActivity.class);
                        intent.putExtra("q", parts[1]);
                        intent.putExtra("data", true);
                        if (new_task) {
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        }
                        context.startActivity(intent);
                        action_already_set = true;
                    }
                } else if (url_mid.equals("/scan")) {
                    Intent intent = new Intent(context, QRScannerActivity.class);
                    if (new_task) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    }
                    context.startActivity(intent);
                    action_already_set = true;
                } else if (urlcode.equals("ak")) {
                    Intent intent = new Intent(context, AccountActivity.class);
                    if (new_task) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    }
                    context.startActivity(intent);
                    action_already_set = true;
                } else if (url_mid.equals("/tentang")) {
                    Intent intent = new Intent(context, TentangActivity.class);
                    if (new_task) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    }
                    context.startActivity(intent);
                    action_already_set = true;
                } else if (url_mid.equals("/pembayaran")) {
                    Intent intent = new Intent(context, PembayaranActivity.class);
                    if (new_task) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    }
                    context.startActivity(intent);
                    action_already_set = true;
                } else if (url_mid.equals("/pengiriman")) {
                    Intent intent = new Intent(context, CekOngkirActivity.class);
                    if (new_task) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    }
                    context.startActivity(intent);
                    action_already_set = true;
                } else if (url_mid.equals("/testimoni")) {
                    Intent intent = new Intent(context, TestimoniActivity.class);
                    if (new_task) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    }
                    context.startActivity(intent);
                    action_already_set = true;
                } else if (url_mid.equals("/hubungi")) {
                    Intent intent = new Intent(context, HubungiActivity.class);
                    if (new_task) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    }
                    context.startActivity(intent);
                    action_already_set = true;
                } else if (url_mid.equals("/voucher")) {
                    Intent intent = new Intent(context, VoucherActivity.class);
                    if (new_task) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    }
                    context.startActivity(intent);
                    action_already_set = true;
                } else if (url_mid.equals("/pemberitahuan")) {
                    Intent intent = new Intent(context, PemberitahuanActivity.class);
                    if (new_task) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    }
                    context.startActivity(intent);
                    action_already_set = true;
                } else {
                    // Unmatched store paths load the full original link, not just the path.
                    if (!webview_activity) {
                        Intent intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("url", url_link);
                        if (new_task) {
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        }
                        context.startActivity(intent);
                        action_already_set = true;
                    } else {
                        action_already_set = false;
                    }
                }
            }

        } else {
            // Non-http schemes, such as tel: or mailto:, go to the system. When no app handles
            // the scheme the link counts as not handled.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url_link));
            // The flags are set before the try, so a failed start leaves nothing else to undo.
            if (new_task) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            }
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                action_already_set = false;
            }


        }
        return action_already_set;
    }
}
