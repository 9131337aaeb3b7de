/*
 * Saves a login user through BaseApplication, drops the cached static copy, and checks that
 * getLoginUser rebuilds the same userid, nickname and cookie from storage.
 */
package com.zalnelia.app.base.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zalnelia.app.base.model.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The logged-in user outlives the process: it is kept in preferences and read back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class BaseApplicationTest {

    @Test
    public void savedUserIsReadBack() {
        // A fresh test process has nothing stored yet, so the first read is null.
        assertNull(BaseApplication.getInstance().getLoginUser());

        UserInfo user = new UserInfo();
        user.userid = "1001";
        user.username = "zl_1001";
        user.nickname = "小安";
        user.sfut_cookie = "cookie-1001";
        BaseApplication.saveLoginUser(user);
        // Clearing the static field means the next getLoginUser call cannot simply return this
        // object and must go back to storage.
        BaseApplication.loginUser = null; // a new process starts with nothing cached

        UserInfo read = BaseApplication.getInstance().getLoginUser();
        assertEquals("1001", read.userid);
        assertEquals("小安", read.nickname);
        assertEquals("cookie-1001", read.sfut_cookie);
    }
}
