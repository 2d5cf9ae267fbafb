/*
 * Tests the image gallery flow. Gallery.showSmallImages starts StorageGalleryActivity with three
 * ImageItems, and its grid holds one cell per image. Tapping the second cell opens a GalleryView
 * whose pager shows that image. The back button then finishes the screen and returns the image
 * list under gallery_images.
 */
package ctrip.android.view.gallery;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

import ctrip.business.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    /**
     * The GalleryView is added to the container at run time, so it is found by type among the
     * container's direct children only; null if there is none.
     */
    private static GalleryView galleryView(ViewGroup container) {
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof GalleryView) {
                return (GalleryView) container.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void smallImagesOpenTheGridAndATapOpensTheLargeImage() {
        ArrayList<ImageItem> images = new ArrayList<ImageItem>();
        for (int i = 1; i <= 3; i++) {
            ImageItem item = new ImageItem();
            item.name = "p" + i;
            // The test checks only counts, positions and names, never the images behind these
            // URLs.
            item.smallUrl = "file:///sdcard/p" + i + "_s.jpg";
            item.largeUrl = "file:///sdcard/p" + i + ".jpg";
            item.description = "图" + i;
            images.add(item);
        }
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        Gallery.showSmallImages(caller, images);
        // The intent is read from the application's record of started activities rather than from
        // the caller's.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(StorageGalleryActivity.class.getName(), started.getComponent().getClassName());

        StorageGalleryActivity gallery = Robolectric.buildActivity(StorageGalleryActivity.class, started).setup().get();
        assertEquals("共3张图片", ((TextView) gallery.findViewById(R.id.total)).getText().toString());
        GridView grid = (GridView) gallery.findViewById(R.id.grid);
        assertEquals(3, grid.getAdapter().getCount());

        // Position 1 is the second image, so the pager must open on item 1 while still holding all
        // three.
        grid.performItemClick(grid, 1, 1);
        // Idling the main looper runs the posted work that puts the large view in place.
        ShadowLooper.idleMainLooper();
        GalleryView large = galleryView((ViewGroup) gallery.findViewById(R.id.container));
        assertNotNull(large);
        assertTrue(large.isViewPagerVisiable());
        ViewPagerFixed pager = (ViewPagerFixed) large.findViewById(R.id.pager);
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());

        gallery.findViewById(R.id.back_btn).performClick();
        assertTrue(gallery.isFinishing());
        ArrayList<ImageItem> back = shadowOf(gallery).getResultIntent().getParcelableArrayListExtra("gallery_images");
        // Index 1 of the returned list is still p2, so the order survives the round trip.
        assertEquals("p2", back.get(1).name);
    }
}
