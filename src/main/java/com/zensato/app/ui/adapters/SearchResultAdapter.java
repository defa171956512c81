/*
 * Shows user search results with name, a handle line and a badge for the current relation to each
 * user, and passes a tapped user to the OnUserClick callback. setItems replaces the list and clear
 * empties it, and both redraw every row.
 */
package com.zensato.app.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zensato.app.R;
import com.zensato.app.model.SimpleUser;
import com.zensato.app.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.VH> {

    public interface OnUserClick { void onClick(SimpleUser user); }

    private final OnUserClick        listener;
    private final List<SimpleUser>   items = new ArrayList<>();

    public SearchResultAdapter(OnUserClick l) { listener = l; }

    public void setItems(List<SimpleUser> list) {
        items.clear(); items.addAll(list); notifyDataSetChanged();
    }

    public void clear() { items.clear(); notifyDataSetChanged(); }

    @NonNull @Override
    public VH onCreateViewHolder(@NonNull ViewGroup p, int vt) {
        return new VH(LayoutInflater.from(p.getContext())
            .inflate(R.layout.item_search_user, p, false));
    }

    @Override
    public void onBindViewHolder(@NonNull VH h, int pos) {
        SimpleUser u = items.get(pos);
        h.name.setText(u.name);
        // Shows @ and the username when one is set; a null or empty username falls back to the id
        // with an ID label. For example, username sam shows @sam.
        h.username.setText((u.username != null && !u.username.isEmpty()) ? "@" + u.username : "ID: " + u.id);
        ImageUtil.loadAvatar(h.avatar, u.photo);

        // شارة العلاقة
        String badge;
        // Exact, case-sensitive matches on three relation strings pick their labels; any other
        // value gets the default label.
        switch (u.relation) {
            case "friend":           badge = "صديق"; break;
            case "pending_sent":     badge = "قيد الانتظار"; break;
            case "pending_received": badge = "أرسل لك طلباً"; break;
            default:                 badge = "غير مضاف"; break;
        }
        h.relation.setText(badge);
        h.itemView.setOnClickListener(v -> { if (listener != null) listener.onClick(u); });
    }

    @Override public int getItemCount() { return items.size(); }

    static class VH extends RecyclerView.ViewHolder {
        ImageView avatar; TextView name, username, relation;
        VH(@NonNull View v) {
            super(v);
            avatar   = v.findViewById(R.id.userAvatar);
            name     = v.findViewById(R.id.userName);
            username = v.findViewById(R.id.userUsername);
            relation = v.findViewById(R.id.userRelationBadge);
        }
    }
}
