/*
 * Binds a chat list that mixes article cards with chat messages, choosing the binder by each
 * item's class. ChatMsgHolder lays out sent or received text and image bubbles, a numbered rating
 * prompt, a transfer button and the send status or progress. The same holder handles every click
 * in a message row: resending a failed message, opening a full image, retrying a failed thumbnail
 * and sending a transfer message. A resend moves the message to the end of the list, restamps it
 * and attaches a ChatMsgCallback that holds this adapter. Views are recycled, so each bind resets
 * every visibility, tag and listener it relies on.
 */
package com.ym.ecpark.xmall.adapter;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyphenate.chat.Message;
import com.hyphenate.helpdesk.model.ArticlesInfo;
import com.hyphenate.helpdesk.model.EvaluationInfo;
import com.ym.ecpark.common.adapter.ItemBinder;
import com.ym.ecpark.common.adapter.ItemViewHelper;
import com.ym.ecpark.common.adapter.SupperRecyclerAdapter;
import com.ym.ecpark.common.chat.ChatHelper;
import com.ym.ecpark.common.chat.ChatMsgBean;
import com.ym.ecpark.common.chat.ChatMsgCallback;
import com.ym.ecpark.common.chat.CtrlArgs;
import com.ym.ecpark.common.chat.MsgStatus;
import com.ym.ecpark.common.chat.MsgType;
import com.ym.ecpark.common.helper.TextLinkHelper;
import com.ym.ecpark.common.photo.ShowImageActivity;
import com.ym.ecpark.common.utils.AnimationUtils;
import com.ym.ecpark.common.utils.DialogUtils2;
import com.ym.ecpark.common.utils.NetworkUtil;
import com.ym.ecpark.common.utils.ViewUtils;
import com.ym.ecpark.common.view.CircleImageView;
import com.ym.ecpark.common.view.MultiFunctionImageView;
import com.ym.ecpark.logic.user.bean.UserInfo;
import com.ym.ecpark.xmall.R;
import com.ym.ecpark.xmall.ui.page.webview.WebActivity;
import com.ym.ecpark.xmall.ui.webview.bean.WebViewBean;

import com.yyz.hover.Hover;
import com.yyz.hover.load.IoUtils;

import com.ym.ecpark.logic.base.AppContext;

import java.util.List;

import org.json.JSONObject;

public class ChatMegAdapter extends SupperRecyclerAdapter {

    private final ArticleHolder articleHolder = new ArticleHolder();
    private final ChatMsgHolder chatHolder = new ChatMsgHolder();

    /**
     * Any item that is not an article card goes to chatHolder, which binds it as a ChatMsgBean.
     */
    @Override
    protected ItemBinder getItemType(int position) {
        Object item = getItems().get(position);
        if (item instanceof ArticlesInfo.ArticleItem) {
            return articleHolder;
        } else {
            return chatHolder;
        }
    }

    private class ArticleHolder extends ItemBinder<ArticlesInfo.ArticleItem> {

        @Override
        protected int getLayoutId() {
            return R.layout.chat_meg_item_article;
        }

        @Override
        protected void bind(int position, ArticlesInfo.ArticleItem data, ItemViewHelper helper) {
            // The click reads the article from the layout's tag, which is set to this row's data
            // right after the listener is attached.
            helper.setClick(R.id.layout, v -> {
                ArticlesInfo.ArticleItem articleItem = (ArticlesInfo.ArticleItem) v.getTag();
                WebViewBean webViewBean = new WebViewBean();
                webViewBean.setUrl(articleItem.getUrl());
                webViewBean.setTitle(articleItem.getTitle());
                Intent intent = new Intent(v.getContext(), WebActivity.class);
                intent.putExtra("webview_bean", webViewBean);
                v.getContext().startActivity(intent);
            }).setTag(data);

            // Uses the same placeholder as the pop-up ads while the picture loads.
            ImageView picView = helper.findView(R.id.pic);
            IoUtils ioUtils = IoUtils.fromUrl(data.getPicurl());
            if (ioUtils != null) {
                ioUtils.placeholderResId = R.drawable.popup_ad_default;
                ioUtils.imageView = picView;
                Hover.getInstance().submitTask(ioUtils);
            }

            helper.setText(R.id.article_title, data.getTitle());
            helper.setText(R.id.article_desc, data.getDescription());
        }
    }

