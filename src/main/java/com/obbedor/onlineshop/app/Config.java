/*
 * Holds the app's shared constants: server addresses, the key strings paired with them, a few
 * fixed values, and five integer codes. Every field is public static final and set from a literal
 * or a concatenation of other fields here. That makes each a compile-time constant, which Java
 * copies into every class that reads it, so changing a value means recompiling those classes too.
 * The class has no methods and no mutable state, so there is no call order to respect. The only
 * link between fields is that derived addresses are built from the base strings above them.
 */
package com.obbedor.onlineshop.app;

/**
 * Constants are read statically, as Config.NAME; nothing needs an instance. The fields are grouped
 * by prefix: URL_ for addresses, ONGKIR_ for one group of keys, CODE_ for integers, and TAG_,
 * ORDER_, PESANAN_, PENGIRIMAN_ and SHIPMENT_ for key strings. Many keys in different groups hold
 * the same text. Code that compares by value cannot tell them apart, and editing one does not
 * change the others.
 */
public class Config {

    /**
     * Stored as a String, so any comparison against it is textual unless the caller parses it. For
     * digit strings of equal length, text order matches numeric order: "12345678" sorts before
     * "12345679". A shorter string breaks this, since "9" sorts after "12345678".
     */
    public static final String NEW_VERSION = "20200319";

	//document package
    public static final String URL_BASE = "https://shop-backend.example/";
    /**
     * Every address built from URL_BASE follows it when it changes. URL_IMAGE is itself the prefix
     * for URL_BANNER, two levels down.
     */
    public static final String URL_IMAGE = URL_BASE + "gambar/";
    /**
     * Ends in "?", so whatever is appended becomes the query string; the appended text should
     * start with a parameter name, not another "?".
     */
    public static final String URL_IMAGE_QR_PRODUCT = URL_BASE + "qr/files/new/qrlogoproduk.php?";
    /**
     * Built on a separate host rather than from URL_BASE, so changing URL_BASE does not move it.
     * It ends with "kategori=", so the appended value is that parameter's value.
     */
    public static final String URL_IMAGE_CATEGORY = "https://media-cdn.example/gambar/kategori?kategori=";
    /**
     * These three storefront addresses share a host of their own and are written out in full. A
     * change of that host has to be made in each one.
     */
    public static final String URL_EXPORT_ORDER = "https://storefront.example/ekspor/pesanan";
    public static final String URL_RESET_PASSWORD = "https://storefront.example/reset/";
    public static final String URL_PRODUK_PREVIEW = "https://storefront.example/produk/";
    /**
     * Base for the data addresses below. Each of them ends in "/", so a name appended after it
     * lands inside that folder: URL_PRODUK resolves to URL_BASE + "data/produk/".
     */
    public static final String URL_DATA = URL_BASE + "data/";
    public static final String URL_TENTANG = URL_DATA + "tentang/";
    public static final String URL_HUBUNGI = URL_DATA + "hubungi/";
    /**
     * Two levels deep: URL_BASE + "gambar/" + "banner/". It sits under the image path, whereas
     * URL_BANNER_DESC sits under the data path, so the two can diverge.
     */
    public static final String URL_BANNER = URL_IMAGE + "banner/";
    public static final String URL_BANNER_DESC = URL_DATA + "banner/";
    public static final String URL_PRODUK = URL_DATA + "produk/";
    public static final String URL_PEMBAYARAN = URL_DATA + "pembayaran/";
    public static final String URL_PEMBERITAHUAN = URL_DATA + "pemberitahuan/";
    public static final String URL_WELCOME = URL_DATA + "welcome/";
    public static final String URL_POPUP = URL_DATA + "popup/";
    /**
     * Unlike the data addresses, this one has no trailing slash, so anything appended joins the
     * last path segment directly.
     */
    public static final String URL_RESI = URL_BASE + "cekresi/app";
    /**
     * Spelled out from URL_BASE instead of from URL_API_CLIENT. Its value today equals
     * URL_API_CLIENT + "status2", but it will not follow a change to URL_API_CLIENT or URL_API.
     */
    public static final String URL_STATUS = URL_BASE + "api/client_api_v2/status2";
    public static final String URL_MARKER = URL_DATA + "marker/";
    /**
     * This and the next address reuse the marker path with a fixed "tipe" parameter and end at
     * "idtoko=". The id the caller appends completes the query. URL_MARKER itself carries no
     * query.
     */
    public static final String URL_MARKER_CUSTOMER = URL_DATA + "marker/?tipe=customer&idtoko=";
    public static final String URL_MARKER_DRIVER = URL_DATA + "marker/?tipe=driver&idtoko=";

