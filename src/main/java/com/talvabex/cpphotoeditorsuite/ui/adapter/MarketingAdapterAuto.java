/*
 * Shows promoted apps as cards in a RecyclerView: each row gets the app name and a graphic loaded
 * by ImageLoader into bgThumbnail, with a progress bar shown while that image loads. Tapping a
 * card opens the app's package in the store through AppUtils. The constructor reads the list's
 * size right away, so the list must be non-null; it is held by reference, and getItemCount follows
 * its current size.
 */
package com.talvabex.cpphotoeditorsuite.ui.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.talvabex.cpphotoeditorsuite.R;
import com.talvabex.cpphotoeditorsuite.core.pojo.AppList;
import com.talvabex.cpphotoeditorsuite.ui.utils.AppUtils;

import java.util.ArrayList;

public class MarketingAdapterAuto extends RecyclerView.Adapter<MarketingAdapterAuto.ItemViewHolder> {
    private static final String TAG = "MarketingAdapterAuto";
    private Activity context;
    private ArrayList<AppList> adsList = new ArrayList<>();
    private ImageLoader imageLoader;

    /**
     * No placeholder is set for the loading phase, only images for an empty URI and for failure;
     * images are cached in memory and on disk, follow EXIF orientation and fade in over 1000 ms.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.app_img_loader)
            .showImageOnFail(R.drawable.app_img_loader)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .displayer(new FadeInBitmapDisplayer(1000))
            .build();

    public MarketingAdapterAuto(Activity context, ImageLoader imageLoader, ArrayList<AppList> adsList) {
        this.context = context;
        this.imageLoader = imageLoader;
        this.adsList = adsList;

        Log.i(TAG, "App List Size :" + adsList.size());
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_card_app, parent, false);
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {
        AppList ads = adsList.get(position);
        holder.txtAppName.setText(ads.getAppName());
        // The progress bar is shown when loading starts and hidden on each of the three end
        // states, so a failed or cancelled load does not leave it showing.
        imageLoader.displayImage(ads.getAppGraphicsImgPath(), holder.bgThumbnail, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                holder.progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                holder.progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                holder.progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                holder.progressBar.setVisibility(View.GONE);
            }
        });

        // The listener uses the position captured at bind time rather than getAdapterPosition, so
        // a tap refers to the index the row had when it was last bound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null or empty list makes the tap do nothing.
                if (adsList != null && adsList.size() != 0) {
                    // The checks and the package opened read the same entry, the one at the bound
                    // position. Package names of one character or fewer are skipped.
                    if (adsList.get(position) != null && adsList.get(position).getAppPkgName() != null && adsList.get(position).getAppPkgName().length() > 1) {
                        AppUtils.openAppInStore(context, adsList.get(position).getAppPkgName());
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return adsList.size();
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        private ProgressBar progressBar;
        private ImageView bgThumbnail;
        private TextView txtAppName;

        public ItemViewHolder(View itemView) {
            super(itemView);
            // view_card_app must provide progressBar, bgThumbnail and txtAppName; these are looked
            // up once here and reused on every rebind of the holder.
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
            bgThumbnail = (ImageView) itemView.findViewById(R.id.bgThumbnail);
            txtAppName = (TextView) itemView.findViewById(R.id.txtAppName);
        }
    }
}
