// Stand-in for the recycler adapter helper library (BaseRecyclerViewAdapterHelper 1.x,
// BaseQuickAdapter), which is not served: binds the caller's items into one item layout, shows an
// empty view while there are none and reports item clicks. Only the members the app calls.
package com.b.a.a.a;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * This stub has no header, footer or load-more views, so its item count is only the data's size
 * (or one for the empty view) and click positions are plain adapter positions, unlike the
 * library's BaseQuickAdapter, which adds header and footer views to the item count and takes the
 * header count off click positions.
 */
public abstract class c_2<T> extends RecyclerView.Adapter<e> {
    /** Item click listener (OnRecyclerViewItemClickListener). */
    public interface f {
        void a(View view, int position);
    }

    private static final int EMPTY_VIEW = 0x10000111;
    private final int layoutResId;
    private List<T> data;
    private View emptyView;
    private f clickListener;

    public c_2(int layoutResId, List<T> data) {
        this.layoutResId = layoutResId;
        this.data = data == null ? new ArrayList<T>() : data;
    }

    /** convert: fills one item view. */
    protected abstract void a(e helper, T item);

    /** setOnRecyclerViewItemClickListener */
    public void a(f listener) {
        clickListener = listener;
    }

    /** getItem */
    public T j(int position) {
        return data.get(position);
    }

    /** getData */
    public List<T> k() {
        return data;
    }

    /** setNewData */
    public void a(List<T> newData) {
        data = newData == null ? new ArrayList<T>() : newData;
        notifyDataSetChanged();
    }

    /** addData */
    public void b(List<T> newData) {
        data.addAll(newData);
        notifyDataSetChanged();
    }

    /** setData */
    public void b(int index, T item) {
        data.set(index, item);
        notifyItemChanged(index);
    }

    /** setEmptyView */
    public void f(View view) {
        emptyView = view;
        notifyDataSetChanged();
    }

    /** notifyDataSetChanged */
    public void d() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return data.isEmpty() && emptyView != null ? 1 : data.size();
    }

    @Override
    public int getItemViewType(int position) {
        return data.isEmpty() && emptyView != null ? EMPTY_VIEW : 0;
    }

    @Override
    public e onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == EMPTY_VIEW) {
            if (emptyView.getParent() instanceof ViewGroup) ((ViewGroup) emptyView.getParent()).removeView(emptyView);
            return new e(emptyView);
        }
        final e holder = new e(LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (clickListener != null && position != RecyclerView.NO_POSITION) clickListener.a(v, position);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(e holder, int position) {
        if (holder.getItemViewType() != EMPTY_VIEW) a(holder, data.get(position));
    }
}
