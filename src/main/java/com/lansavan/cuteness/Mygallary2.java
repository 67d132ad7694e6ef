/*
 * Shows the images of one assets folder, named by a string resource, in a grid, and a tap opens a
 * dialog with that image, swipe navigation and buttons to share it, save it to storage or set it
 * as the wallpaper. onCreate fills the static path list once, then adds a fragment whose view
 * binds the grid to the adapter, sends an analytics screen hit and adds a banner ad. The activity,
 * fragment and dialog share static state: the host activity, the adapter, the path list and the
 * current index with its clamped neighbours, which swipes move. On Android M and later, Save waits
 * in pendingSave for the storage permission answer.
 */
package com.lansavan.cuteness;

import android.Manifest;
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

public class Mygallary2 extends ActionBarActivity {
	/**
	 * Asset folder name read from resources in onCreate; it is both the listing root and part of
	 * each saved file name.
	 */
	private static String cardtypename2 = "";
	/**
	 * Index into imagePaths of the image the dialog shows; Share, Save and Set Background all read
	 * it.
	 */
	private static int newpicnum = 1;
	/**
	 * Neighbour indexes of newpicnum, kept inside 0 to maxcountimage - 1, so a swipe past either
	 * end reloads the same image.
	 */
	private static int previmage = -1;
	private static int nextimage = 0;
	/**
	 * Asset-relative paths of the form "folder/file", in the order AssetManager.list returned
	 * them; grid positions index straight into it.
	 */
	private static ArrayList<String> imagePaths = new ArrayList<String>();
	/**
	 * Size of imagePaths after loading; while it is 0 each onCreate lists the folder again.
	 */
	private static int maxcountimage = 0;
	public static final String PREFS_NAME = "MyPrefsFile";
	ShareActionProvider mShareActionProvider;
	private static AdView adView;
	/**
	 * The Save click that waits for the storage permission; the answer runs it.
	 */
	private static DialogInterface.OnClickListener pendingSave;

	private static ImageAdapter gridViewAdapter;