    //online api package
    public static final String URL_API = URL_BASE + "api/";
    /**
     * Prefix for the endpoint names below, which are appended with no leading slash.
     * URL_GET_PRODUCTS therefore resolves to URL_BASE + "api/client_api_v2/get_products". This
     * prefix must keep its trailing "/", or every name would fuse with the last segment.
     */
    public static final String URL_API_CLIENT = URL_API + "client_api_v2/";
    /**
     * Plain key strings, not addresses. ONGKIR_PROVINCE and ONGKIR_PROVINCE_NAME both hold
     * "province", so code that checks one by value also matches the other.
     */
    public static final String ONGKIR = "rajaongkir";
    public static final String ONGKIR_RESULTS = "results";
    public static final String ONGKIR_TYPE = "type";
    public static final String ONGKIR_CITY = "city";
    public static final String ONGKIR_CITY_NAME = "city_name";
    public static final String ONGKIR_CITY_ID = "city_id";
    public static final String ONGKIR_PROVINCE = "province";
    public static final String ONGKIR_PROVINCE_NAME = "province";
    public static final String ONGKIR_PROVINCE_ID = "province_id";
    public static final String ONGKIR_KECAMATAN_NAME = "subdistrict_name";
    public static final String ONGKIR_KECAMATAN_ID = "subdistrict_id";
    public static final String URL_CEKPREM = URL_API_CLIENT + "check_premium";
    public static final String URL_CHECK_VERSION = URL_API_CLIENT + "check_version";
    public static final String URL_UPLOAD_KONFIRMASI = URL_API_CLIENT + "upload_confirmation";
    public static final String URL_GET_PRODUCTS = URL_API_CLIENT + "get_products";
    public static final String URL_GET_PRODUCT = URL_API_CLIENT + "get_product";
    public static final String URL_SEARCH = URL_API_CLIENT + "search";
    public static final String URL_HISTORY = URL_API_CLIENT + "history";
    public static final String URL_GET_PESANAN = URL_API_CLIENT + "get_pesanan";
    public static final String URL_GET_PESANAN_LOCATION = URL_API_CLIENT + "get_pesanan_location";
    public static final String URL_GET_PESANAN_DETAIL = URL_API_CLIENT + "get_pesanan_detail";
    /**
     * The "_v2" suffix on this and some other endpoints is part of the path text. Moving to
     * another version means editing the string itself; no shared version value feeds it.
     */
    public static final String URL_GET_DISTANCE = URL_API_CLIENT + "get_distance_v2";
    public static final String URL_GET_STATUS = URL_API_CLIENT + "get_status";
    public static final String URL_MEMBER_LOGIN = URL_API_CLIENT + "member_login";
    public static final String URL_MEMBER_REGISTER = URL_API_CLIENT + "member_register";
    public static final String URL_MEMBER_GET_DATA = URL_API_CLIENT + "member_get_data";
    public static final String URL_MEMBER_SET_DATA = URL_API_CLIENT + "member_set_data";
    public static final String URL_MEMBER_SET_PWD = URL_API_CLIENT + "member_set_password";
    public static final String URL_MEMBER_SET_PENGIRIMAN = URL_API_CLIENT + "member_set_shipment";
    public static final String URL_MEMBER_CHECK_ADMIN = URL_API_CLIENT + "member_check_admin";
    public static final String URL_MEMBER_CHECK = URL_API_CLIENT + "member_check";
    public static final String URL_GET_TESTIMONI = URL_API_CLIENT + "get_testimoni";
    public static final String URL_GET_CHAT = URL_API_CLIENT + "get_chat";
    public static final String URL_SEND_CHAT = URL_API_CLIENT + "send_chat";
    public static final String URL_SUBMIT_TESTIMONI = URL_API_CLIENT + "submit_testimoni";
    public static final String URL_UPDATE_PROFILE_PICTURE = URL_API_CLIENT + "update_profile_picture";
    public static final String URL_GET_SHIPMENT = URL_API_CLIENT + "get_shipment_v2";
    public static final String URL_GET_SHIPMENT_LIST = URL_API_CLIENT + "get_shipment_list";
    public static final String URL_CHECK_STOCK = URL_API_CLIENT + "check_stock";
    public static final String URL_CHECK_SHIPMENT = URL_API_CLIENT + "check_shipment";
    public static final String URL_SUBMIT_ORDER = URL_API_CLIENT + "submit_order_v2";
    public static final String URL_GET_CITY = URL_API_CLIENT + "get_city";
    public static final String URL_GET_PROVINCE = URL_API_CLIENT + "get_province";
    public static final String URL_GET_KECAMATAN = URL_API_CLIENT + "get_subdistrict";
    public static final String URL_GET_FAVORITES = URL_API_CLIENT + "get_favorites";
    public static final String URL_GET_VOUCHER = URL_API_CLIENT + "get_voucher";
    public static final String URL_GET_ALL_VOUCHER = URL_API_CLIENT + "get_all_voucher";
    public static final String URL_TOPUP = URL_API_CLIENT + "topup";
    public static final String URL_GET_BALANCE_HISTORY = URL_API_CLIENT + "get_balance_history";
    public static final String URL_GET_MENU = URL_API_CLIENT + "get_menu";
    public static final String URL_GET_CATEGORIES = URL_API_CLIENT + "get_categories";
    public static final String URL_GET_LATEST_PRODUCTS = URL_API_CLIENT + "get_latest_products";
    public static final String URL_GET_ALL_PRODUCTS = URL_API_CLIENT + "get_all_products";
    public static final String URL_GET_BEST_SELLER_PRODUCTS = URL_API_CLIENT + "get_best_seller_products";
    public static final String URL_GET_FEATURED_PRODUCTS = URL_API_CLIENT + "get_featured_products";
    public static final String URL_GET_STORE = URL_API_CLIENT + "get_store";
    public static final String URL_GET_RECEIPT = URL_API_CLIENT + "get_receipt";
    public static final String URL_GET_PEMBERITAHUAN = URL_API_CLIENT + "get_notification";
    public static final String URL_CHECK_DELIVERY = URL_API_CLIENT + "check_delivery";
    public static final String URL_CHECK_STORE = URL_API_CLIENT + "check_store";
    /**
     * A third, independent host with its own base. The three addresses after it are derived from
     * this base, not from URL_BASE.
     */
    public static final String URL_EVOUCHER = "https://voucher-service.example/evoucher/";
    public static final String URL_EVOUCHER_DATA = URL_EVOUCHER + "data";
    public static final String URL_EVOUCHER_PULSA = URL_EVOUCHER + "pulsa";
    public static final String URL_EVOUCHER_LISTRIK = URL_EVOUCHER + "lisrik";

