/*
 * Lists pending requests held as JSON objects, showing name, avatar, relative time and an optional
 * note. Each row reports three actions to the Listener with the whole request object: a tap on the
 * row, the accept button and the reject button. removeById drops one row by matching its req_id
 * field.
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
import com.zensato.app.util.ImageUtil;
import com.zensato.app.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PendingRequestAdapter extends RecyclerView.Adapter<PendingRequestAdapter.VH> {

    public interface Listener {
        void onClickUser(JSONObject req);
        void onAccept(JSONObject req);
        void onReject(JSONObject req);
    }

    private final Listener          listener;
    private final List<JSONObject>  items = new ArrayList<>();

    public PendingRequestAdapter(Listener l) { listener = l; }

    public void setItems(List<JSONObject> list) {
        items.clear(); items.addAll(list); notifyDataSetChanged();
    }

    public void removeById(String id) {
        // Compares the argument with each object's req_id string and removes only the first match,
        // notifying that single position; with no match the list is left as it was.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).optString("req_id").equals(id)) {
                items.remove(i); notifyItemRemoved(i); return;
            }
        }
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int vt) {
        return new VH(LayoutInflater.from(parent.getContext())
            .inflate(R.layout.item_pending_request, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull VH h, int pos) {
        JSONObject req = items.get(pos);
        h.name.setText(req.optString("name"));
        ImageUtil.loadAvatar(h.avatar, req.optString("photo"));
        h.time.setText(TimeUtil.timeAgo(req.optString("created_at")));

        // رسالة مرافقة (إن وُجدت)
        String note = req.optString("note", "");
        // The note shows only when it has text other than the literal null, since a JSON null read
        // with optString can come back as that text; every other case hides it, which also clears
        // a recycled row.
        if (note != null && !note.isEmpty() && !note.equals("null")) {
            h.note.setVisibility(View.VISIBLE);
            h.note.setText(note);
        } else {
            h.note.setVisibility(View.GONE);
        }

        // The accept and reject views take their own clicks, so tapping them does not also fire
        // the row listener.
        h.itemView.setOnClickListener(v -> { if (listener != null) listener.onClickUser(req); });
        h.accept.setOnClickListener(v  -> { if (listener != null) listener.onAccept(req);    });
        h.reject.setOnClickListener(v  -> { if (listener != null) listener.onReject(req);    });
    }

    @Override public int getItemCount() { return items.size(); }

    static class VH extends RecyclerView.ViewHolder {
        ImageView avatar; TextView name, note, time; View accept, reject;
        VH(@NonNull View v) {
            super(v);
            avatar = v.findViewById(R.id.reqAvatar);
            name   = v.findViewById(R.id.reqName);
            note   = v.findViewById(R.id.reqNote);
            time   = v.findViewById(R.id.reqTime);
            accept = v.findViewById(R.id.acceptBtn);
            reject = v.findViewById(R.id.rejectBtn);
        }
    }
}
