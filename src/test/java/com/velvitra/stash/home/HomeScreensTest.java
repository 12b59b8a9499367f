package com.velvitra.stash.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.velvitra.stash.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import unnamed.ModifiedTimeComparator;

@RunWith(RobolectricTestRunner.class)
public class HomeScreensTest {

    @Test
    public void grantGuideBackClosesTheGuide() {
        StoragePermissionGrantGuideActivity guide =
                Robolectric.setupActivity(StoragePermissionGrantGuideActivity.class);
        guide.findViewById(R.id.btnBack).performClick();
        assertTrue(guide.isFinishing());
    }

    @Test
    public void featureItemHidesEmptyTextsAndShowsOneStatusLabel() {
        StoragePermissionGrantGuideActivity host =
                Robolectric.setupActivity(StoragePermissionGrantGuideActivity.class);
        HomeFeatureItem item = new HomeFeatureItem(host);
        assertEquals(View.GONE, item.findViewById(R.id.title).getVisibility());
        item.setTitle("Fake PIN");
        assertEquals(View.VISIBLE, item.findViewById(R.id.title).getVisibility());
        // true shows text_on and hides text_off, so exactly one status label is visible.
        item.setStatusFeauture(true);
        assertEquals(View.VISIBLE, item.findViewById(R.id.text_on).getVisibility());
        assertEquals(View.GONE, item.findViewById(R.id.text_off).getVisibility());
    }

    @Test
    public void modifiedTimeComparatorOrdersOldestFirst() throws Exception {
        File dir = Files.createTempDirectory("mtc").toFile();
        File older = new File(dir, "a");
        File newer = new File(dir, "b");
        older.createNewFile();
        newer.createNewFile();
        // The two times are a million ms apart, far coarser than any file system's timestamp
        // granularity.
        older.setLastModified(1_000_000L);
        newer.setLastModified(2_000_000L);
        // The list starts newest first, so a correct sort must swap the two files.
        List<File> files = new ArrayList<>(Arrays.asList(newer, older));
        Collections.sort(files, new ModifiedTimeComparator<File>());
        assertEquals(Arrays.asList(older, newer), files);
    }
}
