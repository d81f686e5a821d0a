/*
 * Drives the app's order screens end to end under Robolectric: most tests log a member in, place
 * or reuse orders through the app's own Order API calls, open screens as a user would, and compare
 * what they show with what the server returns. The helpers chain together: call sends one API
 * request and runs the looper until its reply map arrives; list selects a tab, fetches the same
 * page straight from the server and waits until the screen's rows match it; follow and details
 * turn started intents into running activities. Row indices and counts skip the list's header row.
 * Map screens are checked by reading private fields of the map object through reflection.
 */
package com.alsavo.usend.order;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alsavo.cropproduct.alsavo_frame.HttpTool.ApiListener;
import com.alsavo.cropproduct.alsavo_frame.util.JSONUtils;
import com.alsavo.usend.AppRun;
import com.alsavo.usend.R;
import com.alsavo.usend.fragment.OrderFragment;
import com.alsavo.usend.home.CancelOrderAty;
import com.alsavo.usend.home.EvaluateAty;
import com.alsavo.usend.home.HomeAty;
import com.alsavo.usend.home.LogisticsAty;
import com.alsavo.usend.home.LogisticsLineAty;
import com.alsavo.usend.home.MapAty;
import com.alsavo.usend.home.OrderAty;
import com.alsavo.usend.home.OrderDetialsAty;
import com.alsavo.usend.home.SearchGpsAty;
import com.alsavo.usend.home.SearchOrderAty;
import com.alsavo.usend.http.Member;
import com.alsavo.usend.http.Order;
import com.alsavo.usend.mine.CouponAty;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.ProxySelector;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import server.ApiServer;

import static com.alsavo.usend.AppRun.confirm;
import static com.alsavo.usend.AppRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My orders, order details, paying, cancelling, deleting and rating orders, and following
 * the courier, each run from the app's start. Seeded orders relied on (no other job changes them):
 * 1004 (配送中, courier 102) and 1005 (待评价, courier 101, rated here). Everything else uses orders
 * this class places through the app's Order.addOrder, for the seeded member or a member registered
 * here (phones 13700140101, 13700140301).
 */
@RunWith(RobolectricTestRunner.class)
public class MyOrdersJobsTest {

    // ------------------------------------------------------------------ jobs

