/*
 * Tests ServerSetting.apply: with its system property set, a URL takes that property's scheme,
 * host and port but keeps its path and query; when the property is unset, the URL passes through
 * unchanged.
 */
package com.pribedor.placeapp.utils;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

public class ServerSettingTest {

    /**
     * Captured when the test instance is built, before any test changes the property, so restore
     * puts back the outside value.
     */
    private final String saved = System.getProperty(ServerSetting.PROPERTY);

    @After
    public void restore() {
        if (saved == null) {
            System.clearProperty(ServerSetting.PROPERTY);
        } else {
            System.setProperty(ServerSetting.PROPERTY, saved);
        }
    }

    @Test
    public void rewritesSchemeHostAndPortKeepingPathAndQuery() {
        System.setProperty(ServerSetting.PROPERTY, "http://127.0.0.1:8765");
        assertEquals("http://127.0.0.1:8765/a/b.asmx?x=1&y=2",
                ServerSetting.apply("https://ws.example:443/a/b.asmx?x=1&y=2"));
        // A URL with no path comes back ending in "/".
        assertEquals("http://127.0.0.1:8765/", ServerSetting.apply("https://ws.example"));
    }

    @Test
    public void leavesUrlAloneWhenUnset() {
        System.clearProperty(ServerSetting.PROPERTY);
        assertEquals("https://ws.example/a?x=1", ServerSetting.apply("https://ws.example/a?x=1"));
    }
}
