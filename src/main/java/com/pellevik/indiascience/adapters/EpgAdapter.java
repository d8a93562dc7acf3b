/*
 * Lists program guide entries in a RecyclerView. Each row shows a title, then the start time
 * parsed from UTC text and shown as a local date and a local clock time, on alternating background
 * colors. Tapping a row hands its Item to the listener set through setLeftMenuClickListener;
 * without a listener a tap does nothing. getEstimatedTime formats a start and end pair the same
 * way for callers outside the list.
 */
package com.pellevik.indiascience.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pellevik.indiascience.R;
import com.pellevik.indiascience.restClient.model.Item;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class EpgAdapter extends RecyclerView.Adapter {

    private Activity context;
    private List<Item> mItems;
    private LeftMenuCliListener listener;
    /**
     * Parses start times that carry milliseconds and a numeric zone offset such as +0000; text in
     * any other shape throws ParseException, which onBindViewHolder catches.
     */
    SimpleDateFormat format = new SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ss.SSSZ");

    /**
     * Both formatters use the device's default locale and time zone, so a parsed instant shows as
     * a local date and a local time such as 9:05 PM.
     */
    SimpleDateFormat sdfDate = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
    SimpleDateFormat sdfTime = new SimpleDateFormat("h:mm a", Locale.getDefault());

    public EpgAdapter(Activity mContext, List<Item> items) {
        this.context = mContext;
        this.mItems = items;

        format.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * A different previous list is cleared in place, which empties the caller's earlier list too.
     * The same list instance passed back is kept as it is.
     */
    public void updateItems(List<Item> items) {
        if (this.mItems != items) {
            this.mItems.clear();
        }
        this.mItems = items;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.epg_list_item, parent, false);
        return new EpgViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        final Item item = mItems.get(position);
        final EpgViewHolder myViewHolder = (EpgViewHolder) holder;

        // Position 0 gets #595959 and position 1 gets #1C1C1F, and the colors keep alternating
        // from there.
        if (position % 2 == 1) {
            myViewHolder.parentLayout.setBackgroundColor(Color.parseColor("#1C1C1F"));
        } else {
            myViewHolder.parentLayout.setBackgroundColor(Color.parseColor("#595959"));
        }

        // Title, date and time are cleared first, so a null item, empty titles or an unparsable
        // start time never show what the recycled row last showed. A click on a null item passes
        // null.
        myViewHolder.mTitle.setText("");
        myViewHolder.mDate.setText("");
        myViewHolder.mTime.setText("");
        if (item != null) {
            if (!TextUtils.isEmpty(item.getDisplayTitle())) {
                myViewHolder.mTitle.setText(item.getDisplayTitle());
            } else if (!TextUtils.isEmpty(item.getTitle())) {
                myViewHolder.mTitle.setText(item.getTitle());
            }

            try {
                Date date = format.parse(item.getStartTime());
                myViewHolder.mDate.setText(sdfDate.format(date));
                myViewHolder.mTime.setText(sdfTime.format(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // A new listener is set on every bind and captures this position's item, so a recycled row
        // never reports its previous item. The listener field is read at click time, so a listener
        // set after binding still works.
        myViewHolder.parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLeftClick(item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The list given to the constructor or to updateItems must be non-null.
        return mItems.size();
    }

    public void setLeftMenuClickListener(LeftMenuCliListener listener) {
        this.listener = listener;
    }

    public interface LeftMenuCliListener {
        void onLeftClick(Item item);
    }

    /**
     * Builds its own formatters on each call. Returns "start - end" in local h:mm a, e.g. 9:00 AM
     * - 9:30 AM; if either time fails to parse, the result is an empty string.
     */
    public static String getEstimatedTime(String startTime, String endTime) {
        SimpleDateFormat format = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));

        Date startDate = null;
        Date endDate = null;

        String duration = "";
        try {
            startDate = format.parse(startTime);
            endDate = format.parse(endTime);

            SimpleDateFormat sdfTime = new SimpleDateFormat("h:mm a", Locale.getDefault());
            duration = sdfTime.format(startDate) + " - " + sdfTime.format(endDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return duration;
    }

    public class EpgViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.txt_title)
        TextView mTitle;

        @BindView(R.id.txt_date)
        TextView mDate;

        @BindView(R.id.txt_time)
        TextView mTime;

        @BindView(R.id.parent_layout)
        LinearLayout parentLayout;

        public EpgViewHolder(View itemView) {
            super(itemView);
            // Fills the four @BindView fields through EpgAdapter$EpgViewHolder_ViewBinding; a
            // missing view throws here.
            ButterKnife.bind(this, itemView);
        }
    }
}
