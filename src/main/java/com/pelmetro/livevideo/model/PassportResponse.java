/*
 * A passport answer whose nested bean holds the return result, the user id and the user name, all
 * as strings.
 */
package com.pelmetro.livevideo.model;

import java.io.Serializable;
import java.util.List;

public class PassportResponse implements Serializable {
    public PassportCommonBean passportCommonBean;

    public static class PassportCommonBean implements Serializable {
        public String returnResult;
        public String userId;
        public String userName;
    }
}
