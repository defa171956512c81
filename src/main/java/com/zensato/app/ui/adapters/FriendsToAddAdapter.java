/*
 * Lists users that can be added, each with an add button that passes the bound user to the
 * OnAddClick callback. setItems swaps the whole list. removeById drops a single row with an
 * item-removal notification, so only that row changes instead of the whole list being redrawn.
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

/** قائمة الأصدقاء القابلين للإضافة */
public class FriendsToAddAdapter extends RecyclerView.Adapter<FriendsToAddAdapter.VH> {

    public interface OnAddClick { void onAdd(SimpleUser u); }

    private final OnAddClick listener;
    private final List<SimpleUser> items = new ArrayList<>();

    public FriendsToAddAdapter(OnAddClick l) { listener = l; }

    public void setItems(List<SimpleUser> list) {
        items.clear(); items.addAll(list); notifyDataSetChanged();
    }

    /** يُزيل عنصراً حسب المعرف */
    public void removeById(String id) {
        // Linear scan that removes only the first user whose id equals the argument and reports
        // its position; when nothing matches, the list is left unchanged. Example: with items [a,
        // b, c] and b's id, index 1 is removed and notifyItemRemoved(1) is called.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).id.equals(id)) {
                items.remove(i); notifyItemRemoved(i); return;
            }
        }
    }

    @NonNull @Override
    public VH onCreateViewHolder(@NonNull ViewGroup p, int vt) {
        return new VH(LayoutInflater.from(p.getContext())
            .inflate(R.layout.item_friend_add, p, false));
    }

    @Override
    public void onBindViewHolder(@NonNull VH h, int pos) {
        SimpleUser u = items.get(pos);
        h.name.setText(u.name);
        ImageUtil.loadAvatar(h.avatar, u.photo);
        // The callback gets the captured user object, not a position, so it still names the right
        // user after removeById shifts later rows.
        h.addBtn.setOnClickListener(v -> {
            if (listener != null) listener.onAdd(u);
        });
    }

    @Override public int getItemCount() { return items.size(); }

    static class VH extends RecyclerView.ViewHolder {
        ImageView avatar; TextView name; View addBtn;
        VH(@NonNull View v) {
            super(v);
            avatar  = v.findViewById(R.id.addFriendAvatar);
            name    = v.findViewById(R.id.addFriendName);
            addBtn  = v.findViewById(R.id.addFriendBtn2);
        }
    }
}
