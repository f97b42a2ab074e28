package com.obbedor.onlineshop;

import static com.obbedor.onlineshop.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.obbedor.onlineshop.activity.InfoActivity;
import com.obbedor.onlineshop.activity.MainFragmentActivity;
import com.obbedor.onlineshop.fragment.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void homeTabShowsTheStoresProductsAndCategories() throws Exception {
        MainFragmentActivity home = startApp();
        String screen = screen(home);
        assertTrue(screen, screen.contains("Kaos Polos Hitam") && screen.contains("Rp 50.000"));
        assertTrue(screen, screen.contains("Pakaian") && screen.contains("Aksesoris"));
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof HomeFragment);
        assertEquals("Toko Demo", home.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void infoMenuOfANonPremiumStoreOpensInfo() throws Exception {
        MainFragmentActivity home = startApp();
        Menu menu = shadowOf(home).getOptionsMenu();
        assertTrue(menu.findItem(R.id.action_info).isVisible());
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_info));
        Intent next = shadowOf(home).getNextStartedActivity();
        InfoActivity info = launch(InfoActivity.class, next);
        assertTrue(screen(info), screen(info).contains("Versi 4.68 (155)"));
    }

    @Test
    public void tabsShowOneFragmentEachAndOrdersSendGuestsToLogin() throws Exception {
        MainFragmentActivity home = startApp();
        AHBottomNavigation tabs = home.findViewById(R.id.bottom_navigation);
        for (int tab : new int[]{1, 4, 0}) {
            tabs.setCurrentItem(tab);
            settle();
            assertEquals(1, home.getSupportFragmentManager().getFragments().size());
        }
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof HomeFragment);
        tabs.setCurrentItem(3);
        assertEquals("com.obbedor.onlineshop.activity.LoginActivity", shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
