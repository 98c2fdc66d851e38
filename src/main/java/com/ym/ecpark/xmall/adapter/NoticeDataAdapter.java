/*
 * Binds notification rows from CommonMessageBean items, choosing a binder by the parsed message
 * type: PROMOTION and NOTICE go to a shared NoticeMessageAdapter, and every other type goes to the
 * inner MessageDelegate. MessageDelegate fills item_noticemessage_list with the content, an
 * optional profit, a relative date, an order-link marker, an optional recommendation tip and a
 * title. The tip opens a web page and records a stat event. Binding rewrites a seconds timestamp
 * on the bean into milliseconds, so the bean changes the first time it is shown.
 */
package com.ym.ecpark.xmall.adapter;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ym.ecpark.common.adapter.ItemBinder;
import com.ym.ecpark.common.adapter.ItemViewHelper;
import com.ym.ecpark.common.adapter.SupperRecyclerAdapter;
import com.ym.ecpark.common.utils.DateUtils2;
import com.ym.ecpark.common.utils.UrlUtils;
import com.ym.ecpark.common.utils.ViewUtils;
import com.ym.ecpark.logic.notice.NoticeMessageAdapter;
import com.ym.ecpark.logic.notice.bean.CommonMessageBean;
import com.ym.ecpark.logic.notice.bean.NoticeMsgType;
import com.ym.ecpark.xmall.R;
import com.ym.ecpark.xmall.ui.webview.bean.WebViewBean;

import com.ym.ecpark.logic.base.AppContext;