    //web app package
    static public final String URL_IMAGE_THUMBNAIL = "https://media-cdn.example/gambar/";

    //variabel konstanta
    static public final int CODE_CART_CHANGED = 101;
    static public final int CODE_GET_LOCATION = 102;
    static public final int CODE_REFRESH_PROFILE = 103;
    static public final int CODE_REFRESH = 104;
    static public final int CODE_SELECT_VOUCHER = 105;
    /**
     * Member keys start here. Several share text with keys further down: TAG_MEMBER_ALAMAT and
     * TAG_ALAMAT are both "alamat", TAG_MEMBER_KODE and TAG_KODE are both "kode", and
     * TAG_MEMBER_SALDO and TAG_SALDO are both "saldo".
     */
    static public final String TAG_ADMIN = "admin";
    static public final String TAG_MEMBER_TOKEN = "token";
    static public final String TAG_MEMBER_NAMA = "nama";
    static public final String TAG_MEMBER_ID = "idmember";
    static public final String TAG_MEMBER_KODE = "kode";
    static public final String TAG_MEMBER_PASSWORD = "password";
    static public final String TAG_MEMBER_TELEPON = "telepon";
    static public final String TAG_MEMBER_EMAIL = "email";
    static public final String TAG_MEMBER_ALAMAT = "alamat";
    static public final String TAG_KODE_PEMBAYARAN = "pembayaran_kode";
    static public final String TAG_MEMBER_SALDO = "saldo";
    static public final String TAG_MEMBER_PASSWORD_LAMA = "password_lama";
    static public final String TAG_MEMBER_PROFILE_PICTURE = "profile_picture";
    static public final String TAG_UPDATED_MESSAGE = "updated_message";
    /**
     * The first banner pair carries no digit, and numbering starts at 2 for the next. Code looping
     * over banners by index has to treat index 1 as "banner" rather than "banner1".
     */
    static public final String TAG_BANNER_ID = "bannerId";
    static public final String TAG_BANNER = "banner";
    static public final String TAG_BANNER_DESC = "banner_description";
    static public final String TAG_BANNER2 = "banner2";
    static public final String TAG_BANNER2_DESC = "banner2_description";
    static public final String TAG_BANNER3 = "banner3";
    static public final String TAG_BANNER3_DESC = "banner3_description";
    static public final String TAG_BANNER4 = "banner4";
    static public final String TAG_BANNER4_DESC = "banner4_description";
    static public final String TAG_BANNER5 = "banner5";
    static public final String TAG_BANNER5_DESC = "banner5_description";
    static public final String TAG_BANNER6 = "banner6";
    static public final String TAG_BANNER6_DESC = "banner6_description";
    static public final String TAG_BANNER7 = "banner7";
    static public final String TAG_BANNER7_DESC = "banner7_description";
    static public final String TAG_BANNER8 = "banner8";
    static public final String TAG_BANNER8_DESC = "banner8_description";
    static public final String TAG_BACKGROUND_COLOR = "bgcolor";
    static public final String TAG_WELCOME_MESSAGE = "welcome_message";
    static public final String TAG_TENTANG = "tentang";
    static public final String TAG_MENU = "menu";
    static public final String TAG_MENU_LINK = "menu_link";
    static public final String TAG_MENU_NAMA = "menu_nama";
    static public final String TAG_MENU_ICON = "menu_icon";
    static public final String TAG_MENU_PEMBAYARAN = "menu_pembayaran";
    static public final String TAG_MENU_PENGIRIMAN = "menu_pengiriman";
    static public final String TAG_MENU_KONFIRMASI = "menu_konfirmasi";
    static public final String TAG_WEBSITE = "website";
    static public final String TAG_FACEBOOK = "facebook";
    static public final String TAG_INSTAGRAM = "instagram";
    static public final String TAG_WA = "wa";
    static public final String TAG_EMAIL = "contact_email";
    static public final String TAG_LINE = "line";
    static public final String TAG_BBM = "bbm";
    static public final String TAG_TELEGRAM = "telegram";
    static public final String TAG_ID_KATEGORI = "idkategori";
    /**
     * TAG_NAMA_KATEGORI, TAG_NAMA_BARANG, TAG_MEMBER_NAMA, TAG_CHAT_NAMA, ORDER_NAMA and
     * PESANAN_NAMA all hold "nama", so they match one another by value.
     */
    static public final String TAG_NAMA_KATEGORI = "nama";
    static public final String TAG_KATEGORI = "kategori";
    static public final String TAG_KATEGORI_PILIHAN = "kategori_pilihan";
    static public final String TAG_KATEGORI_PILIHAN_ID = "kategori_pilihan_idkategori";
    static public final String TAG_KATEGORI_TERLARIS = "kategori_terlaris";
    static public final String TAG_KATEGORI_TERLARIS_ID = "kategori_terlaris_idkategori";
    static public final String TAG_KATEGORI_TERBARU = "kategori_terbaru";
    static public final String TAG_KATEGORI_JUMLAH_BARANG = "jumlah_barang";
    static public final String TAG_NAMA_BARANG = "nama";
    static public final String TAG_HARGA_BARANG = "harga";
    static public final String TAG_HARGA_LAMA = "harga_lama";
    static public final String TAG_GAMBAR_ID = "idgambar";
    /**
     * The image keys follow the same pattern as the banners: the first has no digit, then 2
     * through 5.
     */
    static public final String TAG_GAMBAR = "gambar";
    static public final String TAG_GAMBAR2 = "gambar2";
    static public final String TAG_GAMBAR3 = "gambar3";
    static public final String TAG_GAMBAR4 = "gambar4";
    static public final String TAG_GAMBAR5 = "gambar5";
    /**
     * Five numbered pairs, each a price key plus a matching key with the "_minimal" suffix. Every
     * pair shares its number, from 1 through 5.
     */
    static public final String TAG_HARGA_GROSIR1 = "harga_grosir1";
    static public final String TAG_HARGA_GROSIR1_MINIMAL = "harga_grosir1_minimal";
    static public final String TAG_HARGA_GROSIR2 = "harga_grosir2";
    static public final String TAG_HARGA_GROSIR2_MINIMAL = "harga_grosir2_minimal";
    static public final String TAG_HARGA_GROSIR3 = "harga_grosir3";
    static public final String TAG_HARGA_GROSIR3_MINIMAL = "harga_grosir3_minimal";
    static public final String TAG_HARGA_GROSIR4 = "harga_grosir4";
    static public final String TAG_HARGA_GROSIR4_MINIMAL = "harga_grosir4_minimal";
    static public final String TAG_HARGA_GROSIR5 = "harga_grosir5";
    static public final String TAG_HARGA_GROSIR5_MINIMAL = "harga_grosir5_minimal";
    static public final String TAG_QTY = "qty";
    static public final String TAG_VARIASI_ID = "variasi_id";
    static public final String TAG_JUMLAH_BARANG = "jumlah";
    static public final String TAG_DESKRIPSI_BARANG = "deskripsi";
    static public final String TAG_LINK = "link";
    static public final String TAG_URL = "url";
    static public final String TAG_HUBUNGI = "hubungi";
    static public final String TAG_TAMPIL_VOUCHER = "tampil";
    static public final String TAG_FROM_ORDER = "from_order";
    static public final String TAG_FROM_STATUS = "fromStatus";
    static public final String TAG_ID_BARANG = "idbarang";
    static public final String TAG_DILIHAT = "dilihat";
    static public final String TAG_BARANG_INFO = "info";
    static public final String TAG_BARANG_JUMLAH_MIN = "jumlah_min";
    static public final String TAG_BARANG_JUMLAH_TAMPIL = "jumlah_tampil";
    static public final String TAG_BARANG_CATATAN_NAMA = "catatan_nama";
    static public final String TAG_BARANG_CATATAN_TIPE = "catatan_tipe";
    static public final String TAG_BARANG_BELI_NAMA = "beli_nama";
    static public final String TAG_CAN_PRINT = "print";
    static public final String TAG_PREORDER = "preorder";
    static public final String TAG_KETERANGAN_PRODUK = "keterangan";
    static public final String TAG_USERNAME = "username";
    static public final String TAG_ALAMAT = "alamat";
    static public final String TAG_KOTA = "kota";
    static public final String TAG_JUDUL_TOKO = "judultoko";
    static public final String TAG_NAMA_TOKO = "namatoko";
    static public final String TAG_LINK_BUKALAPAK = "link_bukalapak";
    static public final String TAG_LINK_TOKOPEDIA = "link_tokopedia";
    static public final String TAG_LINK_SHOPEE = "link_shopee";
    static public final String TAG_BUNDLE = "bundle";
    static public final String TAG_DISKON = "diskon";

