/*
 * Drives the payment step of a new order under Robolectric. placeOrder logs a member in and fills
 * a 帮我送 form through PlaceOrderJobsTest's helpers, then keeps the order screen in send and the
 * popup's price in price. payBy picks a payment method, follows ConfirmationPayAty and replays its
 * result into send. assertPaid then expects send to finish, the success toast and DownOrderSuccess
 * to start. placeOrder has to run before payBy and assertPaid, since both read the fields it sets.
 */
package com.alsavo.usend.order;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alsavo.usend.AppRun;
import com.alsavo.usend.R;
import com.alsavo.usend.home.ConfirmationPayAty;
import com.alsavo.usend.home.DownOrderSuccess;
import com.alsavo.usend.home.HomeAty;
import com.alsavo.usend.home.OrderAty;
import com.alsavo.usend.home.SupportmesendAty;
import com.alsavo.usend.mine.CouponAty;
import com.alsavo.usend.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.framework.ShareSDK;

import static com.alsavo.usend.AppRun.drainStarted;
import static com.alsavo.usend.AppRun.text;
import static com.alsavo.usend.AppRun.type;
import static com.alsavo.usend.order.PlaceOrderJobsTest.answer;
import static com.alsavo.usend.order.PlaceOrderJobsTest.follow;
import static com.alsavo.usend.order.PlaceOrderJobsTest.pickHere;
import static com.alsavo.usend.order.PlaceOrderJobsTest.submit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Paying a new order from its pay popup: balance with a coupon (a balance too small is refused),
 * Alipay and WeChat (the billing stand-ins answer unpaid), and sharing from DownOrderSuccess.
 */
@RunWith(RobolectricTestRunner.class)
public class PayOrderJobsTest {

    /**
     * The order screen placeOrder opened; each payment result is handed back to it, and whether it
     * finishes tells paid from unpaid.
     */
    private SupportmesendAty send;
    /**
     * The popup's price without its leading sign, e.g. "¥18.5" gives "18.5"; the expected totals
     * and confirmation prices are built from it.
     */
    private String price;

    /** Logs the member in and places a 帮我送 order from HomeAty; returns its pay popup view. */
    private View placeOrder(String account) throws Exception {
        AppRun.startApp();
        AppRun.logIn(account, "123456");
        final HomeAty home = AppRun.homeAfterLogIn();
        // Runs before the tap so that follow, which takes the next started activity, gets the
        // screen this tap opens.
        drainStarted();
        home.findViewById(R.id.tv_send).performClick();
        send = follow(SupportmesendAty.class);
        pickHere(send, R.id.et_address_address);
        pickHere(send, R.id.et_receiving_address);
        // The fee label ends in 元 only after the fee reply has arrived; submitting earlier would
        // not reach the popup.
        AppRun.waitFor("the fee", () -> text(send, R.id.tv_cost).endsWith("元"));
        type(send, R.id.et_moile, "13700013101");
        type(send, R.id.et_receiving_mobile, "13700013102");
        type(send, R.id.et_require, "送一份文件");
        View pop = submit(send);
        // substring(1) drops the ¥ sign only, so price is compared and parsed as a bare number.
        price = text(pop, R.id.tv_price).substring(1);
        return pop;
    }

    /** Ticks a way to pay in the popup and confirms on ConfirmationPayAty. */
    private void payBy(View pop, int box, String shown) {
        ((CheckBox) pop.findViewById(box)).setChecked(true);
        drainStarted();
        pop.findViewById(R.id.tv_done).performClick();
        ConfirmationPayAty confirm = follow(ConfirmationPayAty.class);
        // Copied now because every later follow call overwrites the shared request field, and
        // answer needs the intent that started this confirmation.
        Intent req = PlaceOrderJobsTest.request;
        assertEquals("¥" + shown, text(confirm, R.id.tv_price));
        // Cleared so the toast read after paying comes from this payment and not from an earlier
        // step.
        ShadowToast.reset();
        confirm.findViewById(R.id.btn_done).performClick();
        // answer checks that the confirmation finished, feeds its result code and intent to send's
        // onActivityResult and runs the looper.
        answer(send, req, confirm);
    }

    private void assertPaid() throws Exception {
        // The pay reply comes back asynchronously, so this polls until send finishes rather than
        // checking once.
        AppRun.waitFor("the paid order", () -> send.isFinishing());
        assertEquals("支付成功！", ShadowToast.getTextOfLatestToast());
        follow(DownOrderSuccess.class);
    }

