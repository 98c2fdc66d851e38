package com.hyphenate.chat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.hyphenate.util.EMLog;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 这个class 是内部class,保存聊天记录和会话及聊天记录附带信息.
 *
 */
@NBSInstrumented
class KefuDBManager {
    private static final String TAG = "KefuDBManager";
    final static String DATABASE_NAME = "_kefumsg.db";
    private static final int DATABASE_VERSION = 7;
    private static final String CHAT_TABLE_NAME = "chat";
    private static final String CMD_MSG_TABLE_NAME = "cmdMessages";
    private static final String CONVERSATION_LIST_TABLE_NAME = "conversation_list";
    private static final String UNREAD_TABLE_NAME = "unreadcount";
    private static final String VISITOR_INFO_TABLE_NAME = "visitor_info";
    private static final String MARKETING_INFO_TABLE_NAME = "marketing_info";
    private static final String EMOJICON_INFO_TABLE_NAME = "emojicon_info";
    private static final String REQUEST_INFO_TABLE_NAME = "request_info";
    private static final String COLUMN_MSG_ID = "msgid";
    private static final String COLUMN_CMD_MSG_ID = "msgid";
    private static final String COLUMN_CMD_MSG_FROM = "msgfrom";
    private static final String COLUMN_CMD_MSG_TO = "msgto";
    private static final String COLUMN_CMD_MSG_ACTION = "actionname";
    private static final String COLUMN_CMD_MSG_EXT = "ext";
    private static final String COLUMN_CMD_MSG_TIMESTAMP = "timestamp";
    final static String COLUMN_IM_MSG_ID = "immsgid";
    final static String COLUMN_MSG_TIME = "msgtime";
    private static final String COLUMN_MSG_DIR = "msgdir";
    final static String COLUMN_MSG_STATUS = "status";
    private static final String COLUMN_PARTICIPANT = "participant";
    private static final String COLUMN_MSG_ISACKED = "isacked";
    private static final String COLUMN_MSG_ISDELIVERED = "isdelivered";
    private static final String COLUMN_MSG_ISLISTENED = "islistened";
    private static final String COLUMN_MSG_BODY = "msgbody";
    private static final String COLUMN_MSG_TYPE = "msgtype";
    private static final String COLUMN_MSG_EXT_MSG_ID = "extMsgId";
    private static final String COLUMN_MSG_RECALLED = "recalled";
    private static final String COLUMN_MSG_GROUP = "groupname";
    private static final String COLUMN_CONVERSATION_LIST_USERNAME = "username";
    private static final String COLUMN_CONVERSATION_OFFICIAL_ACCOUNT = "official_account";
    private static final String COLUMN_CONVERSATION_MARKETING = "marketing";
    private static final String COLUMN_CONVERSATION_LIST_EXT = "ext";
    private static final String COLUMN_VISITOR_INFO_ID = "id";
    private static final String COLUMN_VISITOR_INFO_USERNAME = "username";
    private static final String COLUMN_VISITOR_INFO_EXT = "ext";
    private static final String COLUMN_VISITOR_INFO_TO = "im_number";
    private static final String COLUMN_MARKETING_INFO_ID = "id";
    private static final String COLUMN_MARKETING_INFO_CONVERSATIONID = "conversation_id";
    private static final String COLUMN_MARKETING_INFO_STATUS = "status";
    private static final String COLUMN_EMOJICON_INFO_TENANTID = "tenantId";
    private static final String COLUMN_EMOJICON_INFO_ICONS_JSON = "icons_json";
    private static final String COLUMN_EMOJICON_INFO_PACKAGES_JSON= "packages_json";
    private static final String COLUMN_UNREAD_CONVERSATION_ID = "conversation_id";
    private static final String COLUMN_UNREAD_COUNT = "count";

    private static final String COLUMN_REQUEST_INFO_ID = "id";
    private static final String COLUMN_REQUEST_INFO_URL = "url";
    private static final String COLUMN_REQUEST_INFO_PARAMS = "params";
    private static final String COLUMN_REQUEST_INFO_KEY = "keyname";

    private static final String COLUMN_ID = "_id";
    private static final String CREATE_CHAT_TABLE = "create table if not exists " + CHAT_TABLE_NAME + " (" 
        + COLUMN_ID + " integer primary key autoincrement" 
        + ", " + COLUMN_MSG_ID + " text" 
        + ", " + COLUMN_IM_MSG_ID + " text" 
        + ", " + COLUMN_MSG_TIME + " integer" 
        + ", " + COLUMN_MSG_DIR + " integer" 
        + ", " + COLUMN_MSG_ISACKED + " integer" 
        + ", " + COLUMN_MSG_ISDELIVERED + " integer" 
        + ", " + COLUMN_MSG_STATUS + " integer" 
        + "," + COLUMN_PARTICIPANT + " text not null" 
        + ", " + COLUMN_MSG_ISLISTENED + " integer"
        + ", " + COLUMN_MSG_BODY + " text not null"
        + ","  + COLUMN_MSG_TYPE + " integer" 
        + ", " + COLUMN_MSG_EXT_MSG_ID + " text"
        + ", " + COLUMN_MSG_RECALLED + " bit default 0"
        + ", " +  COLUMN_MSG_GROUP + " text" 
        + ");";

    private static final String CREATE_CMD_MSG_TABLE = "create table if not exists " + CMD_MSG_TABLE_NAME + " ("
            + COLUMN_CMD_MSG_ID + " text primary key"
            + ", " + COLUMN_CMD_MSG_ACTION + " text"
            + ", " + COLUMN_CMD_MSG_FROM + " text"
            + ", " + COLUMN_CMD_MSG_TO + " text"
            + ", " + COLUMN_CMD_MSG_EXT + " text"
            + ", " + COLUMN_CMD_MSG_TIMESTAMP + " integer"
            + ");";

    private static final String CREATE_CONVERSATION_LIST_TABLE = "create table if not exists " + CONVERSATION_LIST_TABLE_NAME + " ("
        + COLUMN_CONVERSATION_LIST_USERNAME + " text primary key" 
        + ", " + COLUMN_CONVERSATION_OFFICIAL_ACCOUNT + " text"
        + ", " + COLUMN_CONVERSATION_MARKETING + " text"
        + ", " + COLUMN_CONVERSATION_LIST_EXT + " text"
        + ");";

    private static final String CREATE_UNREAD_COUNT_TABLE = "create table if not exists " + UNREAD_TABLE_NAME + " ("
        + COLUMN_UNREAD_CONVERSATION_ID + " text primary key"
        + ", " + COLUMN_UNREAD_COUNT + " integer"
        + ");";
    
    private static final String CREATE_VISITOR_INFO_TABLE = "create table if not exists " + VISITOR_INFO_TABLE_NAME + " ("
        + COLUMN_VISITOR_INFO_ID + " text primary key"
        + ", " + COLUMN_VISITOR_INFO_USERNAME + " text"
        + ", " + COLUMN_VISITOR_INFO_TO + " text"
        + ", " + COLUMN_VISITOR_INFO_EXT + " text"
        + ");";

    private static final String CREATE_MARKETING_INFO_TABLE = "create table if not exists " + MARKETING_INFO_TABLE_NAME + " ("
    + COLUMN_MARKETING_INFO_ID + " text primary key"
    + ", " + COLUMN_MARKETING_INFO_CONVERSATIONID + " text"
    + ", " + COLUMN_MARKETING_INFO_STATUS + " text"
    + ");";

    private static final String CREATE_REQUEST_INFO_TABLE = "create table if not exists " + REQUEST_INFO_TABLE_NAME + " ("
            + COLUMN_REQUEST_INFO_ID + " text primary key"
            + ", " + COLUMN_REQUEST_INFO_URL + " text"
            + ", " + COLUMN_REQUEST_INFO_PARAMS + " text"
            + ", " + COLUMN_REQUEST_INFO_KEY + " text"
            + ");";

    private static final String CREATE_EMOJIICON_INFO_TABLE = "create table if not exists " + EMOJICON_INFO_TABLE_NAME + " ("
    + COLUMN_EMOJICON_INFO_TENANTID + " text primary key"
    + ", " + COLUMN_EMOJICON_INFO_ICONS_JSON + " text"
    + ", " + COLUMN_EMOJICON_INFO_PACKAGES_JSON + " text"
    + ");";