    private class ChatMsgHolder extends ItemBinder<ChatMsgBean> implements View.OnClickListener {

        @Override
        protected int getLayoutId() {
            return R.layout.chat_meg_item_chat_msg;
        }

        @Override
        protected void bind(int position, ChatMsgBean data, ItemViewHelper helper) {
            // The time label appears only for messages that carry a time string.
            boolean timeEmpty = TextUtils.isEmpty(data.getMegTime());
            helper.setVisible(R.id.time, !timeEmpty);
            if (!timeEmpty) {
                helper.setText(R.id.time, data.getMegTime());
            }

            MsgType msgType = data.getMsgType();
            // Tags the progress view with its message so the delayed check further down can tell
            // whether the view was rebound to another message.
            helper.findView(R.id.progress).setTag(R.id.progress, data);

            // Type flags first, then the send/receive flags pick which side is shown; a null type
            // leaves both text and image views hidden until the early return below.
            helper.setVisible(R.id.txt_send, msgType == MsgType.TXT);
            helper.setVisible(R.id.layout_image_send, msgType == MsgType.IMAGE);
            helper.setVisible(R.id.txt_recive, msgType == MsgType.TXT);
            helper.setVisible(R.id.icon_recive, msgType == MsgType.IMAGE);

            helper.setVisible(R.id.layout_send, data.isSend());
            helper.setVisible(R.id.layout_recive, !data.isSend());

            // A sent message always shows the current user's avatar; it stays unchanged when there
            // is no user or the avatar URL is empty.
            if (data.isSend()) {
                UserInfo userInfo = AppContext.getInstance().getUserManager().getUserInfo();
                if (userInfo != null) {
                    String userAvatar = userInfo.getAvatar();
                    if (!TextUtils.isEmpty(userAvatar)) {
                        CircleImageView userIconSend = helper.findView(R.id.user_icon_send);
                        IoUtils ioUtils = IoUtils.fromUrl(userAvatar);
                        if (ioUtils != null) {
                            ioUtils.imageView = userIconSend;
                            ioUtils.placeholderResId = R.drawable.default_user_icon;
                            Hover.getInstance().submitTask(ioUtils);
                        }
                    }
                }
            } else {
                // Received messages use a local icon: a robot icon for robot replies, a service
                // icon otherwise.
                if (data.isRobot()) {
                    helper.setImageResource(R.id.user_icon_recive, R.drawable.robot_icon_new);
                } else {
                    helper.setImageResource(R.id.user_icon_recive, R.drawable.default_service_icon);
                }
            }

            CtrlArgs ctrlArgs = data.getCtrlArgs();
            helper.setVisible(R.id.steward_title, ctrlArgs != null);
            helper.setVisible(R.id.steward_btn, ctrlArgs != null);

            // A message with no type is shown as plain received text, and binding stops here, so
            // send status, progress and the transfer button's label and click are not set up.
            if (msgType == null) {
                String msg = data.getMeg();
                helper.setVisible(R.id.txt_recive, true);
                helper.setVisible(R.id.layout_recive_txt, true);
                TextView txtRecive = helper.findView(R.id.txt_recive);
                txtRecive.setText(msg);
                return;
            }

            MsgStatus msgStatus = data.getMsgStatus();
            // A status marker appears for messages that failed or are not yet sent; it is tagged
            // for resending further down.
            View sendStatus = helper.setVisible(R.id.send_status, msgStatus == MsgStatus.FAIL || msgStatus == MsgStatus.CREATE);

            if (ctrlArgs != null) {
                // The button's tag holds the transfer arguments that onClick sends with the
                // transfer message.
                helper.setTextAndClick(R.id.steward_btn, ctrlArgs.getLabel(), this).setTag(ctrlArgs.getArgs());
            }

            // only a sent image shows the send progress
            MultiFunctionImageView loadingImageView = null;
            if (msgType == MsgType.TXT) {
                String msg = data.getMeg();

                TextView txtSend;
                if (data.isSend()) {
                    txtSend = helper.findView(R.id.txt_send);
                } else {
                    txtSend = helper.findView(R.id.txt_recive);
                    helper.setVisible(R.id.layout_recive_txt, true);
                    helper.setVisible(R.id.layout_recive_image, false);
                }

                // A rating request replaces the message text with a prompt asking the user to
                // reply with a number. For two degrees named A and B the text is the prompt line,
                // then "1.A", then "2.B", with no trailing newline.
                EvaluationInfo evaluationInfo = data.getEvaluationInfo();
                if (evaluationInfo != null) {
                    // 满意度评价
                    List<EvaluationInfo.Degree> degreeList = evaluationInfo.getDegreeList();
                    StringBuilder builder = new StringBuilder();
                    builder.append("请回复相应数字，对我的服务做出评价\n");
                    if (degreeList != null) {
                        for (int i = 0; i < degreeList.size(); i++) {
                            EvaluationInfo.Degree degree = degreeList.get(i);
                            builder.append(i + 1).append(".").append(degree.getName());
                            if (i < degreeList.size() - 1) {
                                builder.append("\n");
                            }
                        }
                    }
                    txtSend.setText(builder.toString());
                } else {
                    txtSend.setText(msg);
                }

                // URLs in the text become links in this fixed blue.
                TextLinkHelper.linkify(txtSend, Color.parseColor("#0E8FE8"));
            } else if (msgType == MsgType.IMAGE) {
                MultiFunctionImageView imageView;
                ImageView thumb;
                if (data.isSend()) {
                    imageView = (MultiFunctionImageView) helper.findView(R.id.icon_send);
                    thumb = helper.findView(R.id.thumb_send);
                    loadingImageView = imageView;
                } else {
                    helper.setVisible(R.id.layout_recive_txt, false);
                    helper.setVisible(R.id.layout_recive_image, true);

                    imageView = (MultiFunctionImageView) helper.findView(R.id.icon_recive);
                    thumb = helper.findView(R.id.thumb_recive);
                }

                // Recycled rows may have the retry thumb showing, so each bind resets to the image
                // view.
                thumb.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);

                // The list shows the thumbnail when there is one and falls back to the full image
                // URL.
                String thumbnailUrl = data.getThumbnailUrl();
                if (TextUtils.isEmpty(thumbnailUrl)) {
                    thumbnailUrl = data.getImageUrl();
                }

                // Without any URL the image is not clickable and its tag is cleared, so onClick
                // never reads a stale message.
                if (!TextUtils.isEmpty(thumbnailUrl)) {
                    imageView.setOnClickListener(this);
                    imageView.setTag(data);
                } else {
                    imageView.setOnClickListener(null);
                    imageView.setTag(null);
                }

                // Uses the message's own size only when both dimensions are positive; otherwise
                // the image wraps its content.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageView.getLayoutParams();
                // 设置默认的宽高
                if (data.getWidth() > 0 && data.getHeight() > 0) {
                    params.width = data.getWidth();
                    params.height = data.getHeight();
                } else {
                    params.width = FrameLayout.LayoutParams.WRAP_CONTENT;
                    params.height = FrameLayout.LayoutParams.WRAP_CONTENT;
                }

                // A received image that is not in Hover's cache shows a loading overlay until the
                // callback below clears it.
                if (!data.isSend() && !Hover.getInstance().isCached(thumbnailUrl)) {
                    imageView.setLoading(true, null);
                }

                IoUtils ioUtils = IoUtils.fromUrl(thumbnailUrl);
                if (ioUtils != null) {
                    ioUtils.imageView = imageView;
                    MultiFunctionImageView finalImageView = imageView;
                    ImageView finalThumb = thumb;
                    // When the callback's state is null, the thumb replaces the image. For a sent
                    // message the thumb has no click. For a received one it carries an ImageTag,
                    // so clicking it reloads the image.
                    ioUtils.callback = (imageUrl, imgView, state, bitmap) -> {
                        if (data.isSend()) {
                            if (state == null) {
                                finalThumb.setOnClickListener(null);
                                finalThumb.setVisibility(View.VISIBLE);
                                finalImageView.setVisibility(View.GONE);
                            }
                        } else {
                            finalImageView.setLoading(false, null);

                            if (state == null) {
                                ImageTag imageTag = new ImageTag();
                                imageTag.loadingView = finalThumb;
                                imageTag.imageView = imgView;
                                imageTag.imageUrl = imageUrl;
                                finalThumb.setOnClickListener(this);
                                finalThumb.setVisibility(View.VISIBLE);
                                finalThumb.setTag(imageTag);
                                imgView.setVisibility(View.GONE);
                            }
                        }
                    };
                    Hover.getInstance().submitTask(ioUtils);
                }
            }

