/*
 * Renders a customer-service chat in a RecyclerView with two shared item binders: one for article
 * cards and one for chat messages. Article cards show a blurred cover, a title and a description,
 * and open the URL in WebActivity. Message items switch their views by sender, type, send status
 * and optional control arguments. Image loads report back through callbacks that set failure and
 * retry views. The view tags carry the state that click handling needs: the message, a
 * ChatImageTag, or the control-argument JSON. onClick dispatches on view id to resend a failed
 * message, retry an image, preview a full image, or send a transfer message. Resending moves the
 * message to the end of the list with a new timestamp.
 */
package com.ym.ecpark.xmall.adapter;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyphenate.chat.Message;
import com.hyphenate.helpdesk.model.ArticlesInfo;
import com.hyphenate.helpdesk.model.EvaluationInfo;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.ym.ecpark.common.adapter.AdapterItem;
import com.ym.ecpark.common.adapter.BaseRecyclerAdapter;
import com.ym.ecpark.common.adapter.ViewHelper;
import com.ym.ecpark.common.style.ViewColorUtil;
import com.ym.ecpark.common.chat.ChatHelper;
import com.ym.ecpark.common.chat.ChatMsgBean;
import com.ym.ecpark.common.chat.ChatMsgCallback;
import com.ym.ecpark.common.chat.CtrlArgs;
import com.ym.ecpark.common.chat.MsgStatus;
import com.ym.ecpark.common.chat.MsgType;
import com.ym.ecpark.common.photo.ShowImageActivity;
import com.ym.ecpark.common.utils.AnimationUtils;
import com.ym.ecpark.common.utils.BitmapUtils;
import com.ym.ecpark.common.utils.DialogHelper;
import com.ym.ecpark.common.utils.LoginUtils;
import com.ym.ecpark.common.utils.ViewUtils;
import com.ym.ecpark.common.view.MultiFunctionImageView;
import com.ym.ecpark.common.view.RoundImageView;
import com.ym.ecpark.common.webview.WebActivity;
import com.ym.ecpark.logic.base.AppContext;
import com.ym.ecpark.logic.user.bean.UserInfo;
import com.ym.ecpark.logic.webview.bean.WebViewBean;
import com.ym.ecpark.xmall.R;
import com.yyz.hover.ImageLoader;

import java.util.List;

import org.json.JSONObject;

public class ChatAdapter extends BaseRecyclerAdapter {

    /**
     * Both holders are single instances shared by every item of their kind. Per-item state
     * therefore lives in view tags, never in holder fields.
     */
    private ArticleHolder articleHolder = new ArticleHolder();
    private ChatMsgHolder messageHolder = new ChatMsgHolder();

    @Override
    protected AdapterItem getAdapterItem(int viewType) {
        // Uses viewType as an index into getItems() and returns the article binder only when that
        // element is an ArticlesInfo.ArticleItem. Every other element is bound as a message.
        if(getItems().get(viewType) instanceof ArticlesInfo.ArticleItem) {
            return articleHolder;
        } else {
            return messageHolder;
        }
    }

    private class ArticleHolder extends AdapterItem<ArticlesInfo.ArticleItem> {

        @Override
        protected int getLayoutId() {
            return R.layout.adapter_chat_graphic_msg;
        }

        @Override
        protected void bind(int pos, ArticlesInfo.ArticleItem item, ViewHelper helper) {
            // The item is stored as the tag so openArticle can read its URL and title back from
            // the clicked view.
            helper.findViewWithClick(R.id.llChatGraphicMsg, this::openArticle).setTag(item);
            ImageView imageView = (ImageView) helper.getView(R.id.ivChatGraphicMsgImage);
            ImageLoader.getInstance().loadTransformed(item.getPicurl(), R.mipmap.icon_chat_image_failed, imageView, this::blurCover, null);
            helper.setText(R.id.tvChatGraphicMsgTitle, item.getTitle());
            helper.setText(R.id.tvChatGraphicMsgText, item.getDescription());
        }

