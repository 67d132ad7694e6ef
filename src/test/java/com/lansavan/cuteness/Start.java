package com.lansavan.cuteness;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The start under Robolectric (not a test; README.md runs it): does what a launcher does, asking
 * the PackageManager for the MAIN/LAUNCHER activities and starting each, and prints what each shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        JUnitCore.main(Start.class.getName());
    }

    /** Asks the PackageManager for the MAIN/LAUNCHER activities and starts each as a launcher does. */
    static List<Activity> launchGalleries() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<Activity> galleries = new ArrayList<Activity>();
        for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0)) {
            Intent intent = new Intent(launcher).setClassName(info.activityInfo.packageName, info.activityInfo.name);
            galleries.add(Robolectric.buildActivity(
                    Class.forName(info.activityInfo.name).asSubclass(Activity.class), intent).setup().get());
        }
        return galleries;
    }

    @Test
    public void launch() throws Exception {
        for (Activity activity : launchGalleries()) {
            GridView grid = activity.findViewById(R.id.gridView1);
            System.out.println(activity.getClass().getName() + ": \"" + activity.getTitle() + "\", "
                    + grid.getAdapter().getCount() + " images");
        }
    }
}
