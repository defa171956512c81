package com.zensato.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.zensato.app.ui.HomeActivity;
import com.zensato.app.ui.LoginActivity;
import com.zensato.app.ui.SplashActivity;

import org.junit.Test;

public class SessionJobsTest extends AppTestBase {

    @Test
    public void startOpensLoginWithoutSessionAndHomeWithOne() throws Exception {
        assertTrue(follow(launch(SplashActivity.class)) instanceof LoginActivity);
        login(AHMAD);
        assertTrue(follow(launch(SplashActivity.class)) instanceof HomeActivity);
    }
}
