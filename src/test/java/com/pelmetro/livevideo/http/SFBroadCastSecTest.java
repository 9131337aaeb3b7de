/*
 * Checks that the code SFBroadCastSec produces for a query string passes the server's
 * RequestSignature check when sent as wirelesscode alongside the same parameters.
 */
package com.pelmetro.livevideo.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalnelia.standin.RequestSignature;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

/** libSFBroadCastSec (stand-in) loaded through the app's class signs what HttpClient2.buildQuery hands it. */
public class SFBroadCastSecTest {

    @Test
    public void signatureIsAcceptedByServer() {
        SFBroadCastSec.setMessage(null);
        String code = SFBroadCastSec.getSecNew("liveid=42&messagename=getLiveInfo");
        // getSec and getSecNew must give the same code for the same query, so either can sign a
        // request.
        assertEquals(code, SFBroadCastSec.getSec("liveid=42&messagename=getLiveInfo"));

        // The server sees the query as separate parameters, with the code under wirelesscode.
        Map<String, String> received = new HashMap<>();
        received.put("messagename", "getLiveInfo");
        received.put("liveid", "42");
        received.put("wirelesscode", code);
        assertTrue(RequestSignature.check(received));
    }
}
