/*
 * Tests the app's pop-ups against a served share.json data set. Before each test, every key of the
 * first served config row is saved through ConfigsDataHelper and the stored Twitter token is
 * cleared, so tests start signed out. The share tests build a CouponDetailActivity around one
 * coupon with ID 9 and pick an item from its right-button menu. The server records tweets,
 * shortened links and downloads in tables that the assertions read. Other tests cover the download
 * dialog, the near-me contact card, a place's agenda and coupon pop-ups, the cart choice dialog
 * and the drawing size and colour pickers. forgetLocation clears the static location after each
 * test.
 */
package com.pribedor.placeapp.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.pribedor.placeapp.ServerTestCase;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pribedor.placeapp.activities.CartActivity;
import com.pribedor.placeapp.activities.CouponDetailActivity;
import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.activities.DrawImageActivity;
import com.pribedor.placeapp.activities.MapDirectionFragmentActivity;
import com.pribedor.placeapp.controls.db.CouponsTableAdapter;
import com.pribedor.placeapp.controls.db.PlaceEventsTableAdapter;
import com.pribedor.placeapp.fragments.NearMeFragment;
import com.pribedor.placeapp.fragments.PlaceDetailFragment;
import com.pribedor.placeapp.fragments.carts.CartsFragment;
import com.pribedor.placeapp.fragments.carts.CheckoutFragment;
import com.pribedor.placeapp.objects.Coupon;
import com.pribedor.placeapp.objects.Event;
import com.pribedor.placeapp.objects.IPair;
import com.pribedor.placeapp.objects.Place;
import com.pribedor.placeapp.utils.Commons;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.SharedPreferenceHelper;
import com.pribedor.placeapp.views.DrawImageView;
import com.pribedor.placeapp.views.TwitterLoginDialog;
import com.pribedor.placeapp.views.TwitterShareKitDialog;
import com.sollatra.cemacsf.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

import twitter4j.auth.AccessToken;

/**
 * The app-wide pop-ups: sharing, file download, contact card, place
 * agenda and coupons, "added to cart" choice and the drawing line size and colour.
 */
@RunWith(RobolectricTestRunner.class)
public class PopupJobsTest extends ServerTestCase {

    /**
     * The base class serves its tables from this data set name.
     */
    @Override
    protected String dataSet() {
        return "share.json";
    }

