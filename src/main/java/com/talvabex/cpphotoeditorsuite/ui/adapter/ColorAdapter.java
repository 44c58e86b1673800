/*
 * Shows a list of color strings as swatches in a RecyclerView: each row inflates card_color,
 * paints its previewColor ImageView with the parsed color, and reports taps to an optional
 * RecyclerViewItemInterface with the row's current adapter position. The list passed to the
 * constructor is held by reference, so its owner must pair any change to it with the matching
 * notify call.
 */
package com.talvabex.cpphotoeditorsuite.ui.adapter;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talvabex.cpphotoeditorsuite.R;
import com.talvabex.cpphotoeditorsuite.ui.interfaces.RecyclerViewItemInterface;

import java.util.ArrayList;

public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ItemViewHolder> {
    private static final String TAG = "ColorAdapter";
    private Context context;
    private RecyclerViewItemInterface viewItemInterface;
    private ArrayList<String> colorList = new ArrayList<>();
    AssetManager assetManager;

    public ColorAdapter(Context context, ArrayList<String> colorList) {
        this.context = context;
        this.colorList = colorList;
        assetManager = context.getAssets();
    }

    /**
     * Can be set at any time; until then, or if set to null, taps on rows are ignored.
     */
    public void setViewItemInterface(RecyclerViewItemInterface viewItemInterface) {
        this.viewItemInterface = viewItemInterface;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_color, parent, false);
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {
        String color = colorList.get(position);

        // Color.parseColor accepts forms such as "#RRGGBB", "#AARRGGBB" or a color name. Any
        // exception from a bad entry is logged with its position, and the swatch falls back to
        // black rather than keeping the color left on a recycled row.
        try {
            holder.previewColor.setBackgroundColor(Color.parseColor(color));
        } catch (Exception e) {
            Log.e(TAG, "Error: " + e.getMessage() + " @ " + position);
            holder.previewColor.setBackgroundColor(Color.BLACK);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition is read at tap time, not captured at bind time, so the index
                // still matches the list after inserts or removals made since binding.
                if (viewItemInterface != null)
                    viewItemInterface.onItemClick(v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return colorList.size();
    }


    class ItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView previewColor;

        public ItemViewHolder(View itemView) {
            super(itemView);
            previewColor = (ImageView) itemView.findViewById(R.id.previewColor);

        }
    }
}
