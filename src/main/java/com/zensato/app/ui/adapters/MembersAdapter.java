/*
 * Lists group members with avatar, name and two badges, and reports taps on each row's more
 * button, together with that button view, to the OnMoreClick callback. The current user's id,
 * fixed at construction, decides which row shows the "you" badge. Each member's role decides the
 * admin badge. setItems replaces the whole list and redraws every row.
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
import com.zensato.app.model.Member;
import com.zensato.app.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class MembersAdapter extends RecyclerView.Adapter<MembersAdapter.VH> {

    public interface OnMoreClick { void onMore(Member member, View anchor); }

    private final OnMoreClick  listener;
    private final String       myId;  // لتمييز "أنت"
    private final List<Member> items = new ArrayList<>();

    public MembersAdapter(String myId, OnMoreClick listener) {
        this.myId     = myId;
        this.listener = listener;
    }

    public void setItems(List<Member> list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int vt) {
        return new VH(LayoutInflater.from(parent.getContext())
            .inflate(R.layout.item_member, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull VH h, int pos) {
        Member m = items.get(pos);
        h.name.setText(m.name);
        ImageUtil.loadAvatar(h.avatar, m.photo);

        boolean isMe = m.id.equals(myId);
        // Both badges are set on every bind, visible or gone, because holders are recycled;
        // setting only VISIBLE would leave a stale badge on another member's row.
        h.youBadge.setVisibility(isMe ? View.VISIBLE : View.GONE);
        // Exact, case-sensitive match on the string admin; calling equals on the literal means a
        // null role just hides the badge.
        h.adminBadge.setVisibility("admin".equals(m.role) ? View.VISIBLE : View.GONE);

        h.more.setOnClickListener(v -> {
            // The view passed on is the more button itself, so the callback has the tapped view as
            // its anchor.
            if (listener != null) listener.onMore(m, v);
        });
    }

    @Override public int getItemCount() { return items.size(); }

    static class VH extends RecyclerView.ViewHolder {
        ImageView avatar;
        TextView  name, youBadge, adminBadge, more;
        VH(@NonNull View v) {
            super(v);
            avatar     = v.findViewById(R.id.memberAvatar);
            name       = v.findViewById(R.id.memberName);
            youBadge   = v.findViewById(R.id.memberYouBadge);
            adminBadge = v.findViewById(R.id.memberAdminBadge);
            more       = v.findViewById(R.id.memberMoreBtn);
        }
    }
}
