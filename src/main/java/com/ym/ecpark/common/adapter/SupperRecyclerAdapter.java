/*
 * Drives a RecyclerView from one list of arbitrary objects, with an optional trailing load-more
 * row. Every data position is reported as its own view type, so a subclass's getItemType receives
 * the position and returns the ItemBinder that inflates and binds that row. Holders carry their
 * ItemBinder, and onBindViewHolder either binds the item through the holder's ItemViewHelper or,
 * for the load-more row, starts loading through a LoadMoreController once the user has dragged the
 * list. The add and remove methods keep the list and the RecyclerView's change notifications in
 * step.
 */
package com.ym.ecpark.common.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ym.ecpark.common.adapter.interfaces.LoadMoreStatus;
import com.ym.ecpark.common.adapter.interfaces.LoadMoreViewConfig;
import com.ym.ecpark.common.adapter.interfaces.OnItemClickListener;
import com.ym.ecpark.common.adapter.interfaces.OnItemLongClickListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 一个全能RecyclerAdapter,支持静态多种itemViewType，支持加载更多,支持viewType的动态扩展，
 */
public abstract class SupperRecyclerAdapter extends RecyclerView.Adapter<SupperRecyclerHolder> {

    /**
     * 子类提供的数据结构，当前类保存数据的指针
     */
    protected List<Object> items = new ArrayList<Object>();
    /**
     * 加载更多的配置，如果为null,则关闭加载更多功能
     */
    private LoadMoreViewConfig loadMoreConfig = null;
    /**
     * 加载更多的控制器，
     */
    private LoadMoreController loadMoreController = null;
    /**
     * 加载更多的监听器
     */
    private com.ym.ecpark.common.adapter.interfaces.ItemBinder loadMoreListener = null;
    /**
     * 加载更多的viewType type值
     * 由于支持静态设置 ItemViewType Type,由于子类的Type可能会是0,1,2..n等,所以这里设置一个不太可能的值
     */
    private int loadMoreViewType = Integer.MIN_VALUE;
    /**
     * 当前关联的RecyclerView
     */
    private RecyclerView recyclerView = null;
    /**
     * 当前注册到RecyclerView上的滚动监听器
     */
    private RecyclerView.OnScrollListener scrollListener = null;
    /**
     * 一个用于生成View的 工具
     */
    private LayoutInflater inflater = null;
    /**
     * true ,表示当前用户正在滚动RecyclerView
     * 配合onBindViewHolder来判断是否加载更多
     */
    private boolean userScrolling = false;
    /**
     * 全局的Item项点击监听器
     */
    private OnItemClickListener itemClickListener;
    /**
     * 全局的Item项长按点击监听器
     */
    private OnItemLongClickListener itemLongClickListener;

    /**
     * 设置没一项Item的监听器
     *
     * @param itemClickListener
     */
    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * 设置加载更多的配置
     *
     * @param loadMoreConfig
     */
    public void setLoadMoreConfig(LoadMoreViewConfig loadMoreConfig) {
        // A null config removes the load-more row, since getItemCount and getItemViewType read
        // this field on every call.
        this.loadMoreConfig = loadMoreConfig;
    }

    /**
     * 子类需要提供一个ItemType的生成工厂，来生成ViewType,以实现多种ItemView
     *
     * @param viewType 分配的viewType值
     * @return 返回ItemType
     */
    protected abstract ItemBinder getItemType(int viewType);

    /**
     * 添加多个数据到指定的位置
     *
     * @param items
     */
    public void addAllAt(int index, List<Object> items) {
        // A null or empty batch returns before notifying; index must lie in 0..getDataCount() or
        // List.addAll throws.
        if (items == null || items.isEmpty()) {
            return;
        }
        this.items.addAll(index, items);
        this.notifyItemRangeInserted(index, items.size());
        // When the list was empty before, its count now equals the batch size and the whole list
        // is refreshed too; e.g. adding 3 to an empty list gives count 3 and triggers
        // notifyDataSetChanged.
        notifyIfCountIs(items.size());
    }