    /** My orders from the drawer: tabs, first page, next page at the bottom, pull to refresh, rows. */
    @Test
    public void myOrdersTabsPagesAndRows() throws Exception {
        // A newly registered member starts with no orders, so the counts and positions below
        // depend only on the orders this test places.
        HomeAty home = freshMember("13700140101");
        // 12 orders of types 1..5 in turn; the first is cancelled, so it sorts last under 全部
        String first = newOrder("1", "0.00");
        // Cancelling before any other order is placed makes this the only order in the cancelled
        // state.
        call(r -> Order.cancelOrder(first, "不想要了", r));
        String last = null;
        // Types cycle through i % 5 + 1: i = 1 gives type 2, i = 4 gives 5, i = 5 gives 1, and i =
        // 11 gives type 2 again, so the newest order has type 2.
        for (int i = 1; i < 12; i++) last = newOrder(String.valueOf(i % 5 + 1), "0.00");
        // Copied into a final local so the lambdas below can capture it.
        final String newest = last;

        // openOrders already waits for tab 0's first page to match the server before returning.
        OrderAty orders = openOrders(home);
        TabLayout tabs = orders.findViewById(R.id.tabLayout);
        assertEquals(5, tabs.getTabCount());
        String[] titles = {"全部", "待支付", "进行中", "待评价", "已完成"};
        for (int i = 0; i < 5; i++) assertEquals(titles[i], tabs.getTabAt(i).getText().toString());

        // list re-selects tab 0 and waits again, so the adapter holds the first page here.
        PullToRefreshListView lv = list(orders, 0);
        ListAdapter rows = lv.getRefreshableView().getAdapter();
        // Page one holds ten orders; the adapter's first position is the header row, which is why
        // one is subtracted.
        assertEquals(10, rows.getCount() - 1); // 10 orders after the header row
        // row(lv, 0) reads adapter position 1, the first order after the header.
        View top = row(lv, 0); // order 12: type 2
        assertEquals(sn(newest), text(top, R.id.tv_order_sn));
        assertEquals("待支付", text(top, R.id.tv_status));
        assertEquals("收:" + RECEIVING, text(top, R.id.tv_receiving_address));
        assertEquals("取消订单", text(top, R.id.tv_l_btn));
        assertEquals("立即支付", text(top, R.id.tv_r_btn));
        assertEquals(View.VISIBLE, top.findViewById(R.id.tv_l_btn).getVisibility());
        // Indexed by type - 1, so icons[0] belongs to type 1 and icons[4] to type 5; starts
        // follows the same indexing.
        int[] icons = {R.mipmap.icon_order_mai, R.mipmap.icon_order_yun, R.mipmap.icon_order_qu,
                R.mipmap.icon_order_song, R.mipmap.icon_order_chi};
        String[] starts = {"买:", "取:", "取:", "取:", "买:"};
        for (int i = 0; i < 5; i++) { // orders 12..8 have types 2, 1, 5, 4, 3
            // Order 12 - i is the (11 - i)-th in the loop above, so its type is (11 - i) % 5 + 1:
            // i = 0 gives 2, i = 1 gives 1, i = 2 gives 5, i = 3 gives 4, i = 4 gives 3.
            int type = (11 - i) % 5 + 1;
            assertEquals(icons[type - 1], icon(row(lv, i)));
            assertEquals(starts[type - 1] + ADDRESS, text(row(lv, i), R.id.tv_address_address));
        }

        // the next page at the bottom: the 11th (the cancelled first) order
        scrollToBottom(lv);
        // Twelve orders after the header means page two appended exactly the two remaining orders,
        // the 11th newest and the cancelled first one.
        AppRun.waitFor("page 2", () -> lv.getRefreshableView().getAdapter().getCount() - 1 == 12);
        // The 11th row is the oldest order still unpaid; the cancelled one comes after it.
        assertEquals("待支付", text(row(lv, 10), R.id.tv_status));
        View cancelled = row(lv, 11);
        assertEquals("已取消", text(cancelled, R.id.tv_status));
        assertEquals("删除订单", text(cancelled, R.id.tv_r_btn));
        // A cancelled row hides its left button with INVISIBLE rather than GONE, so the row keeps
        // its layout.
        assertEquals(View.INVISIBLE, cancelled.findViewById(R.id.tv_l_btn).getVisibility());

        // pull to refresh: page 1 again replaces the list
        lv.setRefreshing();
        // Waiting for the count to drop back to ten shows the refresh replaced both pages rather
        // than appending to them.
        AppRun.waitFor("the refresh", () -> lv.getRefreshableView().getAdapter().getCount() - 1 == 10);
        assertEquals(sn(newest), text(row(lv, 0), R.id.tv_order_sn));
        // the bottom reached while page 1 reloads: page 1 is not appended as a next page
        lv.setRefreshing();
        scrollToBottom(lv);
        // The reload is done once no progress dialog shows; only then is the count below
        // meaningful.
        AppRun.waitFor("the reload", () -> !progressShowing());
        // Still ten: a bottom reached during the reload must not load page one again as a next
        // page.
        assertEquals(10, lv.getRefreshableView().getAdapter().getCount() - 1);

        // the tab 已完成 lists only the cancelled order; 待评价 none
        PullToRefreshListView done = list(orders, 4);
        // Tab 4 shows only the first order, the one cancelled at the start.
        assertEquals(1, done.getRefreshableView().getAdapter().getCount() - 1);
        assertEquals(sn(first), text(row(done, 0), R.id.tv_order_sn));
        // made again by the system (e.g. turned) while its tabs' list requests are still out: the
        // old tabs drop their late replies, and the new screen's tabs keep their types
        ProxySelector proxies = ProxySelector.getDefault();
        // Held open while the recreate below runs, and counted down in the finally so whatever
        // AppRun.countRequests holds back is let go even when an assertion fails.
        CountDownLatch turnedOver = new CountDownLatch(1);
        // Counts requests to Order/orderList made through the proxy settings saved above.
        AtomicInteger asked = AppRun.countRequests(proxies, "Order/orderList", turnedOver);
        // A second OrderAty, built apart from the one opened through the drawer, so its recreate
        // leaves the other screen untouched.
        ActivityController<OrderAty> turned = Robolectric.buildActivity(OrderAty.class).setup();
        try {
            ((TabLayout) turned.get().findViewById(R.id.tabLayout)).getTabAt(4).select();
            // Four requests match the four tabs named in the message; recreating only after all
            // four are out puts every reply after the old screen is gone.
            AppRun.waitFor("the lists of tabs 0, 1, 3 and 4 asked for", () -> asked.get() == 4);
            // The activity is destroyed and built again while its list requests are still
            // unanswered.
            turned.recreate();
        } finally {
            // Releasing the latch and restoring the saved default ProxySelector in this order runs
            // even if waitFor times out.
            turnedOver.countDown();
            ProxySelector.setDefault(proxies);
        }
        // The recreated screen's tab 4 must show the cancelled order, so its fragments kept their
        // tab types and late replies for the old screen did not overwrite them.
        assertEquals(sn(first), text(row(list(turned.get(), 4), 0), R.id.tv_order_sn));
        // Back on the first OrderAty: tab 3 loads an empty page for this member.
        PullToRefreshListView rate = list(orders, 3);
        assertEquals(0, rate.getRefreshableView().getAdapter().getCount() - 1);

        // the seeded member's orders, placed a minute to days ago: 全部 and 进行中 list them newest first
        OrderAty seeded = openOrders(AppRun.homeLoggedIn());
        // Tab 0 and tab 2 are checked the same way.
        for (int tab : new int[]{0, 2}) {
            List<String> sns = shown(list(seeded, tab));
            // At least two rows are needed for the ordering check to compare anything.
            assertTrue(sns.size() > 1);
            for (int i = 1; i < sns.size(); i++) {
                // Creation times must not increase down the list; equal times pass. The list is
                // printed on failure.
                assertTrue(sns.toString(), created(sns.get(i - 1)) >= created(sns.get(i)));
            }
        }
    }