import com.ym.ecpark.common.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class NoticeDataAdapter extends SupperRecyclerAdapter {
	private MessageDelegate messageDelegate = new MessageDelegate();
	private NoticeMessageAdapter noticeDelegate = new NoticeMessageAdapter();

	@Override
	protected ItemBinder getItemType(int position) {
		// Every item must be a CommonMessageBean; any other object in items throws
		// ClassCastException on this cast.
		CommonMessageBean messageBean = (CommonMessageBean) items.get(position);
		NoticeMsgType type= NoticeMsgType.parse(messageBean.getMsgType());
		if (type == NoticeMsgType.PROMOTION || type == NoticeMsgType.NOTICE) {
			return noticeDelegate;
		}else{
			return messageDelegate;
		}
	}

	private class MessageDelegate extends ItemBinder<CommonMessageBean> {
		private ColorStateList defaultTitleColors;

		@Override
		protected void bind(int position, CommonMessageBean bean, ItemViewHelper helper) {
			final NoticeMsgType type= NoticeMsgType.parse(bean.getMsgType());
			// Views are filled only for types other than PROMOTION; a PROMOTION bean leaves the
			// row untouched.
			if (type != NoticeMsgType.PROMOTION) {
				((TextView) helper.findView(R.id.content)).setText(bean.getMsgContent());

				TextView earnings = helper.findView(R.id.earnings);
				// Both branches set the visibility, so a row view bound again for another item
				// never keeps an earlier profit.
				if (TextUtils.isEmpty(bean.getProfit())) {
					ViewUtils.setVisibilityIfChanged(earnings, View.GONE);
				} else {
					ViewUtils.setVisibilityIfChanged(earnings, View.VISIBLE);
					earnings.setText(bean.getProfit());
				}

				// Timestamps given in seconds are converted to milliseconds
				if (bean.getCreateTime() < (1000L * 1000 * 1000 * 10)) {
					// The bean itself is rewritten, so on a later bind the value is already above
					// the threshold and is not multiplied again; e.g. 1,700,000,000 becomes
					// 1,700,000,000,000.
					bean.setCreateTime(bean.getCreateTime() * 1000);
				}
				TextView date = helper.findView(R.id.date);
				// The label grows with the message's age: the same day gives HH:mm, the same week
				// adds the weekday name, the same month uses MM-dd HH:mm, and anything older adds
				// the year.
				if (DateUtils2.isSameDay(bean.getCreateTime())) {
					date.setText(DateUtils2.formatTime(bean.getCreateTime(), "HH:mm"));
				} else if (DateUtils2.isSameWeek(bean.getCreateTime())) {
					date.setText(DateUtils2.getWeekdayName(bean.getCreateTime()) + DateUtils2.formatTime(bean.getCreateTime(), "HH:mm"));
				} else {
					if (DateUtils2.isSameMonth(bean.getCreateTime())) {
						date.setText(DateUtils2.formatTime(bean.getCreateTime(), "MM-dd HH:mm"));
					} else {
						date.setText(DateUtils2.formatTime(bean.getCreateTime(), "yyyy-MM-dd HH:mm"));
					}
				}

				TextView messageTitle = helper.findView(R.id.title);

				ImageView arrow = helper.findView(R.id.message_arrow);

				View recommendTipView = helper.findView(R.id.promotion_layout);
				// The layout is visible only for ORDER or PROFIT messages whose target URL
				// is an http(s) URL (UrlUtils.isHttpUrl).
				boolean isClickable = type == NoticeMsgType.ORDER || type == NoticeMsgType.PROFIT ? UrlUtils.isHttpUrl(bean.getTargetUrl()) : false;
				if (isClickable) {
					ViewUtils.setVisibilityIfChanged(recommendTipView, View.VISIBLE);
				} else {
					ViewUtils.setVisibilityIfChanged(recommendTipView, View.GONE);
				}

				// A showRecommendTip value that parses to a positive integer turns the tip on. A
				// value of "0", a negative number, or text that fails to parse leaves it off, and
				// a parse failure is only printed.
				boolean isShowRecommendTip = false;
				final Map<String, String> bizArgs = bean.getBizArgs();
				if (bizArgs != null) {
					String tipType = (String) bizArgs.get("showRecommendTip");
					if (StringUtils.isNotEmpty(tipType)) {
						try {
							isShowRecommendTip = Integer.parseInt(tipType) > 0;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				View tipLayout = helper.findView(R.id.tip_layout);
				if (isShowRecommendTip) {
					tipLayout.setVisibility(View.VISIBLE);
					// The listener is replaced on each bind with this bean's bizArgs captured. It
					// opens page 1015 with a WebViewBean under the webview_bean key, then records
					// the click with the tip value as type.
					helper.findView(R.id.link).setOnClickListener(v ->{
						WebViewBean webViewBean = new WebViewBean();
						webViewBean.setUrl("https://shop-h5.example/#/list-page?id=338");
						Bundle bundle = new Bundle();
						bundle.putSerializable("webview_bean", webViewBean);
						AppContext.getInstance().getPageLogicManager().openPageWithArgs(1015, bundle);
						Map<String, String> mapParams = new HashMap<>();
						mapParams.put("type", bizArgs.get("showRecommendTip"));
						AppContext.getInstance().getStatManager().trackEventWithParams("test_msg_promotion_click", mapParams);
					});
				} else {
					tipLayout.setVisibility(View.GONE);
				}

				// NOTICE rows hide the title and show the arrow only when there is a target URL;
				// every other type hides the arrow and shows the title.
				if (type == NoticeMsgType.NOTICE) {
					if (TextUtils.isEmpty(bean.getTargetUrl())) {
						ViewUtils.setVisibilityIfChanged(arrow, View.GONE);
					} else {
						ViewUtils.setVisibilityIfChanged(arrow, View.VISIBLE);
					}

					ViewUtils.setVisibilityIfChanged(messageTitle, View.GONE);
				} else {
					ViewUtils.setVisibilityIfChanged(arrow, View.GONE);
					ViewUtils.setVisibilityIfChanged(messageTitle, View.VISIBLE);
					// Only these three titles change the colour. Any other title gets the layout's
					// default colour.
					if (defaultTitleColors == null) {
						// The layout's own colours are captured on the first bind, before any
						// setTextColor call, so later binds can restore them for other titles.
						defaultTitleColors = messageTitle.getTextColors();
					}
					// The first two titles turn light green and the third turns light red.
					if ("下单成功".equals(bean.getTitle()) || "付款成功".equals(bean.getTitle())) {
						messageTitle.setTextColor(messageTitle.getResources().getColor(R.color.light_green));
					} else if ("退款驳回".equals(bean.getTitle())) {
						messageTitle.setTextColor(messageTitle.getResources().getColor(R.color.light_red));
					} else {
						messageTitle.setTextColor(defaultTitleColors);
					}
					messageTitle.setText(bean.getTitle());
				}
			}
		}

		@Override
		protected int getLayoutId() {
			return R.layout.item_noticemessage_list;
		}
	}
}