    /**
     * 在列表末尾追加数据,该数据可以是 Object[],List,Collection
     *
     * @param items
     */
    public void addItems(Object items) {

        // Lists are tested before the general Collection branch and arrays are copied element by
        // element; null and any other type are silently ignored.
        if (items instanceof List) {//如果是列表
            List<Object> listItems = (List<Object>) items;
            this.addList(listItems);

        } else if (items instanceof Object[]) { //如果是数组
            Object[] objects = (Object[]) items;
            this.addArray(objects);

        } else if (items instanceof Collection) {

            this.addCollection((Collection<Object>) items);
        }


    }

    /**
     * 向list列表最后添加一个Collection
     *
     * @param items
     */
    public void addCollection(Collection<Object> items) {

        if (items == null || items.isEmpty()) {
            return;
        }
        this.items.addAll(items);

        // The inserted range starts at the old size: with 4 items and 3 added, the count is 7 and
        // positions 4 to 6 are reported.
        this.notifyItemRangeInserted(this.getDataCount() - items.size(), items.size());
        notifyIfCountIs(items.size());
    }

    /**
     * 向list列表最后添加一个List
     *
     * @param items
     */
    public void addList(List<Object> items) {

        if (items == null || items.isEmpty()) {
            return;
        }
        this.items.addAll(items);

        // Same range rule as addCollection: the new items occupy the last items.size() positions.
        this.notifyItemRangeInserted(this.getDataCount() - items.size(), items.size());
        notifyIfCountIs(items.size());
    }

    @Override
    public int getItemCount() {

        // With a load-more config one extra row follows the data, e.g. 10 items give 11 rows and
        // position 10 is the load-more row.
        return this.loadMoreConfig == null ? this.items.size() : this.items.size() + 1;//是否要加一项加载更多
    }

    @Override
    public long getItemId(int position) {

        // The id is the item's hashCode, so items with equal hashCodes share an id; position is
        // used directly as an index into items.
        return this.items.get(position).hashCode();
    }

    @Override
    public int getItemViewType(int position) {

        // Data rows return their own position as view type, so every position gets a separate type
        // and getItemType receives that position; Integer.MIN_VALUE can never equal a position, so
        // it cannot clash.
        return position == this.getDataCount() && this.loadMoreConfig != null ? this.loadMoreViewType : position;//如果是最后一项，而且有加载更多，那么设置最后一项的type 来进行加载更多
    }

    /**
     * 添加一个数组到列表末尾
     *
     * @param items
     */
    public void addArray(Object[] items) {

        if (items == null || items.length <= 0) {
            return;
        }
        for (Object item : items) {
            this.items.add(item);

        }
        // The range is computed after the copy loop, so it covers exactly the appended elements.
        this.notifyItemRangeInserted(this.getDataCount() - items.length, items.length);

        notifyIfCountIs(items.length);
    }

    /**
     * 在数据的某一项前插入一条数据
     *
     * @param index 异常时抛出异常
     * @param item
     */
    public void addItemAt(int index, Object item) {

        // List.add throws for an index outside 0..getDataCount(); notifyIfCountIs(1) refreshes
        // everything when this is the first item.
        this.items.add(index, item);
        this.notifyItemInserted(index);

        notifyIfCountIs(1);
    }

    /**
     * 当数据个数等于count时刷新整个列表
     *
     * @param count
     */
    private void notifyIfCountIs(int count) {
        // Callers pass the number of items just added, or 0 after a removal, so equality means the
        // list was empty before the add or has just become empty.
        if (this.getDataCount() == count) {
            this.notifyDataSetChanged();
        }
    }

    /**
     * 在数据列表的末尾插入一条数据
     *
     * @param item
     */
    public void addItem(Object item) {
        // Inserting at the data count appends after the last item and before the load-more row.
        this.addItemAt(this.getDataCount(), item);
    }

    /**
     * 设置加载更多的状态
     *
     * @param status 加载更多的状态,不可为null
     */
    public void setLoadMoreStatus(LoadMoreStatus status) {
        // Does nothing until the load-more row has been created once, because the controller is
        // only built in onCreateViewHolder.
        if (this.loadMoreController != null) {
            this.loadMoreController.setStatus(status);
        }
    }

