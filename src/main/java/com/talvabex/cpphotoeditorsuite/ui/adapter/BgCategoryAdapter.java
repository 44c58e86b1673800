/*
 * Feeds a RecyclerView with background categories, each row showing a name and a thumbnail fetched
 * through Universal Image Loader, plus a spinner row wherever the list holds null. The constructor
 * attaches a scroll listener to the list's LinearLayoutManager that calls the OnLoadMoreListener
 * once the last visible row comes within five positions of the end. The isLoading flag blocks
 * repeat calls until the owner calls setLoaded, so each request must be answered before the next
 * can start. The page counter and paging flag are only stored here; the owner sets them and gets
 * them back in each load-more call. Row clicks are passed to the RecyclerViewItemInterface with
 * the row's adapter position.
 */
package com.talvabex.cpphotoeditorsuite.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.LinearLayoutManager;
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
import com.talvabex.cpphotoeditorsuite.core.pojo.BgCategory;
import com.talvabex.cpphotoeditorsuite.ui.interfaces.OnLoadMoreListener;
import com.talvabex.cpphotoeditorsuite.ui.interfaces.RecyclerViewItemInterface;

import java.util.ArrayList;

/**
 * This is Adapter Class and provides all methods for to show background category images
 *
 */
public class BgCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final static String TAG = "BgCategoryAdapter";
    private Context context;
    private ImageLoader imageLoader;
    /**
     * Holds the caller's list object itself, not a copy, so rows or null placeholders the caller
     * adds show up once the adapter is notified.
     */
    private ArrayList<BgCategory> bgCategoryList = new ArrayList<>();
    private int MENU_TYPE;

    /**
     * Shared by every row: the same loader drawable shows while loading, for an empty address and
     * on failure, results are cached in memory and on disk, EXIF orientation is applied, and each
     * image fades in over 1000 ms.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.app_img_loader)
            .showImageForEmptyUri(R.drawable.app_img_loader)
            .showImageOnFail(R.drawable.app_img_loader)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .displayer(new FadeInBitmapDisplayer(1000))
            .build();

    private RecyclerViewItemInterface viewItemInterface;

    /**
     * Codes returned by getItemViewType and matched in onCreateViewHolder; a null list entry maps
     * to the loading code.
     */
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    private OnLoadMoreListener mOnLoadMoreListener;
    /**
     * Starts true, so no load-more call happens until the owner first calls setLoaded.
     */
    private Boolean isLoading = true;
    private Boolean startPaging = false;
    /**
     * Passed unchanged to onLoadMore; the adapter never advances it, the owner does through
     * setPaginationCounter.
     */
    private Integer paginationCounter = 1;

    private int lastVisibleItem, totalItemCount;

    /**
     * With a null RecyclerView, or one with no layout manager yet, no scroll listener is added and
     * paging is not triggered from here. The cast accepts LinearLayoutManager or a subclass such
     * as GridLayoutManager; any other manager type throws ClassCastException.
     */
    public BgCategoryAdapter(final Context context, final ImageLoader imageLoader, ArrayList<BgCategory> bgCategoryList, RecyclerView recyclerView, int MENU_TYPE) {
        this.context = context;
        this.imageLoader = imageLoader;
        this.bgCategoryList = bgCategoryList;
        this.MENU_TYPE = MENU_TYPE;

        if (recyclerView != null) {
            final LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (manager != null) {
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);

                        totalItemCount = manager.getItemCount();
                        lastVisibleItem = manager.findLastVisibleItemPosition();
                        // Example: with 20 items and the last visible row at position 15, 20 <= 20
                        // fires a request; at position 14, 20 <= 19 does not.
                        if (!isLoading && totalItemCount <= (lastVisibleItem + 5)) {

                            if (mOnLoadMoreListener != null) {
                                mOnLoadMoreListener.onLoadMore(getPaginationCounter(), getStartPaging());
                            }
                            // Set even when no listener is registered, so paging stays blocked
                            // until setLoaded is called.
                            isLoading = true;
                        }
                    }
                });
            }

        }

        Log.d(TAG, "photoList: " + bgCategoryList.size());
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
     * Reopens paging; without this call after a page is handled the scroll listener stays blocked.
     */
    public void setLoaded() {
        isLoading = false;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only the two codes from getItemViewType reach here, so one of the two holders is
        // created.
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == VIEW_TYPE_ITEM) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_bg_cat, parent, false);
            viewHolder = new ItemViewHolder(itemView);
        } else if (viewType == VIEW_TYPE_LOADING) {
            View loadView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_loading_item, parent, false);
            viewHolder = new LoadingViewHolder(loadView);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {

        if (viewHolder instanceof ItemViewHolder) {
            final ItemViewHolder holder = (ItemViewHolder) viewHolder;

            // The entry is non-null here, since getItemViewType gave this position the item type.
            final BgCategory bgCategory = bgCategoryList.get(position);
            holder.bgCatName.setText(bgCategory.getName());
            String tempURL = null;

            // A null or empty image value leaves tempURL null and the row shows the fixed icon
            // instead.
            if (bgCategory.getCategoryImg() != null && bgCategory.getCategoryImg().length() > 0) {
                tempURL = bgCategory.getCategoryImg();
            }

            if (tempURL != null) {
                imageLoader.displayImage(tempURL,
                        holder.bgThumbnail, options, new ImageLoadingListener() {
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
            } else {
                holder.progressBar.setVisibility(View.GONE);
                holder.bgThumbnail.setImageResource(R.drawable.img_icon_change_bg_light);
            }

            // A new listener is set on each bind; getAdapterPosition is read at click time, so a
            // row shifted by later inserts reports its current position, or -1 if it is being
            // removed.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewItemInterface != null) {
                        viewItemInterface.onItemClick(v, holder.getAdapterPosition());
                    }
                }
            });
        } else if (viewHolder instanceof LoadingViewHolder) {
            final LoadingViewHolder loadingViewHolder = (LoadingViewHolder) viewHolder;
            loadingViewHolder.loadMore.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        return bgCategoryList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Null entries mark where the loading spinner goes; they still count in getItemCount.
        return bgCategoryList.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    /**
     * Holds the indeterminate progress bar shown for a null list entry.
     */
    class LoadingViewHolder extends RecyclerView.ViewHolder {
        ProgressBar loadMore;

        LoadingViewHolder(View v) {
            super(v);
            loadMore = (ProgressBar) v.findViewById(R.id.loadMore);
        }
    }

    /**
     * Caches the three views of one category card so binding skips repeated lookups.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        private ProgressBar progressBar;
        private ImageView bgThumbnail;
        private TextView bgCatName;

        public ItemViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
            bgThumbnail = (ImageView) itemView.findViewById(R.id.bgThumbnail);
            bgCatName = (TextView) itemView.findViewById(R.id.bgCatName);
        }
    }
}
