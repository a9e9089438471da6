package com.pribedor.placeapp.controls.db;

import static org.junit.Assert.assertEquals;

import com.pribedor.placeapp.objects.HomeTabItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class HomeTabItemTableAdapterTest {

    /** Internal home tiles are cached per home with their url, in position order. */
    @Test
    public void cachesTilesOfOneHomeInPositionOrder() {
        HomeTabItemTableAdapter adapter = new HomeTabItemTableAdapter(RuntimeEnvironment.getApplication());
        adapter.add(tile("b", 2, "http://b.example/"), 1);
        adapter.add(tile("a", 1, "http://a.example/"), 1);
        adapter.add(tile("c", 1, "http://c.example/"), 2);

        ArrayList<HomeTabItem> items = adapter.getAll(1);
        assertEquals(2, items.size());
        assertEquals("a", items.get(0).getId());
        assertEquals("b", items.get(1).getId());
    }

    private static HomeTabItem tile(String id, int position, String url) {
        HomeTabItem item = new HomeTabItem();
        item.setId(id);
        item.setPosition(position);
        item.setUrl(url);
        return item;
    }
}