            View progressView = helper.findView(R.id.progress);
            // Failed or unsent messages get the resend dialog on the status marker and show no
            // progress.
            if (msgStatus == MsgStatus.FAIL || msgStatus == MsgStatus.CREATE) {
                sendStatus.setTag(data);
                sendStatus.setOnClickListener(this);
                AnimationUtils.hideView(progressView);
                if (loadingImageView != null) {
                    loadingImageView.setLoading(false, null);
                }
            } else if (msgStatus == MsgStatus.IN_PROGRESS) {
                // For text, the spinner waits 1000 ms. It appears only if the view still shows
                // this message and the message is still in progress, so quick sends never flash
                // it.
                if (msgType == MsgType.TXT) {
                    AnimationUtils.hideView(progressView);
                    progressView.postDelayed(() -> {
                        if (progressView.getTag(R.id.progress) != data) {
                            return;
                        }
                        if (data.getMsgStatus() == MsgStatus.IN_PROGRESS) {
                            ViewUtils.setVisibilityIfChanged(progressView,View.VISIBLE);
                            AnimationUtils.startRotateAnimation(progressView, 1000);
                        } else {
                            AnimationUtils.hideView(progressView);
                        }
                    }, 1000);
                } else {
                    ViewUtils.setVisibilityIfChanged(progressView,View.GONE);
                    if (loadingImageView != null) {
                        // An image being sent shows its upload percentage on the image itself; a
                        // progress of 42 is displayed as "42%".
                        loadingImageView.setLoading(msgStatus == MsgStatus.IN_PROGRESS, data.getProgress() + "%");
                    }
                }
            } else {
                AnimationUtils.hideView(progressView);
                if (loadingImageView != null) {
                    loadingImageView.setLoading(false, null);
                }
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.send_status:
                    Dialog dialog = DialogUtils2.createLayoutDialog(v.getContext(), R.layout.dialog_base);
                    dialog.findViewById(R.id.title).setVisibility(View.VISIBLE);
                    TextView message = dialog.findViewById(R.id.message);
                    message.setText(R.string.resent_msg_tips);
                    message.setVisibility(View.VISIBLE);
                    dialog.findViewById(R.id.cancel_btn).setOnClickListener(v1 -> dialog.cancel());
                    dialog.findViewById(R.id.ok_btn).setOnClickListener(v12 -> {
                        // Nothing is resent while offline, but the dialog closes either way.
                        if (NetworkUtil.isConnected(v12.getContext())) {
                            ChatMsgBean chatMsgBean = (ChatMsgBean) v.getTag();
                            chatMsgBean.setMsgStatus(MsgStatus.IN_PROGRESS);
                            // Removing and re-adding moves the message to the end of the list with
                            // a fresh timestamp and time label, and the view then scrolls to that
                            // last row.
                            removeItem(chatMsgBean);
                            long timeMillis = System.currentTimeMillis();
                            chatMsgBean.setTimestamp(timeMillis);
                            ChatHelper.fillMsgTime(chatMsgBean, timeMillis);
                            addItem(chatMsgBean);
                            Message originalMeg = (Message) chatMsgBean.getOriginalMeg();
                            // The callback is attached before resending so status changes from
                            // this attempt reach this adapter.
                            originalMeg.setMessageStatusCallback(new ChatMsgCallback(ChatMegAdapter.this, chatMsgBean));
                            getRecyclerView().scrollToPosition(getDataCount() - 1);
                            ChatHelper.resendMessage(originalMeg);
                        }
                        dialog.cancel();
                    });

                    dialog.show();
                    break;
                case R.id.icon_recive:

                    ImageView imageView = (ImageView) v;
                    ChatMsgBean data = (ChatMsgBean) v.getTag();

                    // The full-screen viewer prefers the full image URL and falls back to the
                    // thumbnail, the reverse of the list's choice.
                    String url = data.getImageUrl();
                    if (TextUtils.isEmpty(url)) {
                        url = data.getThumbnailUrl();
                    }

                    // Hands over the currently displayed drawable before starting the viewer.
                    ShowImageActivity.setPendingDrawable(imageView.getDrawable());

                    ShowImageActivity.startWithUrls(v.getContext(), url);
                    break;

                case R.id.icon_send:

                    ImageView imageViewSend = (ImageView) v;
                    ChatMsgBean dataSend = (ChatMsgBean) v.getTag();

                    String imageUrlSend = dataSend.getImageUrl();
                    if (TextUtils.isEmpty(imageUrlSend)) {
                        imageUrlSend = dataSend.getThumbnailUrl();
                    }

                    ShowImageActivity.setPendingDrawable(imageViewSend.getDrawable());

                    ShowImageActivity.startWithUrls(v.getContext(), imageUrlSend);
                    break;
                // Only received-image thumbs carry an ImageTag; sent thumbs have their click
                // removed when they are shown.
                case R.id.thumb_recive:
                case R.id.thumb_send:

                    // reload the image that failed before
                    ImageTag imageTag = (ImageTag) v.getTag();
                    // Switches back to the image view with a loading overlay while the retry runs.
                    MultiFunctionImageView imgView = (MultiFunctionImageView) imageTag.imageView;
                    imgView.setVisibility(View.VISIBLE);
                    imgView.setLoading(true, null);
                    imageTag.loadingView.setVisibility(View.GONE);

                    IoUtils ioUtils = IoUtils.fromUrl(imageTag.imageUrl);
                    if (ioUtils != null) {
                        ioUtils.imageView = imageTag.imageView;
                        ioUtils.callback = (imageUrl1, imageView1, state, bitmap) -> {
                            // Another null bitmap brings the retry thumb back; the loading overlay
                            // is cleared in every case.
                            if (bitmap == null) {
                                imageTag.loadingView.setVisibility(View.VISIBLE);
                                imageTag.imageView.setVisibility(View.GONE);
                            }
                            ((MultiFunctionImageView) imageTag.imageView).setLoading(false, null);
                        };
                        Hover.getInstance().submitTask(ioUtils);
                    }
                    break;

                case R.id.steward_btn:
                    // Arguments come from the tag set when the transfer button was bound.
                    JSONObject args = (JSONObject) v.getTag();
                    ChatHelper.sendMessage(ChatHelper.createTransferMessage("YOUR_KEFU_CHANNEL_IM_ID", args));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Ties a retry thumb to the image view it replaced and the URL to load again.
     */
    private class ImageTag {

        public ImageView loadingView;
        public ImageView imageView;
        public String imageUrl;

    }
}
