package com.lansavan.cuteness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    /** Starts each launcher activity of the manifest, as the launcher does. */
    static List<Activity> openGalleries() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<Activity> galleries = new ArrayList<Activity>();
        for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0)) {
            galleries.add(Robolectric.buildActivity(
                    Class.forName(info.activityInfo.name).asSubclass(Activity.class)).setup().get());
        }
        assertEquals(3, galleries.size());
        return galleries;
    }

    static String folder(Activity gallery) {
        return gallery.getTitle().toString();
    }

    static int colour(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    static int assetColour(Activity gallery, int index) throws Exception {
        String name = gallery.getAssets().list(folder(gallery))[index];
        return colour(BitmapFactory.decodeStream(gallery.getAssets().open(folder(gallery) + "/" + name)));
    }

    static int shownColour(ImageView view) {
        return colour(((BitmapDrawable) view.getDrawable()).getBitmap());
    }

    @Test
    public void eachGalleryShowsOneCellPerImageAndABanner() throws Exception {
        for (Activity gallery : openGalleries()) {
            GridView grid = (GridView) gallery.findViewById(R.id.gridView1);
            int images = gallery.getAssets().list(folder(gallery)).length;
            assertEquals(3, images);
            assertEquals(images, grid.getAdapter().getCount());
            for (int i = 0; i < images; i++) {
                assertEquals(assetColour(gallery, i), shownColour((ImageView) grid.getAdapter().getView(i, null, grid)));
            }
            LinearLayout banner = (LinearLayout) gallery.findViewById(R.id.bannarlayout);
            assertTrue(banner.getChildAt(0) instanceof AdView);
            Activity reopened = Robolectric.buildActivity(gallery.getClass()).setup().get();
            assertEquals(images, ((GridView) reopened.findViewById(R.id.gridView1)).getAdapter().getCount());
        }
    }
}
