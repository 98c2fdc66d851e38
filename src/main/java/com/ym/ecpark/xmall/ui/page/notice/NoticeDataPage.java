/*
 * Shows the messages of one notice category in a pull-to-refresh list with load-more paging. The
 * category arrives as a NoticeMsgBean in the page argument. onPageParamsSet reads it, sets the
 * title, requests the latest messages and reports the view. The notice manager answers through
 * onMessagesLoaded, with a type that says whether the batch replaces the list or is appended, and
 * through onError on failure. bind, the load-more hook, asks for older messages using the last
 * item's creation time. Both callbacks use the adapter that setupViews creates.
 */
package com.ym.ecpark.xmall.ui.page.notice;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ym.ecpark.common.adapter.DefaultLoadMoreConfig;
import com.ym.ecpark.common.adapter.interfaces.ItemBinder;
import com.ym.ecpark.common.adapter.interfaces.ItemData;
import com.ym.ecpark.common.adapter.interfaces.LoadMoreStatus;
import com.ym.ecpark.common.adapter.interfaces.OnItemClickListener;
import com.ym.ecpark.common.utils.ViewUtils;
import com.ym.ecpark.logic.notice.bean.CommonMessageBean;
import com.ym.ecpark.logic.notice.bean.NoticeMsgBean;
import com.ym.ecpark.logic.notice.bean.NoticeMsgType;
import com.ym.ecpark.logic.notice.protocol.CommonMessageListener;
import com.ym.ecpark.xmall.R;
import com.ym.ecpark.xmall.adapter.NoticeDataAdapter;
import com.ym.ecpark.xmall.ui.page.base.BaseYmPage;

import com.ym.ecpark.logic.base.AppContext;

import java.io.Serializable;
import java.util.List;

import net.neevek.android.lib.paginize.PageActivity;
import net.neevek.android.lib.paginize.annotation.InjectView;
import net.neevek.android.lib.paginize.annotation.InsertPageLayout;

@InsertPageLayout(parent = R.id.linearlayout_1, value = R.layout.page_notice_data)
public class NoticeDataPage extends BaseYmPage implements SwipeRefreshLayout.OnRefreshListener,
        ItemBinder, CommonMessageListener {

    @InjectView(R.id.refresh_layout)
    SwipeRefreshLayout refreshLayout;

    @InjectView(R.id.recycler_view)
    RecyclerView recyclerView;

    @InjectView(R.id.empty_view)
    View emptyView;

    /**
     * Category being shown, taken from the page argument; loadNotices does nothing while it is
     * null.
     */
    private NoticeMsgBean noticeBean;
    private NoticeDataAdapter adapter;

    public NoticeDataPage(PageActivity paramPageActivity, int paramInt) {
        super(paramPageActivity, paramInt);
    }

    private void loadNotices() {
        if (noticeBean == null) {
            return;
        }
        // The spinner is cleared again in onMessagesLoaded or onError.
        refreshLayout.setRefreshing(true);
        AppContext.getInstance().getNoticeManager().requestLatestMessages(noticeBean.getMsgType(), this);
    }

    /**
     * Passes the last loaded message's creation time as the cursor for older messages; with an
     * empty list nothing is requested.
     */
    private void loadMoreNotices() {
        if (adapter.getDataCount() > 0) {
            long lastId = ((CommonMessageBean) adapter.getLastItem()).getCreateTime();
            AppContext.getInstance().getNoticeManager().requestOlderMessages(noticeBean.getMsgType(), lastId, this);
        }
    }

    /**
     * Expects the argument to be a Bundle whose "notice_data" entry is a NoticeMsgBean; otherwise
     * the page stays empty and nothing is requested.
     */
    private void loadNoticeFromArguments() {
        Object bundleObj = getPageArgument();
        if (bundleObj == null) {
            return;
        }
        Serializable data = ((Bundle) bundleObj).getSerializable("notice_data");
        if (data == null || !(data instanceof NoticeMsgBean)) {
            return;
        }
        noticeBean = (NoticeMsgBean) data;
        titleHelper.setTitle(noticeBean.getMsgTitle());
        loadNotices();
        NoticeMsgType msgType = NoticeMsgType.parse(noticeBean.getMsgType());
        AppContext.getInstance().getNoticeManager().reportMessageCenterView(msgType);
    }

    @Override
    public void onMessagesLoaded(List<CommonMessageBean> messageBeans, int type) {
        refreshLayout.setRefreshing(false);
        // A null batch always shows the empty view. An empty batch shows it only while the list
        // holds nothing yet, so an empty page of older messages keeps the loaded ones on screen.
        if (messageBeans == null || (messageBeans.isEmpty() && adapter.getItems().isEmpty())) {
            ViewUtils.setVisibilityIfChanged(emptyView, View.VISIBLE);
            return;
        }
        ViewUtils.setVisibilityIfChanged(emptyView, View.GONE);

        // Type 1 is a fresh load and replaces the items, though an empty batch keeps the old ones.
        // Type -1 appends older messages, and an empty batch sets STATUS_END. Any other type only
        // toggles the empty view.
        if (type == 1) {
            if (messageBeans != null && !messageBeans.isEmpty()) {
                adapter.replaceItems(messageBeans);
            }
            adapter.setLoadMoreStatus(LoadMoreStatus.STATUS_DEFAULT);
        } else if (type == -1) {
            if (messageBeans != null && !messageBeans.isEmpty()) {
                adapter.addItems(messageBeans);
                adapter.setLoadMoreStatus(LoadMoreStatus.STATUS_DEFAULT);
            } else {
                adapter.setLoadMoreStatus(LoadMoreStatus.STATUS_END);
            }//end if
        }//end if
    }//end onMessagesLoaded

    @Override
    public void bind(ItemData paramItemData) {
        loadMoreNotices();
    }

    @Override
    protected void setupViews() {
        titleHelper.setTitleRes(R.string.title_notice);

        refreshLayout.setOnRefreshListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        adapter = new NoticeDataAdapter();
        adapter.setLoadMore(this, new DefaultLoadMoreConfig());

        adapter.setItemClickListener((OnItemClickListener<CommonMessageBean>) (view, index, bean) ->
                AppContext.getInstance().getNoticeManager().handleMessageClick(adapter, bean));

        recyclerView.setAdapter(adapter);

    }//end setupViews

    @Override
    public void onRefresh() {
        loadNotices();
    }

    @Override
    public void onError(int paramInt, String paramString) {
        refreshLayout.setRefreshing(false);
        showToast(paramString);
        // A failure of either request shows the message as a toast and sets load-more to
        // STATUS_FAIL.
        adapter.setLoadMoreStatus(LoadMoreStatus.STATUS_FAIL);
    }

    @Override
    public void onPageParamsSet(Object pageArgument) {
        super.onPageParamsSet(pageArgument);
        loadNoticeFromArguments();
    }
}
