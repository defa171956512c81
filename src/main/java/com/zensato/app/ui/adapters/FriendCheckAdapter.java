/*
 * Renders a checklist of users and records which ones are ticked in a set of user ids that is
 * independent of the rows. Each bind sets the checkbox from that set, then attaches a listener
 * that adds or removes the id as the box changes. Tapping the row toggles the box, which goes
 * through that same listener. Callers read the result with getSelectedIds.
 */
package com.zensato.app.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zensato.app.R;
import com.zensato.app.model.SimpleUser;
import com.zensato.app.util.ImageUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FriendCheckAdapter extends RecyclerView.Adapter<FriendCheckAdapter.VH> {

    private final List<SimpleUser> items = new ArrayList<>();
    /**
     * Keyed by id rather than position, so a tick survives recycling and setItems reordering the
     * list; ids of users dropped by setItems stay in the set.
     */
    private final Set<String>      selectedIds = new HashSet<>();

    public void setItems(List<SimpleUser> list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    /** يُعيد معرفات الأصدقاء المحددين */
    public Set<String> getSelectedIds() { return selectedIds; }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.item_friend_check, parent, false);
        return new VH(v);
    }

    @Override
    public void onBindViewHolder(@NonNull VH h, int pos) {
        SimpleUser u = items.get(pos);
        h.name.setText(u.name);
        ImageUtil.loadAvatar(h.avatar, u.photo);

        // ضبط الحالة الأولية
        h.check.setOnCheckedChangeListener(null);
        h.check.setChecked(selectedIds.contains(u.id));

        h.check.setOnCheckedChangeListener((btn, checked) -> {
            if (checked) selectedIds.add(u.id);
            else         selectedIds.remove(u.id);
        });

        // الضغط على الصف أيضاً يبدّل التحديد
        h.itemView.setOnClickListener(v -> h.check.toggle());
    }

    @Override public int getItemCount() { return items.size(); }

    static class VH extends RecyclerView.ViewHolder {
        CheckBox  check;
        ImageView avatar;
        TextView  name;
        VH(@NonNull View v) {
            super(v);
            check  = v.findViewById(R.id.friendCheck);
            avatar = v.findViewById(R.id.friendAvatar);
            name   = v.findViewById(R.id.friendName);
        }
    }
}
