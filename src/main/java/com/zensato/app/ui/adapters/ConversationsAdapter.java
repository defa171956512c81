/*
 * Shows a list of conversations, one row per Conversation, and hands a tapped conversation to the
 * OnConvClick callback given at construction. setItems replaces the whole backing list and redraws
 * every row. onCreateViewHolder inflates a row whose child views VH looks up once.
 * onBindViewHolder fills those views from the item at that position: name, preview or a fallback
 * string, time label, unread dot and avatar.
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
import com.zensato.app.model.Conversation;
import com.zensato.app.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class ConversationsAdapter extends RecyclerView.Adapter<ConversationsAdapter.VH> {

    public interface OnConvClick { void onClick(Conversation conv); }

    private final OnConvClick     listener;
    private final List<Conversation> items = new ArrayList<>();

    public ConversationsAdapter(OnConvClick listener) {
        this.listener = listener;
    }

    /**
     * Copies the elements into the adapter's own list, so later changes to the caller's list do
     * not show until setItems runs again; a null argument makes ArrayList.addAll throw.
     */
    public void setItems(List<Conversation> list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.item_conversation, parent, false);
        return new VH(v);
    }

    @Override
    public void onBindViewHolder(@NonNull VH h, int pos) {
        Conversation c = items.get(pos);
        h.name.setText(c.displayName);

        // آخر رسالة
        h.last.setText(c.preview != null ? c.preview
            : h.itemView.getContext().getString(R.string.no_messages_yet));
        // Each field is set on every bind because a recycled holder still shows the previous
        // conversation's values.
        h.time.setText(c.timeLabel);

        // نقطة غير مقروء
        h.unreadDot.setVisibility(c.isUnread ? View.VISIBLE : View.GONE);

        // الصورة
        ImageUtil.loadAvatar(h.avatar, c.displayPhoto);

        // The lambda captures c, so a tap reports the conversation bound at this moment; with a
        // null listener a tap does nothing.
        h.itemView.setOnClickListener(v -> {
            if (listener != null) listener.onClick(c);
        });
    }

    @Override public int getItemCount() { return items.size(); }

    static class VH extends RecyclerView.ViewHolder {
        ImageView avatar;
        TextView  name, last, time;
        View      unreadDot;
        VH(@NonNull View v) {
            super(v);
            avatar    = v.findViewById(R.id.convAvatar);
            name      = v.findViewById(R.id.convName);
            last      = v.findViewById(R.id.convLast);
            time      = v.findViewById(R.id.convTime);
            unreadDot = v.findViewById(R.id.unreadDot);
        }
    }
}
