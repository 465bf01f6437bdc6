/*
 * Shows a text sample for every font path in the shared FontsHelper.fonts list and hands the
 * tapped font's path to the callback. Binding, counting and tap handling all read that static list
 * directly, so a change to it reaches the RecyclerView only after a notify call on this adapter.
 */
package com.SoltaNia.BeautyCameraPhotoEditor.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.SoltaNia.BeautyCameraPhotoEditor.R;
import com.SoltaNia.BeautyCameraPhotoEditor.model.FontsHelper;
import com.SoltaNia.BeautyCameraPhotoEditor.utility.ICallBack;

/**
 * A sample of each font in FontsHelper.fonts. A tap reports that font's asset path.
 */
public class FontListAdapter extends RecyclerView.Adapter<FontListAdapter.ViewHolder> {
    private final Context context;
    private final ICallBack callBack;

    public FontListAdapter(Context context, ICallBack callBack) {
        this.context = context;
        this.callBack = callBack;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_font, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.tvFontSample.setText("Abc");
        // The typeface comes from the path at this row's position; a path that is not among the
        // assets makes createFromAsset throw while binding.
        holder.tvFontSample.setTypeface(Typeface.createFromAsset(context.getAssets(), FontsHelper.fonts.get(position)));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at tap time, not captured at bind, because the row may have
                // moved since; NO_POSITION means the row is being removed or not laid out, so the
                // tap is dropped.
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION)
                    callBack.onComplete(FontsHelper.fonts.get(pos));
            }
        });
    }

    @Override
    public int getItemCount() {
        // An empty font list gives an empty grid.
        return FontsHelper.fonts.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvFontSample;

        ViewHolder(View itemView) {
            super(itemView);
            tvFontSample = (TextView) itemView.findViewById(R.id.tvFontSample);
        }
    }
}
