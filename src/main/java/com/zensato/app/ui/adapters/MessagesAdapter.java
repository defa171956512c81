/*
 * Shows one chat's messages as bubbles. The current user's messages are aligned to the end and
 * others' to the start, with the sender's avatar and, in group chats only, the sender's name. The
 * list can be replaced whole with setItems, grown at the end with addMessage, or patched in place
 * by id with updateMessage. getLastId reads the final entry. Long-presses on non-deleted bubbles
 * and taps on other senders' avatars go to the Listener.
 */
package com.zensato.app.ui.adapters;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zensato.app.R;
import com.zensato.app.model.Message;
import com.zensato.app.util.ImageUtil;
import com.zensato.app.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class MessagesAdapter extends RecyclerView.Adapter<MessagesAdapter.VH> {

    public interface Listener {
        void onLongPress(Message msg, View anchor);
        void onAvatarClick(Message msg);
    }

    private final Listener       listener;
    private final String         myId;
    private final boolean        isGroup;
    /**
     * Held in display order; addMessage only appends, and getLastId reads the final entry.
     */
    private final List<Message>  items = new ArrayList<>();

    public MessagesAdapter(String myId, boolean isGroup, Listener listener) {
        this.myId     = myId;
        this.isGroup  = isGroup;
        this.listener = listener;
    }

    public void setItems(List<Message> list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    public void addMessage(Message m) {
        items.add(m);
        // Reports just the new last position so only that row is inserted; with three items before
        // the call, position 3 is reported.
        notifyItemInserted(items.size() - 1);
    }

    /**
     * Replaces the first message with the same id and rebinds only that row; an unknown id changes
     * nothing.
     */
    public void updateMessage(Message updated) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).id.equals(updated.id)) {
                items.set(i, updated);
                notifyItemChanged(i);
                break;
            }
        }
    }

    public List<Message> getItems()   { return items; }
    public String        getLastId()  {
        // Returns the string 0 for an empty list, otherwise the id of the final entry.
        return items.isEmpty() ? "0" : items.get(items.size() - 1).id;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int vt) {
        View v = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.item_message, parent, false);
        return new VH(v);
    }

    @Override
    public void onBindViewHolder(@NonNull VH h, int pos) {
        Message m      = items.get(pos);
        boolean isMine = m.isMine(myId);

        // محاذاة الفقاعة يساراً/يميناً
        LinearLayout row = (LinearLayout) h.itemView;
        // Set on every bind because the recycled row may last have held a message from the other
        // side.
        row.setGravity(isMine ? Gravity.END : Gravity.START);

        // صورة المُرسل (لرسائل الآخرين فقط)
        h.avatar.setVisibility(isMine ? View.GONE : View.VISIBLE);
        if (!isMine) {
            ImageUtil.loadAvatar(h.avatar, m.senderPhoto);
            h.avatar.setOnClickListener(v -> {
                if (listener != null) listener.onAvatarClick(m);
            });
        }

        // اسم المرسل (مجموعات + رسائل الآخرين)
        h.senderName.setVisibility(!isMine && isGroup ? View.VISIBLE : View.GONE);
        h.senderName.setText(m.senderName);

        // لون الفقاعة
        h.bubble.setBackgroundResource(isMine
            ? R.drawable.bg_bubble_mine
            : R.drawable.bg_bubble_theirs);

        // محتوى الرسالة
        if (m.isDeleted) {
            // A deleted message shows placeholder text in the muted colour with no reply quote;
            // the other branch resets the main colour, which a recycled row needs.
            h.content.setText(h.itemView.getContext().getString(R.string.deleted_message));
            h.content.setTextColor(h.itemView.getContext().getResources()
                .getColor(R.color.text_muted));
            h.replyBox.setVisibility(View.GONE);
        } else {
            h.content.setText(m.content);
            h.content.setTextColor(h.itemView.getContext().getResources()
                .getColor(R.color.text_main));

            // صندوق الرد
            if (m.replyTo != null) {
                h.replyBox.setVisibility(View.VISIBLE);
                // Fixed labels stand in when the quoted sender or content is null.
                h.replyName.setText(m.replySenderName != null ? m.replySenderName : "رسالة");
                String rc = m.replyContent != null ? m.replyContent : "تم حذف هذه الرسالة";
                // Quotes longer than 80 characters are cut to their first 80 plus an ellipsis: a
                // 100-character quote shows 80 characters and the ellipsis, while one of exactly
                // 80 is shown whole.
                h.replyText.setText(rc.length() > 80 ? rc.substring(0, 80) + "…" : rc);
            } else {
                h.replyBox.setVisibility(View.GONE);
            }
        }

        // وقت الإرسال
        h.time.setText(TimeUtil.timeHM(m.createdAt));

        // ضغط طويل
        h.bubbleContainer.setOnLongClickListener(v -> {
            // Returns true even when nothing is reported, so the long press on a deleted bubble or
            // with a null listener is still consumed.
            if (listener != null && !m.isDeleted) listener.onLongPress(m, v);
            return true;
        });
    }

    @Override public int getItemCount() { return items.size(); }

    // ── ViewHolder ────────────────────────────────────────────────────────────
    static class VH extends RecyclerView.ViewHolder {
        ImageView     avatar;
        TextView      senderName, content, time, replyName, replyText;
        LinearLayout  bubble, replyBox, bubbleContainer;

        VH(@NonNull View v) {
            super(v);
            avatar          = v.findViewById(R.id.bubbleAvatar);
            senderName      = v.findViewById(R.id.senderNameText);
            bubble          = v.findViewById(R.id.bubbleContainer);
            bubbleContainer = v.findViewById(R.id.bubbleContainer);
            content         = v.findViewById(R.id.messageContentText);
            time            = v.findViewById(R.id.messageTimeText);
            replyBox        = v.findViewById(R.id.replyQuoteBox);
            replyName       = v.findViewById(R.id.replyQuoteName);
            replyText       = v.findViewById(R.id.replyQuoteText);
        }
    }
}
