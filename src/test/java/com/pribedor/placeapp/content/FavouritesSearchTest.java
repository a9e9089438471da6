/*
 * Drives the dashboard's favourites section and its search box. Favourites are written straight
 * into the local tables through the fav table adapters, under the app code from SessionManager,
 * before the section is opened, so the list is built from them. The tests then read row titles
 * from freshly built adapter views, tap rows and follow the activity each tap starts. They use the
 * right navigation button for delete mode or sharing. Searches are typed into an EditText and
 * fired with the search editor action.
 */
package com.pribedor.placeapp.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pribedor.placeapp.activities.CouponDetailActivity;
import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.activities.FavouriteDetailActivity;
import com.pribedor.placeapp.activities.NewsActivity;
import com.pribedor.placeapp.activities.NewsDetailActivity;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.db.CouponsFavTableAdapter;
import com.pribedor.placeapp.controls.db.EventsFavTableAdapter;
import com.pribedor.placeapp.controls.db.NewsFavTableAdapter;
import com.pribedor.placeapp.controls.db.PicturesFavTableAdapter;
import com.pribedor.placeapp.controls.db.StoreItemsFavTableAdapter;
import com.pribedor.placeapp.controls.db.VideosFavTableAdapter;
import com.pribedor.placeapp.objects.Coupon;
import com.pribedor.placeapp.objects.Event;
import com.pribedor.placeapp.objects.MenuItem;
import com.pribedor.placeapp.objects.News;
import com.pribedor.placeapp.objects.Picture;
import com.pribedor.placeapp.objects.StoreItem;
import com.pribedor.placeapp.objects.Video;
import com.pribedor.placeapp.utils.SharedPreferenceHelper;
import com.pribedor.placeapp.views.TwitterShareKitDialog;
import com.sollatra.cemacsf.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import twitter4j.auth.AccessToken;

@RunWith(RobolectricTestRunner.class)
public class FavouritesSearchTest extends ContentTestCase {

    /**
     * The favourites section lists what was kept from stores, gallery, news, coupons and videos in
     * that order; a row opens its detail, and in delete mode a row tap removes the favourite.
     */
    @Test
    public void favouritesListOpensDetailsAndDeletes() throws Exception {
        // StoreId1 is set to 4 to match the store id given to the mug below. The three flags are
        // set to "true" for the areas whose favourites must be listed.
        JSONObject configs = server.table("configs").get(0).put("StoreId1", "4");
        for (String flag : new String[]{"PlaceIsShowMag", "PlaceIsGallery", "PlaceIsShowCoupon"})
            configs.put(flag, "true");
        // Every favourite below is stored under this code. The later getVideos(code) check reads
        // the video table back by the same code.
        String code = new SessionManager(app).getAppCode();
        StoreItem mug = new StoreItem();
        mug.setID(1);
        mug.setStoreID(4);
        mug.setTitle("Mug");
        new StoreItemsFavTableAdapter(app).addStoreItem(mug, code);
        Picture picture = new Picture();
        picture.setID(2);
        picture.setTitle("Harbour");
        new PicturesFavTableAdapter(app).addPicture(picture, code);
        keepNews(1, "Market opens");
        Coupon coupon = new Coupon();
        coupon.setID(3);
        coupon.setTitle("Ten off");
        new CouponsFavTableAdapter(app).addCoupon(coupon, code);
        Video video = new Video();
        video.setID(4);
        video.setTitle("By night");
        new VideosFavTableAdapter(app).addVideo(video, code);

        DashboardFragmentActivity dashboard = openSection(MenuItem.FAVOURITE);
        assertTrue(DashboardFragmentActivity.isFav);
        // One row per kept item. list() waits until the adapter holds exactly five.
        ListView list = list(dashboard, 5);
        assertEquals(Arrays.asList("Mug", "Harbour", "Market opens", "Ten off", "By night"), titles(list));
        // Row 3 is the coupon. The detail gets the whole list as the "items" extra and the tapped
        // index as "position", so the check indexes items by position to find the coupon shown.
        CouponDetailActivity detail = tapAndFollow(dashboard, list, 3, CouponDetailActivity.class);
        assertEquals("Ten off", ((Coupon) ((List<?>) detail.getIntent().getSerializableExtra("items")).get(detail.getIntent().getIntExtra("position", -1))).getTitle());

        tap(dashboard.findViewById(R.id.nav_btn_right)); // delete mode
        // shown() lays the screen out so that row 4, the video, has a real child view to tap. In
        // delete mode that tap removes the favourite instead of opening a detail.
        tap(shown(list, 4));
        assertEquals(0, new VideosFavTableAdapter(app).getVideos(code).size());
        // The same ListView's adapter drops to four rows, so the row leaves the screen as well as
        // the table.
        assertEquals(4, list.getAdapter().getCount());
    }

