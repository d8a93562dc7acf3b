/*
 * Shared screen helpers: one app-wide progress overlay that is rebuilt for the calling activity
 * and shown or hidden by posting to the main thread, a 16:9 size calculation, navigation to the
 * video details screen with extras taken from a catalog item, a delayed orientation reset, and a
 * lookup of the fragment in the main container. The progress helpers share the static
 * mProgressDialog, so dismissProgressDialog only has something to hide after a showProgressDialog,
 * and each show replaces the overlay an earlier show created.
 */
package com.pellevik.indiascience.Utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.pellevik.indiascience.Constants;
import com.pellevik.indiascience.R;
import com.pellevik.indiascience.VideoDetailsActivity;
import com.pellevik.indiascience.restClient.model.CatalogListItem;
import com.pellevik.indiascience.restClient.model.Item;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

public class Helper {

    /**
     * The one overlay shared by showProgressDialog and dismissProgressDialog; null until the first
     * show, and after that replaced by each show but never cleared.
     */
    private static CustomeProgressBar mProgressDialog;

    /**
     * Every call builds a new overlay for the given activity. The show itself is posted and runs
     * after this method returns; a call from another thread is posted whole to the main thread.
     */
    public static void showProgressDialog(final Activity activity) {
        // Only the main thread touches views here; other threads re-enter this method through the
        // main-thread handler.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUIThread(() -> showProgressDialog(activity));
            return;
        }
        // The earlier overlay is hidden first, which also calls its cancel listener, and only then
        // detached and replaced.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            // The replaced overlay leaves its activity, so overlays do not pile up.
            if (mProgressDialog.view != null) {
                ((ViewGroup) mProgressDialog.view.getParent()).removeView(mProgressDialog.view);
            }
            mProgressDialog = new CustomeProgressBar(activity);
        }

        // After the block above, a non-null overlay belongs to this activity, even when activity
        // is null, so every call after the first takes this branch; the else branch builds the
        // overlay on the first call.
        if (mProgressDialog != null && mProgressDialog.activity == activity) {
            // The runnable reads the static field when it runs, so if another show replaces the
            // overlay before then, the newer overlay is the one shown.
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    mProgressDialog.setCancelable(true);
                    mProgressDialog.show();
                }
            });
        } else {
            mProgressDialog = null;
            mProgressDialog = new CustomeProgressBar(activity);
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    mProgressDialog.setCancelable(true);
                    mProgressDialog.show();
                }
            });
        }
    }

    /**
     * Callable from any thread, since the hide is posted to the main thread. Does nothing before
     * the first show; hiding an overlay that is already hidden still calls its cancel listener
     * again.
     */
    public static void dismissProgressDialog() {
        if (mProgressDialog != null) {
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    mProgressDialog.dismiss();
                }
            });
        }
    }

    private static void runOnUIThread(Runnable runable) {
        // Post queues the runnable behind the main thread's pending messages, so even a call made
        // on the main thread runs it after the current work returns.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(runable);
    }

    public static Map<String, Integer> get16By9Height(Activity mActivity) {
        Map<String, Integer> map = new HashMap<>();
        if (mActivity != null) {
            int px55 = (int) mActivity.getResources().getDimension(R.dimen.px_55);
            int desWidth = Constants.getDeviceWidth(mActivity);
            // The width is the screen width less the R.dimen.px_55 margin, and the height below is
            // derived from this reduced width.
            desWidth = desWidth - px55;
            map.put("WIDTH", desWidth);

            // Integer math truncates: a width of 1000 px gives 9000 / 16 = 562 rather than 562.5.
            int desHeight = (desWidth * 9) / 16;
            map.put("HEIGHT", desHeight);
            return map;
        }

        // Without an activity there are no app resources: 250 dp, as R.dimen.px_250, in system metrics.
        int px250 = (int) (250 * Resources.getSystem().getDisplayMetrics().density);
        // Only HEIGHT is set on this path and WIDTH is absent, so callers get null for it. At
        // density 2.0 this is 500 px.
        map.put("HEIGHT", px250);
        return map;
    }

    public static void moveToPageBasedOnTheme(Activity mActivity, CatalogListItem item) {
        // Nothing is started for a null item or a null theme; the theme's value is not read beyond
        // this test.
        if (item != null && item.getTheme() != null) {
            Intent intent = new Intent(mActivity, VideoDetailsActivity.class);
            if (item.getCatalogObject() != null) {
                intent.putExtra("plainCategoryType", item.getCatalogObject().getPlanCategoryType());
            }
            intent.putExtra("item_id", item.getContentID());
            intent.putExtra("catalog_id", item.getCatalogID());

            if (!TextUtils.isEmpty(item.getDisplayTitle())) {
                intent.putExtra("displayTitle", item.getDisplayTitle());
            } else if (!TextUtils.isEmpty(item.getTitle())) {
                intent.putExtra("displayTitle", item.getTitle());
            }

            // Same key as the put above: this writes the same value again, and only when it is
            // non-null, while the earlier put also stores a null.
            if (item.getCatalogObject() != null && item.getCatalogObject().getPlanCategoryType() != null) {
                intent.putExtra("plainCategoryType", item.getCatalogObject().getPlanCategoryType());
            }

            // layout_scheme is added only when the catalog object gives a non-empty scheme; an
            // empty or null scheme leaves the extra unset.
            String layoutScheme = "";
            if (item.getCatalogObject() != null) {
                layoutScheme = item.getCatalogObject().getLayoutScheme();
            }
            if (!TextUtils.isEmpty(layoutScheme)) {
                intent.putExtra("layout_scheme", item.getCatalogObject().getLayoutScheme());
            }
            mActivity.startActivity(intent);
        }
    }

    /**
     * Builds the same extras as the CatalogListItem overload, reading the ids through Item's
     * getContentId and getCatalogId.
     */
    public static void moveToPageBasedOnTheme(Activity mActivity, Item item) {
        if (item != null && item.getTheme() != null) {
            Intent intent = new Intent(mActivity, VideoDetailsActivity.class);
            if (item.getCatalogObject() != null) {
                intent.putExtra("plainCategoryType", item.getCatalogObject().getPlanCategoryType());
            }
            intent.putExtra("item_id", item.getContentId());
            intent.putExtra("catalog_id", item.getCatalogId());

            if (!TextUtils.isEmpty(item.getDisplayTitle())) {
                intent.putExtra("displayTitle", item.getDisplayTitle());
            } else if (!TextUtils.isEmpty(item.getTitle())) {
                intent.putExtra("displayTitle", item.getTitle());
            }

            if (item.getCatalogObject() != null && item.getCatalogObject().getPlanCategoryType() != null) {
                intent.putExtra("plainCategoryType", item.getCatalogObject().getPlanCategoryType());
            }

            String layoutScheme = "";
            if (item.getCatalogObject() != null) {
                layoutScheme = item.getCatalogObject().getLayoutScheme();
            }
            if (!TextUtils.isEmpty(layoutScheme)) {
                intent.putExtra("layout_scheme", item.getCatalogObject().getLayoutScheme());
            }
            mActivity.startActivity(intent);
        }
    }


    /**
     * Restores sensor-driven orientation 2000 ms later, on the Timer's background thread, which
     * then ends. A null activity throws there, not in the caller.
     */
    public static void resetToSensorOrientation(final Activity activity) {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                timer.cancel();
                Objects.requireNonNull(activity).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
        }, 2000);
    }


    /**
     * The cast needs an AppCompatActivity, and any other Activity throws ClassCastException.
     * Returns the fragment held in R.id.myFragment, or null when that container holds none or
     * activity is null.
     */
    public static Fragment getCurrentFragment(Activity activity) {
        Fragment currentFragment = null;
        if (activity != null) {
            FragmentManager fragmentManager = ((AppCompatActivity) activity).getSupportFragmentManager();
            currentFragment = fragmentManager.findFragmentById(R.id.myFragment);
            return currentFragment;
        }
        return currentFragment;
    }
}
