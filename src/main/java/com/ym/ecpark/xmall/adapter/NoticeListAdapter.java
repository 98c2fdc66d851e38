/*
 * Binds a mixed list of message categories and order notifications, sending each item by its
 * runtime class to one of three binders: CommonMessageBean to a NoticeMessageAdapter,
 * NoticeOrderBean to NoticeOrderDelegate and NoticeMsgBean to NoticeMsgDelegate. NoticeMsgDelegate
 * draws a category row with a title, a type icon and an unread dot. NoticeOrderDelegate draws an
 * order message with a relative time, a read marker, a reward block, a block of promotion values
 * and an optional message line. Each of these is shown or hidden on every bind. A seconds
 * timestamp on an order bean is turned into milliseconds in place.
 */
package com.ym.ecpark.xmall.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ym.ecpark.common.adapter.ItemBinder;
import com.ym.ecpark.common.adapter.ItemViewHelper;
import com.ym.ecpark.common.adapter.SupperRecyclerAdapter;
import com.ym.ecpark.common.utils.DateUtils2;
import com.ym.ecpark.common.utils.DisplayUtils;
import com.ym.ecpark.common.utils.ViewUtils;
import com.ym.ecpark.logic.notice.NoticeMessageAdapter;
import com.ym.ecpark.logic.notice.bean.CommonMessageBean;
import com.ym.ecpark.logic.notice.bean.MsgBean;
import com.ym.ecpark.logic.notice.bean.NoticeMsgBean;
import com.ym.ecpark.logic.notice.bean.NoticeMsgType;
import com.ym.ecpark.logic.notice.bean.NoticeOrderBean;
import com.ym.ecpark.logic.notice.bean.OrderBean;
import com.ym.ecpark.xmall.R;

import com.ym.ecpark.common.utils.StringUtils;

public class NoticeListAdapter extends SupperRecyclerAdapter {
	private NoticeMsgDelegate msgDelegate = new NoticeMsgDelegate();
	private NoticeOrderDelegate orderDelegate = new NoticeOrderDelegate();
	private NoticeMessageAdapter commonDelegate = new NoticeMessageAdapter();

	@Override
	protected ItemBinder getItemType(int position) {
		Object object = items.get(position);
		if (object instanceof CommonMessageBean) {
			return commonDelegate;
		} else if (object instanceof NoticeOrderBean){
			return orderDelegate;
		} else if (object instanceof NoticeMsgBean){
			return msgDelegate;
		}
		// An item of any other class gets null instead of a binder.
		return null;
	}

	private class NoticeMsgDelegate extends ItemBinder<NoticeMsgBean> {
		@Override
		protected void bind(int position, NoticeMsgBean bean, ItemViewHelper helper) {
			TextView titleView = helper.findView(R.id.title);
			titleView.setText(bean.getMsgTitle());

			ImageView imageView = helper.findView(R.id.icon);
			imageView.setImageResource(iconForType(bean.getMsgType()));

			ImageView redIconView = helper.findView(R.id.icon_unread);
			// A count of zero or below hides the unread dot; any positive count shows it, with no
			// number written.
			if (bean.getUnreadMsgNum() > 0) {
				ViewUtils.setVisibilityIfChanged(redIconView, View.VISIBLE);
			} else {
				ViewUtils.setVisibilityIfChanged(redIconView, View.GONE);
			}
		}

		@Override
		protected int getLayoutId() {
			return R.layout.item_notice_list;
		}

		private int iconForType(int type) {
			NoticeMsgType msgType = NoticeMsgType.parse(type);
			// ORDER and every type without its own case fall to the default order icon.
			switch (msgType) {
				case NOTICE: return R.drawable.msg_icon;
				case PROFIT: return R.drawable.message_profit_icon;
				case PROMOTION: return R.drawable.message_promotion_icon;
				case UPDATE: return R.drawable.message_update_icon;
				case WITHDRAW: return R.drawable.message_withdraw_icon;
				case INTELLIGENCE: return R.drawable.icon_msg_intelligence;
				default: return R.drawable.message_order_icon;
			}
		}
	}

	private class NoticeOrderDelegate extends ItemBinder<NoticeOrderBean> {

