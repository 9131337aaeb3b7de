/*
 * Builds ApmRecord entries for launch, lag and ANR events and persists lists of them as JSON. Each
 * factory stamps a record with its type, the tag "trace" and a fresh random session id, and turns
 * times into formatted strings. loadRecords and saveRecords share one SharedPreferences name and
 * key, and Gson reads the stored array back as a List of ApmRecord through ListParameterizedType.
 * toJson produces a separate wrapped form for output rather than storage.
 */
package com.solvivo.app.apm;

import android.content.Context;

import com.google.gson.Gson;
import com.solvivo.app.apm.model.ApmRecord;
import com.solvivo.app.apm.b.ApmRecordList;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class ApmRecordUtils {

    /**
     * Duration is kept as a plain number string, while both times go through formatTime.
     */
    public static ApmRecord createLaunchRecord(long launchDuration, long startTime, long endTime) {
        ApmRecord apmRecord = new ApmRecord();
        apmRecord.launchDuration = String.valueOf(launchDuration);
        apmRecord.startTime = formatTime(startTime);
        apmRecord.endTime = formatTime(endTime);
        apmRecord.sessonid = UUID.randomUUID().toString();
        apmRecord.type = "LaunchTime";
        apmRecord.tag = "trace";
        return apmRecord;
    }

    /**
     * The timestamp is taken when the record is built, not passed in; isInFrameDraw becomes "1" or
     * "0".
     */
    public static ApmRecord createLagRecord(String activityName, long dropFrame, boolean isInFrameDraw, long averageFps) {
        ApmRecord apmRecord = new ApmRecord();
        apmRecord.timeStamp = formatTime(System.currentTimeMillis());
        apmRecord.page = activityName;
        apmRecord.dropFrame = String.valueOf(dropFrame);
        apmRecord.averageFps = String.valueOf(averageFps);
        apmRecord.isInFrameDraw = isInFrameDraw ? "1" : "0";
        apmRecord.sessonid = UUID.randomUUID().toString();
        apmRecord.type = "APMLag";
        apmRecord.tag = "trace";
        return apmRecord;
    }

    public static ApmRecord createAnrRecord(String page) {
        ApmRecord apmRecord = new ApmRecord();
        apmRecord.timeStamp = formatTime(System.currentTimeMillis());
        apmRecord.page = page;
        apmRecord.sessonid = UUID.randomUUID().toString();
        apmRecord.type = "ANR";
        apmRecord.tag = "trace";
        return apmRecord;
    }

    public static ArrayList<ApmRecord> loadRecords(Context context) {
        // When nothing was saved the helper returns an empty string, which Gson reads as null, so
        // callers can get null instead of an empty list.
        String detailStr = new SharedPrefsHelper(context).get("ApmShareName","ApmShareKey");
        // Passing a List of ApmRecord type makes Gson build ApmRecord elements instead of generic
        // maps.
        ListParameterizedType type = new ListParameterizedType(ApmRecord.class);
        return new Gson().fromJson(detailStr, type);
    }

    public static void saveRecords(Context context, ArrayList<ApmRecord> recordList) {
        if (recordList == null) return;
        String recordListStr = new Gson().toJson(recordList);
        new SharedPrefsHelper(context).put("ApmShareName","ApmShareKey",recordListStr);
    }

    public static String toJson(ArrayList<ApmRecord> recordList) {
        // A null list gives null; otherwise the list is wrapped in ApmRecordList under its item
        // field before serialising.
        if (recordList == null) return null;
        ApmRecordList list = new ApmRecordList();
        list.item = recordList;
        return new Gson().toJson(list);
    }

    public static String formatTime(long timeStamp) {
        Date date = new Date(timeStamp);
        // A new formatter per call, since SimpleDateFormat instances are not thread-safe; output
        // has millisecond precision in the device's default time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
        return simpleDateFormat.format(date);
    }

    /**
     * Minimal ParameterizedType describing List of the given element class; owner type is null
     * because List is a top-level type.
     */
    public static class ListParameterizedType implements ParameterizedType {
        Class Class;

        public ListParameterizedType(Class Class) {
            this.Class = Class;
        }

        @Override
        public Type[] getActualTypeArguments() {
            return new Type[]{Class};
        }

        @Override
        public Type getRawType() {
            return List.class;
        }

        @Override
        public Type getOwnerType() {
            return null;
        }
    }

}
