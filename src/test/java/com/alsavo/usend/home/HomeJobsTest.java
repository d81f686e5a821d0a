/*
 * Robolectric tests that drive HomeAty and the screens it opens through AppRun, against the local
 * API server AppRun starts, and check what each screen shows or starts. The app reads the device
 * location from the usend.location property, so tests that move the user set it and restore
 * AppRun.FIX in a finally block, keeping later tests in the same JVM at the default spot. Replies
 * arrive off the main thread, so each check on server data waits through AppRun.waitFor, which
 * runs the main looper until the condition holds or ten seconds pass. Screens are never opened by
 * Robolectric itself: each click's Intent is taken from AppRun.click and launched by hand.
 */
package com.alsavo.usend.home;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alsavo.cropproduct.alsavo_frame.util.PreferencesUtils;
import com.alsavo.usend.AppRun;
import com.alsavo.usend.R;
import com.alsavo.usend.login.LoginAty;
import com.alsavo.usend.login.SleCityAty;
import com.alsavo.usend.mine.MemberAty;
import com.alsavo.usend.mine.MyWalletAty;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ProxySelector;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static com.alsavo.usend.AppRun.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen's jobs (locate, city, notices, drawer, customer service) and messages. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    /**
     * Same "latitude,longitude,city" form as AppRun.FIX; the test below expects its city to be
     * reported as not served.
     */
    private static final String LHASA = "29.6578,91.1175,拉萨市";

    /**
     * Needs an exact match of the whole text; the expected text doubles as the timeout message.
     */
    static void waitText(final TextView view, final String text) throws Exception {
        AppRun.waitFor(text, () -> text.equals(view.getText().toString()));
    }

    /**
     * Gives null when the click started nothing, so the result can be passed straight to
     * assertEquals or assertNull.
     */
    static String className(Intent intent) {
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** The texts of all windows now shown (screens and popups). */
    private static List<String> popupTexts() {
        // Popups and dialogs live in their own windows outside the activity's decor view, so every
        // root view registered with the window manager is read; AppRun.texts keeps only visible,
        // non-blank texts.
        List<String> out = new ArrayList<>();
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            out.addAll(AppRun.texts(windows.getRootView(name)));
        }
        return out;
    }

    /**
     * isShown passes over a view with this id that is hidden, or under a hidden parent, in another
     * window; the first shown one wins, null if none.
     */
    private static View popupView(int id) {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            View found = windows.getRootView(name).findViewById(id);
            if (found != null && found.isShown()) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void locateShowsCityPlaceAndCouriersThenDragAndLocateAgain() throws Exception {
        HomeAty home = AppRun.homeLoggedIn();
        TextView address = home.findViewById(R.id.tv_address);
        TextView number = home.findViewById(R.id.tv_number);
        // Address and courier count come from separate replies, so each is awaited on its own.
        waitText(address, "人民广场");
        waitText(number, "2");
        assertEquals("上海市", ((TextView) home.findViewById(R.id.tv_home_choose_address)).getText().toString());
        // The city id is stored only once the position reply is handled, after the labels may
        // already show.
        AppRun.waitFor("Index/position", () -> "1".equals(PreferencesUtils.getString(home, "city_id", "")));
        assertEquals(View.VISIBLE, home.findViewById(R.id.layout_tab).getVisibility());

        // The user drags the map to the Bund: 王师傅 (103) is within 1000 m there.
        home.mMapView.getMap().setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(31.2400, 121.4900)));
        // Moving the map sends the new centre through the same lookup, so both labels change
        // without a tap.
        waitText(address, "外滩");
        waitText(number, "1");
        // Out at sea nothing is known within 10 km: the toast, and the address stays.
        home.mMapView.getMap().setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(31.0, 123.0)));
        // With nothing found the toast is the only sign the lookup finished, so the address is
        // checked after it.
        AppRun.waitFor("the not-found toast", () -> "抱歉，未能找到结果".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("外滩", address.getText().toString());
        // A spot with an address but no place around it (no courier either): the address stays.
        home.mMapView.getMap().setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(31.2100, 121.4200)));
        // The count dropping to 0 shows the lookup for this spot has finished before the unchanged
        // address is checked.
        waitText(number, "0");
        assertEquals("外滩", address.getText().toString());

        // Locating again reads usend.location, still AppRun.FIX, so both labels return to their
        // first values.
        home.findViewById(R.id.img_location).performClick();
        waitText(address, "人民广场");
        waitText(number, "2");

        // 收藏地址 takes the location listener; back home, the user has walked to 云南南路 and locates.
        CollectAddressAty saved = AppRun.launch(CollectAddressAty.class, click(home.findViewById(R.id.tv_collect_address)));
        final ListView rows = saved.findViewById(R.id.lv_address);
        // An adapter is set only once the saved-address reply is handled, so the screen is fully
        // running before it is closed.
        AppRun.waitFor("the saved addresses", () -> rows.getAdapter() != null);
        saved.finish();
        // Set inside the try so the finally restores AppRun.FIX even when the wait below times
        // out.
        System.setProperty("usend.location", "31.2292,121.4801,上海市");
        try {
            home.findViewById(R.id.img_location).performClick();
            waitText(address, "云南南路美食街");
        } finally {
            System.setProperty("usend.location", AppRun.FIX);
        }
    }

    @Test
    public void cityNotServedShowsPopupThenChosenCityIsLocatedAndServed() throws Exception {
        // Set before the server and login start, so the very first locate already lands in the
        // unserved city.
        System.setProperty("usend.location", LHASA);
        try {
            // logged in before any HomeAty runs, so that one home screen shows the popup
            AppRun.startServer(0);
            AppRun.logInSeeded();
            HomeAty home = AppRun.homeAfterLogIn();
            // The popup is its own window, so it is found through popupTexts rather than the home
            // layout.
            AppRun.waitFor("the not-served popup", () -> popupTexts().contains("当前城市暂未开通服务，敬请期待"));
            // The order tabs stay hidden while the located city is not served.
            assertEquals(View.GONE, home.findViewById(R.id.layout_tab).getVisibility());
            popupView(R.id.tv_done).performClick();
            // Dismissal is posted to the main looper, so it is run before checking that the popup
            // is gone.
            AppRun.idle();
            assertFalse(popupTexts().contains("当前城市暂未开通服务，敬请期待"));

            // The city label starts SleCityAty with the located city as the "city" extra.
            Intent pick = click(home.findViewById(R.id.tv_home_choose_address));
            assertEquals(SleCityAty.class.getName(), className(pick));
            assertEquals("拉萨市", pick.getStringExtra("city"));
            SleCityAty cities = AppRun.launch(SleCityAty.class, pick);
            final RecyclerView grid = cities.findViewById(R.id.rv_choice_city);
            // Two cities are expected in the list; the cell lookup below depends on the adapter
            // holding them.
            AppRun.waitFor("the city list", () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 2);
            // cityCell lays the grid out at 480 by 800 first, since the grid has no children
            // before a layout pass.
            AppRun.cityCell(cities, "杭州市").performClick();
            assertTrue(cities.isFinishing());
            // Activities launched separately are not linked, so the chosen city's result is handed
            // back to home by hand with the request Intent it answers.
            shadowOf(home).receiveResult(pick, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());

            TextView label = home.findViewById(R.id.tv_home_choose_address);
            assertEquals("杭州市", label.getText().toString());
            waitText(home.findViewById(R.id.tv_address), "杭州市人民政府");
            // The tabs reappear only after the position reply for the new city, which also stores
            // its id.
            AppRun.waitFor("Index/position for 杭州市", () -> home.findViewById(R.id.layout_tab).getVisibility() == View.VISIBLE);
            assertEquals("2", PreferencesUtils.getString(home, "city_id", ""));
        } finally {
            System.setProperty("usend.location", AppRun.FIX);
        }
    }

    @Test
    public void noticesShowMarqueeAndPopupThatOpensTheNotice() throws Exception {
        // Notices need no login, so the app is started logged out.
        HomeAty home = AppRun.startApp();
        final TextView marquee = home.findViewById(R.id.tv_notification);
        waitText(marquee, "雨天配送费上调2元，请耐心等待配送员，注意出行安全。");
        assertEquals(View.VISIBLE, marquee.getVisibility());
        final ImageView pop = home.findViewById(R.id.img_popMsg);
        assertEquals(View.VISIBLE, pop.getVisibility());
        // The picture loads asynchronously after the popup is made visible.
        AppRun.waitFor("the notice's picture", () -> pop.getDrawable() != null);
        assertEquals(View.VISIBLE, home.findViewById(R.id.img_close).getVisibility());

        // Tapping the picture both hides it and opens the notice in WebViewAty.
        Intent notice = click(pop);
        assertEquals(View.GONE, pop.getVisibility());
        assertEquals(WebViewAty.class.getName(), className(notice));
        WebViewAty web = AppRun.launch(WebViewAty.class, notice);
        waitText(web.findViewById(R.id.tv_title), "新用户福利");
        WebView page = web.findViewById(R.id.wv_content);
        // The page body is loaded as data with a base URL, so its HTML is read from the last such
        // call.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("新用户注册即送5元红包"));
    }

    @Test
    public void drawerOpensLoginWhenLoggedOutAndEachScreenWhenLoggedIn() throws Exception {
        HomeAty home = AppRun.startApp();
        assertEquals("登录/注册", ((TextView) home.findViewById(R.id.im_username)).getText().toString());
        int[] entries = {R.id.tv_order, R.id.tv_wallet, R.id.tv_collect_address, R.id.tv_black_list,
                R.id.tv_search_gps, R.id.tv_tjjl, R.id.tv_setting, R.id.layout_call, R.id.im_msg,
                R.id.im_username, R.id.tv_home_choose_address, R.id.tv_bought, R.id.tv_send};
        // The resource name is the assertion message, so a failure names the entry that did not
        // lead to LoginAty.
        for (int id : entries) {
            assertEquals(home.getResources().getResourceEntryName(id), LoginAty.class.getName(),
                    className(click(home.findViewById(id))));
        }

        // A second HomeAty is launched logged in; the first one is left as it was.
        home = AppRun.homeLoggedIn();
        assertEquals("小明", ((TextView) home.findViewById(R.id.im_username)).getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.rel_level).getVisibility());
        Object[][] screens = {{R.id.tv_order, OrderAty.class}, {R.id.tv_wallet, MyWalletAty.class},
                {R.id.rel_level, MemberAty.class}, {R.id.tv_setting, SettingAty.class},
                {R.id.tv_black_list, BlackListAty.class}, {R.id.tv_collect_address, CollectAddressAty.class},
                {R.id.tv_search_gps, SearchGpsAty.class}, {R.id.tv_tjjl, RecommendAty.class}};
        for (Object[] screen : screens) {
            Intent started = click(home.findViewById((Integer) screen[0]));
            assertEquals(((Class<?>) screen[1]).getName(), className(started));
        }
        Intent saved = click(home.findViewById(R.id.tv_collect_address));
        // The drawer entry opens the saved addresses with type "1".
        assertEquals("1", saved.getStringExtra("type"));
    }

    @Test
    public void callCustomerServiceDialsTheNumber() throws Exception {
        HomeAty home = AppRun.homeLoggedIn();
        // Customer service shows a dialog rather than starting a screen, so click returns null.
        assertNull(click(home.findViewById(R.id.layout_call)));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("客服电话:400-820-1234",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        Intent dial = click(((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-820-1234", dial.getDataString());
    }

    @Test
    public void messagesPageOnScrollAndOpenInWebView() throws Exception {
        HomeAty home = AppRun.homeLoggedIn();
        Intent open = click(home.findViewById(R.id.im_msg));
        assertEquals(MessageListAty.class.getName(), className(open));
        MessageListAty messages = AppRun.launch(MessageListAty.class, open);
        final RecyclerView list = messages.findViewById(R.id.rv_messagelist);
        AppRun.waitFor("the first page", () -> list.getAdapter().getItemCount() == 10);
        // An extra looper run lets the list lay out its rows before getChildAt reads them.
        AppRun.idle();
        assertEquals(10, list.getAdapter().getItemCount());
        TextView firstTitle = list.getChildAt(0).findViewById(R.id.tv_title);
        assertEquals("会员月度红包已发放", firstTitle.getText().toString());
        assertEquals("本月会员红包已发放到您的账户，请在我的钱包中查看。",
                ((TextView) list.getChildAt(0).findViewById(R.id.tv_content)).getText().toString());

        Intent read = click(list.getChildAt(0).findViewById(R.id.tv_show));
        assertEquals(WebViewAty.class.getName(), className(read));
        WebViewAty web = AppRun.launch(WebViewAty.class, read);
        final WebView page = web.findViewById(R.id.wv_content);
        AppRun.waitFor("Message/msgInfo", () -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        assertEquals("会员月度红包已发放", ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("本月会员红包已发放到您的账户"));
        // The message page is expected to show its HTML with JavaScript turned off.
        assertFalse(page.getSettings().getJavaScriptEnabled());

        messages.findViewById(R.id.tv_right).performClick();
        assertEquals("客服电话:400-820-1234", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.message)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        // One page at a time, however often the list is scrolled at the bottom, and none after an
        // empty page.
        ProxySelector proxies = ProxySelector.getDefault();
        // Counting starts after the first page, so only requests made by scrolling are counted.
        AtomicInteger asked = AppRun.countRequests(proxies, "Message/msgList", null);
        try {
            // Reaching the bottom and nudging up and down there repeats the scroll events while
            // the second page is in flight; one request must result.
            list.scrollBy(0, 100000);
            list.scrollBy(0, -1);
            list.scrollBy(0, 1);
            // The second page adds 2 rows, 10 + 2 = 12.
            AppRun.waitFor("the second page", () -> list.getAdapter().getItemCount() == 12);
            list.scrollBy(0, 100000);
            // The third page is asked for, and its reply is expected empty.
            AppRun.waitFor("the third page asked for", () -> asked.get() >= 2);
            // 25 rounds of 20 ms give the empty reply about half a second to arrive and be
            // handled.
            for (int i = 0; i < 25; i++) {
                AppRun.idle();
                Thread.sleep(20);
            }
            list.scrollBy(0, -1);
            list.scrollBy(0, 1);
            AppRun.idle();
            assertEquals(12, list.getAdapter().getItemCount());
            // Exactly 2 requests: one for the second page and one for the empty third, none after
            // it.
            assertEquals(2, asked.get());
        } finally {
            // Restored so later tests in this JVM are not counted or slowed by the wrapping
            // selector.
            ProxySelector.setDefault(proxies);
        }
    }
}
