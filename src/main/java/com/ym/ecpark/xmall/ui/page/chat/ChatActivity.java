/*
 * Runs a customer-service chat screen: it binds views, gets the chat session logged in
 * (registering and logging in again when login reports 204), then fills one adapter list with the
 * newest page of history plus an enterprise welcome text. Messages from the message listener,
 * typed text, album picks and camera shots all join the tail of that list, with the time label
 * hidden when ChatHelper.hideRepeatedTime judges it a repeat, followed by a scroll to the last
 * row. Pulling down the refresh layout prepends the page older than the first row. onCreate fixes
 * the call order, and onDestroy removes the listeners that registerListeners added.
 */
package com.ym.ecpark.xmall.ui.page.chat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.hyphenate.chat.ChatClient;
import com.hyphenate.chat.ChatManager;
import com.hyphenate.chat.Message;
import com.hyphenate.helpdesk.callback.Callback;
import com.hyphenate.helpdesk.callback.ValueCallBack;
import com.ym.ecpark.common.adapter.SmoothScrollLayoutManager;
import com.ym.ecpark.common.chat.ChatHelper;
import com.ym.ecpark.common.chat.ChatMsgBean;
import com.ym.ecpark.common.chat.ChatMsgCallback;
import com.ym.ecpark.common.chat.MsgStatus;
import com.ym.ecpark.common.chat.ValueHolder;
import com.ym.ecpark.common.helper.TaskHelper;
import com.ym.ecpark.common.photo.ShowImageActivity;
import com.ym.ecpark.common.utils.BitmapUtils;
import com.ym.ecpark.common.utils.CameraUtil;
import com.ym.ecpark.common.utils.DialogUtils2;
import com.ym.ecpark.common.utils.KeyboardAdjustHelper;
import com.ym.ecpark.common.utils.NetworkUtil;
import com.ym.ecpark.common.utils.PhotoPathUtils;
import com.ym.ecpark.common.utils.StatusBarUtils;
import com.ym.ecpark.common.utils.SystemUtil;
import com.ym.ecpark.common.utils.ToastUtils;
import com.ym.ecpark.common.utils.ViewUtils;
import com.ym.ecpark.logic.chat.bean.ChatLoginInfo;
import com.ym.ecpark.logic.chat.protocol.ChatLoginCallback;
import com.ym.ecpark.logic.login.manager.UserInfoCallback;
import com.ym.ecpark.logic.user.bean.UserInfo;
import com.ym.ecpark.xmall.R;
import com.ym.ecpark.xmall.adapter.ChatMegAdapter;

import app.modules.core.common.keyboard.KeyboardWatcher;
import com.ym.ecpark.common.log.core.Logger;
import com.ym.ecpark.logic.base.AppContext;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.neevek.android.lib.paginize.annotation.InjectView;
import net.neevek.android.lib.paginize.annotation.PageLayout;

/**
 * Activity that is also its own click handler, pull-to-refresh handler and chat-login callback.
 * The layout is set in onCreate, and every view field is assigned by findViewById in bindViews
 * before any other setup uses it.
 */
@PageLayout(R.layout.page_xmall_chat)
public class ChatActivity extends AppCompatActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, ChatLoginCallback {

    @InjectView(R.id.tvTitle)
    private TextView titleView;
    @InjectView(R.id.ivBack)
    ImageView backButton;
    @InjectView(R.id.network_tip)
    View networkTipView;
    @InjectView(R.id.refresh_layout)
    private SwipeRefreshLayout refreshLayout;
    @InjectView(R.id.message_list)
    private RecyclerView messageList;
    @InjectView(R.id.btn_plugin)
    private Button pluginButton;
    @InjectView(R.id.btn_send)
    private Button sendButton;
    @InjectView(R.id.edit_input)
    private EditText inputEdit;
    @InjectView(R.id.plugins_panel)
    private View pluginPanel;
    @InjectView(R.id.btn_camera)
    private Button cameraButton;
    @InjectView(R.id.btn_album)
    private Button albumButton;

