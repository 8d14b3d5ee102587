package com.galbevio.ykt.ui;

import com.galbevio.ykt.AppTestBase;
import com.galbevio.ykt.R;
import com.galbevio.ykt.authenticator.GalbevioLoginManager;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LoginTest extends AppTestBase {
    @Test
    public void passwordLogin() throws Exception {
        login("13800000001", "123456");
        assertEquals(text(R.string.login_ok), toast());
        assertTrue(GalbevioLoginManager.getInstance().isLogin());
    }
}
