/*
 * Lists FontObj entries in a RecyclerView, each row showing the font's name drawn in its own
 * typeface on the previewText view of card_text. The font list comes from the constructor and is
 * held by reference, getItemCount reads its current size, and taps go to an optional
 * RecyclerViewItemInterface with the row's adapter position.
 */
package com.talvabex.cpphotoeditorsuite.ui.adapter;

import android.content.Context;
import android.content.res.AssetManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvabex.cpphotoeditorsuite.R;
import com.talvabex.cpphotoeditorsuite.core.pojo.FontObj;
import com.talvabex.cpphotoeditorsuite.ui.interfaces.RecyclerViewItemInterface;

import java.util.ArrayList;

public class FontAdapter extends RecyclerView.Adapter<FontAdapter.ItemViewHolder> {
    private static final String TAG = "FontAdapter";
    private Context context;
    private RecyclerViewItemInterface viewItemInterface;
    private ArrayList<FontObj> fontList = new ArrayList<>();
    AssetManager assetManager;

    public FontAdapter(Context context, ArrayList<FontObj> fontList) {
        this.context = context;
        this.fontList = fontList;
        assetManager = context.getAssets();
    }

    public void setViewItemInterface(RecyclerViewItemInterface viewItemInterface) {
        this.viewItemInterface = viewItemInterface;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_text, parent, false);
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {
        final FontObj fontObj = fontList.get(position);
        // Text and typeface are both set on every bind, because a recycled holder would otherwise
        // keep the previous row's font.
        holder.previewText.setText(fontObj.getFontName());
        holder.previewText.setTypeface(fontObj.getTypeface());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener registered a tap does nothing; the position is read when the
                // tap happens, so it matches the list after later changes.
                if (viewItemInterface != null)
                    viewItemInterface.onItemClick(v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return fontList.size();
    }


    class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView previewText;

        public ItemViewHolder(View itemView) {
            super(itemView);
            // card_text must contain a TextView with id previewText; this lookup runs once per
            // holder and is reused on every rebind.
            previewText = (TextView) itemView.findViewById(R.id.previewText);

        }
    }
}
