package com.ym.ecpark.xmall.ui.page.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.hyphenate.chat.ChatClient;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.Message;
import com.ym.ecpark.common.chat.ChatHelper;
import com.ym.ecpark.common.chat.ChatMsgBean;
import com.ym.ecpark.logic.base.AppContext;
import com.ym.ecpark.stub.server.ChatPushEndpoints;
import com.ym.ecpark.xmall.AppRun;
import com.ym.ecpark.xmall.R;
import com.ym.ecpark.xmall.ui.page.webview.WebActivity;
import com.ym.ecpark.xmall.ui.webview.JavascriptBridge;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/** The customer-service chat on the kefu stand-in, opened as the H5 page opens it. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    /**
     * The channel that service number 123466 is mapped to; openChat asserts it, and stored history
     * is loaded from it.
     */
    private static final String CHANNEL = "kefuchannelimid_10";

    private AppRun run;
    /**
     * Non-null only while a chat screen is open, so tearDown can finish one that a test left open.
     */
    private ActivityController<ChatActivity> chat;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
        // Logging the chat service out first means every test's chat login starts from no session.
        ChatHelper.logout(null);
        ChatClient.getInstance().chatManager().setEnterpriseWelcome("Welcome to the mall service");
        // Registers the provider under the authority that pickFromGallery's content URI uses.
        Robolectric.buildContentProvider(Gallery.class).create("chat.test.gallery");
        run.launchToMain();
    }

    @After
    public void tearDown() {
        if (chat != null) {
            chat.pause().stop().destroy();
        }
        run.stop();
    }

    @Test
    public void opensChatRegistersTheKefuAccountOnceAndGreets() {
        // With no app user logged in, opening the chat shows a please-log-in toast and does not
        // log into the chat service.
        openChat();
        run.idle(500);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertFalse(ChatHelper.isLoggedIn());
        closeChat();

        // After an app login the chat registers a kefu account for the user and sends a text of
        // 示例商城: plus the user id, which is the first stored message.
        long userId = run.login("13800000021");
        openChat();
        run.waitFor(() -> texts().contains("Welcome to the mall service"), 10000);
        String kefuUser = ChatPushEndpoints.of(run.server).chatUserId(userId);
        assertTrue(ChatHelper.isLoggedIn());
        List<Message> sent = ChatHelper.loadMessages(CHANNEL, null, 10);
        assertEquals("示例商城:" + userId, ((EMTextMessageBody) sent.get(0).body()).getMessage());
        closeChat();

        // The second visit logs in with the same account and shows the history.
        ChatHelper.logout(null);
        openChat();
        run.waitFor(() -> texts().contains("示例商城:" + userId), 10000);
        assertEquals(kefuUser, ChatPushEndpoints.of(run.server).chatUserId(userId));
        assertTrue(texts().contains("Welcome to the mall service"));
    }

    @Test
    public void historyShowsTenAPageAndOlderPagesGoOnTop() {
        run.login("13800000022");
        openChat();
        run.waitFor(ChatHelper::isLoggedIn, 10000);
        long start = System.currentTimeMillis();
        // 22 agent messages, one minute apart, arrive while the chat is open, so they are stored
        // on the channel.
        for (int i = 1; i <= 22; i++) {
            receive("agent " + i, start + i * 60_000L, "{\"agent\":{\"agentNumber\":\"7\"}}");
        }
        closeChat();

        openChat();
        // Reopening loads the newest ten, agent 13 to agent 22, with the welcome after them: 11
        // items.
        run.waitFor(() -> items().size() >= 10, 10000);
        // 22 agent messages and the info text: the newest ten, oldest first, then the welcome.
        assertEquals(List.of("agent 13", "agent 22"), List.of(text(0), text(9)));
        // Each onRefresh puts the next older ten on top: 11 + 10 = 21 items, agent 3 to agent 12
        // at positions 0 to 9 and agent 13 pushed to 10.
        chat.get().onRefresh();
        assertEquals(21, items().size());
        assertEquals(List.of("agent 3", "agent 12", "agent 13"), List.of(text(0), text(9), text(10)));
        // The last page holds only what is left, the identifying text, agent 1 and agent 2: 21 + 3
        // = 24 items.
        chat.get().onRefresh();
        assertEquals(24, items().size());
        assertTrue(text(0).startsWith("示例商城:"));
        assertEquals("agent 1", text(1));
    }

    @Test
    public void sendsTextsAndAnImageAndResendsTheFailedOne() throws Exception {
        run.login("13800000023");
        openChat();
        run.waitFor(ChatHelper::isLoggedIn, 10000);
        type("first question");
        // failNextSend makes only the second text fail; the first text and the picture sent after
        // it go through.
        ChatClient.getInstance().chatManager().failNextSend();
        type("second question");
        File picture = picture(100 * 1024);
        pickFromGallery(picture);
        // Rows 1 to 3 hold the three sends in order, so row 2 is the failed text showing its
        // status mark.
        run.waitFor(() -> items().size() == 4, 10000);

        List<Message> stored = ChatHelper.loadMessages(CHANNEL, null, 10);
        assertEquals(Message.Status.FAIL, stored.get(1).status());
        View failed = row(2).findViewById(R.id.send_status);
        assertEquals(View.VISIBLE, failed.getVisibility());
        assertEquals(View.GONE, row(1).findViewById(R.id.send_status).getVisibility());
        assertEquals(View.VISIBLE, row(3).findViewById(R.id.layout_image_send).getVisibility());

        // Tapping the failed mark asks for confirmation, and OK resends the text. The resent text
        // moves to the end as text(3), the newest stored message is SUCCESS, and its row no longer
        // shows the mark.
        failed.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.ok_btn).performClick();
        run.idle(300);
        assertEquals("second question", text(3));
        assertEquals(Message.Status.SUCCESS, ChatHelper.<List<Message>>loadMessages(CHANNEL, null, 1).get(0).status());
        assertEquals(View.GONE, row(3).findViewById(R.id.send_status).getVisibility());
    }

    @Test
    public void galleryPicturesAreCompressedBySize() throws Exception {
        run.login("13800000024");
        openChat();
        run.waitFor(ChatHelper::isLoggedIn, 10000);
        // At most 256 KiB goes as it is; above 256 KiB, 512 KiB and 1 MiB at quality 90, 80, 70.
        int[] sizes = {256 * 1024, 256 * 1024 + 1, 512 * 1024 + 1, 1024 * 1024 + 1};
        List<File> sources = new ArrayList<>();
        // Each pick is awaited before the next, so item i + 1 belongs to source i.
        for (int size : sizes) {
            sources.add(picture(size));
            pickFromGallery(sources.get(sources.size() - 1));
            int count = sources.size();
            run.waitFor(() -> items().size() == count + 1, 10000);
        }
        // -1 marks the size sent unchanged, whose thumbnail must be the source path itself.
        int[] expectedQuality = {-1, 90, 80, 70};
        for (int i = 0; i < sizes.length; i++) {
            String url = ((ChatMsgBean) items().get(i + 1)).getThumbnailUrl();
            String path = url.substring("file://".length());
            if (expectedQuality[i] < 0) {
                assertEquals(sources.get(i).getPath(), path);
            } else {
                assertTrue(path, path.contains("/FixPhoto/"));
                // Compressed copies go under FixPhoto, and their first quantizer must match the
                // quality; for example quality 90 gives scale 20 and (16·20+50)/100 = 3, and 70
                // gives scale 60 and 10.
                assertEquals(path, jpegQualityMark(expectedQuality[i]), firstLumaQuantizer(new File(path)));
            }
        }
    }

    @Test
    public void showsAgentRobotArticleSurveyAndTransfer() throws Exception {
        run.login("13800000025");
        openChat();
        run.waitFor(ChatHelper::isLoggedIn, 10000);
        long now = System.currentTimeMillis();
        // The first two messages differ only in agentNumber; rows 1 and 2 are expected to show the
        // robot and the service avatar respectively.
        receive("Hello, how can I help?", now, "{\"agent\":{\"agentNumber\":\"\"}}");
        receive("I am agent Li", now + 1000, "{\"agent\":{\"agentNumber\":\"1001\"}}");
        // An enquiry control renders its degrees as a numbered reply prompt, and a
        // TransferToKfHint control renders a button with its label.
        receive("Please rate", now + 2000, "{\"ctrlType\":\"enquiry\",\"ctrlArgs\":{\"degrees\":[{\"name\":\"Good\"},{\"name\":\"Bad\"}]}}");
        receive("Need a person?", now + 3000, "{\"ctrlType\":\"TransferToKfHint\",\"ctrlArgs\":{\"id\":\"5\",\"label\":\"Talk to an agent\",\"serviceSessionId\":\"s1\"}}");
        // The article message has an empty body and carries its title, description, link and
        // picture in the msgtype attribute.
        Message article = Message.createReceiveMessage(Message.Type.TXT);
        article.setBody(new EMTextMessageBody(""));
        article.setAttribute("msgtype", new JSONObject("{\"articles\":[{\"title\":\"Spring sale\",\"description\":\"Up to 50% off\","
                + "\"url\":\"" + run.server.getBaseUrl() + "/sale.html\",\"picurl\":\"" + run.server.getBaseUrl() + "/stub/img/sale.png\"}]}"));
        ChatClient.getInstance().chatManager().receiveMessage(article);
        run.waitFor(() -> items().size() == 6, 10000);

        assertTrue(AppRun.texts(row(1)).contains("Hello, how can I help?"));
        assertTrue(AppRun.texts(row(3)).contains("请回复相应数字，对我的服务做出评价\n1.Good\n2.Bad"));
        assertTrue(AppRun.texts(row(4)).contains("Talk to an agent"));
        assertTrue(AppRun.texts(row(5)).containsAll(List.of("Spring sale", "Up to 50% off")));
        assertAvatar(row(1), R.drawable.robot_icon_new);
        assertAvatar(row(2), R.drawable.default_service_icon);

        // Tapping the transfer button sends its label as a text on the YOUR_KEFU_CHANNEL_IM_ID
        // channel, read back as the newest message stored there.
        row(4).findViewById(R.id.steward_btn).performClick();
        List<Message> transfer = ChatHelper.loadMessages("YOUR_KEFU_CHANNEL_IM_ID", null, 1);
        assertEquals("Talk to an agent", ((EMTextMessageBody) transfer.get(0).body()).getMessage());

        // Tapping the article starts WebActivity, caught as the next activity the application
        // started.
        row(5).findViewById(R.id.layout).performClick();
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
    }

    @Test
    public void networkTipComesAndGoesAndLoginElsewhereClosesTheChat() {
        run.login("13800000026");
        // Counted before opening, so the wait below can see the chat's own user-info request.
        int fetches = run.server.received("/api/user/info").size();
        openChat();
        run.waitFor(ChatHelper::isLoggedIn, 10000);
        // the chat's avatar sync is answered before the login elsewhere clears the user
        run.waitFor(() -> run.server.received("/api/user/info").size() > fetches, 5000);
        run.idle(300);
        View tip = chat.get().findViewById(R.id.network_tip);
        assertEquals(View.GONE, tip.getVisibility());
        // Disconnect code 2 only shows the network tip, and notifyConnected hides it again; code
        // 206 instead shows the kicked_alert dialog, whose confirm finishes the chat.
        ChatClient.getInstance().notifyDisconnected(2);
        run.idle(100);
        assertEquals(View.VISIBLE, tip.getVisibility());
        ChatClient.getInstance().notifyConnected();
        run.idle(100);
        assertEquals(View.GONE, tip.getVisibility());

        ChatClient.getInstance().notifyDisconnected(206);
        run.idle(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(AppRun.texts(dialog.getWindow().getDecorView()).contains(
                chat.get().getString(R.string.kicked_alert)));
        dialog.findViewById(R.id.confirm).performClick();
        assertTrue(chat.get().isFinishing());
    }

    @Test
    public void timeLabelShowsOnlyFiveMinutesAfterThePreviousOne() {
        long t = System.currentTimeMillis();
        // The label stays only when the gap to the previous message is at least 300 000 ms: one ms
        // less hides it, and a negative gap hides it too.
        long[] gaps = {300_000L - 1, 300_000L, -1000L};
        boolean[] shown = {false, true, false};
        for (int i = 0; i < gaps.length; i++) {
            ChatMsgBean last = new ChatMsgBean();
            last.setTimestamp(t);
            ChatMsgBean next = new ChatMsgBean();
            // fillMsgTime writes the label first, and hideRepeatedTime then clears it when the
            // previous message is too close.
            ChatHelper.fillMsgTime(next, t + gaps[i]);
            next.setTimestamp(t + gaps[i]);
            ChatHelper.hideRepeatedTime(last, next);
            assertEquals("gap " + gaps[i], shown[i], !next.getMegTime().isEmpty());
        }
    }

    // ---- helpers ---------------------------------------------------------------------------------

    /** The H5 page's "customerService" action with service number 123466 (channel 10). */
    private void openChat() {
        // Runs the bridge action as the page's JavaScript would; the chat intent is taken from the
        // application's started activities and built into a resumed activity with setup.
        new JavascriptBridge().getActionInfo("{\"actionType\":\"customerService\",\"data\":{\"serviceNum\":123466}}");
        run.idle(100);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(CHANNEL, intent.getStringExtra("serviceNum"));
        chat = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        run.idle(100);
    }

    private void closeChat() {
        // The lifecycle is ended in order, and clearing the field stops tearDown from destroying
        // the same chat twice.
        chat.pause().stop().destroy();
        chat = null;
    }

    /**
     * weichat carries the agent and control data the chat reads; malformed JSON fails the test
     * through IllegalStateException.
     */
    private void receive(String text, long time, String weichat) {
        Message message = Message.createReceiveMessage(Message.Type.TXT);
        message.setBody(new EMTextMessageBody(text));
        message.setMessageTime(time);
        try {
            message.setAttribute("weichat", new JSONObject(weichat));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        ChatClient.getInstance().chatManager().receiveMessage(message);
        run.idle(50);
    }

    private void type(String text) {
        EditText input = chat.get().findViewById(R.id.edit_input);
        input.setText(text);
        chat.get().findViewById(R.id.btn_send).performClick();
        run.idle(100);
    }

    /**
     * Reads the adapter's item list rather than the views, so items outside the visible area count
     * too.
     */
    private List<Object> items() {
        RecyclerView list = chat.get().findViewById(R.id.message_list);
        return ((com.ym.ecpark.xmall.adapter.ChatMegAdapter) list.getAdapter()).getItems();
    }

    private String text(int index) {
        return ((ChatMsgBean) items().get(index)).getMeg();
    }

    private View row(int index) {
        RecyclerView list = chat.get().findViewById(R.id.message_list);
        run.idle(500); // the app's own scrolls to the newest row come first
        // RecyclerView binds holders only for laid-out positions, so the row is scrolled in first,
        // and a missing holder fails with the row index.
        list.scrollToPosition(index);
        run.idle(50);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(index);
        assertNotNull("row " + index, holder);
        return holder.itemView;
    }

    private List<String> texts() {
        return AppRun.texts(chat.get().findViewById(R.id.message_list));
    }

    private static void assertAvatar(View row, int drawable) {
        android.widget.ImageView avatar = row.findViewById(R.id.user_icon_recive);
        // getCreatedFromResId is the shadow's record of the resource the avatar drawable was
        // loaded from.
        assertEquals(drawable, shadowOf(avatar.getDrawable()).getCreatedFromResId());
    }

    /** A JPEG picture padded with trailing bytes to exactly the size. */
    private File picture(int size) throws Exception {
        File file = File.createTempFile("gallery", ".jpg", RuntimeEnvironment.getApplication().getCacheDir());
        // A 64 by 48 solid-colour bitmap compresses to less than the sizes asked for, and
        // setLength extends the file to exactly size bytes after the JPEG data.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(40, 120, 200));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        try (RandomAccessFile padded = new RandomAccessFile(file, "rw")) {
            padded.setLength(size);
        }
        return file;
    }

    /** The user picks the file in the gallery the album button opens. */
    private void pickFromGallery(File file) {
        // The plugin button reveals the album button, whose click starts an ACTION_PICK for a
        // result. The test answers it with a content URI on Gallery, whose query returns the path
        // set just before.
        chat.get().findViewById(R.id.btn_plugin).performClick();
        chat.get().findViewById(R.id.btn_album).performClick();
        Intent pick = shadowOf(chat.get()).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Gallery.path = file.getPath();
        shadowOf(chat.get()).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://chat.test.gallery/images/" + file.getName())));
    }

    /** The first luminance quantizer libjpeg's standard table gives at the quality. */
    private static int jpegQualityMark(int quality) {
        // Below quality 50 the scale is 5000 / quality, otherwise 200 - 2 × quality; the base
        // value 16 is scaled with rounding and floored at 1. For quality 80: scale 40, (640 + 50)
        // / 100 = 6.
        int scale = quality < 50 ? 5000 / quality : 200 - quality * 2;
        return Math.max(1, (16 * scale + 50) / 100);
    }

    private static int firstLumaQuantizer(File jpeg) throws Exception {
        byte[] bytes = java.nio.file.Files.readAllBytes(jpeg.toPath());
        // Finds the first FF DB quantization-table marker. After two length bytes and one
        // precision and table-id byte, offset i + 5 is the table's first value. The loop bound
        // keeps that read inside the file, and -1 means no table was found.
        for (int i = 0; i + 5 < bytes.length; i++) {
            if ((bytes[i] & 0xff) == 0xff && (bytes[i + 1] & 0xff) == 0xdb) {
                return bytes[i + 5] & 0xff;
            }
        }
        return -1;
    }

    /** The gallery's media store: answers the file path of the picked picture. */
    public static class Gallery extends ContentProvider {
        /**
         * Static, so the test can set it before the provider answers; query ignores the URI and
         * returns this path as the single DATA row.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
