/*
 * Robolectric tests that drive each gallery the launcher would start, as a user does: tap a grid
 * cell to open the preview dialog, fling across it, press its buttons, and check the result
 * against the gallery's own asset images. An image is identified by the colour of its centre
 * pixel, so an asset, a grid cell, the preview, a saved file and the wallpaper can all be compared
 * the same way. fling and press act on the dialog that tap returns, so tap always comes first.
 * Each test loops over every gallery, so each assertion must hold for all three.
 */
package com.lansavan.cuteness;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    /** The galleries, started by the app's own start as the launcher starts them. */
    static List<Activity> openGalleries() throws Exception {
        List<Activity> galleries = Start.launchGalleries();
        // launchGalleries returns whatever the PackageManager resolves for MAIN/LAUNCHER, so this
        // pins exactly three launcher activities; one more or one fewer fails every test here.
        assertEquals(3, galleries.size());
        return galleries;
    }

    /** The assets folder that the gallery shows. */
    static String folder(Activity gallery) {
        // Mygallary1 and Mygallary2 map to their own folder names; any other activity, Mygallary3
        // included, falls through to cardtypename3.
        return gallery.getString(gallery instanceof Mygallary1 ? R.string.cardtypename1
                : gallery instanceof Mygallary2 ? R.string.cardtypename2 : R.string.cardtypename3);
    }

    static int colour(Bitmap bitmap) {
        // Two images with the same centre colour cannot be told apart by these checks, so the
        // assertions only mean something while the assets differ at their centres.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    static InputStream asset(Activity gallery, int index) throws Exception {
        // The index is a position in AssetManager.list order, the same order the tests expect the
        // grid and the swipes to follow.
        return gallery.getAssets().open(folder(gallery) + "/" + gallery.getAssets().list(folder(gallery))[index]);
    }

    static int assetColour(Activity gallery, int index) throws Exception {
        return colour(BitmapFactory.decodeStream(asset(gallery, index)));
    }

    /** Taps grid cell n and returns the preview dialog it opens. */
    static AlertDialog tap(Activity gallery, int n) {
        GridView grid = gallery.findViewById(R.id.gridView1);
        // A null convertView makes the adapter build a fresh cell to pass as the clicked view. The
        // dialog is just the latest one shown, so if a tap opened none, this returns an earlier
        // dialog or null.
        grid.performItemClick(grid.getAdapter().getView(n, null, grid), n, 0);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static ImageView preview(AlertDialog dialog) {
        return dialog.findViewById(R.id.imageViewTemp);
    }

    /** A real fling across the preview, the finger moving left or right, sent to its window. */
    static void fling(AlertDialog dialog, boolean left) {
        // Runs pending main-thread work before the preview's position and size are read, so the
        // coordinates below come from the dialog as shown.
        ShadowLooper.idleMainLooper();
        ImageView view = preview(dialog);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // From 90% to 10% of the width when moving left, the reverse when moving right. For a 500
        // px wide preview moving left, that is 450 to 50: a 400 px move in 50 ms, roughly 8000
        // px/s. That is well past the 100 px and 100 px/s thresholds in OnSwipeTouchListener, and
        // the finger moving left gives onSwipeLeft.
        float fromX = at[0] + view.getWidth() * (left ? 0.9f : 0.1f);
        float toX = at[0] + view.getWidth() * (left ? 0.1f : 0.9f);
        float y = at[1] + view.getHeight() / 2f;
        // Events go to the decor view, not the ImageView, so they pass through the window's own
        // dispatch as a real touch does.
        View window = dialog.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int i = 1; i < 5; i++) {
            // Four moves at fifths of the distance, 10 ms apart, then the UP at 50 ms; the gesture
            // detector estimates fling velocity from these samples.
            window.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 5, y, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toX, y, 0));
    }

    static void press(AlertDialog dialog, int button) {
        // Idling afterwards lets anything the button posted run before the caller asserts.
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    static int shownColour(ImageView view) {
        // Assumes the shown drawable is a BitmapDrawable; any other drawable throws
        // ClassCastException here.
        return colour(((BitmapDrawable) view.getDrawable()).getBitmap());
    }

    @Test
    public void eachGalleryShowsOneCellPerImageAndABanner() throws Exception {
        for (Activity gallery : openGalleries()) {
            GridView grid = gallery.findViewById(R.id.gridView1);
            int images = gallery.getAssets().list(folder(gallery)).length;
            // Each asset folder must hold exactly three images, and the grid must show one cell
            // per image in the same order.
            assertEquals(3, images);
            assertEquals(images, grid.getAdapter().getCount());
            for (int i = 0; i < images; i++) {
                assertEquals(assetColour(gallery, i), shownColour((ImageView) grid.getAdapter().getView(i, null, grid)));
            }
            // The app tracker must carry the app name under the "&cd" field after the gallery has
            // started.
            assertEquals(gallery.getString(R.string.app_name), ((Analytic) gallery.getApplication())
                    .getTracker(Analytic.TrackerName.APP_TRACKER).get("&cd"));
            LinearLayout banner = gallery.findViewById(R.id.bannarlayout);
            assertTrue(banner.getChildAt(0) instanceof AdView);
            // A second, fresh instance of the same class must show the same count.
            Activity reopened = Robolectric.buildActivity(gallery.getClass()).setup().get();
            assertEquals(images, ((GridView) reopened.findViewById(R.id.gridView1)).getAdapter().getCount());
        }
    }

    @Test
    public void tapPreviewsTheImageAndSwipesStepThroughItHeldAtBothEnds() throws Exception {
        for (Activity gallery : openGalleries()) {
            AlertDialog dialog = tap(gallery, 1);
            assertEquals(assetColour(gallery, 1), shownColour(preview(dialog)));
            // Trace from image 1: left gives 2; left again stays at 2, the last; right gives 1,
            // then 0; right again stays at 0, the first. A leftward finger moves forward.
            boolean[] left = {true, true, false, false, false};
            int[] shown = {2, 2, 1, 0, 0};
            for (int i = 0; i < shown.length; i++) {
                fling(dialog, left[i]);
                assertEquals(assetColour(gallery, shown[i]), shownColour(preview(dialog)));
            }
        }
    }

    @Test
    public void shareCopiesTheShownImageAndOpensAChooser() throws Exception {
        for (Activity gallery : openGalleries()) {
            AlertDialog dialog = tap(gallery, 0);
            // Moves from the tapped image 0 to image 1, so the check below proves Share uses the
            // shown image, not the tapped one.
            fling(dialog, true);
            press(dialog, DialogInterface.BUTTON_POSITIVE);
            File shared = new File(Environment.getExternalStorageDirectory(), "share.jpg");
            // The copy must be byte for byte the asset, not a re-encoded image.
            assertArrayEquals(asset(gallery, 1).readAllBytes(), Files.readAllBytes(shared.toPath()));
            assertEquals("Image Has been Shared Successfully", ShadowToast.getTextOfLatestToast());
            Intent chooser = shadowOf(gallery).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            assertEquals("Share Via", chooser.getStringExtra(Intent.EXTRA_TITLE));
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals("image/*", send.getType());
            assertEquals(Uri.fromFile(shared), send.getParcelableExtra(Intent.EXTRA_STREAM));
            shared.delete();
            // A failed copy shares the asset's resource URI, not the file, and claims no success.
            shared.mkdir();
            // Cleared so the null check below sees only toasts from this second share.
            ShadowToast.reset();
            press(tap(gallery, 1), DialogInterface.BUTTON_POSITIVE);
            send = shadowOf(gallery).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Uri.parse("android.resource://" + folder(gallery) + "/"
                    + gallery.getAssets().list(folder(gallery))[1]), send.getParcelableExtra(Intent.EXTRA_STREAM));
            assertNull(ShadowToast.getLatestToast());
            shared.delete();
        }
    }

    @Test
    public void saveWaitsForStorageAndWritesTheShownImageUnderItsFolder() throws Exception {
        String[] storage = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE};
        // Remembered so cleanup removes /sdcard only if this test created it.
        boolean hadSdcard = new File("/sdcard").exists();
        for (Activity gallery : openGalleries()) {
            String name = gallery.getString(R.string.app_name);
            File folder = new File("/sdcard/" + name);
            // The expected name joins app_name, the asset folder and the tapped cell's index 2.
            File saved = new File(folder, name + "-" + folder(gallery) + "-2.jpg");
            try {
                // Denied first, so pressing Save must ask for storage and write nothing yet.
                shadowOf(gallery.getApplication()).denyPermissions(storage);
                press(tap(gallery, 2), DialogInterface.BUTTON_NEUTRAL);
                ShadowActivity.PermissionsRequest request = shadowOf(gallery).getLastRequestedPermission();
                // 2909 is also the code the gallery's onRequestPermissionsResult answers to, as
                // the later tests show.
                assertEquals(2909, request.requestCode);
                assertArrayEquals(storage, request.requestedPermissions);
                assertFalse(saved.exists());
                shadowOf(gallery.getApplication()).grantPermissions(storage);
                // The answer is delivered by hand, and the file only appears after it, so the save
                // waits for the grant.
                gallery.onRequestPermissionsResult(2909, storage,
                        new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
                assertEquals(assetColour(gallery, 2), colour(BitmapFactory.decodeFile(saved.getPath())));
                assertEquals("Image Has been Saved Successfully", ShadowToast.getTextOfLatestToast());
                assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getAbsolutePath()));
                // With the permission held, Save writes at once.
                saved.delete();
                press(tap(gallery, 2), DialogInterface.BUTTON_NEUTRAL);
                assertTrue(saved.exists());
            } finally {
                saved.delete();
                folder.delete();
                if (!hadSdcard) {
                    folder.getParentFile().delete();
                }
            }
        }
    }

    @Test
    public void setBackgroundSetsTheShownImageScaledToTheDisplay() throws Exception {
        for (Activity gallery : openGalleries()) {
            press(tap(gallery, 1), DialogInterface.BUTTON_NEGATIVE);
            // The stored system wallpaper must match the display size exactly, with the shown
            // image's colour at its centre.
            Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(gallery)).getBitmap(WallpaperManager.FLAG_SYSTEM);
            DisplayMetrics display = new DisplayMetrics();
            gallery.getWindowManager().getDefaultDisplay().getMetrics(display);
            assertEquals(display.widthPixels, wallpaper.getWidth());
            assertEquals(display.heightPixels, wallpaper.getHeight());
            assertEquals(assetColour(gallery, 1), colour(wallpaper));
            assertEquals("Background Has been Changed Successfully", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void permissionAnswerToastsErrorUnlessGranted() throws Exception {
        String[] storage = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
        for (Activity gallery : openGalleries()) {
            ShadowToast.reset();
            // A grant raises no toast; a denial, and an empty answer with no permissions at all,
            // both toast "Error".
            gallery.onRequestPermissionsResult(2909, storage, new int[]{PackageManager.PERMISSION_GRANTED});
            assertNull(ShadowToast.getLatestToast());
            gallery.onRequestPermissionsResult(2909, storage, new int[]{PackageManager.PERMISSION_DENIED});
            assertEquals("Error", ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
            gallery.onRequestPermissionsResult(2909, new String[0], new int[0]);
            assertEquals("Error", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void overlayIntoCentreDrawsTheSecondCentredAtTheTopOfTheFirst() {
        // NATIVE graphics mode makes the pixel reads below reflect what was really drawn.
        Bitmap[] bases = {Mygallary1.BitmapHelper.createNewBitmap(10, 6),
                Mygallary2.BitmapHelper.createNewBitmap(10, 6), Mygallary3.BitmapHelper.createNewBitmap(10, 6)};
        Bitmap[] tops = {Mygallary1.BitmapHelper.createNewBitmap(4, 2),
                Mygallary2.BitmapHelper.createNewBitmap(4, 2), Mygallary3.BitmapHelper.createNewBitmap(4, 2)};
        for (int i = 0; i < 3; i++) {
            assertEquals(Bitmap.Config.ARGB_8888, bases[i].getConfig());
            bases[i].eraseColor(Color.RED);
            tops[i].eraseColor(Color.BLUE);
        }
        Bitmap[] overlays = {Mygallary1.BitmapHelper.overlayIntoCentre(bases[0], tops[0]),
                Mygallary2.BitmapHelper.overlayIntoCentre(bases[1], tops[1]),
                Mygallary3.BitmapHelper.overlayIntoCentre(bases[2], tops[2])};
        for (Bitmap overlay : overlays) {
            assertEquals(10, overlay.getWidth());
            assertEquals(6, overlay.getHeight());
            for (int x = 0; x < 10; x++) {
                for (int y = 0; y < 6; y++) {
                    // Base 10x6, top 4x2: left edge (10 - 4) / 2 = 3, top edge 0, so columns 3 to
                    // 6 of rows 0 and 1 are blue and every other pixel stays red.
                    boolean top = x >= 3 && x < 7 && y < 2;
                    assertEquals(x + "," + y, top ? Color.BLUE : Color.RED, overlay.getPixel(x, y));
                }
            }
        }
    }
}
