/*
 * Lists up to 100 not-yet-uploaded statistic records from the local stat database and lets a
 * tester trigger an upload. The constructor wires the upload button, attaches a vertical
 * RecyclerView to the inner adapter and loads the rows. refreshStatList converts each cached row
 * into a YmStatItem, parsing its JSON fields, and stores the result in the shared statItems list,
 * which the adapter reads by position. Uploading goes through StatManager with a callback that
 * reloads the list on success. Long-pressing a row copies that row's JSON to the clipboard.
 */
package com.ym.ecpark.xmall.ui.page.debug;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ym.ecpark.common.stat.bean.StatItemCacheBean;
import com.ym.ecpark.common.stat.bean.YmStatBean;
import com.ym.ecpark.common.stat.bean.YmStatItem;
import com.ym.ecpark.common.stat.bean.YmTargetAlterableParams;
import com.ym.ecpark.common.utils.ClipboardUtils;
import com.ym.ecpark.common.utils.ToastUtils;
import com.ym.ecpark.xmall.R;
import com.ym.ecpark.xmall.ui.page.base.BaseYmPage;

import app.stat.db.StatDbManager;
import com.ym.ecpark.common.stat.util.JsonUtils;
import com.ym.ecpark.common.stat.util.Logger;
import app.stat.config.StatCallback;
import app.stat.config.StatManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.neevek.android.lib.paginize.PageActivity;
import net.neevek.android.lib.paginize.annotation.InjectView;
import net.neevek.android.lib.paginize.annotation.InsertPageLayout;

@InsertPageLayout(parent = R.id.base_content_layout, value = R.layout.test_stat_page_content)
public class TestStatPage extends BaseYmPage implements View.OnClickListener {

    @InjectView(R.id.listView)
    private RecyclerView statRecyclerView;
    @InjectView(R.id.stat_count_text)
    private TextView statCountText;
    private StatItemAdapter statAdapter;
    /**
     * Shared between refreshStatList, which replaces it wholesale, and the adapter, which reads it
     * by position; it stays null until the first non-null query result.
     */
    private List<YmStatItem> statItems;

    public TestStatPage(PageActivity activity, int layoutId) {
        super(activity, layoutId);
        // initViews dereferences the injected view fields, so it must run after the super
        // constructor has returned.
        initViews();
    }

    private void initViews() {
        findView(R.id.uploadStat).setOnClickListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        statRecyclerView.setLayoutManager(layoutManager);

        statAdapter = new StatItemAdapter();

        statRecyclerView.setAdapter(statAdapter);
        // Loading comes after setAdapter so that the notifyDataSetChanged call inside
        // refreshStatList reaches an attached adapter.
        refreshStatList();
    }

    /**
     * Copies id, type and action straight across. The two JSON string fields are parsed only when
     * they are non-empty, and a parse that returns null leaves that field unset instead of failing
     * the row. A null input gives null, which convertToStatItems skips.
     */
    private YmStatItem convertToStatItem(StatItemCacheBean statItemCacheBean) {
        if (statItemCacheBean == null) {
            return null;
        }
        YmStatItem itemBean = new YmStatItem();
        // targetId
        itemBean.setTargetId(statItemCacheBean.getTargetId());
        // targetType
        itemBean.setTargetType(statItemCacheBean.getTargetType());
        // action
        itemBean.setAction(statItemCacheBean.getAction());

        // targetAlterableParams
        String targetAlterableParamsStr = statItemCacheBean.getTargetAlterableParams();
        if (!TextUtils.isEmpty(targetAlterableParamsStr)) {
            YmTargetAlterableParams alterableParams = JsonUtils.fromJson(targetAlterableParamsStr, YmTargetAlterableParams.class);
            if (alterableParams != null) {
                itemBean.setAlterableParams(alterableParams);
            }
        }
        // extra
        String extraStr = statItemCacheBean.getExtra();
        if (!TextUtils.isEmpty(extraStr)) {
            Map<String, String> map = JsonUtils.jsonToMap(extraStr);
            if (map != null) {
                itemBean.setExtra(map);
            }
        }
        Logger.info("YmStatImpl convertToStatItem statItem = " + itemBean);

        return itemBean;
    }

