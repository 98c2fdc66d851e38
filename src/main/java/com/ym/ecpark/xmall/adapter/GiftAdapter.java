/*
 * Binds a list of coupons, each showing a deduction amount and a minimum-spend condition.
 * getItemType returns the same coupon binder for every position, so every item is treated as a
 * GiftInfo.Coupon.
 */
package com.ym.ecpark.xmall.adapter;

import android.widget.TextView;

import com.ym.ecpark.common.adapter.ItemBinder;
import com.ym.ecpark.common.adapter.ItemViewHelper;
import com.ym.ecpark.common.adapter.SupperRecyclerAdapter;
import com.ym.ecpark.logic.xmall.bean.GiftInfo;
import com.ym.ecpark.xmall.R;

public class GiftAdapter extends SupperRecyclerAdapter {

    private final CouponHolder couponHolder = new CouponHolder();

    @Override
    protected ItemBinder getItemType(int position) {
        return couponHolder;
    }

    private class CouponHolder extends ItemBinder<GiftInfo.Coupon> {

        @Override
        protected int getLayoutId() {
            return R.layout.coupon_item;
        }

        @Override
        protected void bind(int position, GiftInfo.Coupon coupon, ItemViewHelper helper) {
            TextView conditionMoney = helper.findView(R.id.condition_money);
            // The deduction shows "0" unless the amount is positive; a positive amount is divided
            // by 100 before display.
            String tempStr = "0";
            if (coupon.getDeduct_money() > 0) {
                try {
                    tempStr = String.valueOf(coupon.getDeduct_money() / 100);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }

            }

            conditionMoney.setText(tempStr);
            TextView coupon_text = helper.findView(R.id.coupon_text);
            // The condition reads "满…可用" (usable once spending reaches the figure), with 0 as the
            // default; a positive limit is divided by 100 the same way as the deduction.
            tempStr = "满0可用";
            if (coupon.getLimit_money() > 0) {
                try {
                    tempStr = "满" + coupon.getLimit_money() / 100 + "可用";
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
            coupon_text.setText(tempStr);
        }
    }
}