    /**
     * 获取数据列表中元素的个数
     */
    public int getDataCount() {

        return this.items.size();
    }

    /**
     * 返回当前数据保存的指针
     *
     * @return
     */
    public List<Object> getItems() {
        return this.items;
    }

    /**
     * 返回最后一项，类型为子类提供格式对象
     *
     * @param <T> 子类提供的格式,最好是用调用方能过够识别的格式，一般是具体的对象实例
     * @return 返回最后一项对象，如果该列表为空 {@link List#isEmpty()} ,则返回null
     */
    public <T> T getLastItem() {

        if (this.items.isEmpty()) {
            return null;
        }
        // The unchecked cast means a wrong T fails with a ClassCastException at the caller's
        // assignment.
        return (T) this.items.get(this.getDataCount() - 1);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // onCreateViewHolder inflates with this inflater, so holders can only be created while the
        // adapter is attached.
        this.inflater = LayoutInflater.from(recyclerView.getContext());
        this.recyclerView = recyclerView;
        // The listener is kept in a field so onDetachedFromRecyclerView can remove the same
        // instance.
        this.recyclerView.addOnScrollListener(this.scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                //如果用户正在滚动
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    userScrolling = true;
                }
            }
        });
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // 清理引用
        recyclerView.removeOnScrollListener(this.scrollListener);
        this.scrollListener = null;
        this.recyclerView = null;
        this.inflater = null;
    }

    /**
     * 返回当前RecyclerAdapter绑定的recyclerView
     *
     * @return
     */
    public RecyclerView getRecyclerView() {
        return this.recyclerView;
    }

    @Override
    public void onBindViewHolder(SupperRecyclerHolder holder, int position) {
        //如果不是加载更多的ItemType 则从items中获取该条数据,否则根据滚动状态决定是否显示加载更多的界面
        ItemBinder itemType = holder.getItemType();
        // Holders created for a null ItemBinder carry no type and are left unbound.
        if (itemType == null) {
            return;
        }
        if (itemType instanceof LoadMoreItemType) {
            // Each trigger needs a new drag because the flag is reset here; the controller's own
            // loading flag also ignores repeats while a load is running.
            if (this.userScrolling) {//如果用户正在滚动列表
                this.loadMoreController.setStatus(LoadMoreStatus.STATUS_LOADING);//设置为加载更多,会显示加载布局
                this.userScrolling = false;
            }
        } else {

            //如果不是默认项，则绑定数据
            Object item = this.items.get(position);
            // The tag lets the shared click listeners map the view back to its item.
            holder.itemView.setTag(item);
            itemType.bind(position, item, holder.getHelper());
        }

    }

    @Override
    public SupperRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //如果是加载更多,则创建加载更多View,否则创建正常的itemView;
        if (viewType == this.loadMoreViewType && this.loadMoreConfig != null) {
            LoadMoreItemType loadMoreItemType = new LoadMoreItemType(this.loadMoreConfig);
            //如果是加载更多的布局
            View view = inflater.inflate(loadMoreItemType.getLayoutId(), parent, false);
            SupperRecyclerHolder reclyHolder = new SupperRecyclerHolder(view);
            // Only the first load-more holder creates the controller, which keeps that holder's
            // helper and the listener set at this moment, so setLoadMore must be called before
            // this row is first created.
            if (this.loadMoreController == null) {
                this.loadMoreController = new LoadMoreController(this.loadMoreConfig, reclyHolder.getHelper());
                this.loadMoreController.setLoadMoreListener(this.loadMoreListener);
            }
            reclyHolder.setItemType(loadMoreItemType);
            return reclyHolder;
        } else {
            ItemBinder itemType = this.getItemType(viewType);
            // A null ItemBinder yields an empty placeholder view with no item type, which
            // onBindViewHolder skips.
            if (itemType == null) {
                return new SupperRecyclerHolder(new View(parent.getContext()));
            }
            View view = inflater.inflate(itemType.getLayoutId(), parent, false);
            SupperRecyclerHolder supperRecyclerHolder = new SupperRecyclerHolder(view);
            supperRecyclerHolder.setItemType(itemType);
            // All data holders share the same two listeners, which resolve the item from the
            // view's tag.
            supperRecyclerHolder.itemView.setOnClickListener(this.viewClickListener);
            supperRecyclerHolder.itemView.setOnLongClickListener(this.viewLongClickListener);
            return supperRecyclerHolder;
        }
    }

    private View.OnClickListener viewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                Object tag = v.getTag();
                // indexOf compares with equals, so with equal items the first match's index is
                // reported, and -1 if the tag is no longer in the list.
                int index = items.indexOf(tag);
                itemClickListener.onItemClick(v, index, tag);
            }

        }
    };

    private View.OnLongClickListener viewLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (itemLongClickListener != null) {
                Object tag = v.getTag();
                int index = items.indexOf(tag);
                // The listener's result decides whether the long click is consumed; without a
                // listener false leaves it unconsumed.
                return itemLongClickListener.onItemLongClick(v, index, tag);
            }
            return false;
        }
    };

    /**
     * 删除某一个元素,根据元素的引用删除
     *
     * @param item
     */
    public void removeItem(Object item) {

        // Removes the first item equal to the argument; an absent item or an empty list leaves
        // everything unchanged.
        if (this.items.isEmpty()) {
            return;
        }
        int index = this.items.indexOf(item);

        if (index == -1) {
            return;
        }
        this.removeItemAt(index);
    }

    /**
     * 在列表的某一项删除掉指定的对象
     *
     * @param index
     */
    public void removeItemAt(int index) {

        if (this.items.isEmpty()) {
            return;
        }
        // List.remove throws for an index outside the data range.
        this.items.remove(index);

        this.notifyItemRemoved(index);

        // Once the last item is gone the whole list is refreshed.
        notifyIfCountIs(0);

        // Rebinds the items that moved up so the position passed to bind matches again; e.g.
        // removing index 1 of 5 leaves 4 items and rebinds positions 1 to 3.
        this.notifyItemRangeChanged(index, this.getDataCount() - index);
    }

    /**
     * 将列表中的数据换成新的列表
     *
     * @param items
     */
    public void replaceItems(Object items) {

        // Null and objects that are not collections leave the list unchanged.
        if (items instanceof Collection) {
            this.replaceWithCollection((Collection) items);
        } else if (items instanceof List) {


            this.replaceWithList((List<Object>) items);
        }

    }

    /**
     * 用 collection 中的数据 替换掉 当前列表中的数据
     *
     * @param items
     */
    public void replaceWithCollection(Collection<Object> items) {

        // The list is cleared before adding, and one full refresh replaces any per-item
        // notifications.
        this.items.clear();
        this.items.addAll(items);
        this.notifyDataSetChanged();
    }

    /**
     * 用 List 中的数据 替换 掉 当前列表中的数据
     *
     * @param items
     */
    public void replaceWithList(List<Object> items) {

        // Child views are removed from the attached RecyclerView first, then an empty list is
        // reported before the new contents are added and reported again.
        RecyclerView tempRecyclerView = this.getRecyclerView();
        if (tempRecyclerView != null) {
            tempRecyclerView.removeAllViews();
        }
        ((List) this.items).clear();
        this.notifyDataSetChanged();
        ((List) this.items).addAll(items);
        this.notifyDataSetChanged();
    }

    /**
     * 设置加载更多的监听器
     *
     * @param loadMoreListener
     */
    public void setLoadMoreListener(com.ym.ecpark.common.adapter.interfaces.ItemBinder loadMoreListener) {

        this.loadMoreListener = loadMoreListener;
    }

    /**
     * 配置加载更的
     *
     * @param loadMoreListener
     * @param config
     */
    public void setLoadMore(com.ym.ecpark.common.adapter.interfaces.ItemBinder loadMoreListener, LoadMoreViewConfig config) {

        // A non-null config enables the trailing load-more row from the next count query onward.
        this.setLoadMoreConfig(config);
        this.setLoadMoreListener(loadMoreListener);
    }

}