    /** With no favourites the section shows its empty text; a kept news opens the favourites' pager, which shares it. */
    @Test
    public void favouriteNewsPagesInTheFavouritesPager() throws Exception {
        // No favourites exist yet, so the section opens on its empty text.
        DashboardFragmentActivity dashboard = openSection(MenuItem.FAVOURITE);
        TextView empty = (TextView) page(dashboard).getView().findViewById(R.id.tv_nodata);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("Nothing", empty.getText().toString());

        keepNews(1, "Market opens");
        keepNews(2, "Road works");
        // The section is reopened after the two news are kept, so its page is rebuilt from the
        // table before list() waits for two rows.
        dashboard.openSection(String.valueOf(MenuItem.FAVOURITE));
        page(dashboard);
        // Row 1 is the second kept news, so the pager must open on page 1.
        FavouriteDetailActivity pager = tapAndFollow(dashboard, list(dashboard, 2), 1, FavouriteDetailActivity.class);
        ViewPager pages = (ViewPager) pager.findViewById(R.id.viewpager);
        assertEquals(1, pages.getCurrentItem());
        // The title is looked for among all built pages rather than at one child index.
        assertTrue(texts(pages, R.id.tv_news_title).contains("Road works"));
        // The right button in the pager opens the share choices as an alert dialog list. Item 0
        // starts an intent whose sms_body must begin with the current news' title.
        tap(pager.findViewById(R.id.nav_btn_right));
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0); // SMS
        assertTrue(shadowOf(pager).getNextStartedActivity().getStringExtra("sms_body").startsWith("Road works"));
    }

    /** A home event kept as a favourite, then kept again after a change, is listed once, as last kept. */
    @Test
    public void favouriteHomeEventIsListed() throws Exception {
        String code = new SessionManager(app).getAppCode();
        Event fair = new Event();
        fair.setID(31);
        fair.setTitle("Christmas fair");
        fair.setHome(true);
        new EventsFavTableAdapter(app).addEvent(fair, code);
        // The same event id 31 is added a second time with a changed title. A single row with the
        // second title shows that the second add replaced the first instead of adding a duplicate.
        fair.setTitle("Christmas market");
        new EventsFavTableAdapter(app).addEvent(fair, code);

        DashboardFragmentActivity dashboard = openSection(MenuItem.FAVOURITE);
        // list(dashboard, 1) waits for exactly one row, so a duplicate would make the count 2 and
        // never match.
        assertEquals(Arrays.asList("Christmas market"), titles(list(dashboard, 1)));
    }

    /** A kept news with a cached photo and a long title is tweeted with its text cut to fit. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void favouriteNewsWithLongTitleTweets() throws Exception {
        SharedPreferenceHelper.getInstance(app).setTwitterAccessToken(new AccessToken("ac1", "as1"));
        // The image loader's disc-cache file for the photo URL that news id 1 and photo n.jpg are
        // expected to give is filled with a real 4x4 JPEG, so the photo is found locally. The
        // NATIVE graphics mode on this test makes createBitmap and compress produce real image
        // data.
        File cached = ImageLoader.getInstance().getDiscCache().get("http://uploads.example/upload/news/1/n.jpg");
        // FileOutputStream cannot create a file whose folder is missing, so the cache folder is
        // made first.
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The expected tweet keeps the whole title and puts "..." on the next line instead of the
        // description "Fresh food", so the cut falls right after the title.
        String title = "The market on the main square opens every Saturday morning from December on, with fresh food from the farms of the valley";
        News news = new News();
        news.setID(1);
        news.setTitle(title);
        news.setDescription("Fresh food");
        news.setPhoto("n.jpg");
        new NewsFavTableAdapter(app).addNew(news, new SessionManager(app).getAppCode());

        DashboardFragmentActivity dashboard = openSection(MenuItem.FAVOURITE);
        page(dashboard);
        FavouriteDetailActivity pager = tapAndFollow(dashboard, list(dashboard, 1), 0, FavouriteDetailActivity.class);
        tap(pager.findViewById(R.id.nav_btn_right));
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 3, 3); // Twitter
        // The share dialog appears later, so the test polls until the latest dialog is the share
        // kit dialog before reading its content field.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof TwitterShareKitDialog);
        String tweet = ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.content)).getText().toString();
        // trim() drops surrounding whitespace, so only the title, the newline and the ellipsis are
        // compared.
        assertEquals(title + "\n...", tweet.trim());
    }

    /** The search box finds the stored news and opens it; a search that finds nothing leaves no category. */
    @Test
    public void searchOpensWhatItFindsOrNothing() throws Exception {
        DashboardFragmentActivity dashboard = openSection(MenuItem.NEWS);
        list(dashboard, 2); // the news section stores the news
        // The search runs over the news that the section has just stored. With only a news
        // matching "works", the result page hides its event button.
        search((EditText) dashboard.findViewById(R.id.edt_search), "works");
        View page = page(dashboard).getView();
        assertEquals("Search", title(dashboard));
        assertEquals(View.GONE, page.findViewById(R.id.btn_event).getVisibility());
        // The news button starts a NewsActivity with the single match. Its row 0 opens the news
        // detail pager.
        tap(page.findViewById(R.id.btn_news));
        NewsActivity found = follow(dashboard, NewsActivity.class);
        NewsDetailActivity detail = tapAndFollow(found, list(found, 1), 0, NewsDetailActivity.class);
        assertTrue(texts((ViewPager) detail.findViewById(R.id.viewpager), R.id.tv_news_title).contains("Road works"));

        // The second search is typed into the result page's own box. With no match, the news
        // button is hidden and the get-all button is shown instead.
        search((EditText) page.findViewById(R.id.edt_search), "nowhere");
        assertEquals(View.GONE, page.findViewById(R.id.btn_news).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.btn_getall_data).getVisibility());
    }

    /**
     * Stores a favourite news with only an id and a title under the current app code. Callers pass
     * different ids to get separate rows.
     */
    private void keepNews(long id, String title) {
        News news = new News();
        news.setID(id);
        news.setTitle(title);
        new NewsFavTableAdapter(app).addNew(news, new SessionManager(app).getAppCode());
    }

    /**
     * Fills the box and then calls onEditorAction with IME_ACTION_SEARCH, the action the
     * keyboard's search key sends, so the box's editor-action handling runs the search.
     */
    private static void search(EditText box, String text) {
        box.setText(text);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /**
     * Builds each row from the adapter instead of reading laid-out children, so every row's
     * tv_title is read even if it is off screen.
     */
    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_title)).getText().toString());
        return titles;
    }
}