    /**
     * One-letter values, so they collide easily with any other single-letter key added later.
     */
    static public final String TAG_PAGE = "p";
    static public final String TAG_QUERY = "q";
    static public final String TAG_FILTER = "f";
    static public final String TAG_SORT = "s";
    /**
     * Six distinct sort values held as the strings "0" to "5", not as integers. Equality checks
     * must use String.equals, and a new option needs a string not already in this set.
     */
    static public final String TAG_SORT_TERBARU = "0";
    static public final String TAG_SORT_TERMURAH = "1";
    static public final String TAG_SORT_TERMAHAL = "2";
    static public final String TAG_SORT_TERLARIS = "3";
    static public final String TAG_SORT_ALFABET_AZ = "4";
    static public final String TAG_SORT_ALFABET_ZA = "5";
    static public final String TAG_FILTER_MIN = "min";
    static public final String TAG_FILTER_MAX = "max";

    /**
     * Two separate keys, not one flag with two values.
     */
    static public final String TAG_ERROR = "error";
    static public final String TAG_SUCCESS = "success";

    static public final String TAG_DATA = "data";

    /**
     * TAG_MESSAGE, TAG_CHAT_MESSAGE and ORDER_CONTACT_MESSAGE all hold "message", while
     * ORDER_MESSAGE is a different key.
     */
    static public final String TAG_MESSAGE = "message";
    static public final String TAG_UPDATE = "update";
    static public final String TAG_BARANG = "barang";

