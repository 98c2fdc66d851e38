/*
 * Maps CommonMessageBean objects to rows of the COMMON_MESSAGE_BEAN table through greenDAO's
 * AbstractDao, with a long key. Writing binds the entity's fields to statement parameters 1 to 13,
 * and reading pulls them back from cursor columns offset+0 to offset+12. Properties lists the same
 * thirteen columns in the same order, so all three must change together. The string ids msgId and
 * templateId are stored as integers and turned back into decimal strings on read.
 */
package com.ym.ecpark.logic.base.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.ym.ecpark.logic.notice.bean.CommonMessageBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

@NBSInstrumented
public class CommonMessageBeanDao extends AbstractDao<CommonMessageBean, Long> {

    public static final String TABLENAME = "COMMON_MESSAGE_BEAN";

    @Override
    protected final void bindValues(SQLiteStatement stmt, CommonMessageBean entity) {
        // Clearing first matters because null fields are skipped rather than bound. Without it, a
        // reused statement would keep the previous entity's value in that slot instead of NULL.
        stmt.clearBindings();

        // msgId must parse as a long, so null or non-numeric text throws NumberFormatException.
        // Parsing also drops leading zeros: "007" is stored as 7 and reads back as "7".
        stmt.bindLong(1, Long.parseLong(entity.getMsgId()));
        stmt.bindLong(2, entity.getReadStatus());
        stmt.bindLong(3, entity.getChannelMark());
        stmt.bindLong(4, entity.getMsgType());

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(5, title);
        }
        // templateId is optional and, like msgId, goes in as an integer. "42" binds 42, and a null
        // leaves parameter 6 NULL.
        if (entity.getTemplateId() != null) stmt.bindLong(6, Long.parseLong(entity.getTemplateId()));

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(7, userId);
        }
        // Primitive fields such as target and createTime are always bound, so they are never NULL
        // on insert.
        stmt.bindLong(8, entity.getTarget());

        String msgContent = entity.getMsgContent();
        if (msgContent != null) {
            stmt.bindString(9, msgContent);
        }
        stmt.bindLong(10, entity.getCreateTime());

        String targetUrl = entity.getTargetUrl();
        if (targetUrl != null) {
            stmt.bindString(11, targetUrl);
        }

        String imgUrl = entity.getImgUrl();
        if (imgUrl != null) {
            stmt.bindString(12, imgUrl);
        }

        String targetUrlParam = entity.getTargetUrlParam();
        if (targetUrlParam != null) {
            stmt.bindString(13, targetUrlParam);
        }

    }

    /**
     * Same binding as the SQLiteStatement overload, for greenDAO's database abstraction. The
     * parameter order must match the other overload exactly.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, CommonMessageBean entity) {
        stmt.clearBindings();

        stmt.bindLong(1, Long.parseLong(entity.getMsgId()));
        stmt.bindLong(2, entity.getReadStatus());
        stmt.bindLong(3, entity.getChannelMark());
        stmt.bindLong(4, entity.getMsgType());

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(5, title);
        }
        if (entity.getTemplateId() != null) stmt.bindLong(6, Long.parseLong(entity.getTemplateId()));

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(7, userId);
        }
        stmt.bindLong(8, entity.getTarget());

        String msgContent = entity.getMsgContent();
        if (msgContent != null) {
            stmt.bindString(9, msgContent);
        }
        stmt.bindLong(10, entity.getCreateTime());

        String targetUrl = entity.getTargetUrl();
        if (targetUrl != null) {
            stmt.bindString(11, targetUrl);
        }

        String imgUrl = entity.getImgUrl();
        if (imgUrl != null) {
            stmt.bindString(12, imgUrl);
        }

        String targetUrlParam = entity.getTargetUrlParam();
        if (targetUrlParam != null) {
            stmt.bindString(13, targetUrlParam);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the entity's block, read as a long.
        return cursor.getLong(offset + 0);
    }    
    
    /** @inheritdoc */
    @Override
    public CommonMessageBean readEntity(Cursor cursor, int offset) {
        // Builds a new entity from thirteen columns starting at offset. Parameter n in bindValues
        // is read back from offset + n - 1, so title, bound at 5, comes from offset + 4. Nullable
        // columns are checked with isNull first, so a NULL templateId becomes null rather than
        // "0".
        CommonMessageBean entity = new CommonMessageBean( //
                String.valueOf(cursor.getLong(offset + 0)), // msgId
                cursor.getInt(offset + 1), // readStatus
                cursor.getInt(offset + 2), // channelMark
                cursor.getInt(offset + 3), // msgType
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // title
                cursor.isNull(offset + 5) ? null : String.valueOf(cursor.getLong(offset + 5)), // templateId
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // userId
                cursor.getInt(offset + 7), // target
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // msgContent
                cursor.getLong(offset + 9), // createTime
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // targetUrl
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // imgUrl
                cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12) // targetUrlParam
        );
        return entity;
    }

    /**
     * Refreshes an existing entity in place, using the same column layout and null handling as the
     * constructor-based readEntity. Both must change together.
     */
    @Override
    public void readEntity(Cursor cursor, CommonMessageBean entity, int offset) {
        entity.setMsgId(String.valueOf(cursor.getLong(offset + 0)));
        entity.setReadStatus(cursor.getInt(offset + 1));
        entity.setChannelMark(cursor.getInt(offset + 2));
        entity.setMsgType(cursor.getInt(offset + 3));
        entity.setTitle(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTemplateId(cursor.isNull(offset + 5) ? null : String.valueOf(cursor.getLong(offset + 5)));
        entity.setUserId(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setTarget(cursor.getInt(offset + 7));
        entity.setMsgContent(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setCreateTime(cursor.getLong(offset + 9));
        entity.setTargetUrl(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setImgUrl(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setTargetUrlParam(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
    }

    @Override
    protected final Long updateKeyAfterInsert(CommonMessageBean entity, long rowId) {
        // Stores the row id returned for the insert back into msgId as a decimal string, and
        // returns it as the key.
        entity.setMsgId(String.valueOf(rowId));
        return rowId;
    }
    
    @Override
    public Long getKey(CommonMessageBean entity) {
        // A null entity yields a null key. A null or non-numeric msgId makes Long.valueOf throw
        // NumberFormatException.
        if(entity != null) {
            return Long.valueOf(entity.getMsgId());
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(CommonMessageBean entity) {
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * config supplies the table metadata and database that AbstractDao works with.
     */
    public CommonMessageBeanDao(DaoConfig config) {
        super(config);
    }
    
    /** Properties of entity CommonMessageBean.<br/>
        Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property's ordinal matches the cursor offset used in readEntity. msgId is the
         * primary key and maps to column _id rather than an uppercase name.
         */
        public final static Property msgId = new Property(0, long.class, "msgId", true, "_id");
        public final static Property readStatus = new Property(1, int.class, "readStatus", false, "READ_STATUS");
        public final static Property channelMark = new Property(2, int.class, "channelMark", false, "CHANNEL_MARK");
        public final static Property msgType = new Property(3, int.class, "msgType", false, "MSG_TYPE");
        public final static Property title = new Property(4, String.class, "title", false, "TITLE");
        public final static Property templateId = new Property(5, long.class, "templateId", false, "TEMPLATE_ID");
        public final static Property userId = new Property(6, String.class, "userId", false, "USER_ID");
        public final static Property target = new Property(7, int.class, "target", false, "TARGET");
        public final static Property msgContent = new Property(8, String.class, "msgContent", false, "MSG_CONTENT");
        public final static Property createTime = new Property(9, long.class, "createTime", false, "CREATE_TIME");
        public final static Property targetUrl = new Property(10, String.class, "targetUrl", false, "TARGET_URL");
        public final static Property imgUrl = new Property(11, String.class, "imgUrl", false, "IMG_URL");
        public final static Property targetUrlParam = new Property(12, String.class, "targetUrlParam", false, "TARGET_URL_PARAM");
    }

}
