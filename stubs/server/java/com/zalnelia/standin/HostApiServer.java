// Stand-in for the host app's own API (sfservice.jsp, base.net.HttpUtils): answers the messagenames of the host's
// base layer, from its own data. Every request must carry a valid "wirelesscode" signature (RequestSignature), else
// it is refused with return_result "-1". Now: "mapbar", the reverse geocoder behind base.manager.LocationHelper
// (X1 = latitude, Y1 = longitude) -> {"result": AddressInfo} of the nearest city it knows.
package com.zalnelia.standin;

import com.google.gson.Gson;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;

public class HostApiServer implements StandInServer.Handler {
    /** name, province, district, latitude, longitude of the city centres it can name. */
    private static final List<String[]> CITIES = Arrays.asList(
            new String[]{"北京市", "北京市", "东城区", "39.9042", "116.4074"},
            new String[]{"上海市", "上海市", "黄浦区", "31.2304", "121.4737"},
            new String[]{"广州市", "广东省", "越秀区", "23.1291", "113.2644"},
            new String[]{"深圳市", "广东省", "福田区", "22.5431", "114.0579"},
            new String[]{"杭州市", "浙江省", "上城区", "30.2741", "120.1551"},
            new String[]{"成都市", "四川省", "锦江区", "30.5728", "104.0668"},
            new String[]{"武汉市", "湖北省", "江岸区", "30.5928", "114.3055"},
            new String[]{"西安市", "陕西省", "新城区", "34.3416", "108.9398"});
    private final Gson gson = new Gson();

    @Override
    public MockResponse handle(Request request) {
        if (!request.path.endsWith("sfservice.jsp") || !"mapbar".equals(request.param("messagename"))) {
            return null;
        }
        if (!RequestSignature.check(request.params)) {
            return StandInServer.json("{\"return_result\":\"-1\",\"error_reason\":\"bad signature\"}");
        }
        Map<String, Object> answer = new HashMap<>();
        try {
            answer.put("result", nearest(Double.parseDouble(request.param("X1")), Double.parseDouble(request.param("Y1"))));
        } catch (NumberFormatException | NullPointerException e) {
            answer.put("result", null);
        }
        return StandInServer.json(gson.toJson(answer));
    }

    private Map<String, String> nearest(double lat, double lon) {
        String[] best = null;
        double bestDistance = Double.MAX_VALUE;
        for (String[] city : CITIES) {
            double dLat = lat - Double.parseDouble(city[3]);
            double dLon = (lon - Double.parseDouble(city[4])) * Math.cos(Math.toRadians(lat));
            double d = dLat * dLat + dLon * dLon;
            if (d < bestDistance) {
                bestDistance = d;
                best = city;
            }
        }
        Map<String, String> address = new HashMap<>();
        address.put("nation", "中国");
        address.put("province", best[1]);
        address.put("city", best[0]);
        address.put("dist", best[2]);
        return address;
    }
}
