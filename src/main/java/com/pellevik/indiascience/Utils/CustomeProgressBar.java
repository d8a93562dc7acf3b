package com.pellevik.indiascience.Utils;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.pellevik.indiascience.R;

/**
 * Progress overlay added straight into the activity's content view and shown or hidden by
 * visibility. No Dialog window is created.
 */
public class CustomeProgressBar {
    /**
     * Starts true; show() clears it and cancel() or dismiss() sets it again.
     */
    boolean isCancelled = true;
    boolean cancelable = false;
    Activity activity;
    RelativeLayout backgroundLayout;
    public OnCancelListener onCancelListener;
    View view;
    private final Object lock = new Object();

    /**
     * Constructor
     *
     * @param activity Activity whose content view receives the progress overlay.
     *                 Nothing is set up when it is null.
     */
    public CustomeProgressBar(Activity activity) {
        if (activity == null) {
            return;
        }

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the overlay's size comes from the layout params passed to
        // addContentView below.
        view = inflater.inflate(R.layout.custom_default_progress_dialog, null);
        backgroundLayout = view.findViewById(R.id.root_layout);

        // Each instance adds its own full-screen view to the activity. Creating another instance
        // adds another view.
        activity.addContentView(view, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Stays hidden until show() is called.
        view.setVisibility(View.GONE);
        this.activity = activity;
        // A tap on the overlay background cancels it
        backgroundLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
    }

    /**
     * Stores the cancelable flag.
     *
     * @param cancelable if true, this dialog is cancelable.
     */
    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    /**
     * Callback invoked when the progress overlay is canceled.
     */
    public static interface OnCancelListener {
        /**
         * Called after the overlay has been hidden by {@link #cancel()}.
         *
         * @param dialog The progress bar which was canceled.
         */
        void onCancel(CustomeProgressBar dialog);
    }

    /**
     * Set a listener to be invoked when the dialog is canceled or dismissed.
     *
     * @param listener The {@link OnCancelListener} to use.
     */
    public void setOnCancelListener(CustomeProgressBar.OnCancelListener listener) {
        this.onCancelListener = listener;
    }

    /**
     * Show
     */
    public void show() {
        try {
            synchronized (lock) {
                // show() always sets cancelable to true, overriding any earlier
                // setCancelable(false).
                cancelable = true;
                isCancelled = false;

                // With a null activity, view is null. The resulting exception is caught and
                // nothing is shown.
                view.setVisibility(View.VISIBLE);
                // Raises the overlay above content views that were added after it.
                view.bringToFront();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Dismiss
     */
    public void dismiss() {
        // Same path as cancel(), so the cancel listener also fires on dismiss.
        cancel();
    }

    public boolean isShowing() {
        return view.getVisibility() == View.VISIBLE ? true : false;
    }

    /**
     * Hides the overlay and notifies the cancel listener, if any.
     */
    public void cancel() {
        try {
            synchronized (lock) {
                // Hiding does not check the cancelable flag. The listener fires on every call,
                // even when the overlay is already hidden.
                isCancelled = true;
                view.setVisibility(View.GONE);
                if (onCancelListener != null) {
                    onCancelListener.onCancel(this);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the cancelled flag; it is cleared when the overlay is shown and set when it is hidden.
     */
    public boolean isCancelled() {
        return isCancelled;
    }
}