    /** The configs of the data set, as the launch stores them. */
    @Before
    public void configs() throws Exception {
        // Each config key becomes an IPair of name and value, in the order the JSON iterator
        // gives.
        ArrayList<IPair> pairs = new ArrayList<>();
        JSONObject configs = server.table("configs").get(0);
        for (Iterator<String> keys = configs.keys(); keys.hasNext(); ) {
            IPair pair = new IPair();
            pair.setFirstItem(keys.next());
            pair.setSecondItem(configs.get((String) pair.getFirstItem()));
            pairs.add(pair);
        }
        ConfigsDataHelper.getInstance(RuntimeEnvironment.getApplication()).saveAll(pairs);
        // Clears any token a previous test saved, so sharing to Twitter starts with the sign-in
        // dialog.
        SharedPreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).resetTwitterAccessToken();
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, such as fragment transactions and posted view
        // work.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static DashboardFragmentActivity dashboard() {
        // setup() takes the activity through create, start and resume, so its views and first
        // fragment exist.
        return Robolectric.buildActivity(DashboardFragmentActivity.class).setup().get();
    }

    private static Intent started(Activity activity, Class<?> expected) {
        // Consumes the next started intent; if none was started, getComponent throws a
        // NullPointerException.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    // ---------------- Share ----------------

    /** Opens the coupon's detail screen and picks a share item (2 Facebook, 3 Twitter). */
    private static CouponDetailActivity share(String photo, int item) {
        Coupon coupon = new Coupon();
        coupon.setID(9);
        coupon.setTitle("-10%");
        coupon.setText("On any drink");
        coupon.setPhoto(photo);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CouponDetailActivity.class)
                .putExtra("items", new ArrayList<>(Collections.singletonList(coupon))).putExtra("title", "Coupons");
        CouponDetailActivity activity = Robolectric.buildActivity(CouponDetailActivity.class, intent).setup().get();
        // The right nav button opens the share menu whose item index is chosen next.
        tap(activity.findViewById(R.id.nav_btn_right));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        return activity;
    }

    private static String clipboard() {
        // Reads the first item of the primary clip; with an empty clipboard getPrimaryClip returns
        // null and this throws.
        return ((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** Facebook's share page gets the coupon's picture link (else the app's link); the text goes to the clipboard. */
    @Test
    public void facebookSharesLinkAndCopiesText() {
        Activity activity = share("a.jpg", 2);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The Facebook share page gets the link in its "u" query parameter.
        assertEquals("http://fr.sharehost.example/upload/coupon/9/a.jpg", page.getData().getQueryParameter("u"));
        assertTrue(clipboard().startsWith("-10%\n"));
        assertTrue(clipboard().endsWith("On any drink\nhttp://app.example/share"));
        assertEquals("Copied Message to Clipboard", ShadowToast.getTextOfLatestToast());

        // With an empty photo name the app's share link is used instead of a picture link.
        activity = share("", 2);
        assertEquals("http://app.example/share", shadowOf(activity).getNextStartedActivity().getData().getQueryParameter("u"));
    }

    /** Twitter: the link is shortened, the user signs in (OAuth) and tweets. */
    @Test
    public void twitterSignsInAndTweetsShortLink() throws Exception {
        share(null, 3);
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof TwitterLoginDialog);
        // The login dialog's WebView is the first child of its content view.
        WebView page = (WebView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        // The served request token "rq1" appears in the authenticate page address.
        assertEquals(server.getUrl() + "/oauth/authenticate?oauth_token=rq1", shadowOf(page).getLastLoadedUrl());
        // Twitter's page sends the user back to the callback address once they allow the app.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://twitterapp.com?oauth_token=rq1&oauth_verifier=v1");

        // After the verifier is passed back, the token exchange runs and the tweet dialog replaces
        // the login one.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof TwitterShareKitDialog);
        tweet(ShadowDialog.getLatestDialog());
        // The server stores each posted status; trim drops surrounding whitespace before the
        // suffix check.
        String status = server.table("tweets").get(0).getString("status").trim();
        assertTrue(status, status.endsWith("On any drink\n" + server.getUrl() + "/s/1"));
        // The long URL sent for shortening is the app link, and the tweet carries the short form
        // /s/1.
        assertEquals("http://app.example/share", server.table("shortener").get(0).getString("longUrl"));
    }

    /** A user already signed in goes straight to the tweet. */
    @Test
    public void signedInUserTweetsStraightAway() throws Exception {
        // A stored access token lets the share skip the sign-in dialog.
        SharedPreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).setTwitterAccessToken(new AccessToken("ac1", "as1"));
        share(null, 3);
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof TwitterShareKitDialog);
        tweet(ShadowDialog.getLatestDialog());
        assertTrue(server.table("tweets").get(0).getString("status").trim().endsWith("\n" + server.getUrl() + "/s/1"));
    }

    /** A tweet that cannot reach Twitter (no network) is reported as failed, not as posted. */
    @Test
    public void tweetWithoutNetworkIsNotReportedPosted() throws Exception {
        SharedPreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).setTwitterAccessToken(new AccessToken("ac1", "as1"));
        share(null, 3);
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof TwitterShareKitDialog);
        // Same path to the tweet button as in tweet(): third child of the bar inside the dialog's
        // content.
        ViewGroup bar = (ViewGroup) ((ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        // The server is stopped before the tap, so the post cannot reach it.
        server.stop();
        // Clears earlier toasts so the count counts only the toast from this tap.
        ShadowToast.reset();
        tap(bar.getChildAt(2));
        waitUntil(() -> ShadowToast.shownToastCount() > 0);
        assertFalse("Posted to Twitter".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A coupon whose photo is in the image cache is tweeted as a story, with that picture. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void twitterTweetsStoryWithPicture() throws Exception {
        SharedPreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).setTwitterAccessToken(new AccessToken("ac1", "as1"));
        // Writes a 4×4 JPEG into the image loader's disc cache under the coupon's picture link.
        File cached = ImageLoader.getInstance().getDiscCache().get("http://fr.sharehost.example/upload/coupon/9/a.jpg");
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        share("a.jpg", 3);
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof TwitterShareKitDialog);
        tweet(ShadowDialog.getLatestDialog());
        // The uploaded media part is named after the cached file, showing that the cached picture
        // was sent.
        assertEquals(cached.getName(), server.table("tweets").get(0).getString("media[]"));
    }

    /** Checks the tweet text the dialog shows, presses its tweet button and waits for the confirmation. */
    private static void tweet(Dialog dialog) throws Exception {
        // The editable tweet text starts with the coupon title line "-10%".
        assertTrue(((EditText) dialog.findViewById(R.id.content)).getText().toString().startsWith("-10%\n"));
        ViewGroup bar = (ViewGroup) ((ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        tap(bar.getChildAt(2));
        // The wait ends only on the success toast, so a failed post makes the test time out.
        waitUntil(() -> "Posted to Twitter".equals(ShadowToast.getTextOfLatestToast()));
    }

    // ---------------- Download and open a file ----------------

    /** A store item's file is downloaded from the server and handed to a viewer app as a content: URI. */
    @Test
    public void downloadsFileAndOpensIt() throws Exception {
        // As on phones, the public folders are those of the external storage.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        DashboardFragmentActivity activity = dashboard();
        // Downloads directly, without showing the dialog first.
        new DownloadFileDialog(activity, "http://files.example/files/menu.pdf").performDownload();
        // peek leaves the intent queued for the next line to consume.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // The started intent carries the viewer intent in EXTRA_INTENT.
        Intent view = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The file is exposed through the app's file provider, not as a file: URI.
        assertEquals("content://com.sollatra.cemacsf.fileprovider/download/menu.pdf", view.getDataString());
        // The viewer gets read permission on the content URI through this flag.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The downloaded bytes land in the public Downloads folder under the file's name.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "menu.pdf");
        assertEquals("%PDF-1.1 menu\n", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
    }

    // ---------------- Contact card ----------------

    /** A near-me contact's card: dial its number, show it on the map or hand it to a GPS navigator. */
    @Test
    public void contactCardDialsAndShowsTheWay() throws Exception {
        // A set current location is needed for the near-me section; it is a static field, so
        // forgetLocation resets it.
        Commons.currentLocation = new LatLng(45.75, 4.85);
        DashboardFragmentActivity activity = dashboard();
        activity.openSection("80");
        idle();
        NearMeFragment nearMe = (NearMeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame_main);
        // The marker-to-contact map is private, so it is read by reflection and polled until
        // contacts arrive.
        Field field = NearMeFragment.class.getDeclaredField("mMarkerContactMap");
        field.setAccessible(true);
        Map<?, ?> markers = (Map<?, ?>) field.get(nearMe);
        waitUntil(() -> !markers.isEmpty());
        // The map calls this when the user taps the contact's marker.
        nearMe.onMarkerClick(new Marker((String) markers.keySet().iterator().next(), new MarkerOptions()));
        // The marker click shows the contact card as the latest dialog.
        Dialog card = ShadowDialog.getLatestDialog();
        assertEquals("Ann Lee", ((TextView) card.findViewById(R.id.tv_name)).getText().toString());

        // Lets the card finish its posted work before its buttons are tapped.
        idle();
        tap(card.findViewById(R.id.btn_call));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0400000000", dial.getDataString());

        tap(card.findViewById(R.id.btn_map));
        idle();
        // The positive button opens the in-app directions screen with the contact's address.
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        idle();
        assertEquals("1 Main Street Lyon", started(activity, MapDirectionFragmentActivity.class).getStringExtra("address"));
        tap(card.findViewById(R.id.btn_map));
        idle();
        // The negative button hands the address to a google.navigation intent instead.
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
        idle();
        assertEquals("google.navigation:q=1 Main Street Lyon", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    /**
     * Runs after every test, so no later test sees the location set above.
     */
    @After
    public void forgetLocation() {
        Commons.currentLocation = null;
    }

    // ---------------- Place agenda and coupons ----------------

    /** Opens a place's agenda (0) or coupons (1) pop-up from its detail page and gives its list. */
    private static ListView placePopup(DashboardFragmentActivity activity, long articleId, int button) {
        // Builds a bare Place with only an article ID and title and shows it through a new
        // PlaceDetailFragment.
        Place place = new Place();
        place.setArticleID(articleId);
        place.setTitle("Place " + articleId);
        PlaceDetailFragment detail = new PlaceDetailFragment();
        detail.setPlace(place);
        activity.setNewPage(detail);
        // Idling attaches the fragment, so getView is not null when the button is looked up.
        idle();
        // Button 0 opens the agenda; any other value opens the coupons.
        tap(detail.getView().findViewById(button == 0 ? R.id.btn_agenda : R.id.btn_coupon));
        return (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
    }

    private static String title(ListView list) {
        // The first adapter item is an Event for the agenda, otherwise it is cast to Coupon.
        Object item = list.getAdapter().getItem(0);
        return item instanceof Event ? ((Event) item).getTitle() : ((Coupon) item).getTitle();
    }

    /** Each place shows its own agenda and coupons; what is kept for one place is not shown or lost for another. */
    @Test
    public void placeShowsItsOwnAgendaAndCoupons() throws Exception {
        DashboardFragmentActivity activity = dashboard();
        ListView list = placePopup(activity, 100, 0);
        waitUntil(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 1);
        assertEquals("Concert", title(list));
        ListView coupons100 = placePopup(activity, 100, 1);
        waitUntil(() -> coupons100.getVisibility() == View.VISIBLE && coupons100.getAdapter().getCount() == 1);

        ListView agenda = placePopup(activity, 200, 0);
        // Right after place 200 opens, the agenda is empty, so place 100's events are not shown
        // for it while loading.
        assertEquals(0, agenda.getAdapter().getCount());
        waitUntil(() -> agenda.getVisibility() == View.VISIBLE && agenda.getAdapter().getCount() == 1);
        assertEquals("Market", title(agenda));
        ListView coupons = placePopup(activity, 200, 1);
        assertEquals(0, coupons.getAdapter().getCount());
        waitUntil(() -> coupons.getVisibility() == View.VISIBLE && coupons.getAdapter().getCount() == 1);
        assertEquals("2 for 1", title(coupons));

        // Place 100's event and coupon are still in the local tables after place 200's were
        // loaded.
        assertEquals("Concert", new PlaceEventsTableAdapter(activity).getEvents(100).get(0).getTitle());
        assertEquals("-10%", new CouponsTableAdapter(activity).getCoupons(100).get(0).getTitle());
    }

    // ---------------- "Added to cart" choice ----------------

    /** After adding an item: checkout opens the address page, edit shows the cart, continue stays on the screen. */
    @Test
    public void cartChoiceLeadsToCheckoutOrCart() {
        DashboardFragmentActivity activity = dashboard();
        CartAlertDialog choice = new CartAlertDialog(activity);
        choice.show();
        idle();
        // Checkout starts CartActivity with "_key_base_fragment" set to 1; 0 is only the default
        // when the extra is absent.
        tap(choice.findViewById(R.id.btn_checkout));
        Intent checkout = started(activity, CartActivity.class);
        assertEquals(1, checkout.getIntExtra("_key_base_fragment", 0));
        CartActivity cart = Robolectric.buildActivity(CartActivity.class, checkout).setup().get();
        idle();
        // Value 1 makes the cart screen open on the checkout fragment titled "Your Address".
        assertTrue(cart.getSupportFragmentManager().findFragmentById(R.id.frame_main) instanceof CheckoutFragment);
        assertEquals("Your Address", cart.getNavTitle());

        choice = new CartAlertDialog(activity);
        choice.show();
        idle();
        tap(choice.findViewById(R.id.btn_edit));
        idle();
        // Edit swaps the dashboard's main frame to the cart list in place, without starting an
        // activity.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_main) instanceof CartsFragment);
        assertEquals("Cart", activity.getNavTitle());

        choice = new CartAlertDialog(activity);
        choice.show();
        idle();
        tap(choice.findViewById(R.id.btn_continue));
        // Continue only dismisses the dialog; the dashboard stays open.
        assertFalse(choice.isShowing());
        assertFalse(activity.isFinishing());
    }

    // ---------------- Drawing line size and colour ----------------

    /** Picks row n of the line size or colour dialog opened by the button and confirms. */
    private static void choose(View button, int row) {
        // The picker dialog is the latest one; idling lays out its list so getChildAt can reach
        // the rows.
        tap(button);
        Dialog dialog = ShadowDialog.getLatestDialog();
        idle();
        ListView list = (ListView) dialog.findViewById(R.id.listView);
        // Rows are reached by child index, so only rows laid out on screen can be picked.
        tap(list.getChildAt(row).findViewById(R.id.checkbox));
        idle();
        // After the tap exactly one checkbox, the chosen row's, is checked.
        for (int i = 0; i < list.getChildCount(); i++)
            assertEquals(i == row, ((CompoundButton) list.getChildAt(i).findViewById(R.id.checkbox)).isChecked());
        tap(dialog.findViewById(R.id.btn_ok));
    }

    /** The chosen colour and size draw the next stroke. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void drawsWithChosenColourAndSize() throws Exception {
        // A blank 200×200 PNG in the cache dir serves as the picture to draw on.
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        DrawImageActivity activity = Robolectric.buildActivity(DrawImageActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(image))).setup().get();
        // The save button turns visible once the picture is loaded and drawing can start.
        waitUntil(() -> activity.findViewById(R.id.btn_save).getVisibility() == View.VISIBLE);
        // The size button has no id used here; it is the fifth child of the save button's parent.
        View sizeButton = ((ViewGroup) activity.findViewById(R.id.btn_save).getParent()).getChildAt(4);
        // Palette row 3 and size row 4 are expected to give pure blue and a 10 dp line.
        choose(activity.findViewById(R.id.btn_palette), 3);
        choose(sizeButton, 4);

        DrawImageView view = (DrawImageView) activity.findViewById(R.id.drawView);
        long now = SystemClock.uptimeMillis();
        // All three events share one timestamp; they draw a horizontal stroke at y = 50 from x =
        // 20 to x = 120.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 120, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 120, 50, 0));
        Bitmap drawn = view.getBitmap();
        // Counts blue pixels in column x = 70 for y from 30 to 69, a 40-pixel span across the
        // stroke.
        int blue = 0;
        for (int y = 30; y < 70; y++)
            blue += drawn.getPixel(70, y) == Color.BLUE ? 1 : 0;
        // The stroke should be 10 dp thick, for example 10 pixels at density 1 or 20 at density 2,
        // give or take one.
        assertEquals(10 * RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density, blue, 1);
    }
}
