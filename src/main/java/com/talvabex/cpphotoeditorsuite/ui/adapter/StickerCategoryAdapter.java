/*
 * Lists sticker categories with a name and a thumbnail, and loads more pages as the user scrolls:
 * null list entries render as a spinning loading row. A scroll listener added in the constructor
 * calls the OnLoadMoreListener when the last visible row is within five of the end. Paging is a
 * handshake: isLoading starts true, so nothing is requested until the caller calls setLoaded, and
 * each request sets it true again until the next setLoaded. The page counter and startPaging flag
 * are only stored and passed to onLoadMore; advancing them is left to the caller.
 */
package com.talvabex.cpphotoeditorsuite.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.talvabex.cpphotoeditorsuite.core.pojo.StickerCategory;
import com.talvabex.cpphotoeditorsuite.ui.interfaces.OnLoadMoreListener;
import com.talvabex.cpphotoeditorsuite.ui.interfaces.RecyclerViewItemInterface;

import java.util.ArrayList;

public class StickerCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "StickerCategoryAdapter";
    /**
     * Kept by reference; a null entry marks the slot for the loading row.
     */
    private ArrayList<StickerCategory> StickerCategoryList = new ArrayList<>();
    private Context context;
    private ImageLoader imageLoader;
    private RecyclerViewItemInterface viewItemInterface;

    /**
     * Same placeholders and caching as the other photo lists, plus a one-second fade when a
     * thumbnail is displayed.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.app_img_loader)
            .showImageForEmptyUri(R.drawable.app_img_loader)
            .showImageOnFail(R.drawable.app_img_loader)
            .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
            .displayer(new FadeInBitmapDisplayer(1000))
            .build();

    //pagination variables
    private OnLoadMoreListener mOnLoadMoreListener;
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    private int lastVisibleItem, totalItemCount;
    /**
     * isLoading starting true blocks every load-more request until setLoaded is first called.
     */
    private Boolean isLoading = true, startPaging = false;
    /**
     * Passed unchanged to onLoadMore; nothing in this class increments it.
     */
    private Integer paginationCounter = 1;

    class LoadingViewHolder extends RecyclerView.ViewHolder {
        ProgressBar loadMore;

        LoadingViewHolder(View itemView) {
            super(itemView);
            loadMore = (ProgressBar) itemView.findViewById(R.id.loadMore);
        }
    }

    /**
     * The RecyclerView's layout manager must already be set and be a LinearLayoutManager or a
     * subclass; with no RecyclerView or no manager the adapter still works but never asks for more
     * pages.
     */
    public StickerCategoryAdapter(Context context, ImageLoader imageLoader, ArrayList<StickerCategory> StickerCategoryList, RecyclerView recyclerView) {
        this.context = context;
        this.imageLoader = imageLoader;
        this.StickerCategoryList = StickerCategoryList;

        if (recyclerView != null) {
            final LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (manager != null) {
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        // The count includes any loading row, because it reads the same list
                        // through the layout manager.
                        totalItemCount = manager.getItemCount();
                        lastVisibleItem = manager.findLastVisibleItemPosition();
                        // Example: with 30 items, a last visible position of 25 gives 30 <= 30 and
                        // requests a page, while 24 gives 30 <= 29 and waits.
                        if (!isLoading && totalItemCount <= (lastVisibleItem + 5)) {
                            if (mOnLoadMoreListener != null) {
                                mOnLoadMoreListener.onLoadMore(getPaginationCounter(), getStartPaging());
                            }
                            // Set even when no listener is registered, so further scrolling makes
                            // no request until setLoaded is called.
                            isLoading = true;
                        }
                    }
                });
            }
        }

    }

    public void setViewItemInterface(RecyclerViewItemInterface viewItemInterface) {
        this.viewItemInterface = viewItemInterface;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
        this.mOnLoadMoreListener = mOnLoadMoreListener;
    }

    public Integer getPaginationCounter() {
        return paginationCounter;
    }

    public void setPaginationCounter(Integer paginationCounter) {
        this.paginationCounter = paginationCounter;
    }

    public Boolean getStartPaging() {
        return startPaging;
    }

    public void setStartPaging(Boolean startPaging) {
        this.startPaging = startPaging;
    }

    /**
     * Has to be called once before the first request and again after each page is appended, or
     * onLoadMore is never called again.
     */
    public void setLoaded() {
        isLoading = false;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        if (viewType == VIEW_TYPE_ITEM) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.card_bg_cat, parent, false);
            viewHolder = new ItemViewHolder(itemView);

        } else if (viewType == VIEW_TYPE_LOADING) {
            View loadView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_loading_item, parent, false);
            viewHolder = new LoadingViewHolder(loadView);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        // A loading row only needs its progress bar set to indeterminate.
        if (viewHolder instanceof ItemViewHolder) {

            final ItemViewHolder holder = (ItemViewHolder) viewHolder;
            final StickerCategory stickerCategory = StickerCategoryList.get(position);

            holder.bgCatName.setText(stickerCategory.getName());

            String tempURL = null;
            // An empty string is treated the same as a missing address.
            if (stickerCategory.getCategoryImg() != null && stickerCategory.getCategoryImg().length() > 0)
                tempURL = stickerCategory.getCategoryImg();

            if (tempURL != null) {
                // Every ending of the load, whether failure, completion or cancellation, hides the
                // row's spinner.
                imageLoader.displayImage(tempURL, holder.bgThumbnail, options, new ImageLoadingListener() {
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
                        holder.progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        holder.progressBar.setVisibility(View.GONE);
                    }
                });
            } else {
                // No load starts here, so the spinner is hidden directly instead of by a listener
                // callback.
                holder.progressBar.setVisibility(View.GONE);
                // An empty address shows the placeholder and drops a load still pending for this row.
                imageLoader.displayImage(null, holder.bgThumbnail, options);
            }

            // The listener captures the bound category, so a click reports the id of the category
            // this row was last bound to.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewItemInterface != null) {
                        viewItemInterface.onItemClick(v, stickerCategory.getCategoryId());
                    }
                }
            });
        } else if (viewHolder instanceof LoadingViewHolder) {
            ((LoadingViewHolder) viewHolder).loadMore.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        return StickerCategoryList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Null entries become loading rows, which onBindViewHolder handles separately.
        return (StickerCategoryList.get(position) != null) ? VIEW_TYPE_ITEM : VIEW_TYPE_LOADING;
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView bgCatName;
        private ImageView bgThumbnail;
        private ProgressBar progressBar;

        public ItemViewHolder(View itemView) {

            super(itemView);
            // The three views are looked up once per holder and reused on every bind.
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
            bgThumbnail = (ImageView) itemView.findViewById(R.id.bgThumbnail);
            bgCatName = (TextView) itemView.findViewById(R.id.bgCatName);

        }

    }

}
