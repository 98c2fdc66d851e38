/*
 * Maps StatItemCacheBean objects to rows of the STAT_ITEM_CACHE_BEAN SQLite table, keyed by a
 * string id. createTable defines nine columns; bindValues writes an entity's fields into statement
 * parameters 1 to 9, and readEntity and readKey read columns offset+0 to offset+8 back in the same
 * order. The Properties ordinals, column list, bind indexes and cursor offsets all follow that one
 * order, so a new or reordered field must be changed in each place together.
 */
package com.ym.ecpark.common.stat.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ym.ecpark.common.stat.bean.StatItemCacheBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class StatItemCacheBeanDao extends AbstractDao<StatItemCacheBean, String> {

    public static final String TABLENAME = "STAT_ITEM_CACHE_BEAN";

    /**
     * Properties of entity StatItemCacheBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property's first argument is its ordinal, equal to the cursor offset used in
         * readEntity and one less than its bind index; true marks ID as the primary key.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property TargetId = new Property(1, String.class, "targetId", false, "TARGET_ID");
        public final static Property TargetType = new Property(2, String.class, "targetType", false, "TARGET_TYPE");
        public final static Property Action = new Property(3, String.class, "action", false, "ACTION");
        public final static Property TargetAlterableParams = new Property(4, String.class, "targetAlterableParams", false, "TARGET_ALTERABLE_PARAMS");
        public final static Property Extra = new Property(5, String.class, "extra", false, "EXTRA");
        public final static Property Uploaded = new Property(6, int.class, "uploaded", false, "UPLOADED");
        public final static Property CreateTime = new Property(7, long.class, "createTime", false, "CREATE_TIME");
        public final static Property UpdateTime = new Property(8, long.class, "updateTime", false, "UPDATE_TIME");
    }


    public StatItemCacheBeanDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists the statement becomes CREATE TABLE IF NOT EXISTS, which does nothing
        // when the table already exists; without it, creating an existing table fails.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"STAT_ITEM_CACHE_BEAN\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"TARGET_ID\" TEXT," + // 1: targetId
                "\"TARGET_TYPE\" TEXT," + // 2: targetType
                "\"ACTION\" TEXT," + // 3: action
                "\"TARGET_ALTERABLE_PARAMS\" TEXT," + // 4: targetAlterableParams
                "\"EXTRA\" TEXT," + // 5: extra
                "\"UPLOADED\" INTEGER NOT NULL ," + // 6: uploaded
                "\"CREATE_TIME\" INTEGER NOT NULL ," + // 7: createTime
                "\"UPDATE_TIME\" INTEGER NOT NULL );"); // 8: updateTime
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, StatItemCacheBean entity) {
        // Clearing first matters because a statement can be reused: a null string field is simply
        // not bound, so it goes in as SQL NULL rather than a value left from the previous entity.
        // A null id leaves parameter 1 NULL, which the ID column's NOT NULL constraint rejects.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        String targetId = entity.getTargetId();
        if (targetId != null) {
            stmt.bindString(2, targetId);
        }
 
        String targetType = entity.getTargetType();
        if (targetType != null) {
            stmt.bindString(3, targetType);
        }
 
        String action = entity.getAction();
        if (action != null) {
            stmt.bindString(4, action);
        }
 
        String targetAlterableParams = entity.getTargetAlterableParams();
        if (targetAlterableParams != null) {
            stmt.bindString(5, targetAlterableParams);
        }
 
        String extra = entity.getExtra();
        if (extra != null) {
            stmt.bindString(6, extra);
        }
        // The three primitive fields are always bound, so uploaded, createTime and updateTime are
        // never NULL, matching their NOT NULL columns.
        stmt.bindLong(7, entity.getUploaded());
        stmt.bindLong(8, entity.getCreateTime());
        stmt.bindLong(9, entity.getUpdateTime());
    }

    /**
     * Same bindings for the platform SQLiteStatement; the two overloads have to stay identical so
     * either statement type writes the same row.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, StatItemCacheBean entity) {
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        String targetId = entity.getTargetId();
        if (targetId != null) {
            stmt.bindString(2, targetId);
        }
 
        String targetType = entity.getTargetType();
        if (targetType != null) {
            stmt.bindString(3, targetType);
        }
 
        String action = entity.getAction();
        if (action != null) {
            stmt.bindString(4, action);
        }
 
        String targetAlterableParams = entity.getTargetAlterableParams();
        if (targetAlterableParams != null) {
            stmt.bindString(5, targetAlterableParams);
        }
 
        String extra = entity.getExtra();
        if (extra != null) {
            stmt.bindString(6, extra);
        }
        stmt.bindLong(7, entity.getUploaded());
        stmt.bindLong(8, entity.getCreateTime());
        stmt.bindLong(9, entity.getUpdateTime());
    }

    /**
     * The key is the entity's own string id, so the SQLite rowId from the insert is not used.
     */
    @Override
    protected final String updateKeyAfterInsert(StatItemCacheBean entity, long rowId) {
        return entity.getId();
    }
    
    @Override
    public String getKey(StatItemCacheBean entity) {
        // Returns null for a null entity instead of failing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(StatItemCacheBean entity) {
        // Unlike getKey, this reads the id directly and so needs a non-null entity.
        return entity.getId() != null;
    }

    /**
     * Returning true allows update and refresh on these entities; refresh fills an existing object
     * through the second readEntity.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    @Override
    public StatItemCacheBean readEntity(Cursor cursor, int offset) {
        // Reads nine columns starting at offset: with offset 0 the id is column 0 and updateTime
        // column 8, while a query that puts nine other columns first uses offset 9 and reads
        // columns 9 to 17. Text columns map SQL NULL to null; the numeric columns are read
        // directly since the schema forbids NULL there.
        StatItemCacheBean entity = new StatItemCacheBean( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // targetId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // targetType
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // action
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // targetAlterableParams
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // extra
            cursor.getInt(offset + 6), // uploaded
            cursor.getLong(offset + 7), // createTime
            cursor.getLong(offset + 8) // updateTime
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, StatItemCacheBean entity, int offset) {
        // Same column mapping as the constructor form, but it overwrites the fields of an existing
        // object, so code already holding that instance sees the reloaded values.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setTargetId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTargetType(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAction(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTargetAlterableParams(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setExtra(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setUploaded(cursor.getInt(offset + 6));
        entity.setCreateTime(cursor.getLong(offset + 7));
        entity.setUpdateTime(cursor.getLong(offset + 8));
     }
    
    @Override
    public String readKey(Cursor cursor, int offset) {
        // Only the id column at offset is read, so the key is obtained without building an entity.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }
    
}
