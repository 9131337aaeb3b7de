/*
 * Posts one crashreport message on a background thread, printing and swallowing any exception. The
 * task's result is always null, and the pre- and post-execute hooks add no behaviour.
 */
package com.live.viewer.utils;

import android.os.AsyncTask;

import java.util.HashMap;

public class CrashReportTask extends AsyncTask<Void, Void, String> {
    @Override
    protected String doInBackground(Void... params) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("messagename", "crashreport");
        try {
            HttpUtils.post(map, "sf2014.jsp");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
    }
}
