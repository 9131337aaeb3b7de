package com.pelmetro.usertrack;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Recorded events, one JSON object a line. New events wait in memory until flush (or until
 * MAX_BUFFER of them wait) and are then appended to a file in the app's files folder, where they
 * stay until an upload has been accepted.
 */
public class EventStore {
    private static final String TAG = "FUT::EventStore";
    private static final int MAX_BUFFER = 20;
    private static EventStore instance;

    private final Context context;
    private final File file;
    private final List<String> buffer = new ArrayList<>();

    private EventStore(Context context) {
        this.context = context;
        file = new File(context.getFilesDir(), "fut_events");
    }

    public static synchronized EventStore get(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new EventStore(app);
        }
        return instance;
    }

    public synchronized void add(String event) {
        buffer.add(event);
        if (buffer.size() >= MAX_BUFFER) {
            flush();
        }
    }

    /** Writes the waiting events to the file; on a write failure they stay waiting. */
    public synchronized void flush() {
        if (buffer.isEmpty()) {
            return;
        }
        try (Writer w = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
            for (String e : buffer) {
                w.write(e);
                w.write('\n');
            }
            buffer.clear();
        } catch (IOException e) {
            Log.w(TAG, "flush failed", e);
        }
    }

    /** All stored events, oldest first, after a flush. */
    public synchronized List<String> stored() {
        flush();
        List<String> lines = new ArrayList<>();
        if (!file.exists()) {
            return lines;
        }
        try (BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            for (String line; (line = r.readLine()) != null; ) {
                if (!line.isEmpty()) {
                    lines.add(line);
                }
            }
        } catch (IOException e) {
            Log.w(TAG, "read failed", e);
        }
        return lines;
    }

    /** Drops the oldest count stored events (the ones an upload sent). */
    public synchronized void remove(int count) {
        List<String> lines = stored();
        List<String> rest = lines.subList(Math.min(count, lines.size()), lines.size());
        try (Writer w = new OutputStreamWriter(new FileOutputStream(file, false), StandardCharsets.UTF_8)) {
            for (String e : rest) {
                w.write(e);
                w.write('\n');
            }
        } catch (IOException e) {
            Log.w(TAG, "remove failed", e);
        }
    }
}
