/*
 * Drives the settings screen under Robolectric. Each test starts from a logged-in home screen
 * through settings(), then follows the intent a tap started into the screen under test. The tests
 * cover four things: the about texts; feedback that is refused when empty or blank and finishes
 * its screen when sent; the cache-size label and clearing it behind a confirmation dialog; and
 * rating, which toasts when no activity answers the market intent and starts that intent once one
 * is registered.
 */
package com.alsavo.usend.home;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.alsavo.usend.AppRun;
import com.alsavo.usend.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static com.alsavo.usend.home.HomeJobsTest.className;
import static com.alsavo.usend.AppRun.click;
import static com.alsavo.usend.home.HomeJobsTest.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** About, feedback, clearing the cache and rating the app, from the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /** Logs in, opens home, and opens 设置 from the drawer. */
    private static SettingAty settings() throws Exception {
        HomeAty home = AppRun.homeLoggedIn();
        // click returns the intent the tap started. Checking its class before launching makes a
        // wrong target fail here, not at a later lookup.
        Intent open = click(home.findViewById(R.id.tv_setting));
        assertEquals(SettingAty.class.getName(), className(open));
        // The settings activity is built from the very intent the drawer produced, so any extras
        // it carries reach the screen.
        return AppRun.launch(SettingAty.class, open);
    }

    @Test
    public void aboutShowsTheCompanyTexts() throws Exception {
        Intent open = click(settings().findViewById(R.id.tv_about));
        assertEquals(AboutAty.class.getName(), className(open));
        AboutAty about = AppRun.launch(AboutAty.class, open);
        // The company name is polled with waitText, while the two texts below are read at once.
        waitText(about.findViewById(R.id.tv_company_name), "上海优送网络科技有限公司");
        assertEquals("Copyright © 2017 优送 All Rights Reserved",
                ((TextView) about.findViewById(R.id.tv_copyright)).getText().toString());
        assertTrue(((TextView) about.findViewById(R.id.tv_app_desc)).getText().toString().startsWith("优送是一款同城跑腿配送应用"));
    }

    @Test
    public void feedbackIsSentAndEmptyTextIsRefused() throws Exception {
        Intent open = click(settings().findViewById(R.id.tv_feedback));
        assertEquals(FeedbackAty.class.getName(), className(open));
        final FeedbackAty feedback = AppRun.launch(FeedbackAty.class, open);
        EditText text = feedback.findViewById(R.id.editText);

        // The latest dialog is kept before the empty submit. assertSame afterwards proves the
        // refusal opened no new dialog, so the check stopped at the screen.
        Dialog before = ShadowDialog.getLatestDialog();
        feedback.findViewById(R.id.btn_submit).performClick();
        AppRun.idle();
        assertEquals("请输入内容！", ShadowToast.getTextOfLatestToast());
        assertSame(before, ShadowDialog.getLatestDialog());

        // Spaces pass the screen's check; the server refuses them and the screen stays open.
        text.setText("   ");
        feedback.findViewById(R.id.btn_submit).performClick();
        // This is polled because the refusal comes back in the server's reply, not from the
        // screen's own check.
        AppRun.waitFor("the refusal", () -> "请输入反馈内容".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(feedback.isFinishing());

        text.setText("配送员很准时，希望增加夜间配送。");
        feedback.findViewById(R.id.btn_submit).performClick();
        AppRun.waitFor("Article/feedback", feedback::isFinishing);
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clearCacheShowsSizeThenZero() throws Exception {
        // A 300 × 1024 = 307200-byte file is written before the settings screen opens, so the size
        // the screen reads on opening is not zero.
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "home-test.cache");
        FileOutputStream out = new FileOutputStream(cached);
        out.write(new byte[300 * 1024]);
        out.close();
        SettingAty settings = settings();
        TextView size = settings.findViewById(R.id.tv_clear);
        // The label must be digits and dots followed by KB or MB. The text itself is the failure
        // message, so a mismatch shows what was shown.
        assertTrue(size.getText().toString(), size.getText().toString().matches("[0-9.]+(KB|MB)"));
        assertNotEquals("0KB", size.getText().toString());

        // A null intent means the tap starts no screen; clearing goes through the confirmation
        // dialog instead.
        assertNull(click(settings.findViewById(R.id.tv_clears)));
        AppRun.confirm("是否清除缓存？");
        // After confirming, the label reads 0KB at once, and the file written above is gone from
        // the cache directory.
        assertEquals("0KB", size.getText().toString());
        assertFalse(cached.exists());
    }

    @Test
    public void rateOpensTheMarketOrToastsWithoutOne() throws Exception {
        SettingAty settings = settings();
        // With checkActivities on, a startActivity that no activity resolves throws
        // ActivityNotFoundException. Nothing is registered yet, so the screen falls back to its
        // no-market toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Nothing was started, so click gives null here.
        assertNull(click(settings.findViewById(R.id.tv_details)));
        assertEquals("您的手机没有安装Android应用市场", ShadowToast.getTextOfLatestToast());

        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.alsavo.usend"));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "com.android.vending.AssetBrowserActivity";
        // The resolver is registered for an intent with this exact action and data. The started
        // intent is then checked for the same two values.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(market, store);
        Intent started = click(settings.findViewById(R.id.tv_details));
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("market://details?id=com.alsavo.usend", started.getDataString());
    }
}
