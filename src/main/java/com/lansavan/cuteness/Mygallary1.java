/*
 * Shows the image assets of one asset folder, named by a string resource, as a grid, and opens a
 * dialog for a tapped tile. In the dialog, swipes step to neighbouring images, and buttons share,
 * save or set the image as wallpaper. The pieces share state through static fields. onCreate sets
 * hostActivity, the adapter and the path list before the fragment builds the grid and banner.
 * alertbox and the swipe handlers keep the current and neighbour indexes that the button handlers
 * read. A Save that lacks storage permission parks itself in pendingSave until
 * onRequestPermissionsResult runs it.
 */
package com.lansavan.cuteness;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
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

public class Mygallary1 extends ActionBarActivity {
    ShareActionProvider mShareActionProvider;
    /**
     * Built in onCreate and read by PlaceholderFragment.onCreateView, which has no other route to
     * the adapter.
     */
    private static ImageAdapter gridViewAdapter;
    /**
     * Asset folder name from R.string.cardtypename1. It is listed to fill imagePaths and also
     * becomes part of saved file names.
     */
    private static String        cardtypename1 ="";
    private static Activity hostActivity;
    /**
     * newpicnum is the index shown in the dialog. previmage and nextimage are its neighbours,
     * clamped to the list ends.
     */
    private static int newpicnum = 1, previmage = -1, nextimage = 0;
    /**
     * Asset-relative paths of the form folder/file, in the order AssetManager.list returns them.
     * Being static, the list outlives a recreated activity.
     */
    private static ArrayList<String> imagePaths = new ArrayList<String>();
    /**
     * Equals imagePaths.size() after the folder is listed. onCreate uses it to decide whether to
     * list again, and the index clamps use it as the upper bound.
     */
    private static int maxcountimage = 0;
    private static AdView adView;
    /**
     * The Save click that waits for the storage permission; the answer runs it.
     */
    private static DialogInterface.OnClickListener pendingSave;
    public static final String PREFS_NAME = "MyPrefsFile";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_myg);
        // hostActivity must be set before the fragment builds its view, since the dialog and the ad
        // view use it.
        hostActivity = this;
        gridViewAdapter = new ImageAdapter(this);
        cardtypename1 = this.getResources().getString(R.string.cardtypename1);
        // Listing only while the count is below one stops a recreated activity from appending the
        // same paths a second time to the static list. If the folder holds no files, every
        // onCreate lists it again and still finds none.
        if(maxcountimage< 1){
            defineimagelistfromfolder(cardtypename1);}

        // On recreation the fragment manager restores the earlier fragment, so adding another here
        // would stack a second grid.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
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
     * Inflates the grid layout, sends one app-view analytics hit, wires tile taps to alertbox and
     * adds a banner ad to the layout's banner container.
     */
    public static class PlaceholderFragment extends Fragment {

        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_mygallary, container,
                    false);

            final GridView gridView = rootView.findViewById(R.id.gridView1);
            // The cast requires the application object to be an Analytic; any other Application
            // class throws ClassCastException here.
            Tracker t = ((Analytic) getActivity().getApplication()).getTracker(
                    Analytic.TrackerName.APP_TRACKER);
            t.enableAdvertisingIdCollection(true);
            t.setScreenName(getString(R.string.app_name));
            t.send(new HitBuilders.AppViewBuilder().build());
            gridView.setAdapter(gridViewAdapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // The grid position is used directly as an index into imagePaths.
                    alertbox(position);
                }
            });
                    // The banner's context is hostActivity, which is why onDestroy can recognise
                    // it. Each onCreateView builds a new AdView and replaces the static reference.
                    adView = new AdView(hostActivity);
                    adView.setAdUnitId(getResources().getString(R.string.adomobidbannar));
                    adView.setAdSize(AdSize.BANNER);
                    LinearLayout layout = rootView.findViewById(R.id.bannarlayout);
                    layout.addView(adView);
                    AdRequest adRequest = new AdRequest.Builder().build();
                    adView.loadAd(adRequest);

            return rootView;
        }

    }



    /**
     * Supplies one ImageView tile per path in imagePaths. Taps use only the position, so getItem
     * and getItemId return fixed placeholder values.
     */
    protected class ImageAdapter extends BaseAdapter {
        private Context mContext;

        public ImageAdapter(Context c) {
            mContext = c;
        }

        public int getCount() {
            return imagePaths.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        // create a new ImageView for each item referenced by the Adapter
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            // Only fresh views get the layout settings: full cell width, 300 pixels high,
            // stretched with FIT_XY. Recycled views already carry them.
            if (convertView == null) {

                imageView = new ImageView(mContext);
                imageView.setLayoutParams(new GridView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT , 300));
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setPadding(5, 5, 5, 5);

            } else {
                imageView = (ImageView) convertView;
            }
            try {
                // The asset is opened and decoded again on every bind. The stream is closed once
                // the Drawable has been built from it.
                InputStream in = getAssets().open(imagePaths.get(position));
                Drawable d = Drawable.createFromStream(in, null);
                in.close();
                imageView.setImageDrawable(d);
            } catch (IOException e) {}

            return imageView;
        }

    }



    /**
     * Builds and shows the image dialog for index picnum and resets the shared indexes to that
     * image.
     */
    public static void alertbox(int picnum)
    {
        newpicnum = picnum;
        // The neighbours are clamped at the ends. With 5 images, picnum 0 gives previmage 0 and
        // nextimage 1, and picnum 4 gives previmage 3 and nextimage 4. A swipe past an end
        // therefore reloads the same image.
        if(newpicnum>0){previmage = (newpicnum-1);}else{previmage = 0;}
        if(newpicnum<maxcountimage-1){nextimage = (newpicnum+1);}else{nextimage = maxcountimage-1;}

        AlertDialog.Builder alertadd = new AlertDialog.Builder(hostActivity);
        LayoutInflater factory = LayoutInflater.from(hostActivity);
        final View view = factory.inflate(R.layout.alertbox, null);
        final ImageView imageView1 = view.findViewById(R.id.imageViewTemp);
        try {
            InputStream in = hostActivity.getAssets().open(imagePaths.get(picnum));
            Drawable d = Drawable.createFromStream(in, null);
            in.close();
            imageView1.setImageDrawable(d);
        } catch (IOException e) {}

        // A right swipe shows previmage and a left swipe shows nextimage. Each then recomputes
        // both neighbours from the new newpicnum, so the buttons act on the image now on screen.
        imageView1.setOnTouchListener(new OnSwipeTouchListener(hostActivity) {
            public void onSwipeRight() {
                try {
                    InputStream in = hostActivity.getAssets().open(imagePaths.get(previmage));
                    Drawable d = Drawable.createFromStream(in, null);
                    in.close();
                    imageView1.setImageDrawable(d);
                } catch (IOException e)
                {

                }

                    // With 5 images at index 2, a right swipe shows 1, then sets previmage to 0
                    // and nextimage to 2.
                    newpicnum = previmage;
                    if(newpicnum>0){previmage = (newpicnum-1);}else{previmage = 0;}
                    if(newpicnum<maxcountimage-1){nextimage = (newpicnum+1);}else{nextimage = maxcountimage-1;}

            }
            public void onSwipeLeft() {
                try {
                    InputStream in = hostActivity.getAssets().open(imagePaths.get(nextimage));
                    Drawable d = Drawable.createFromStream(in, null);
                    in.close();
                    imageView1.setImageDrawable(d);
                } catch (IOException e) {}
                newpicnum = nextimage;
                if(newpicnum>0){previmage = (newpicnum-1);}else{previmage = 0;}
                if(newpicnum<maxcountimage-1){nextimage = (newpicnum+1);}else{nextimage = maxcountimage-1;}

            }


            public void onSwipeTop() {
            }
            public void onSwipeBottom() {
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every touch goes through the inherited gestureDetector, and its return value
                // tells the view whether the event was consumed.
                return gestureDetector.onTouchEvent(event);
            }

        });



        alertadd.setView(view);

        // Copies the current asset to share.jpg at the external storage root, then offers it
        // through an ACTION_SEND chooser.
        alertadd.setPositiveButton("Share",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dlg, int which) {

                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                // This resource URI is used if the asset open or the copy throws. Only a completed
                // copy leaves outFile set, and then the file URI replaces it below.
                Uri uri = Uri.parse("android.resource://"+imagePaths.get(newpicnum));
                File outFile = null;

                    try {
                        InputStream in = hostActivity.getAssets().open(imagePaths.get(newpicnum));
                         // The name is fixed, so each share overwrites the previous copy.
                         outFile = new File(Environment.getExternalStorageDirectory(), "share.jpg");
                        OutputStream out = new FileOutputStream(outFile);
                        copyFile(in, out);
                        in.close();
                        out.flush();
                        out.close();
                        // The toast appears once the copy finishes, before the chooser opens.
                        Toast.makeText(hostActivity, "Image Has been Shared Successfully", Toast.LENGTH_SHORT).show();
                    } catch (IOException e) {
                        e.printStackTrace();
                        outFile = null;
                    }

                if (outFile != null) {
                    uri = Uri.fromFile(outFile);
                }

                shareIntent.putExtra(Intent.EXTRA_TITLE, "Welcome To My App\r\nwww.wallpapers.example");//app title to share
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                hostActivity.startActivity(Intent.createChooser(shareIntent, "Share Via"));

            }
        });



        //will save image to specific folder in sd card only
        alertadd.setNeutralButton("Save",new DialogInterface.OnClickListener() {
            // Decodes the current asset and writes it as a quality-100 JPEG into a folder named
            // after the app, then has the media scanner index the file.
            @TargetApi(Build.VERSION_CODES.M)
            public void onClick(DialogInterface dlg, int which) {
                // Runtime permission requests exist only from API 23. Without the permission the
                // save waits, and onRequestPermissionsResult runs it once it is granted.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M
                        && hostActivity.checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // The listener stores itself so the grant callback can call onClick again. On
                    // that second call the permission check passes, and the save runs.
                    pendingSave = this;
                    hostActivity.requestPermissions(
                            new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE},MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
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

            // mkdirs also creates any missing parents. The save goes ahead only if the folder
            // already existed or was created.
            File wallpaperDirectory = new File("/sdcard/"+hostActivity.getString(R.string.app_name));
            boolean exists = wallpaperDirectory.exists()||wallpaperDirectory.mkdirs();
            if (exists) {
                // The file name uses the folder and the list index: index 3 gives
                // <app_name>-<cardtypename1>-3.jpg. Saving the same image again replaces that file.
                String fname =hostActivity.getString(R.string.app_name)+"-"+cardtypename1+"-"+newpicnum+".jpg";
                File outputFile = new File(wallpaperDirectory,fname);
                if (outputFile.exists()) {
                    outputFile.delete();
                }
                FileOutputStream outStream = null;
                // success turns true only after the write, flush and close all succeed. It picks
                // the toast and decides whether to scan.
                boolean success = false;
                try {
                    outStream = new FileOutputStream(outputFile);

                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                    outStream.flush();
                    outStream.close();
                    success = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (success) {
                    Toast.makeText(hostActivity, "Image Has been Saved Successfully", Toast.LENGTH_SHORT).show();

                    // Scanning adds the new file to the media index so gallery apps can list it.
                    // The callback only logs the path and the resulting URI.
                    MediaScannerConnection.scanFile(hostActivity.getApplicationContext(),
                            new String[] { outputFile.getAbsolutePath() }, null,
                            new MediaScannerConnection.OnScanCompletedListener() {
                                public void onScanCompleted(String path, Uri uri) {
                                    Log.v("grokkingandroid",
                                            "file " + path + " was scanned seccessfully: " + uri);
                                }
                            });
                } else
                    Toast.makeText(hostActivity, "Error", Toast.LENGTH_SHORT).show();
            }
            }

        });

        // Sets the current image as wallpaper, stretched to the display's exact pixel size.
        alertadd.setNegativeButton("Set Background ",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dlg, int which) {


                DisplayMetrics metrics = new DisplayMetrics();
                hostActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

                // Width and height are scaled independently, so the image's aspect ratio is not
                // kept. A 600x400 asset on a 1080x1920 display becomes 1080x1920.
                int nheight = metrics.heightPixels;
                int nwidth = metrics.widthPixels;
                WallpaperManager myWallpaperManager = WallpaperManager.getInstance(hostActivity);
                try{
                    InputStream ims = hostActivity.getAssets().open(imagePaths.get(newpicnum));
                    Bitmap bitmap = BitmapFactory.decodeStream(ims);
                    ims.close();
                    // Tells the wallpaper service the intended size before handing over the
                    // bitmap.
                    myWallpaperManager.suggestDesiredDimensions(nwidth, nheight);
                    myWallpaperManager.setBitmap(Bitmap.createScaledBitmap(bitmap, nwidth, nheight, false));

                    Toast.makeText(hostActivity, "Background Has been Changed Successfully", Toast.LENGTH_SHORT).show();

                }
                catch(IOException e)
                {
                    e.printStackTrace();
                }


            }
        });

        alertadd.show();

    }

    /**
     * Request code sent by the Save handler and matched in onRequestPermissionsResult to tell this
     * request apart.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 2909;
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE:
            {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    Log.e("Permission", "Granted");
                    // A save that waited for this answer goes ahead now.
                    if (pendingSave != null) pendingSave.onClick(null, 0);
                } else
                {
                    Log.e("Permission", "Denied");
                    Toast.makeText(hostActivity, "Error", Toast.LENGTH_SHORT).show();
                }
                // Cleared in both branches, so a later grant for another reason cannot replay an
                // old Save.
                pendingSave = null;
                return;
            }
        }
    }



    /**
     * Appends folder/file for each entry listed under cardtypename, then syncs maxcountimage with
     * the list size. An IOException leaves the list as it was, and the method returns true in
     * every case.
     */
    private  boolean defineimagelistfromfolder(String cardtypename)
    {
        try {
            String[] list = getAssets().list(cardtypename);
            if (list.length > 0) {
                for (String file : list) {
                    imagePaths.add(cardtypename+"/"+file);
                }
            }
        } catch (IOException e) {

        }
        maxcountimage =  imagePaths.size() ;
        return true;
    }


    /**
     * Moves data in 1024-byte chunks until read returns -1. It does not close either stream; the
     * caller closes both.
     */
    private static void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while((read = in.read(buffer)) != -1){
            out.write(buffer, 0, read);
        }
    }


    /**
     * Static bitmap utilities that use no activity state.
     */
    public static class BitmapHelper
    {    // join two bitmaps (overlays the second horizontally centred at the top of the first, similar to watermarking)
        public static Bitmap overlayIntoCentre(Bitmap bmp1,Bitmap bmp2)
        {
            // The result has bmp1's size and config. bmp2 is drawn on top at y 0, centred
            // horizontally with integer division: a 400-wide bmp1 and a 100-wide bmp2 give x =
            // 150. A bmp2 wider than bmp1 gets a negative x and is clipped on both sides.
            Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), bmp1.getConfig());

            Canvas canvas = new Canvas(bmOverlay);
            canvas.drawBitmap(bmp1, new Matrix(), null);
            canvas.drawBitmap(bmp2, bmp1.getWidth()/2-bmp2.getWidth()/2, 0, null);
            return bmOverlay;
        }

        public static Bitmap createNewBitmap(int width,int height)
        {
            // ARGB_8888 uses 4 bytes per pixel, so 100x100 takes 40,000 bytes.
            return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
    }

}
