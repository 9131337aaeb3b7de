package com.zalnelia.app.base.db.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalnelia.app.base.db.entity.IMMessage;
import com.zalnelia.app.base.main.BaseApplication;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.WhereCondition;

import java.util.List;

/**
 * The app's local database ("zalnelia.db", greenDAO): the chat notices (IMMessage). Opened once
 * per process by prepareSession (or the first use), closed when the user leaves the app.
 */
public class DataStore {
    private static final String DB_NAME = "zalnelia.db";
    private static final int DB_VERSION = 1;
    private static DataStore instance;
    private SQLiteOpenHelper helper;
    private IMMessageDao imMessageDao;

    public static synchronized DataStore getInstance() {
        if (instance == null) {
            instance = new DataStore();
        }
        return instance;
    }

    /** Opens the database (creating it on first use). */
    public synchronized void prepareSession() {
        if (helper != null) {
            return;
        }
        Context context = BaseApplication.getAppContext();
        helper = new SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                IMMessageDao.createTable(new StandardDatabase(db), true);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        StandardDatabase db = new StandardDatabase(helper.getWritableDatabase());
        imMessageDao = new IMMessageDao(new DaoConfig(db, IMMessageDao.class));
    }

    public synchronized void close() {
        if (helper != null) {
            helper.close();
            helper = null;
            imMessageDao = null;
        }
    }

    @SuppressWarnings("unchecked")
    private synchronized <T> AbstractDao<T, ?> dao(Class<T> cls) {
        prepareSession();
        if (cls == IMMessage.class) {
            return (AbstractDao<T, ?>) imMessageDao;
        }
        throw new IllegalArgumentException("no table for " + cls.getName());
    }

    /** The rows matching where, ordered by orderBy ascending. */
    public <T> List<T> queryOrdered(WhereCondition where, Property orderBy, Class<T> cls) {
        return dao(cls).queryBuilder().where(where).orderAsc(orderBy).list();
    }

    /** Stores the notice unless one with the same messagekey is kept already. */
    public void insertIfAbsent(IMMessage message) {
        IMMessageDao dao = (IMMessageDao) dao(IMMessage.class);
        if (message.messagekey != null
                && dao.queryBuilder().where(IMMessageDao.Properties.Messagekey.eq(message.messagekey)).count() > 0) {
            return;
        }
        dao.insert(message);
    }

    /** Writes the notices back (replacing the stored rows with the same id). */
    public void insertAll(List<IMMessage> messages) {
        dao(IMMessage.class).insertOrReplaceInTx(messages);
    }
}
