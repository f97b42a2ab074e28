/*
 * Builds the shop app's account screen and shows the member's greeting and balance. onAttach keeps
 * the host activity, and onCreateView then inflates the layout, colours it and names it from
 * DataPref, and shows or hides menu buttons from the stored menu, balance, login and chat
 * settings. Most buttons open an activity through openClass. On each resume a logged-in member's
 * data is fetched by GetData, which refreshes the name, the shared saldo field and the balance
 * text. The update button runs CheckVersi, which posts the app's version and package to the server
 * and may offer a download link.
 */
package com.obbedor.onlineshop.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.activity.AccountActivity;
import com.obbedor.onlineshop.activity.CekOngkirActivity;
import com.obbedor.onlineshop.activity.ChatActivity;
import com.obbedor.onlineshop.activity.HistorySaldoActivity;
import com.obbedor.onlineshop.activity.HubungiActivity;
import com.obbedor.onlineshop.activity.KonfirmasiActivity;
import com.obbedor.onlineshop.activity.LoginActivity;
import com.obbedor.onlineshop.activity.PembayaranActivity;
import com.obbedor.onlineshop.activity.TentangActivity;
import com.obbedor.onlineshop.activity.TestimoniActivity;
import com.obbedor.onlineshop.activity.TopUpActivity;
import com.obbedor.onlineshop.activity.VoucherActivity;
import com.obbedor.onlineshop.app.DataPref;
import com.obbedor.onlineshop.helper.JSONParser;
import com.obbedor.onlineshop.helper.Rupiah;
import com.obbedor.onlineshop.helper.ShowToast;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountFragment extends Fragment {

    /**
     * Menu buttons; their visibility is set once in onCreateView from DataPref flags and login
     * state.
     */
    Button buttonProfil, buttonKirimPesan, buttonTentang, buttonHubungi, buttonPerbaruiAplikasi,
            buttonTestimoni, buttonTambahSaldo, buttonRiwayatSaldo, buttonBiayaPengiriman,
            buttonKonfirmasiPembayaran, buttonPembayaran, buttonVoucher;
    LinearLayout layoutHeader, layoutAccountSaldo;
    TextView textViewNama, textViewSaldo;
    CircleImageView circleImageViewProfile;
    ProgressBar progressBarSaldo;
    View rootView;

    /**
     * Sent as the "versi" parameter by CheckVersi, as the string "155".
     */
    int versionCode = 155;
    String versionName = "4.68";
    /**
     * Last balance string from the server; it stays "0" until GetData succeeds, and it is passed
     * to TopUpActivity as the "saldo" extra.
     */
    String saldo = "0";
    /**
     * The greeting is built as HELLO_OPEN + name + HELLO_CLOSE, both in onCreateView and after
     * GetData succeeds.
     */
    String HELLO_OPEN = "Halo, ";
    String HELLO_CLOSE = "!";
    /**
     * Overwritten in onCreateView; the value CheckVersi sends is the host activity's package name.
     */
    String package_name = "com.obbedor";

    DataPref dataPref;

    /**
     * Set in onAttach, so it is available to onCreateView and to both tasks. Every Intent, dialog
     * and toast here is built with it.
     */
    private Activity mActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the fragment to be attached to an Activity; any other Context would
        // throw ClassCastException.
        mActivity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_account, container, false);
        // DataPref is built from the activity saved in onAttach, which runs before onCreateView,
        // so mActivity is not null here.
        dataPref = new DataPref(mActivity);
        package_name = "com.obbedor." + dataPref.getUsername();
        // The second assignment replaces the username-based name, so only the host's package name
        // is sent later.
        package_name = mActivity.getPackageName();

        textViewNama = (TextView) rootView.findViewById(R.id.textViewNama);
        textViewSaldo = (TextView) rootView.findViewById(R.id.textViewSaldo);

        // The layout must give textViewSaldo a left compound drawable, because drawables[0] is
        // tinted with the shop colour without a null check.
        Drawable[] drawables = textViewSaldo.getCompoundDrawables();
        // Color.parseColor throws IllegalArgumentException if the stored colour string is not a
        // valid colour.
        drawables[0].setColorFilter(Color.parseColor(dataPref.getColor()), PorterDuff.Mode.SRC_ATOP);
        textViewSaldo.setCompoundDrawables(drawables[0], null, null, null);
        textViewSaldo.setTextColor(Color.parseColor(dataPref.getColor()));

        circleImageViewProfile = (CircleImageView) rootView.findViewById(R.id.circleImageViewProfile);
        layoutHeader = (LinearLayout) rootView.findViewById(R.id.layoutHeader);
        layoutAccountSaldo = (LinearLayout) rootView.findViewById(R.id.layoutAccountSaldo);
        progressBarSaldo = (ProgressBar) rootView.findViewById(R.id.progressBarSaldo);
        progressBarSaldo.setVisibility(View.GONE);
        buttonProfil = (Button) rootView.findViewById(R.id.buttonAccountProfil);
        buttonKirimPesan = (Button) rootView.findViewById(R.id.buttonAccountKirimPesan);
        buttonBiayaPengiriman = (Button) rootView.findViewById(R.id.buttonAccountBiayaPengiriman);
        buttonPembayaran = (Button) rootView.findViewById(R.id.buttonAccountPembayaran);
        buttonKonfirmasiPembayaran = (Button) rootView.findViewById(R.id.buttonAccountKonfirmasiPembayaran);
        buttonTentang = (Button) rootView.findViewById(R.id.buttonAccountTentang);
        // Appends the shop name to the label that the layout provides, giving "<label> <shop
        // name>"; the contact button below does the same.
        buttonTentang.setText(buttonTentang.getText().toString() + " " + dataPref.getNamaToko());
        buttonHubungi = (Button) rootView.findViewById(R.id.buttonAccountHubungi);
        buttonHubungi.setText(buttonHubungi.getText().toString() + " " + dataPref.getNamaToko());
        buttonTestimoni = (Button) rootView.findViewById(R.id.buttonAccountTestimoni);
        buttonPerbaruiAplikasi = (Button) rootView.findViewById(R.id.buttonAccountPerbaruiAplikasi);
        buttonTambahSaldo = (Button) rootView.findViewById(R.id.buttonAccountTambahSaldo);
        buttonRiwayatSaldo = (Button) rootView.findViewById(R.id.buttonAccountRiwayatSaldo);
        buttonVoucher = (Button) rootView.findViewById(R.id.buttonAccountVoucher);

        // Each optional menu is shown only when its DataPref flag is exactly 1, and any other
        // value hides it.
        if (dataPref.getMenuPembayaran() == 1) {
            buttonPembayaran.setVisibility(View.VISIBLE);
        } else {
            buttonPembayaran.setVisibility(View.GONE);
        }

        if (dataPref.getMenuPengiriman() == 1) {
            buttonBiayaPengiriman.setVisibility(View.VISIBLE);
        } else {
            buttonBiayaPengiriman.setVisibility(View.GONE);
        }

        if (dataPref.getMenuKonfirmasi() == 1) {
            buttonKonfirmasiPembayaran.setVisibility(View.VISIBLE);
        } else {
            buttonKonfirmasiPembayaran.setVisibility(View.GONE);
        }

        if (dataPref.getMenuTestimoni() == 1) {
            buttonTestimoni.setVisibility(View.VISIBLE);
        } else {
            buttonTestimoni.setVisibility(View.GONE);
        }

        layoutHeader.setBackgroundColor(Color.parseColor(dataPref.getColor()));
        textViewNama.setText(HELLO_OPEN + dataPref.getMemberNama() + HELLO_CLOSE);

        // The balance row follows the saldo flag first; the logged-out block below can then hide
        // it again whatever this flag said.
        if (dataPref.getSaldo() == 1) {
            layoutAccountSaldo.setVisibility(View.VISIBLE);
            textViewSaldo.setVisibility(View.VISIBLE);
        } else {
            layoutAccountSaldo.setVisibility(View.GONE);
            textViewSaldo.setVisibility(View.GONE);
        }

        // Guests see "Akun" and a Login button, and the chat, confirmation and balance entries are
        // hidden, whatever the menu flags set above.
        if (!dataPref.isLoggedIn()) {
            textViewNama.setText("Akun");
            layoutAccountSaldo.setVisibility(View.GONE);
            buttonProfil.setText("Login");
            buttonKirimPesan.setVisibility(View.GONE);
            buttonKonfirmasiPembayaran.setVisibility(View.GONE);
            buttonRiwayatSaldo.setVisibility(View.GONE);
            buttonTambahSaldo.setVisibility(View.GONE);
        }

        // Checked after the login block, so chat stays hidden if either the member is logged out
        // or the chat flag is not 1.
        if (dataPref.getMenuChat() != 1) {
            buttonKirimPesan.setVisibility(View.GONE);
        }

        // The header, the avatar and the name all open the account page, but only for a logged-in
        // member; for guests a tap does nothing.
        layoutHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dataPref.isLoggedIn()) {
                    openClass(AccountActivity.class);
                }
            }
        });

        circleImageViewProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dataPref.isLoggedIn()) {
                    openClass(AccountActivity.class);
                }
            }
        });

        textViewNama.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dataPref.isLoggedIn()) {
                    openClass(AccountActivity.class);
                }
            }
        });

        buttonTambahSaldo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mActivity, TopUpActivity.class);
                // Passes the latest saldo string, which is "0" if GetData has not yet succeeded
                // since the fragment was created.
                i.putExtra("saldo", saldo);
                startActivity(i);
            }
        });

        buttonRiwayatSaldo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openClass(HistorySaldoActivity.class);
            }
        });

        buttonProfil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same button serves as profile or login; the LoginActivity intent carries the
                // extra "to" = 1.
                if (dataPref.isLoggedIn()) {
                    openClass(AccountActivity.class);
                } else {
                    Intent i = new Intent(mActivity, LoginActivity.class);
                    i.putExtra("to", 1);
                    startActivity(i);
                }
            }
        });

        buttonKirimPesan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openClass(ChatActivity.class);
            }
        });

        buttonBiayaPengiriman.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openClass(CekOngkirActivity.class);
            }
        });

        buttonPembayaran.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openClass(PembayaranActivity.class);
            }
        });

        buttonKonfirmasiPembayaran.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openClass(KonfirmasiActivity.class);
            }
        });

        buttonTentang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openClass(TentangActivity.class);
            }
        });

        buttonHubungi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openClass(HubungiActivity.class);
            }
        });

        buttonTestimoni.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openClass(TestimoniActivity.class);
            }
        });

        buttonPerbaruiAplikasi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new task is needed on each tap, because an AsyncTask instance can be executed
                // only once.
                new CheckVersi().execute();
            }
        });

        buttonVoucher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openClass(VoucherActivity.class);
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes name and balance on every resume, for example when the member comes back from
        // top-up or the profile page, but only while logged in.
        if (dataPref.isLoggedIn()) {
            new GetData().execute();
        }
    }

    /**
     * Starts the given activity class with a plain Intent and no extras, from the attached
     * activity.
     */
    public void openClass(Class i){
        startActivity(new Intent(mActivity, i));
    }

    /**
     * Fetches member data; its callbacks run on the UI thread and write this fragment's views and
     * its saldo field.
     */
    class GetData extends AsyncTask<String, String, JSONObject>{

        JSONParser jsonParser = new JSONParser();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the spinner and clears the old balance, so the text stays empty if the request
            // fails.
            progressBarSaldo.setVisibility(View.VISIBLE);
            textViewSaldo.setText("");
        }

        @Override
        protected JSONObject doInBackground(String... strings) {

            try {
                //membuat parameter request
                HashMap<String, String> params = new HashMap<>();
                // The member is identified by username, email and code read from DataPref when the
                // task runs.
                params.put("username", dataPref.getUsername());
                params.put("email", dataPref.getMemberEmail());
                params.put("kode", dataPref.getMemberKode());

                //mengirim permintaan request
                JSONObject jsonObject = jsonParser.makeHttpRequest("https://api.shop.example/api/client_api_v2/member_get_data",
                        "POST", params);

                //memeriksa respon server terhadap permintaan
                if (jsonObject != null) {
                    // Any exception or null response ends in a null result, which onPostExecute
                    // treats as nothing to show.
                    return jsonObject;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            // Hidden in every case, whether or not data arrived.
            progressBarSaldo.setVisibility(View.GONE);
            if (jsonObject != null) {

                try {
                    //mengambil nilai dari respon
                    int success = jsonObject.getInt("success");
                    // getString throws JSONException when the key is missing, so a response
                    // without "message" skips the update entirely.
                    jsonObject.getString("message");

                    //jika sukses mengambil data
                    if (success == 1) {
                        String nama = jsonObject.getString("nama");
                        textViewNama.setText(HELLO_OPEN + nama + HELLO_CLOSE);
                        // The new name is also stored in DataPref, so onCreateView shows it next
                        // time before any fetch.
                        dataPref.setMemberNama(nama);

                        // saldo is stored as the raw server string for the top-up screen, while
                        // the view shows the Rupiah-formatted text.
                        saldo = jsonObject.getString("saldo");
                        Rupiah rupiah = new Rupiah();
                        textViewSaldo.setText(rupiah.toRupiah(saldo));

                        // Like "message", this key must be present, or the JSONException is caught
                        // after the name and balance have already been set.
                        jsonObject.getString("profile_picture");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Asks the server whether a newer app version exists, and shows a blocking progress dialog
     * while the request runs.
     */
    class CheckVersi extends AsyncTask<String, String, JSONObject>{

        JSONParser jsonParser = new JSONParser();
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            //pesan loading
            progressDialog = new ProgressDialog(mActivity);
            progressDialog.setMessage("Mengambil data.");
            progressDialog.setIndeterminate(false);
            // Not cancelable, so the member waits until onPostExecute dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... strings) {

            try {
                //membuat parameter request
                HashMap<String, String> params = new HashMap<>();
                params.put("username", dataPref.getUsername());
                params.put("versi", String.valueOf(versionCode));
                // Sends the host package name chosen in onCreateView with the version code and
                // username.
                params.put("package", package_name);

                //mengirim permintaan
                JSONObject jsonObject = jsonParser.makeHttpRequest("https://api.shop.example/api/client_api_v2/check_version",
                        "POST", params);

                //memeriksa respon dari server
                if (jsonObject != null) {
                    // As in GetData, failures and null responses both produce a null result.
                    return jsonObject;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {

            //jika progress dialog loading masih tampil, maka kita tutup progresnya
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (jsonObject != null) {

                try {
                    //mengambil nilai dari respon
                    int success = jsonObject.getInt("success");
                    String message = jsonObject.getString("message");

                    //jika sukses check versi
                    if (success == 1) {
                        // Declared final so the button listener can open it later.
                        final String link = jsonObject.getString("link");

                        final AlertDialog alertDialog =  new AlertDialog.Builder(mActivity).create();
                        alertDialog.setCancelable(false);
                        alertDialog.setTitle("Pembaruan Aplikasi");
                        alertDialog.setMessage(message);

                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ya",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // ACTION_VIEW lets the system choose which app opens the
                                        // link the server returned.
                                        Intent i = new Intent(Intent.ACTION_VIEW);
                                        i.setData(Uri.parse(link));
                                        startActivity(i);
                                        alertDialog.dismiss();
                                    }
                                });
                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Tidak",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        alertDialog.dismiss();
                                    }
                                });
                        alertDialog.show();

                    } else {
                        // Any success other than 1 shows only the server's message, for example
                        // when no newer version is available.
                        Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // Shown when the request threw or returned null.
                new ShowToast(mActivity).ToastError();
            }
        }
    }
}
