/*
 * Shows the message center's category list, built from the summaries the notice manager returns
 * through onMsgListLoaded. The list is refreshed on pull, on resume, on show and when page
 * parameters are set. Each summary becomes a row, and the profit category may be replaced by its
 * first parsed order preview. Parsed promotion previews are appended as extra rows after all
 * summaries. onItemClick dispatches on the row's type: order previews and profit rows open an
 * order-detail web page, promotion rows go to the notice manager, and other categories open a
 * category page with the summary as argument.
 */
package com.ym.ecpark.xmall.ui.page.notice;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.reflect.TypeToken;
import com.ym.ecpark.common.adapter.interfaces.OnItemClickListener;
import com.ym.ecpark.common.utils.JsonUtils;
import com.ym.ecpark.common.utils.ViewUtils;
import com.ym.ecpark.logic.base.bean.UrlConfig;
import com.ym.ecpark.logic.notice.bean.CommonMessageBean;
import com.ym.ecpark.logic.notice.bean.NoticeMsgBean;
import com.ym.ecpark.logic.notice.bean.NoticeMsgType;
import com.ym.ecpark.logic.notice.bean.NoticeOrderBean;
import com.ym.ecpark.logic.notice.bean.OrderBean;
import com.ym.ecpark.logic.notice.protocol.NoticeMsgListener;
import com.ym.ecpark.xmall.R;
import com.ym.ecpark.xmall.adapter.NoticeListAdapter;
import com.ym.ecpark.xmall.ui.page.base.BaseYmPage;
import com.ym.ecpark.xmall.ui.webview.bean.WebViewBean;

import com.ym.ecpark.logic.base.AppContext;

import com.ym.ecpark.common.utils.StringUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.neevek.android.lib.paginize.PageActivity;
import net.neevek.android.lib.paginize.annotation.InjectView;
import net.neevek.android.lib.paginize.annotation.InsertPageLayout;

/**
 * 消息首页
 */
