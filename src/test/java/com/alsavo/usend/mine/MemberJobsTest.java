/*
 * Robolectric tests of the member centre and the invitation screen. Before each test the member is
 * logged in through AppRun.homeLoggedIn. Each screen is opened by clicking a home view through
 * WalletJobsTest.open, and the test uses AppRun.waitFor to wait until the asynchronous loads fill
 * in its texts. The member test reads the growth value, checks the level labels and the way
 * tapping one swaps the privilege text, compares the value on 我的优送, and then replaces the stored
 * token to follow the expired-login path. The invite tests decode the QR bitmap back into its link
 * with ZXing, and they drive each share button through its popup while counting entries in
 * ShareSDK.getShareLog().
 */
package com.alsavo.usend.mine;

import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.alsavo.usend.AppRun;
import com.alsavo.usend.R;
import com.alsavo.usend.home.HomeAty;
import com.alsavo.usend.home.RecommendAty;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import cn.sharesdk.framework.ShareSDK;

import static com.alsavo.usend.mine.WalletJobsTest.open;
import static com.alsavo.usend.AppRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Member jobs of the seeded member from HomeAty's drawer: the member level screen with
 * its four labels and 我的优送, and 推荐奖励 (texts, QR code of the invite link, share buttons).
 */
@RunWith(RobolectricTestRunner.class)
public class MemberJobsTest {
    /**
     * Home screen logged in afresh before every test; each screen below is reached by clicking one
     * of its views.
     */
    private HomeAty home;

    @Before
    public void logIn() throws Exception {
        home = AppRun.homeLoggedIn();
    }

