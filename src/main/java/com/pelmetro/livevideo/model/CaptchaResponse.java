/*
 * Carries the login passport; toString gives its return_result, or an empty string when the
 * passport or its common part is null.
 */
package com.pelmetro.livevideo.model;

import java.io.Serializable;

/** Answer of livelogin.jsp appSendMobileCode. */
public class CaptchaResponse implements Serializable {
    public LoginResponse.Passport solvivo_passport;

    @Override
    public String toString() {
        return solvivo_passport == null || solvivo_passport.common == null ? "" : solvivo_passport.common.return_result;
    }
}