@InsertPageLayout(parent = R.id.linearlayout_1, value = R.layout.page_notice_data)
public class NoticeListPage extends BaseYmPage implements SwipeRefreshLayout.OnRefreshListener,
        OnItemClickListener, NoticeMsgListener {

    @InjectView(R.id.refresh_layout)
    private SwipeRefreshLayout refreshLayout;

    @InjectView(R.id.recycler_view)
    private RecyclerView recyclerView;

    @InjectView(R.id.empty_view)
    private View emptyView;

    private NoticeListAdapter adapter;

    public NoticeListPage(PageActivity paramPageActivity, int paramInt) {
        super(paramPageActivity, paramInt);
    }


    private void refreshNotices() {
        // Shows the spinner and asks for every category summary; onMsgListLoaded or onError clear
        // it.
        refreshLayout.setRefreshing(true);
        AppContext.getInstance().getNoticeManager().loadAllMessages(this);
    }//end refreshNotices

    private void openOrderDetail() {
        // Opens the order-detail H5 page at h5Host plus a fixed path, with PROFIT as the bean's
        // data, in page 1015 under "webview_bean".
        String url = UrlConfig.h5Host + "/frontpage/messageNotice/orderDetail.html";
        Bundle bundle = new Bundle();
        WebViewBean webViewBean = new WebViewBean();
        webViewBean.setUrl(url);
        NoticeMsgType msgType = NoticeMsgType.PROFIT;
        webViewBean.setData(msgType);
        bundle.putSerializable("webview_bean", webViewBean);
        AppContext.getInstance().getPageLogicManager().openPageWithArgs(1015, bundle);
    }//end openOrderDetail

    @Override
    public void onMsgListLoaded(List<NoticeMsgBean> beans) {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }

        // A null or empty result shows the empty view and leaves the old rows in the adapter.
        if (beans == null || beans.isEmpty()) {
            ViewUtils.setVisibilityIfChanged(emptyView, View.VISIBLE);
            return;
        }
        ViewUtils.setVisibilityIfChanged(emptyView, View.GONE);

        // ownAddItem records whether the last parsed profit preview produced an OrderBean.
        // noticeOrderBean and commonMessageBeans keep the last profit and promotion previews seen.
        boolean ownAddItem = false;
        NoticeOrderBean noticeOrderBean = null;
        List<CommonMessageBean> commonMessageBeans = null;
        List<Object> list = new ArrayList<>();
        for (NoticeMsgBean noticeMsgBean : beans) {
            NoticeMsgType msgType = NoticeMsgType.parse(noticeMsgBean.getMsgType());
            String previewList = noticeMsgBean.getPreviewList();
            // A profit summary whose preview parses to at least one order is replaced by that
            // first order, with its msgExtend JSON parsed into an OrderBean; continue skips adding
            // the summary itself. With an empty or unparsable preview, the summary row is added
            // instead.
            if (msgType == NoticeMsgType.PROFIT) { //我的收益
                if (StringUtils.isNotEmpty(previewList)) {
                    Type type = new TypeToken<List<NoticeOrderBean>>() {
                    }.getType();

                    List<NoticeOrderBean> tmpList = (List<NoticeOrderBean>) JsonUtils.fromJsonType(previewList, type);
                    if (tmpList != null && !tmpList.isEmpty()) {
                        noticeOrderBean = tmpList.get(0);
                        OrderBean orderBean = JsonUtils.fromJson(noticeOrderBean.getMsgExtend(), OrderBean.class);
                        noticeOrderBean.setOrderBean(orderBean);
                        ownAddItem = orderBean != null;
                        list.add(noticeOrderBean);
                        continue;
                    }//end if
                }//end if
            } else if (msgType == NoticeMsgType.PROMOTION) { //推广专区
                // A promotion summary is still added as a row; its parsed preview messages are
                // appended after all summaries.
                Type type = new TypeToken<List<CommonMessageBean>>() {
                }.getType();
                commonMessageBeans = (List<CommonMessageBean>) JsonUtils.fromJsonType(previewList, type);
            }//end if
            list.add(noticeMsgBean);
        }//end for
        // For example, [order, A, B] becomes [A, B, order]. The row moved is whatever sits at
        // index 0, which is the order row only when profit came first in the result.
        if (ownAddItem) {
            // move the first entry to the end of the list
            list.add(list.remove(0));
        }
        if (commonMessageBeans != null) {
            list.addAll(commonMessageBeans);
        }
        adapter.replaceWithList(list);
        // The caller's list is emptied after its rows have been copied into the adapter's list.
        beans.clear();
    }//end onMsgListLoaded


    @Override
    protected void setupViews() {

        titleHelper.setTitleRes(R.string.title_notice);

        refreshLayout.setOnRefreshListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));


        adapter = new NoticeListAdapter();

        adapter.setItemClickListener(this);

        recyclerView.setAdapter(adapter);

        // Reports one message center view, with no category, when the views are set up.
        AppContext.getInstance().getNoticeManager().reportMessageCenterView(null);

    }//end setupViews

    @Override
    public void onRefresh() {
        refreshNotices();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshNotices();
    }

    @Override
    public void onShow() {
        super.onShow();
        refreshNotices();
    }

    @Override
    public void onError(int paramInt, String paramString) {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }

        showToast(paramString);
        ViewUtils.setVisibilityIfChanged(emptyView, View.VISIBLE);
    }

    @Override
    public void onPageParamsSet(Object paramObject) {
        super.onPageParamsSet(paramObject);
        refreshNotices();
    }

    @Override
    public void onItemClick(View paramView, int index, Object data) {
        if (data instanceof NoticeOrderBean) {
            openOrderDetail();
            AppContext.getInstance().getNoticeManager().reportMessageClick(NoticeMsgType.PROFIT);
        } else if (data instanceof CommonMessageBean) { //推广专区数据
            CommonMessageBean mBean = (CommonMessageBean) data;
            NoticeMsgType msgType = NoticeMsgType.parse(mBean.getMsgType());
            AppContext.getInstance().getNoticeManager().handleMessageClick(adapter, mBean);
            AppContext.getInstance().getNoticeManager().reportPushClick(msgType, mBean);
        } else {
            if (data == null || !(data instanceof NoticeMsgBean)) {
                return;
            }//end if
            NoticeMsgBean msg = (NoticeMsgBean) data;
            NoticeMsgType msgType = NoticeMsgType.parse(msg.getMsgType());
            AppContext.getInstance().getNoticeManager().reportMessageClick(msgType);
            if (msgType == NoticeMsgType.PROFIT) {
                openOrderDetail();
            } else {
                Bundle bundle = new Bundle();
                bundle.putSerializable("notice_data", msg);
                AppContext.getInstance().getPageLogicManager().openPageWithArgs(1013, bundle);
            }
        }//end if
    }//end onItemClick
}
