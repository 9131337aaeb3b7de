/*
 * Stores expression groups and their expressions in two SQLite tables of a per-user database and
 * answers lookups against them. Each public method first asks getSQLiteDatabase for a connection.
 * When there is none it returns null, an empty collection or nothing, and that holds for the
 * object's whole life if no user name was set at construction. Expressions link to their group
 * only through the packageid column, so reads combine the tables with a second query or a
 * packageid subquery. Local image and gif paths start unset, are filled in by the batch path
 * updates, and are blanked again by clearLocalPath; that is what puts rows back into the two
 * need-download queries. Most public methods are synchronized on this instance, and the private
 * helpers reuse the caller's open database so a batch runs inside one transaction.
 */
package com.im.core.manager.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.im.core.common.ChatInit;
import com.im.core.entity.ExpressionEntity;
import com.im.core.entity.ExpressionGroupEntity;
import com.im.core.utils.IMStringUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 数据库表情相关工具类
 */
public class ExpressionDbManager {

    /**
     * Set once in the constructor and never reassigned, so a user name that becomes available
     * later does not give this instance a database; it stays null and every method behaves as if
     * no data existed.
     */
    private IMDatabaseManager dbManager;

    /**
     * Table names are concatenated straight into the SQL strings below, while every
     * caller-supplied value goes through a ? bind argument.
     */
    private static final String TABLE_EXPRESSION_INFO = "expression";
    private static final String TABLE_EXPRESSION_GROUP = "expression_group";

    /**
     * Reads the current user name only once. Colons in it are replaced with underscores to form
     * the key passed to IMDatabaseManager.getInstance, so "a:b" becomes "a_b".
     */
    public ExpressionDbManager(Context context) {
        if (IMStringUtils.isNullOrEmpty(ChatInit.getImusername())) {
            dbManager = null;
        } else {
            dbManager = IMDatabaseManager.getInstance(context, ChatInit.getImusername().replaceAll(":", "_"));
        }
    }