    static public final String TAG_CHAT = "chat";
    static public final String TAG_CHAT_ID = "idchat";
    static public final String TAG_CHAT_SENDER = "sender";
    static public final String TAG_CHAT_MESSAGE = "message";
    static public final String TAG_CHAT_TIME = "time";
    static public final String TAG_CHAT_ATTACHMENT = "chat_attachment";
    static public final String TAG_CHAT_TIME_SENT = "time_sent";
    static public final String TAG_CHAT_TIME_READ = "time_read";
    /**
     * Same text as TAG_UPDATED, which is declared further down.
     */
    static public final String TAG_CHAT_UPDATED = "updated";

    static public final String TAG_CHAT_ID_MEMBER = "idmember";
    static public final String TAG_CHAT_NAMA = "nama";
    static public final String TAG_CHAT_ID_PRODUK = "idbarang";
    static public final String TAG_CHAT_NAMA_PRODUK = "namabarang";

    static public final String TAG_FORCE_LOGIN = "force_login";

    static public final String TAG_TO_HOME = "to_home";

    /**
     * The value starts with a capital letter. Matching on it with String.equals is case-sensitive,
     * so "android" would not match.
     */
    static public final String TAG_WEBAPP_CONFIG = "Android";
    static public final String TAG_PAGES = "pages";

    static public final String TAG_VERSI = "versi";
    static public final String TAG_VERSION_ORDER = "order_version";
    /**
     * Paired with TAG_VERSION_ORDER above; the value is the string "2", not a number.
     */
    static public final String VALUE_VERSION_ORDER = "2";

