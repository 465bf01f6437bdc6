package com.SoltaNia.BeautyCameraPhotoEditor.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.SoltaNia.BeautyCameraPhotoEditor.R;
import com.SoltaNia.BeautyCameraPhotoEditor.gpuImagePlusHelper.Effect;
import com.SoltaNia.BeautyCameraPhotoEditor.utility.ICallBack;
import com.wang.avi.AVLoadingIndicatorView;

/**
 * A row per effect with its preview and name; the selected row's name is in the accent colour.
 * A tap selects the row and reports its position (an Integer) to the callback.
 */
public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.ViewHolder> {
    protected final Context context;
    private final Effect[] effects;
    private final ICallBack callBack;
    protected int selectedPos;

    /**
     * The hosts show and hide the loading indicator themselves.
     */
    public FilterAdapter(Context context, AVLoadingIndicatorView progressBar, Effect[] effects, ICallBack callBack) {
        this.context = context;
        this.effects = effects;
        this.callBack = callBack;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_filter, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Effect effect = effects[position];
        holder.ivPreview.setImageResource(effect.preRes);
        holder.tvName.setText(effect.name);
        int color = position == selectedPos ? R.color.colorAccent : getTextColor();
        holder.tvName.setTextColor(ContextCompat.getColor(context, color));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION)
                    setSelectedPos(pos);
            }
        });
    }

    @Override
    public int getItemCount() {
        return effects.length;
    }

    /**
     * Selects the row as a tap does, and reports the position.
     */
    public void setSelectedPos(int pos) {
        markSelected(pos);
        callBack.onComplete(pos);
    }

    protected void markSelected(int pos) {
        int oldPos = selectedPos;
        selectedPos = pos;
        notifyItemChanged(oldPos);
        notifyItemChanged(pos);
    }

    /**
     * The colour of the names of rows that are not selected.
     */
    protected int getTextColor() {
        return R.color.white;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView ivPreview;
        final TextView tvName;

        ViewHolder(View itemView) {
            super(itemView);
            ivPreview = (ImageView) itemView.findViewById(R.id.ivPreview);
            tvName = (TextView) itemView.findViewById(R.id.tvName);
        }
    }
}