    /**
     * 插入表情分组
     *
     * @param group
     */
    public synchronized void insertExpressionGroup(ExpressionGroupEntity group) {
        // With no database the group is silently dropped and the caller gets no signal.
        SQLiteDatabase database = getSQLiteDatabase();
        if (database == null) {
            return;
        }
        try {
            // Text columns are only put when non-empty, so an empty field is stored as the
            // column's default rather than as "". The numeric columns are always written. A null
            // group throws inside the try and is only printed.
            ContentValues values = new ContentValues();
            if (!IMStringUtils.isNullOrEmpty(group.packageid)) {
                values.put("packageid", group.packageid);
            }
            if (!IMStringUtils.isNullOrEmpty(group.createtime)) {
                values.put("createtime", group.createtime);
            }
            if (!IMStringUtils.isNullOrEmpty(group.thumbnail)) {
                values.put("thumbnail", group.thumbnail);
            }
            if (!IMStringUtils.isNullOrEmpty(group.thumbnailpath)) {
                values.put("thumbnailpath", group.thumbnailpath);
            }
            if (!IMStringUtils.isNullOrEmpty(group.description)) {
                values.put("description", group.description);
            }
            if (!IMStringUtils.isNullOrEmpty(group.rv)) {
                values.put("rv", group.rv);
            }
            values.put("packagetype", group.packagetype);
            values.put("is_delete", group.is_delete);
            values.put("sort", group.sort);
            // SQLiteDatabase.insert reports a constraint or SQL error by returning -1 rather than
            // throwing, and that result is ignored here.
            database.insert(TABLE_EXPRESSION_GROUP, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 插入表情
     *
     * @param emoji_info
     */
    public synchronized void insertExpressions(final ArrayList<ExpressionEntity> emoji_info) {
        SQLiteDatabase database = getSQLiteDatabase();
        if (database == null) {
            return;
        }
        try {
            // All rows go into one transaction. inserExpression catches its own errors, so a bad
            // row is skipped and the rest still commit. Only an exception from the loop itself,
            // such as a null list, leaves the transaction unmarked so that endTransaction rolls it
            // back.
            database.beginTransaction();
            for (ExpressionEntity entity : emoji_info) {
                inserExpression(database, entity);
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // endTransaction commits if setTransactionSuccessful was reached and rolls back
                // otherwise; it must run even after a failure or the connection stays inside the
                // transaction.
                database.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Nested synchronized calls from insertExpressions are fine because Java monitors are
     * reentrant. It uses the caller's database so its insert joins the caller's transaction. Like
     * the group insert, it leaves empty text fields out, so a row inserted with no imagepath or
     * gifpath holds NULL there and is picked up by the need-download queries.
     */
    private synchronized void inserExpression(SQLiteDatabase database, ExpressionEntity expression) {
        try {
            ContentValues values = new ContentValues();
            if (!IMStringUtils.isNullOrEmpty(expression.packageid)) {
                values.put("packageid", expression.packageid);
            }
            if (!IMStringUtils.isNullOrEmpty(expression.emojiuuid)) {
                values.put("emojiuuid", expression.emojiuuid);
            }
            if (!IMStringUtils.isNullOrEmpty(expression.gifurl)) {
                values.put("gifurl", expression.gifurl);
            }
            if (!IMStringUtils.isNullOrEmpty(expression.gifpath)) {
                values.put("gifpath", expression.gifpath);
            }
            if (!IMStringUtils.isNullOrEmpty(expression.imageurl)) {
                values.put("imageurl", expression.imageurl);
            }
            if (!IMStringUtils.isNullOrEmpty(expression.imagepath)) {
                values.put("imagepath", expression.imagepath);
            }
            if (!IMStringUtils.isNullOrEmpty(expression.description)) {
                values.put("description", expression.description);
            }
            if (!IMStringUtils.isNullOrEmpty(expression.createtime)) {
                values.put("createtime", expression.createtime);
            }
            values.put("sort", expression.sort);
            values.put("width", expression.width);
            values.put("height", expression.height);
            values.put("is_delete", expression.is_delete);
            database.insert(TABLE_EXPRESSION_INFO, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Removes every expression row of one package. It has no catch, so a failure reaches the
     * caller.
     */
    private synchronized void deleteExpressions(SQLiteDatabase database, String packageId) {
        String selection = "packageid=?";
        database.delete(TABLE_EXPRESSION_INFO, selection, new String[]{packageId});
    }

    /**
     * Deletes the group row first and then its expressions as two separate statements outside any
     * transaction. Neither delete is wrapped in a try, so an exception propagates to the caller,
     * and if it comes from the second delete the group is already gone.
     */
    public synchronized void deleteExpressionGroup(String packageId) {
        SQLiteDatabase database = getSQLiteDatabase();
        if (database == null) {
            return;
        }
        String selection = "packageid=?";
        database.delete(TABLE_EXPRESSION_GROUP, selection, new String[]{packageId});
        deleteExpressions(database, packageId);
    }

    /**
     * Returns the rv column of the first group row with this packageid. It returns null when there
     * is no such row, no database, or the query fails.
     */
    public synchronized String getExpressionGroupVersion(String groupId) {
        SQLiteDatabase database = getSQLiteDatabase();
        if (database == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("select rv from " + TABLE_EXPRESSION_GROUP + " where packageid=?", new String[]{groupId});
            if (cursor != null && cursor.moveToFirst()) {
                // Returning from inside the try still runs the finally block, so the cursor is
                // closed on this path too.
                return cursor.getString(cursor.getColumnIndex("rv"));
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Results come back in _id order. On an exception mid-read, the rows read so far are returned
     * rather than an empty list.
     */
    private synchronized ArrayList<ExpressionEntity> getExpressions(SQLiteDatabase database, String groupId) {
        ArrayList<ExpressionEntity> expressions = new ArrayList<ExpressionEntity>();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("select * from " + TABLE_EXPRESSION_INFO + " where packageid=? order by _id", new String[]{groupId});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    expressions.add(readExpression(cursor));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return expressions;
    }

    //已经按 sort 排序了。
    public synchronized ArrayList<ExpressionGroupEntity> getExpressionGroups() {
        // Unlike most list queries here, this one returns null rather than an empty list when
        // there is no database, so callers must null-check it.
        ArrayList<ExpressionGroupEntity> expressionGroups = new ArrayList<>();
        SQLiteDatabase database = getSQLiteDatabase();
        if (database == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("select * from " + TABLE_EXPRESSION_GROUP + " order by sort", new String[]{});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ExpressionGroupEntity group = readExpressionGroup(cursor);
                    // Runs one extra query per group while the outer cursor is still open, so N
                    // groups cost N+1 queries. A group with no expressions gets an empty list, not
                    // null.
                    ArrayList<ExpressionEntity> infos = getExpressions(database, group.packageid);
                    group.emoji_info = infos;
                    expressionGroups.add(group);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return expressionGroups;
    }

    /**
     * 获取所有需要下载的表情
     */
    public synchronized ArrayList<ExpressionEntity> getAllExpressionNeedForDonload() {
        ArrayList<ExpressionEntity> expressions = new ArrayList<>();
        SQLiteDatabase database = getSQLiteDatabase();
        if (database == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            // Both tests are needed. Rows inserted without a path hold NULL, while clearLocalPath
            // writes "", and either one means the image still has to be fetched. Returns null when
            // there is no database.
            cursor = database.rawQuery("select * from " + TABLE_EXPRESSION_INFO + " where imagepath is null or imagepath=''", new String[]{});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ExpressionEntity entity = readExpression(cursor);
                    expressions.add(entity);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return expressions;
    }


    public synchronized ArrayList<ExpressionEntity> getAllExpressionGifNeedForDonload() {
        ArrayList<ExpressionEntity> expressions = new ArrayList<>();
        SQLiteDatabase database = getSQLiteDatabase();
        if (database == null) {
            return expressions;
        }
        Cursor cursor = null;
        try {
            // Picks rows whose gif is still missing and that belong either to a group with
            // packagetype 0 or to package "101", the packageid that inserCustomExpression assigns.
            // This matches clearLocalPath, which blanks gifpath only for packagetype 0 groups.
            cursor = database.rawQuery("select * from " + TABLE_EXPRESSION_INFO +
                    " where (gifpath is null or gifpath='') " +
                    "and ((packageid in (select " +
                    "packageid from  " + TABLE_EXPRESSION_GROUP + " where packagetype = 0)) or packageid='101')" +
                    "", new String[]{});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ExpressionEntity entity = readExpression(cursor);
                    expressions.add(entity);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return expressions;
    }


    /**
     * Matches on emojiuuid alone, so every row with that uuid, in any package, gets the path.
     * Errors are printed and skipped, which leaves the caller's transaction committable.
     */
    private synchronized void updateExpressionFilePath(SQLiteDatabase database, String emojiuuid, String filePath) {
        ContentValues values = new ContentValues();
        values.put("imagepath", filePath);
        String selection = "emojiuuid=?";
        try {
            database.update(TABLE_EXPRESSION_INFO, values, selection, new String[]{emojiuuid});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存表情 【emojiuuid，imagepath】的关系到数据库
     */
    public synchronized void batchUpdateExpressionFilePath(HashMap<String, String> map) {
        SQLiteDatabase database = getSQLiteDatabase();
        if (database == null) {
            return;
        }
        // A null or empty map starts no transaction at all. A null path value in the map sets
        // imagepath to NULL, which makes that row count as needing download again.
        if (map != null && map.size() > 0) {
            try {
                database.beginTransaction();
                // Every update runs in one transaction. Because the helper swallows per-row
                // errors, failed rows are skipped and the rest still commit.
                for (String emojiuuid : map.keySet()) {
                    updateExpressionFilePath(database, emojiuuid, map.get(emojiuuid));
                }
                database.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    database.endTransaction();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 根据emoji的uuid查表情的gif路径
     */
    public synchronized String queryGifPath(String emojiuuid) {
        SQLiteDatabase database = getSQLiteDatabase();
        if (database == null) {
            return null;
        }
        Cursor c = null;
        try {
            // If several rows share the uuid, only the first one SQLite returns is used. The
            // result can also be null when that row's gifpath is NULL.
            c = database.rawQuery("select gifpath from " + TABLE_EXPRESSION_INFO + " where emojiuuid=?",
                    new String[]{emojiuuid});
            if (c != null && c.moveToFirst()) {
                return c.getString(c.getColumnIndex("gifpath"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return null;
    }

    /**
     * 根据描述获取 packagetype 为 1 的表情的本地路径
     */
    public synchronized String getLocalPath(String description) {
        SQLiteDatabase database = getSQLiteDatabase();
        if (database == null) {
            return null;
        }
        String path = null;
        Cursor cursor = null;
        try {
            // Compares the description exactly, brackets included, unlike queryEmojiPath, which
            // strips them. With several matches the first row returned wins, and the path may be
            // null or "" if the image has not been saved yet.
            cursor = database.rawQuery("select imagepath from " + TABLE_EXPRESSION_INFO +
                            " where description=? " +
                            "and packageid in (select packageid from  " + TABLE_EXPRESSION_GROUP + " where packagetype = 1) "
                    , new String[]{description});
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex("imagepath"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return path;
    }

    /**
     * 返回已有本地路径的表情（packagetype 为 1）
     * 查询映射关系 ： <去掉方括号的描述，图片路径>
     */
    public synchronized HashMap<String, String> queryEmojiPath() {
        HashMap<String, String> map = new HashMap<String, String>();
        SQLiteDatabase database = getSQLiteDatabase();
        if (database == null) {
            return map;
        }
        String path = null;
        Cursor cursor = null;
        try {
            // There is no ORDER BY, so when two descriptions collapse to the same key, which path
            // ends up in the map depends on SQLite's row order.
            cursor = database.rawQuery("select imagepath,description from " + TABLE_EXPRESSION_INFO +
                    " where packageid in (select packageid from  " + TABLE_EXPRESSION_GROUP + " where packagetype = 1) ", new String[]{});
            while (cursor.moveToNext()) {
                path = cursor.getString(cursor.getColumnIndex("imagepath"));
                String description = cursor.getString(cursor.getColumnIndex("description"));
                // Rows still lacking a path or a description are left out, so the map only holds
                // entries that can actually be shown.
                if (!IMStringUtils.isNullOrEmpty(path) && !IMStringUtils.isNullOrEmpty(description)) {
                    // Removes every square bracket wherever it appears, not just at the ends. For
                    // example, "[smile]" becomes key "smile" and "[a]b]" becomes "ab".
                    map.put(description.replace("[", "").replace("]", ""), path);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return map;
    }

    /**
     * 保存emoji uuid  表情的gif路径到表情表中
     */
    private synchronized void updateExpressionGifFilePath(SQLiteDatabase database, String emojiuuid, String filePath) {
        ContentValues values = new ContentValues();
        values.put("gifpath", filePath);
        String selection = "emojiuuid=?";
        try {
            database.update(TABLE_EXPRESSION_INFO, values, selection, new String[]{emojiuuid});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 批量保存 表情的uuid和表情的gif路径对应关系
     */
    public synchronized void batchUpdateExpressionGifFilePath(HashMap<String, String> map) {
        SQLiteDatabase database = getSQLiteDatabase();
        if (database == null) {
            return;
        }
        // Mirrors batchUpdateExpressionFilePath. A null or empty map does nothing, each entry is
        // applied inside one transaction, and failed rows are skipped.
        if (map != null && map.size() > 0) {
            try {
                database.beginTransaction();
                for (String emojiuuid : map.keySet()) {
                    updateExpressionGifFilePath(database, emojiuuid, map.get(emojiuuid));
                }
                database.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (database != null) {
                        database.endTransaction();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Has no try/catch, so an SQL error reaches the caller. A packageId that matches no group
     * updates nothing and reports nothing.
     */
    public synchronized void updateExpressionGroupThumbnail(String packageId, String thumbnailpath) {
        SQLiteDatabase database = getSQLiteDatabase();
        if (database == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("thumbnailpath", thumbnailpath);
        String selection = "packageid=?";
        database.update(TABLE_EXPRESSION_GROUP, values, selection, new String[]{packageId});
    }

    /**
     * Maps one cursor row to a new entity. Each field goes through a read helper, so a column that
     * is absent from the result falls back to null or -1 instead of throwing.
     */
    private ExpressionEntity readExpression(Cursor cursor) {
        ExpressionEntity expression = new ExpressionEntity();
        expression.packageid = readString(cursor, "packageid");
        expression.emojiuuid = readString(cursor, "emojiuuid");
        expression.gifurl = readString(cursor, "gifurl");
        expression.gifpath = readString(cursor, "gifpath");
        expression.imageurl = readString(cursor, "imageurl");
        expression.imagepath = readString(cursor, "imagepath");
        expression.description = readString(cursor, "description");
        expression.createtime = readString(cursor, "createtime");
        expression.sort = readLong(cursor, "sort");
        expression.is_delete = readInt(cursor, "is_delete");
        expression.width = readInt(cursor, "width");
        expression.height = readInt(cursor, "height");
        return expression;
    }

    /**
     * Group sort is read as an int, while expression sort uses readLong.
     */
    private ExpressionGroupEntity readExpressionGroup(Cursor cursor) {
        ExpressionGroupEntity group = new ExpressionGroupEntity();
        group.packageid = readString(cursor, "packageid");
        group.createtime = readString(cursor, "createtime");
        group.thumbnail = readString(cursor, "thumbnail");
        group.thumbnailpath = readString(cursor, "thumbnailpath");
        group.description = readString(cursor, "description");
        group.rv = readString(cursor, "rv");
        group.sort = readInt(cursor, "sort");
        group.is_delete = readInt(cursor, "is_delete");
        group.packagetype = readInt(cursor, "packagetype");
        return group;
    }

    /**
     * getColumnIndex returns -1 for an unknown column and the get then throws; the exception is
     * swallowed and the default is returned. The same applies to readInt and readLong with -1.
     */
    private String readString(Cursor cursor, String type) {
        String result = null;
        try {
            result = cursor.getString(cursor.getColumnIndex(type));
        } catch (Exception e) {
        }
        return result;
    }

    private int readInt(Cursor cursor, String type) {
        int result = -1;
        try {
            result = cursor.getInt(cursor.getColumnIndex(type));
        } catch (Exception e) {
        }
        return result;
    }

    private long readLong(Cursor cursor, String type) {
        long result = -1;
        try {
            result = cursor.getLong(cursor.getColumnIndex(type));
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * This method is not synchronized, and its updates have no try/catch, so failures reach the
     * caller. It blanks paths by writing "" rather than NULL, which the need-download queries
     * treat the same.
     */
    public void clearLocalPath() {
        SQLiteDatabase database = getSQLiteDatabase();
        if (database == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("imagepath", "");

        ContentValues values2 = new ContentValues();
        values2.put("gifpath", "");
        // A null where-clause updates every row, so every expression in every package loses its
        // image path.
        database.update(TABLE_EXPRESSION_INFO, values, null, null);

        // The gif path is cleared only for packages whose group has packagetype 0. Gifs of other
        // groups, including package "101", keep their stored path.
        String selection = "packageid in (select packageid from  " + TABLE_EXPRESSION_GROUP + " where packagetype = 0)";
        database.update(TABLE_EXPRESSION_INFO, values2, selection, null);

    }

    //>>==========================================自定义表情 插入/ 查询/ 删除。==================================================


    public synchronized ArrayList<ExpressionEntity> getCustomExpressions() {
        ArrayList<ExpressionEntity> expressionCustomEntities = new ArrayList<>();
        SQLiteDatabase database = getSQLiteDatabase();
        if (database == null) {
            return expressionCustomEntities;
        }
        Cursor cursor = null;
        try {
            // Highest sort first. getCustomExpressionsMap below reads the same rows in ascending
            // order.
            cursor = database.rawQuery("select * from " + TABLE_EXPRESSION_INFO + " where packageid=? order by sort DESC", new String[]{"101"});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ExpressionEntity entity = readExpression(cursor);
                    expressionCustomEntities.add(entity);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return expressionCustomEntities;
    }

    public synchronized HashMap<String, ExpressionEntity> getCustomExpressionsMap() {
        HashMap<String, ExpressionEntity> expressionMap = new HashMap<>();
        SQLiteDatabase database = getSQLiteDatabase();
        if (database == null) {
            return expressionMap;
        }
        Cursor cursor = null;
        try {
            // Read in ascending sort order. When two rows share an emojiuuid, the later one with
            // the higher sort overwrites the earlier, and a null uuid becomes the map's null key.
            cursor = database.rawQuery("select * from " + TABLE_EXPRESSION_INFO + " where packageid=? order by sort", new String[]{"101"});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ExpressionEntity entity = readExpression(cursor);
                    expressionMap.put(entity.emojiuuid, entity);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return expressionMap;
    }

    public synchronized void inserCustomExpression(ExpressionEntity expressionEntity) {
        SQLiteDatabase database = getSQLiteDatabase();
        if (database == null) {
            return;
        }
        if (expressionEntity == null) {
            return;
        }
        // The caller's entity is changed in place: whatever packageid and description it had are
        // replaced before the insert, and the caller sees the new values. Both are non-empty, so
        // their isNullOrEmpty checks below always pass.
        expressionEntity.packageid = "101";
        expressionEntity.description = "动画表情";
        // Nothing checks for an existing row with the same uuid, so callers that want no
        // duplicates must ask isExistCustomExpression first.
        try {
            ContentValues values = new ContentValues();
            if (!IMStringUtils.isNullOrEmpty(expressionEntity.packageid)) {
                values.put("packageid", expressionEntity.packageid);
            }
            if (!IMStringUtils.isNullOrEmpty(expressionEntity.emojiuuid)) {
                values.put("emojiuuid", expressionEntity.emojiuuid);
            }
            if (!IMStringUtils.isNullOrEmpty(expressionEntity.gifurl)) {
                values.put("gifurl", expressionEntity.gifurl);
            }
            if (!IMStringUtils.isNullOrEmpty(expressionEntity.gifpath)) {
                values.put("gifpath", expressionEntity.gifpath);
            }
            if (!IMStringUtils.isNullOrEmpty(expressionEntity.imageurl)) {
                values.put("imageurl", expressionEntity.imageurl);
            }
            if (!IMStringUtils.isNullOrEmpty(expressionEntity.imagepath)) {
                values.put("imagepath", expressionEntity.imagepath);
            }
            if (!IMStringUtils.isNullOrEmpty(expressionEntity.description)) {
                values.put("description", expressionEntity.description);
            }
            if (!IMStringUtils.isNullOrEmpty(expressionEntity.createtime)) {
                values.put("createtime", expressionEntity.createtime);
            }
            values.put("sort", expressionEntity.sort);
            values.put("width", expressionEntity.width);
            values.put("height", expressionEntity.height);
            values.put("is_delete", expressionEntity.is_delete);
            database.insert(TABLE_EXPRESSION_INFO, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 更新自定义动画表情的位置。
     */
    public synchronized void updateCustomExpressionPosition(ArrayList<ExpressionEntity> customExpressionEntities) {
        SQLiteDatabase database = getSQLiteDatabase();
        if (database == null) {
            return;
        }
        // Only sort is written, once per entity, inside one transaction. A null element throws
        // from the helper's values.put, which sits outside its try; the outer catch then skips
        // setTransactionSuccessful, and every update already done in this batch is rolled back.
        if (customExpressionEntities != null && customExpressionEntities.size() > 0) {
            try {
                database.beginTransaction();
                for (ExpressionEntity entity : customExpressionEntities) {
                    updateExpressionPosition(database, entity);
                }
                database.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (database != null) {
                        database.endTransaction();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Passing null makes the helper fetch its own database, so this single update runs outside any
     * transaction.
     */
    public synchronized void updateExpressionPosition(ExpressionEntity expressionEntity) {
        updateExpressionPosition(null, expressionEntity);
    }

    /**
     * Rows are matched by emojiuuid only, so the new sort value applies to every row with that
     * uuid whatever its package. getRecentUsedEmoji orders by this sort column.
     */
    private synchronized void updateExpressionPosition(SQLiteDatabase database, ExpressionEntity expression) {
        if (database == null) {
            database = getSQLiteDatabase();
            if (database == null) {
                return;
            }
        }
        ContentValues values = new ContentValues();
        values.put("sort", expression.sort);
        String selection = "emojiuuid=?";
        try {
            database.update(TABLE_EXPRESSION_INFO, values, selection, new String[]{expression.emojiuuid});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新自定义表情的位置
     */
    public synchronized void updateCustomExpressionPosition(ExpressionEntity expressionEntity) {
        // Same call as updateExpressionPosition(entity). Despite the name, it does not restrict
        // the update to package "101".
        updateExpressionPosition(null, expressionEntity);
    }

    public synchronized void deleteCustomExpressions(final ArrayList<ExpressionEntity> delExpressionEntities) {
        SQLiteDatabase database = getSQLiteDatabase();
        if (database == null) {
            return;
        }
        // Each delete has its own catch, so a null entity or a failing delete is skipped while the
        // others still commit in the same transaction. Rows are matched by emojiuuid in any
        // package.
        if (delExpressionEntities != null && delExpressionEntities.size() > 0) {
            try {
                database.beginTransaction();
                for (ExpressionEntity entity : delExpressionEntities) {
                    try {
                        String selection = "emojiuuid=?";
                        database.delete(TABLE_EXPRESSION_INFO, selection, new String[]{entity.emojiuuid});
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                database.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    database.endTransaction();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Single-row variant for callers that have no open database: a null database is replaced by a
     * fresh one from getSQLiteDatabase, and errors are printed, not thrown.
     */
    private synchronized void deleteCustomExpressions(SQLiteDatabase database, String emojiuuid) {
        if (database == null) {
            database = getSQLiteDatabase();
            if (database == null) {
                return;
            }
        }
        try {
            String selection = "emojiuuid=?";
            database.delete(TABLE_EXPRESSION_INFO, selection, new String[]{emojiuuid});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void deleteCustomExpressions(String emojiuuid) {
        deleteCustomExpressions(null, emojiuuid);
    }

    /**
     * 获取最近使用的表情 最多7个
     */
    public synchronized ArrayList<ExpressionEntity> getRecentUsedEmoji() {
        ArrayList<ExpressionEntity> expressions = new ArrayList<>();
        SQLiteDatabase database = getSQLiteDatabase();
        if (database == null) {
            return expressions;
        }
        Cursor cursor = null;
        try {
            // Takes only rows of packagetype 1 groups with a positive sort, highest first, capped
            // at 7. A row whose sort is 0 or negative never appears, however often it is updated
            // elsewhere.
            cursor = database.rawQuery("select * from " + TABLE_EXPRESSION_INFO + " where packageid in (select packageid from  "+TABLE_EXPRESSION_GROUP+" where packagetype == 1)  and sort>0 " +
                    " order by sort desc limit 7", new String[]{});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    expressions.add(readExpression(cursor));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return expressions;
    }

    /**
     * Not synchronized. It returns true as soon as one row exists for package "101" with this
     * uuid, and false when there is no row, no database, or the query fails.
     */
    public boolean isExistCustomExpression(String emojiUuid) {
        SQLiteDatabase database = getSQLiteDatabase();
        if (database == null) {
            return false;
        }
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("select * from " + TABLE_EXPRESSION_INFO +
                    " where packageid=? and emojiuuid=?", new String[]{"101", emojiUuid});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * This is the single source of connections for the class. A missing manager or an exception
     * from open both come back as null, so callers only need a null check. open() is called on
     * each use rather than once.
     */
    private SQLiteDatabase getSQLiteDatabase() {
        if (dbManager == null) {
            return null;
        }
        try {
            return dbManager.open();
        } catch (Exception e) {
            return null;
        }
    }
}
