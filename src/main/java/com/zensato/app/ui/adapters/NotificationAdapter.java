/*
 * Lists notifications straight from JSON objects, showing each one's content text and a relative
 * time that TimeUtil builds from its created_at field. setItems replaces the whole list, and no
 * click handling is attached to rows.
 */
package com.zensato.app.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zensato.app.R;
import com.zensato.app.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.VH> {

    private final List<JSONObject> items = new ArrayList<>();

    public void setItems(List<JSONObject> list) {
        items.clear(); items.addAll(list); notifyDataSetChanged();
    }

    @NonNull @Override
    public VH onCreateViewHolder(@NonNull ViewGroup p, int vt) {
        return new VH(LayoutInflater.from(p.getContext())
            .inflate(R.layout.item_notification, p, false));
    }

    @Override
    public void onBindViewHolder(@NonNull VH h, int pos) {
        JSONObject n = items.get(pos);
        // optString does not throw when a key is missing, so a notification lacking content or
        // created_at still binds.
        h.content.setText(n.optString("content"));
        h.time.setText(TimeUtil.timeAgo(n.optString("created_at")));
    }

    @Override public int getItemCount() { return items.size(); }

    static class VH extends RecyclerView.ViewHolder {
        TextView content, time;
        VH(@NonNull View v) {
            super(v);
            content = v.findViewById(R.id.notifContent);
            time    = v.findViewById(R.id.notifTime);
        }
    }
}
