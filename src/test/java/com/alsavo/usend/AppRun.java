package com.alsavo.usend;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alsavo.usend.base.Config;
import com.alsavo.usend.home.HomeAty;
import com.alsavo.usend.login.LoginAty;
import com.alsavo.usend.login.SleCityAty;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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
        final LoginAty login = launch(LoginAty.class, null);
        login.findViewById(R.id.tv_login_pwd).performClick();
        ((EditText) login.findViewById(R.id.et_pwd_account)).setText(account);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.tv_login).performClick();
        waitFor("the login", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // LoginAty finishes once the login is stored, also when another member was logged in
                return login.isFinishing() && Config.isLogin();
            }
        });
    }

    /** The seeded member of the API server stand-in. */
    public static void logInSeeded() throws Exception {
        logIn("13800000000", "123456");
    }

    /** Starts the app, logs the seeded member in and opens the HomeAty that LoginAty then starts. */
    public static HomeAty homeLoggedIn() throws Exception {
        startApp();
        logInSeeded();
        return homeAfterLogIn();
    }

    /** Opens the HomeAty that LoginAty starts once logged in (it closes every screen first), as the phone would. */
    public static HomeAty homeAfterLogIn() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (HomeAty.class.getName().equals(intent.getComponent().getClassName())) {
                return launch(HomeAty.class, intent);
            }
        }
        throw new AssertionError("the login started no HomeAty");
    }

    /** Drops the screens started so far, so that what a later tap starts is seen alone. */
    public static void drainStarted() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drop what earlier screens started
        }
    }

    /** Clicks the view and returns the screen it started (null if none), as the phone would open it. */
    public static Intent click(View view) {
        drainStarted();
        view.performClick();
        idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Taps the positive button of the latest dialog, which must be showing the message. */
    public static void confirm(String message) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The cell of SleCityAty's city grid showing the name, once the grid has laid it out (null before). */
    public static View cityCell(SleCityAty activity, String name) {
        ViewGroup grid = activity.findViewById(R.id.rv_choice_city);
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView cell = grid.getChildAt(i).findViewById(R.id.tv_city);
            if (cell != null && name.contentEquals(cell.getText())) {
                return cell;
            }
        }
        return null;
    }

    /** Sends a form POST to the API server stand-in (with the member's token header when one is given); the reply. */
    public static String post(String token, String route, String... kv) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://www.api-host.example/index.php/Api/" + route).openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        if (token != null) {
            c.setRequestProperty("token", token);
        }
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = c.getOutputStream();
        out.write(body.toString().getBytes("UTF-8"));
        out.close();
        InputStream in = c.getInputStream();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) != -1; ) {
            buf.write(b, 0, n);
        }
        in.close();
        return buf.toString("UTF-8");
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs at most this many main-looper tasks, for a chain of callbacks that may never end; whether the looper is then idle. */
    public static boolean idleWithin(int tasks) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < tasks && !looper.isIdle(); i++) {
            looper.runOneTask();
        }
        return looper.isIdle();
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

    /**
     * Counts the app's connections to the API route (each asks the JVM's proxy selector) from now
     * on, until the proxies are set back. With a latch, each such request is held until it opens.
     */
    public static AtomicInteger countRequests(final ProxySelector proxies, final String route, final CountDownLatch hold) {
        final AtomicInteger count = new AtomicInteger();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                if (uri.getPath().endsWith(route)) {
                    count.incrementAndGet();
                    try {
                        if (hold != null && !hold.await(10, TimeUnit.SECONDS)) {
                            throw new IllegalStateException("request held too long: " + uri);
                        }
                    } catch (InterruptedException e) {
                        throw new IllegalStateException(e);
                    }
                }
                return proxies.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
                proxies.connectFailed(uri, address, e);
            }
        });
        return count;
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
