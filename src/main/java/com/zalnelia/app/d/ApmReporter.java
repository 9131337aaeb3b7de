/*
 * Sends a batch of APM records as JSON to the server and clears the "ApmShareName" preferences
 * once the server confirms. Nothing is sent unless GuideActivity.channel is "agreement" and there
 * is at least one record that serializes to non-empty JSON. The request carries the JSON and an
 * encrypted code in a form body, plus the common network params as URL-encoded headers. The call
 * is asynchronous, so upload returns before any reply arrives.
 */
package com.zalnelia.app.d;

import android.content.Context;

import com.zalnelia.app.activity.GuideActivity;
import com.zalnelia.app.base.net.ApiUrls;
import com.zalnelia.app.base.net.HttpUtils;
import com.zalnelia.app.base.net.NetworkConfig;
import com.zalnelia.app.base.util.LogUtils;
import com.zalnelia.app.base.util.PreferenceHelper;
import com.zalnelia.app.base.util.StringUtils2;
import com.pelmetro.usertrack.model.Result;
import com.pelmetro.usertrack.util.PreferenceReader;
import com.solvivo.app.apm.ApmRecordUtils;
import com.solvivo.app.apm.model.ApmRecord;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ApmReporter {

    public static void upload(final Context context, ArrayList<ApmRecord> records) {
        // Only the exact channel "agreement" passes; the empty check adds nothing beyond the
        // equals test.
        if (StringUtils2.isEmpty(GuideActivity.channel) || !"agreement".equals(GuideActivity.channel))	return;
        if (records == null || records.size() < 1)	return;

        String json = ApmRecordUtils.toJson(records);
        if (StringUtils2.isEmpty(json))	return;

        LogUtils.logError("ZalneLiaApm", "json:  " + json);

        // The messagename appears both in the query string and in the params encrypted into
        // wirelesscode.
        String url = ApiUrls.apiBaseUrl + "sfservice.jsp?messagename=tongjiPageOptInfo";

        HashMap<String, String> params = new HashMap<>();
        params.put("messagename", "tongjiPageOptInfo");
        String code = HttpUtils.encryptParams(params);


        // A new client is built on each upload, with 10-second connect and read timeouts.
        OkHttpClient httpClient = new OkHttpClient.Builder().connectTimeout(10L, TimeUnit.SECONDS)
                .readTimeout(10L, TimeUnit.SECONDS).build();

        FormBody body = new FormBody.Builder().add("performance", json)
                .add("wirelesscode", code).build();

        Request.Builder headbuilder = new Request.Builder();

        // 添加公共参数
        for (Map.Entry<String, String> entry : NetworkConfig.getCommonParams().entrySet()) {
            String value = entry.getValue();
            // Entries with a null value get no header at all.
            if (value != null) {
                try {
                    value = URLEncoder.encode(value, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // If encoding throws, the raw value is used as the header.
                headbuilder.addHeader(entry.getKey(), value);
            }
        }

        Request request = headbuilder.url(url).post(body).build();

        // A failed request does nothing, so the preferences stay as they were.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();

                Result r = PreferenceReader.getObject(result, Result.class);

                // Any reply other than result "1", including one that does not parse, leaves the
                // "ApmShareName" preferences untouched.
                if (r != null && "1".equals(r.getResult())) {
                    LogUtils.logError("ZalneLiaApm", "result:  " + r.getResult());
                    // This runs on OkHttp's callback thread and uses the context captured by
                    // upload.
                    PreferenceHelper helper = new PreferenceHelper(context);
                    helper.clearPreferences("ApmShareName");
                }
            }
        });
    }
}