    /**
     * Iterates over a private copy of the input, so the loop walks a snapshot of the list. A null
     * list gives null, and rows that convert to null are dropped: for example, 3 rows with one
     * null entry yield 2 items.
     */
    private List<YmStatItem> convertToStatItems(List<StatItemCacheBean> statItemCacheBeans) {
        if (statItemCacheBeans == null) {
            return null;
        }
        List<StatItemCacheBean> cacheBeans = new ArrayList<>();
        cacheBeans.addAll(statItemCacheBeans);
        List<YmStatItem> itemBeans = new ArrayList<>();
        for(StatItemCacheBean itemBean : cacheBeans) {
            YmStatItem ymStatItem = convertToStatItem(itemBean);
            if (ymStatItem == null) {
                continue;
            }
            itemBeans.add(ymStatItem);
        }
        return itemBeans;
    }

    private void refreshStatList() {
        // Caps the query at 100 rows. A null result returns early, leaving the previous list,
        // count label and adapter untouched.
        List<StatItemCacheBean> rows = StatDbManager.getInstance().getCacheManager().queryUnuploaded(100);
        if (rows == null) {
            return;
        }
        // 解析
        statItems = convertToStatItems(rows);

        // The count stays 0 when the converted list is null or empty, so the label always shows a
        // number.
        int count = 0;
        if (statItems != null && !statItems.isEmpty()) {
            count = statItems.size();
        }

        statCountText.setText("当前统计条数：" + count + " url:/gw-collector");
        statAdapter.notifyDataSetChanged();
    }

    private void uploadStats() {
        // Every path through the callback below calls hideLoading, so the spinner shown here is
        // always cleared.
        showLoading();

        StatManager.getInstance().uploadWithListener(new StatCallback() {
            @Override
            public void onStat(YmStatBean ymStatBean, String url) {
                // On success the list is re-queried from the database before the toast is shown.
                refreshStatList();
                ToastUtils.show(activity, "上传成功");
                hideLoading();
            }

            @Override
            public void onError(int code, String errMsg) {
                // On failure the list is left as it was and the callback's error message is shown
                // as a toast.
                ToastUtils.show(activity, errMsg);
                hideLoading();
            }
        });
    }

    @Override
    protected void setupViews() {
        titleHelper.setTitle("测试统计页");
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.uploadStat:{
                uploadStats();
                break;
            }
        }

    }

    private class StatItemAdapter extends RecyclerView.Adapter<StatItemViewHolder> {

        /**
         * Shows each item serialized as JSON. The long-press handler serializes the item at the
         * position captured here again and copies that text to the clipboard.
         */
        @Override
        public void onBindViewHolder(@NonNull StatItemViewHolder holder, int position) {
            YmStatItem statItem = statItems.get(position);
            String text = JsonUtils.toJson(statItem, YmStatItem.class);

            holder.contentText.setText(text);

            holder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    String copy = JsonUtils.toJson(statItems.get(position), YmStatItem.class);
                    ClipboardUtils.copyToClipboard(activity, copy);
                    ToastUtils.show(activity, "统计数据已复制到粘贴板");
                    return true;
                }
            });
        }

        @NonNull
        @Override
        public StatItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(activity).inflate(R.layout.test_stat_list_item_layout, null);
            return new StatItemViewHolder(view);
        }

        @Override
        public int getItemCount() {
            // Guards against null because statItems is unset until a query first returns rows.
            return statItems == null ? 0 : statItems.size();
        }
    }

    /**
     * rootView keeps the whole item view so the long-press listener covers the entire row, not
     * only the text.
     */
    private class StatItemViewHolder extends RecyclerView.ViewHolder{

        View rootView;
        TextView contentText;

        public StatItemViewHolder(@NonNull View itemView) {
            super(itemView);
            rootView = itemView;
            contentText = itemView.findViewById(R.id.content_text);
        }
    }
}