	/**
	 * Set in onCreate; the static dialog code uses it for assets, dialogs, toasts and permission
	 * calls.
	 */
	private static Activity hostActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myg);

		hostActivity = this;

		gridViewAdapter = new ImageAdapter(this);

		cardtypename2 = getResources().getString(R.string.cardtypename2);

		// Because imagePaths is static, listing again after the first load would append duplicate
		// paths, so the load only runs while the count is below 1.
		if (maxcountimage < 1)
		{
			defineimagelistfromfolder(cardtypename2);
		}

		// On a restore the fragment manager brings the fragment back itself, so adding one here
		// too would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, new PlaceholderFragment()).commit();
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

	public static class PlaceholderFragment extends Fragment {

		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
								 Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_mygallary,
					container, false);

			GridView gridView = rootView.findViewById(R.id.gridView1);

			// The cast requires the application class to be Analytic; otherwise this throws
			// ClassCastException.
			Tracker t = ((Analytic) getActivity().getApplication())
					.getTracker(Analytic.TrackerName.APP_TRACKER);
			t.enableAdvertisingIdCollection(true);
			t.setScreenName(getString(R.string.app_name));
			t.send(new HitBuilders.AppViewBuilder().build());

			gridView.setAdapter(gridViewAdapter);

			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v,
										int position, long id) {

					// The position is used as-is as the index into imagePaths, since the adapter
					// maps positions one-to-one onto that list.
					alertbox(position);

				}
			});

			// Built with hostActivity as its context, so onDestroy of that same activity matches
			// adView.getContext() and destroys the banner.
			adView = new AdView(hostActivity);
			adView.setAdUnitId(getResources().getString(
					R.string.adomobidbannar));
			adView.setAdSize(AdSize.BANNER);
			LinearLayout layout = rootView
					.findViewById(R.id.bannarlayout);
			layout.addView(adView);

			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);

			return rootView;
		}

	}

	public static void alertbox(int picnum) {
		newpicnum = picnum;


		// Worked example with 5 images: picnum 0 gives previmage 0 and nextimage 1; picnum 4 gives
		// previmage 3 and nextimage 4.
		if (newpicnum > 0) {
			previmage = newpicnum - 1;
		} else {
			previmage = 0;
		}

		// clamp to the last valid index of the list
		if (newpicnum < maxcountimage - 1) {
			nextimage = newpicnum + 1;
		} else {
			nextimage = maxcountimage - 1;
		}

		AlertDialog.Builder alertadd = new AlertDialog.Builder(hostActivity);
		LayoutInflater factory = LayoutInflater.from(hostActivity);
		final View view = factory.inflate(R.layout.alertbox, null);
		final ImageView imageView1 = view.findViewById(R.id.imageViewTemp);

		// If the asset cannot be opened the exception is ignored and the dialog shows an empty
		// image view.
		try {
			InputStream in = hostActivity.getAssets().open(imagePaths.get(picnum));
			Drawable d = Drawable.createFromStream(in, null);
			in.close();
			imageView1.setImageDrawable(d);
		} catch (IOException ignored) {
		}

		imageView1.setOnTouchListener(new OnSwipeTouchListener(hostActivity) {

			// Every touch event goes to the listener's gestureDetector; the swipe callbacks below
			// change which image is shown.
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}

			// Shows the previous image, then makes it current and recomputes both neighbours; from
			// index 2 this shows 1, with previmage 0 and nextimage 2.
			public void onSwipeRight() {
				try {
					InputStream in = hostActivity.getAssets().open(imagePaths.get(previmage));
					Drawable d = Drawable.createFromStream(in, null);
					in.close();
					imageView1.setImageDrawable(d);
				} catch (IOException ignored) {
				}

				newpicnum = previmage;
				if (newpicnum > 0) {
					previmage = newpicnum - 1;
				} else {
					previmage = 0;
				}

				if (newpicnum < maxcountimage - 1) {
					nextimage = newpicnum + 1;
				} else {
					nextimage = maxcountimage - 1;
				}

			}

			// Mirror of onSwipeRight: shows nextimage and shifts the indexes forward, so from
			// index 2 of 5 it shows 3, with previmage 2 and nextimage 4.
			public void onSwipeLeft() {

				try {
					InputStream in = hostActivity.getAssets().open(imagePaths.get(nextimage));
					Drawable d = Drawable.createFromStream(in, null);
					in.close();
					imageView1.setImageDrawable(d);
				} catch (IOException ignored) {
				}

				newpicnum = nextimage;
				if (newpicnum > 0) {
					previmage = newpicnum - 1;
				} else {
					previmage = 0;
				}

				if (newpicnum < maxcountimage - 1) {
					nextimage = newpicnum + 1;
				} else {
					nextimage = maxcountimage - 1;
				}

			}

			// Vertical swipes do nothing.
			public void onSwipeTop() {

			}

			public void onSwipeBottom() {


			}

		});

		alertadd.setView(view);

		alertadd.setPositiveButton("Share", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dlg, int which) {

				Intent shareIntent = new Intent();
				shareIntent.setAction(Intent.ACTION_SEND);
				shareIntent.setType("image/*");

				// This resource URI is sent when the asset cannot be opened or the copy fails. Only
				// a completed copy leaves outFile set, and then the file URI replaces it.
				Uri uri = Uri.parse("android.resource://"
						+ imagePaths.get(newpicnum));

				File outFile = null;

				// The asset is copied to share.jpg at the external storage root, replacing the
				// previous share each time, so the receiving app gets a real file.
				try {

					InputStream in = hostActivity.getAssets().open(imagePaths.get(newpicnum));
					outFile = new File(Environment.getExternalStorageDirectory(),
							"share.jpg");
					FileOutputStream out = new FileOutputStream(outFile);
					// Any failure in the copy lands in the catch, which resets outFile so the
					// resource URI is sent instead.
					copyFile(in, out);

					in.close();
					out.flush();
					out.close();
					Toast.makeText(hostActivity, "Image Has been Shared Successfully", Toast.LENGTH_SHORT)
							.show();
				} catch (IOException e) {
					e.printStackTrace();
					outFile = null;
				}
				if (outFile != null) {
					uri = Uri.fromFile(outFile);
				}

				shareIntent
						.putExtra(Intent.EXTRA_TITLE, "Welcome To My App\r\nwww.gallery.example");
				shareIntent.putExtra(Intent.EXTRA_STREAM, uri);

				hostActivity.startActivity(Intent.createChooser(shareIntent,
						"Share Via"));
			}
		});
		alertadd.setNeutralButton("Save", new DialogInterface.OnClickListener() {

			@TargetApi(Build.VERSION_CODES.M)
			public void onClick(DialogInterface dlg, int which) {


				// Without the permission the save waits, and onRequestPermissionsResult runs it
				// once it is granted.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
						&& hostActivity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
					// The listener keeps itself so onRequestPermissionsResult can replay this
					// click; it passes a null dialog, which this body never reads.
					pendingSave = this;
					// The request code must match the case in onRequestPermissionsResult, or the
					// waiting save is never replayed.
					hostActivity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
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
				// Saved images go to a folder named after the app directly under /sdcard.
				File wallpaperDirectory = new File(
						"/sdcard/" + hostActivity.getString(R.string.app_name));

				// Nothing is written, and no toast appears, if the folder neither exists nor can
				// be created.
				boolean isDirectoryCreated = wallpaperDirectory.exists();
				if (!isDirectoryCreated) {
					isDirectoryCreated = wallpaperDirectory.mkdirs();
				}
				if (isDirectoryCreated) {
					// The name depends only on the folder and the index, so saving the same image
					// twice overwrites the file. Index 3 gives "<app_name>-<cardtypename2>-3.jpg".
					String fname = hostActivity.getString(R.string.app_name) + "-" + cardtypename2 + "-" + newpicnum + ".jpg";
					File outputFile = new File(wallpaperDirectory, fname);
					// Any earlier copy is deleted before writing, so the file holds only the
					// newest save.
					if (outputFile.exists()) {
						outputFile.delete();
					}

					FileOutputStream outStream;
					boolean success = false;
					try {
						outStream = new FileOutputStream(outputFile);
						// The asset is decoded and then re-encoded as JPEG at quality 100,
						// whatever its original format.
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
						outStream.flush();
						outStream.close();
						success = true;
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (success) {

						Toast.makeText(hostActivity, "Image Has been Saved Successfully", Toast.LENGTH_SHORT).show();

						// The scan adds the new file to the media store so gallery apps can list
						// it; the callback only logs.
						MediaScannerConnection.scanFile(hostActivity.getApplicationContext(),
								new String[]{outputFile.getAbsolutePath()}, null,
								new MediaScannerConnection.OnScanCompletedListener() {

									public void onScanCompleted(String path, Uri uri) {
										Log.v("grokkingandroid", "file " + path
												+ " was scanned seccessfully: " + uri);
									}
								});
					} else {

						Toast.makeText(hostActivity, "Error", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		// Sets the wallpaper to the current image, stretched to exactly the display's pixel width
		// and height.
		alertadd.setNegativeButton("Set Background ", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dlg, int which) {

				DisplayMetrics metrics = new DisplayMetrics();
				hostActivity.getWindowManager().getDefaultDisplay()
						.getMetrics(metrics);
				int nheight = metrics.heightPixels;
				int nwidth = metrics.widthPixels;

				final WallpaperManager myWallpaperManager = WallpaperManager
						.getInstance(hostActivity);

				try {
					InputStream ims = hostActivity.getAssets().open(
							imagePaths.get(newpicnum));
					Bitmap bitmap = BitmapFactory.decodeStream(ims);
					ims.close();
					myWallpaperManager.suggestDesiredDimensions(nwidth,
							nheight);

					// Scaling to both dimensions ignores the aspect ratio, so an image whose shape
					// differs from the screen is distorted; filter false picks nearest-neighbour
					// sampling.
					myWallpaperManager.setBitmap(Bitmap.createScaledBitmap(bitmap,nwidth,nheight,false));

					Toast.makeText(hostActivity, "Background Has been Changed Successfully",
							Toast.LENGTH_SHORT).show();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		});

		alertadd.show();
	}

	/**
	 * Appends "pathfrom/name" for each entry of the asset folder, then records the list size; if
	 * listing throws, the list is left as it was.
	 */
	private boolean defineimagelistfromfolder(String pathfrom) {

		try {

			String[] files = getAssets().list(pathfrom);
			if (files.length > 0) {

				for (String file : files) {

					imagePaths.add(pathfrom + "/" + file);

				}
			}
		} catch (IOException ignored) {
		}
		maxcountimage = imagePaths.size();
		return true;
	}

	/**
	 * Copies until read returns -1, writing only the bytes each read filled; closing both streams
	 * is left to the caller.
	 */
	private static void copyFile(InputStream in, OutputStream out)
			throws IOException {
		byte[] buffer = new byte[1024];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions, int[] grantResults) {
		// Only the request code that Save sends is handled; other codes are ignored.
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
				// Cleared on both grant and denial so a later answer cannot replay an old click.
				pendingSave = null;
				break;
			}
		}
	}

	public static class BitmapHelper {
		/**
		 * Draws bmp1 as the background, then bmp2 at the top edge, centred horizontally; with
		 * widths 400 and 100, bmp2 starts at x = 200 - 50 = 150.
		 */
		public static Bitmap overlayIntoCentre(Bitmap bmp1, Bitmap bmp2) {
			Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), bmp1.getConfig());
			Canvas canvas = new Canvas(bmOverlay);
			canvas.drawBitmap(bmp1, new Matrix(), null);
			canvas.drawBitmap(bmp2, bmp1.getWidth() / 2 - bmp2.getWidth() / 2, 0, null);
			return bmOverlay;
		}


		public static Bitmap createNewBitmap(int width, int height) {
			// ARGB_8888 stores 4 bytes per pixel, so a 100 by 100 bitmap takes 40,000 bytes.
			return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}
	}

	/**
	 * Adapter over the static imagePaths list; every position returns a null item and id 0, since
	 * the click handler works from the position.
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

			// A fresh view is configured only once; a recycled convertView already has its size,
			// scale type and padding.
			if (convertView == null) {
				// if it's not recycled, initialize some attributes
				imageView = new ImageView(mContext);
				// Each cell takes the full column width and a fixed height of 300 pixels, and
				// FIT_XY stretches the image to fill it.
				imageView.setLayoutParams(new GridView.LayoutParams(
						GridView.LayoutParams.MATCH_PARENT, 300));
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setPadding(5, 5, 5, 5);

			} else {
				imageView = (ImageView) convertView;
			}

			try {
				// The asset is opened and decoded again on every bind, because the adapter keeps
				// no cache of drawables.
				InputStream in = Mygallary2.this.getAssets().open(
						imagePaths.get(position));
				Drawable d = Drawable.createFromStream(in, null);
				in.close();
				imageView.setImageDrawable(d);
			} catch (IOException ignored) {
			}
			return imageView;
		}

	}

}
