/*
 * Robolectric tests for browsing: category pages, the all-products list, search with its history,
 * QR scanning and saving a product's QR image. Each test starts the app and opens a screen by
 * clicking and following the started intent. It reads the product grid through names, which keeps
 * only BarangItem entries so header cells do not shift the list. filterByPrice and sortBy drive
 * the filter dialog and the sort popup as a user would, and sortBy relies on findList to locate
 * the popup's list. Several checks cover paging: a page still loading when the list changes,
 * through a filter or a new search, must stay out of the new results.
 */
package com.obbedor.onlineshop;

import static com.obbedor.onlineshop.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.obbedor.onlineshop.activity.BarangActivity;
import com.obbedor.onlineshop.activity.CariActivity;
import com.obbedor.onlineshop.activity.KategoriActivity;
import com.obbedor.onlineshop.activity.MainFragmentActivity;
import com.obbedor.onlineshop.activity.QRScannerActivity;
import com.obbedor.onlineshop.activity.ShowQRActivity;
import com.obbedor.onlineshop.model.BarangItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

    /** The product names a product grid holds, in order, skipping header cells. */
    static List<String> names(GridView grid) {
        // Returns an empty list while the grid has no adapter, so waitFor can poll it before
        // loading ends.
        List<String> names = new ArrayList<>();
        Adapter adapter = grid.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Non-product items such as header cells are skipped, so the names keep product order
            // only.
            if (adapter.getItem(i) instanceof BarangItem) names.add(((BarangItem) adapter.getItem(i)).getNama());
        }
        return names;
    }

    /**
     * Opens the category at the grid position, then waits until its products load and the screen
     * settles.
     */
    static KategoriActivity openCategory(MainFragmentActivity home, int position) throws Exception {
        clickItem((GridView) home.findViewById(R.id.gridViewKategori), position);
        KategoriActivity kategori = (KategoriActivity) follow(home);
        GridView grid = kategori.findViewById(R.id.gridViewBarang);
        waitFor(() -> !names(grid).isEmpty());
        settle();
        return kategori;
    }

    @Test
    public void categoryShowsItsProductsAndSubCategoriesAndOpensAProduct() throws Exception {
        KategoriActivity kategori = openCategory(startApp(), 0);
        GridView grid = kategori.findViewById(R.id.gridViewBarang);
        assertEquals(Arrays.asList("Kaos Polos Putih", "Kaos Polos Hitam", "Kemeja Flanel"), names(grid));
        assertEquals("Pakaian", kategori.getSupportActionBar().getTitle().toString());
        GridView sub = kategori.findViewById(R.id.gridViewKategori);
        assertEquals(2, sub.getAdapter().getCount());

        // Two columns: the sub-category header fills positions 0 and 1.
        clickItem(grid, 3);
        // With the header at positions 0 and 1, position 2 is the first product and position 3 the
        // second, Kaos Polos Hitam.
        Intent barang = shadowOf(kategori).getNextStartedActivity();
        assertEquals(BarangActivity.class.getName(), barang.getComponent().getClassName());
        assertEquals("Kaos Polos Hitam", barang.getStringExtra("nama"));

        // The view button switches to one column, where the header takes only position 0, so
        // position 1 is the first product.
        kategori.findViewById(R.id.buttonView).performClick();
        settle();
        assertEquals(1, grid.getNumColumns());
        clickItem(grid, 1);
        assertEquals("Kaos Polos Putih", shadowOf(kategori).getNextStartedActivity().getStringExtra("nama"));
    }

    @Test
    public void allProductsPageOnAndFollowEachSortOrderAndThePriceFilter() throws Exception {
        MainFragmentActivity home = startApp();
        KategoriActivity kategori = (KategoriActivity) clickAndFollow(home, R.id.buttonAllProducts);
        GridView grid = kategori.findViewById(R.id.gridViewBarang);
        // The first page holds four products.
        waitFor(() -> names(grid).size() == 4);
        // A price bound past the int range still filters, and the next page that was loading when
        // the filter came is left out of the filtered list.
        scrollToEnd(grid);
        // 3000000000 is above Integer.MAX_VALUE, which is 2147483647.
        filterByPrice(kategori, "1000", "3000000000");
        settle();
        // Still four: the page that was loading when the filter came is not appended.
        assertEquals(4, names(grid).size());
        // Scrolling to the end of the first page loads the next one.
        grid.setSelection(grid.getAdapter().getCount() - 1);
        // The second page adds two, giving six.
        waitFor(() -> names(grid).size() == 6);

        // Each row pairs the label the sort button should show with the product expected first;
        // rows follow the menu order, so index i is also the menu item tapped.
        String[][] sorts = {{"Terbaru", "Jam Tangan Kayu"}, {"Termurah", "Topi Baseball"}, {"Termahal", "Jam Tangan Kayu"},
                {"Terlaris", "Topi Baseball"}, {"Alfabet A-Z", "Jam Tangan Kayu"}, {"Alfabet Z-A", "Topi Baseball"}};
        for (int i = 0; i < sorts.length; i++) {
            sortBy(kategori, i);
            // Copied to a final local so the lambda can capture it.
            final String first = sorts[i][1];
            waitFor(() -> !names(grid).isEmpty() && names(grid).get(0).equals(first));
            assertEquals(sorts[i][0], ((android.widget.Button) kategori.findViewById(R.id.buttonSort)).getText().toString());
        }

        filterByPrice(kategori, "40000", "130000");
        // Only the three shirts fall between 40000 and 130000.
        waitFor(() -> names(grid).size() == 3);
        assertTrue(names(grid).containsAll(Arrays.asList("Kaos Polos Hitam", "Kaos Polos Putih", "Kemeja Flanel")));

        // With the server out of reach a refresh is tried a few times, then the user is told.
        whileUnreachable("get_products", () -> pullToRefresh(kategori.findViewById(R.id.swipeRefreshLayoutGridViewBarang)));
    }

    @Test
    public void searchFindsProductsPagesOnAndKeepsTheHistory() throws Exception {
        MainFragmentActivity home = startApp();
        CariActivity cari = (CariActivity) clickAndFollow(home, R.id.textViewSearch);
        EditText query = cari.findViewById(R.id.editTextQuery);
        GridView grid = cari.findViewById(R.id.gridViewBarang);
        query.setText("kaos");
        // The search is triggered through the keyboard's search action.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The query kaos matches two products.
        waitFor(() -> names(grid).size() == 2);
        assertTrue(names(grid).containsAll(Arrays.asList("Kaos Polos Hitam", "Kaos Polos Putih")));

        query.setText("a");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> names(grid).size() == 4);
        // Selecting the last cell reaches the end of the grid, which loads the next page: four
        // becomes six.
        grid.setSelection(grid.getAdapter().getCount() - 1);
        waitFor(() -> names(grid).size() == 6);

        // A fresh search screen lists the history with the latest query first.
        CariActivity again = (CariActivity) clickAndFollow(home, R.id.textViewSearch);
        ListView history = again.findViewById(R.id.listViewSearchHistory);
        assertEquals("a", history.getAdapter().getItem(0));
        assertEquals("kaos", history.getAdapter().getItem(1));
        // Tapping the older entry runs that search again, giving the two kaos results.
        clickItem(history, 1);
        GridView again2 = again.findViewById(R.id.gridViewBarang);
        waitFor(() -> names(again2).size() == 2);

        // A page still loading when another search starts stays out of its results.
        EditText againQuery = again.findViewById(R.id.editTextQuery);
        againQuery.setText("a");
        againQuery.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> names(again2).size() == 4);
        // This starts loading the second page of the a results just before the kaos search
        // replaces them.
        scrollToEnd(again2);
        againQuery.setText("kaos");
        againQuery.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        // Only the two kaos results, without the second page of a.
        assertEquals(2, names(again2).size());
        // A tap on an old result while a pull to refresh reloads opens nothing.
        pullToRefresh(again.findViewById(R.id.swipeRefreshLayoutGridViewBarang));
        // Clicks position 1 of the old list while the refresh is under way; no product screen may
        // open.
        again2.performItemClick(null, 1, 1);
        assertNull(shadowOf(again).getNextStartedActivity());
        settle();
        // A price bound past the int range still filters.
        filterByPrice(again, "1000", "3000000000");
        waitFor(() -> names(again2).size() == 2);
    }

    /**
     * Opens the latest dialog after the filter button, types min and max as text and applies them.
     */
    static void filterByPrice(Activity activity, String min, String max) {
        activity.findViewById(R.id.buttonFilter).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        ((EditText) filter.findViewById(R.id.editTextMin)).setText(min);
        ((EditText) filter.findViewById(R.id.editTextMax)).setText(max);
        filter.findViewById(R.id.buttonApply).performClick();
    }

    /**
     * Makes the emulated device report a back-facing camera with id 0 and the camera features,
     * then opens the scanner from the search screen.
     */
    static QRScannerActivity openScanner(MainFragmentActivity home) throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(home.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(home.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        CariActivity cari = (CariActivity) clickAndFollow(home, R.id.textViewSearch);
        return (QRScannerActivity) clickAndFollow(cari, R.id.imageButtonQR);
    }

    @Test
    public void scanningAStoreProductLinkOpensTheProductAndAnythingElseJustCloses() throws Exception {
        MainFragmentActivity home = startApp();
        // Each pair is a scanned link and the product id it should open, or null when nothing
        // should start.
        String[][] codes = {{"https://productlink.example/produk/11.tokodemo", "11"}, {"https://tokodemo.storesite.example/p-12-kaos", "12"},
                {"http://tokodemo.shopzone.example/p-13-kemeja", "13"}, {"https://tokodemo.example/p-14-topi", "14"}, {"https://lain.example/p-15", null}};
        for (String[] code : codes) {
            QRScannerActivity scanner = openScanner(home);
            // The scan is delivered by calling the read callback directly, with no corner points.
            scanner.onQRCodeRead(code[0], new PointF[0]);
            Intent next = shadowOf(scanner).getNextStartedActivity();
            // The link is the assertion message, so a failure names the code that went wrong.
            assertEquals(code[0], code[1], next == null ? null : next.getStringExtra("idbarang"));
            // Whether a product opened or not, the scanner finishes.
            assertTrue(scanner.isFinishing());
        }
    }

    @Test
    public void productQrIsShownAndSaved() throws Exception {
        BarangActivity barang = ProductTest.openFromHome(startApp(), "Kemeja Flanel");
        ShowQRActivity qr = (ShowQRActivity) clickAndFollow(barang, R.id.buttonQR);
        qr.findViewById(R.id.buttonSave).performClick();
        DownloadManager downloads = (DownloadManager) qr.getSystemService(Context.DOWNLOAD_SERVICE);
        // Reads the last download request queued, which is the one the save button made.
        DownloadManager.Request request = shadowOf(downloads).getRequest(shadowOf(downloads).getRequestCount() - 1);
        assertEquals("https://os.appmaker.example/qr/files/new/qrlogoproduk.php?id=tokodemo&produk=13", shadowOf(request).getUri().toString());
        // The product id 13 from the URL also names the saved file.
        assertEquals("QR_13.jpg", shadowOf(request).getTitle().toString());
        assertEquals("Menyimpan gambar. Gambar disimpan di folder Gambar.", ShadowToast.getTextOfLatestToast());
    }

    /** Opens the sort menu and taps its item at the position, as a user does. */
    static void sortBy(Activity activity, int position) {
        // Settling after the click lets the popup show before it is fetched from the application
        // shadow.
        activity.findViewById(R.id.buttonSort).performClick();
        settle();
        PopupWindow window = shadowOf(activity.getApplication()).getLatestPopupWindow();
        clickItem(findList(window.getContentView()), position);
        settle();
    }

    /**
     * Searches the view tree depth first and returns the first ListView found, or null when there
     * is none.
     */
    static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