    /** Order details from a row: the fields from Order/orderInfo; the phone rows dial. */
    @Test
    public void orderDetailsShowTheOrderAndDial() throws Exception {
        HomeAty home = AppRun.homeLoggedIn();
        // Type 4 with no known goods price; the fields asserted below follow from the values
        // newOrder sends.
        String id = newOrder("4", "0.00");
        // Read from the server before opening the screen, so price fields can be compared with the
        // server's own strings.
        Map<String, String> o = info(id);
        // The new order is the newest unpaid one, so it is row 0 of tab 0.
        OrderDetialsAty details = openDetails(openOrders(home), 0);

        assertEquals(o.get("order_sn"), text(details, R.id.tv_order_sn));
        assertEquals("待支付", text(details, R.id.tv_status));
        assertEquals("立即支付", text(details, R.id.btn_done));
        assertEquals("物品类型:文件", text(details, R.id.tv_service_type_name));
        assertEquals("取货地址:" + ADDRESS, text(details, R.id.tv_address_address));
        assertEquals("收货地址:" + RECEIVING, text(details, R.id.tv_receiving_address));
        assertEquals("取货电话:13700140202", text(details, R.id.tv_mobile));
        assertEquals("收货电话:13700140201", text(details, R.id.tv_receiving_mobile));
        assertEquals("取货时间:立即取货", text(details, R.id.tv_deal_time));
        assertEquals("小心轻放", text(details, R.id.tv_require));
        // Prices are shown as the server's strings with a ¥ prefix, with no reformatting.
        assertEquals("¥" + o.get("cost"), text(details, R.id.tv_cost));
        assertEquals("¥" + o.get("order_price"), text(details, R.id.tv_order_price));
        assertEquals("¥2.00", text(details, R.id.tv_reason_price));
        assertEquals("加价金额（雨天)", text(details, R.id.tv_reason));
        // Only the prefix is checked, since the time itself depends on when the order was placed.
        assertTrue(text(details, R.id.tv_create_time).startsWith("下单时间:20"));
        assertTrue(((android.widget.CheckBox) details.findViewById(R.id.cb_is_cooler_box)).isChecked());
        assertFalse(((android.widget.CheckBox) details.findViewById(R.id.cb_is_no_disturbing)).isChecked());
        // Type 4 shows the same icon as in the list's icons table.
        assertEquals(R.mipmap.icon_order_song, shadowOf(((ImageView) details.findViewById(R.id.img_type)).getDrawable()).getCreatedFromResId());

        details.findViewById(R.id.tv_calls).performClick();
        // getNextStartedActivity consumes the intent, so the second click's intent is the next one
        // read below.
        Intent dial = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13700140202", dial.getDataString());
        details.findViewById(R.id.tv_call).performClick();
        assertEquals("tel:13700140201", shadowOf(details).getNextStartedActivity().getDataString());
    }

    /** Pay an unpaid order from the list: the details' pay popup, a coupon from CouponAty, balance. */
    @Test
    public void payUnpaidOrderByBalanceWithCoupon() throws Exception {
        HomeAty home = AppRun.homeLoggedIn();
        // A known goods price of 20.00, so the order has a price a coupon can be taken off.
        String id = newOrder("1", "20.00");
        Map<String, String> o = info(id);
        OrderAty orders = openOrders(home);
        View top = row(list(orders, 0), 0);
        // The row's right button on an unpaid order opens the details screen rather than paying at
        // once.
        top.findViewById(R.id.tv_r_btn).performClick(); // 立即支付
        OrderDetialsAty details = follow(orders, OrderDetialsAty.class);
        // The details load asynchronously; the pay button is only clicked once its text shows the
        // order is loaded.
        AppRun.waitFor("the order", () -> text(details, R.id.btn_done).equals("立即支付"));
        details.findViewById(R.id.btn_done).performClick();
        // popup asserts the latest popup window is showing before its content is read.
        View pay = popup().getContentView();
        assertEquals("实付 : ¥" + o.get("order_price"), text(pay, R.id.tv_total_price));

        pay.findViewById(R.id.lin_cou).performClick();
        // The coupon screen is started for a result, so the intent is read from the for-result
        // queue.
        Intent toCoupons = shadowOf(details).getNextStartedActivityForResult().intent;
        // Launched as a separate activity, so its result must be handed back by hand below.
        CouponAty coupons = AppRun.launch(CouponAty.class, toCoupons);
        ListView couponList = coupons.findViewById(R.id.listview);
        // Waits for the adapter to exist and hold at least one coupon, since row 0 is read next.
        AppRun.waitFor("the coupons", () -> couponList.getAdapter() != null && couponList.getAdapter().getCount() > 0);
        // The coupon's amount as the row shows it, used for both the label and the price check.
        String money = text(couponList.getAdapter().getView(0, null, couponList), R.id.tv_money);
        shadowOf(couponList).performItemClick(0);
        // Picking a coupon finishes the coupon screen.
        assertTrue(coupons.isFinishing());
        // Delivers the coupon screen's result code and intent to the details screen, as its
        // onActivityResult would get them.
        shadowOf(details).receiveResult(toCoupons, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
        // Runs the main looper so the result handling updates the popup's labels.
        AppRun.idle();
        assertEquals(money + "元红包", text(pay, R.id.tv_cou));
        // The due sum is built as a double and appended to the string, so it reads like
        // Double.toString: e.g. a price of "22.00" and a coupon of "5" give "实付 : ¥17.0".
        double due = Double.valueOf(o.get("order_price")) - Double.valueOf(money);
        assertEquals("实付 : ¥" + due, text(pay, R.id.tv_total_price));

        // Selects balance as the payment method before confirming.
        pay.findViewById(R.id.cb_yue).performClick();
        pay.findViewById(R.id.tv_done).performClick();
        // A successful balance payment finishes the details screen.
        AppRun.waitFor("the payment", details::isFinishing);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());

        // the server now holds it paid with the coupon: the details show 待接单 and the coupon
        OrderDetialsAty again = details(id);
        assertEquals("待接单", text(again, R.id.tv_status));
        assertEquals(View.VISIBLE, again.findViewById(R.id.rel_cou_price).getVisibility());
        assertEquals("¥" + money, text(again, R.id.tv_cou_price));
    }

