/*
 * Drives a RecyclerView with several row kinds plus an optional load-more footer row. Subclasses
 * map each data position to an AdapterItem through getAdapterItem. getItemViewType registers that
 * item under its hash code. createItemViewHolder inflates the item's layout and tags the holder
 * with it. bindViewHolder then hands the data object and the holder's ViewHelper to the item's
 * bind method. When a LoadMoreViewProvider is set, one extra row follows the data and is driven by
 * a LoadMoreController built with the first footer holder; onAttachedToRecyclerView must run
 * before any holder is created, since it supplies the inflater.
 */
package com.ym.ecpark.common.adapter;

import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ym.ecpark.common.adapter.interfaces.LoadMoreListener;
import com.ym.ecpark.common.adapter.interfaces.LoadMoreStatus;
import com.ym.ecpark.common.adapter.interfaces.LoadMoreViewProvider;
import com.ym.ecpark.common.adapter.interfaces.OnItemClickListener;
import com.ym.ecpark.common.adapter.interfaces.OnItemLongClickListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 多布局 RecyclerView.Adapter
 */
public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter {

    private List<Object> items = new ArrayList<>();
    /**
     * Row kinds keyed by the decimal string of the view type that getItemViewType returned; filled
     * as types are asked for and emptied on detach.
     */
    private Map<String, AdapterItem> itemTypes = new HashMap<>();
    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener itemLongClickListener;
    private LoadMoreViewProvider loadMoreProvider = null;
    /**
     * Built once, with the first footer holder; setLoadMoreStatus does nothing until then.
     */
    private LoadMoreController loadMoreController = null;
    private LoadMoreListener loadMoreListener = null;
    /**
     * View type reserved for the footer row.
     */
    private int loadMoreViewType = 0x123;
    private RecyclerView recyclerView = null;
    private RecyclerView.OnScrollListener scrollListener = null;
    private LayoutInflater inflater = null;
    /**
     * Set when the user starts dragging the list and cleared the next time the footer is bound;
     * see bindViewHolder.
     */
    private boolean userScrolled = false;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from createItemViewHolder, so the cast holds.
        bindViewHolder((ItemViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setLoadMoreStatus(LoadMoreStatus status) {
        if (loadMoreController != null) {
            loadMoreController.setStatus(status);
        }
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Swaps the whole data set and redraws every row; the elements are copied into the adapter's
     * own list, so later changes to the argument are not seen.
     */
    public void replaceAll(List<Object> list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    public void replaceAll(Collection<Object> list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    @SuppressWarnings("unchecked")
    public void replaceAll(Object list) {
        if (list instanceof Collection) {
            replaceAll((Collection<Object>) list);
        } else if (list instanceof List) {
            replaceAll((List<Object>) list);
        }
    }

    /**
     * Returns the live backing list; changing it directly skips the notify calls.
     */
    public List<Object> getItems() {
        return items;
    }

    public void appendItems(List<Object> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        items.addAll(list);
        // The new rows sit at the end: with 10 items and 3 appended, the count is 13 and the
        // inserted range starts at 10 with length 3.
        notifyItemRangeInserted(getDataCount() - list.size(), list.size());
        // If the list was empty before, the count now equals the appended size and the whole set
        // is refreshed instead.
        notifyIfSizeEquals(list.size());
    }

    public void appendItems(Object[] list) {
        if (list == null || list.length <= 0) {
            return;
        }
        for (Object obj : list) {
            items.add(obj);
        }
        notifyItemRangeInserted(getDataCount() - list.length, list.length);
        notifyIfSizeEquals(list.length);
    }


    public void appendItems(Collection<Object> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        items.addAll(list);
        notifyItemRangeInserted(getDataCount() - list.size(), list.size());
        notifyIfSizeEquals(list.size());
    }

    @SuppressWarnings("unchecked")
    public void appendItems(Object obj) {
        if (obj instanceof List) {
            appendItems((List<Object>) obj);
        } else if (obj instanceof Object[]) {
            appendItems((Object[]) obj);
        } else if (obj instanceof Collection) {
            appendItems((Collection<Object>) obj);
        }
    }

    public void insertItems(int position, List<Object> items) {
        if (null == items || items.isEmpty())
            return;
        // List.addAll with an index throws IndexOutOfBoundsException when position is outside
        // 0..getDataCount().
        this.items.addAll(position, items);
        notifyItemRangeInserted(position, items.size());
        notifyIfSizeEquals(items.size());
    }

    public void addItem(Object obj) {
        insertItem(getDataCount(), obj);
    }

    public void insertItem(int position, Object obj) {
        items.add(position, obj);
        notifyItemInserted(position);
        notifyIfSizeEquals(1);
        // Rows after the insert point shift down and are rebound, because their click listeners
        // capture the position at bind time and would otherwise report the old one.
        notifyItemRangeChanged(position, getDataCount() - position);
    }

    public void removeItem(Object obj) {
        if (!items.isEmpty()) {
            int position = items.indexOf(obj);
            if (position == -1) {
                return;
            }
            removeItemAt(position);
        }

    }

    /**
     * position must be a valid data index; an empty list is ignored.
     */
    public void removeItemAt(int position) {
        if (!items.isEmpty()) {
            items.remove(position);
            notifyItemRemoved(position);
            // A count of 0 means the last item was just removed, which triggers a full refresh.
            notifyIfSizeEquals(0);
            notifyItemRangeChanged(position, getDataCount() - position);
        }
    }

    /**
     * Falls back to notifyDataSetChanged when the data count equals size; callers use this to
     * catch a list that was empty before an insert or is empty after a removal.
     */
    private void notifyIfSizeEquals(int size) {
        if (getDataCount() == size) {
            notifyDataSetChanged();
        }
    }

    public Object getLastItem() {
        if (items.isEmpty()) {
            return null;
        } else {
            return items.get(getDataCount() - 1);
        }
    }


    /**
     * Installing a provider adds the footer row to getItemCount at once.
     */
    public void setLoadMore(LoadMoreListener listener, LoadMoreViewProvider provider) {
        setLoadMoreProvider(provider);
        setLoadMoreListener(listener);
    }

    /**
     * The listener reaches the controller only when that controller is created, in
     * createItemViewHolder.
     */
    public void setLoadMoreListener(LoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    public void setLoadMoreProvider(LoadMoreViewProvider provider) {
        this.loadMoreProvider = provider;
    }

    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The inflater comes from the RecyclerView's context here, so holders can only be created
        // after attach.
        inflater = LayoutInflater.from(recyclerView.getContext());
        this.recyclerView = recyclerView;
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Only the dragging state sets the flag, so scrolls started by code do not.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    userScrolled = true;
                }
            }
        };
        this.recyclerView.addOnScrollListener(scrollListener);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        recyclerView.removeOnScrollListener(scrollListener);
        this.recyclerView = null;
        // With the registered row kinds dropped, getItemViewType must run again before holders are
        // created after a reattach.
        itemTypes.clear();
    }

    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // The footer is recognised by its reserved view type, and only while a provider is set.
        if (viewType == loadMoreViewType && loadMoreProvider != null) {
            LoadMoreItem loadMoreItem = new LoadMoreItem(loadMoreProvider);
            View itemView = inflater.inflate(loadMoreItem.getLayoutId(), parent, false);
            ItemViewHolder holder = new ItemViewHolder(itemView);
            if (loadMoreController == null) {
                // The controller keeps the ViewHelper of this first footer holder.
                loadMoreController = new LoadMoreController(loadMoreProvider, holder.getViewHelper());
                loadMoreController.setListener(loadMoreListener);
            }
            holder.setItemType(loadMoreItem);
            return holder;

        } else {
            // Relies on getItemViewType having registered this view type; RecyclerView asks for
            // the type before it creates a holder for it.
            AdapterItem itemType = itemTypes.get(String.valueOf(viewType));
            View itemView = inflater.inflate(itemType.getLayoutId(), parent, false);
            ItemViewHolder holder = new ItemViewHolder(itemView);
            holder.setItemType(itemType);
            return holder;
        }
    }

    /**
     * Subclasses return the row kind for a data position; it is not asked for the footer position.
     */
    protected abstract AdapterItem getAdapterItem(int position);

    public void bindViewHolder(ItemViewHolder holder, final int position) {

        AdapterItem type = holder.getItemType();
        if (type instanceof LoadMoreItem) {
            // Switches the footer to loading once per user drag, so the footer being rebound
            // without user scrolling, as on a short first page, leaves its status alone.
            if (userScrolled) {
                loadMoreController.setStatus(LoadMoreStatus.STATUS_LOADING);
                userScrolled = false;
            }
        } else {
            final Object item = items.get(position);
            // Listeners are replaced on every bind and capture this position and item.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dispatchClick(position, item, v);
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return dispatchLongClick(position, item, v);
                }
            });

            type.bind(position, item, holder.getViewHelper());
        }

    }

    private void dispatchClick(int position, Object item, View view) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(view, position, item);
        }
    }

    private boolean dispatchLongClick(int position, Object item, View view) {
        if (itemLongClickListener != null) {
            return itemLongClickListener.onItemLongClick(view, position, item);
        }
        return false;
    }


    @Override
    public int getItemCount() {

        // One extra row for the footer when a provider is set: 10 items give a count of 11, and
        // position 10 is the footer.
        return loadMoreProvider == null ? items.size() : items.size() + 1;
    }

    public int getDataCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position == getDataCount() && loadMoreProvider != null) {
            return loadMoreViewType;
        }
        AdapterItem itemType = getAdapterItem(position);
        // The view type is the row kind's hashCode, so row kinds with equal hash codes share a
        // view type and holder pool; it is stored under a string key for createItemViewHolder.
        int type = itemType.hashCode();
        itemTypes.put(String.valueOf(type), itemType);
        return type;
    }

}
