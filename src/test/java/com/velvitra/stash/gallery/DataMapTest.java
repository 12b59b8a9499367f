package com.velvitra.stash.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import unnamed.DataMap;

/** The data map keeps the files left out by the free limit for a while (through its content provider). */
@RunWith(RobolectricTestRunner.class)
public class DataMapTest {

    @Test
    public void valuesRoundTripAreReplacedByKeyAndExpireAfterTheirLifetime() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ArrayList<String> later = new ArrayList<>(Arrays.asList("a.jpg", "b.mp4"));

        // The lifetime is in milliseconds. 60 s outlasts the test.
        DataMap.put(context, "files_later", later, 60_000L);
        assertEquals(later, DataMap.getObject(context, "files_later"));

        // The same key with no lifetime replaces the list with a string. An empty value reads back
        // as empty, not as missing.
        DataMap.put(context, "files_later", "");
        assertEquals("", DataMap.getString(context, "files_later"));

        DataMap.put(context, "short_lived", "x", 1_000L);
        assertEquals("x", DataMap.getString(context, "short_lived"));
        // Sleeps 100 ms past the 1 s lifetime, after which the entry reads as null.
        Thread.sleep(1_100L);
        assertNull(DataMap.getString(context, "short_lived"));
    }
}
