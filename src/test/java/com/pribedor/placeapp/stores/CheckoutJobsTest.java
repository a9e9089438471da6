/*
 * Tests the store checkout against store.json on the test server. The flow runs from the cart
 * section through CartActivity's address and recap pages to PayPal or no payment, and then the
 * confirmation page. fillCart writes two items and three cart additions to the local store tables
 * and opens the cart section. recap fills the address page only when nothing prefilled it, then
 * validates the recap, which sends the order. confirmation waits for the PaymentFragment and a
 * single validation row. Tests edit the server's configs and call loadConfigs so that the currency
 * or store type reach the app, and the dashboard field carries the activity between these helpers.
 */
package com.pribedor.placeapp.stores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Parcel;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.pribedor.placeapp.activities.CartActivity;
import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.activities.DashboardTestCase;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.db.StoreItemsTableAdapter;
import com.pribedor.placeapp.fragments.carts.PaymentFragment;
import com.pribedor.placeapp.objects.StoreItem;
import com.sollatra.cemacsf.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Checkout: the address, the recap and order, PayPal (unpaid, paid) or none, and the confirmation. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutJobsTest extends DashboardTestCase {

    /**
     * Names the data set file that DashboardTestCase uses for this class.
     */
    @Override
    protected String dataSet() {
        return "store.json";
    }

    /**
     * Set by fillCart and read by recap and confirmation, so fillCart must run first in each test.
     */
    private DashboardFragmentActivity dashboard;

    /** Two coffees and a tea in the cart; the cart section shows their totals. */
    private void fillCart() throws Exception {
        // Reads the server's configs into the app; tests that edit configs afterwards call
        // loadConfigs again.
        loadConfigs();
        StoreItemsTableAdapter items = new StoreItemsTableAdapter(app);
        // Coffee costs 2.5 and tea 2.0, each with a ShipFeed of 1, in store 10.
        for (Object[] row : new Object[][]{{101L, "Coffee", 2.5}, {102L, "Tea", 2.0}}) {
            StoreItem item = new StoreItem();
            item.setID((Long) row[0]);
            item.setTitle((String) row[1]);
            item.setPrice((Double) row[2]);
            item.setShipFeed(1);
            item.setStoreID(10);
            items.addStoreItem(item);
        }
        // Coffee is added twice, so it becomes one line with a quantity of two; the order later
        // has two lines, not three.
        items.addCart(101);
        items.addCart(101);
        items.addCart(102);
        dashboard = Robolectric.buildActivity(DashboardFragmentActivity.class).setup().get();
        dashboard.showCarts();
        idle();
        // 10.00 is 2 × 2.5 + 2.0 = 7.00 for the goods plus 3.00, which matches a ShipFeed of 1 on
        // each of the three units. The biscuit added later, with no ShipFeed set, adds only its
        // 0.99.
        assertEquals("Total: 10.00 EUR", ((TextView) dashboard.findViewById(R.id.tv_total)).getText().toString());
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Checkout opens one address page; a missing name is refused; the recap sends the order and its lines. */
    private CartActivity recap() throws Exception {
        while (shadowOf(dashboard).getNextStartedActivity() != null) ; // what earlier steps started
        tap(dashboard.findViewById(R.id.btn_checkout));
        CartActivity cart = StoreJobsTest.open(dashboard, CartActivity.class);
        assertNull(shadowOf(dashboard).getNextStartedActivity()); // one screen for the whole cart
        shadowOf(dashboard).getNextStartedActivityForResult();
        Spinner countries = (Spinner) cart.findViewById(R.id.spn_country);
        // Waits for the country list to load with its two entries before validating.
        waitUntil(() -> countries.getAdapter() != null && countries.getAdapter().getCount() == 2);
        // A saved address prefills the fields, as in hyphenatedEmailAndCents. Only an empty first
        // name leads to checking the refusal and typing in the address.
        if (((EditText) cart.findViewById(R.id.edt_first_name)).getText().length() == 0) {
            tap(cart.findViewById(R.id.btn_validate));
            assertEquals("Please input data!", ShadowToast.getTextOfLatestToast());
            type(cart, R.id.edt_first_name, "Ann");
            type(cart, R.id.edt_last_name, "Lee");
            type(cart, R.id.edt_address, "1 Main Street");
            type(cart, R.id.edt_zip, "69001");
            type(cart, R.id.edt_city, "Lyon");
            type(cart, R.id.edt_phone, "0400000000");
            type(cart, R.id.edt_email, "ann@mail.example");
        }
        // The first validate moves to the recap page; the second, below, confirms the recap and
        // sends the order.
        tap(cart.findViewById(R.id.btn_validate));
        idle();
        assertEquals("R\u00e9capitulatif", cart.getNavTitle());
        assertEquals("Ann Lee", ((TextView) cart.findViewById(R.id.tv_name)).getText().toString());
        tap(cart.findViewById(R.id.btn_validate));
        return cart;
    }

    private String confirmation() throws Exception {
        // Reaching the page is not enough; the wait also requires the single validation row the
        // server received.
        waitUntil(() -> page(dashboard) instanceof PaymentFragment && server.table("validations").size() == 1);
        TextView text = (TextView) page(dashboard).getView().findViewById(R.id.tv_title);
        // The title text is filled in after the page appears.
        waitUntil(() -> text.getText().length() > 0);
        return text.getText().toString();
    }

    /** PayPal, in the store's currency, answers unpaid: the cart stays; once the payment is approved the order is confirmed and the cart emptied. */
    @Test
    public void paysWithPayPal() throws Exception {
        fillCart();
        // The currency is switched to USD on the server after fillCart's first load, then
        // reloaded, so the PayPal payment must carry USD.
        server.table("configs").get(0).put("DeviseSigle", "USD");
        loadConfigs();
        CartActivity cart = recap();
        waitUntil(() -> shadowOf(cart).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult pay = shadowOf(cart).getNextStartedActivityForResult();
        assertEquals(PaymentActivity.class.getName(), pay.intent.getComponent().getClassName());
        // The currency is checked by writing the payment to a parcel and reading its second
        // string, which follows the amount.
        Parcel parcel = Parcel.obtain();
        ((PayPalPayment) pay.intent.getParcelableExtra(PaymentActivity.EXTRA_PAYMENT)).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        parcel.readString(); // the amount
        assertEquals("USD", parcel.readString());
        parcel.recycle();
        // The order and its two lines are sent before payment starts.
        assertEquals(2, server.table("commandItems").size());
        // The PaymentActivity is only created, and the result it sets is handed back to the cart
        // by hand.
        ActivityController<PaymentActivity> paypal = Robolectric.buildActivity(PaymentActivity.class, pay.intent).create();
        shadowOf(cart).receiveResult(pay.intent, shadowOf(paypal.get()).getResultCode(), shadowOf(paypal.get()).getResultIntent());
        assertTrue(cart.isFinishing());
        // Unpaid, the cart activity finishes but both local cart lines are kept.
        assertEquals(2, new StoreItemsTableAdapter(app).getCartStoreItems().size());

        // The next PaymentActivity approves, so this second checkout is paid.
        PaymentActivity.setNextPaymentApproved(true);
        // A second checkout places a second order, which is why command C2 and command id 2 appear
        // below.
        CartActivity again = recap();
        waitUntil(() -> shadowOf(again).peekNextStartedActivityForResult() != null);
        pay = shadowOf(again).getNextStartedActivityForResult();
        paypal = Robolectric.buildActivity(PaymentActivity.class, pay.intent).create();
        assertEquals(Activity.RESULT_OK, shadowOf(paypal.get()).getResultCode());
        shadowOf(again).receiveResult(pay.intent, Activity.RESULT_OK, shadowOf(paypal.get()).getResultIntent());
        assertEquals("Your command number C2\nhas been validated\n\nYou receive an email.", confirmation());
        JSONObject validation = server.table("validations").get(0);
        assertEquals("2", validation.getString("thecommandid"));
        // thepaypal holds the approved payment's reference, which contains PAY-.
        assertTrue(validation.getString("thepaypal").contains("PAY-"));
        // Only an approved payment empties the local cart.
        assertEquals(0, new StoreItemsTableAdapter(app).getCartStoreItems().size());
    }

    /** A store of type 11 orders without PayPal: the order is confirmed at once and the cart emptied. */
    @Test
    public void storeType11SkipsPayPal() throws Exception {
        // Set before fillCart so that its loadConfigs already sees store type 11.
        server.table("configs").get(0).put("AppStoreType", "11");
        fillCart();
        CartActivity cart = recap();
        assertEquals("Your command number C1\nhas been validated\n\nYou receive an email.", confirmation());
        // No payment screen was started for a result.
        assertNull(shadowOf(cart).getNextStartedActivityForResult());
        // The order is flagged as not a PayPal order.
        assertEquals("false", server.table("commands").get(0).getString("ispaypal"));
        assertEquals(0, new StoreItemsTableAdapter(app).getCartStoreItems().size());
    }

    /** A saved address whose email domain has a hyphen is taken; the cart and the recap show the totals with their cents. */
    @Test
    public void hyphenatedEmailAndCents() throws Exception {
        // The session's saved address prefills the address page, so recap skips the refusal check
        // and the typing.
        SessionManager session = new SessionManager(app);
        session.setAddCartFirstName("Ann");
        session.setAddCartLastName("Lee");
        session.setAddCartAddress("1 Main Street");
        session.setAddCartZip("69001");
        session.setAddCartCity("Lyon");
        session.setAddCartPhone("0400000000");
        session.setAddCartEmail("ann@mail-box.example");
        fillCart();
        StoreItemsTableAdapter items = new StoreItemsTableAdapter(app);
        StoreItem biscuit = new StoreItem();
        biscuit.setID(103);
        biscuit.setTitle("Biscuit");
        // With no ShipFeed set, the biscuit raises the 10.00 total by exactly 0.99.
        biscuit.setPrice(0.99);
        biscuit.setStoreID(10);
        items.addStoreItem(biscuit);
        items.addCart(103);
        // The cart section is shown again so that it redraws the total with the new item.
        dashboard.showCarts();
        idle();
        assertEquals("Total: 10.99 EUR", ((TextView) dashboard.findViewById(R.id.tv_total)).getText().toString());

        CartActivity cart = recap();
        // The recap prints its total with no space before the currency, unlike the cart section.
        assertEquals("Total: 10.99EUR", ((TextView) cart.findViewById(R.id.tv_total)).getText().toString());
        waitUntil(() -> server.table("commands").size() == 1);
        // The email with a hyphen in its domain reaches the order unchanged.
        assertEquals("ann@mail-box.example", server.table("commands").get(0).getString("theemail"));
    }
}
