package com.zalnelia.app.base.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalnelia.standin.RequestSignature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/**
 * libZalneLiaSec (stand-in) loaded through the app's class signs the query text HttpUtils builds,
 * and the stand-in servers accept that wirelesscode.
 */
@RunWith(RobolectricTestRunner.class) // loads the library in the same (sandbox) class loader as the app's other tests
public class ZalneLiaSecTest {

    @Test
    public void signatureOfSortedQueryIsAcceptedByServer() {
        ZalneLiaSec.setMessage(null, "860000000000001");
        // HttpUtils.buildQueryString: sorted keys, empty values dropped, values URL-encoded.
        String code = ZalneLiaSec.getSec("city=%E5%8C%97%E4%BA%AC&messagename=city_getCityList&page=1");
        assertEquals(code, ZalneLiaSec.getSecNew("city=%E5%8C%97%E4%BA%AC&messagename=city_getCityList&page=1"));

        Map<String, String> received = new HashMap<>();
        received.put("page", "1");
        received.put("messagename", "city_getCityList");
        received.put("city", "北京");
        received.put("keyword", "");
        received.put("wirelesscode", code);
        assertTrue(RequestSignature.check(received));

        received.put("page", "2");
        assertFalse(RequestSignature.check(received));
        received.remove("wirelesscode");
        assertFalse(RequestSignature.check(received));
    }
}