    private static KefuDBManager instance;
    private Context appContext;
    private String currentUserName = null;
    private boolean isDBClosed = true;
    
    private KefuDBManager(){    
    }
    
    
    static synchronized void initDB(String kefuUser) {
        // login user changed
        EMLog.e(TAG, "initDB : "+kefuUser);
        if(instance != null){
            // if db is opened
            if(instance.currentUserName != null && instance.currentUserName.equals(kefuUser))
                return;

            closeDatabase();
        }
                
        
        if(instance == null){
            instance = new KefuDBManager();
            instance.appContext = EMClient.getInstance().getContext();
        }
        instance.currentUserName = kefuUser;
        instance.isDBClosed = false;
    }
    
    public synchronized static KefuDBManager getInstance(){
        if(instance == null){
            EMLog.e(TAG, "Please login first!");
            throw new RuntimeException("Please login first");
        }        
        return instance;
    }
    
    synchronized static void closeDatabase(){
        try {
            EMChatDBOpenHelper.closeDB();
            EMLog.d(TAG, "close msg db");
        }catch(Exception e){
            e.printStackTrace();
        }
    }
        
    private String getEMMessageExtMsgId(Message msg){
        // 判断是否是咨询访客发过来的消息.
        // 如果有扩展属性, 回去消息Id
        try{
            JSONObject weiChat = msg.getJSONObjectAttribute("weichat");
            if (weiChat != null) {
                String msgId=weiChat.getString("msgId");
                if (!TextUtils.isEmpty(msgId)&&!msgId.equals("null")) {
                    return msgId;
                }
            }
        }catch(Exception e){
        }
        return null;
    }
    
    
    boolean saveMessage(Message message) {
        boolean isSuccess = false;
        try {          
            SQLiteDatabase db = EMChatDBOpenHelper.getInstance(appContext, currentUserName).getWritableDatabase();  
            if(!db.isOpen())
                return isSuccess;
            ContentValues cv = new ContentValues();  
            cv.put(COLUMN_MSG_ID, message.messageId());  
            cv.put(COLUMN_IM_MSG_ID, message.getIMMsgId());  
            cv.put(COLUMN_MSG_TIME, message.messageTime());
            cv.put(COLUMN_MSG_ISACKED, message.isAcked);
            cv.put(COLUMN_MSG_ISDELIVERED, message.kefuReceived());
            cv.put(COLUMN_MSG_DIR, message.direct().ordinal());    
            cv.put(COLUMN_MSG_TYPE, 0);//normal msg type
            String extMsgId = getEMMessageExtMsgId(message);
            if (extMsgId != null)
                cv.put(COLUMN_MSG_EXT_MSG_ID, extMsgId);
            Message.Status ms = message.status();
            if(ms == Message.Status.INPROGRESS){
                ms = Message.Status.CREATE;
            }
            
            cv.put(COLUMN_MSG_STATUS, ms.ordinal());
            
            String participant = null;
            if(message.from().equals(currentUserName)){
                participant = message.to();
            } else {
                participant = message.from();
            }
            cv.put(COLUMN_PARTICIPANT, participant);
            
                    
            cv.put(COLUMN_MSG_BODY, KefuMessageEncoder.getJSONMsg(message, true));
            cv.putNull(COLUMN_MSG_GROUP);
            cv.put(COLUMN_MSG_ISLISTENED, message.isListened() ? 1 : 0);
            
            if(participant.equals("bot")){
                // messages with "bot" are not stored
            } else {   
                if(!(db instanceof SQLiteDatabase)){
					db.insert(CHAT_TABLE_NAME, null, cv);
				}
				else{
					NBSSQLiteInstrumentation.insert((SQLiteDatabase)db, CHAT_TABLE_NAME, null, cv);
				}
            }
            isSuccess = true;
            // check if conversation exist
            addConversation(participant, message.getOfficialAccount(), message.getMarketings(), message.direct() == Message.Direct.SEND);
            
            EMLog.d(TAG, "save msg to db");
        } catch (Exception e) {
            e.printStackTrace();
            EMLog.e(TAG, "save msg has error: "+e);
            isSuccess = false;
        }
        return isSuccess;
        
    }
    
    boolean updateMessageBody(Message message){
        boolean isSuccess = false;
        try {          
            SQLiteDatabase db = EMChatDBOpenHelper.getInstance(appContext, currentUserName).getWritableDatabase();  
            if(!db.isOpen())
                return isSuccess;
            String msgId = message.messageId();
            ContentValues cv = new ContentValues();  
            String msgBody = KefuMessageEncoder.getJSONMsg(message, true);
            cv.put(COLUMN_MSG_BODY, msgBody);  
            
            
            if(!(db instanceof SQLiteDatabase)){
				db.update(CHAT_TABLE_NAME, cv, COLUMN_MSG_ID +" = ?", new String[]{msgId});
			}
			else{
				NBSSQLiteInstrumentation.update((SQLiteDatabase)db, CHAT_TABLE_NAME, cv, COLUMN_MSG_ID +" = ?", new String[]{msgId});
			}
            EMLog.d(TAG, "update msg:"+msgId+" messagebody:"+msgBody);
            isSuccess = true;
         } catch (Exception e) {
             e.printStackTrace();
             isSuccess = false;
         }
        return isSuccess;
    }

   
    void deleteMessage(String msgId){
        Cursor cursor = null;
        try{ 
            SQLiteDatabase db = EMChatDBOpenHelper.getInstance(appContext, currentUserName).getWritableDatabase();  
            if(!db.isOpen())
                return;
            String participant = "";
            cursor = !(db instanceof SQLiteDatabase)?db.rawQuery("select participant, groupname from chat where msgid =? limit 1", new String[] { msgId } ): NBSSQLiteInstrumentation.rawQuery((SQLiteDatabase)db, "select participant, groupname from chat where msgid =? limit 1", new String[] { msgId } );
            if (cursor.moveToFirst()) {
                participant = cursor.getString(0);
            }
            int count = !(db instanceof SQLiteDatabase)?db.delete(CHAT_TABLE_NAME,
                COLUMN_MSG_ID +" = ?", new String[]{msgId}) : NBSSQLiteInstrumentation.delete((SQLiteDatabase)db,CHAT_TABLE_NAME,
                    COLUMN_MSG_ID +" = ?", new String[]{msgId});
            EMLog.d(TAG, "delete msg:"+msgId+" return:"+count);
            if(!TextUtils.isEmpty(participant)) {
                deleteConversationIfNoMessages(participant);
            }
         } catch (Exception e) {
              e.printStackTrace();
         }finally{
             if(cursor != null && !cursor.isClosed())
                 cursor.close();
         }
        
    }

