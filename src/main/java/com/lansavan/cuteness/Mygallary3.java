/*
 * Shows a grid of images listed from an asset folder and opens a dialog on a tapped image, where
 * the user can swipe to its neighbours, share it, save it to external storage or set it as the
 * wallpaper. onCreate fills the static imagePaths list once from the folder named by a string
 * resource, then adds the fragment whose GridView reads the static adapter; a tapped cell calls
 * alertbox with its position. Static fields hold the host activity, adapter, banner, current index
 * and neighbour indexes, and the dialog's listeners share them. When the storage permission is
 * missing, Save stores itself in pendingSave and onRequestPermissionsResult runs it.
 */
package com.lansavan.cuteness;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ShareActionProvider;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class Mygallary3 extends ActionBarActivity {
    ShareActionProvider mShareActionProvider;
    /**
     * Set to the newest instance in onCreate; alertbox and the fragment use it as their context,
     * so onCreate must run before either.
     */
    private static Activity hostActivity;
    /**
     * Rebuilt on every onCreate and read by the fragment in onCreateView.
     */
    private static ImageAdapter gridViewAdapter;
    public static final String PREFS_NAME = "MyPrefsFile";
    private static AdView adView;
    /**
     * The Save click that waits for the storage permission; the answer runs it.
     */
    private static DialogInterface.OnClickListener pendingSave;
    /**
     * Asset folder name, read from a resource in onCreate; it also forms part of every saved file
     * name.
     */
    private static String cardtypename3 = "";
    /**
     * Index of the image shown in the dialog; Share, Save and Set Background all act on it.
     */
    private static int newpicnum = 1;
    /**
     * Neighbour indexes of newpicnum, recomputed after each swipe and clamped to 0 and
     * maxcountimage - 1.
     */
    private static int previmage = -1;
    private static int nextimage = 0;
    /**
     * Asset-relative paths of the form "folder/file". Being static, the list outlives the
     * activity, so it is filled only once.
     */
    private static  ArrayList<String> imagePaths=new ArrayList<String>();
    /**
     * Size of imagePaths after listing; 0 means the folder has not been listed, and onCreate uses
     * that to decide whether to list it.
     */
    private static int maxcountimage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myg);
        hostActivity = this;
        gridViewAdapter=new ImageAdapter(this);
        cardtypename3= getResources().getString(R.string.cardtypename3);

        // Skips the listing when the static list is already filled, e.g. on a rotation, so paths
        // are not appended twice.
        if (maxcountimage < 1) {
            defineimagelistfromfolder(cardtypename3);
        }

        // Only on first creation; after a recreation the fragment manager restores the fragment,
        // and adding another would stack a second grid.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, new PlaceholderFragment())
                    .commit();
        }
    }

    @Override
    protected void onDestroy() {
        // The banner sits in a static field; the activity that built it destroys it.
        if (adView != null && adView.getContext() == this) {
            adView.destroy();
            adView = null;
        }
        super.onDestroy();
    }

    /**
     * Builds and shows the image dialog for index picnum; it is static so the fragment's click
     * listener can call it, and it needs hostActivity and imagePaths to be set.
     */
    public static void alertbox(int picnum) {
        newpicnum = picnum;
        // Work out the neighbours of the shown image; previmage never goes below 0 and nextimage
        // never past the last image. For picnum 3 of 5 this gives previmage 2 and nextimage 4.
        if(newpicnum > 0 ) { previmage = newpicnum - 1;} else { previmage = 0; }
        // With a single image, maxcountimage - 1 is 0, so both neighbours are 0 and swipes reload
        // the same image.
        if(newpicnum < maxcountimage - 1 ) { nextimage = newpicnum + 1;} else { nextimage = maxcountimage - 1; }

            AlertDialog.Builder alertadd = new AlertDialog.Builder(hostActivity);
            LayoutInflater factory = LayoutInflater.from(hostActivity);
            final View view = factory.inflate(R.layout.alertbox, null);
            final ImageView imageView1 = view.findViewById(R.id.imageViewTemp);


                Drawable d;
                // If the asset cannot be opened the exception is swallowed and the dialog opens
                // with an empty image view.
                try {
                    InputStream in = hostActivity.getAssets().open(imagePaths.get(picnum));
                    d = Drawable.createFromStream(in, null);
                    in.close();

                    imageView1.setImageDrawable(d);

                } catch (IOException e) {
                }
        // Swipe right steps back and swipe left steps forward; up and down do nothing.
        imageView1.setOnTouchListener(new OnSwipeTouchListener(hostActivity) {

            public void onSwipeTop() {
            }

            public void onSwipeRight() {
                Drawable d;
                try {
                    InputStream in = hostActivity.getAssets().open(imagePaths.get(previmage));
                    d = Drawable.createFromStream(in, null);
                    in.close();
                    imageView1.setImageDrawable(d);
                } catch (IOException e) {
                }

                // The shown neighbour becomes current and both neighbours move with it, e.g.
                // swiping right from 2 shows 1, then previmage is 0 and nextimage is 2.
                newpicnum = previmage;
                if(newpicnum > 0 ) { previmage = newpicnum - 1;} else { previmage = 0; }
                if(newpicnum < maxcountimage - 1 ) { nextimage = newpicnum + 1;} else { nextimage = maxcountimage - 1; }
            }

            public void onSwipeLeft() {
                Drawable d;
                try {
                    InputStream in = hostActivity.getAssets().open(imagePaths.get(nextimage));
                    d = Drawable.createFromStream(in, null);
                    in.close();
                    imageView1.setImageDrawable(d);
                } catch (IOException e) {
                }

                // At the last index, e.g. 4 of 5, nextimage is already 4, so a left swipe reloads
                // the same image and the indexes stay put.
                newpicnum = nextimage;
                if(newpicnum > 0 ) { previmage = newpicnum - 1;} else { previmage = 0; }
                if(newpicnum < maxcountimage - 1 ) { nextimage = newpicnum + 1;} else { nextimage = maxcountimage - 1; }

            }

            public void onSwipeBottom() {

            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // All touches on the image go to the gesture detector, and its answer tells the
                // view whether the event was consumed.
                return gestureDetector.onTouchEvent(event);
            }
        });

            alertadd.setView(view);


            // Copies the current asset to share.jpg in the external storage root and sends that
            // file through a chooser.
            alertadd.setPositiveButton("Share", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.setType("image/*");

                    // This resource URI is kept if the asset cannot be opened or the copy fails;
                    // only a completed copy leaves outFile set, and then the file URI replaces it.
                    Uri uri = Uri.parse(
                            ContentResolver.SCHEME_ANDROID_RESOURCE +
                                    "://" +  imagePaths.get(newpicnum));


                    // But also store the image
                    File outFile = null;
                    try {

                        InputStream in = hostActivity.getAssets().open(imagePaths.get(newpicnum));
                        // Every share writes the same file name, so each one overwrites the
                        // previous copy.
                        outFile = new File(Environment.getExternalStorageDirectory(), "share.jpg");

                        OutputStream out = new FileOutputStream(outFile);
                        copyFile(in, out);

                        in.close();

                        out.flush();
                        out.close();
                        // Shown once the copy ends, before the chooser opens, so it does not mean
                        // the user finished sharing.
                        Toast.makeText(hostActivity, "Image Has been Shared Successfully", Toast.LENGTH_SHORT).show();
                    } catch (IOException e) {
                        e.printStackTrace();
                        outFile = null;
                    }
                    if (outFile != null) {
                        uri = Uri.fromFile(outFile);
                    }
                    shareIntent.putExtra(Intent.EXTRA_TITLE, "Welcome To My App\r\nwww.gallery-app.example");

                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    hostActivity.startActivity(Intent.createChooser(shareIntent, "Share Via"));
                }

            });


            alertadd.setNeutralButton("Save", new DialogInterface.OnClickListener() {
                @TargetApi(Build.VERSION_CODES.M)
                public void onClick(DialogInterface dialog, int which) {

                    // requestPermissions does not wait for the user, so without the permission the
                    // save waits, and onRequestPermissionsResult runs it once it is granted.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                            && hostActivity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // The same listener is replayed later; by then it reads newpicnum as it
                        // stands at that moment.
                        pendingSave = this;
                        // Asks for write and read access; only the first result, for write, is
                        // checked, and 2909 must match the case in onRequestPermissionsResult.
                        hostActivity.requestPermissions(
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                                2909);
                        return;
                    }
                    InputStream ims = null;
                try {
                    ims = hostActivity.getAssets().open(imagePaths.get(newpicnum));
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                Bitmap bitmap = BitmapFactory.decodeStream(ims);
                try {
                    if (ims != null) ims.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }

                    // The folder sits directly under /sdcard and is named after the app.
                    File wallpaperDirectory = new File("/sdcard/" + hostActivity.getString(R.string.app_name));
                    boolean isDirectoryCreated = wallpaperDirectory.exists();

                // have the object build the directory structure, if needed.
                if (!isDirectoryCreated) {

                    // If the folder cannot be created, nothing is written and no toast is shown.
                    isDirectoryCreated= wallpaperDirectory.mkdirs();
                }

                if(isDirectoryCreated)
                // create a File object for the output file
                {

                    // The name depends only on the app name, the folder and the index, e.g. index 7
                    // gives "<app_name>-<cardtypename3>-7.jpg", so saving the same image again
                    // replaces the earlier file.
                    String fname =  hostActivity.getString(R.string.app_name)+"-"+cardtypename3+"-"+newpicnum + ".jpg" ;

                    File outputFile = new File(wallpaperDirectory, fname);

                    // Deleted first so the new JPEG fully replaces an earlier save of the same
                    // index.
                    if ( outputFile.exists() ){outputFile.delete();}

                    // now attach the OutputStream to the file object, instead of a String representation
                    boolean success = false;
                    FileOutputStream outStream = null;
                    try {
                        outStream = new FileOutputStream(outputFile);
                        // Re-encodes the decoded asset as JPEG at the highest quality setting, so
                        // the saved bytes need not match the asset's.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                        outStream.flush();
                        outStream.close();
                        // Set only after flush and close succeed; any IOException leaves it false
                        // and leads to the Error toast.
                        success = true;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                        if (success) {

                            Toast.makeText(hostActivity, "Image Has been Saved Successfully", Toast.LENGTH_SHORT).show();
                            // Asks the media scanner to index the new file so gallery apps can
                            // find it; the callback only logs.
                            MediaScannerConnection.scanFile(hostActivity.getApplicationContext(),
                                    new String[] { outputFile.getAbsolutePath() }, null,
                                    new MediaScannerConnection.OnScanCompletedListener() {
                                        public void onScanCompleted(String path, Uri uri) {
                                            Log.v("grokkingandroid",
                                                    "file " + path + " was scanned seccessfully: " + uri);
                                        }
                                    });

                        } else {
                            Toast.makeText(hostActivity, "Error", Toast.LENGTH_SHORT).show();

                        }
                }
            }


            });
            // Sets the current image as the wallpaper, scaled to exactly the screen size in
            // pixels.
            alertadd.setNegativeButton("Set Background ", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    DisplayMetrics metrics=new DisplayMetrics();
                    hostActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    int nheight=metrics.heightPixels;
                    int nwidth=metrics.widthPixels;

                    WallpaperManager myWallpaperManager = WallpaperManager.getInstance(hostActivity);
                    try {
                        InputStream ims = hostActivity.getAssets().open(imagePaths.get(newpicnum));
                        Bitmap bitmap = BitmapFactory.decodeStream(ims);
                        ims.close();
                        myWallpaperManager.suggestDesiredDimensions(nwidth,nheight);
                        // createScaledBitmap stretches to the exact width and height, so a
                        // 1000x1000 asset on a 1080x1920 screen is distorted rather than cropped.
                        myWallpaperManager.setBitmap(Bitmap.createScaledBitmap(bitmap, nwidth, nheight, false));

                        Toast.makeText(hostActivity, "Background Has been Changed Successfully", Toast.LENGTH_SHORT).show();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });


        alertadd.show();
    }



    /**
     * Lists the asset folder, appends "folder/file" for each entry and records the list size. A
     * failed listing adds nothing, and the method returns true either way.
     */
    private boolean defineimagelistfromfolder(String foldername) {
         try {
            String[]    filearray = getAssets().list(foldername);
        if (filearray.length > 0) {
            for (String file : filearray) {
                imagePaths.add(foldername+"/"+file);
            }
        }

         } catch (IOException e) {
         }
        maxcountimage = imagePaths.size();

        return true;
    }
    /**
     * Copies in 1024-byte chunks until read returns -1; it leaves both streams open, and the
     * caller closes them.
     */
    private static void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {  out.write(buffer, 0, read); }
    }
     @Override
     public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
         // Only request code 2909 is handled; any other code falls through and does nothing.
         switch (requestCode) {
             case 2909: {
                 // If request is cancelled, the result arrays are empty.

                 if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.e("Permission", "Granted");
                    // A save that waited for this answer goes ahead now.
                    if (pendingSave != null) pendingSave.onClick(null, 0);
                 } else {
                     Log.e("Permission", "Denied");
                     Toast.makeText(hostActivity, "Error", Toast.LENGTH_SHORT).show();
                 }
                 // Cleared after either answer so a later permission result cannot run the same
                 // save again.
                 pendingSave = null;
                 return;
             }
         }
     }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment  {

        public PlaceholderFragment() {
        }

        /**
         * Inflates the grid, sends an analytics screen view, connects the shared adapter and the
         * click handler, and adds a new banner ad. The cast requires the application class to be
         * Analytic.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_mygallary, container, false);
            GridView gridView = rootView.findViewById(R.id.gridView1);
            // Get tracker.
            Tracker t = ((Analytic) this.getActivity().getApplication()).getTracker(
                    Analytic.TrackerName.APP_TRACKER);
            t.enableAdvertisingIdCollection(true);
            // Set screen name.
            t.setScreenName(getString(R.string.app_name));

            // Send a screen view.
            t.send(new HitBuilders.AppViewBuilder().build());

            // Uses the adapter built in onCreate, which has already run by the time this fragment
            // creates its view.
            gridView.setAdapter(gridViewAdapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // The position is an index into imagePaths, since the adapter counts and loads
                    // items straight from that list.
                    alertbox(position);
                }
            });

            // A new banner replaces the static one each time the view is created; onDestroy
            // destroys it only if its context is the activity being destroyed.
            adView=new AdView(hostActivity);
            adView.setAdUnitId(getResources().getString(R.string.adomobidbannar));
            adView.setAdSize(AdSize.BANNER);

            LinearLayout layout = rootView.findViewById(R.id.bannarlayout);
            layout.addView(adView);

                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);

            return rootView;
        }
    }

    public static class BitmapHelper {

        /**
         * Returns a copy of bmp1, with the same size and config, that has bmp2 drawn at the top
         * and centred horizontally; for widths 400 and 100 the left edge of bmp2 lands at 150.
         */
        public static Bitmap overlayIntoCentre(Bitmap bmp1, Bitmap bmp2) {
            Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth(),
                    bmp1.getHeight(), bmp1.getConfig());
            Canvas canvas = new Canvas(bmOverlay);
            canvas.drawBitmap(bmp1, new Matrix(), null);
            canvas.drawBitmap(bmp2,
                    (bmp1.getWidth() / 2) - (bmp2.getWidth() / 2),
                    0, null);
            return bmOverlay;
        }
        /**
         * Returns an empty ARGB_8888 bitmap of the given size.
         */
        public static Bitmap createNewBitmap(int width, int height) {

            return Bitmap.createBitmap(width, height,
                    Bitmap.Config.ARGB_8888);
        }
    }
    /**
     * An inner, non-static class, so getAssets here calls the enclosing activity. getItem returns
     * null and getItemId returns 0 for every position; only the position is used elsewhere.
     */
    protected class ImageAdapter extends BaseAdapter {

        private Context mContext;

        public ImageAdapter(Context c) {
            mContext = c;
        }
        @Override
        public int getCount() {
            return imagePaths.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;

            // Reuses a recycled view when one is given; new cells fill the column width, are 300
            // pixels tall and stretch the image to fit.
            if (convertView == null) {
                // if it's not recycled, initialize some attributes
                imageView = new ImageView(mContext);
                imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setPadding(5, 5, 5, 5);
            } else {
                imageView = (ImageView) convertView;
            }
            Drawable d;
            // Each call decodes the asset afresh; if it cannot be opened, the view keeps whatever
            // it showed before, which may be a recycled image.
            try {
                InputStream in = getAssets().open(imagePaths.get(position));
                d = Drawable.createFromStream(in, null);
                in.close();
                imageView.setImageDrawable(d);
            } catch (IOException e) {
            }
            return imageView;
        }
    }
}
