package com.ru.olmaths;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.ru.olmaths.helpers.HelperMethods;

import org.junit.Test;

public class StartTest extends AppTestCase {

    @Test
    public void onlineStartStoresSwitchesAndOpensHome() throws Exception {
        server.data.getJSONObject("settings").put("isEnableRateUsMessage", 1);
        launch(SplashActivity.class, new Intent().putExtra("requestId", "3").putExtra("title", "Hi").putExtra("message", "News"));
        Intent next = nextStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("requestId", 0));
        assertEquals("News", next.getStringExtra("message"));
        assertEquals(1, HelperMethods.isEnableDailyQuiz);
        assertEquals(1, HelperMethods.isEnableRateUsMessage);
        assertEquals(1, HelperMethods.isEnableAddQuiz);
    }
}
