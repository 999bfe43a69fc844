/*
 * Shows recent activity rows in a RecyclerView. onCreateViewHolder inflates one item layout per
 * holder, and onBindViewHolder hands the row at a position to the holder's bind. bind copies
 * device, time, country, IP and trace type into text views and picks one of two icons. The row
 * list is the shared state: setRows replaces it and redraws every item.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravadex.pro.bean.setting.ActivitiesEntity;

import app.resources.ResourceIds;
import app.resources.ResourceIdsA;
import app.resources.ResourceIdsB;

import java.util.List;

/**
 * 最近活动列表
 */
public class ActivitiesAdapter extends RecyclerView.Adapter<ActivitiesAdapter.ActivityViewHolder> {

    /**
     * Read by getItemCount and onBindViewHolder. It must be non-null, because getItemCount calls
     * size() on it without a check.
     */
    public List<ActivitiesEntity.ActivitiesRow> rows;
    public Context context;

    public ActivitiesAdapter(Context context, List<ActivitiesEntity.ActivitiesRow> stringList) {
        this.context = context;
        this.rows = stringList;
    }

    public class ActivityViewHolder extends RecyclerView.ViewHolder {
        public TextView deviceText, countryText, ipText, timeText;
        public TextView traceTypeText;
        public ImageView iconView;

        public ActivityViewHolder(View itemView) {
            super(itemView);
            deviceText = itemView.findViewById(ResourceIds.deviceText);
            timeText = itemView.findViewById(ResourceIds.timeText);
            // The location view is filled with the row's country, not a separate location value.
            countryText = itemView.findViewById(ResourceIds.locationText);
            ipText = itemView.findViewById(ResourceIds.ipText);
            traceTypeText = itemView.findViewById(ResourceIds.traceTypeText);

            iconView = itemView.findViewById(ResourceIds.deviceTypeIcon);
        }

        public void bind(ActivitiesEntity.ActivitiesRow row) {
            deviceText.setText(row.getDevice());
            timeText.setText(row.getTimeStr());
            countryText.setText(row.getCountry());
            ipText.setText(row.getIp());
            traceTypeText.setText(row.getTraceType());

            // A deviceType of exactly "WEB" gets the web icon; anything else, for example "web" or
            // "IOS", gets the client icon. A null deviceType throws here, because equals is called
            // on it.
            iconView.setImageResource(row.deviceType.equals("WEB") ? ResourceIdsA.webDeviceIcon : ResourceIdsA.clientDeviceIcon);
        }
    }

    @Override
    public ActivityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Passing false means the parent only supplies layout params; RecyclerView attaches the
        // view itself.
        View view = inflater.inflate(ResourceIdsB.activityItem, parent, false);
        return new ActivityViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ActivityViewHolder holder, int position) {
        holder.bind(rows.get(position));
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setRows(List<ActivitiesEntity.ActivitiesRow> rows) {
        this.rows = rows;
        // This is a full refresh rather than per-item notifications, so every visible row rebinds;
        // the lint warning about it is suppressed above.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

}