        private void openArticle(View v) {
            ArticlesInfo.ArticleItem item = (ArticlesInfo.ArticleItem)v.getTag();
            WebViewBean bean = new WebViewBean();
            bean.setUrl(item.getUrl());
            bean.setTitle(item.getTitle());
            Intent intent = new Intent(v.getContext(), WebActivity.class);
            intent.putExtra("webview_bean", bean);
            // Launches WebActivity with the bean under "webview_bean", using the clicked view's
            // context.
            v.getContext().startActivity(intent);
        }

        private Bitmap blurCover(ImageView v, Bitmap bitmap) {
            return BitmapUtils.blur(bitmap, 10, 3);
        }

    }

    @NBSInstrumented
    private class ChatMsgHolder extends AdapterItem<ChatMsgBean> implements View.OnClickListener {


        @Override
        protected int getLayoutId() {
            return R.layout.adapter_chat_text_meg;
        }

        @Override
        protected void bind(int pos, ChatMsgBean message, ViewHelper helper) {
            // The time row appears only when the message carries a non-empty time string.
            boolean hasTime = !TextUtils.isEmpty(message.getMegTime());
            helper.setVisible(R.id.item_chat_time, hasTime);
            if (hasTime) {
                helper.setText(R.id.item_chat_time, message.getMegTime());
            }
            MsgType type = message.getMsgType();
            helper.setVisible(R.id.tvChatUserText, type == MsgType.TXT);
            helper.setVisible(R.id.ivChatUserImageLayout, type == MsgType.IMAGE);
            helper.setVisible(R.id.tvChatServiceText, type == MsgType.TXT);
            helper.setVisible(R.id.tvServiceImage, type == MsgType.IMAGE);
            // Sent messages show the user row and received ones show the service row. Later steps
            // pick views from the same side.
            helper.setVisible(R.id.llChatUser, message.isSend());
            helper.setVisible(R.id.llChatService, ! message.isSend());
            if(message.isSend()) {
                UserInfo userInfo = AppContext.getInstance().getUserManager().getUserInfo();
                // The avatar is loaded only when user info exists and has a non-empty avatar.
                // Otherwise the header view is left as it is.
                if(userInfo != null) {
                    String avatar = userInfo.getAvatar();
                    if(!TextUtils.isEmpty(avatar)) {
                        RoundImageView headView = (RoundImageView) helper.getView(R.id.ivUserImage);
                        ImageLoader.getInstance().load(avatar, R.mipmap.icon_customer, headView);
                    }
                }
            } else {
                if(message.isRobot()) {
                    helper.setImageResource(R.id.ivChatServiceHead, R.mipmap.icon_robot);
                } else {
                    helper.setImageResource(R.id.ivChatServiceHead, R.mipmap.icon_customer_service);
                }
            }
            final CtrlArgs ctrlArgs = message.getCtrlArgs();
            // The divider and the transfer button both depend only on whether control arguments
            // are present.
            helper.setVisible(R.id.viewLine, ctrlArgs != null);
            helper.setVisible(R.id.tvChatTurnToMan, ctrlArgs != null);

            // A message with no type is shown as plain text in the service bubble. The status and
            // progress handling below is skipped for it.
            if (type == null) {
                String text = message.getMeg();
                helper.setVisible(R.id.tvChatServiceText, true);
                helper.setVisible(R.id.llChatContentService, true);
                TextView textView = (TextView) helper.getView(R.id.tvChatServiceText);
                textView.setText(text);
            } else {
                final MsgStatus msgStatus = message.getMsgStatus();
                // The failure icon shows for both FAIL and CREATE. It gets its click listener
                // further down, in the same status branch.
                View failView = helper.setVisible(R.id.ivSendMsgFail,
                        msgStatus == MsgStatus.FAIL || msgStatus == MsgStatus.CREATE);
                MultiFunctionImageView progressImage = null;
                if (ctrlArgs != null) {
                    // The button's tag holds the control arguments. onClick casts this tag back to
                    // a JSONObject when the button is tapped.
                    helper.setTextWithClick(R.id.tvChatTurnToMan, ctrlArgs.getLabel(), this).setTag(ctrlArgs.getArgs());
                }
                if(type == MsgType.TXT) {
                    String text = message.getMeg();
                    TextView textView = null;
                    if (message.isSend()) {
                        textView = (TextView) helper.getView(R.id.tvChatUserText);
                    } else {
                        textView = (TextView) helper.getView(R.id.tvChatServiceText);
                        helper.setVisible(R.id.llChatContentService, true);
                        helper.setVisible(R.id.flChatImageLayout, false);
                    }
                    EvaluationInfo eInfo = message.getEvaluationInfo();
                    // An evaluation request replaces the text with a numbered prompt. For degrees
                    // [A, B] the result is the header line, then "1.A", a newline and "2.B", with
                    // no trailing newline.
                    if (eInfo != null) {
                        List<EvaluationInfo.Degree> degrees = eInfo.getDegreeList();
                        StringBuilder builder = new StringBuilder();
                        builder.append("请回复相应数字，对我的服务做出评价\n");
                        if (degrees != null) {
                            for (int i = 0; i < degrees.size(); i++) {
                                EvaluationInfo.Degree degree = degrees.get(i);
                                builder.append(i + 1).append(".").append(degree.getName());
                                if (i < degrees.size() - 1) {
                                    builder.append("\n");
                                }
                            }
                        }
                        textView.setText(builder.toString());
                    } else {
                        textView.setText(text);
                    }
                    ViewColorUtil.setLinkColor(textView, Color.parseColor("#0E8FE8"));
                } else if(type == MsgType.IMAGE) {
                    final MultiFunctionImageView thumbImage;
                    final ImageView failPhotoBtn;
                    // Only a sent image sets progressImage, so upload progress and loading flags
                    // below apply to the user's own images.
                    if (message.isSend()) {
                        //图片消息
                        final MultiFunctionImageView v = (MultiFunctionImageView) helper.getView(R.id.ivChatUserImage);
                        thumbImage = v;
                        progressImage = v;
                        failPhotoBtn = (ImageView) helper.getView(R.id.ivChatUserFailPhoto);
                    } else {
                        helper.setVisible(R.id.llChatContentService, false);
                        helper.setVisible(R.id.flChatImageLayout, true);
                        final MultiFunctionImageView v = (MultiFunctionImageView) helper.getView(R.id.tvServiceImage);
                        thumbImage = v;
                        failPhotoBtn = (ImageView) helper.getView(R.id.ivChatServiceFailPhoto);
                    }


                    failPhotoBtn.setVisibility(View.GONE);
                    thumbImage.setVisibility(View.VISIBLE);
                    // The thumbnail URL is preferred here. The full image URL is only a fallback
                    // when the thumbnail URL is empty.
                    String imageUrl = message.getThumbnailUrl();
                    if(TextUtils.isEmpty(imageUrl)) {
                        imageUrl = message.getImageUrl();
                    }
                    // Click and tag are cleared when there is no URL, so a recycled view cannot
                    // open the previous message's image.
                    if (!TextUtils.isEmpty(imageUrl)) {
                        thumbImage.setOnClickListener(this);
                        thumbImage.setTag(message);
                    } else {
                        thumbImage.setOnClickListener(null);
                        thumbImage.setTag(null);
                    }
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) thumbImage.getLayoutParams();
                    // An explicit size is used only when both dimensions are positive. Otherwise
                    // the view wraps the loaded image.
                    if(message.getWidth() > 0 && message.getHeight() > 0) {
                        layoutParams.width = message.getWidth();
                        layoutParams.height = message.getHeight();
                    } else {
                        layoutParams.width = FrameLayout.LayoutParams.WRAP_CONTENT;
                        layoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
                    }
                    // A received image that is not cached shows a loading state. bindImageState
                    // clears it when the load finishes.
                    if (!message.isSend() && !ImageLoader.getInstance().isCached(imageUrl)) {
                        thumbImage.setLoading(true, null);
                    }
                    ChatMsgHolder finalChatMsgHolder = this;
                    // The callback captures this message and these views, so failure handling
                    // targets the item as it was bound here.
                    ImageLoader.getInstance().loadWithCallback(imageUrl, thumbImage, (url, view, rawBytes, bitmap) -> finalChatMsgHolder.bindImageState(message, failPhotoBtn, thumbImage, url, view, rawBytes, bitmap));
                }
                View progressBar = helper.getView(R.id.ivSendMsgProgress);
                // Tagging the progress view with the message lets the delayed task check that the
                // view has not been rebound to another message.
                progressBar.setTag(message);
                if (msgStatus == MsgStatus.FAIL || msgStatus == MsgStatus.CREATE) {
                    failView.setTag(message);
                    failView.setOnClickListener(this);
                    AnimationUtils.stopAnimation(progressBar);
                    if (progressImage != null) {
                        progressImage.setLoading(false, null);
                    }
                } else if (msgStatus == MsgStatus.IN_PROGRESS) {
                    if(type == MsgType.TXT) {
                        AnimationUtils.stopAnimation(progressBar);
                        // A text message in progress first hides the spinner and checks again
                        // after 1_000. If the status has changed by then, showSendProgress only
                        // stops the animation.
                        progressBar.postDelayed(() -> {
                            if (progressBar.getTag() == message) {
                                showSendProgress(message, progressBar);
                            }
                        }, 1 * 1_000);
                    } else {
                        ViewUtils.setVisibilityIfChanged(progressBar, View.GONE);
                        if (progressImage != null) {
                            // For images the spinner stays hidden, and the picture shows a
                            // percentage text instead. For example, progress 42 gives "42%".
                            progressImage.setLoading(msgStatus == MsgStatus.IN_PROGRESS,
                                    message.getProgress() + "%");
                        }
                    }
                } else {
                    AnimationUtils.stopAnimation(progressBar);
                    if (progressImage != null) {
                        progressImage.setLoading(false, null);
                    }
                }
            }

        }

