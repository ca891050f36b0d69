// Stand-in for the recycler adapter helper library's BaseViewHolder (BaseRecyclerViewAdapterHelper
// 1.x), which is not served: finds and fills the views of one item. Only the members the app calls.
package com.b.a.a.a;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class e extends RecyclerView.ViewHolder {
    /** The item view (convertView). */
    public View B;
    private final SparseArray<View> views = new SparseArray<>();

    public e(View view) {
        super(view);
        B = view;
    }

    /** getView */
    public View d(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = B.findViewById(viewId);
            views.put(viewId, view);
        }
        return view;
    }

    /** setText */
    public e a(int viewId, CharSequence text) {
        ((TextView) d(viewId)).setText(text);
        return this;
    }

    /** setImageResource */
    public e b(int viewId, int imageResId) {
        ((ImageView) d(viewId)).setImageResource(imageResId);
        return this;
    }

    /** setImageDrawable */
    public e a(int viewId, Drawable drawable) {
        ((ImageView) d(viewId)).setImageDrawable(drawable);
        return this;
    }
}
