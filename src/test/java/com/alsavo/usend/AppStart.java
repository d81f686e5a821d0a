package com.alsavo.usend;

import com.alsavo.usend.home.HomeAty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * The README's start command: starts the API server stand-in (port from the setting api.port),
 * then the app as a phone does (MyApplication, then the launcher HomeAty), waits for the first
 * replies, prints the screen's visible texts and saves a PNG of it under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        AppRun.startServer(Integer.parseInt(System.getProperty("api.port", "0")));
        final HomeAty home = AppRun.launch(HomeAty.class, null);
        final android.widget.TextView number = home.findViewById(R.id.tv_number);
        AppRun.waitFor("the couriers nearby", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return number.getText().length() > 0;
            }
        });
        for (String text : AppRun.texts(home.getWindow().getDecorView())) {
            System.out.println(text);
        }
        System.out.println("-- the drawer (the menu button slides it in):");
        android.view.ViewGroup drawer = home.findViewById(R.id.drawer_layout);
        android.view.ViewGroup menu = (android.view.ViewGroup) drawer.getChildAt(drawer.getChildCount() - 1);
        for (int i = 0; i < menu.getChildCount(); i++) {
            for (String text : AppRun.texts(menu.getChildAt(i))) {
                System.out.println(text);
            }
        }
        File png = AppRun.screenshot(home, "home");
        System.out.println("screen saved to " + png.getPath());
    }
}
