/*
 * Hosts the shop's main screen: a five-tab bottom bar whose selections swap fragments into the
 * frame view, with a badge on the third tab showing how many items are in the cart. onCreate sets
 * the font, the status bar shade and the tabs, then selects tab 0 so the listener loads the home
 * fragment. The tab listener, onResume and the menu handler share one Cart for the item count, and
 * recreate it on demand if it is null. Back presses go through exitCheck, which needs two presses
 * within two seconds before the activity closes.
 */
package com.obbedor.onlineshop.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.aurelhubert.ahbottomnavigation.notification.AHNotification;
import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.app.DataPref;
import com.obbedor.onlineshop.fragment.AccountFragment;
import com.obbedor.onlineshop.fragment.CartFragment;
import com.obbedor.onlineshop.fragment.FavoriteFragment;
import com.obbedor.onlineshop.fragment.HomeFragment;
import com.obbedor.onlineshop.fragment.OrderFragment;
import com.obbedor.onlineshop.helper.Cart;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MainFragmentActivity extends AppCompatActivity {


    //Mencatat waktu tombol kembali ditekan pertama kali
    private long mBackPressed;

    //Waktu antara tombol back ditekan kurang dari interval ini akan langsung exit aplikasi
    private static final int TIME_INTERVAL = 2000; // 2 second

    DataPref dataPref;
    /**
     * Shared by the tab listener, the badge methods and the menu handler, and rebuilt lazily
     * wherever it is found null.
     */
    Cart cart;

    Fragment fragmentHome, fragmentFavorite, fragmentCart, fragmentOrder, fragmentAccount;
    AHBottomNavigation bottomNavigation;

    /**
     * Passed as the tag each time the order fragment is placed in the frame.
     */
    String TAG_ORDER_FRAGMENT = "fragment_order";
    String username;

    Boolean homeCreated,AccountCreated = homeCreated = false;
    /**
     * Updated only when a selection is accepted, so a refused order tab leaves the earlier
     * position here.
     */
    int previousPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Custom font
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.font_default))
                .setFontAttrId(R.attr.fontPath)
                .build()
        );
        // The font config above is set before the layout is inflated, so the inflated views pick
        // up the default font through the context wrapped in attachBaseContext.
        setContentView(R.layout.activity_main_fragment);
        dataPref = new DataPref(this);
        cart = new Cart(this);
        // Runs once per creation, before the tab selection at the end of onCreate first reads the
        // cart count.
        cart.migrateCart();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            // Mengubah warna status bar
            int colorStatusBar = Color.parseColor(dataPref.getColor());
            int colorR = Color.red(colorStatusBar);
            int colorG = Color.green(colorStatusBar);
            int colorB = Color.blue(colorStatusBar);
            // Each channel is scaled to 70% and truncated, so theme channels 255, 128, 64 give
            // 178, 89, 44 for a darker status bar.
            int darkColor = Color.rgb((int) (colorR * 0.7), (int) (colorG * 0.7), (int) (colorB * 0.7));
            Window window = getWindow();
            // The app only draws its own status bar colour while this flag is set.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(darkColor);
        }
        // Bottom navigation
        bottomNavigation = findViewById(R.id.bottom_navigation);
        bottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);

        bottomNavigation.setDefaultBackgroundColor(Color.WHITE);
         // The accent uses the undarkened theme colour, unlike the status bar above.
         bottomNavigation.setAccentColor(Color.parseColor(dataPref.getColor()));

         bottomNavigation.setUseElevation(true);

        username = dataPref.getUsername();

        /**
         * Home
         */
        fragmentHome = new HomeFragment();
        // Items are indexed in the order they are added: HomeFragment 0, FavoriteFragment 1,
        // CartFragment 2, OrderFragment 3, AccountFragment 4; the switch and the badge index 2
        // depend on this order.
        AHBottomNavigationItem itemHome = new AHBottomNavigationItem("Beranda", R.drawable.ic_home_black);
        bottomNavigation.addItem(itemHome);

        AHBottomNavigationItem itemFavorit = new AHBottomNavigationItem("Favorit", R.drawable.ic_favorite_border_black);
        bottomNavigation.addItem(itemFavorit);

        AHBottomNavigationItem itemKeranjang = new AHBottomNavigationItem("Keranjang", R.drawable.ic_shopping_cart_black);
        bottomNavigation.addItem(itemKeranjang);

        AHBottomNavigationItem itemPesanan = new AHBottomNavigationItem("Pesanan", R.drawable.ic_history_black);
        bottomNavigation.addItem(itemPesanan);

        AHBottomNavigationItem itemAkun = new AHBottomNavigationItem("Akun", R.drawable.ic_account_circle_black);
        bottomNavigation.addItem(itemAkun);

        bottomNavigation.setBehaviorTranslationEnabled(true);

        bottomNavigation.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {
            @Override
            public boolean onTabSelected(int position, boolean wasSelected) {
                // The badge is hidden while the cart tab is open and restored with the current
                // count on every other tab.
                if (position == 2){
                    hideCartNotification();
                }
                else {
                    showCartNotification();
                }
                switch (position) {
                    case 0:
                        // Home reuses the single instance built in onCreate; both branches run the
                        // same replace transaction.
                        if (!fragmentHome.isAdded()){
                            getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.frame, fragmentHome)
                                    .commit();
                        }
                        else {
                            getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.frame, fragmentHome)
                                    .commit();

                        }
                        break;

                    case 1 :

                        // A new instance is built on every visit, so isAdded() is false here and
                        // the fragment starts from fresh state each time.
                        fragmentFavorite = new FavoriteFragment();
                        if(!fragmentFavorite.isAdded()){
                            // Memasukan fragment ke dalam container
                            getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.frame, fragmentFavorite)
                                    .commit();
                        }
                        else {
                            getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.frame, fragmentFavorite)
                                    .commit();
                        }
                        break;

                    case 2 :
                        // Built anew on each visit, like every tab except home.
                        fragmentCart = new CartFragment();
                        if(!fragmentCart.isAdded()){
                            // Memasukan fragment ke dalam container
                            getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.frame, fragmentCart)
                                    .commit();
                        }
                        else {
                            getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.frame, fragmentCart)
                                    .commit();
                        }
                        break;
                    // The break sits inside the logged-in branch and the other branch returns, so
                    // control never falls through into case 4.
                    case 3 :
                        // Jika user sudah login
                        if (dataPref.isLoggedIn()){
                            fragmentOrder = new OrderFragment();
                            if(!fragmentOrder.isAdded()){
                                // Memasukan fragment ke dalam container
                                getSupportFragmentManager().beginTransaction()
                                        .replace(R.id.frame, fragmentOrder, TAG_ORDER_FRAGMENT)
                                        .commit();
                            }
                            else {
                                getSupportFragmentManager().beginTransaction()
                                        .replace(R.id.frame, fragmentOrder, TAG_ORDER_FRAGMENT)
                                        .commit();
                            }
                            break;
                        }
                        else {
                            // Without a login the user is sent to LoginActivity with extra "to"
                            // set to 1, and false is returned, so previousPosition is not updated.
                            Intent intent = new Intent(MainFragmentActivity.this, LoginActivity.class);
                            intent.putExtra("to", 1);
                            startActivity(intent);
                            return false;
                        }

                    case 4 :

                        // Built anew on each visit, so the fragment starts from fresh state.
                        fragmentAccount = new AccountFragment();

                        if(!fragmentAccount.isAdded()){

                            // Memasukan fragment ke dalam container
                            getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.frame, fragmentAccount)
                                    .commit();

                        }
                        else {
                            getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.frame, fragmentAccount)
                                    .commit();
                        }

                        break;


                }
                previousPosition = position;
                return true;
            }
        });

        // Called after the listener is attached, so selecting item 0 runs it and loads the home
        // fragment into the frame on start.
        bottomNavigation.setCurrentItem(0);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the context lets Calligraphy apply the configured default font to the views
        // this activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Resolves a colour resource id to its ARGB value through ContextCompat.
     */
    private int fetchColor(int color) {
        return ContextCompat.getColor(this, color);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The cart is recreated if missing so the count check below never hits a null reference.
        if (cart == null){
            cart = new Cart(this);
        }

        switch (item.getItemId()) {
            case R.id.action_cart:
                // The cart activity opens only when at least one item is in the cart; otherwise a
                // long toast is shown instead.
                if (cart.getJumlahBarang() > 0){
                    Intent intent = new Intent(MainFragmentActivity.this, KeranjangActivity.class);
                    startActivity(intent);
                }
                else {
                    Toast.makeText(this, "Keranjang belanja kosong", Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.action_info:

                Intent intent = new Intent(MainFragmentActivity.this, InfoActivity.class);
                startActivity(intent);

                break;


        }
        // True is returned for every item id, including ones not matched above.
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back presses never close the activity directly; exitCheck decides.
        exitCheck();
    }

    public void exitCheck(){
        // With a first press at 10000 ms, a second at 11500 exits since 12000 > 11500, while one
        // at 12500 shows the toast again and restarts the window.
        if(mBackPressed + TIME_INTERVAL > System.currentTimeMillis()){
            super.onBackPressed();
            return;
        }else {
            Toast.makeText(this, "Tekan kembali sekali lagi untuk keluar", Toast.LENGTH_LONG).show();
        }
        mBackPressed = System.currentTimeMillis();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the badge on every return to this screen, so cart changes made in other
        // activities show up.
        showCartNotification();
    }


    public void showCartNotification(){
        if (cart == null){
            cart = new Cart(this);
        }
        // A count of 3 shows "3" on tab index 2; zero or less sets an empty AHNotification, which
        // clears the badge.
        int jumlahBarang = cart.getJumlahBarang();
        if (jumlahBarang > 0){
            bottomNavigation.setNotification(String.valueOf(jumlahBarang), 2);
        }
        else {
            // Jumlah barang kurang dari 1
            bottomNavigation.setNotification(new AHNotification(), 2);
        }

    }

    public void hideCartNotification(){
        // Clears the badge on tab index 2 whatever the cart holds.
        bottomNavigation.setNotification(new AHNotification(), 2);
    }
}
