package com.ym.ecpark.logic.notice;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ym.ecpark.common.adapter.ItemBinder;
import com.ym.ecpark.common.adapter.ItemViewHelper;
import com.ym.ecpark.common.utils.DateUtils2;
import com.ym.ecpark.common.utils.ViewUtils;
import com.ym.ecpark.logic.notice.bean.CommonMessageBean;
import com.ym.ecpark.logic.notice.bean.NoticeMsgType;
import com.ym.ecpark.xmall.R;
import com.yyz.hover.Hover;
import com.yyz.hover.HoverLoadPolicy;
import com.yyz.hover.load.IoUtils;

/**
 * Binds one message row. The promotion layout shows an image, a divider and an unread dot; other
 * types show plain text.
 */
public class NoticeMessageAdapter extends ItemBinder<CommonMessageBean> {

    @Override
    protected void bind(int position, CommonMessageBean item, ItemViewHelper holder) {
        // Values below 10^10 are treated as seconds and scaled to milliseconds, e.g. 1700000000
        // becomes 1700000000000. The item is modified in place, and the scaled value exceeds the
        // threshold, so rebinding never scales twice.
        if (item.getCreateTime() < 10000000000L) {//秒级时间戳转为毫秒
            item.setCreateTime(item.getCreateTime() * 1000L);
        }
        TextView tvTime = holder.findView(R.id.tv_time);
        // Checks run from the narrowest range to the widest: today shows "14:05", this week shows
        // the weekday name plus the time, this month shows "MM-dd HH:mm", and anything older shows
        // the full date.
        if (DateUtils2.isSameDay(item.getCreateTime())) {
            tvTime.setText(DateUtils2.formatTime(item.getCreateTime(), "HH:mm"));
        } else if (DateUtils2.isSameWeek(item.getCreateTime())) {
            tvTime.setText(DateUtils2.getWeekdayName(item.getCreateTime()) + DateUtils2.formatTime(item.getCreateTime(), "HH:mm"));
        } else if (DateUtils2.isSameMonth(item.getCreateTime())) {
            tvTime.setText(DateUtils2.formatTime(item.getCreateTime(), "MM-dd HH:mm"));
        } else {
            tvTime.setText(DateUtils2.formatTime(item.getCreateTime(), "yyyy-MM-dd HH:mm"));
        }
        ImageView imgView = holder.findView(R.id.image_purse_card);
        View lineView = holder.findView(R.id.line_v);
        TextView tvContext = holder.findView(R.id.tv_context);
        if (NoticeMsgType.parse(item.getMsgType()) == NoticeMsgType.PROMOTION) {
            ViewUtils.setVisibilityIfChanged(imgView, View.VISIBLE);
            ViewUtils.setVisibilityIfChanged(lineView, View.VISIBLE);
            IoUtils task = IoUtils.create(item.getImgUrl());
            if (task != null) {
                task.target = imgView;
                task.loadPolicy = HoverLoadPolicy.CACHE_OR_NET;
                Hover.getInstance().submitTask(task);
            }
            TextView tvTitleContent = holder.findView(R.id.tv_title);
            tvTitleContent.setText(item.getMsgContent());
            ImageView imgUnRead = holder.findView(R.id.dot_iv);
            // A read status of 0 means unread and shows the dot; any other value hides it.
            if (item.getReadStatus() == CommonMessageBean.STATUS_UNREAD) {
                ViewUtils.setVisibilityIfChanged(imgUnRead, View.VISIBLE);
            } else {
                ViewUtils.setVisibilityIfChanged(imgUnRead, View.GONE);
            }
        } else {
            ViewUtils.setVisibilityIfChanged(imgView, View.GONE);
            ViewUtils.setVisibilityIfChanged(lineView, View.GONE);
            ViewUtils.setVisibilityIfChanged(tvContext, View.VISIBLE);
            tvContext.setText(item.getMsgContent());
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_new_message;
    }
}
