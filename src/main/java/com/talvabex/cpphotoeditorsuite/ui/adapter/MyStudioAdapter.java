/*
 * Shows a list of photo addresses in which each non-null string becomes a photo card and each null
 * entry becomes a native ad slot. getItemViewType makes that choice, and onCreateViewHolder and
 * onBindViewHolder follow it. Photo cards load through the supplied ImageLoader with a placeholder
 * and a spinner, and they fade in the first time a row lower than any earlier one finishes
 * loading. One SparseBooleanArray of selected positions is shared by binding (the overlay), click
 * handling (plain clicks are reported only while nothing is selected) and the selection methods,
 * which call notifyItemChanged so the overlay redraws.
 */
package com.talvabex.cpphotoeditorsuite.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.talvabex.cpphotoeditorsuite.R;
import com.talvabex.cpphotoeditorsuite.core.admob.AdvertiseHandler;
import com.talvabex.cpphotoeditorsuite.ui.interfaces.RecyclerViewItemInterface;

import java.util.ArrayList;

public class MyStudioAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row kinds returned by getItemViewType: a non-null list entry is a photo and a null entry is
     * an ad slot.
     */
    public static final int VIEW_TYPE_ITEM = 0;
    public static final int VIEW_TYPE_AD = 1;
    private static final String TAG = "MyStudioAdapter";
    private ArrayList<String> photoList = new ArrayList<>();
    private Context context;
    private ImageLoader imageLoader;
    /**
     * Highest adapter position that has already faded in; it starts at -1 so position 0 counts as
     * new on its first load.
     */
    private int lastPosition = -1;
    /**
     * Selected positions keyed by adapter position; selectView stores only true values, so the
     * size of this array is the selection count.
     */
    private SparseBooleanArray mSelectedItemsIds;
    private RecyclerViewItemInterface viewItemInterface;

    /**
     * Shared by every photo row: one placeholder covers loading, an empty address and failure, and
     * images are cached in memory and on disk with EXIF orientation taken into account.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.app_img_loader)
            .showImageForEmptyUri(R.drawable.app_img_loader)
            .showImageOnFail(R.drawable.app_img_loader)
            .cacheInMemory(true).cacheOnDisk(true)
            .considerExifParams(true).build();

    /**
     * The list is kept by reference, so a caller that changes it has to call the adapter's notify
     * methods; the selection starts empty.
     */
    public MyStudioAdapter(Context context, ImageLoader imageLoader, ArrayList<String> photoList) {
        this.context = context;
        this.imageLoader = imageLoader;
        this.photoList = photoList;
        mSelectedItemsIds = new SparseBooleanArray();

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null only for a view type other than the two constants, and getItemViewType never
        // returns any other value.
        RecyclerView.ViewHolder viewHolder = null;

        if (viewType == VIEW_TYPE_ITEM) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.card_gallery_img, parent, false);
            viewHolder = new PhotoViewHolder(itemView);

        } else if (viewType == VIEW_TYPE_AD) {
            View adView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_native_express_ad, parent, false);
            viewHolder = new NativeAdViewHolder(adView);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {


        // Ad holders get no binding here; their ad request was started when the holder was
        // created.
        if (viewHolder instanceof PhotoViewHolder) {

            final PhotoViewHolder holder = (PhotoViewHolder) viewHolder;

            String tempURL = null;
            // An empty string is treated like a missing address and gets the placeholder below
            // instead of a load request.
            if (photoList.get(position) != null && photoList.get(position).length() > 0)
                tempURL = photoList.get(position);

            if (tempURL != null) {
                // The spinner is shown when loading starts and hidden on each of the three
                // endings: failure, completion and cancellation.
                imageLoader.displayImage(tempURL, holder.photoImg, options, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        holder.progressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        holder.progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {

                        // Uses the holder's current adapter position rather than the bound one,
                        // because loading can finish after the row has moved or been rebound.
                        setAnimation(holder.photoImg, holder.getAdapterPosition());

                        holder.progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        holder.progressBar.setVisibility(View.GONE);
                    }
                });
            } else {
                holder.progressBar.setVisibility(View.GONE);
                holder.photoImg.setImageResource(R.drawable.app_img_loader);
            }

            // A plain click is reported only while no item is selected, so taps during a selection
            // do nothing here; the position is read at click time so it stays right after inserts
            // or removals.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mSelectedItemsIds.size() == 0 && viewItemInterface != null) {
                        viewItemInterface.onItemClick(holder.getAdapterPosition(), null);
                    }
                }
            });

            // Absent keys read as false, so unselected rows hide the overlay, which also clears an
            // overlay left on a recycled view.
            if (mSelectedItemsIds.get(position)) {
                holder.overLay.setVisibility(View.VISIBLE);
            } else {
                holder.overLay.setVisibility(View.GONE);
            }
        }


    }

    public void setViewItemInterface(RecyclerViewItemInterface viewItemInterface) {
        this.viewItemInterface = viewItemInterface;
    }

    @Override
    public int getItemCount() {
        // Counts ad slots as well as photos, since both live in the same list.
        return photoList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return (photoList.get(position) != null) ? VIEW_TYPE_ITEM : VIEW_TYPE_AD;
    }

    class PhotoViewHolder extends RecyclerView.ViewHolder {
        private ImageView photoImg, overLay;
        private ProgressBar progressBar;
        private RelativeLayout btnEdit;

        public PhotoViewHolder(View itemView) {

            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
            photoImg = (ImageView) itemView.findViewById(R.id.photoImg);
            overLay = (ImageView) itemView.findViewById(R.id.overLay);
        }

    }

    /**
     * Each ad holder creates its own NativeExpressAdView and starts its request once, at creation;
     * a recycled ad holder keeps that view and makes no new request.
     */
    private class NativeAdViewHolder extends RecyclerView.ViewHolder {

        public NativeAdViewHolder(View itemView) {
            super(itemView);

            LinearLayout adContainer = (LinearLayout) itemView.findViewById(R.id.adContainer);
            NativeExpressAdView nativeAdView = new NativeExpressAdView(context);
            adContainer.addView(nativeAdView);
            // The ad view starts hidden inside the container.
            nativeAdView.setVisibility(View.GONE);
            AdvertiseHandler advertiseHandler = new AdvertiseHandler(context);
            // Full width of the container, with the height read from the native_ad_list_height
            // integer resource.
            AdSize adSize = new AdSize(AdSize.FULL_WIDTH
                    , context.getResources().getInteger(R.integer.native_ad_list_height));
            advertiseHandler.loadNativeAdd(nativeAdView, adSize
                    , R.string.native_m_ad2_home_screen);
        }
    }


    /**
     * Here is the key method to apply the animation
     */
    private void setAnimation(View viewToAnimate, int position) {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition) {
            // Example: rows 0 to 5 have faded in, so lastPosition is 5; row 3 loading again stays
            // still, and row 6 fades in for one second and raises lastPosition to 6.
            AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
            anim.setDuration(1000);
            viewToAnimate.startAnimation(anim);
            lastPosition = position;
        }
    }

    /**
     * Selection
     */

    public void toggleSelection(int position) {
        // Absent positions read as false, so the first toggle selects a row and the second
        // deselects it.
        selectView(position, !mSelectedItemsIds.get(position));
    }


    public void removeSelection() {

        // Each selected row is notified so its overlay is hidden; put on an existing key leaves
        // the size unchanged, so the loop index stays valid.
        for (int i = 0; i < mSelectedItemsIds.size(); i++) {
            if (mSelectedItemsIds.valueAt(i)) {
                int pos = mSelectedItemsIds.keyAt(i);
                mSelectedItemsIds.put(pos, false);
                notifyItemChanged(pos);
            }
        }
        // Replaces the array, so a reference obtained earlier from getSelectedIds keeps the old
        // keys, all now false.
        mSelectedItemsIds = new SparseBooleanArray();
    }

    public void selectView(int position, boolean value) {
        // Deselecting deletes the key instead of storing false, which keeps getSelectedCount equal
        // to the number of selected rows.
        if (value)
            mSelectedItemsIds.put(position, value);
        else
            mSelectedItemsIds.delete(position);
        notifyItemChanged(position);
    }

    public int getSelectedCount() {
        return mSelectedItemsIds.size();
    }

    public SparseBooleanArray getSelectedIds() {
        // Returns the live array, not a copy, so changes made through it affect click handling at
        // once and overlays at the next bind.
        return mSelectedItemsIds;
    }

}
