package com.ym.ecpark.xmall.ui.page.search;

import android.graphics.Paint;
import android.widget.TextView;

import com.ym.ecpark.common.adapter.SupperRecyclerAdapter;
import com.ym.ecpark.common.adapter.ItemBinder;
import com.ym.ecpark.common.adapter.ItemViewHelper;
import com.ym.ecpark.common.utils.DisplayUtils;
import com.ym.ecpark.xmall.R;

/**
 * Single-type adapter that sizes history items to the list's width.
 */
public class SearchHistoryAdapter extends SupperRecyclerAdapter {

    private HistoryDelegate historyDelegate;

    @Override
    protected ItemBinder getItemType(int pos) {
        // One binder is created lazily and shared by every position.
        if (historyDelegate == null) {
            historyDelegate = new HistoryDelegate();
        }
        return historyDelegate;
    }

    private class HistoryDelegate extends ItemBinder<String> {

        private Paint paint = new Paint();
        /**
         * Read when the binder is first needed and again whenever position 0 is bound, so the
         * recycler view and its layout manager must exist by then.
         */
        private int availableWidth = getRecyclerView().getLayoutManager().getWidth();

        @Override
        protected void bind(int pos, String item, ItemViewHelper helper) {
            if (pos == 0) {
                availableWidth = getRecyclerView().getLayoutManager().getWidth();
            }
            // Measured width plus 20. For example, 80 becomes 100, compared against dp2px(100).
            float width = paint.measureText(item) + 20;
            TextView tv = helper.findView(R.id.word_tv);
            if (availableWidth > DisplayUtils.dp2px(tv.getContext(), width)) {
                tv.setText(item);
                tv.getLayoutParams().width = DisplayUtils.dp2px(tv.getContext(), width);
                // The budget is consumed here and restored when position 0 is bound. Items that no
                // longer fit show no text.
                availableWidth -= DisplayUtils.dp2px(tv.getContext(), width);
            } else {
                tv.setText(null);
            }
        }

        @Override
        protected int getLayoutId() {
            return R.layout.item_search_history;
        }
    }
}
