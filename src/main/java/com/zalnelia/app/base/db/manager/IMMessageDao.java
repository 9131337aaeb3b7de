/*
 * Maps IMMessage objects to rows of the IM_MESSAGE table for greenDAO: one id column plus nine
 * text columns. Writes go through values(), whose array order fixes bind positions 2 to 10. Reads
 * walk the cursor at offsets 0 to 9 in the same order. The Properties ordinals, the CREATE TABLE
 * column list, values() and readEntity must therefore all change together.
 */
package com.zalnelia.app.base.db.manager;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zalnelia.app.base.db.entity.IMMessage;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** greenDAO access to the IM_MESSAGE table of IMMessage (the notice type is the purpose column). */
public class IMMessageDao extends AbstractDao<IMMessage, Long> {
    public static final String TABLENAME = "IM_MESSAGE";

    /**
     * Each ordinal equals the column's offset in readEntity and is one less than its bind index.
     */
    public static class Properties {
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property Chatinstruction = new Property(1, String.class, "chatinstruction", false, "CHATINSTRUCTION");
        /**
         * The property is called NoticeType but holds the entity's purpose field, in the PURPOSE
         * column.
         */
        public static final Property NoticeType = new Property(2, String.class, "purpose", false, "PURPOSE");
        public static final Property Messagetime = new Property(3, String.class, "messagetime", false, "MESSAGETIME");
        public static final Property Housetitle = new Property(4, String.class, "housetitle", false, "HOUSETITLE");
        public static final Property MsgContent = new Property(5, String.class, "msgContent", false, "MSG_CONTENT");
        public static final Property Message = new Property(6, String.class, "message", false, "MESSAGE");
        public static final Property Messagekey = new Property(7, String.class, "messagekey", false, "MESSAGEKEY");
        public static final Property Sendto = new Property(8, String.class, "sendto", false, "SENDTO");
        public static final Property Readmsg = new Property(9, String.class, "readmsg", false, "READMSG");
    }

    public IMMessageDao(DaoConfig config) {
        super(config);
    }

    /**
     * With ifNotExists true the statement gets IF NOT EXISTS and does nothing when the table
     * exists; with false, SQLite fails on an existing table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"IM_MESSAGE\" ("
                + "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"CHATINSTRUCTION\" TEXT,\"PURPOSE\" TEXT,"
                + "\"MESSAGETIME\" TEXT,\"HOUSETITLE\" TEXT,\"MSG_CONTENT\" TEXT,\"MESSAGE\" TEXT,"
                + "\"MESSAGEKEY\" TEXT,\"SENDTO\" TEXT,\"READMSG\" TEXT);");
    }

    /**
     * The nine text fields in column order, from CHATINSTRUCTION to READMSG.
     */
    private static String[] values(IMMessage e) {
        return new String[]{e.chatinstruction, e.purpose, e.messagetime, e.housetitle, e.msgContent,
                e.message, e.messagekey, e.sendto, e.readmsg};
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, IMMessage entity) {
        // Clears the reused statement's earlier bindings, so a null field of this entity binds as
        // NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
        // With no id, _id stays NULL and SQLite's AUTOINCREMENT picks the row id.
        if (entity.id != null) {
            stmt.bindLong(1, entity.id);
        }
        String[] v = values(entity);
        for (int i = 0; i < v.length; i++) {
            if (v[i] != null) {
                // The position is the array index plus 2: messagetime at index 2 goes to parameter
                // 4, the MESSAGETIME column.
                stmt.bindString(i + 2, v[i]);
            }
        }
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, IMMessage entity) {
        stmt.clearBindings();
        if (entity.id != null) {
            stmt.bindLong(1, entity.id);
        }
        String[] v = values(entity);
        for (int i = 0; i < v.length; i++) {
            if (v[i] != null) {
                stmt.bindString(i + 2, v[i]);
            }
        }
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    protected IMMessage readEntity(Cursor cursor, int offset) {
        IMMessage entity = new IMMessage();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, IMMessage e, int offset) {
        // Offsets follow the Properties ordinals; for example, offset + 3 is MESSAGETIME.
        e.id = cursor.isNull(offset) ? null : cursor.getLong(offset);
        e.chatinstruction = cursor.getString(offset + 1);
        e.purpose = cursor.getString(offset + 2);
        e.messagetime = cursor.getString(offset + 3);
        e.housetitle = cursor.getString(offset + 4);
        e.msgContent = cursor.getString(offset + 5);
        e.message = cursor.getString(offset + 6);
        e.messagekey = cursor.getString(offset + 7);
        e.sendto = cursor.getString(offset + 8);
        e.readmsg = cursor.getString(offset + 9);
    }

    @Override
    protected Long updateKeyAfterInsert(IMMessage entity, long rowId) {
        // Writes the new row id back into the entity, so it has a key after insert.
        entity.id = rowId;
        return rowId;
    }

    @Override
    protected Long getKey(IMMessage entity) {
        // A null entity gives a null key instead of throwing.
        return entity == null ? null : entity.id;
    }

    @Override
    protected boolean hasKey(IMMessage entity) {
        return entity.id != null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