        private void bindImageState(ChatMsgBean message, ImageView failPhotoBtn, MultiFunctionImageView thumbImage,
                                    String url, ImageView view, byte[] rawBytes, Bitmap bitmap) {
            // A sent image that fails shows its failure icon with no listener, so it cannot be
            // retried from here.
            if (message.isSend()) {
                if (bitmap == null) {
                    failPhotoBtn.setOnClickListener(null);
                    failPhotoBtn.setVisibility(View.VISIBLE);
                    thumbImage.setVisibility(View.GONE);
                }
            } else {
                thumbImage.setLoading(false, null);
                if (bitmap == null) {
                    // A failed received image stores its views and URL in a ChatImageTag. This tag
                    // is what the retry branch of onClick reads.
                    ChatImageTag tag = new ChatImageTag();
                    tag.failView = failPhotoBtn;
                    tag.imageView = view;
                    tag.imageUrl = url;
                    failPhotoBtn.setOnClickListener(this);
                    failPhotoBtn.setVisibility(View.VISIBLE);
                    failPhotoBtn.setTag(tag);
                    view.setVisibility(View.GONE);
                }
            }
        }

        private void showSendProgress(ChatMsgBean message, View progressBar) {
            if (message.getMsgStatus() == MsgStatus.IN_PROGRESS) {
                ViewUtils.setVisibilityIfChanged(progressBar, View.VISIBLE);
                AnimationUtils.startAnimation(progressBar, 1 * 1_000);
            } else {
                AnimationUtils.stopAnimation(progressBar);
            }
        }