    /** Alipay and WeChat answer unpaid: the order stays 待支付 (WeChat: the screen says so). */
    @Test
    public void payByAlipayOrWechatLeftUnpaid() throws Exception {
        AppRun.homeLoggedIn();
        // A type 3 order with no known goods price, paid by neither method below.
        String id = newOrder("3", "0.00");
        OrderDetialsAty details = details(id);
        details.findViewById(R.id.btn_done).performClick();
        View pay = popup().getContentView();
        pay.findViewById(R.id.cb_aipay).performClick();
        // Saved so the test can show that the Alipay failure adds no toast.
        int toasts = ShadowToast.shownToastCount();
        pay.findViewById(R.id.tv_done).performClick();
        // The progress dialog shows right after the click and before the reply, which proves a
        // request went out.
        assertTrue(progressShowing());
        AppRun.waitFor("the Alipay order", () -> !progressShowing());
        // Alipay answers off the main thread: unpaid, the screen only logs it
        AppRun.waitFor("Alipay's answer", () -> !ShadowLog.getLogsForTag("_______alipay").isEmpty());
        assertEquals("onFailure", ShadowLog.getLogsForTag("_______alipay").get(0).msg);
        // No new toast since the count was taken: the failure is logged, not shown.
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertFalse(details.isFinishing());

        pay.findViewById(R.id.cb_wechat).performClick();
        // Choosing WeChat clears the Alipay box, so only one method is sent.
        assertFalse(((android.widget.CheckBox) pay.findViewById(R.id.cb_aipay)).isChecked());
        pay.findViewById(R.id.tv_done).performClick();
        // peekStarted leaves the intent in the queue for the launch on the next line.
        AppRun.waitFor("WeChat", () -> peekStarted(details) != null);
        // The started intent is handed to the app's WeChat result activity, which reports the
        // unpaid result.
        AppRun.launch(com.alsavo.usend.wxapi.WXPayEntryActivity.class, shadowOf(details).getNextStartedActivity());
        AppRun.waitFor("the pay result", () -> "支付失败，请稍后重试！".equals(ShadowToast.getTextOfLatestToast()));
        // A fresh details screen shows the server still holds the order unpaid.
        assertEquals("待支付", text(details(id), R.id.tv_status));
    }

    /** Cancel from the list with a chosen reason; the order moves to 已取消. */
    @Test
    public void cancelOrderWithReason() throws Exception {
        HomeAty home = AppRun.homeLoggedIn();
        // The order is the newest unpaid one, so it is row 0 of tab 0 and its left button cancels
        // it.
        String id = newOrder("4", "0.00");
        OrderAty orders = openOrders(home);
        row(list(orders, 0), 0).findViewById(R.id.tv_l_btn).performClick(); // 取消订单
        // Kept so the same intent can open a second cancel screen later.
        Intent toCancel = shadowOf(orders).getNextStartedActivity();
        CancelOrderAty cancel = AppRun.launch(CancelOrderAty.class, toCancel);
        assertEquals("取消订单", text(cancel, R.id.tv_title));
        ListView reasons = cancel.findViewById(R.id.lv_cancel);
        // The reasons load asynchronously; an adapter exists only once they arrive.
        AppRun.waitFor("the reasons", () -> reasons.getAdapter() != null);
        assertEquals(5, reasons.getAdapter().getCount());
        // Views are built fresh from the adapter with a null convertView.
        View second = reasons.getAdapter().getView(1, null, reasons);
        assertEquals("信息填写错误", text(second, R.id.tv_reason));
        second.findViewById(R.id.lin_choice).performClick();
        // Rebuilt views show row 1 checked and row 0 not, so the choice is held in the adapter's
        // data, not only in the clicked view.
        assertTrue(((android.widget.RadioButton) reasons.getAdapter().getView(1, null, reasons).findViewById(R.id.rb_cancel)).isChecked());
        assertFalse(((android.widget.RadioButton) reasons.getAdapter().getView(0, null, reasons).findViewById(R.id.rb_cancel)).isChecked());
        cancel.findViewById(R.id.tv_done).performClick();
        AppRun.waitFor("the cancel", cancel::isFinishing);
        assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());
        // The server stores the chosen reason's text.
        assertEquals("信息填写错误", info(id).get("cancel_reason"));
        assertEquals("已取消", text(details(id), R.id.tv_status));

