package com.alsavo.usend.order;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alsavo.usend.AppRun;
import com.alsavo.usend.R;
import com.alsavo.usend.entity.AddressList;
import com.alsavo.usend.home.AtWillEatAty;
import com.alsavo.usend.home.BoughtAty;
import com.alsavo.usend.home.ChoiceAddressAty;
import com.alsavo.usend.home.FetchAty;
import com.alsavo.usend.home.HomeAty;
import com.alsavo.usend.home.LuckAty;
import com.alsavo.usend.home.NearbyAty;
import com.alsavo.usend.home.PriceDetailAty;
import com.alsavo.usend.home.SearchAddressAty;
import com.alsavo.usend.home.SupportmesendAty;
import com.alsavo.usend.home.WebViewAty;
import com.alsavo.usend.login.SleCityAty;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.iwgang.countdownview.CountdownView;

import static com.alsavo.usend.AppRun.drainStarted;
import static com.alsavo.usend.AppRun.text;
import static com.alsavo.usend.AppRun.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Placing orders of the five types from HomeAty's order tabs, and picking addresses for them.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaceOrderJobsTest {

    /** The request intent of the screen the last helper opened. */
    static Intent request;

    /** Logs the seeded member in, waits for the fix on the HomeAty the login opens and taps an order tab. */
    static <T extends Activity> T openOrderScreen(int tab, Class<T> type) throws Exception {
        final HomeAty home = AppRun.homeLoggedIn();
        final TextView address = home.findViewById(R.id.tv_address);
        AppRun.waitFor("the fix on HomeAty", () -> address.getText().length() > 0);
        drainStarted();
        home.findViewById(tab).performClick();
        return follow(type);
    }

    /** Launches the screen the app just started, as the phone would, keeping its intent. */
    static <T extends Activity> T follow(Class<T> type) {
        request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue("nothing started, wanted " + type.getSimpleName(), request != null);
        assertEquals(type.getName(), request.getComponent().getClassName());
        return AppRun.launch(type, request);
    }

    /** Hands the finished screen's result back to the caller that started it. */
    static void answer(Activity caller, Intent req, Activity callee) {
        assertTrue(callee.isFinishing());
        shadowOf(caller).receiveResult(req, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
        AppRun.idle();
    }

    /** Opens the address picker from the view, waits for the located address. */
    static ChoiceAddressAty openPicker(Activity caller, int view) throws Exception {
        drainStarted();
        caller.findViewById(view).performClick();
        final ChoiceAddressAty pick = follow(ChoiceAddressAty.class);
        AppRun.waitFor("the located address", () -> text(pick, R.id.tv_address).length() > 0);
        return pick;
    }

    /** Taps a list tab (history/saved) of the picker and waits for its rows. */
    static ListView showTab(ChoiceAddressAty pick, int tab) throws Exception {
        final ListView lv = pick.findViewById(R.id.lv_address);
        final Object before = lv.getAdapter();
        pick.findViewById(tab).performClick();
        AppRun.waitFor("the address rows", () -> lv.getAdapter() != before && lv.getAdapter().getCount() > 0);
        return lv;
    }

    /** Taps row i of a list of CollectAddressAdapter rows. */
    static void tapRow(ListView lv, int i) {
        View row = lv.getAdapter().getView(i, null, lv);
        row.findViewById(R.id.rel_choice_address).performClick();
        AppRun.idle();
    }

    /** Picks the saved address in row i on the picker opened from the view, and confirms it. */
    static void pickSaved(Activity caller, int view, int row) throws Exception {
        ChoiceAddressAty pick = openPicker(caller, view);
        Intent req = request;
        tapRow(showTab(pick, R.id.tv_scdd), row);
        pick.findViewById(R.id.tv_done).performClick();
        answer(caller, req, pick);
    }

    /** Picks the located address on the picker opened from the view, and confirms it. */
    static void pickHere(Activity caller, int view) throws Exception {
        ChoiceAddressAty pick = openPicker(caller, view);
        Intent req = request;
        pick.findViewById(R.id.tv_done).performClick();
        answer(caller, req, pick);
    }

    static void waitCost(final Activity a) throws Exception {
        AppRun.waitFor("the fee", () -> text(a, R.id.tv_cost).matches("\\d+\\.\\d\\d元"));
    }

    /** Picks day/hour/minute rows in the time picker and confirms. */
    static void pickTime(int day, int hour, int minute) {
        Dialog d = ShadowDialog.getLatestDialog();
        int[] rows = {day, hour, minute};
        for (int i = 0; i < 3; i++) {
            ListView lv = d.getWindow().getDecorView().findViewWithTag("options" + (i + 1));
            lv.performItemClick(null, rows[i], rows[i]);
        }
        d.getWindow().getDecorView().findViewWithTag("btnSubmit").performClick();
        AppRun.idle();
    }

    /** A day with the blank hour and a minute is no time: the label is cleared and the order waits for one. */
    static void assertNoTime(Activity a, int day, int minute) throws Exception {
        a.findViewById(R.id.tv_claim_time).performClick();
        pickTime(day, 0, minute);
        assertEquals("", text(a, R.id.tv_claim_time));
        assertIncomplete(a);
    }

    /** The screen destroyed, no receiver of WeChat's pay broadcast is left. */
    static void assertPayReceiverReleased(Activity a) {
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(a);
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent("wx_pay")));
    }

    /** Taps 下单 and waits for the pay popup; returns its view. */
    static View submit(Activity a) throws Exception {
        a.findViewById(R.id.tv_pay).performClick();
        AppRun.waitFor("the pay popup", () -> {
            PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return w != null && w.isShowing() && w.getContentView().findViewById(R.id.cv_time) != null;
        });
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    static String money(double v) {
        return String.format("%.2f", v);
    }

    /** The popup shows the server's order price and the 15-minute countdown. */
    static void assertPayPopup(View pop, String price) {
        assertEquals("¥" + price, text(pop, R.id.tv_price));
        assertEquals("实付 : ¥" + price, text(pop, R.id.tv_total_price));
        long left = ((CountdownView) pop.findViewById(R.id.cv_time)).getRemainTime();
        assertTrue("countdown " + left, left > 14 * 60 * 1000 && left <= 15 * 60 * 1000);
    }

    /** Opens CouponAty from the pay popup, taps the first unused coupon of that amount and hands it back. */
    static void pickCoupon(Activity a, View pop, String money) throws Exception {
        drainStarted();
        pop.findViewById(R.id.lin_cou).performClick();
        com.alsavo.usend.mine.CouponAty coupons = follow(com.alsavo.usend.mine.CouponAty.class);
        Intent req = request;
        final ListView lv = coupons.findViewById(R.id.listview);
        AppRun.waitFor("the unused coupons", () -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
        int i = 0;
        while (!money.equals(text(lv.getAdapter().getView(i, null, lv), R.id.tv_money))) {
            i++;
        }
        lv.performItemClick(null, i, i);
        answer(a, req, coupons);
    }

    static double cost(Activity a) {
        return Double.parseDouble(text(a, R.id.tv_cost).replace("元", ""));
    }

    /** Taps 下单 on a form with a field left empty: the screen's toast, and no order popup. */
    static void assertIncomplete(Activity a) throws Exception {
        a.findViewById(R.id.tv_pay).performClick();
        assertEquals("请补全信息！", ShadowToast.getTextOfLatestToast());
        settle(300);
        PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(w == null || !w.isShowing());
    }

    /** Runs the main looper for a while (for replies the screen shows nothing for). */
    static void settle(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            AppRun.idle();
            Thread.sleep(20);
        }
    }

    /** Binds row i of a RecyclerView's adapter into a fresh holder and returns its view. */
    static View bindRow(RecyclerView rv, int i) {
        RecyclerView.ViewHolder h = rv.getAdapter().createViewHolder(rv, rv.getAdapter().getItemViewType(i));
        rv.getAdapter().bindViewHolder(h, i);
        return h.itemView;
    }

    /** The row of a CollectAddressAdapter list whose detail address (place name) is the name. */
    static int rowOf(ListView lv, String name) {
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (name.equals(((AddressList.DataBean) lv.getAdapter().getItem(i)).getDetail_address())) {
                return i;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void buyForMe() throws Exception {
        final BoughtAty buy = openOrderScreen(R.id.tv_bought, BoughtAty.class);
        final RecyclerView types = buy.findViewById(R.id.rv_choice_goods);
        AppRun.waitFor("the goods types", () -> types.getAdapter() != null);
        // 鲜花 (row 4): the nearby places are searched with it
        bindRow(types, 4).findViewById(R.id.lin_touch).performClick();
        assertIncomplete(buy);
        buy.findViewById(R.id.tv_nearby).performClick();
        final PopupWindow[] nearby = new PopupWindow[1];
        AppRun.waitFor("nearby places", () -> {
            nearby[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            RecyclerView rv = nearby[0] == null ? null : nearby[0].getContentView().findViewById(R.id.rv_rearny);
            return rv != null && rv.getAdapter().getItemCount() > 0;
        });
        RecyclerView rv = nearby[0].getContentView().findViewById(R.id.rv_rearny);
        View place = bindRow(rv, 0);
        assertEquals("花点时间鲜花(人民广场店)", text(place, R.id.tv_s_name));
        place.findViewById(R.id.rel_choice).performClick();
        AppRun.idle();
        assertEquals("花点时间鲜花(人民广场店)", text(buy, R.id.et_deliver_address));
        // receiving: the saved 徐家汇港汇广场 (row 1), its phone fills the phone field
        pickSaved(buy, R.id.tv_choice_addrsss, 1);
        assertEquals("徐家汇港汇广场12楼", text(buy, R.id.et_receiving_address));
        assertEquals("13800000000", text(buy, R.id.et_telphone));
        waitCost(buy);
        buy.findViewById(R.id.layout_choose_time).performClick();
        pickTime(2, 3, 5);
        assertTrue(text(buy, R.id.tv_claim_time), text(buy, R.id.tv_claim_time).endsWith("10时05分"));
        type(buy, R.id.et_require, "买一束康乃馨");
        type(buy, R.id.et_goods_price, "50");
        View pop = submit(buy);
        assertPayPopup(pop, money(cost(buy) + 50));
    }

    @Test
    public void transport() throws Exception {
        final LuckAty luck = openOrderScreen(R.id.tv_luck, LuckAty.class);
        final ViewPager cars = luck.findViewById(R.id.vp_car);
        AppRun.waitFor("the car tabs", () -> cars.getAdapter() != null && cars.getAdapter().getCount() == 4);
        cars.setCurrentItem(1);
        pickHere(luck, R.id.et_address_address);
        pickSaved(luck, R.id.et_receiving_address, 1);
        assertEquals("13800000000", text(luck, R.id.et_receiving_mobile));
        waitCost(luck);
        type(luck, R.id.et_moile, "13700013001");
        assertIncomplete(luck);
        type(luck, R.id.et_require, "搬两箱书");
        assertNoTime(luck, 3, 4);
        luck.findViewById(R.id.tv_claim_time).performClick();
        pickTime(0, 0, 0);
        assertPayPopup(submit(luck), money(cost(luck)));
        assertPayReceiverReleased(luck);
    }

    @Test
    public void fetch() throws Exception {
        final FetchAty fetch = openOrderScreen(R.id.tv_fetch, FetchAty.class);
        final RecyclerView types = fetch.findViewById(R.id.rv_choice_goods);
        AppRun.waitFor("the goods types", () -> types.getAdapter() != null);
        bindRow(types, 3).findViewById(R.id.lin_touch).performClick();
        pickSaved(fetch, R.id.et_address_address, 1);
        assertEquals("13800000000", text(fetch, R.id.et_moile));
        pickHere(fetch, R.id.et_receiving_address);
        waitCost(fetch);
        assertIncomplete(fetch);
        type(fetch, R.id.et_receiving_mobile, "13700013002");
        type(fetch, R.id.et_require, "取一份合同");
        assertNoTime(fetch, 1, 3);
        fetch.findViewById(R.id.tv_claim_time).performClick();
        pickTime(0, 0, 0);
        View pop = submit(fetch);
        assertPayPopup(pop, money(cost(fetch)));
        // a coupon, the sheet closed, the order placed again: its coupon comes off its own total
        String due = "实付 : ¥" + (cost(fetch) - 3);
        pickCoupon(fetch, pop, "3.00");
        assertEquals(due, text(pop, R.id.tv_total_price));
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        View again = submit(fetch);
        pickCoupon(fetch, again, "3.00");
        assertEquals(due, text(again, R.id.tv_total_price));
        assertPayReceiverReleased(fetch);
    }

    @Test
    public void send() throws Exception {
        final SupportmesendAty send = openOrderScreen(R.id.tv_send, SupportmesendAty.class);
        final RecyclerView types = send.findViewById(R.id.rv_choice_goods);
        AppRun.waitFor("the goods types", () -> types.getAdapter() != null);
        pickHere(send, R.id.et_address_address);
        pickSaved(send, R.id.et_receiving_address, 1);
        waitCost(send);
        type(send, R.id.et_moile, "13700013003");
        send.findViewById(R.id.tv_claim_time).performClick();
        pickTime(1, 5, 1);
        type(send, R.id.et_require, "送一把钥匙");
        type(send, R.id.et_receiving_mobile, "");
        assertIncomplete(send);
        type(send, R.id.et_receiving_mobile, "13700013004");
        assertNoTime(send, 2, 2);
        send.findViewById(R.id.tv_claim_time).performClick();
        pickTime(1, 5, 1);
        assertPayPopup(submit(send), money(cost(send)));
        assertPayReceiverReleased(send);
    }

    @Test
    public void food() throws Exception {
        final AtWillEatAty eat = openOrderScreen(R.id.tv_at_will_eat, AtWillEatAty.class);
        drainStarted();
        eat.findViewById(R.id.tv_shop_name).performClick();
        final NearbyAty nearby = follow(NearbyAty.class);
        Intent req = request;
        final RecyclerView rv = nearby.findViewById(R.id.rv_rearny);
        AppRun.waitFor("nearby food", () -> rv.getAdapter().getItemCount() > 0);
        assertEquals("6", text(nearby, R.id.tv_number));
        View shop = bindRow(rv, 0);
        assertEquals("人民广场美食城", text(shop, R.id.tv_s_name));
        shop.findViewById(R.id.rel_choice).performClick();
        answer(eat, req, nearby);
        assertEquals("人民广场美食城", text(eat, R.id.tv_shop_name));
        assertEquals("黄浦区西藏中路218号", text(eat, R.id.et_deliver_address));
        pickSaved(eat, R.id.tv_choice_addrsss, 1);
        waitCost(eat);
        assertIncomplete(eat);
        ((android.widget.CheckBox) eat.findViewById(R.id.cb_goods_price)).setChecked(true);
        type(eat, R.id.et_require, "一份生煎");
        View pop = submit(eat);
        assertPayPopup(pop, money(cost(eat)));
        // a coupon larger than the fee makes it 0, a smaller one then comes off the whole fee
        pickCoupon(eat, pop, "30.00");
        assertEquals("实付 : ¥0.0", text(pop, R.id.tv_total_price));
        pickCoupon(eat, pop, "3.00");
        assertEquals("实付 : ¥" + (cost(eat) - 3), text(pop, R.id.tv_total_price));
        assertPayReceiverReleased(eat);
    }

    @Test
    public void pickAddressOnMapIsKeptAsHistory() throws Exception {
        final SupportmesendAty send = openOrderScreen(R.id.tv_send, SupportmesendAty.class);
        final ChoiceAddressAty pick = openPicker(send, R.id.et_receiving_address);
        Intent req = request;
        final ListView lv = pick.findViewById(R.id.lv_address);
        // a spot with an address but no place around it: the address, and no places listed
        ((MapView) pick.findViewById(R.id.mapView)).getMap()
                .setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(31.2100, 121.4200)));
        AppRun.waitFor("the spot's address", () -> text(pick, R.id.tv_address).contains("虹桥路1号"));
        assertEquals(0, lv.getAdapter().getCount());
        // drag the map to the Bund: its address, and places around it
        ((MapView) pick.findViewById(R.id.mapView)).getMap()
                .setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(31.2400, 121.4900)));
        AppRun.waitFor("the dragged address", () -> text(pick, R.id.tv_address).contains("中山东一路1号"));
        tapRow(lv, rowOf(lv, "东方明珠"));
        assertEquals("东方明珠", text(pick, R.id.tv_addresss));
        type(pick, R.id.et_address, "3号门");
        pick.findViewById(R.id.tv_done).performClick();
        answer(send, req, pick);
        assertEquals("东方明珠3号门", text(send, R.id.et_receiving_address));
        // saved as history: first on the history tab next time
        final ChoiceAddressAty again = openPicker(send, R.id.et_address_address);
        ListView history = showTab(again, R.id.tv_lsjl);
        AddressList.DataBean first = (AddressList.DataBean) history.getAdapter().getItem(0);
        assertEquals("东方明珠", first.getDetail_address());
        assertEquals("3号门", first.getHouse_number());
        rowOf(history, "静安寺");
    }

    @Test
    public void pickAddressBySearchAndInAnotherCity() throws Exception {
        final FetchAty fetch = openOrderScreen(R.id.tv_fetch, FetchAty.class);
        final ChoiceAddressAty pick = openPicker(fetch, R.id.et_address_address);
        Intent pickReq = request;
        drainStarted();
        pick.findViewById(R.id.img_search).performClick();
        final SearchAddressAty search = follow(SearchAddressAty.class);
        Intent req = request;
        // typed a character at a time: the first character's places do not join the word's
        type(search, R.id.et_search, "药");
        type(search, R.id.et_search, "药房");
        final ListView found = search.findViewById(R.id.lv_address);
        AppRun.waitFor("found places", () -> found.getAdapter().getCount() > 0);
        assertEquals(1, found.getAdapter().getCount());
        tapRow(found, rowOf(found, "华氏大药房(南京东路店)"));
        answer(pick, req, search);
        // the map moves to the pick, and its address is shown
        AppRun.waitFor("the found address", () -> text(pick, R.id.tv_address).endsWith("黄浦区南京东路800号"));
        // another city: the map goes to its government, whose address is shown
        drainStarted();
        pick.findViewById(R.id.tv_right).performClick();
        final SleCityAty city = follow(SleCityAty.class);
        req = request;
        AppRun.waitFor("the cities", () -> AppRun.cityCell(city, "杭州市") != null);
        AppRun.cityCell(city, "杭州市").performClick();
        answer(pick, req, city);
        assertEquals("杭州市", text(pick, R.id.tv_right));
        AppRun.waitFor("the Hangzhou address", () -> text(pick, R.id.tv_address).contains("解放东路18号"));
        // a place found there, confirmed before the map has moved to it: its address with its coordinates
        drainStarted();
        pick.findViewById(R.id.img_search).performClick();
        final SearchAddressAty there = follow(SearchAddressAty.class);
        req = request;
        type(there, R.id.et_search, "美食");
        final ListView food = there.findViewById(R.id.lv_address);
        AppRun.waitFor("places there", () -> food.getAdapter().getCount() > 0);
        tapRow(food, rowOf(food, "河坊街美食街"));
        assertTrue(there.isFinishing());
        shadowOf(pick).receiveResult(req, shadowOf(there).getResultCode(), shadowOf(there).getResultIntent());
        pick.findViewById(R.id.tv_done).performClick();
        Intent chosen = shadowOf(pick).getResultIntent();
        assertEquals("上城区河坊街180号", chosen.getStringExtra("address"));
        assertEquals("30.244", chosen.getStringExtra("lat"));
        assertEquals("120.17", chosen.getStringExtra("lng"));
        answer(fetch, pickReq, pick);
        assertFalse(text(fetch, R.id.et_address_address).isEmpty());
    }

    @Test
    public void feeBreakdownAndUsageNotes() throws Exception {
        final FetchAty fetch = openOrderScreen(R.id.tv_fetch, FetchAty.class);
        pickHere(fetch, R.id.et_address_address);
        pickSaved(fetch, R.id.et_receiving_address, 1);
        waitCost(fetch);
        drainStarted();
        fetch.findViewById(R.id.price_detail).performClick();
        PriceDetailAty detail = follow(PriceDetailAty.class);
        assertEquals(text(fetch, R.id.tv_cost), text(detail, R.id.tv_cost));
        assertEquals("3公里", text(detail, R.id.tv_delivery_kilometre));
        assertEquals("9.00元", text(detail, R.id.tv_delivery_cost));
        assertEquals("2.00元", text(detail, R.id.tv_multiple));
        assertTrue(text(detail, R.id.tv_kilometre), text(detail, R.id.tv_kilometre).matches("5\\.\\d+公里"));
        assertEquals("31.1950，121.4370", text(detail, R.id.tv_end));
        drainStarted();
        fetch.findViewById(R.id.tv_right).performClick();
        final WebViewAty notes = follow(WebViewAty.class);
        final WebView web = notes.findViewById(R.id.wv_content);
        AppRun.waitFor("the notes", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertEquals("使用须知", text(notes, R.id.tv_title));
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("15分钟内完成支付"));
    }
}