    @Test
    public void payByBalanceWithCoupon() throws Exception {
        View pop = placeOrder("13800000000");
        drainStarted();
        pop.findViewById(R.id.lin_cou).performClick();
        final CouponAty coupons = follow(CouponAty.class);
        Intent req = PlaceOrderJobsTest.request;
        final ListView lv = coupons.findViewById(R.id.listview);
        AppRun.waitFor("the unused coupons", () -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
        // Remembered so that, after paying, the list is expected to hold exactly one fewer.
        final int unused = lv.getAdapter().getCount();
        // The amount is read from a freshly bound first row, with no recycled view.
        String off = text(lv.getAdapter().getView(0, null, lv), R.id.tv_money);
        lv.performItemClick(null, 0, 0);
        answer(send, req, coupons);
        assertEquals(off + "元红包", text(pop, R.id.tv_cou));
        // Double subtraction in its default string form, e.g. "20.0" minus "3.00" gives "17.0";
        // the popup label must print the same form.
        String left = "" + (Double.valueOf(price) - Double.valueOf(off));
        assertEquals("实付 : ¥" + left, text(pop, R.id.tv_total_price));
        payBy(pop, R.id.cb_yue, left);
        assertPaid();
        // the server now counts the coupon as used
        final ListView after = AppRun.launch(CouponAty.class, req).findViewById(R.id.listview);
        AppRun.waitFor("the unused coupons", () -> after.getAdapter() != null);
        assertEquals(unused - 1, after.getAdapter().getCount());
    }

    @Test
    public void balanceTooSmall() throws Exception {
        // The same flow for a second account; here the server refuses the balance payment and send
        // must stay open.
        payBy(placeOrder("13800000001"), R.id.cb_yue, price);
        AppRun.waitFor("the server's answer", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("余额不足，请先充值或选择其他支付方式", ShadowToast.getTextOfLatestToast());
        assertFalse(send.isFinishing());
    }

    @Test
    public void alipayAndWechatUnpaid() throws Exception {
        View pop = placeOrder("13800000000");
        // Alipay: the stand-in answers cancelled; the screen only logs it and stays
        payBy(pop, R.id.cb_aipay, price);
        // The Alipay outcome shows only as a log entry under this tag, so the test waits on the
        // log.
        AppRun.waitFor("Alipay's answer", () -> !ShadowLog.getLogsForTag("_______alipay").isEmpty());
        assertEquals("onFailure", ShadowLog.getLogsForTag("_______alipay").get(0).msg);
        assertFalse(send.isFinishing());
        // WeChat: cancelled in WeChat, the server says unpaid
        payBy(pop, R.id.cb_wechat, price);
        // Waits until the app has started the next activity, which follow then requires to be
        // WXPayEntryActivity.
        AppRun.waitFor("WeChat started", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        follow(WXPayEntryActivity.class);
        AppRun.waitFor("the pay result", () -> "支付失败，请稍后重试！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(send.isFinishing());
    }

    @Test
    public void shareThenOrders() throws Exception {
        AppRun.startApp();
        AppRun.logInSeeded();
        ShadowToast.reset();
        final DownOrderSuccess done = AppRun.launch(DownOrderSuccess.class, null);
        // Reads the private user_share_url field by reflection; it stays empty until the share
        // link reply arrives.
        final java.lang.reflect.Field url = DownOrderSuccess.class.getDeclaredField("user_share_url");
        url.setAccessible(true);
        AppRun.waitFor("the share link", () -> !"".equals(url.get(done)));
        ShareSDK.setSignedInUser("QQ", "qq-13101", "小明", "");
        try {
            // Counts earlier log entries so that only the shares made here are checked.
            int before = ShareSDK.getShareLog().size();
            done.findViewById(R.id.tv_share).performClick();
            PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            share.getContentView().findViewById(R.id.share_to_qq_tv).performClick();
            AppRun.idle();
            // Picking a target must close the share sheet.
            assertFalse(share.isShowing());
            assertEquals(before + 1, ShareSDK.getShareLog().size());
            String log = ShareSDK.getShareLog().get(before);
            assertTrue(log, log.startsWith("QQ") && log.contains("title=优送分享")
                    && log.contains("titleUrl=http://www.api-host.example/index.php/Home/Share/index"));
            // no WeChat on the phone
            done.findViewById(R.id.tv_share).performClick();
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                    .findViewById(R.id.share_to_wechar_tv).performClick();
            assertEquals("请下载并安装微信客户端!", ShadowToast.getTextOfLatestToast());
            // Weibo signed in: one tap authorises, then posts once
            ShareSDK.setSignedInUser("SinaWeibo", "wb-1", "小明", "");
            done.findViewById(R.id.tv_share).performClick();
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                    .findViewById(R.id.share_to_sine_tv).performClick();
            // idleWithin(200) is false if the looper does not settle within 200 ms, which would
            // mean Weibo keeps posting.
            assertTrue("Weibo posts without end", AppRun.idleWithin(200));
            assertEquals(before + 2, ShareSDK.getShareLog().size());
            assertTrue(ShareSDK.getShareLog().get(before + 1).startsWith("SinaWeibo {text=优送-"));
            assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        } finally {
            // Clears both signed-in users even when an assertion fails, so other tests start
            // signed out.
            ShareSDK.setSignedInUser("QQ", null, null, null);
            ShareSDK.setSignedInUser("SinaWeibo", null, null, null);
        }
        drainStarted();
        // The back button finishes DownOrderSuccess and must start OrderAty as the next activity.
        done.findViewById(R.id.imageButton).performClick();
        assertTrue(done.isFinishing());
        follow(OrderAty.class);
    }
}
