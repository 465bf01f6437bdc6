/*
 * Shows a preview for every LayoutDefinition and keeps the selection in each definition's own
 * isSelected flag. Anyone holding the same list sees the same flags. Binding reads the flag to
 * pick the border colour. A tap clears every flag, sets the tapped one, rebinds all rows and only
 * then calls onLayoutTapped, which subclasses override to report differently; LayoutDefAdapter1
 * also passes the position.
 */
package com.SoltaNia.BeautyCameraPhotoEditor.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.SoltaNia.BeautyCameraPhotoEditor.R;
import com.SoltaNia.BeautyCameraPhotoEditor.model.LayoutDefinition;
import com.SoltaNia.BeautyCameraPhotoEditor.utility.ICallBack;

import java.util.ArrayList;

/**
 * A row per layout showing its preview; the selected one (isSelected) is framed in the accent
 * colour. A tap selects that layout alone and reports the definition.
 */
public class LayoutDefAdapter extends RecyclerView.Adapter<LayoutDefAdapter.ViewHolder> {
    /**
     * The constructor keeps the caller's list itself, so edits made through either reference show
     * here after the adapter is notified.
     */
    public ArrayList<LayoutDefinition> layoutDefinitions;
    protected final Context context;
    private final ICallBack callBack;

    public LayoutDefAdapter(Context context, ArrayList<LayoutDefinition> layoutDefinitions, ICallBack callBack) {
        this.context = context;
        this.layoutDefinitions = layoutDefinitions;
        this.callBack = callBack;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_layout_def, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // A definition whose previewPath is not a decimal integer makes the parseInt below throw
        // NumberFormatException and stops the bind.
        LayoutDefinition definition = layoutDefinitions.get(position);
        // previewPath holds a drawable id as decimal text.
        holder.ivLayout.setImageResource(Integer.parseInt(definition.previewPath));
        // The accent background shows as a border around the selected preview.
        holder.ivLayout.setBackgroundColor(ContextCompat.getColor(context,
                definition.isSelected ? R.color.colorAccent : R.color.transparent));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION)
                    return;
                LayoutDefinition tapped = layoutDefinitions.get(pos);
                // Clearing every flag first leaves exactly one selection even if several were set.
                // For example, with entries 0 and 2 marked, a tap on 1 leaves only 1 marked.
                for (LayoutDefinition layoutDefinition : layoutDefinitions)
                    layoutDefinition.isSelected = false;
                tapped.isSelected = true;
                // Every row is rebound because the previously selected position is not tracked.
                // This happens before the callback, so the border has already moved when the host
                // reacts.
                notifyDataSetChanged();
                onLayoutTapped(tapped, pos);
            }
        });
    }

    @Override
    public int getItemCount() {
        return layoutDefinitions.size();
    }

    /**
     * Reports a tapped layout, already marked selected.
     */
    protected void onLayoutTapped(LayoutDefinition definition, int position) {
        // The base adapter reports only the definition, through the one-argument callback.
        callBack.onComplete(definition);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView ivLayout;

        ViewHolder(View itemView) {
            super(itemView);
            ivLayout = (ImageView) itemView.findViewById(R.id.ivLayout);
        }
    }
}
