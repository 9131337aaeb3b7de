package com.pelmetro.livevideo.model;

import java.io.Serializable;

/** Answer of livelogin.jsp appLoginInterface / appValidMobileBind: {solvivo_passport:{common:{...}}}. */
public class LoginResponse implements Serializable {
    public Passport solvivo_passport;

    public static class Passport implements Serializable {
        public Common common;
    }

    /** The logged-in anchor; saved field by field in the "zb_login_user_info" preferences. */
    public static class Common implements Serializable {
        public String return_result;
        public String error_reason;
        public String userid;
        public String username;
        public String password;
        public String nickname;
        public String sfut_cookie;
    }
}