    /**
     * One list holding ChatMsgBean rows and other row objects, ValueHolder among them as onRefresh
     * shows. Index 0 is the oldest row and the last index the newest. It stays null until initView
     * creates it.
     */
    private ChatMegAdapter adapter = null;

    /**
     * Number of messages requested from ChatHelper.loadMessages per page, both for the first load
     * and for each pull-to-refresh.
     */
    private int pageSize = 10;

    /**
     * Conversation target passed to every message factory and history load. initChatSession sets
     * it from the intent extra and falls back to a fixed default when the extra is empty.
     */
    private String serviceNum = null;

    /**
     * Toggles the network tip bar as the connection changes. Each UI change is posted through
     * runOnUiThread so views are only touched on the main thread.
     */
    ChatClient.ConnectionListener connectionListener = new ChatClient.ConnectionListener() {
        @Override
        public void onConnected() {
            runOnUiThread(() -> ViewUtils.setVisibilityIfChanged(networkTipView, View.GONE));
        }

        @Override
        public void onDisconnected(final int errorCode) {
            // Codes 1 and 2 show the network tip. Any code other than these and 206 leaves the
            // screen unchanged.
            switch (errorCode) {
                case 206:
                    // 账户在另一台设备登录
                    Logger.getInstance().error("xmall_log", "==> 账户在另外一台设备登录 !!! ");
                    // The kicked dialog's only button finishes the activity.
                    runOnUiThread(() -> showKickedDialog());
                    break;
                case 1:
                case 2:
                    runOnUiThread(() -> ViewUtils.setVisibilityIfChanged(networkTipView, View.VISIBLE));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Only onMessage changes the UI, appending each received message to the tail of the list; the
     * other callbacks just log.
     */
    ChatManager.MessageListener messageListener = new ChatManager.MessageListener() {

        @Override
        public void onMessage(List<Message> messages) {
            for (Message message : messages) {
                // Conversion runs on the listener's thread and only the adapter change is posted
                // to the UI thread. convertMessage yields either one ChatMsgBean or a List of row
                // objects, and the two branches below handle each shape.
                final Object value = ChatHelper.convertMessage(message);
                runOnUiThread(() -> {
                    boolean isMsgBean = value instanceof ChatMsgBean;
                    if (isMsgBean) {
                        final int size = adapter.getItems().size();
                        if (size > 0) {
                            Object lastOne = adapter.getItems().get(size - 1);
                            // Compares the new bubble with the current last row so
                            // hideRepeatedTime can drop a repeated time label; a last row of any
                            // other type skips the check.
                            if (isMsgBean && lastOne instanceof ChatMsgBean) {
                                ChatHelper.hideRepeatedTime((ChatMsgBean) lastOne, (ChatMsgBean) value);
                            }
                        }
                        adapter.addItem(value);
                    } else if (value instanceof List) {
                        for (Object o : (List) value) {
                            // Rows from a List result are added as they are, with no repeated-time
                            // check.
                            adapter.addItem(o);
                        }
                    }
                    // The scroll is deferred 200 ms on the main thread, and one such post is
                    // queued per received message. Offset 0 aligns the newest row's top with the
                    // top of the list.
                    TaskHelper.postDelayed(TaskHelper.THREAD_MAIN, () -> {
                        LinearLayoutManager layoutManager = (LinearLayoutManager) messageList.getLayoutManager();
                        layoutManager.scrollToPositionWithOffset(adapter.getDataCount() - 1, 0);
                    }, 200);
                });
            }
        }

        @Override
        public void onCmdMessage(List<Message> messages) {
            for (Message message : messages) {
                Logger.getInstance().debug("xmall_log", "==> onCmdMessage message = " + message.toString());
            }
        }

        @Override
        public void onMessageStatusUpdate() {
            Logger.getInstance().debug("xmall_log", "==> onMessageStatusUpdate !!! ");
        }

        @Override
        public void onMessageSent() {
            Logger.getInstance().debug("xmall_log", "==> onMessageSent !!! ");
        }
    };

    private KeyboardWatcher keyboardWatcher;

    /**
     * When the soft keyboard opens, scrolls to the last row so the newest message stays in view,
     * and restores the cursor that hideKeyboard hid. Closing the keyboard does nothing.
     */
    private KeyboardWatcher.OnKeyboardChangeListener keyboardListener = new KeyboardWatcher.OnKeyboardChangeListener() {
        @Override
        public void onKeyboardChange(boolean show, int height) {
            if (show) {
                if (adapter.getDataCount() > 0) {
                    messageList.smoothScrollToPosition(adapter.getDataCount() - 1);
                }
                inputEdit.setCursorVisible(true);
            }
        }
    };

    /**
     * Shared send path for text and images. It converts the outgoing Message to a row marked
     * IN_PROGRESS and attaches a ChatMsgCallback holding the adapter and that row, so later status
     * changes can update it. On the UI thread it adds the row and only then passes the original
     * message to ChatHelper.sendMessage. It is called from onClick on the main thread and from
     * background tasks in onActivityResult.
     */
    private void appendMessage(Message message) {
        // The cast requires that an outgoing text or image message converts to a single
        // ChatMsgBean, not a List.
        ChatMsgBean chatMsg = (ChatMsgBean) ChatHelper.convertMessage(message);
        chatMsg.setMsgStatus(MsgStatus.IN_PROGRESS);
        // The status callback is attached before the send is posted, so it is in place before any
        // status update can arrive.
        message.setMessageStatusCallback(new ChatMsgCallback(adapter, chatMsg));

        runOnUiThread(() -> {
            final int size = adapter.getItems().size();
            if (size > 0) {
                Object lastOne = adapter.getItems().get(size - 1);
                if (lastOne instanceof ChatMsgBean) {
                    ChatHelper.hideRepeatedTime((ChatMsgBean) lastOne, chatMsg);
                }
            }
            adapter.addItem(chatMsg);
            ChatHelper.sendMessage(chatMsg.getOriginalMeg());
            // Unlike received messages, this scroll is immediate and smooth.
            messageList.smoothScrollToPosition(adapter.getDataCount() - 1);
        });
    }

    /**
     * Builds a one-button dialog from the shared common layout, with title and content shown and
     * cancel hidden. Confirming closes the dialog and then the activity.
     */
    private void showKickedDialog() {
        Dialog dialog = DialogUtils2.createLayoutDialog(ChatActivity.this, R.layout.dialog_common);
        dialog.findViewById(R.id.title).setVisibility(View.VISIBLE);

        TextView msgView = dialog.findViewById(R.id.content);
        msgView.setText(R.string.kicked_alert);
        msgView.setVisibility(View.VISIBLE);

        dialog.findViewById(R.id.cancel).setVisibility(View.GONE);
        Button button = dialog.findViewById(R.id.confirm);
        button.setText(R.string.kicked_btn);
        button.setOnClickListener(v -> {
            dialog.cancel();
            finish();
        });

        dialog.show();
    }

    /**
     * Uses the same one-button layout as the kicked dialog. Confirming opens this app's system
     * settings page instead of finishing, so the user can grant camera access there.
     */
    private void showCameraPermissionDialog() {
        Dialog dialog = DialogUtils2.createLayoutDialog(ChatActivity.this, R.layout.dialog_common);
        dialog.findViewById(R.id.title).setVisibility(View.VISIBLE);
        TextView tvContent = dialog.findViewById(R.id.content);
        tvContent.setText(R.string.title_camera_permission_alert);
        tvContent.setVisibility(View.VISIBLE);
        dialog.findViewById(R.id.cancel).setVisibility(View.GONE);
        Button button = dialog.findViewById(R.id.confirm);
        button.setText(R.string.goto_setting);
        button.setOnClickListener(v -> {
            dialog.cancel();
            SystemUtil.openAppSettings(v.getContext());
        });
        dialog.show();
    }

    /**
     * The field is made focusable and given focus before the input method is asked to show,
     * because showSoftInput acts on the focused view.
     */
    private void showKeyboard(final EditText editText) {
        //设置可获得焦点
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        //请求获得焦点
        editText.requestFocus();
        //调用系统输入法
        InputMethodManager inputManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(editText, 0);
    }

    /**
     * Fetches fresh user info. When its avatar differs from the stored one, it saves the new info
     * and redraws every row. Failures are ignored.
     */
    private void syncUserAvatar() {
        AppContext.getInstance().getLoginManager().fetchUserInfo(new UserInfoCallback() {
            @Override
            public void onUserInfoLoaded(final UserInfo userInfo) {
                String localAvatar = AppContext.getInstance().getUserManager().getUserInfo().getAvatar();
                String remoteAvatar = userInfo.getAvatar();
                // Both values empty counts as unchanged. Example: local "a.png" and remote "" are
                // not equal, so the fetched info with the empty avatar replaces the stored user.
                boolean noChange = TextUtils.isEmpty(remoteAvatar) && TextUtils.isEmpty(localAvatar);
                if (noChange) {
                    return;
                }
                if (remoteAvatar == null || !remoteAvatar.equals(localAvatar)) {// 头像有改变
                    // The stored token is copied onto the fetched info before setUserInfo, so
                    // replacing the user keeps the current token.
                    userInfo.setToken(AppContext.getInstance().getUserManager().getToken());
                    AppContext.getInstance().getUserManager().setUserInfo(userInfo);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onUserInfoFailed(int i, String s) {
                // do nothing
            }
        });

    }

    /**
     * Wires listeners and the message list. It must run after bindViews, which assigns every view
     * used here, and before initChatSession, whose loads need the adapter created here.
     */
    private void initView() {
        sendButton.setOnClickListener(this);
        pluginButton.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);
        cameraButton.setOnClickListener(this);
        albumButton.setOnClickListener(this);
        refreshLayout.setColorSchemeResources(R.color.main_blue);

        // Tapping the input hides the plugin panel. Returning false lets the EditText still handle
        // the touch itself, for focus and cursor.
        inputEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ViewUtils.setVisibilityIfChanged(pluginPanel, View.GONE);
                return false;
            }
        });
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Any edit swaps the plugin button for the send button. afterTextChanged swaps
                // them back once the field is empty again, for example after onClick clears it
                // following a send.
                ViewUtils.setVisibilityIfChanged(pluginButton, View.GONE);
                ViewUtils.setVisibilityIfChanged(sendButton, View.VISIBLE);
                ViewUtils.setVisibilityIfChanged(pluginPanel, View.GONE);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                if (str == null || str.length() < 1) {
                    ViewUtils.setVisibilityIfChanged(pluginButton, View.VISIBLE);
                    ViewUtils.setVisibilityIfChanged(sendButton, View.GONE);
                }
            }
        });
        messageList.setLayoutManager(new SmoothScrollLayoutManager(getApplicationContext()));
        messageList.setHasFixedSize(true);
        adapter = new ChatMegAdapter();
        // Tapping a message row dismisses both the keyboard and the plugin panel.
        adapter.setItemClickListener(new com.ym.ecpark.common.adapter.interfaces.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object object) {
                hideKeyboard(view);
                ViewUtils.setVisibilityIfChanged(pluginPanel, View.GONE);
            }
        });
        messageList.setAdapter(adapter);
        // Starting a drag dismisses the keyboard and the plugin panel; the settling and idle
        // states are ignored.
        messageList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (RecyclerView.SCROLL_STATE_DRAGGING == newState) {
                    hideKeyboard(recyclerView);
                    ViewUtils.setVisibilityIfChanged(pluginPanel, View.GONE);
                }
            }
        });

        // The watcher created here is released in onDestroy.
        keyboardWatcher = new KeyboardWatcher(this);
        keyboardWatcher.setListener(keyboardListener);
        // Sets the initial network state: the tip appears only if the device is already offline.
        // After that, connectionListener drives it.
        if (!NetworkUtil.isConnected(getApplicationContext())) {
            ViewUtils.setVisibilityIfChanged(networkTipView, View.VISIBLE);
        }
    }

    /**
     * Turns a page of messages into adapter rows and returns null for a null or empty page. It
     * walks from the last element down to index 0, so output order is the reverse of input: a page
     * [m3, m2, m1] yields [m1, m2, m3]. Each ChatMsgBean is compared with the previous ChatMsgBean
     * emitted, so a repeated time label can be hidden. List results are flattened in place and do
     * not change which bean is compared next.
     */
    private List<Object> convertMessages(List<Message> currentPageMsg) {
        if (currentPageMsg == null || currentPageMsg.size() == 0) {
            return null;
        }
        final int size = currentPageMsg.size();
        final List<Object> listData = new ArrayList<>(size);
        Object preMsg = null;
        for (int i = size - 1; i >= 0; i--) {
            Object value = ChatHelper.convertMessage(currentPageMsg.get(i));
            if (value instanceof ChatMsgBean) {
                listData.add(value);
                // For a page of three, i runs 2, 1, 0. The bean from i = 1 is compared with the
                // one from i = 2; the first one visited has nothing before it.
                if (preMsg != null && i < (size - 1)) {
                    ChatHelper.hideRepeatedTime((ChatMsgBean) preMsg, (ChatMsgBean) value);
                }
                preMsg = value;
            } else if (value instanceof List) {
                for (Object o : (List) value) {
                    listData.add(o);
                }
            }
        }
        return listData;
    }

    /**
     * Asks for the enterprise welcome text. If it is non-empty, appends it as a local ChatMsgBean
     * stamped with the current time, both the display time through fillMsgTime and the raw
     * timestamp. Nothing is sent to the server. The adapter change runs on the UI thread, the
     * scroll 200 ms later, and errors are only logged.
     */
    private void loadWelcomeMessage() {
        ChatHelper.fetchEnterpriseWelcome(new ValueCallBack<String>() {
            @Override
            public void onSuccess(String value) {
                if (!TextUtils.isEmpty(value)) {
                    long currentTimeMillis = System.currentTimeMillis();
                    ChatMsgBean welcome = new ChatMsgBean();
                    ChatHelper.fillMsgTime(welcome, currentTimeMillis);
                    welcome.setMsg(value);
                    welcome.setTimestamp(currentTimeMillis);
                    runOnUiThread(() -> {
                        int size = adapter.getItems().size();
                        if (size > 0) {
                            Object lastOne = adapter.getItems().get(size - 1);
                            if (lastOne instanceof ChatMsgBean) {
                                ChatHelper.hideRepeatedTime((ChatMsgBean) lastOne, welcome);
                            }
                        }
                        adapter.addItem(welcome);
                        TaskHelper.postDelayed(TaskHelper.THREAD_MAIN, () -> {
                            messageList.smoothScrollToPosition(adapter.getDataCount() - 1);
                        }, 200);
                    });
                }
            }

            @Override
            public void onError(int error, String errorMsg) {
                Logger.getInstance().debug("xmall_log", "==> .getEnterpriseWelcome onError = " + errorMsg);
            }
        });
    }

    /**
     * Hides the input method through the given view's window token, so any attached view can be
     * passed. It also hides the cursor, which keyboardListener shows again when the keyboard
     * reopens.
     */
    private void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        inputEdit.setCursorVisible(false);
    }

    /**
     * Resolves serviceNum and starts the session. If not logged in, it requests login credentials,
     * and the result comes back to onSuccess or onFailure of this activity. If already logged in,
     * it loads history and the welcome text at once.
     */
    private void initChatSession() {
        serviceNum = getIntent().getStringExtra("serviceNum");
        serviceNum = TextUtils.isEmpty(serviceNum) ? "YOUR_SERVICE_IM_NUMBER" : serviceNum;
        boolean isLogged = ChatHelper.isLoggedIn();
        if (!isLogged) {
            AppContext.getInstance().getChatLoginManager().requestChatLogin(this);
        } else {
            loadHistory();
            loadWelcomeMessage();
        }
    }

    /**
     * Loads the newest page (null anchor) and replaces all rows with it. When the page yields more
     * than four rows, the list stacks from the end and so opens at the bottom; with three rows it
     * stays top-aligned. A delayed scroll to the last row follows whenever the adapter holds any
     * row.
     */
    private void loadHistory() {
        List<Message> currentPageMsg = ChatHelper.loadMessages(serviceNum, null, pageSize);
        List<Object> listData = convertMessages(currentPageMsg);
        if (listData != null) {
            adapter.replaceWithList(listData);
        }
        if (listData != null && listData.size() > 4) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) messageList.getLayoutManager();
            layoutManager.setStackFromEnd(true);
        }
        if (adapter.getDataCount() > 0) {
            TaskHelper.postDelayed(TaskHelper.THREAD_MAIN, new Runnable() {
                @Override
                public void run() {
                    messageList.smoothScrollToPosition(adapter.getDataCount() - 1);
                }
            }, 200);
        }
    }

    /**
     * Assigns every view field; initView and all later setup depend on these being non-null. It
     * also sets the title and makes the back icon finish the activity.
     */
    private void bindViews() {

        titleView = findViewById(R.id.tvTitle);
        backButton = findViewById(R.id.ivBack);
        networkTipView = findViewById(R.id.network_tip);
        refreshLayout = findViewById(R.id.refresh_layout);
        messageList = findViewById(R.id.message_list);
        pluginButton = findViewById(R.id.btn_plugin);
        sendButton = findViewById(R.id.btn_send);
        inputEdit = findViewById(R.id.edit_input);
        pluginPanel = findViewById(R.id.plugins_panel);
        cameraButton = findViewById(R.id.btn_camera);
        albumButton = findViewById(R.id.btn_album);

        titleView.setText(R.string.title_chat);
        backButton.setOnClickListener(v -> finish());
    }

    /**
     * Binds the chat to serviceNum and then registers both listeners. It runs after
     * initChatSession so serviceNum is already set, and onDestroy removes the same listener
     * instances.
     */
    private void registerListeners() {
        ChatHelper.bindChat(serviceNum);
        ChatHelper.addConnectionListener(connectionListener);
        ChatHelper.addMessageListener(messageListener);
    }

    /**
     * Credentials callback for requestChatLogin. An empty user id stops here with a toast;
     * otherwise the id is lowercased in place and used to log in. A successful login loads history
     * and the welcome text on the UI thread. Error 204 leads to register, then a second login. Any
     * other error is shown as a toast.
     */
    @Override
    public void onSuccess(final ChatLoginInfo info) {

        Logger.getInstance().debug("xmall_chat", "==> ChatLoginInfo  username = " + info.getCustomerUserId());
        if (TextUtils.isEmpty(info.getCustomerUserId())) {
            ToastUtils.show(getApplication(), "用户名不能为空！");
            return;
        }

        // userId 转小写
        info.setCustomerUserId(info.getCustomerUserId().toLowerCase());

        ChatHelper.login(info.getCustomerUserId(), info.getPassword(), new Callback() {
            @Override
            public void onSuccess() {
                Logger.getInstance().debug("xmall_chat", "==> 登录成功!");
                runOnUiThread(() -> {
                    loadHistory();
                    loadWelcomeMessage();
                });
            }

            @Override
            public void onError(int errorCode, final String msg) {

                // 错误码 204：先注册用户，再重新登录
                if (errorCode == 204) {
                    // 注册用户
                    ChatHelper.register(info.getCustomerUserId(), info.getPassword(), new Callback() {
                        @Override
                        public void onSuccess() {
                            // 再次登录
                            ChatHelper.login(info.getCustomerUserId(), info.getPassword(), new Callback() {
                                @Override
                                public void onSuccess() {
                                    // After the first registration no history is loaded. Instead,
                                    // a text carrying the current user's id goes straight to
                                    // serviceNum through ChatHelper.sendMessage, bypassing
                                    // appendMessage, so it gets no row and no status callback.
                                    ChatHelper.sendMessage(ChatHelper.createTxtMessage(serviceNum, "示例商城:" + AppContext.getInstance().getUserManager().getUserInfo().getId()));
                                    loadWelcomeMessage();
                                }

                                @Override
                                public void onError(int error, final String errorMsg) {
                                    // Error toasts from these callbacks are posted through
                                    // runOnUiThread.
                                    runOnUiThread(() -> ToastUtils.show(getApplication(), errorMsg));
                                }

                                @Override
                                public void onProgress(int pro, String status) {
                                }
                            });
                        }

                        @Override
                        public void onError(int error, final String errorMsg) {
                            Logger.getInstance().debug("xmall_chat", "==> 注冊失败! " + errorMsg);
                            runOnUiThread(() -> ToastUtils.show(getApplication(), errorMsg));
                        }

                        @Override
                        public void onProgress(int pro, String status) {
                        }
                    });
                } else {
                    runOnUiThread(() -> ToastUtils.show(getApplication(), msg));
                }
            }


            @Override
            public void onProgress(int pro, String status) {
            }
        });
    }

    /**
     * The credential request failed: only its message is shown, and no login is attempted.
     */
    @Override
    public void onFailure(int code, final String msg) {
        ToastUtils.show(getApplication(), msg);
    }

    /**
     * Handles the two pickers started in onClick: 273 for the album and 546 for the camera. Both
     * do their file work on TaskHelper's background executor and end in appendMessage. The plugin
     * panel is hidden for every result, including cancelled or unrelated ones.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 273 && resultCode == Activity.RESULT_OK) {
            if (data == null) {
                return;
            }
            final Uri photoUri = data.getData();
            if (photoUri == null) {
                return;
            }
            // Resolves the content Uri to a file path through the MediaStore DATA column. A
            // missing cursor, row, column, path or file silently abandons the send.
            TaskHelper.execute(1, () -> {
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = ChatActivity.this.getContentResolver().query(photoUri, filePathColumn, null, null, null);
                if (cursor == null) {
                    return;
                }
                String picturePath;
                try {
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    if (!cursor.moveToFirst() || columnIndex < 0) {
                        return;
                    }
                    picturePath = cursor.getString(columnIndex);
                } finally {
                    // Runs on every path, including the early return inside the try, so the cursor
                    // is always closed.
                    cursor.close();
                }
                if (picturePath == null) {
                    return;
                }
                File sourceFile = new File(picturePath);
                if (!sourceFile.exists()) {
                    return;
                }
                // The name uses the current time in milliseconds, so each compressed copy gets its
                // own file.
                String destPhotoPath = PhotoPathUtils.getFixPhotoDir() + System.currentTimeMillis() + ".jpg";
                long picSize = sourceFile.length();
                // Quality steps down with source size: over 1 MiB gives 70, over 512 KiB gives 80,
                // and over 256 KiB gives 90. At 256 KiB or less the original file is sent.
                // Example: 614400 bytes fails the 1048576 test but passes 524288, so it is
                // compressed at 80 and the copy is sent.
                if (picSize > 1024 * 1024) {
                    BitmapUtils.compress(picturePath, destPhotoPath, 70);
                    picturePath = destPhotoPath;
                } else if (picSize > 1024 * 512) {
                    BitmapUtils.compress(picturePath, destPhotoPath, 80);
                    picturePath = destPhotoPath;
                } else if (picSize > 1024 * 256) {
                    BitmapUtils.compress(picturePath, destPhotoPath, 90);
                    picturePath = destPhotoPath;
                }
                appendMessage((Message) ChatHelper.createImageMessage(serviceNum, picturePath));
            });
        } else if (requestCode == 546 && resultCode == Activity.RESULT_OK) {
            // A camera shot is always compressed at 70 into a new file, and that file is sent. The
            // original capture file from CameraUtil is then saved with
            // ShowImageActivity.saveImage, using its parent directory and name.
            TaskHelper.execute(1, () -> {
                String destPhotoPath = PhotoPathUtils.getFixPhotoDir() + System.currentTimeMillis() + ".jpg";
                BitmapUtils.compress(CameraUtil.getPhotoFile().getAbsolutePath(), destPhotoPath, 70);
                appendMessage((Message) ChatHelper.createImageMessage(serviceNum, destPhotoPath));
                File file = CameraUtil.getPhotoFile();
                ShowImageActivity.saveImage(getApplicationContext(), file.getParent(), file.getName());
            });

        }
        ViewUtils.setVisibilityIfChanged(pluginPanel, View.GONE);
    }

    /**
     * Routes the send, plugin, album and camera buttons; the back icon is wired separately in
     * bindViews.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_send:
                appendMessage((Message) ChatHelper.createTxtMessage(serviceNum, inputEdit.getText().toString()));
                // Clearing the field after appendMessage fires the text watcher, which brings back
                // the plugin button.
                inputEdit.setText("");
                break;
            case R.id.btn_plugin:
                // The plugin button toggles between the panel and the keyboard: showing one hides
                // the other.
                if (pluginPanel.getVisibility() == View.VISIBLE) {
                    ViewUtils.setVisibilityIfChanged(pluginPanel, View.GONE);
                    showKeyboard(inputEdit);
                } else {
                    ViewUtils.setVisibilityIfChanged(pluginPanel, View.VISIBLE);
                    hideKeyboard(inputEdit);
                }
                if (adapter.getDataCount() > 0) {
                    messageList.smoothScrollToPosition(adapter.getDataCount() - 1);
                }
                break;
            case R.id.btn_album:
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // Request code 273 is matched in onActivityResult to handle the picked image.
                startActivityForResult(intent, 273);

                break;
            case R.id.btn_camera:
                // Any exception from building or launching the capture intent leads to the
                // settings dialog plus a toast; 546 is matched in onActivityResult.
                try {
                    startActivityForResult(CameraUtil.createCaptureIntent(), 546);
                } catch (Exception e) {
                    showCameraPermissionDialog();
                    ToastUtils.show(this, "拍照异常!");
                    e.printStackTrace();
                }

                break;
        }
    }

    /**
     * The order matters. initChat comes before anything that uses ChatHelper, and bindViews must
     * precede initView. initView creates the adapter that initChatSession fills, and
     * initChatSession sets serviceNum before registerListeners binds it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_xmall_chat);
        StatusBarUtils.setStatusBarColor(this, android.graphics.Color.WHITE);
        KeyboardAdjustHelper.assistActivity(this);
        ChatHelper.initChat(this);
        bindViews();
        initView();
        initChatSession();
        registerListeners();
        syncUserAvatar();
    }

    /**
     * Removes the same listener instances added in registerListeners and releases the keyboard
     * watcher created in initView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ChatHelper.removeConnectionListener(connectionListener);
        ChatHelper.removeMessageListener(messageListener);
        keyboardWatcher.release();
    }

    /**
     * Pull-to-refresh loads the page older than the first row. The spinner is stopped first, and
     * loading then runs inline on the main thread. The anchor Message comes from row 0: either a
     * ChatMsgBean's original message or a ValueHolder's value. An empty list or any other row type
     * loads nothing.
     */
    @Override
    public void onRefresh() {
        refreshLayout.setRefreshing(false);
        if (adapter.getItems().size() > 0) {
            Object lastOne = adapter.getItems().get(0);
            Message msgBefore = null;
            if (lastOne instanceof ChatMsgBean) {
                msgBefore = (Message) ((ChatMsgBean) lastOne).getOriginalMeg();
            } else if (lastOne instanceof ValueHolder) {
                msgBefore = (Message) ((ValueHolder) lastOne).getValue();
            }

            if (msgBefore != null) {
                List<Message> currentPageMsg = ChatHelper.loadMessages(serviceNum, msgBefore.messageId(), pageSize);
                List<Object> listData = convertMessages(currentPageMsg);
                if (listData != null) {
                    // The converted older page goes in at index 0, ahead of the existing rows, so
                    // the oldest-first order is kept.
                    adapter.addAllAt(0, listData);
                }
            }
        }
    }
}
