/*
 * Fills each page of a looping pager with up to four VIP privilege icons and captions, taken in
 * list order from that page's privilege list. createView inflates a fresh page, and bindView then
 * writes the items into four fixed icon-and-text slots.
 */
package com.ym.ecpark.xmall.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ym.ecpark.common.adapter.LoopPagerAdapter;
import com.ym.ecpark.common.utils.ViewUtils;
import com.ym.ecpark.logic.xmall.bean.PromoteVipPrivilegeInfo;
import com.ym.ecpark.xmall.R;

import java.util.List;

/**
 * VIP会员特权图标
 */
public class VipPrivilegeAdapter extends LoopPagerAdapter<PromoteVipPrivilegeInfo> {
    @Override
    protected View createView(ViewGroup container, PromoteVipPrivilegeInfo data, int position) {
        // Inflated with no parent, so the layout's root layout parameters are not applied at
        // inflation time.
        return View.inflate(container.getContext(), R.layout.xmall_item_vip_privilege, null);
    }

    @Override
    protected void bindView(View view, PromoteVipPrivilegeInfo d, int position) {
        List<PromoteVipPrivilegeInfo.PrivilegeItem> list = d.getPrivilegeList();

        ImageView image;
        TextView tv;
        PromoteVipPrivilegeInfo.PrivilegeItem privilegeItem;
        image = view.findViewById(R.id.iv1);
        tv = view.findViewById(R.id.tv1);
        // Slots one to three are filled with no size check, so each page's list must hold at least
        // three items; getCode is used directly as a drawable resource id.
        privilegeItem = list.get(0);
        image.setImageResource(privilegeItem.getCode());
        tv.setText(privilegeItem.getDescription());

        image = view.findViewById(R.id.iv2);
        tv = view.findViewById(R.id.tv2);
        privilegeItem = list.get(1);
        image.setImageResource(privilegeItem.getCode());
        tv.setText(privilegeItem.getDescription());

        image = view.findViewById(R.id.iv3);
        tv = view.findViewById(R.id.tv3);
        privilegeItem = list.get(2);
        image.setImageResource(privilegeItem.getCode());
        tv.setText(privilegeItem.getDescription());

        image = view.findViewById(R.id.iv4);
        tv = view.findViewById(R.id.tv4);
        // The fourth slot appears only when the list has exactly four items. Otherwise it becomes
        // INVISIBLE rather than GONE, so the first three slots keep their positions.
        if (list.size() == 4) {
            ViewUtils.setVisibilityIfChanged(image, View.VISIBLE);
            ViewUtils.setVisibilityIfChanged(tv, View.VISIBLE);
            privilegeItem = list.get(3);
            image.setImageResource(privilegeItem.getCode());
            tv.setText(privilegeItem.getDescription());
        } else {
            ViewUtils.setVisibilityIfChanged(image, View.INVISIBLE);
            ViewUtils.setVisibilityIfChanged(tv, View.INVISIBLE);
        }
    }
}