    /**
     * load all participants with maxCount msgs
     * @param maxCount
     * @return
     */
    Hashtable<String, Conversation> loadAllParticipantsWithMsgs(int maxCount) {
        String participantsStr = null;
        List<Message> msgs = null;
        Cursor cursor = null;
        Hashtable<String, Conversation> conversationTable = new Hashtable<String, Conversation>();      
            
        try {
            SQLiteDatabase db = EMChatDBOpenHelper.getInstance(appContext, currentUserName).getWritableDatabase();        
            if(!db.isOpen())
                return conversationTable;
            cursor = !(db instanceof SQLiteDatabase)?db.rawQuery("select * from chat where recalled=0 and participant in (select username from conversation_list) order by participant, msgtime desc", null) 
            		: NBSSQLiteInstrumentation.rawQuery((SQLiteDatabase)db, "select * from chat where recalled=0 and participant in (select username from conversation_list) order by participant, msgtime desc", null);
            long count = 0;
            while (cursor.moveToNext()) {
                String participants = cursor.getString(cursor.getColumnIndex(COLUMN_PARTICIPANT));
                if (participantsStr != null && participantsStr.equals(participants)) {
                    if (msgs.size() < maxCount) {
                        Message msg = loadMsgFromCursor(cursor);
                        msgs.add(msg);
                    }
                    count++;
                } else if (participantsStr == null || !participantsStr.equals(participants)) {
                    if (participantsStr != null) {
                        Collections.reverse(msgs);
                        Conversation conversation = new Conversation(participantsStr, msgs, count);
                        attachExtToConversation(conversation);
                        conversationTable.put(participantsStr, conversation);        
                    }
                    msgs = new LinkedList<Message>(); //得到的msgs是逆序的,取出后需要调用Collections.reverse()
                    participantsStr = participants;

                    Message msg = loadMsgFromCursor(cursor);
                    msgs.add(msg);
                    count = 1;
                }
            }
            if (participantsStr != null) {
                Collections.reverse(msgs);
                Conversation conversation = new Conversation(participantsStr, msgs, count);
                attachExtToConversation(conversation);
                conversationTable.put(participantsStr, conversation);        
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        
        return conversationTable;
    }

    private void attachExtToConversation(Conversation conversation) {
    	SQLiteDatabase db = EMChatDBOpenHelper.getInstance(appContext, currentUserName).getReadableDatabase();        
    	if(!db.isOpen())
    		return;
    	
    	Cursor cursor = null;
    	try{
			cursor = !(db instanceof SQLiteDatabase)?db.rawQuery("select * from conversation_list where username=? ", new String[] { 
				conversation.conversationId()
			} )
            : NBSSQLiteInstrumentation.rawQuery((SQLiteDatabase)db, "select * from conversation_list where username=? ", new String[] { 
					conversation.conversationId()
				} );
    		if (cursor.moveToFirst()) {
    			conversation.setOfficialAccount(cursor.getString(cursor.getColumnIndex(COLUMN_CONVERSATION_OFFICIAL_ACCOUNT)));
    			conversation.setMarketings(cursor.getString(cursor.getColumnIndex(COLUMN_CONVERSATION_MARKETING)));
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	} finally {
    		if (cursor != null && !cursor.isClosed())
    			cursor.close();
    	}
    }
    
    long getConversationMessageCount(String participant, boolean isGroup) {
        SQLiteDatabase db = EMChatDBOpenHelper.getInstance(appContext, currentUserName).getWritableDatabase();
        if(!db.isOpen())
            return 0;
        Cursor cursor = null;
        try{
            String sqlStr = "select count(*) as msgCount from " + "chat" + " where " + (isGroup ? "groupname" : "participant") + " = ?"; //counter find coloum
            cursor = !(db instanceof SQLiteDatabase)?db.rawQuery(sqlStr, new String[] {participant}):NBSSQLiteInstrumentation.rawQuery((SQLiteDatabase)db, sqlStr, new String[] {participant});
            if (cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return 0;
    }

    String getMessageIdByExtMsgId(String extMsgId) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = EMChatDBOpenHelper.getInstance(appContext, currentUserName).getReadableDatabase();
            if(!db.isOpen())
                return null;

            cursor = !(db instanceof SQLiteDatabase)?db.rawQuery("select msgid from chat where extMsgId=?", new String[] {
                    extMsgId
            }) : NBSSQLiteInstrumentation.rawQuery((SQLiteDatabase)db, "select msgid from chat where extMsgId=?", new String[] {
                    extMsgId
            });
            if (cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            EMLog.d(TAG, "exitMsgId: "+extMsgId+", error:"+e.getMessage());
        }finally{
            if(cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return null;
    }

    void recallMessage(String msgId) {
        try {
            SQLiteDatabase db = EMChatDBOpenHelper.getInstance(appContext, currentUserName).getWritableDatabase();
            if(!db.isOpen())
                return;

            ContentValues cv = new ContentValues();
            cv.put(COLUMN_MSG_RECALLED, 1);

            if(!(db instanceof SQLiteDatabase)){
                db.update(CHAT_TABLE_NAME, cv, COLUMN_MSG_ID +" = ?", new String[]{msgId});
            }
            else{
                NBSSQLiteInstrumentation.update((SQLiteDatabase)db, CHAT_TABLE_NAME, cv, COLUMN_MSG_ID +" = ?", new String[]{msgId});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 从数据库读取指定ID的message
     *
     * @param msgId
     * @return
     */
    public Message getMessage(String msgId){
        Message msg = null;
        Cursor cursor = null;
        try{
            SQLiteDatabase db = EMChatDBOpenHelper.getInstance(appContext, currentUserName).getReadableDatabase();
            if(!db.isOpen())
                return null;
            cursor = !(db instanceof SQLiteDatabase)?db.rawQuery("select * from chat where msgid =?", new String[] { msgId }) : NBSSQLiteInstrumentation.rawQuery((SQLiteDatabase)db, "select * from chat where msgid =?", new String[] { msgId });
            if (cursor.moveToFirst()) {
                msg = loadMsgFromCursor(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            if(cursor != null &&!cursor.isClosed()){
                cursor.close();
            }
        }
        EMLog.d(TAG, "load msg msgId:"+msgId);
        return msg;
    }

    boolean isMessageExistedByExtMsgId(String extMsgId) {
        Cursor cursor = null;
        try{ 
            SQLiteDatabase db = EMChatDBOpenHelper.getInstance(appContext, currentUserName).getReadableDatabase();
            if(!db.isOpen())
                return true;
            
            cursor = !(db instanceof SQLiteDatabase)?db.rawQuery("select * from chat where extMsgId =?", new String[] { extMsgId }) : NBSSQLiteInstrumentation.rawQuery((SQLiteDatabase)db, "select * from chat where extMsgId =?", new String[] { extMsgId });
            if (cursor.moveToFirst()) {
                return true;
            } 
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }finally{
            if(cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return false;
    }

    List<String> loadAllRecalledMessageIds(int maxCount) {
        List<String> recalledMessageIds = new ArrayList<>();
        Cursor cursor = null;
        try{
            SQLiteDatabase db = EMChatDBOpenHelper.getInstance(appContext, currentUserName).getReadableDatabase();
            if(!db.isOpen())
                return recalledMessageIds;
            cursor = !(db instanceof SQLiteDatabase)?db.rawQuery("select * from chat where recalled=1 order by msgtime limit ?", new String[] { 
                String.valueOf(maxCount)
            } )
                : NBSSQLiteInstrumentation.rawQuery((SQLiteDatabase)db, "select * from chat where recalled=1 order by msgtime limit ?", new String[] { 
                    String.valueOf(maxCount)
                } );
            while (cursor.moveToNext()) {
                String msgId = cursor.getString(cursor.getColumnIndex(COLUMN_MSG_ID));
                recalledMessageIds.add(msgId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }

        return recalledMessageIds;
    }

    /**
     * 查询这个session的最多count个message
     * 
     * @param participants
     * @param count
     * @return
     */
    public List<Message> findMessages(String participants, String startMsgId, int count) {
        List<Message> msgs = new ArrayList<Message>();
        Cursor cursor = null;
        try{
            SQLiteDatabase db = EMChatDBOpenHelper.getInstance(appContext, currentUserName).getReadableDatabase();
            if(!db.isOpen())
                return msgs;
            if (startMsgId != null) {
                Message msg = ChatManager.getInstance().getMessage(startMsgId);
                if (msg == null) {
                    EMLog.e(TAG, "can't find message for startMsgId");
                    return msgs;
                }
                cursor = !(db instanceof SQLiteDatabase)?db.rawQuery("select * from chat where participant =? and recalled=0 and msgtime <? order by msgtime desc limit ?",
                        new String[] { participants, String.valueOf(msg.messageTime()), String.valueOf(count) }): NBSSQLiteInstrumentation.rawQuery((SQLiteDatabase)db,
                        "select * from chat where participant =? and recalled=0 and msgtime <? order by msgtime desc limit ?",
                        new String[] { participants, String.valueOf(msg.messageTime()), String.valueOf(count) });
            } else {
                cursor = !(db instanceof SQLiteDatabase)?db.rawQuery("select * from chat where participant =? and recalled=0 order by msgtime desc limit ?",
                        new String[] { participants, String.valueOf(count) }): NBSSQLiteInstrumentation.rawQuery((SQLiteDatabase)db, "select * from chat where participant =? and recalled=0 order by msgtime desc limit ?",
                        new String[] { participants, String.valueOf(count) });
            }
            while (cursor.moveToNext()) {
                Message msg = loadMsgFromCursor(cursor);
                msgs.add(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            if(cursor != null && !cursor.isClosed()){
                cursor.close();
            }
        }
        EMLog.d(TAG, "load msgs size:"+msgs.size()+" for participate:"+participants);
        return msgs;
    }

    /**
     * get msg from cursor
     * 
     * @param cursor
     * @return
     */
    private Message loadMsgFromCursor(Cursor cursor) {
        Message msg = KefuMessageEncoder.getMsgFromJson(cursor.getString(cursor.getColumnIndex(COLUMN_MSG_BODY)));
        if(msg == null){
            return null;
        }
        msg.setMsgId(cursor.getString(cursor.getColumnIndex(COLUMN_MSG_ID)));
        msg.setMessageTime(cursor.getLong(cursor.getColumnIndex(COLUMN_MSG_TIME)));
        msg.setIMMsgId(cursor.getString(cursor.getColumnIndex(COLUMN_IM_MSG_ID)));
        if (cursor.getInt(cursor.getColumnIndex(COLUMN_MSG_DIR)) == Message.Direct.SEND.ordinal()) {
            msg.setDirection(Message.Direct.SEND);
            msg.setTo(cursor.getString(cursor.getColumnIndex(COLUMN_PARTICIPANT)));
            msg.setFrom(currentUserName);
        } else {
            msg.setDirection(Message.Direct.RECEIVE);
            msg.setFrom(cursor.getString(cursor.getColumnIndex(COLUMN_PARTICIPANT)));
            msg.setTo(currentUserName);
        }
        
        int msgStatus = cursor.getInt(cursor.getColumnIndex(COLUMN_MSG_STATUS));
        if (msgStatus == Message.Status.CREATE.ordinal()) {
            msg.setStatus(Message.Status.CREATE);
        } else if (msgStatus == Message.Status.INPROGRESS.ordinal()) {
            msg.setStatus(Message.Status.INPROGRESS);
        } else if (msgStatus == EMMessage.Status.SUCCESS.ordinal()) {
            msg.setStatus(Message.Status.SUCCESS);            
        } else if (msgStatus == EMMessage.Status.FAIL.ordinal()) {
            msg.setStatus(Message.Status.FAIL);
        }
        msg.isAcked = cursor.getInt(cursor.getColumnIndex(COLUMN_MSG_ISACKED)) == 0 ? false : true;
        msg.setKefuReceived(cursor.getInt(cursor.getColumnIndex(COLUMN_MSG_ISDELIVERED)) == 0 ? false : true);
        msg.setListened(cursor.getInt(cursor.getColumnIndex(COLUMN_MSG_ISLISTENED)) == 1);
        msg.setUnread(false);

        return msg;
    }
    
    void deleteChatMsgs(String participants) {
        try {
            SQLiteDatabase db = EMChatDBOpenHelper.getInstance(appContext, currentUserName).getWritableDatabase();
            if(!db.isOpen())
                return;
            String where = COLUMN_PARTICIPANT + " = ? and " + COLUMN_MSG_GROUP + " is null";
            String[] whereArgs = new String[] { participants };
            
            int count = !(db instanceof SQLiteDatabase)?db.delete(CHAT_TABLE_NAME, where, whereArgs):NBSSQLiteInstrumentation.delete((SQLiteDatabase)db, CHAT_TABLE_NAME, where, whereArgs);
            EMLog.d(TAG, "delete chat msgs with:"+participants+" return:"+count);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private boolean conversationExists(String conversationId) {
        SQLiteDatabase db = EMChatDBOpenHelper.getInstance(appContext, currentUserName).getReadableDatabase();        
        if (!db.isOpen()) {
            return false;
        }
        Cursor cursor = null;
        try {            
                        
            cursor = !(db instanceof SQLiteDatabase)?db.rawQuery("select username from conversation_list where username=?", new String[] { conversationId }) : NBSSQLiteInstrumentation.rawQuery((SQLiteDatabase)db, "select username from conversation_list where username=?", new String[] { conversationId });
                        
            if (cursor.moveToFirst()) {
                return true;
            } 
            return false;         
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }
    
    private boolean insertConversation(String conversationId, OfficialAccount officialAccount, String marketing) {
        SQLiteDatabase db = EMChatDBOpenHelper.getInstance(appContext, currentUserName).getWritableDatabase();
        if(!db.isOpen())
            return false;
        ContentValues values = new ContentValues();
        values.put(COLUMN_CONVERSATION_LIST_USERNAME, conversationId);
        if(officialAccount != null)
            values.put(COLUMN_CONVERSATION_OFFICIAL_ACCOUNT, officialAccount.toString());
        if(marketing != null)
            values.put(COLUMN_CONVERSATION_MARKETING, marketing);
        long ret;
        if(!(db instanceof SQLiteDatabase))
		{
			ret = db.insertWithOnConflict(CONVERSATION_LIST_TABLE_NAME,null, values, SQLiteDatabase.CONFLICT_IGNORE);
		}
		else
		{
			ret = NBSSQLiteInstrumentation.insertWithOnConflict((SQLiteDatabase)db,CONVERSATION_LIST_TABLE_NAME,null, values, SQLiteDatabase.CONFLICT_IGNORE);
		}
        return ret > 0;
    }
    
    private boolean updateConversation(String conversationId, OfficialAccount officialAccount, String marketing) {
        if (conversationId == null) {
            return false;
        }
        SQLiteDatabase db = EMChatDBOpenHelper.getInstance(appContext, currentUserName).getWritableDatabase();
        if (!db.isOpen()) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put(COLUMN_CONVERSATION_LIST_USERNAME, conversationId);
        if(officialAccount != null)
            values.put(COLUMN_CONVERSATION_OFFICIAL_ACCOUNT, officialAccount.toString());
        if(marketing != null)
            values.put(COLUMN_CONVERSATION_MARKETING, marketing);
        long ret = db.updateWithOnConflict(CONVERSATION_LIST_TABLE_NAME, values,
                COLUMN_CONVERSATION_LIST_USERNAME + "=? ",
                new String[] { conversationId },SQLiteDatabase.CONFLICT_IGNORE);
        return ret > 0;
    }
    
    void addConversation(String conversationId, OfficialAccount officialAccount, String marketings, boolean isUpdateOfficialAccount) {
        try {
            if (conversationExists(conversationId)) {
                if(!isUpdateOfficialAccount){
                    // do not update official account when send to support
                    boolean b = updateConversation(conversationId, officialAccount, marketings);
                	EMLog.d(TAG, "update conversation is "+b);
                }
                
            } else {
                boolean b = insertConversation(conversationId, officialAccount, marketings);
            	EMLog.d(TAG, "insert conversation is "+b);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "addConversation-error:"+e.getMessage());
        }
    }

    boolean addMarketingInfo(String marketingId, String conversationId, String status) {
        if(TextUtils.isEmpty(marketingId) || TextUtils.isEmpty(conversationId)) {
            EMLog.e(TAG, "marketing or conversationId is null");
            return false;
        }
        SQLiteDatabase db = EMChatDBOpenHelper.getInstance(appContext, currentUserName).getWritableDatabase();
        if(!db.isOpen())
            return false;
        ContentValues values = new ContentValues();
        values.put(COLUMN_MARKETING_INFO_ID, marketingId);
        values.put(COLUMN_MARKETING_INFO_CONVERSATIONID, conversationId);
        values.put(COLUMN_MARKETING_INFO_STATUS, status);
        long ret;
        if(!(db instanceof SQLiteDatabase))
        {
            ret = db.insertWithOnConflict(MARKETING_INFO_TABLE_NAME,null, values, SQLiteDatabase.CONFLICT_IGNORE);
        }
        else
        {
            ret = NBSSQLiteInstrumentation.insertWithOnConflict((SQLiteDatabase)db,MARKETING_INFO_TABLE_NAME,null, values, SQLiteDatabase.CONFLICT_IGNORE);
        }
        return ret > 0;
    }

    boolean addEmojiconInfo(String tenantId, String iconsJson, String packagesJson) {
        if(TextUtils.isEmpty(tenantId)) {
            EMLog.e(TAG, "tenantId is null");
            return false;
        }
        SQLiteDatabase db = EMChatDBOpenHelper.getInstance(appContext, currentUserName).getWritableDatabase();
        if(!db.isOpen())
            return false;
        ContentValues values = new ContentValues();
        values.put(COLUMN_EMOJICON_INFO_TENANTID, tenantId);
        values.put(COLUMN_EMOJICON_INFO_ICONS_JSON, iconsJson);
        values.put(COLUMN_EMOJICON_INFO_PACKAGES_JSON, packagesJson);
        long ret;
        if(!(db instanceof SQLiteDatabase))
        {
            ret = db.insertWithOnConflict(EMOJICON_INFO_TABLE_NAME,null, values, SQLiteDatabase.CONFLICT_IGNORE);
        }
        else
        {
            ret = NBSSQLiteInstrumentation.insertWithOnConflict((SQLiteDatabase)db,EMOJICON_INFO_TABLE_NAME,null, values, SQLiteDatabase.CONFLICT_IGNORE);
        }
        return ret > 0;
    }

    boolean deleteEmojiconInfo(String tenantId) {
        if(TextUtils.isEmpty(tenantId)) {
            EMLog.e(TAG, "tenantId is null");
            return false;
        }
        SQLiteDatabase db = EMChatDBOpenHelper.getInstance(appContext, currentUserName).getWritableDatabase();
        if(!db.isOpen())
            return false;
        long ret;
        if(!(db instanceof SQLiteDatabase))
        {
            ret = db.delete(EMOJICON_INFO_TABLE_NAME, COLUMN_EMOJICON_INFO_TENANTID + "=?", new String[]{tenantId});
        }
        else
        {
            ret = NBSSQLiteInstrumentation.delete((SQLiteDatabase)db,EMOJICON_INFO_TABLE_NAME, COLUMN_EMOJICON_INFO_TENANTID + "=?", new String[]{tenantId});
        }
        return ret > 0;
    }

    String getEmojiconInfoIconsJson(String tenantId){
        Cursor cursor = null;
        try{
            SQLiteDatabase db = EMChatDBOpenHelper.getInstance(appContext, currentUserName).getReadableDatabase();
            cursor = !(db instanceof SQLiteDatabase)?db.rawQuery("select * from emojicon_info", new String[] {}) : NBSSQLiteInstrumentation.rawQuery((SQLiteDatabase)db, "select * from emojicon_info", new String[] {});
            while (cursor.moveToNext()) {
                String id  = cursor.getString(cursor.getColumnIndex("tenantId"));
                if(id.equals(tenantId)) {
                    return cursor.getString(cursor.getColumnIndex("icons_json"));
                }
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return null;
    }

    String getEmojiconInfoPackagesJson(String tenantId){
        Cursor cursor = null;
        try{
            SQLiteDatabase db = EMChatDBOpenHelper.getInstance(appContext, currentUserName).getReadableDatabase();
            cursor = !(db instanceof SQLiteDatabase)?db.rawQuery("select * from emojicon_info", new String[] {}) : NBSSQLiteInstrumentation.rawQuery((SQLiteDatabase)db, "select * from emojicon_info", new String[] {});
            while (cursor.moveToNext()) {
                String id  = cursor.getString(cursor.getColumnIndex("tenantId"));
                if(id.equals(tenantId)) {
                    return cursor.getString(cursor.getColumnIndex("packages_json"));
                }
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return null;
    }

    boolean updateMarketingInfoStatusByConversationId(String conversationId, String preStatus, String status){
        if(TextUtils.isEmpty(conversationId)) {
            EMLog.e(TAG, "conversationId is null");
            return false;
        }
        SQLiteDatabase db = EMChatDBOpenHelper.getInstance(appContext, currentUserName).getWritableDatabase();
        if(!db.isOpen())
            return false;

        StringBuilder where = new StringBuilder();
        List<String> whereArgs = new ArrayList<>();
        where.append(COLUMN_MARKETING_INFO_CONVERSATIONID + "=? ");
        whereArgs.add(conversationId);
        if(!TextUtils.isEmpty(preStatus)) {
            where.append(" and ").append(COLUMN_MARKETING_INFO_STATUS + "=? ");
            whereArgs.add(preStatus);
        }
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_MARKETING_INFO_STATUS, status);
        long rid = db.updateWithOnConflict(MARKETING_INFO_TABLE_NAME, cv, where.toString(), whereArgs.toArray(new String[whereArgs.size()]), SQLiteDatabase.CONFLICT_IGNORE);
        return rid > 0;
    }

    boolean deleteMarketingInfoByConversationId(String conversationId, String status) {
        if(TextUtils.isEmpty(conversationId)) {
            EMLog.e(TAG, "conversationId is null");
            return false;
        }
        SQLiteDatabase db = EMChatDBOpenHelper.getInstance(appContext, currentUserName).getWritableDatabase();
        if(!db.isOpen())
            return false;

        StringBuilder where = new StringBuilder();
        List<String> wherePrams = new ArrayList<>();
        where.append(COLUMN_MARKETING_INFO_CONVERSATIONID + "=? ");
        wherePrams.add(conversationId);
        if(!TextUtils.isEmpty(status)) {
            where.append(" and ").append(COLUMN_MARKETING_INFO_STATUS + "=? ");
            wherePrams.add(status);
        }
        long ret;
        if(!(db instanceof SQLiteDatabase))
        {
            ret = db.delete(MARKETING_INFO_TABLE_NAME, where.toString(), wherePrams.toArray(new String[wherePrams.size()]));
        }
        else
        {
            ret = NBSSQLiteInstrumentation.delete((SQLiteDatabase)db,MARKETING_INFO_TABLE_NAME, where.toString(), wherePrams.toArray(new String[wherePrams.size()]));
        }
        return ret > 0;
    }

    boolean deleteMarketingInfoByConversationId(String conversationId){
        return deleteMarketingInfoByConversationId(conversationId, null);
    }

    List<String> getMarketingIdsByConversationId(String conversationId, String status) {
        List<String> ids = new ArrayList<>();
        if(TextUtils.isEmpty(conversationId)) {
            EMLog.e(TAG, "conversationId is null");
            return ids;
        }
        SQLiteDatabase db = EMChatDBOpenHelper.getInstance(appContext, currentUserName).getReadableDatabase();
        if(!db.isOpen())
            return ids;

        Cursor cursor = null;
        try{
            StringBuilder where = new StringBuilder();
            List<String> wherePrams = new ArrayList<>();
            where.append(COLUMN_MARKETING_INFO_CONVERSATIONID + "=? ");
            wherePrams.add(conversationId);
            if(!TextUtils.isEmpty(status)) {
                where.append(" and ").append(COLUMN_MARKETING_INFO_STATUS + "=? ");
                wherePrams.add(status);
            }

            cursor = !(db instanceof SQLiteDatabase)?db.rawQuery("select * from marketing_info where "+where.toString(), wherePrams.toArray(new String[wherePrams.size()]))
                    : NBSSQLiteInstrumentation.rawQuery((SQLiteDatabase)db, "select * from marketing_info where "+where.toString(), wherePrams.toArray(new String[wherePrams.size()]));
            while (cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndex(COLUMN_MARKETING_INFO_ID));
                ids.add(id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return ids;
    }
    
    String getVisitorUserId(String visitorInfo){
        
        SQLiteDatabase db = EMChatDBOpenHelper.getInstance(appContext, currentUserName).getReadableDatabase();        
        if (!db.isOpen()) {
            return "";
        }
        Cursor cursor = null;
        try {            
                        
            cursor = !(db instanceof SQLiteDatabase)?db.rawQuery("select id from visitor_info where username=? and im_number=? ", new String[] { 
                ChatClient.getInstance().currentUserName(), 
                visitorInfo
            }) : NBSSQLiteInstrumentation.rawQuery((SQLiteDatabase)db, "select id from visitor_info where username=? and im_number=? ", new String[] { 
                ChatClient.getInstance().currentUserName(), 
                visitorInfo
            });
                        
            if (cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndex(COLUMN_VISITOR_INFO_ID));
            } 
            return "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }
    
    void deleteConversation(String username){
    	try{
    		SQLiteDatabase db = EMChatDBOpenHelper.getInstance(appContext, currentUserName).getWritableDatabase();        
    		if (!db.isOpen()) {
    			return;
    		}
    		if(!(db instanceof SQLiteDatabase))
			{			
				db.execSQL("delete from conversation_list where username =?", new String[] { username });
			}
			else
			{
				NBSSQLiteInstrumentation.execSQL((SQLiteDatabase)db, "delete from conversation_list where username =?", new String[] { username });
			}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    private void deleteConversationIfNoMessages(String participants){
        try{
            SQLiteDatabase db = EMChatDBOpenHelper.getInstance(appContext, currentUserName).getWritableDatabase();  
            if(!(db instanceof SQLiteDatabase))
			{
				db.execSQL("delete from conversation_list where username =?"
                    + " and  not exists (select null from chat where participant =? )", new String[] { participants, participants });
            }
			else
			{
                 NBSSQLiteInstrumentation.execSQL((SQLiteDatabase)db,"delete from conversation_list where username =?"
                    + " and  not exists (select null from chat where participant =? )", new String[] { participants, participants });
			}
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * listened的message
     * @param msgId
     */
    void updateMessageListened(String msgId, boolean listened) {
        try {          
            SQLiteDatabase db = EMChatDBOpenHelper.getInstance(appContext, currentUserName).getWritableDatabase();
            if(!db.isOpen())
                return;
    
            ContentValues cv = new ContentValues();
            cv.put(COLUMN_MSG_ISLISTENED, listened);
            
            
            if(!(db instanceof SQLiteDatabase)){
				db.update(CHAT_TABLE_NAME, cv, COLUMN_MSG_ID +" = ?", new String[]{msgId});
			}
			else{
				NBSSQLiteInstrumentation.update((SQLiteDatabase)db, CHAT_TABLE_NAME, cv, COLUMN_MSG_ID +" = ?", new String[]{msgId});
			}
            EMLog.d(TAG, "update msg:"+msgId+" isListened:"+listened);
         } catch (Exception e) {
             e.printStackTrace();
         }
        
    }
    
    /**
     * 更新消息id
     * @param localMsgId 原消息id
     * @param newMsgId  新的消息id
     */
    public void updateMessageId(String localMsgId, String newMsgId) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_MSG_ID, "" + newMsgId);
        KefuDBManager.getInstance().updateMessage(localMsgId, values);
    }

    /**
     * 更新消息
     * @param localMsgId 消息id
     * @param values
     */
    void updateMessage(String localMsgId, ContentValues values) {
        SQLiteDatabase db = EMChatDBOpenHelper.getInstance(appContext, currentUserName).getWritableDatabase();
        if(!db.isOpen())
            return;
        
        if(!(db instanceof SQLiteDatabase)){
			db.update(CHAT_TABLE_NAME, values, COLUMN_MSG_ID +" = ?", new String[]{localMsgId});
		}
		else{
			NBSSQLiteInstrumentation.update((SQLiteDatabase)db, CHAT_TABLE_NAME, values, COLUMN_MSG_ID +" = ?", new String[]{localMsgId});
		}
       
    }
    
    int getConversationUnreadCount(String conversationId){
        Cursor cursor = null;
        try{
            SQLiteDatabase db = EMChatDBOpenHelper.getInstance(appContext, currentUserName).getReadableDatabase();
            if(!db.isOpen())
                return 0;
            
            cursor = !(db instanceof SQLiteDatabase)?db.rawQuery("select count from unreadcount where conversation_id =? ", new String[] { conversationId } ): NBSSQLiteInstrumentation.rawQuery((SQLiteDatabase)db, "select count from unreadcount where conversation_id =? ", new String[] { conversationId } );
            int count = 0;
            if (cursor.moveToFirst()) {
                count = cursor.getInt(cursor.getColumnIndex(COLUMN_UNREAD_COUNT));
            }
            return count < 0 ? 0 : count;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }        
    }
    
    void saveConversationUnreadCount(String conversationId, int count){
        try{
            SQLiteDatabase db = EMChatDBOpenHelper.getInstance(appContext, currentUserName).getWritableDatabase();
            if(!db.isOpen())
                return;
            ContentValues values = new ContentValues();
            values.put(COLUMN_UNREAD_CONVERSATION_ID, conversationId);
            values.put(COLUMN_UNREAD_COUNT, count);
            if(!(db instanceof SQLiteDatabase))
            {
                db.replace(UNREAD_TABLE_NAME, null, values);
            }
            else
            {
                 NBSSQLiteInstrumentation.replace((SQLiteDatabase)db,UNREAD_TABLE_NAME, null, values);
            }
        } catch (Exception e) {
            
        }
    }
    
    void deleteConversationUnreadrecord(String conversationId){
         
        SQLiteDatabase db = EMChatDBOpenHelper.getInstance(appContext, currentUserName).getWritableDatabase();
        if(!db.isOpen())
            return;
        if(!(db instanceof SQLiteDatabase))
        {
            db.delete(UNREAD_TABLE_NAME,COLUMN_UNREAD_CONVERSATION_ID + " = ?",new String[] {conversationId});
        }
        else
        {
             NBSSQLiteInstrumentation.delete((SQLiteDatabase)db,UNREAD_TABLE_NAME,COLUMN_UNREAD_CONVERSATION_ID + " = ?",new String[] {conversationId});
        }
    }
    
    public List<String> getConversationsUnread() {
        int count = 0;
        List<String> ids = new ArrayList<String>();
        Cursor cursor = null;
        try{
            SQLiteDatabase db = EMChatDBOpenHelper.getInstance(appContext, currentUserName).getReadableDatabase();
            cursor = !(db instanceof SQLiteDatabase)?db.rawQuery("select * from unreadcount", new String[] { }) : NBSSQLiteInstrumentation.rawQuery((SQLiteDatabase)db, "select * from unreadcount", new String[] { });            
            while (cursor.moveToNext()) {
                String id = cursor.getString(0);
                count = cursor.getInt(1);
                if (count > 0) {
                    ids.add(id);
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        
        return ids;
    }
    
    void setExtField(String conversationId, String extField) {
        SQLiteDatabase db = EMChatDBOpenHelper.getInstance(appContext, currentUserName).getWritableDatabase();
        if (!db.isOpen()) {
            return;
        }
        try {
            ContentValues cv = new ContentValues();
            if (null == extField) {
                extField = "";
            }
            cv.put(COLUMN_CONVERSATION_LIST_EXT, extField);
            if(!(db instanceof SQLiteDatabase))
            {
                db.update(CONVERSATION_LIST_TABLE_NAME, cv, COLUMN_CONVERSATION_LIST_USERNAME + " = ?",new String[] {conversationId});
            }
            else
            {
                NBSSQLiteInstrumentation.update((SQLiteDatabase)db, CONVERSATION_LIST_TABLE_NAME, cv, COLUMN_CONVERSATION_LIST_USERNAME + " = ?",new String[] {conversationId});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    String getExtField(String conversationId) {
        Cursor cursor = null;
        SQLiteDatabase db = EMChatDBOpenHelper.getInstance(appContext, currentUserName).getReadableDatabase();
        if (!db.isOpen()) {
            return "";
        }

        try {
            cursor = !(db instanceof SQLiteDatabase)?db.rawQuery("select ext from conversation_list where username =? ", new String[] { conversationId }): NBSSQLiteInstrumentation.rawQuery((SQLiteDatabase)db,"select ext from conversation_list where username =? ", new String[] { conversationId });
            if (cursor.moveToFirst()) {
                return cursor.getString(0);
            } else {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }
    
    boolean saveVisitorInfo(String emUsername, String contactID) {
        SQLiteDatabase db = EMChatDBOpenHelper.getInstance(appContext, currentUserName).getWritableDatabase();        
        if(!db.isOpen()){
        	return false;
        }
        try {
            ContentValues values = new ContentValues(); 
            values.put(COLUMN_VISITOR_INFO_ID, contactID);
            values.put(COLUMN_VISITOR_INFO_USERNAME, ChatClient.getInstance().currentUserName());
            values.put(COLUMN_VISITOR_INFO_TO, emUsername);
            long ret;
            if(!(db instanceof SQLiteDatabase))
			{
				ret = db.replace(VISITOR_INFO_TABLE_NAME, null, values);
			}
			else
			{
				 ret = NBSSQLiteInstrumentation.replace((SQLiteDatabase)db,VISITOR_INFO_TABLE_NAME, null, values);
			}
            return ret > 0;
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * save Cmd message for kefu service
     */
    boolean insertCmdMessage(Message msg) {
        if (msg == null) {
            return false;
        }
        if (msg.getType() != Message.Type.CMD) {
            EMLog.d(TAG, "Non-command message,msgid->" + msg.messageId());
            return false;
        }

        EMCmdMessageBody cmdBody = (EMCmdMessageBody) (msg.body());
        String msgId = msg.messageId();
        String ext = KefuMessageEncoder.getJSONMsg(msg, false);
        long time = msg.messageTime();
        if(time <= 0) {
            time = System.currentTimeMillis();
        }

        SQLiteDatabase db = EMChatDBOpenHelper.getInstance(appContext, currentUserName).getWritableDatabase();
        if (!db.isOpen()){
            return false;
        }

        ContentValues values = new ContentValues();
        values.put(COLUMN_CMD_MSG_ID, msgId);
        values.put(COLUMN_CMD_MSG_ACTION, cmdBody.action());
        values.put(COLUMN_CMD_MSG_FROM, msg.from());
        values.put(COLUMN_CMD_MSG_TO, msg.to());
        values.put(COLUMN_CMD_MSG_EXT, ext);
        values.put(COLUMN_CMD_MSG_TIMESTAMP, time);

        long rowId;
        if (!(db instanceof SQLiteDatabase)) {
            rowId = db.insertWithOnConflict(CMD_MSG_TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_IGNORE);
        } else {
            rowId = NBSSQLiteInstrumentation.insertWithOnConflict((SQLiteDatabase) db, CMD_MSG_TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_IGNORE);
        }
        if (rowId <= 0) {
            EMLog.e(TAG, "cmd Message insert failed:msgid:" + msgId);
            return false;
        }
        return true;
    }

    /**
     * query cmdMessage by msgId
     */
    boolean isExistCmdMessage(String msgId){
        if(TextUtils.isEmpty(msgId)) {
            return true;
        }
        SQLiteDatabase db = EMChatDBOpenHelper.getInstance(appContext, currentUserName).getReadableDatabase();
        if (!db.isOpen()){
            return false;
        }
        Cursor cursor = null;
        try{
            cursor = !(db instanceof SQLiteDatabase)?db.rawQuery("select msgid from cmdMessages where msgid=? ", new String[] {
                msgId
            })
            : NBSSQLiteInstrumentation.rawQuery((SQLiteDatabase)db, "select msgid from cmdMessages where msgid=? ", new String[] {
                msgId
            });
            return cursor.moveToNext();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return false;
    }

    /**
     * delete command message by timestamp for kefu service
     */
    void deleteCmdMessages(int timeout) {
        if(timeout <= 0) {
            return;
        }
        try {
            long defaultValue = System.currentTimeMillis() - timeout * 86400L;
            SQLiteDatabase db = EMChatDBOpenHelper.getInstance(appContext, currentUserName).getWritableDatabase();
            if (!db.isOpen()){
                return;
            }
            String where = "timestamp" + "<? ";
            String[] whereArgs = new String[] {
                String.valueOf(defaultValue)
            };
            if(!(db instanceof SQLiteDatabase)){
                db.delete(CMD_MSG_TABLE_NAME, where, whereArgs);
            }
            else{
                NBSSQLiteInstrumentation.delete((SQLiteDatabase)db, CMD_MSG_TABLE_NAME, where, whereArgs);
            }
        } catch (Exception e) {
            //do nothing
        }
    }

    boolean addRequestInfo(RequestInfo info){
        if(info == null) {
            return false;
        }
        if(info.id == null) {
            info.id = UUID.randomUUID().toString();
        }
        SQLiteDatabase db = EMChatDBOpenHelper.getInstance(appContext, currentUserName).getWritableDatabase();
        if(!db.isOpen())
            return false;
        ContentValues values = new ContentValues();
        values.put(COLUMN_REQUEST_INFO_ID, info.id);
        values.put(COLUMN_REQUEST_INFO_URL, info.url);
        values.put(COLUMN_REQUEST_INFO_PARAMS, info.params);
        values.put(COLUMN_REQUEST_INFO_KEY, info.key);
        long ret;
        if(!(db instanceof SQLiteDatabase))
        {
            ret = db.insertWithOnConflict(REQUEST_INFO_TABLE_NAME,null, values, SQLiteDatabase.CONFLICT_IGNORE);
        }
        else
        {
            ret = NBSSQLiteInstrumentation.insertWithOnConflict((SQLiteDatabase)db,REQUEST_INFO_TABLE_NAME,null, values, SQLiteDatabase.CONFLICT_IGNORE);
        }
        return ret > 0;
    }

    List<RequestInfo> getRequestInfoByKey(String key) {
        List<RequestInfo> infos = new ArrayList<>();
        SQLiteDatabase db = EMChatDBOpenHelper.getInstance(appContext, currentUserName).getReadableDatabase();
        if(!db.isOpen())
            return infos;

        Cursor cursor = null;
        try{
            cursor = !(db instanceof SQLiteDatabase)?db.rawQuery("select * from request_info where keyname=? ", new String[] {
                key
            })
                : NBSSQLiteInstrumentation.rawQuery((SQLiteDatabase)db, "select * from request_info where keyname=? ", new String[] {
                    key
            });
            while (cursor.moveToNext()) {
                RequestInfo info = new RequestInfo();
                info.id = cursor.getString(cursor.getColumnIndex(COLUMN_REQUEST_INFO_ID));
                info.url = cursor.getString(cursor.getColumnIndex(COLUMN_REQUEST_INFO_URL));
                info.params = cursor.getString(cursor.getColumnIndex(COLUMN_REQUEST_INFO_PARAMS));
                info.key = cursor.getString(cursor.getColumnIndex(COLUMN_REQUEST_INFO_KEY));
                infos.add(info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return infos;
    }

    boolean deleteRequestInfoById(String id) {
        if(TextUtils.isEmpty(id)) {
            EMLog.e(TAG, "id cannot is null");
            return false;
        }
        SQLiteDatabase db = EMChatDBOpenHelper.getInstance(appContext, currentUserName).getWritableDatabase();
        if(!db.isOpen())
            return false;
        long ret;
        if(!(db instanceof SQLiteDatabase))
        {
            ret = db.delete(REQUEST_INFO_TABLE_NAME, COLUMN_REQUEST_INFO_ID + "=?", new String[]{id});
        }
        else
        {
            ret = NBSSQLiteInstrumentation.delete((SQLiteDatabase)db,REQUEST_INFO_TABLE_NAME, COLUMN_REQUEST_INFO_ID + "=?", new String[]{id});
        }
        return ret > 0;
    }

    @NBSInstrumented
    private static class EMChatDBOpenHelper extends SQLiteOpenHelper {
        private static EMChatDBOpenHelper instance;
        private String username;
        
        private EMChatDBOpenHelper(Context context, String user) {
            super(context, user + DATABASE_NAME, null, DATABASE_VERSION);
            username = user;
            EMLog.e(TAG, "create kefu chatdb for:"+user);
        }
 
        public synchronized static EMChatDBOpenHelper getInstance(Context context, String userName) {
            if (instance == null) {
                instance = new EMChatDBOpenHelper(context, userName);
            }            
            return instance;
        }
        
        synchronized static void closeDB() {
            if (instance != null) {
                try {
                    SQLiteDatabase db = instance.getWritableDatabase();
                    db.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                instance = null;
            }
        }
        
        private void dropTableDB(SQLiteDatabase db) {
        	if(!(db instanceof SQLiteDatabase))
			{
				db.execSQL("drop table if exists " + UNREAD_TABLE_NAME);
			}
			else
			{
				 NBSSQLiteInstrumentation.execSQL((SQLiteDatabase)db,"drop table if exists " + UNREAD_TABLE_NAME);
			}
        	
        	if(!(db instanceof SQLiteDatabase))
			{
				db.execSQL("drop table if exists " + CONVERSATION_LIST_TABLE_NAME);
			}
			else
			{
				 NBSSQLiteInstrumentation.execSQL((SQLiteDatabase)db,"drop table if exists " + CONVERSATION_LIST_TABLE_NAME);
			}
       	
        	if(!(db instanceof SQLiteDatabase))
			{
				db.execSQL("drop table if exists " + VISITOR_INFO_TABLE_NAME);
			}
			else
			{
				 NBSSQLiteInstrumentation.execSQL((SQLiteDatabase)db,"drop table if exists " + VISITOR_INFO_TABLE_NAME);
			}
        	if(!(db instanceof SQLiteDatabase))
			{
				db.execSQL("drop table if exists " + MARKETING_INFO_TABLE_NAME);
			}
			else
			{
				 NBSSQLiteInstrumentation.execSQL((SQLiteDatabase)db,"drop table if exists " + MARKETING_INFO_TABLE_NAME);
			}
			if(!(db instanceof SQLiteDatabase))
			{
				db.execSQL("drop table if exists " + REQUEST_INFO_TABLE_NAME);
			}
			else
			{
				 NBSSQLiteInstrumentation.execSQL((SQLiteDatabase)db,"drop table if exists " + REQUEST_INFO_TABLE_NAME);
			}
			if(!(db instanceof SQLiteDatabase))
			{
				db.execSQL("drop table if exists " + EMOJICON_INFO_TABLE_NAME);
			}
			else
			{
				 NBSSQLiteInstrumentation.execSQL((SQLiteDatabase)db,"drop table if exists " + EMOJICON_INFO_TABLE_NAME);
			}
        }
        
        
        private void dropAllTableDB(SQLiteDatabase db) {
            
        	if(!(db instanceof SQLiteDatabase))
			{
				db.execSQL("drop table if exists " + CHAT_TABLE_NAME);
			}
			else
			{
				 NBSSQLiteInstrumentation.execSQL((SQLiteDatabase)db,"drop table if exists " + CHAT_TABLE_NAME);
			}
            if(!(db instanceof SQLiteDatabase))
			{
				db.execSQL("drop table if exists " + UNREAD_TABLE_NAME);
			}
			else
			{
				 NBSSQLiteInstrumentation.execSQL((SQLiteDatabase)db,"drop table if exists " + UNREAD_TABLE_NAME);
			}
            
            if(!(db instanceof SQLiteDatabase))
			{
				db.execSQL("drop table if exists " + CONVERSATION_LIST_TABLE_NAME);
			}
			else
			{
				 NBSSQLiteInstrumentation.execSQL((SQLiteDatabase)db,"drop table if exists " + CONVERSATION_LIST_TABLE_NAME);
			}
        		
        	if(!(db instanceof SQLiteDatabase))
			{
				db.execSQL("drop table if exists " + VISITOR_INFO_TABLE_NAME);
			}
			else
			{
				 NBSSQLiteInstrumentation.execSQL((SQLiteDatabase)db,"drop table if exists " + VISITOR_INFO_TABLE_NAME);
			}
        	if(!(db instanceof SQLiteDatabase))
			{
				db.execSQL("drop table if exists " + MARKETING_INFO_TABLE_NAME);
			}
			else
			{
				 NBSSQLiteInstrumentation.execSQL((SQLiteDatabase)db,"drop table if exists " + MARKETING_INFO_TABLE_NAME);
			}
			if(!(db instanceof SQLiteDatabase))
			{
				db.execSQL("drop table if exists " + REQUEST_INFO_TABLE_NAME);
			}
			else
			{
				 NBSSQLiteInstrumentation.execSQL((SQLiteDatabase)db,"drop table if exists " + REQUEST_INFO_TABLE_NAME);
			}
			if(!(db instanceof SQLiteDatabase))
			{
				db.execSQL("drop table if exists " + EMOJICON_INFO_TABLE_NAME);
			}
			else
			{
				 NBSSQLiteInstrumentation.execSQL((SQLiteDatabase)db,"drop table if exists " + EMOJICON_INFO_TABLE_NAME);
			}

			if(!(db instanceof SQLiteDatabase))
			{
				db.execSQL("drop table if exists " + CMD_MSG_TABLE_NAME);
			}
			else
			{
				 NBSSQLiteInstrumentation.execSQL((SQLiteDatabase)db,"drop table if exists " + CMD_MSG_TABLE_NAME);
			}
        }

        @Override
        public void onCreate(SQLiteDatabase db) {        	
        	if(!(db instanceof SQLiteDatabase))
			{
				db.execSQL(CREATE_CHAT_TABLE);
			}
			else
			{
				 NBSSQLiteInstrumentation.execSQL((SQLiteDatabase)db,CREATE_CHAT_TABLE);
			}
        	
        	if(!(db instanceof SQLiteDatabase))
			{
				db.execSQL(CREATE_UNREAD_COUNT_TABLE);
			}
			else
			{
				 NBSSQLiteInstrumentation.execSQL((SQLiteDatabase)db,CREATE_UNREAD_COUNT_TABLE);
			}
        	
        	if(!(db instanceof SQLiteDatabase))
			{
				db.execSQL(CREATE_CONVERSATION_LIST_TABLE);
			}
			else
			{
				 NBSSQLiteInstrumentation.execSQL((SQLiteDatabase)db,CREATE_CONVERSATION_LIST_TABLE);
			}
        	
        	if(!(db instanceof SQLiteDatabase))
			{
				db.execSQL(CREATE_VISITOR_INFO_TABLE);
			}
			else
			{
				 NBSSQLiteInstrumentation.execSQL((SQLiteDatabase)db,CREATE_VISITOR_INFO_TABLE);
			}
        	
        	if(!(db instanceof SQLiteDatabase))
			{
				db.execSQL(CREATE_MARKETING_INFO_TABLE);
			}
			else
			{
				 NBSSQLiteInstrumentation.execSQL((SQLiteDatabase)db,CREATE_MARKETING_INFO_TABLE);
			}
			if(!(db instanceof SQLiteDatabase))
			{
				db.execSQL(CREATE_REQUEST_INFO_TABLE);
			}
			else
			{
				 NBSSQLiteInstrumentation.execSQL((SQLiteDatabase)db,CREATE_REQUEST_INFO_TABLE);
			}
			if(!(db instanceof SQLiteDatabase))
			{
				db.execSQL(CREATE_EMOJIICON_INFO_TABLE);
			}
			else
			{
				 NBSSQLiteInstrumentation.execSQL((SQLiteDatabase)db,CREATE_EMOJIICON_INFO_TABLE);
			}
			if(!(db instanceof SQLiteDatabase))
			{
				db.execSQL(CREATE_CMD_MSG_TABLE);
			}
			else
			{
				NBSSQLiteInstrumentation.execSQL((SQLiteDatabase)db,CREATE_CMD_MSG_TABLE);
			}
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
          Log.w(TAG, "Upgrading from version " + oldVersion + " to " + newVersion);
          if(oldVersion < 5){
              dropTableDB(db);
              onCreate(db);
          } else if(oldVersion < 7) {
              if(!(db instanceof SQLiteDatabase)){
                  db.execSQL("drop table if exists " + REQUEST_INFO_TABLE_NAME);
              } else{
                  NBSSQLiteInstrumentation.execSQL((SQLiteDatabase)db, "drop table if exists " + REQUEST_INFO_TABLE_NAME);
              }

              if(!(db instanceof SQLiteDatabase)){
                  db.execSQL("drop table if exists " + CMD_MSG_TABLE_NAME);
              }
              else{
                  NBSSQLiteInstrumentation.execSQL((SQLiteDatabase)db,"drop table if exists " + CMD_MSG_TABLE_NAME);
              }

              if(!(db instanceof SQLiteDatabase))
              {
                  db.execSQL(CREATE_CMD_MSG_TABLE);
              }
              else
              {
                  NBSSQLiteInstrumentation.execSQL((SQLiteDatabase)db,CREATE_CMD_MSG_TABLE);
              }

              if(!(db instanceof SQLiteDatabase))
              {
                  db.execSQL(CREATE_REQUEST_INFO_TABLE);
              }
              else
              {
                  NBSSQLiteInstrumentation.execSQL((SQLiteDatabase)db,CREATE_REQUEST_INFO_TABLE);
              }
          }

        }
    }

}