    static public final String TAG_STATUS = "status";

    /**
     * An id of "0" placed alongside placeholder labels; the labels are display text, not keys.
     */
    static public final String TAG_DEFAULT_ID = "0";
    static public final String TAG_DEFAULT_PROVINSI = "- Pilih Provinsi -";
    static public final String TAG_DEFAULT_KOTA = "- Pilih Kota/Kabupaten -";
    static public final String TAG_DEFAULT_KECAMATAN = "- Pilih Kecamatan -";
    static public final String TAG_DEFAULT_PENGIRIMAN = "- Pilih Pengiriman -";

    static public final String TAG_PLACE_API_KEY = "place_api_key";

    static public final String TAG_NEED_CONFIRMATION = "konfirmasi";

    /**
     * TAG_LATITUDE, ORDER_LAT and PESANAN_LAT are all "latitude", and the longitude keys match the
     * same way. The min and max keys that follow are separate names for the two ends of each
     * coordinate range.
     */
    static public final String TAG_LATITUDE = "latitude";
    static public final String TAG_LONGITUDE = "longitude";
    static public final String TAG_LOKASI_LAT = "lokasi_lat";
    static public final String TAG_LOKASI_LON = "lokasi_lon";
    static public final String TAG_MIN_LAT = "min_lat";
    static public final String TAG_MAX_LAT = "max_lat";
    static public final String TAG_MIN_LON = "min_lon";
    static public final String TAG_MAX_LON = "max_lon";
    static public final String TAG_JARAK = "jarak";

    static public final String TAG_BERAT_BARANG = "berat";
    static public final String TAG_BERAT_TOTAL = "berat_total";
    static public final String TAG_WEIGHT = "weight";
    static public final String TAG_HARGA_TOTAL = "harga_total";

    static public final String TAG_VARIASI_POSITION = "variasi_position";
    static public final String TAG_VARIASI_NAMA = "variasi_nama";

    static public final String TAG_PEMBERITAHUAN = "pemberitahuan";
    static public final String TAG_PEMBERITAHUAN_ID = "idpemberitahuan";
    /**
     * The value is "username", the same as TAG_USERNAME and ORDER_USERNAME. Go by the value here,
     * not the field name.
     */
    static public final String TAG_PEMBERITAHUAN_ID_TOKO = "username";
    static public final String TAG_PEMBERITAHUAN_TITLE = "title";
    static public final String TAG_PEMBERITAHUAN_BODY = "body";
    /**
     * The same text as TAG_BARANG_INFO. Likewise, TAG_PEMBERITAHUAN_URL equals TAG_URL and
     * TAG_PEMBERITAHUAN_CHAT equals TAG_CHAT.
     */
    static public final String TAG_PEMBERITAHUAN_INFO = "info";
    static public final String TAG_PEMBERITAHUAN_ACTIVITY = "activity";
    static public final String TAG_PEMBERITAHUAN_PROSES = "proses";
    static public final String TAG_PEMBERITAHUAN_URL = "url";
    static public final String TAG_PEMBERITAHUAN_CHAT = "chat";
    static public final String TAG_PEMBERITAHUAN_LOKASI = "lokasi";

    static public final String TAG_ONGKIR_PRICE = "ongkir_price";
    static public final String TAG_ONGKIR_NAME = "ongkir_name";
    static public final String TAG_SHOW_VOUCHER = "show_voucher";
    static public final String TAG_USE_PLACE = "use_place";
    static public final String TAG_MENU_CHAT = "menu_chat";

    static public final String TAG_POPUP = "popup";
    static public final String TAG_POPUP_STATUS = "popup_status";
    static public final String TAG_POPUP_WAKTU = "popup_waktu";

    static public final String TAG_WAKTU = "waktu";
    static public final String TAG_RESI = "resi";

    static public final String TAG_VOUCHER = "voucher";
    static public final String SHIPMENT = "shipment";
    static public final String TAG_PACKAGE = "package";
    static public final String TAG_TO = "to";
    static public final String TAG_SMS = "sms";

    static public final String TAG_KODE = "kode";
    static public final String TAG_JENIS = "jenis";
    static public final String TAG_TOTAL = "total";
    static public final String TAG_SALDO = "saldo";

    static public final String TAG_STATISTIK = "statistik";
    static public final String TAG_TERJUAL = "terjual";

    static public final String TAG_SUBKATEGORI = "subkategori";
    static public final String TAG_MENU_KATEGORI = "menu_kategori";
    static public final String TAG_MENU_KATEGORI_LIST = "menu_kategori_list";