        @Override
        public void onClick(View v) {
            // Every click is bracketed by onClickEventEnter and onClickEventExit, including ids
            // that fall through to default.
            NBSEventTraceEngine.onClickEventEnter(v, this);
            switch (v.getId()) {
                case R.id.ivSendMsgFail:
                    final Dialog dialog = DialogHelper.createLayoutDialog(v.getContext(), R.layout.dialog_ask);
                    dialog.findViewById(R.id.tvDialogTitle).setVisibility(View.VISIBLE);
                    TextView tvMeg = (TextView) dialog.findViewById(R.id.tvDialogMeg);
                    tvMeg.setText(R.string.dialog_msg);
                    tvMeg.setVisibility(View.VISIBLE);
                    dialog.findViewById(R.id.btnDialogCancel).setOnClickListener((cancelView) -> dismissDialog(dialog, cancelView));
                    // The failure icon passed as v carries the message as its tag, which
                    // resendMessage reads back.
                    dialog.findViewById(R.id.btnDialogOk).setOnClickListener((okView) -> resendMessage(v, dialog, okView));
                    dialog.show();
                    break;
                case R.id.ivChatServiceFailPhoto:
                case R.id.ivChatUserFailPhoto:
                    // Retry restores the image view with a loading state, hides the failure icon
                    // and reloads the same URL. onRetryImageLoaded settles the result.
                    final ChatImageTag tag = (ChatImageTag) v.getTag();
                    final MultiFunctionImageView progressView = (MultiFunctionImageView) tag.imageView;
                    tag.imageView.setVisibility(View.VISIBLE);
                    progressView.setLoading(true, null);
                    tag.failView.setVisibility(View.GONE);
                    ImageLoader.getInstance().loadWithCallback(tag.imageUrl, tag.imageView, (url, view, rawBytes, bitmap) -> onRetryImageLoaded(tag, url, view, rawBytes, bitmap));
                    break;
                case R.id.ivChatUserImage:
                case R.id.tvServiceImage:
                    ImageView thumb = (ImageView) v;
                    ChatMsgBean message = (ChatMsgBean)thumb.getTag();
                    // The reverse of bind: the full image URL is preferred, and the thumbnail is
                    // the fallback. The current drawable serves as the preview while the full
                    // image loads.
                    String imageUrl = message.getImageUrl();
                    if(TextUtils.isEmpty(imageUrl)) {
                        imageUrl = message.getThumbnailUrl();
                    }
                    ShowImageActivity.setPreviewDrawable(((ImageView)v).getDrawable());
                    ShowImageActivity.start(v.getContext(), imageUrl);
                    break;
                case R.id.tvChatTurnToMan:
                    JSONObject ctrl = (JSONObject) v.getTag();
                    // The tag holds the control arguments from bind. They go into a transfer
                    // message, which is sent at once.
                    Message transferMessage = ChatHelper.createTransferMessage("YOUR_IM_SERVICE_ID", ctrl);
                    ChatHelper.sendMessage(transferMessage);
                    break;
                default:
                    break;
            }
            NBSEventTraceEngine.onClickEventExit();
        }

