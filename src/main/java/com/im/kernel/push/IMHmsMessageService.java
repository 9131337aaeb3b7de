/*
 * Receives refreshed tokens from HmsMessageService and stores each non-empty one through
 * IMCore.setPushtoken.
 */
package com.im.kernel.push;

import com.huawei.hms.push.HmsMessageService;
import com.im.core.api.IMCore;
import com.im.core.utils.IMStringUtils;

public class IMHmsMessageService extends HmsMessageService {
    @Override
    public void onNewToken(String token) {
        if (!IMStringUtils.isNullOrEmpty(token)) {
            IMCore.setPushtoken(token);
        }
    }
}