    static public final String TAG_UPDATED = "updated";
    static public final String TAG_TOKO_UPDATED = "toko_updated";
    static public final String TAG_BANNER_UPDATED = "banner_updated";

    static public final String TAG_EVOUCHER = "evoucher";
    static public final String TAG_KODE_VOUCHER = "kodevoucher";
    static public final String TAG_BESAR_VOUCHER = "besarvoucher";
    static public final String TAG_MAKSIMAL_VOUCHER = "maksimal";
    static public final String TAG_MINIMAL_VOUCHER = "minimal";
    static public final String TAG_ID_VOUCHER = "idvoucher";
    static public final String TAG_JENIS_VOUCHER = "jenisvoucher";
    static public final String TAG_JUDUL_VOUCHER = "judul";
    static public final String TAG_KETERANGAN_VOUCHER = "keterangan";
    static public final String TAG_VOUCHER_SELECT = "voucher_select";

    static public final String TAG_ID_PENGIRIMAN = "idpengiriman";
    static public final String TAG_PENGIRIMAN = "pengiriman";
    static public final String TAG_PEMBAYARAN = "pembayaran";
    static public final String TAG_DELIVERY_CASH = "pembayaran_delivery";

    /**
     * These keys carry no TAG_ prefix but are used like the others. All start with "pengiriman_",
     * which sets them apart from the plainer ORDER_ keys such as "alamat".
     */
    static public final String PENGIRIMAN_NAMA = "pengiriman_nama";
    static public final String PENGIRIMAN_TELEPON = "pengiriman_telepon";
    static public final String PENGIRIMAN_ALAMAT = "pengiriman_alamat";
    static public final String PENGIRIMAN_PROVINCE = "pengiriman_province";
    static public final String PENGIRIMAN_CITY = "pengiriman_city";
    static public final String PENGIRIMAN_SUBDISTRICT = "pengiriman_subdistrict";
    static public final String PENGIRIMAN_KODEPOS = "pengiriman_kodepos";

    static public final String TAG_PESANAN = "pesanan";

    static public final String TAG_DROPSHIP = "dropship";
    static public final String TAG_DROPSHIP_NAMA = "dropship_nama";
    static public final String TAG_DROPSHIP_KETERANGAN = "dropship_keterangan";

    /**
     * Ten numbered pairs, 1 to 10, each a name key and a quantity key with the same number. A loop
     * over them must stop at 10, since no eleventh pair exists.
     */
    static public final String TAG_VARIASI1_NAMA = "variasi1_nama";
    static public final String TAG_VARIASI1_JUMLAH = "variasi1_jumlah";
    static public final String TAG_VARIASI2_NAMA = "variasi2_nama";
    static public final String TAG_VARIASI2_JUMLAH = "variasi2_jumlah";
    static public final String TAG_VARIASI3_NAMA = "variasi3_nama";
    static public final String TAG_VARIASI3_JUMLAH = "variasi3_jumlah";
    static public final String TAG_VARIASI4_NAMA = "variasi4_nama";
    static public final String TAG_VARIASI4_JUMLAH = "variasi4_jumlah";
    static public final String TAG_VARIASI5_NAMA = "variasi5_nama";
    static public final String TAG_VARIASI5_JUMLAH = "variasi5_jumlah";
    static public final String TAG_VARIASI6_NAMA = "variasi6_nama";
    static public final String TAG_VARIASI6_JUMLAH = "variasi6_jumlah";
    static public final String TAG_VARIASI7_NAMA = "variasi7_nama";
    static public final String TAG_VARIASI7_JUMLAH = "variasi7_jumlah";
    static public final String TAG_VARIASI8_NAMA = "variasi8_nama";
    static public final String TAG_VARIASI8_JUMLAH = "variasi8_jumlah";
    static public final String TAG_VARIASI9_NAMA = "variasi9_nama";
    static public final String TAG_VARIASI9_JUMLAH = "variasi9_jumlah";
    static public final String TAG_VARIASI10_NAMA = "variasi10_nama";
    static public final String TAG_VARIASI10_JUMLAH = "variasi10_jumlah";