        private void dismissDialog(Dialog dialog, View v) {
            dialog.cancel();
        }

        private void resendMessage(View view, Dialog dialog, View v) {
            boolean isLogin = LoginUtils.isLogin(v.getContext());
            // Without a login, nothing is resent and the dialog just closes.
            if(isLogin) {
                ChatMsgBean message = (ChatMsgBean) view.getTag();
                message.setMsgStatus(MsgStatus.IN_PROGRESS);
                // Removing and re-adding the message moves it to the end of the list with a fresh
                // timestamp and time text.
                removeItem(message);
                long time = System.currentTimeMillis();
                message.setTimestamp(time);
                ChatHelper.fillMsgTime(message, time);
                addItem(message);
                Message originalMeg = (Message) message.getOriginalMeg();
                // The callback ties later status changes of the original message to this adapter
                // and bean. It must be attached before resendMessage is called.
                originalMeg.setMessageStatusCallback(new ChatMsgCallback(ChatAdapter.this, message));
                // Scrolls to the last row, where the resent message now sits.
                getRecyclerView().scrollToPosition(getDataCount() - 1);
                ChatHelper.resendMessage(originalMeg);
            }
            dialog.cancel();
        }



        private void onRetryImageLoaded(ChatImageTag tag, String url, ImageView view, byte[] rawBytes, Bitmap bitmap) {
            if (bitmap == null) {
                tag.failView.setVisibility(View.VISIBLE);
                tag.imageView.setVisibility(View.GONE);
            }
            ((MultiFunctionImageView) tag.imageView).setLoading(false, null);
        }



    }

    /**
     * Holds what a failed received image needs for a retry: the failure icon, the image view and
     * the URL to load again.
     */
    private class ChatImageTag {
        public ImageView failView;
        public ImageView imageView;
        public String imageUrl;
    }


}