		@Override
		protected void bind(int position, NoticeOrderBean bean, ItemViewHelper helper) {
			// isNotice is used again below to hide the reward block for notice messages, even when
			// the order has a reward.
			boolean isNotice = bean.getMsgType() == MsgBean.MSG_TYPE_NOTICE;
			TextView timeView = helper.findView(R.id.time);
			// Timestamps given in seconds are converted to milliseconds
			if (bean.getCreateTime() < (1000L * 1000 * 1000 * 10)) {
				// The bean is changed in place, so a later bind already sees milliseconds and
				// leaves them; e.g. 1,700,000,000 becomes 1,700,000,000,000.
				bean.setCreateTime(bean.getCreateTime() * 1000);
			}
			// The same day shows HH:mm, the same week the weekday name plus HH:mm, the same month
			// MM-dd HH:mm, and anything older the full date.
			if (DateUtils2.isSameDay(bean.getCreateTime())) {
				timeView.setText(DateUtils2.formatTime(bean.getCreateTime(), "HH:mm"));
			} else if (DateUtils2.isSameWeek(bean.getCreateTime())) {
				timeView.setText(DateUtils2.getWeekdayName(bean.getCreateTime()) + DateUtils2.formatTime(bean.getCreateTime(), "HH:mm"));
			} else {
				if (DateUtils2.isSameMonth(bean.getCreateTime())) {
					timeView.setText(DateUtils2.formatTime(bean.getCreateTime(), "MM-dd HH:mm"));
				} else {
					timeView.setText(DateUtils2.formatTime(bean.getCreateTime(), "yyyy-MM-dd HH:mm"));
				}
			}

			ImageView redIconView = helper.findView(R.id.icon_red);
			// The red dot is visible exactly while the order message is unread.
			ViewUtils.setVisibilityIfChanged(redIconView, bean.isReadedStatus() ? View.GONE : View.VISIBLE);


			final OrderBean orderBean = bean.getOrderBean();
			View rewardContainer = helper.findView(R.id.reward_container);
			// The block is hidden with no order, an empty reward type, a price of zero or less, or
			// message type 5. The other branch shows the block and fills the texts.
			if (orderBean == null || StringUtils.isEmpty(orderBean.getRewardType()) || orderBean.getOrderPrice() <= 0 || isNotice) {
				ViewUtils.setVisibilityIfChanged(rewardContainer, View.GONE);
			} else {
				ViewUtils.setVisibilityIfChanged(rewardContainer, View.VISIBLE);
				TextView type = helper.findView(R.id.reward_type);
				type.setText(orderBean.getRewardType());

				TextView profit = helper.findView(R.id.reward_income);
				// The receive value is appended to the ¥ sign as string concatenation renders it.
				profit.setText("¥" + orderBean.getReceive());
			}

			// Shown only when every promotion value is missing or "0"
			boolean showPromotion = false;
			// With no order the flag stays false. If wisdom, area wisdom, active or area active
			// holds anything but "0" (an empty string included), the flag is off. After those
			// checks, a null mul turns the flag on without looking at area mul, and a mul of "0"
			// turns it on only if area mul is null or "0". E.g. wisdom "0" with all else null
			// gives true; active "5" gives false.
			if (orderBean != null) {
				if (orderBean.getWisdom() != null && !"0".equals(orderBean.getWisdom())) {
					showPromotion = false;
				} else if (orderBean.getAreaWisdom() != null && !"0".equals(orderBean.getAreaWisdom())) {
					showPromotion = false;
				} else if (orderBean.getActive() != null && !"0".equals(orderBean.getActive())) {
					showPromotion = false;
				} else if (orderBean.getAreaActive() != null && !"0".equals(orderBean.getAreaActive())) {
					showPromotion = false;
				} else if (orderBean.getMul() != null) {
					if ("0".equals(orderBean.getMul()) && (orderBean.getAreaMul() == null || "0".equals(orderBean.getAreaMul()))) {
						showPromotion = true;
					} else {
						showPromotion = false;
					}
				} else {
					showPromotion = true;
				}
			}

			TextView wisdom = helper.findView(R.id.wisdom);
			TextView wisdomValue = helper.findView(R.id.wisdom_value);
			if (showPromotion) {
				ViewUtils.setVisibilityIfChanged(wisdom, View.VISIBLE);
				ViewUtils.setVisibilityIfChanged(wisdomValue, View.VISIBLE);
				// showPromotion is true only with a non-null orderBean, so these reads never meet
				// a null order; a value StringUtils.isEmpty accepts is drawn as "0".
				wisdomValue.setText(StringUtils.isEmpty(orderBean.getWisdom()) ? "0" : orderBean.getWisdom());
			} else {
				ViewUtils.setVisibilityIfChanged(wisdom, View.GONE);
				ViewUtils.setVisibilityIfChanged(wisdomValue, View.GONE);
			}
			TextView areaWisdom = helper.findView(R.id.area_wisdom);
			TextView areaWisdomValue = helper.findView(R.id.area_wisdom_value);
			if (showPromotion) {
				ViewUtils.setVisibilityIfChanged(areaWisdom, View.VISIBLE);
				ViewUtils.setVisibilityIfChanged(areaWisdomValue, View.VISIBLE);
				areaWisdomValue.setText(StringUtils.isEmpty(orderBean.getAreaWisdom()) ? "0" : orderBean.getAreaWisdom());
			} else {
				ViewUtils.setVisibilityIfChanged(areaWisdom, View.GONE);
				ViewUtils.setVisibilityIfChanged(areaWisdomValue, View.GONE);
			}
			TextView active = helper.findView(R.id.active);
			TextView activeValue = helper.findView(R.id.active_value);
			if (showPromotion) {
				ViewUtils.setVisibilityIfChanged(active, View.VISIBLE);
				ViewUtils.setVisibilityIfChanged(activeValue, View.VISIBLE);
				// The conditional binds before the concatenation, so an empty value shows "0" with
				// no sign, while "0" shows "0%".
				activeValue.setText(StringUtils.isEmpty(orderBean.getActive()) ? "0" : orderBean.getActive() + "%");
			} else {
				ViewUtils.setVisibilityIfChanged(active, View.GONE);
				ViewUtils.setVisibilityIfChanged(activeValue, View.GONE);
			}
			TextView areaActive = helper.findView(R.id.area_active);
			TextView areaActiveValue = helper.findView(R.id.area_active_value);
			if (showPromotion) {
				ViewUtils.setVisibilityIfChanged(areaActive, View.VISIBLE);
				ViewUtils.setVisibilityIfChanged(areaActiveValue, View.VISIBLE);
				areaActiveValue.setText(StringUtils.isEmpty(orderBean.getAreaActive()) ? "0" : orderBean.getAreaActive() + "%");
			} else {
				ViewUtils.setVisibilityIfChanged(areaActive, View.GONE);
				ViewUtils.setVisibilityIfChanged(areaActiveValue, View.GONE);
			}
			TextView mul = helper.findView(R.id.mul);
			TextView mulValue = helper.findView(R.id.mul_value);
			if (showPromotion) {
				ViewUtils.setVisibilityIfChanged(mul, View.VISIBLE);
				ViewUtils.setVisibilityIfChanged(mulValue, View.VISIBLE);
				mulValue.setText(StringUtils.isEmpty(orderBean.getMul()) ? "0" : orderBean.getMul());

				// When the block is shown, the wisdom and active values get a 43dp left margin.
				// Their layout params must be RelativeLayout.LayoutParams, or these casts throw.
				int margin = DisplayUtils.dp2px(helper.getContext(), 43f);
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) wisdomValue.getLayoutParams();
				lp.leftMargin = margin;
				wisdomValue.setLayoutParams(lp);
				lp = (RelativeLayout.LayoutParams) activeValue.getLayoutParams();
				lp.leftMargin = margin;
				activeValue.setLayoutParams(lp);
			} else {
				ViewUtils.setVisibilityIfChanged(mul, View.GONE);
				ViewUtils.setVisibilityIfChanged(mulValue, View.GONE);
			}
			TextView areaMul = helper.findView(R.id.area_mul);
			TextView areaMulValue = helper.findView(R.id.area_mul_value);
			if (showPromotion) {
				ViewUtils.setVisibilityIfChanged(areaMul, View.VISIBLE);
				ViewUtils.setVisibilityIfChanged(areaMulValue, View.VISIBLE);
				// This can show a nonzero area mul, because area mul is not checked when mul is
				// null; an empty one shows "0".
				areaMulValue.setText(!StringUtils.isEmpty(orderBean.getAreaMul()) ? orderBean.getAreaMul() : "0");
			} else {
				ViewUtils.setVisibilityIfChanged(areaMul, View.GONE);
				ViewUtils.setVisibilityIfChanged(areaMulValue, View.GONE);
			}
			View dividerView = helper.findView(R.id.divier);
			// The divider follows the promotion block, so it never stands alone.
			ViewUtils.setVisibilityIfChanged(dividerView, showPromotion ? View.VISIBLE : View.GONE);

			TextView reasonView = helper.findView(R.id.message_text);
			// The reason line shows only when the order carries a non-empty message.
			if (orderBean == null || StringUtils.isEmpty(orderBean.getMessage())) {
				ViewUtils.setVisibilityIfChanged(reasonView, View.GONE);
			} else {
				ViewUtils.setVisibilityIfChanged(reasonView, View.VISIBLE);
				reasonView.setText(orderBean.getMessage());
			}
		}

		@Override
		protected int getLayoutId() {
			return R.layout.item_order_msg_list;
		}
	}
}
