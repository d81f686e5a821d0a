/*
 * Robolectric tests of the wallet screens, plus static helpers (open, back, row, rowWith) that
 * MemberJobsTest also imports. Each test logs in, opens the wallet from the home screen, and waits
 * on AppRun.waitFor until asynchronous texts appear. The recharge tests choose a payment method
 * through a result round trip with the chooser screen, let the payment fail, and check the balance
 * is unchanged. The coupon test sums the unused coupons against the wallet's coupon balance and
 * checks expiry dates on the other two tabs. The details test writes pay-log entries through the
 * server API and then pages through the list.
 */
package com.alsavo.usend.mine;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alsavo.cropproduct.alsavo_frame.util.PreferencesUtils;
import com.alsavo.usend.AppRun;
import com.alsavo.usend.R;
import com.alsavo.usend.home.HomeAty;
import com.alsavo.usend.wxapi.WXPayEntryActivity;
import com.google.gson.Gson;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.alsavo.usend.AppRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Wallet jobs of the seeded member 13800000000, from HomeAty's drawer: the wallet, a
 * recharge (billing stand-ins unpaid), the coupon tabs and the transaction details pages.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest {
    private HomeAty home;

    @Before
    public void logIn() throws Exception {
        home = AppRun.homeLoggedIn();
    }

    /** Clicks the view and opens the screen the app started, as the phone would. */
    static <T extends Activity> T open(View view, Class<T> type) {
        // AppRun.click returns the Intent the click started, or null, in which case the message
        // names the screen that was expected.
        Intent intent = AppRun.click(view);
        assertNotNull("nothing started for " + type.getSimpleName(), intent);
        // Comparing class names catches a click that opened a different screen than the caller
        // asked for.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return AppRun.launch(type, intent);
    }

    /** The screen comes to the front again (the one above it closed): paused, then resumed. */
    static void back(Activity activity) {
        // Pause then resume through the instrumentation. The idle afterwards runs anything posted
        // during the resume before the caller checks.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        AppRun.idle();
    }

    /** The texts of one list row as the adapter draws it. */
    static List<String> row(ListView list, int position) {
        // getView with a null convertView builds a fresh row from the adapter, so rows outside the
        // visible area can be read too.
        return AppRun.texts(list.getAdapter().getView(position, null, list));
    }

    /** The texts of the first row showing the text. */
    static List<String> rowWith(ListView list, String text) {
        // The first matching row wins. If none matches, an AssertionError naming the text fails
        // the test.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (row(list, i).contains(text)) {
                return row(list, i);
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    private MyWalletAty wallet() throws Exception {
        final MyWalletAty wallet = open(home.findViewById(R.id.tv_wallet), MyWalletAty.class);
        // The coupon balance ending in 元 is taken as the sign that the wallet has loaded.
        AppRun.waitFor("the wallet", () -> text(wallet, R.id.tv_coupon_balance).endsWith("元"));
        return wallet;
    }

    @Test
    public void walletShowsBalancesAndRechargeNote() throws Exception {
        MyWalletAty wallet = wallet();
        assertEquals("我的钱包", text(wallet, R.id.tv_title));
        // Digits, a dot, two decimals and 元, as in "12.50元". The first argument shows the actual
        // text on failure.
        assertTrue(text(wallet, R.id.tv_balance), text(wallet, R.id.tv_balance).matches("\\d+\\.\\d\\d元"));
        assertTrue(text(wallet, R.id.tv_coupon_balance).matches("\\d+\\.\\d\\d元"));
        RechargeAty recharge = open(wallet.findViewById(R.id.tv_add), RechargeAty.class);
        assertEquals("充值金额可用于支付订单配送费，充值后不可提现。", text(recharge, R.id.tv_recharge_desc));
    }

    private RechargeAty chooseMethod(RechargeAty recharge, int row) {
        // Clears the queue of started screens so the next lookup returns the chooser request made
        // by the click below.
        AppRun.drainStarted();
        recharge.findViewById(R.id.tv_choice_type).performClick();
        Intent asked = shadowOf(recharge).getNextStartedActivityForResult().intent;
        ChoiceRechargeTypeAty choice = AppRun.launch(ChoiceRechargeTypeAty.class, asked);
        choice.findViewById(row).performClick();
        // The chooser must finish itself after a tap; its result code and Intent are then handed
        // back to the recharge screen as Android would.
        assertTrue(choice.isFinishing());
        shadowOf(recharge).receiveResult(asked, shadowOf(choice).getResultCode(), shadowOf(choice).getResultIntent());
        AppRun.idle();
        AppRun.drainStarted(); // the chooser's start is done with
        return recharge;
    }

    @Test
    public void rechargeByWechatStaysUnpaid() throws Exception {
        MyWalletAty wallet = wallet();
        String balance = text(wallet, R.id.tv_balance);
        final RechargeAty recharge = open(wallet.findViewById(R.id.tv_add), RechargeAty.class);
        ((EditText) recharge.findViewById(R.id.et_money)).setText("50");
        // With an amount but no method chosen, the screen refuses with a toast straight away.
        recharge.findViewById(R.id.btn_login).performClick();
        assertEquals("请选择支付方式！", ShadowToast.getTextOfLatestToast());

        chooseMethod(recharge, R.id.lin_hc);
        assertEquals("微信支付方式", text(recharge, R.id.tv_choice_type));
        ((EditText) recharge.findViewById(R.id.et_money)).setText("");
        // An empty amount is rejected only after a request, so the toast is awaited.
        recharge.findViewById(R.id.btn_login).performClick();
        AppRun.waitFor("the server's answer", () -> "请输入正确的充值金额".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) recharge.findViewById(R.id.et_money)).setText("50");
        recharge.findViewById(R.id.btn_login).performClick();
        // A one-element array lets the lambda hand out the Intent, since lambdas capture only
        // effectively final locals.
        final Intent[] answer = new Intent[1];
        AppRun.waitFor("WeChat's answer", () -> {
            // getNextStartedActivity removes what it returns, so it is polled until the payment
            // screen's start shows up.
            answer[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return answer[0] != null;
        });
        assertEquals(WXPayEntryActivity.class.getName(), answer[0].getComponent().getClassName());
        // Launching the payment-result screen with that Intent produces the failure toast.
        AppRun.launch(WXPayEntryActivity.class, answer[0]);
        AppRun.waitFor("the pay result", () -> "支付失败，请稍后重试！".equals(ShadowToast.getTextOfLatestToast()));
        // The recharge screen stays open after a failed payment.
        assertFalse(recharge.isFinishing());

        MyWalletAty again = open(home.findViewById(R.id.tv_wallet), MyWalletAty.class);
        AppRun.waitFor("the wallet again", () -> text(again, R.id.tv_balance).endsWith("元"));
        // A fresh wallet must show exactly the balance text read before the recharge.
        assertEquals(balance, text(again, R.id.tv_balance));
    }

    @Test
    public void rechargeByAlipayStaysUnpaid() throws Exception {
        MyWalletAty wallet = wallet();
        String balance = text(wallet, R.id.tv_balance);
        RechargeAty recharge = open(wallet.findViewById(R.id.tv_add), RechargeAty.class);
        ((EditText) recharge.findViewById(R.id.et_money)).setText("30");
        chooseMethod(recharge, R.id.lin_pt);
        assertEquals("支付宝支付方式", text(recharge, R.id.tv_choice_type));
        // The count before the tap proves that the Alipay failure shows no toast.
        int toasts = ShadowToast.shownToastCount();
        recharge.findViewById(R.id.btn_login).performClick();
        // The outcome is read from the log under this tag; its first message must be onFailure.
        AppRun.waitFor("Alipay's answer", () -> !ShadowLog.getLogsForTag("_______alipay").isEmpty());
        assertEquals("onFailure", ShadowLog.getLogsForTag("_______alipay").get(0).msg);
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertFalse(recharge.isFinishing());

        MyWalletAty again = open(home.findViewById(R.id.tv_wallet), MyWalletAty.class);
        AppRun.waitFor("the wallet again", () -> text(again, R.id.tv_balance).endsWith("元"));
        assertEquals(balance, text(again, R.id.tv_balance));
    }

    @Test
    public void couponTabsShowEachCoupon() throws Exception {
        MyWalletAty wallet = wallet();
        String couponBalance = text(wallet, R.id.tv_coupon_balance);
        final CouponAty coupons = open(wallet.findViewById(R.id.tv_coupon), CouponAty.class);
        final ListView list = coupons.findViewById(R.id.listview);
        AppRun.waitFor("the unused coupons", () -> list.getAdapter() != null);
        // BigDecimal keeps the sum exact. Each amount is the text right after "¥", so rows of 5
        // and 3.5 sum to 8.5, and setScale(2) turns that into "8.50" to match "8.50元". setScale(2)
        // throws ArithmeticException if an amount has more than two decimals.
        BigDecimal sum = BigDecimal.ZERO;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            List<String> texts = row(list, i);
            assertTrue(texts.toString(), texts.contains("未使用"));
            sum = sum.add(new BigDecimal(texts.get(texts.indexOf("¥") + 1)));
        }
        assertEquals(couponBalance, sum.setScale(2) + "元");

        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        TabLayout tabs = coupons.findViewById(R.id.tabLayout);
        tabs.getTabAt(1).select();
        // A tab switch installs a new adapter. Waiting for a different, non-empty one keeps the
        // test from reading the previous tab's rows.
        ListAdapter unused = list.getAdapter();
        AppRun.waitFor("the used coupons", () -> list.getAdapter() != unused && !list.getAdapter().isEmpty());
        List<String> used = rowWith(list, "邀请奖励红包");
        assertTrue(used.toString(), used.contains("邀请奖励红包") && used.contains("10.00") && used.contains("已使用"));
        // 20 days is 20 × 86400000 = 1728000000 ms, and the L keeps the product in long
        // arithmetic. startsWith allows the shown expiry to carry more than the day.
        String in20 = day.format(new Date(System.currentTimeMillis() + 20 * 86400000L));
        assertTrue(used.toString(), used.get(used.indexOf("有效期至") + 1).startsWith(in20));

        tabs.getTabAt(2).select();
        ListAdapter usedAdapter = list.getAdapter();
        AppRun.waitFor("the expired coupons", () -> list.getAdapter() != usedAdapter && !list.getAdapter().isEmpty());
        List<String> expired = rowWith(list, "节日红包");
        assertTrue(expired.toString(), expired.contains("节日红包") && expired.contains("8.00") && expired.contains("已过期"));
        // Expired coupon: expiry on the previous day.
        String yesterday = day.format(new Date(System.currentTimeMillis() - 86400000L));
        assertTrue(expired.toString(), expired.get(expired.indexOf("有效期至") + 1).startsWith(yesterday));

        // the login expired: the tab chosen then shows none of the expired coupons as unused
        PreferencesUtils.putString(coupons, "token", "expired");
        tabs.getTabAt(0).select();
        AppRun.waitFor("the expired login", () -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        // The failed load leaves the list with no rows, so none of the expired coupons is shown as
        // unused.
        assertEquals(0, list.getAdapter().getCount());
    }

    // ---------------------------------------------------------------- transaction details

    private static Map<String, Object> post(String token, String route, String... pairs) throws Exception {
        // AppRun.post returns raw JSON. Gson reads JSON numbers into a Map as Double, so this
        // check passes only when code is the string "1". The JSON is the message, so a failing
        // reply is shown.
        String json = AppRun.post(token, route, pairs);
        @SuppressWarnings("unchecked")
        Map<String, Object> reply = new Gson().fromJson(json, Map.class);
        assertEquals(json, "1", reply.get("code"));
        return reply;
    }

    /** Writes 2 pay log entries of the member: an order paid from the balance, cancelled (refund) and deleted. */
    private static void payAndRefund(String token) throws Exception {
        // The reply's data.order_id is needed by the three calls that follow.
        Map<String, Object> order = post(token, "Order/addOrder", "type", "1", "city_id", "1", "service_type_id", "1",
                "address_lat", "31.2380", "address_lng", "121.4800", "address_address", "上海市黄浦区南京东路300号",
                "receiving_lat", "31.2304", "receiving_lng", "121.4737", "receiving_address", "上海市黄浦区人民大道200号",
                "receiving_mobile", "13800000000");
        String id = (String) ((Map<?, ?>) order.get("data")).get("order_id");
        // Pays from the balance without a coupon, cancels for a refund, then deletes the order.
        // That gives two pay-log entries per round.
        post(token, "Order/balancePay", "order_id", id, "cou_id", "");
        post(token, "Order/cancelOrder", "order_id", id, "cancel_reason", "不想要了");
        post(token, "Order/deleteOrder", "order_id", id);
    }

    @Test
    public void transactionDetailsPageByPage() throws Exception {
        // The token the login in @Before stored, read straight from preferences for the API calls.
        String token = PreferencesUtils.getString(RuntimeEnvironment.getApplication(), "token", "");
        // Five rounds write ten entries, enough to fill the first page.
        for (int i = 0; i < 5; i++) {
            payAndRefund(token);
        }
        MyWalletAty wallet = wallet();
        final TransactionDetailAty details = open(wallet.findViewById(R.id.tv_right), TransactionDetailAty.class);
        final ListView list = details.findViewById(R.id.listview);
        AppRun.waitFor("the first page", () -> list.getAdapter().getCount() > 0);
        assertEquals("交易明细", text(details, R.id.tv_title));
        // The first page holds exactly ten rows.
        assertEquals(10, list.getAdapter().getCount());
        List<String> newest = row(list, 0);
        // Newest first: the last round's refund comes before its payment.
        assertEquals("订单取消退款", newest.get(0));
        assertTrue(newest.toString(), newest.get(2).matches("\\+\\d+\\.\\d\\d元"));
        // Date to the minute, as in "yyyy-MM-dd HH:mm".
        assertTrue(newest.get(1).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        assertEquals("订单支付", row(list, 1).get(0));
        assertTrue(row(list, 1).get(2).startsWith("-"));

        // Selecting the last row and laying the list out again makes its visible positions reach
        // the end. The listener is then told scrolling has stopped, which is the cue to load the
        // next page.
        list.setSelection(9);
        AppRun.idle();
        list.layout(0, 0, list.getWidth(), list.getHeight());
        AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        AppRun.waitFor("the second page", () -> list.getAdapter().getCount() > 10);
        // The second page adds at most ten rows.
        assertTrue(list.getAdapter().getCount() <= 20);
        assertFalse(row(list, 10).isEmpty());
    }
}
