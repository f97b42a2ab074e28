/*
 * Collects the recipient's details at checkout and forwards them to OrderActivity, together with
 * the cart weight, subtotal and voucher values it received. After it confirms the member is logged
 * in, onCreate either uses the saved shipping-mode flags or fetches them with CheckPengiriman.
 * setPengiriman then shows courier shipping, location delivery or both. For courier shipping,
 * GetProvince, GetCity and GetKecamatan fill three cascading spinners, and each spinner's
 * selection listener starts the next lookup; row 0 of every list is a placeholder with id "0". For
 * delivery, LokasiActivity returns the address, coordinates, distance and fee through
 * onActivityResult, and next() checks the form with isReady before building the order intent.
 */
package com.obbedor.onlineshop.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.adapter.SpinnerShipmentAdapter;
import com.obbedor.onlineshop.app.DataPref;
import com.obbedor.onlineshop.app.PengirimanPref;
import com.obbedor.onlineshop.helper.Cart;
import com.obbedor.onlineshop.helper.CustomActionBar;
import com.obbedor.onlineshop.helper.JSONParser;
import com.obbedor.onlineshop.helper.Rupiah;
import com.obbedor.onlineshop.helper.ShowToast;
import com.obbedor.onlineshop.model.CityItem;
import com.obbedor.onlineshop.model.ProvinceItem;
import com.obbedor.onlineshop.model.ShipmentItem;
import com.obbedor.onlineshop.model.SubdistrictItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class PengirimanActivity extends AppCompatActivity {

    Spinner spinnerProvince, spinnerCity, spinnerKecamatan, spinnerShipment;
    ProgressBar progressBarProvince, progressBarCity, progressBarKecamatan, progressBarShipment;
    Button buttonNext, buttonLokasi;
    EditText editTextNama, editTextTelepon, editTextKeterangan, editTextAlamat, editTextKodepos, editTextDropshipNama, editTextDropshipKeterangan;
    CheckBox checkBoxDropship, checkBoxDelivery;
    /**
     * Backing lists for the spinners. Each is replaced with a new list when its lookup returns,
     * and index 0 always holds the placeholder row, so a spinner position can be used directly as
     * an index into its list.
     */
    ArrayList<ProvinceItem> provinceItems = new ArrayList<>();
    ArrayList<CityItem> cityItems = new ArrayList<>();
    ArrayList<ShipmentItem> shipmentItems = new ArrayList<>();
    ArrayList<SubdistrictItem> subdistrictItems = new ArrayList<>();
    /**
     * The listeners update these positions on selection and isReady reads them again from the
     * spinners. The GetCity and GetShipment retries use provincePosition and subdistrictPosition
     * to rebuild their requests.
     */
    int provincePosition = 0, cityPosition = 0, subdistrictPosition = 0, shipmentPosition = 0;
    /**
     * Only onActivityResult fills these values from the location picker. The delivery checkbox
     * resets all four to empty, and isReady treats an empty or "0" coordinate as no location
     * chosen.
     */
    String alamat = "", latitude = "", longitude = "", jarak = "";
    /**
     * newSelection stays false until the first subdistrict list has loaded. Until then, every list
     * that arrives preselects the saved row; after that, new lists keep whatever row the spinner
     * shows by default.
     */
    boolean onProgress = false, newSelection = false;
    LinearLayout layoutPengiriman, layoutButton, layoutDelivery, layoutDeliveryInfo, layoutDropship, layoutDropshipDetail;
    /**
     * Mode flags, where 1 enables courier shipping (usePengiriman) or location delivery
     * (useDelivery). setPengiriman and isReady branch on this pair.
     */
    int usePengiriman, useDelivery;
    PengirimanPref pengirimanPref;
    Cart cart;
    ShowToast showToast;
    DataPref dataPref;
    String prefKeterangan, provinsi, kota, kecamatan, prefAlamat, prefKodepos, dropship, dropshipNama, dropshipKeterangan, keterangan, destination, ongkir_name, ongkir_price, prefNama, prefTelepon, idvoucher, jenisvoucher, besarvoucher, maksimalvoucher, minimalvoucher, idpengiriman, keteranganvoucher;
    /**
     * The saved province, city and subdistrict ids are compared with the parsed list ids to choose
     * the preselected rows. subtotal and weight come from the starting intent.
     */
    int prefKecamatan, prefKota, prefProvinsi, subtotal, weight;
    Rupiah rupiah;
    /**
     * True when the order uses location delivery. isReady works it out again from the checkbox and
     * the mode flags just before next() reads it.
     */
    boolean isDelivery = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets Calligraphy's default font. attachBaseContext installs the wrapper that applies it
        // to inflated views.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.font_default)).setFontAttrId(R.attr.fontPath)
                .build());
        setContentView(R.layout.activity_pengiriman);
        dataPref = new DataPref(this);
        cart = new Cart(this);
        showToast = new ShowToast(this);
        // Color.parseColor throws IllegalArgumentException if the saved shop colour string is not
        // in a format it accepts.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(dataPref.getColor())));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Data Penerima");
        CustomActionBar customActionbar = new CustomActionBar(this);
        getSupportActionBar().setTitle(customActionbar.setActionBar("Data Penerima"));
        // Window.setStatusBarColor exists only from Lollipop onward, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int color = Color.parseColor(dataPref.getColor());

            int red = Color.red(color);
            int blue = Color.blue(color);
            int green = Color.green(color);

            // Darkens each channel to 70% for the status bar. The compound int assignment
            // truncates, so a channel of 255 becomes 178 and 200 becomes 140.
            double darkFactor = 0.7;
            red *= darkFactor;
            green *= darkFactor;
            blue *= darkFactor;

            color = Color.rgb(red, green, blue);
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
        layoutButton = (LinearLayout) findViewById(R.id.layoutButton);
        // This cast throws ClassCastException unless the layout gives layoutButton a
        // GradientDrawable background. Tinting that drawable keeps its shape and applies the shop
        // colour.
        GradientDrawable bgShape = (GradientDrawable) layoutButton.getBackground();
        bgShape.setColor(Color.parseColor(dataPref.getColor()));
        layoutPengiriman = (LinearLayout) findViewById(R.id.layoutPengiriman);
        layoutDelivery = (LinearLayout) findViewById(R.id.layoutDelivery);
        layoutDeliveryInfo = (LinearLayout) findViewById(R.id.layoutDeliveryInfo);
        // Hidden by default; setPengiriman shows it in place of the delivery controls when Cart
        // reports more than one entry.
        layoutDeliveryInfo.setVisibility(View.GONE);
        // Everything in this branch needs a logged-in member. Otherwise the else branch opens the
        // login screen and closes this one.
        if (dataPref.isLoggedIn()) {
            usePengiriman = dataPref.getPengiriman();
            useDelivery = dataPref.getDelivery();
            Intent intentSaved = getIntent();
            // A missing extra gives a weight of 1 and a subtotal of 0. The voucher strings stay
            // null when absent and are passed on to OrderActivity as they are.
            weight = intentSaved.getIntExtra("berat", 1);
            subtotal = intentSaved.getIntExtra("harga", 0);
            idvoucher = intentSaved.getStringExtra("idvoucher");
            jenisvoucher = intentSaved.getStringExtra("jenisvoucher");
            besarvoucher = intentSaved.getStringExtra("besarvoucher");
            minimalvoucher = intentSaved.getStringExtra("minimal");
            maksimalvoucher = intentSaved.getStringExtra("maksimal");

            // The saved text fields prefill the form. The saved numeric ids are used later, once
            // each spinner list has loaded, to choose the preselected rows.
            pengirimanPref = new PengirimanPref(this);
            prefNama = pengirimanPref.getNama();
            prefTelepon = pengirimanPref.getTelepon();
            prefAlamat = pengirimanPref.getAlamat();
            prefKodepos = pengirimanPref.getKodepos();
            prefKecamatan = pengirimanPref.getKecamatan();
            prefKota = pengirimanPref.getKota();
            prefProvinsi = pengirimanPref.getProvinsi();
            prefKeterangan = pengirimanPref.getKeterangan();

            rupiah = new Rupiah();
            spinnerProvince = (Spinner) findViewById(R.id.spinnerProvince);
            spinnerCity = (Spinner) findViewById(R.id.spinnerCity);
            spinnerKecamatan = (Spinner) findViewById(R.id.spinnerKecamatan);
            spinnerShipment = (Spinner) findViewById(R.id.spinnerShipment);


            progressBarProvince = (ProgressBar) findViewById(R.id.progressBarProvince);
            progressBarCity = (ProgressBar) findViewById(R.id.progressBarCity);
            progressBarKecamatan = (ProgressBar) findViewById(R.id.progressBarKecamatan);
            progressBarShipment = (ProgressBar) findViewById(R.id.progressBarShipment);

            buttonNext = (Button) findViewById(R.id.buttonNext);
            buttonLokasi = (Button) findViewById(R.id.buttonLokasi);

            editTextNama = (EditText) findViewById(R.id.editTextNama);
            editTextNama.setText(prefNama);
            editTextAlamat = (EditText) findViewById(R.id.editTextAlamat);
            editTextAlamat.setText(prefAlamat);
            editTextTelepon = (EditText) findViewById(R.id.editTextTelepon);
            editTextTelepon.setText(prefTelepon);
            editTextKeterangan = (EditText) findViewById(R.id.editTextKeterangan);
            editTextKeterangan.setText(prefKeterangan);
            editTextKodepos = (EditText) findViewById(R.id.editTextKodePos);
            editTextKodepos.setText(prefKodepos);

            layoutDropship = (LinearLayout) findViewById(R.id.layoutDropship);
            layoutDropshipDetail = (LinearLayout) findViewById(R.id.layoutDropshipDetail);
            checkBoxDropship = (CheckBox) findViewById(R.id.checkBoxDropship);
            checkBoxDelivery = (CheckBox) findViewById(R.id.checkBoxDelivery);
            editTextDropshipNama = (EditText) findViewById(R.id.editTextDropshipNama);
            editTextDropshipKeterangan = (EditText) findViewById(R.id.editTextDropshipKeterangan);
            // The dropship detail fields start hidden and then follow checkBoxDropship.
            layoutDropshipDetail.setVisibility(View.GONE);

            checkBoxDropship.setOnCheckedChangeListener(
                    new CompoundButton.OnCheckedChangeListener() {
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                layoutDropshipDetail.setVisibility(View.VISIBLE);
                            } else {
                                layoutDropshipDetail.setVisibility(View.GONE);
                            }
                        }
                    }
            );

            // Request code 102 is matched in onActivityResult. The picker receives the subtotal
            // and the cart's delivery shipment id.
            buttonLokasi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intentLokasi = new Intent(PengirimanActivity.this, LokasiActivity.class);
                    intentLokasi.putExtra("harga", subtotal);
                    intentLokasi.putExtra("idpengiriman", cart.getIdPengirimanDelivery());
                    startActivityForResult(intentLokasi, 102);
                }
            });
            buttonNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    next();
                }
            });
            // When Cart reports more than one entry, the mode flags from DataPref are used as they
            // are. Otherwise the flags for the cart's delivery shipment id are fetched first, and
            // setPengiriman runs only when that request succeeds.
            if (cart.getJumlahKeranjang() > 1) {
                setPengiriman();
            } else {
                idpengiriman = cart.getIdPengirimanDelivery();
                new CheckPengiriman().execute();
            }
            // The dropship section appears only when DataPref enables it, and then it is prefilled
            // with the last saved dropship values. When disabled, its fields are blanked.
            if (dataPref.getDropship() == 1) {
                layoutDropship.setVisibility(View.VISIBLE);
                editTextDropshipNama.setText(pengirimanPref.getDropshipNama());
                editTextDropshipKeterangan.setText(pengirimanPref.getDropshipKeterangan());
            } else {
                layoutDropship.setVisibility(View.GONE);
                editTextDropshipNama.setText("");
                editTextDropshipKeterangan.setText("");
            }
            // Switching between delivery and courier swaps the location button with the address
            // section and clears any chosen location, so a location picked earlier is never
            // carried into the other mode.
            checkBoxDelivery.setOnCheckedChangeListener(
                    new CompoundButton.OnCheckedChangeListener() {
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                buttonLokasi.setVisibility(View.VISIBLE);
                                layoutPengiriman.setVisibility(View.GONE);
                                isDelivery = true;
                            } else {
                                buttonLokasi.setVisibility(View.GONE);
                                layoutPengiriman.setVisibility(View.VISIBLE);
                                isDelivery = false;
                            }
                            buttonLokasi.setText("Pilih lokasi tujuan");
                            latitude = "";
                            longitude = "";
                            jarak = "";
                            alamat = "";
                        }
                    }
            );
        } else {
            // The login screen receives the extra to=2, and finish() removes this screen from the
            // back stack.
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("to", 2);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Applies the mode flags to the layout and sets up courier shipping when it is enabled. There
     * are three cases: delivery only, both, and everything else, which is treated as courier only.
     * When Cart reports more than one entry, layoutDeliveryInfo replaces the delivery controls.
     * Courier shipping starts the province load and installs the four spinner listeners. Each call
     * starts another province load and replaces the listeners.
     */
    public void setPengiriman() {
        boolean usePengirimanCheck = false;
        if (useDelivery == 1 && usePengiriman == 0) {
            usePengirimanCheck = false;
            //delivery only
            buttonLokasi.setVisibility(View.VISIBLE);
            layoutPengiriman.setVisibility(View.GONE);
            layoutDelivery.setVisibility(View.GONE);

            isDelivery = true;
            // In delivery-only mode usePengirimanCheck stays false, so no region lists are ever
            // loaded.
            if (cart.getJumlahKeranjang() > 1) {
                buttonLokasi.setVisibility(View.GONE);
                layoutDelivery.setVisibility(View.GONE);
                layoutDeliveryInfo.setVisibility(View.VISIBLE);
            }
        } else if (useDelivery == 1 && usePengiriman == 1) {
            //both
            usePengirimanCheck = true;
            // In the combined mode isDelivery is left unchanged; the delivery checkbox sets it.
            layoutDelivery.setVisibility(View.VISIBLE);
            layoutPengiriman.setVisibility(View.VISIBLE);
            buttonLokasi.setVisibility(View.GONE);
            if (cart.getJumlahKeranjang() > 1) {
                buttonLokasi.setVisibility(View.GONE);
                layoutDelivery.setVisibility(View.GONE);
                layoutDeliveryInfo.setVisibility(View.VISIBLE);
            }
        } else {
            //pengiriman only
            usePengirimanCheck = true;
            // Any other flag pair falls here, including both flags being 0.
            buttonLokasi.setVisibility(View.GONE);
            layoutDelivery.setVisibility(View.GONE);
            layoutPengiriman.setVisibility(View.VISIBLE);
            isDelivery = false;
        }
        if (usePengirimanCheck) {
            // All three saved ids being 0 means no address has been saved, so a hint to save one
            // under the Akun menu is shown. The lists load either way.
            if (pengirimanPref.getProvinsi() == 0 && pengirimanPref.getKota() == 0 && pengirimanPref.getKecamatan() == 0) {
                Toast.makeText(PengirimanActivity.this, "Simpan alamat pengiriman di menu Akun terlebih dahulu agar tidak perlu mengisikan kembali", Toast.LENGTH_LONG).show();
            }
            // When the provinces arrive, setting the adapter and the saved selection fires the
            // province listener below, which starts GetCity. The same chain continues down to the
            // subdistricts.
            new GetProvince().execute();
            spinnerProvince.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Choosing the placeholder (id "0") clears the lower spinners instead of
                    // fetching, so no city or subdistrict list stays on screen without a province.
                    provincePosition = position;
                    provinsi = provinceItems.get(position).getProvince();
                    if (!provinceItems.get(position).getProvince_id().equals("0")) {
                        new GetCity().execute(provinceItems.get(position).getProvince_id());
                    } else {
                        spinnerCity.setAdapter(null);
                        spinnerKecamatan.setAdapter(null);
                        spinnerShipment.setAdapter(null);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            spinnerCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Same rule one level down: the city placeholder clears the subdistrict and
                    // shipment spinners, and a real city loads its subdistricts.
                    cityPosition = position;
                    kota = cityItems.get(position).getCity_name();
                    if (!cityItems.get(position).getCity_id().equals("0")) {
                        new GetKecamatan().execute(cityItems.get(position).getCity_id());
                    } else {
                        spinnerKecamatan.setAdapter(null);
                        spinnerShipment.setAdapter(null);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            spinnerKecamatan.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    subdistrictPosition = position;
                    // destination holds the subdistrict id sent as the order destination. next()
                    // reads it again from the spinner before sending.
                    destination = subdistrictItems.get(position).getSubdistrict_id();
                    kecamatan = subdistrictItems.get(position).getSubdistrict_name();
                    if (subdistrictItems.get(position).getSubdistrict_id().equals("0")) {
                        spinnerShipment.setAdapter(null);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            spinnerShipment.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Records the chosen shipment's fee and name. For courier orders next()
                    // replaces them with "" and "0".
                    ongkir_price = shipmentItems.get(position).getShipment_price();
                    ongkir_name = shipmentItems.get(position).getShipment_name();
                    shipmentPosition = position;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context for Calligraphy so the font set up in onCreate is applied to the
        // inflated views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Disables the next button while a lookup runs (true) and enables it again when it ends
     * (false). It does not count lookups, so whichever lookup finishes first enables the button
     * again.
     */
    public void setProgress(boolean s) {
        buttonNext.setEnabled(!s);
    }

    /**
     * Decides whether the form can be submitted. It also sets isDelivery, which next() relies on:
     * the checkbox chooses delivery, and delivery is forced on when it is the only mode enabled.
     * Courier orders need real rows in all three spinners, no list still loading, a name that is
     * neither empty nor a single space, a phone longer than 6 characters, an address longer than
     * 10, a postcode longer than 3, and both dropship fields when dropship is checked. Delivery
     * orders need only the name, the phone and a picked location.
     */
    public boolean isReady() {
        provincePosition = spinnerProvince.getSelectedItemPosition();
        cityPosition = spinnerCity.getSelectedItemPosition();
        subdistrictPosition = spinnerKecamatan.getSelectedItemPosition();
        if (!checkBoxDelivery.isChecked()) {
            isDelivery = false;
        } else {
            isDelivery = true;
        }

        if (useDelivery == 1 && usePengiriman == 0) {
            isDelivery = true;
        }
        if (!isDelivery) {
            // a spinner whose adapter was cleared reports -1; position 0 is always the placeholder
            if (provincePosition > 0 && cityPosition > 0 && subdistrictPosition > 0) {
                // The size checks protect the get calls below, which index these lists with the
                // spinner positions.
                if (provinceItems.size() > 0 && cityItems.size() > 0 && subdistrictItems.size() > 0) {
                    // A visible progress bar means that list is being replaced, so its spinner
                    // position may not yet match the list contents.
                    if (progressBarProvince.getVisibility() != View.VISIBLE && progressBarCity.getVisibility() != View.VISIBLE && progressBarKecamatan.getVisibility() != View.VISIBLE) {
                        if (!editTextNama.getText().toString().equals("") && !editTextNama.getText().toString().equals(" ")) {
                            // Length counts characters: "0812345" (7) passes and "081234" (6)
                            // fails.
                            if (editTextTelepon.getText().toString().length() > 6) {
                                if (editTextAlamat.getText().toString().length() > 10) {
                                    if (editTextKodepos.getText().toString().length() > 3) {
                                        // These id checks repeat the position checks on the data
                                        // itself, since placeholder rows always carry id "0".
                                        if (!provinceItems.get(provincePosition).getProvince_id().equals("0")) {
                                            if (!cityItems.get(cityPosition).getCity_id().equals("0")) {
                                                if (!subdistrictItems.get(subdistrictPosition).getSubdistrict_id().equals("0")) {

                                                    if (checkBoxDropship.isChecked()) {
                                                        if (editTextDropshipNama.getText().toString().length() < 1 || editTextDropshipKeterangan.getText().toString().length() < 1) {
                                                            return false;
                                                        } else {
                                                            return true;
                                                        }
                                                    } else {
                                                        return true;
                                                    }
                                                } else {
                                                    return false;
                                                }
                                            } else {
                                                return false;
                                            }
                                        } else {
                                            return false;
                                        }
                                    } else {
                                        return false;
                                    }
                                } else {
                                    return false;
                                }
                            } else {
                                return false;
                            }
                        } else {
                            return false;
                        }
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            if (editTextNama.getText().toString().equals("") || editTextNama.getText().toString().equals(" ")) {
                return false;
            }
            if (editTextTelepon.getText().toString().length() <= 6) {
                return false;
            }
            // The coordinates must come from the location picker. An empty value or "0" means none
            // was returned.
            if (latitude.equals("") || latitude.equals("0") || longitude.equals("") || longitude.equals("0") || alamat.equals("")) {
                return false;
            }
            return true;
        }
    }

    /**
     * Builds the order intent once isReady passes. Delivery orders put the word Delivery in the
     * region fields and courier name, send destination "0", and keep the fee from the location
     * picker. Courier orders read the region names and destination from the current spinner rows
     * and send an empty courier name with a fee of "0".
     */
    public void next() {
        if (isReady()) {
            if (isDelivery) {
                provincePosition = 0;
                cityPosition = 0;
                subdistrictPosition = 0;
                destination = "0";
                provinsi = "Delivery";
                kota = "Delivery";
                kecamatan = "Delivery";
                ongkir_name = "Delivery";
            } else {
                // Read from the current spinner positions, which isReady has just confirmed are
                // real rows in non-empty lists.
                destination = subdistrictItems.get(spinnerKecamatan.getSelectedItemPosition()).getSubdistrict_id();
                kecamatan = subdistrictItems.get(spinnerKecamatan.getSelectedItemPosition()).getSubdistrict_name();
                provinsi = provinceItems.get(spinnerProvince.getSelectedItemPosition()).getProvince();
                kota = cityItems.get(spinnerCity.getSelectedItemPosition()).getCity_name();
                ongkir_name = "";
                ongkir_price = "0";
            }
            // Dropship values are saved to PengirimanPref only when dropship is used, so the next
            // visit prefills them. When it is unchecked, "0" and empty strings are sent and the
            // saved values are left alone.
            if (checkBoxDropship.isChecked()) {
                dropship = "1";
                dropshipNama = editTextDropshipNama.getText().toString();
                dropshipKeterangan = editTextDropshipKeterangan.getText().toString();
                pengirimanPref.setDropshipNama(dropshipNama);
                pengirimanPref.setDropshipKeterangan(dropshipKeterangan);
            } else {
                dropship = "0";
                dropshipNama = "";
                dropshipKeterangan = "";
            }
            Intent intent = new Intent(this, OrderActivity.class);
            // The courier name and fee are each sent twice, as ongkir_name and kurir, and as
            // ongkir_price and ongkir.
            intent.putExtra("ongkir_name", ongkir_name);
            intent.putExtra("ongkir_price", ongkir_price);
            intent.putExtra("nama", editTextNama.getText().toString());
            intent.putExtra("telepon", editTextTelepon.getText().toString());
            // Delivery orders send the word Delivery instead of the typed address and postcode.
            // The address picked on the map goes under lokasi.
            if (isDelivery) {
                intent.putExtra("alamat", "Delivery");
                intent.putExtra("kodepos", "Delivery");
            } else {
                intent.putExtra("alamat", editTextAlamat.getText().toString());
                intent.putExtra("kodepos", editTextKodepos.getText().toString());
            }
            intent.putExtra("keterangan", editTextKeterangan.getText().toString());
            intent.putExtra("kecamatan", kecamatan);
            intent.putExtra("kota", kota);
            intent.putExtra("provinsi", provinsi);
            intent.putExtra("destination", destination);
            // The weight is sent as a string, for example 1 when the starting intent had no berat
            // extra.
            intent.putExtra("weight", String.valueOf(weight));
            intent.putExtra("kurir", ongkir_name);
            intent.putExtra("ongkir", ongkir_price);
            intent.putExtra("latitude", latitude);
            intent.putExtra("longitude", longitude);
            intent.putExtra("jarak", jarak);
            intent.putExtra("lokasi", alamat);
            // The voucher values from the starting intent are passed on unchanged, and are null
            // when they were absent.
            intent.putExtra("idvoucher", idvoucher);
            intent.putExtra("jenisvoucher", jenisvoucher);
            intent.putExtra("besarvoucher", besarvoucher);
            intent.putExtra("minimal", minimalvoucher);
            intent.putExtra("maksimal", maksimalvoucher);
            intent.putExtra("dropship", dropship);
            intent.putExtra("dropship_nama", dropshipNama);
            intent.putExtra("dropship_keterangan", dropshipKeterangan);
            startActivity(intent);
        } else {
            // Marks each text field that fails. The thresholds match isReady (phone above 6,
            // address above 10, postcode above 3), but they are checked in both modes, and the
            // name is flagged only when it is exactly empty.
            if (editTextNama.getText().toString().equals("")) {
                editTextNama.setError("Mohon isi nama penerima.");
            }
            if (editTextTelepon.getText().toString().length() <= 6) {
                editTextTelepon.setError("Mohon isi nomor telepon yang valid.");
            }
            if (editTextAlamat.getText().toString().length() <= 10) {
                editTextAlamat.setError("Mohon isi alamat yang valid.");
            }
            if (editTextKodepos.getText().toString().length() <= 3) {
                editTextKodepos.setError("Mohon isi kode pos yang valid.");
            }
            if (checkBoxDropship.isChecked()) {
                if (editTextDropshipNama.getText().toString().length() < 1
                        || editTextDropshipKeterangan.getText().toString().length() < 1) {
                    Toast.makeText(this, "Isikan nama dan keterangan jika menggunakan dropship.", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation closes the screen, and every menu item is reported as handled.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the location picker (code 102) with RESULT_OK (-1) are read, so
        // cancelling the picker keeps the previous location. The returned address also becomes the
        // button label.
        if (requestCode == 102) {
            if (resultCode == RESULT_OK) {
                alamat = data.getStringExtra("alamat");
                latitude = data.getStringExtra("latitude");
                longitude = data.getStringExtra("longitude");
                ongkir_name = data.getStringExtra("ongkir_name");
                ongkir_price = data.getStringExtra("ongkir_price");
                jarak = data.getStringExtra("jarak");
                buttonLokasi.setText(alamat);
            }
        }
    }

    /**
     * Fetches which modes are allowed for the shipment id in idpengiriman, behind a dialog that
     * cannot be cancelled. On success it overwrites usePengiriman and useDelivery and calls
     * setPengiriman. A failure message, or no response at all, shows a toast and closes the
     * screen.
     */
    class CheckPengiriman extends AsyncTask<String, String, JSONObject> {
        ProgressDialog progressDialog;
        JSONParser jsonParser = new JSONParser();

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(PengirimanActivity.this);
            progressDialog.setMessage("Mengambil data.");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... param) {
            try {
                // Sends the member's username, email and code from DataPref along with
                // idpengiriman. Any exception returns null, which onPostExecute treats as a
                // network error.
                HashMap<String, String> data = new HashMap<>();
                data.put("username", dataPref.getUsername());
                data.put("email", dataPref.getMemberEmail());
                data.put("kode", dataPref.getMemberKode());
                data.put("idpengiriman", idpengiriman);
                return jsonParser.makeHttpRequest("https://shop-backend.example/api/client_api_v2/check_shipment", "POST", data);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            // The dialog is dismissed first, so it never outlives the request whatever the
            // outcome.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (result != null) {
                try {
                    int success = result.getInt("success");
                    String message = result.getString("message");
                    if (success == 1) {
                        int pengiriman = result.getInt("pengiriman");
                        int delivery = result.getInt("delivery");
                        usePengiriman = pengiriman;
                        useDelivery = delivery;
                        setPengiriman();
                    } else {
                        showToast.Toast(message);
                        finish();
                    }
                } catch (JSONException e) {
                    // A malformed reply is only logged. The dialog is gone, but setPengiriman
                    // never runs, so the mode controls keep their layout defaults.
                    e.printStackTrace();
                }
            } else {
                showToast.ToastError();
                finish();
            }
        }
    }

    /**
     * Loads the shipment options for a username, subdistrict id and weight, passed as the three
     * parameters, into spinnerShipment. The placeholder "- Pilih Pengiriman -" with price "0"
     * comes first.
     */
    class GetShipment extends AsyncTask<String, String, JSONObject> {
        JSONParser jsonParser = new JSONParser();
        int success = 0;
        String message;

        @Override
        protected void onCancelled() {
            super.onCancelled();
            new GetShipment().execute(dataPref.getUsername(), subdistrictItems.get(subdistrictPosition).getSubdistrict_id(), String.valueOf(weight));
        }

        @Override
        protected void onPreExecute() {
            progressBarShipment.setVisibility(View.VISIBLE);
            setProgress(true);
        }

        @Override
        protected JSONObject doInBackground(String... param) {
            try {
                HashMap<String, String> data = new HashMap<>();
                data.put("username", param[0]);
                data.put("subdistrict_id", param[1]);
                data.put("weight", param[2]);
                JSONObject result = jsonParser.makeHttpRequest("https://shop-backend.example/api/client_api_v2/get_shipment_v2", "POST", data);
                if (result != null) {
                    return result;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            // The bar is hidden and the next button enabled before parsing, so a failed parse
            // still leaves the form usable.
            progressBarShipment.setVisibility(View.INVISIBLE);
            setProgress(false);
            if (result != null) {
                try {
                    success = result.getInt("success");
                    if (success == 1) {
                        shipmentItems = new ArrayList<>();
                        ShipmentItem shipmentItem1 = new ShipmentItem();
                        shipmentItem1.setShipment_name("- Pilih Pengiriman -");
                        shipmentItem1.setShipment_description("0");
                        shipmentItem1.setShipment_price("0");
                        shipmentItems.add(shipmentItem1);
                        JSONArray arrayShipment = result.getJSONArray("shipment");
                        for (int i = 0; i < arrayShipment.length(); i++) {
                            JSONObject object = arrayShipment.getJSONObject(i);
                            ShipmentItem shipmentItem = new ShipmentItem();
                            shipmentItem.setShipment_name(object.getString("shipment_name"));
                            shipmentItem.setShipment_description(object.getString("shipment_description"));
                            shipmentItem.setShipment_price(object.getString("shipment_price"));
                            shipmentItems.add(shipmentItem);
                        }
                        List<String> shipmentSpinner = new ArrayList<>();
                        for (int i = 0; i < shipmentItems.size(); i++) {
                            String shipmentPrice="";
                            if(!shipmentItems.get(i).getShipment_price().equals("0")){
                                shipmentPrice = " - " + rupiah.toRupiah(shipmentItems.get(i).getShipment_price());
                            }
                            String shipmentDescription = "";
                            if (shipmentItems.get(i).getShipment_description() != null && !shipmentItems.get(i).getShipment_description().equals("")) {
                                shipmentDescription = " (" + shipmentItems.get(i).getShipment_description() + ")";
                            }
                            if (shipmentItems.get(i).getShipment_name().equals("- Pilih Pengiriman -")
                                    || shipmentItems.get(i).getShipment_description().equals("0")) {
                                shipmentSpinner.add(shipmentItems.get(i).getShipment_name());
                            } else {
                                shipmentSpinner.add(shipmentItems.get(i).getShipment_name() + shipmentPrice + shipmentDescription);
                            }
                        }
                        // The adapter is built from shipmentItems itself, so the spinner position
                        // indexes shipmentItems directly in the selection listener.
                        SpinnerShipmentAdapter spinnerShipmentAdapter = new SpinnerShipmentAdapter(PengirimanActivity.this, shipmentItems);
                        spinnerShipment.setAdapter(spinnerShipmentAdapter);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // When no response arrives, the same request starts again for the subdistrict at
                // subdistrictPosition.
                new GetShipment().execute(dataPref.getUsername(), subdistrictItems.get(subdistrictPosition).getSubdistrict_id(), String.valueOf(weight));
            }
        }
    }

    /**
     * Loads the subdistricts for a city id and rebuilds subdistrictItems, with the placeholder "-
     * Pilih Kecamatan -" (id "0") first. Unlike the other lookups it does not disable the next
     * button, and it does nothing when no response arrives.
     */
    class GetKecamatan extends AsyncTask<String, String, JSONObject> {
        JSONParser jsonParser = new JSONParser();

        @Override
        protected void onPreExecute() {
            progressBarKecamatan.setVisibility(View.VISIBLE);
        }

        @Override
        protected JSONObject doInBackground(String... param) {
            try {
                HashMap<String, String> data = new HashMap<>();
                data.put("city", param[0]);
                JSONObject result = jsonParser.makeHttpRequest("https://shop-backend.example/api/client_api_v2/get_subdistrict", "GET", data);
                if (result != null) {
                    return result;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            progressBarKecamatan.setVisibility(View.INVISIBLE);
            if (result != null) {
                try {
                    // The new empty list is assigned before the response is read. If a key is
                    // missing, JSONException leaves subdistrictItems with only the placeholder
                    // while the spinner keeps its old adapter, and isReady's id checks then reject
                    // the form until a reload succeeds.
                    subdistrictItems = new ArrayList<>();
                    JSONObject rajaongkir = result.getJSONObject("rajaongkir");
                    SubdistrictItem subdistrictItem1 = new SubdistrictItem();
                    subdistrictItem1.setSubdistrict_id("0");
                    subdistrictItem1.setSubdistrict_name("- Pilih Kecamatan -");
                    subdistrictItems.add(subdistrictItem1);
                    JSONArray arrayResults = rajaongkir.getJSONArray("results");
                    for (int i = 0; i < arrayResults.length(); i++) {
                        JSONObject object = arrayResults.getJSONObject(i);
                        SubdistrictItem subdistrictItem = new SubdistrictItem();
                        subdistrictItem.setSubdistrict_id(object.getString("subdistrict_id"));
                        subdistrictItem.setSubdistrict_name(object.getString("subdistrict_name"));
                        subdistrictItem.setType(object.getString("type"));
                        subdistrictItems.add(subdistrictItem);
                    }
                    List<String> kecamatanSpinner = new ArrayList<>();
                    int kecamatanSelected = 0;
                    for (int i = 0; i < subdistrictItems.size(); i++) {
                        kecamatanSpinner.add(subdistrictItems.get(i).getSubdistrict_name());
                        // Parsing the placeholder's "0" gives 0, so with no saved subdistrict
                        // (prefKecamatan 0) row 0 stays selected. If a saved id such as 1574 sits
                        // at row 3, row 3 is chosen, and if ids repeat, the last match wins.
                        if (Integer.parseInt(subdistrictItems.get(i).getSubdistrict_id()) == prefKecamatan) {
                            kecamatanSelected = i;
                        }
                    }
                    ArrayAdapter<String> kecamatanAdapter = new ArrayAdapter<>(PengirimanActivity.this, android.R.layout.simple_spinner_item, kecamatanSpinner);
                    kecamatanAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinnerKecamatan.setAdapter(kecamatanAdapter);
                    // Only the first cascade restores the saved choice. Setting newSelection here,
                    // at the end of the chain, stops later province or city changes from jumping
                    // back to the saved rows.
                    if (!newSelection) {
                        spinnerKecamatan.setSelection(kecamatanSelected);
                    }
                    newSelection = true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Loads the cities for a province id and rebuilds cityItems with the placeholder "- Pilih
     * Kota/Kabupaten -" first. It disables the next button while it runs and starts again when no
     * response arrives.
     */
    class GetCity extends AsyncTask<String, String, JSONObject> {
        JSONParser jsonParser = new JSONParser();

        @Override
        protected void onPreExecute() {
            progressBarCity.setVisibility(View.VISIBLE);
            setProgress(true);
        }

        @Override
        protected JSONObject doInBackground(String... param) {
            try {
                HashMap<String, String> data = new HashMap<>();
                data.put("province", param[0]);
                JSONObject result = jsonParser.makeHttpRequest("https://shop-backend.example/api/client_api_v2/get_city", "GET", data);
                if (result != null) {
                    return result;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            progressBarCity.setVisibility(View.INVISIBLE);
            setProgress(false);
            if (result != null) {
                try {
                    cityItems = new ArrayList<>();
                    JSONObject rajaongkir = result.getJSONObject("rajaongkir");

                    CityItem cityItem1 = new CityItem();
                    cityItem1.setCity_id("0");
                    cityItem1.setCity_name("- Pilih Kota/Kabupaten -");
                    cityItems.add(cityItem1);
                    JSONArray arrayResults = rajaongkir.getJSONArray("results");
                    for (int i = 0; i < arrayResults.length(); i++) {
                        JSONObject object = arrayResults.getJSONObject(i);
                        CityItem cityItem = new CityItem();
                        cityItem.setCity_id(object.getString("city_id"));
                        cityItem.setCity_name(object.getString("city_name"));
                        cityItem.setType(object.getString("type"));
                        cityItems.add(cityItem);
                    }
                    List<String> citySpinner = new ArrayList<>();
                    int kotaSelected = 0;
                    for (int i = 0; i < cityItems.size(); i++) {
                        // Real cities show their type in parentheses, so a name "Bandung" with
                        // type "Kota" is shown as "Bandung (Kota)". The placeholder shows its bare
                        // name.
                        if (cityItems.get(i).getCity_id().equals("0")) {
                            citySpinner.add(cityItems.get(i).getCity_name());
                        } else {
                            citySpinner.add(cityItems.get(i).getCity_name() + " (" + cityItems.get(i).getType() + ")");
                        }
                        // Preselection works as in GetKecamatan: a saved city id of 0 matches only
                        // the placeholder, and otherwise the last row with the saved id wins.
                        if (Integer.parseInt(cityItems.get(i).getCity_id()) == prefKota) {
                            kotaSelected = i;
                        }
                    }
                    ArrayAdapter<String> cityAdapter = new ArrayAdapter<>(PengirimanActivity.this, android.R.layout.simple_spinner_item, citySpinner);
                    cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinnerCity.setAdapter(cityAdapter);
                    // Before the first subdistrict list arrives, selecting the saved city fires
                    // the city listener, which loads its subdistricts.
                    if (!newSelection) {
                        spinnerCity.setSelection(kotaSelected);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // When no response arrives, the request is retried with the province at
                // provincePosition when the retry starts.
                new GetCity().execute(provinceItems.get(provincePosition).getProvince_id());
            }
        }
    }

    /**
     * Loads the province list with an empty parameter map and rebuilds provinceItems, with the
     * placeholder "- Pilih Provinsi -" (id "0") first.
     */
    class GetProvince extends AsyncTask<String, String, JSONObject> {
        JSONParser jsonParser = new JSONParser();

        @Override
        protected void onPreExecute() {
            progressBarProvince.setVisibility(View.VISIBLE);
            setProgress(true);
        }

        @Override
        protected JSONObject doInBackground(String... param) {
            try {
                HashMap<String, String> data = new HashMap<>();
                JSONObject result = jsonParser.makeHttpRequest("https://shop-backend.example/api/client_api_v2/get_province", "POST", data);
                if (result != null) {
                    return result;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            progressBarProvince.setVisibility(View.INVISIBLE);
            setProgress(false);
            if (result != null) {
                try {
                    provinceItems = new ArrayList<>();
                    JSONObject rajaongkir = result.getJSONObject("rajaongkir");
                    ProvinceItem provinceItem1 = new ProvinceItem();
                    provinceItem1.setProvince_id("0");
                    provinceItem1.setProvince("- Pilih Provinsi -");
                    provinceItems.add(provinceItem1);
                    JSONArray arrayResults = rajaongkir.getJSONArray("results");
                    for (int i = 0; i < arrayResults.length(); i++) {
                        JSONObject object = arrayResults.getJSONObject(i);
                        ProvinceItem provinceItem = new ProvinceItem();
                        provinceItem.setProvince_id(object.getString("province_id"));
                        provinceItem.setProvince(object.getString("province"));
                        provinceItems.add(provinceItem);
                    }
                    List<String> provinceSpinner = new ArrayList<>();
                    int provinsiSelected = 0;
                    for (int i = 0; i < provinceItems.size(); i++) {
                        provinceSpinner.add(provinceItems.get(i).getProvince());
                        // Same preselection rule as the city and subdistrict lists, this time
                        // matched against prefProvinsi.
                        if (Integer.parseInt(provinceItems.get(i).getProvince_id()) == prefProvinsi) {
                            provinsiSelected = i;
                        }
                    }
                    ArrayAdapter<String> provinceAdapter = new ArrayAdapter<>(PengirimanActivity.this, android.R.layout.simple_spinner_item, provinceSpinner);
                    provinceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinnerProvince.setAdapter(provinceAdapter);
                    // Selecting the saved province fires spinnerProvince's listener, which starts
                    // GetCity and so the whole restore cascade.
                    if (!newSelection) {
                        spinnerProvince.setSelection(provinsiSelected);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // When no response arrives, the province load starts again with no parameters,
                // keeping the next button disabled meanwhile.
                new GetProvince().execute();
            }
        }
    }

}
