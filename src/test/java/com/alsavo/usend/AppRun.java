package com.alsavo.usend;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alsavo.usend.base.Config;
import com.alsavo.usend.home.HomeAty;
import com.alsavo.usend.login.LoginAty;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import server.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as a phone does under Robolectric: the API server stand-in on loopback, the JVM's
 * proxy setting pointing the app's API hosts at it, the location setting, the manifest's
 * permissions granted, and the main looper run until the replies arrive.
 */
public final class AppRun {
    public static final String FIX = "31.2304,121.4737,上海市";
    private static int port = -1;

    private AppRun() {
    }

    /** Starts the API server stand-in once per JVM and points the proxy setting at it. */
    public static synchronized void startServer(int wanted) throws Exception {
        if (System.getProperty("http.proxyPort") == null) {
            port = ApiServer.start(wanted);
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(port));
        }
        if (System.getProperty("usend.location") == null) {
            System.setProperty("usend.location", FIX);
        }
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadow = shadowOf(app);
        shadow.grantPermissions("android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE",
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.READ_CONTACTS", "android.permission.CALL_PHONE");
    }

    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = intent == null ? Robolectric.buildActivity(type)
                : Robolectric.buildActivity(type, intent);
        T activity = controller.setup().get();
        idle();
        return activity;
    }

    /** Starts the server stand-in and the app's launcher screen, as a phone does. */
    public static HomeAty startApp() throws Exception {
        startServer(0);
        return launch(HomeAty.class, null);
    }

    /** Logs in through LoginAty's password tab, as a member types it, and waits for the login. */
    public static void logIn(String account, String password) throws Exception {
        LoginAty login = launch(LoginAty.class, null);
        login.findViewById(R.id.tv_login_pwd).performClick();
        ((EditText) login.findViewById(R.id.et_pwd_account)).setText(account);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.tv_login).performClick();
        waitFor("the login", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Config.isLogin();
            }
        });
    }

    /** The seeded member of the API server stand-in. */
    public static void logInSeeded() throws Exception {
        logIn("13800000000", "123456");
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, or fails after ten seconds. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** The texts of the visible text views under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target", name + ".png");
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        return file;
    }
}