    /**
     * ORDER_DATA equals TAG_DATA. ORDER_KODE equals PESANAN_KODE ("kodepesanan"), and ORDER_KURIR,
     * ORDER_ONGKIR and ORDER_ALAMAT match their PESANAN_ counterparts by value.
     */
    static public final String ORDER_DATA = "data";
    static public final String ORDER_CONTACT = "contact";
    static public final String ORDER_CONTACT_MESSAGE = "message";
    static public final String ORDER_LAT = "latitude";
    static public final String ORDER_LON = "longitude";
    static public final String ORDER_LOKASI = "lokasi";
    static public final String ORDER_JARAK = "jarak";
    static public final String ORDER_ALAMAT = "alamat";
    static public final String ORDER_KECAMATAN = "kecamatan";
    static public final String ORDER_KOTA = "kota";
    static public final String ORDER_PROVINSI = "provinsi";
    static public final String ORDER_KETERANGAN = "keterangan";
    static public final String ORDER_KODE_POS = "kodepos";
    static public final String ORDER_NAMA = "nama";
    static public final String ORDER_TELEPON = "telepon";
    static public final String ORDER_DESTINATION = "destination";
    static public final String ORDER_WEIGHT = "weight";
    static public final String ORDER_USERNAME = "username";
    static public final String ORDER_KURIR = "kurir";
    static public final String ORDER_TOTAL_BAYAR = "totalbayar";
    static public final String ORDER_MESSAGE = "messagepesanan";
    static public final String ORDER_KODE = "kodepesanan";
    static public final String ORDER_ONGKIR = "ongkir";

    /**
     * Most keys in this group repeat text found in the ORDER_ or TAG_ groups. PESANAN_STATUS
     * equals TAG_STATUS, and PESANAN_KONFIRMASI equals TAG_NEED_CONFIRMATION.
     */
    static public final String PESANAN_ID = "idpesanan";
    static public final String PESANAN_KODE = "kodepesanan";
    static public final String PESANAN_STATUS = "status";
    static public final String PESANAN_KONFIRMASI = "konfirmasi";
    static public final String PESANAN_STRUK = "struk";
    static public final String PESANAN_LOKASI = "lokasi";
    static public final String PESANAN_JARAK = "jarak";
    static public final String PESANAN_ALAMAT = "alamat";
    static public final String PESANAN_KECAMATAN = "kecamatan";
    static public final String PESANAN_KOTA = "kota";
    static public final String PESANAN_PROVINSI = "provinsi";
    static public final String PESANAN_KODEPOS = "kodepos";
    static public final String PESANAN_BERAT = "berat";
    static public final String PESANAN_KURIR = "kurir";
    static public final String PESANAN_ONGKIR = "ongkir";
    static public final String PESANAN_TOTAL = "total";
    static public final String PESANAN_KODE_PEMBAYARAN = "kodepembayaran";
    static public final String PESANAN_SALDO = "saldo";
    static public final String PESANAN_STATUS_TITLE = "status_title";
    static public final String PESANAN_WAKTU = "waktu";
    static public final String PESANAN_NAMA = "nama";
    static public final String PESANAN_TELEPON = "telepon";
    static public final String PESANAN_KETERANGAN = "keterangan";
    static public final String PESANAN_RESI = "resi";
    static public final String PESANAN_TIPE = "tipe";
    static public final String PESANAN_VOUCHER = "voucher";
    static public final String PESANAN_DISKON = "diskon";
    static public final String PESANAN_PREORDER = "preorder";
    static public final String PESANAN_TESTIMONI = "testimoni";

    static public final String PESANAN_DROPSHIP = "dropship";
    static public final String PESANAN_DROPSHIP_NAMA = "dropship_nama";
    static public final String PESANAN_DROPSHIP_KETERANGAN = "dropship_keterangan";

    static public final String PESANAN_LAT = "latitude";
    static public final String PESANAN_LON = "longitude";

    /**
     * Separate from PESANAN_LAT and PESANAN_LON: these two carry a "driver_" prefix, so the two
     * positions never share a key.
     */
    static public final String PESANAN_DRIVER_LAT = "driver_latitude";
    static public final String PESANAN_DRIVER_LON = "driver_longitude";

    static public final String PESANAN_ITEM = "pesanan_item";
    static public final String PESANAN_RATING = "rating";
    static public final String PESANAN_REVIEW = "review";
    static public final String PESANAN_REVIEW_REPLY = "review_reply";
    static public final String PESANAN_REVIEW_WAKTU = "review_waktu";
    static public final String PESANAN_KETERANGAN_SELLER = "keteranganseller";

    /**
     * The SHIPMENT_ keys, like SHIPMENT above, have no TAG_ prefix. They share the "shipment_"
     * start but are otherwise unrelated to the "shipment" value of SHIPMENT.
     */
    static public final String TAG_DELIVERY = "delivery";
    static public final String SHIPMENT_NAME = "shipment_name";
    static public final String SHIPMENT_DESCRIPTION = "shipment_description";
    static public final String SHIPMENT_PRICE = "shipment_price";

    static public final String TAG_COLOR = "color";

}