        // a second cancel screen for the same order (a double tap): the server's refusal is shown
        CancelOrderAty stale = AppRun.launch(CancelOrderAty.class, toCancel);
        AppRun.waitFor("the reasons", () -> ((ListView) stale.findViewById(R.id.lv_cancel)).getAdapter() != null);
        // Submits with whatever reason the new screen has selected by default; the server refuses
        // it because of the order's state.
        stale.findViewById(R.id.tv_done).performClick();
        AppRun.waitFor("the refusal", () -> "当前订单状态不可取消".equals(ShadowToast.getTextOfLatestToast()));
        // On a refusal the screen stays open.
        assertFalse(stale.isFinishing());
    }

    /** Delete cancelled orders: one from the list's 已完成 tab, one from its details screen. */
    @Test
    public void deleteFinishedOrCancelledOrder() throws Exception {
        HomeAty home = AppRun.homeLoggedIn();
        // Two cancelled orders: id first, then other, so other is the newer one and sorts first in
        // tab 4.
        String id = newOrder("1", "0.00");
        call(r -> Order.cancelOrder(id, "其他", r));
        String other = newOrder("1", "0.00");
        call(r -> Order.cancelOrder(other, "其他", r));

        OrderAty orders = openOrders(home);
        PullToRefreshListView done = list(orders, 4);
        View top = row(done, 0);
        // The newer cancelled order sits at the top of 已完成.
        assertEquals(sn(other), text(top, R.id.tv_order_sn));
        top.findViewById(R.id.tv_r_btn).performClick();
        // The confirm dialog's text must match before its confirm button is pressed.
        confirm("确定删除订单？");
        AppRun.waitFor("the delete", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        // After the delete the list reloads and the older cancelled order moves to the top.
        AppRun.waitFor("the reload", () -> text(row(done, 0), R.id.tv_order_sn).equals(sn(id)));

        // Row 0 of tab 4 is now order id.
        OrderDetialsAty details = openDetails(orders, 4);
        assertEquals("删除订单", text(details, R.id.btn_done));
        details.findViewById(R.id.btn_done).performClick();
        confirm("确定删除订单？");
        // A delete from the details screen finishes it.
        AppRun.waitFor("the delete", details::isFinishing);
        // call returns the reply's map for a refusal as well, so the server's message can be read
        // from it.
        assertEquals("订单不存在", call(r -> Order.orderInfo(id, r)).get("message"));
    }

    /** Rate the courier of the 待评价 order from the list, after blacklisting him there. */
    @Test
    public void rateAndBlacklistCourier() throws Exception {
        HomeAty home = AppRun.homeLoggedIn();
        OrderAty orders = openOrders(home);
        // Tab 3 holds the seeded member's unrated orders; the loop picks the row whose number is
        // seeded order 1005.
        PullToRefreshListView toRate = list(orders, 3);
        View row = null;
        // Goes through every order row after the header; if the number appeared twice, the last
        // match would be kept.
        for (int i = 0; i < toRate.getRefreshableView().getAdapter().getCount() - 1; i++) {
            if (text(row(toRate, i), R.id.tv_order_sn).equals(sn("1005"))) row = row(toRate, i);
        }
        assertEquals("立即评价", text(row, R.id.tv_r_btn));
        row.findViewById(R.id.tv_r_btn).performClick();
        EvaluateAty rate = follow(orders, EvaluateAty.class);
        // The courier's name appears once the order has loaded on the rating screen.
        AppRun.waitFor("the order", () -> text(rate, R.id.tv_name).equals("张师傅"));
        assertEquals("订单号:" + sn("1005"), text(rate, R.id.tv_order_sn));
        assertEquals("无配送要求~", text(rate, R.id.tv_require));

        // blacklist the courier: the popup's 确定; a second time the server refuses
        for (String expected : new String[]{"已加入黑名单", "该配送员已在黑名单中"}) {
            rate.findViewById(R.id.tv_add_black_list).performClick();
            // Each click opens a confirm popup whose 确定 sends the request.
            popup().getContentView().findViewById(R.id.tv_done).performClick();
            AppRun.waitFor(expected, () -> expected.equals(ShadowToast.getTextOfLatestToast()));
        }

        // rate: attitude 4 stars, speed 3 stars, a comment
        android.view.ViewGroup attitude = rate.findViewById(R.id.star);
        android.view.ViewGroup speed = rate.findViewById(R.id.star1);
        // Children are the stars in order, so index 3 is the fourth star and gives a rating of 4;
        // index 2 gives 3.
        attitude.getChildAt(3).performClick();
        speed.getChildAt(2).performClick();
        assertEquals(4f, ((com.willy.ratingbar.BaseRatingBar) attitude).getRating(), 0f);
        assertEquals(3f, ((com.willy.ratingbar.BaseRatingBar) speed).getRating(), 0f);
        ((TextView) rate.findViewById(R.id.et_content)).setText("送得很快");
        rate.findViewById(R.id.btn_done).performClick();
        // A successful rating finishes the screen.
        AppRun.waitFor("the rating", rate::isFinishing);
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
        // The rated order is now shown as finished.
        assertEquals("已完成", text(details("1005"), R.id.tv_status));
    }

    /** Track the courier of the 配送中 order from its details. */
    @Test
    public void trackCourierOnMap() throws Exception {
        AppRun.homeLoggedIn();
        // Seeded order 1004 is being delivered, so its details offer to follow the courier.
        OrderDetialsAty details = details("1004");
        assertEquals("查看物流", text(details, R.id.btn_done));
        details.findViewById(R.id.btn_done).performClick();
        LogisticsLineAty line = follow(details, LogisticsLineAty.class);
        // One overlay means the courier's marker has been placed from the server's answer.
        AppRun.waitFor("the courier's marker", () -> overlays(line).size() == 1);
        assertEquals("订单号:" + sn("1004"), text(line, R.id.tv_order_sn));
        assertEquals("配送员李师傅", text(line, R.id.tv_name));
        assertEquals("两件家具", text(line, R.id.tv_require));
        assertEquals(R.mipmap.icon_order_yun, shadowOf(((ImageView) line.findViewById(R.id.img_type)).getDrawable()).getCreatedFromResId());
        // Latitude first, then longitude, as centre returns them.
        double[] centre = centre(line);
        assertEquals(31.2335, centre[0], 1e-6);
        assertEquals(121.4768, centre[1], 1e-6);
        // The info window's view is read through two private fields, so its text can be checked.
        View window = (View) field(field(map(line), "infoWindow"), "view");
        // Only the prefix is fixed; the distance after it is computed.
        assertTrue(AppRun.text(window, R.id.tv_juli).startsWith("配送员距离您\n还有"));

        // The button's id differs from its label; on this screen it dials the courier.
        line.findViewById(R.id.tv_add_black_list).performClick(); // 联系配送员
        Intent dial = shadowOf(line).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000102", dial.getDataString());
    }

    /** Courier position by order number from the drawer: empty, unknown, then a known number. */
    @Test
    public void courierPositionByOrderNumber() throws Exception {
        HomeAty home = AppRun.homeLoggedIn();
        home.findViewById(R.id.tv_search_gps).performClick();
        SearchGpsAty search = follow(home, SearchGpsAty.class);
        assertEquals("位置查询", text(search, R.id.tv_title));
        // Empty input is refused before any request: a toast and no new screen.
        search.findViewById(R.id.btn_done).performClick();
        assertEquals("请输入订单号", ShadowToast.getTextOfLatestToast());
        // peekStarted returns null while no activity has been started.
        assertNull(peekStarted(search));

        ((TextView) search.findViewById(R.id.et_order_sn)).setText("20000101999");
        search.findViewById(R.id.btn_done).performClick();
        // An unknown number reaches the server, which refuses it.
        AppRun.waitFor("the refusal", () -> "订单不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(peekStarted(search));

        ((TextView) search.findViewById(R.id.et_order_sn)).setText(sn("1004"));
        search.findViewById(R.id.btn_done).performClick();
        // A known number opens the map screen once the reply arrives.
        AppRun.waitFor("the map", () -> peekStarted(search) != null);
        MapAty map = follow(search, MapAty.class);
        AppRun.waitFor("the courier's marker", () -> overlays(map).size() == 1);
        double[] centre = centre(map);
        assertEquals(31.2335, centre[0], 1e-6);
        assertEquals(121.4768, centre[1], 1e-6);
        // The courier counts as online, so the offline toast must not be the latest.
        assertFalse("该配送员不在线，请稍后重试！".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** SearchOrderAty and LogisticsAty open with their titles. */
    @Test
    public void searchOrderAndLogisticsTitles() throws Exception {
        // Only the server is started; these screens need no login to show their titles.
        AppRun.startServer(0);
        // Both screens are launched with a null intent.
        assertEquals("查询订单", text(AppRun.launch(SearchOrderAty.class, null), R.id.tv_title));
        assertEquals("配送物流", text(AppRun.launch(LogisticsAty.class, null), R.id.tv_title));
    }

    // ------------------------------------------------------------------ faults the jobs rest on

    /** A member whose balance is too small: the server's refusal shows and the order stays unpaid. */
    @Test
    public void balanceTooSmallIsRefused() throws Exception {
        // A freshly registered member, whose balance is too small for the payment.
        freshMember("13700140301");
        String id = newOrder("4", "0.00");
        OrderDetialsAty details = details(id);
        details.findViewById(R.id.btn_done).performClick();
        View pay = popup().getContentView();
        // With no payment method chosen the click sends nothing, so no progress dialog appears.
        pay.findViewById(R.id.tv_done).performClick(); // no method chosen: nothing is sent
        assertFalse(progressShowing());
        pay.findViewById(R.id.cb_yue).performClick();
        pay.findViewById(R.id.tv_done).performClick();
        // The server's refusal is shown as a toast, word for word.
        AppRun.waitFor("the refusal", () -> "余额不足，请先充值或选择其他支付方式".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(details.isFinishing());
        // The server still holds the order with status "1" after the refusal.
        assertEquals("1", info(id).get("status"));
    }

    // ------------------------------------------------------------------ helpers

    static final String ADDRESS = "南京东路 上海市黄浦区南京东路300号";
    /**
     * Both addresses are sent by newOrder and expected back in list rows and details with their
     * prefixes.
     */
    static final String RECEIVING = "人民广场 上海市黄浦区人民大道200号";

    /** A member registered with this phone through the app's Member calls, logged in through LoginAty. */
    private static HomeAty freshMember(String phone) throws Exception {
        // Starts the app from scratch before the API calls below.
        AppRun.startApp();
        call(r -> Member.g().sendVerify(phone, "register", r));
        // The code is read from the test server's last SMS to that phone, so it must follow
        // sendVerify.
        String code = ApiServer.lastSms(phone);
        // Registers with password 123456, then logs in with the same password.
        Map<String, String> reg = call(r -> Member.g().register(phone, "123456", code, "1", r));
        assertEquals("注册成功", reg.get("message"));
        AppRun.logIn(phone, "123456");
        // The home screen the login opens.
        return AppRun.homeAfterLogIn();
    }

    /** Places an order of the type through the app's Order.addOrder; goods price known when not "0.00". */
    private static String newOrder(String type, String goods) throws Exception {
        // Every order uses the same addresses, coordinates and phones. The third argument is ""
        // for types 2 and 5 and "4" otherwise; "0.00" sends "0" in the fifth place and "1" for any
        // other price; type 2 adds "1" and type 5 adds a restaurant name near the end.
        Map<String, String> reply = call(r -> Order.addOrders(type, "1", type.equals("2") || type.equals("5") ? "" : "4",
                "小心轻放", goods.equals("0.00") ? "0" : "1", goods, "0", "121.4800", "31.2380", ADDRESS,
                "13700140201", "121.4737", "31.2304", RECEIVING, "1", "0", "", "13700140202",
                type.equals("2") ? "1" : "", type.equals("5") ? "老正兴菜馆" : "", r));
        // The reply's data is parsed again as a map to read the new order's id.
        return JSONUtils.parseKeyAndValueToMap(reply.get("data")).get("order_id");
    }

    /**
     * The order's fields as Order/orderInfo returns them, parsed from the reply's data.
     */
    private static Map<String, String> info(String id) throws Exception {
        return JSONUtils.parseKeyAndValueToMap(call(r -> Order.orderInfo(id, r)).get("data"));
    }

    /**
     * The order number the screens show, looked up on the server.
     */
    private static String sn(String id) throws Exception {
        return info(id).get("order_sn");
    }

    /** When the order with this number (date, then order id) was placed. */
    private static long created(String sn) throws Exception {
        // Drops the first eight characters of the number, the date part, leaving the order id to
        // look up.
        return Long.parseLong(info(sn.substring(8)).get("create_time"));
    }

    /**
     * Lets a lambda name which API call to send, given the listener call supplies.
     */
    interface Send {
        void to(ApiListener listener);
    }

    /** Sends one of the app's API calls and runs the looper until its reply; the reply's top map. */
    private static Map<String, String> call(Send send) throws Exception {
        // A one-element array, so the anonymous listener can store the reply into a captured
        // variable.
        final Object[] got = new Object[1];
        // onComplete and onError both store the reply's map, so a refusal returns its message too;
        // an expired token or an exception fails the test at once.
        send.to(new ApiListener() {
            public void onComplete(String url, String api, String message, Map<String, String> extras) { got[0] = extras; }
            public void onError(String url, Map<String, String> extras) { got[0] = extras; }
            public void onCancelled() { }
            public void onLoading(long total, long current, boolean isUploading) { }
            public void TokenOvertime() { throw new AssertionError("token overtime"); }
            public void onStarted() { }
            public void onException(Exception exception, String api) { throw new AssertionError(exception); }
        });
        // Runs the looper until either callback has stored the reply.
        AppRun.waitFor("the reply", () -> got[0] != null);
        @SuppressWarnings("unchecked") Map<String, String> map = (Map<String, String>) got[0];
        return map;
    }

    /**
     * The drawer's orders entry starts OrderAty; waiting for tab 0 ensures the screen has loaded
     * before it is returned.
     */
    private static OrderAty openOrders(HomeAty home) throws Exception {
        home.findViewById(R.id.tv_order).performClick();
        OrderAty orders = follow(home, OrderAty.class);
        list(orders, 0);
        return orders;
    }

    /**
     * The list of the tab, after selecting it and waiting for its first page as the server now
     * holds it (the tabs share one progress dialog, which the first tab's reply closes).
     */
    private static PullToRefreshListView list(OrderAty orders, int tab) throws Exception {
        ((TabLayout) orders.findViewById(R.id.tabLayout)).getTabAt(tab).select();
        // Runs the looper so the ViewPager creates the tab's fragment.
        AppRun.idle();
        ViewPager vp = orders.findViewById(R.id.vp_order);
        // The pager's fragments are found by the tag "android:switcher:<pager id>:<position>" that
        // FragmentPagerAdapter gives them.
        OrderFragment f = (OrderFragment) orders.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + vp.getId() + ":" + tab);
        PullToRefreshListView lv = f.getView().findViewById(R.id.lv_order);
        // Page one as the server holds it now, fetched with the tab index as the list type.
        List<String> page = new java.util.ArrayList<>();
        for (Map<String, String> o : JSONUtils.parseKeyAndValueToMapList(
                call(r -> Order.orderList(String.valueOf(tab), "1", r)).get("data"))) {
            page.add(o.get("order_sn"));
        }
        // Both conditions are needed: no request still out, and the shown numbers equal the
        // server's page in order.
        AppRun.waitFor("the orders of tab " + tab, () -> !progressShowing() && shown(lv).equals(page));
        return lv;
    }

    /** The order numbers the list shows, in order. */
    private static List<String> shown(PullToRefreshListView lv) {
        // Counts one fewer than the adapter, skipping the header row.
        List<String> out = new java.util.ArrayList<>();
        for (int i = 0; i < lv.getRefreshableView().getAdapter().getCount() - 1; i++) {
            out.add(text(row(lv, i), R.id.tv_order_sn));
        }
        return out;
    }

    /** True while any screen's "加载中..." dialog shows, i.e. a request is still out. */
    private static boolean progressShowing() {
        // Any ProgressDialog still showing counts, whichever screen opened it.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof android.app.ProgressDialog && d.isShowing()) return true;
        }
        return false;
    }

    /** The row view of the i-th order (the list's position i + 1, after the header). */
    private static View row(PullToRefreshListView lv, int i) {
        // Position i + 1 skips the header row, so i = 0 is the first order.
        ListView v = lv.getRefreshableView();
        return v.getAdapter().getView(i + 1, null, v);
    }

    /**
     * Opens the details of row 0 of the tab, after that tab has loaded.
     */
    private static OrderDetialsAty openDetails(OrderAty orders, int tab) throws Exception {
        PullToRefreshListView lv = list(orders, tab);
        row(lv, 0).findViewById(R.id.lin_choice).performClick();
        OrderDetialsAty details = follow(orders, OrderDetialsAty.class);
        // Waits until the order number is filled and no request is out.
        AppRun.waitFor("the order", () -> text(details, R.id.tv_order_sn).length() > 0 && !progressShowing());
        return details;
    }

    /** The details screen of the order, as a row tap opens it. */
    private static OrderDetialsAty details(String id) throws Exception {
        // Built with just the order_id extra, so any order id can be opened without a list.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), OrderDetialsAty.class);
        intent.putExtra("order_id", id);
        OrderDetialsAty details = AppRun.launch(OrderDetialsAty.class, intent);
        AppRun.waitFor("the order", () -> text(details, R.id.tv_order_sn).length() > 0 && !progressShowing());
        return details;
    }

    /**
     * Consumes the next started intent, checks it targets the expected class, and launches that
     * activity from it.
     */
    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return AppRun.launch(type, next);
    }

    /**
     * Unlike getNextStartedActivity, this leaves the intent queued.
     */
    private static Intent peekStarted(Activity a) {
        return shadowOf(a).peekNextStartedActivity();
    }

    /**
     * Feeds the list's scroll listener a scroll that shows the last rows, then an idle state, as
     * the end of a fling would.
     */
    private static void scrollToBottom(PullToRefreshListView lv) {
        ListView v = lv.getRefreshableView();
        android.widget.AbsListView.OnScrollListener l = shadowOf(v).getOnScrollListener();
        int total = v.getAdapter().getCount();
        // Shows five rows ending at the last one: with 11 adapter entries the first visible is 6,
        // so 6 + 5 = 11 reaches the end; Math.max keeps the start at 0 for short lists.
        l.onScroll(v, Math.max(0, total - 5), 5, total);
        l.onScrollStateChanged(v, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    private static PopupWindow popup() {
        // The application's most recently shown popup window.
        PopupWindow p = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(p != null && p.isShowing());
        return p;
    }

    /**
     * The mipmap resource the row's type icon was created from.
     */
    private static int icon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.img_order_type)).getDrawable()).getCreatedFromResId();
    }

    // The map stand-in draws nothing: what it shows (centre, markers, info window) is read from it.
    private static Object map(Activity a) throws Exception {
        // The Baidu map object behind the screen's MapView; the helpers below read its private
        // fields.
        return ((com.baidu.mapapi.map.MapView) a.findViewById(R.id.mapView)).getMap();
    }

    /**
     * The overlays the map holds, such as the courier's marker.
     */
    private static List<?> overlays(Activity a) throws Exception {
        return (List<?>) field(map(a), "overlays");
    }

    /**
     * The map's current target, read from its private status field.
     */
    private static double[] centre(Activity a) throws Exception {
        com.baidu.mapapi.map.MapStatus status = (com.baidu.mapapi.map.MapStatus) field(map(a), "mapStatus");
        return new double[]{status.target.latitude, status.target.longitude};
    }

    /**
     * getDeclaredField looks only at the object's own class, so the field must be declared there
     * and not in a superclass.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