    @Test
    public void memberLevelAndPrivilegesByLabel() throws Exception {
        assertEquals(View.VISIBLE, home.findViewById(R.id.rel_level).getVisibility());
        final MemberAty member = open(home.findViewById(R.id.rel_level), MemberAty.class);
        // The value arrives asynchronously, and parsing it while the text is still empty would
        // throw NumberFormatException.
        AppRun.waitFor("the member centre", () -> text(member, R.id.tv_exp_num).length() > 0);
        assertEquals("会员中心", text(member, R.id.tv_title));
        // Strips the unit suffix, so "260个优送值" becomes 260.
        int exp = Integer.parseInt(text(member, R.id.tv_exp_num).replace("个优送值", ""));
        // A range is checked rather than an exact value. The number parsed here is reused below as
        // the value 我的优送 must show.
        assertTrue(exp >= 260 && exp < 1000);
        assertEquals("V2会员", text(member, R.id.tv_degree));
        assertEquals("V1会员特权", text(member, R.id.tv_vip));
        assertEquals("普通会员：下单享受基础配送服务。", text(member, R.id.tv_privilege_desc).trim());
        // The four labels hold the level thresholds. At first the privilege shown is V1's, not the
        // member's own V2.
        assertEquals("0", text(member, R.id.tv_01));
        assertEquals("200", text(member, R.id.tv_02));
        assertEquals("1000", text(member, R.id.tv_03));
        assertEquals("5000", text(member, R.id.tv_04));

        // Tapping a label swaps both the title and the description to that level. For tv_03 only
        // the title is checked.
        member.findViewById(R.id.tv_02).performClick();
        assertEquals("V2会员特权", text(member, R.id.tv_vip));
        assertEquals("铜牌会员：每月赠送1张3元红包。", text(member, R.id.tv_privilege_desc).trim());
        member.findViewById(R.id.tv_03).performClick();
        assertEquals("V3会员特权", text(member, R.id.tv_vip));
        member.findViewById(R.id.tv_04).performClick();
        assertEquals("V4会员特权", text(member, R.id.tv_vip));
        assertEquals("金牌会员：每月赠送4张5元红包，优先派单，专属客服。", text(member, R.id.tv_privilege_desc).trim());
        // Going back to tv_01 shows a later tap can also return to a lower level.
        member.findViewById(R.id.tv_01).performClick();
        assertEquals("V1会员特权", text(member, R.id.tv_vip));

        final MyUSendAty mine = open(member.findViewById(R.id.tv_right), MyUSendAty.class);
        AppRun.waitFor("my value", () -> text(mine, R.id.tv_html).length() > 0);
        assertEquals("我的优送", text(mine, R.id.tv_title));
        // Both screens must show the same number, compared as the text of the int parsed above.
        assertEquals(String.valueOf(exp), text(mine, R.id.tv_exp_num));
        assertTrue(text(mine, R.id.tv_html).startsWith("优送值是会员成长值：每完成一笔订单获得10个优送值"));

        // the login expired: the centre gets no levels, and a label tapped then shows none
        com.alsavo.cropproduct.alsavo_frame.util.PreferencesUtils.putString(member, "token", "expired");
        // Reopening from home gives a fresh MemberAty that loads with the replaced token. The
        // earlier screen is left as it was.
        final MemberAty failed = open(home.findViewById(R.id.rel_level), MemberAty.class);
        AppRun.waitFor("the expired login", () -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        // With no levels loaded, a label tap leaves the privilege title empty.
        failed.findViewById(R.id.tv_02).performClick();
        assertEquals("", text(failed, R.id.tv_vip));
    }

    /**
     * Shared by both invite tests. Text in tv_delivery_desc is taken as the sign that the
     * invitation data has arrived.
     */
    private RecommendAty invite() throws Exception {
        final RecommendAty invite = open(home.findViewById(R.id.tv_tjjl), RecommendAty.class);
        AppRun.waitFor("the invitation", () -> text(invite, R.id.tv_delivery_desc).length() > 0);
        return invite;
    }

    @Test
    public void inviteTextsAndQrCode() throws Exception {
        RecommendAty invite = invite();
        assertEquals("推荐奖励", text(invite, R.id.tv_title));
        assertEquals("每邀请一位好友注册并完成首单，您可获得5元红包。", text(invite, R.id.tv_member_desc));
        assertEquals("邀请好友成为优送配送员，审核通过后您可获得20元奖励。", text(invite, R.id.tv_delivery_desc));
        // The casts require the screen to have set a BitmapDrawable on im_qr; anything else fails
        // the test with ClassCastException.
        Bitmap qr = ((BitmapDrawable) ((ImageView) invite.findViewById(R.id.im_qr)).getDrawable()).getBitmap();
        // The QR code is drawn at half the display width, so a display 480 pixels wide gives 240.
        int width = invite.getResources().getDisplayMetrics().widthPixels / 2;
        assertEquals(width, qr.getWidth());
        // getPixels fills ARGB ints row by row with a stride equal to the width, which is the
        // layout RGBLuminanceSource reads. QRCodeReader throws NotFoundException if no code is
        // found.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String link = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        assertEquals("http://www.api-host.example/index.php/Home/Invite/index?invite=1", link);
    }

    /**
     * Opens the share popup with btn_request, taps one platform button, and requires the popup to
     * close. AppRun.idleWithin must then report that the queued work settled within the bound
     * passed.
     */
    private void share(RecommendAty invite, int button) {
        invite.findViewById(R.id.btn_request).performClick();
        // Each call opens a new popup, so the latest one recorded for the application is the one
        // just shown.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(button).performClick();
        assertFalse(popup.isShowing());
        assertTrue("the share's callbacks run without end", AppRun.idleWithin(200));
    }

    @Test
    public void shareButtons() throws Exception {
        RecommendAty invite = invite();
        // Counts are taken relative to this size, so entries already in the log don't affect the
        // checks.
        int before = ShareSDK.getShareLog().size();
        share(invite, R.id.share_to_qq_tv);
        share(invite, R.id.share_to_qzone_tv);
        List<String> log = ShareSDK.getShareLog();
        assertEquals(before + 2, log.size());
        // One entry per post: the platform name, then its parameters. In the expected strings the
        // keys appear in alphabetical order.
        assertEquals("QQ {imageUrl=http://www.api-host.example/Uploads/share/logo.png, text=优送分享,"
                + " title=优送——同城跑腿，随叫随到, titleUrl=http://www.api-host.example/index.php/Home/Share/index}", log.get(before));
        assertEquals("QZone {site=优送, siteUrl=http://www.api-host.example/index.php/Home/Share/index, text=优送——同城跑腿，随叫随到,"
                + " title=优送分享, titleUrl=http://www.api-host.example/index.php/Home/Share/index}", log.get(before + 1));

        // No WeChat on the phone: both WeChat buttons give the screen's toast and share nothing.
        share(invite, R.id.share_to_wechar_tv);
        assertEquals("请下载并安装微信客户端!", ShadowToast.getTextOfLatestToast());
        // Cleared so the next assertion can only pass on a toast from the Moments tap.
        ShadowToast.reset();
        share(invite, R.id.share_to_pyq_tv);
        assertEquals("请下载并安装微信客户端!", ShadowToast.getTextOfLatestToast());
        // Neither WeChat tap added an entry.
        assertEquals(before + 2, ShareSDK.getShareLog().size());

        // With WeChat installed, the Moments button shares the invitation page.
        PackageInfo wechat = new PackageInfo();
        // Putting a package with WeChat's package name into Robolectric's package manager makes
        // the app treat WeChat as installed.
        wechat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        share(invite, R.id.share_to_pyq_tv);
        // The third entry since before, after QQ and QZone.
        assertEquals("WechatMoments {imageUrl=http://www.api-host.example/Uploads/share/logo.png, shareType=4,"
                + " text=优送——同城跑腿，随叫随到, title=优送分享, url=http://www.api-host.example/index.php/Home/Share/index}",
                ShareSDK.getShareLog().get(before + 2));

        // Weibo without its app: the authorisation fails.
        share(invite, R.id.share_to_sine_tv);
        // The failed Weibo attempt adds no log entry; the signed-in post below lands at index
        // before + 3.
        AppRun.waitFor("Weibo's answer", () -> "分享失败!".equals(ShadowToast.getTextOfLatestToast()));

        // Weibo signed in: one tap authorises, then posts once.
        ShareSDK.setSignedInUser("SinaWeibo", "wb-1", "小明", "");
        // setSignedInUser is static, so the finally block clears it and later tests start with
        // Weibo signed out even if an assertion fails.
        try {
            share(invite, R.id.share_to_sine_tv);
            assertEquals(before + 4, ShareSDK.getShareLog().size());
            // Weibo's single text joins the site name, a dash, the title and the link, with
            // nothing between title and link.
            assertEquals("SinaWeibo {text=优送-优送——同城跑腿，随叫随到http://www.api-host.example/index.php/Home/Share/index}",
                    ShareSDK.getShareLog().get(before + 3));
            assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        } finally {
            ShareSDK.setSignedInUser("SinaWeibo", null, null, null);
        }
    }
}
