/*
 * Runs the account jobs end to end through their screens: register, SMS and password login,
 * third-party login with phone binding, password reset and change, changing the bound phone,
 * personal data and logout, plus the form checks and server refusals. Most tests start the server,
 * make a fresh member with newMember by posting to it directly, and then walk the screens. A tap
 * queues a started intent; nextStarted, waitStarted or follow take it off Robolectric's queue, and
 * AppRun.launch builds the activity. Toasts are the main signal. waitToast resets them after each
 * match, so a later wait cannot be met by an old toast. passwordLogin checks afterwards which
 * password a phone accepts.
 */
package com.alsavo.usend.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.alsavo.usend.AppRun;
import com.alsavo.usend.R;
import com.alsavo.usend.base.Config;
import com.alsavo.usend.home.BindingCallAty;
import com.alsavo.usend.home.ChangePasswordAty;
import com.alsavo.usend.home.ForgetPasswordAty;
import com.alsavo.usend.home.HomeAty;
import com.alsavo.usend.home.PersonalDataAty;
import com.alsavo.usend.home.SafeConfirmAty;
import com.alsavo.usend.home.SettingAty;
import com.alsavo.usend.mine.MyWalletAty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import server.ApiServer;

import static com.alsavo.usend.AppRun.cityCell;
import static com.alsavo.usend.AppRun.text;
import static com.alsavo.usend.AppRun.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account jobs, each run from the screen the app starts it from, against the API
 * server stand-in. Members that a job changes are made fresh (phones 1370011xxxx).
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    // ------------------------------------------------------------------ jobs

    @Test
    public void register() throws Exception {
        AppRun.startServer(0);
        // A controller is kept, not just the activity, so home can be paused and resumed later to
        // re-read the logged-in name.
        ActivityController<HomeAty> homeCtl = Robolectric.buildActivity(HomeAty.class).setup();
        HomeAty home = homeCtl.get();
        // Start-up work posted by home runs before the first tap.
        AppRun.idle();
        home.findViewById(R.id.im_username).performClick();
        // follow takes the next queued LoginAty intent, drops intents of other classes before it,
        // and launches it.
        LoginAty login = follow(LoginAty.class);
        login.findViewById(R.id.tv_reg).performClick();
        final RegisterAty reg = follow(RegisterAty.class);
        final String phone = "13700111001";
        // The located city fills in later. Waiting for it makes the city picker below start from a
        // known city.
        AppRun.waitFor("the located city", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(reg, R.id.et_choice_city).equals("上海市");
            }
        });
        type(reg, R.id.et_telphone, phone);
        reg.findViewById(R.id.tv_sendMsg).performClick();
        waitToast("验证码已发送");
        // The idle lets the countdown post its first text before the button is read.
        AppRun.idle();
        assertTrue(text(reg, R.id.tv_sendMsg).endsWith("秒后重新获取"));
        assertFalse(reg.findViewById(R.id.tv_sendMsg).isEnabled());
        // lastSms gives the code the server last sent to this phone, so the test types the real
        // code.
        type(reg, R.id.et_verify, ApiServer.lastSms(phone));
        type(reg, R.id.et_password, "abc123");
        type(reg, R.id.et_pwd2, "abc123");

        reg.findViewById(R.id.et_choice_city).performClick();
        // nextStarted is used instead of follow because the same request intent is needed again
        // for receiveResult.
        Intent pick = nextStarted(SleCityAty.class);
        final SleCityAty cities = AppRun.launch(SleCityAty.class, pick);
        assertEquals("上海市", text(cities, R.id.tv_city));
        AppRun.waitFor("the city list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cityCell(cities, "杭州市") != null;
            }
        });
        // tv_content is hidden once the city list has loaded.
        assertEquals(View.GONE, cities.findViewById(R.id.tv_content).getVisibility());
        cityCell(cities, "杭州市").performClick();
        assertTrue(cities.isFinishing());
        // Robolectric does not deliver the picker's result by itself. The result intent the
        // finished picker set is handed to reg against the original request.
        shadowOf(reg).receiveResult(pick, Activity.RESULT_OK, shadowOf(cities).getResultIntent());
        assertEquals("杭州市", text(reg, R.id.et_choice_city));

        reg.findViewById(R.id.btn_register).performClick();
        waitToast("注册成功");
        assertTrue(reg.isFinishing());
        // Registering alone leaves the member logged in, with no separate login step.
        assertTrue(Config.isLogin());
        // Back from the login screen underneath lands on the home screen.
        login.onBackPressed();
        // Pausing and resuming home makes it refresh the drawer. The default nickname ends with
        // the phone's last four digits: 13700111001 gives 优送用户1001, and the later tests follow the
        // same pattern.
        homeCtl.pause().resume();
        assertEquals("优送用户1001", text(home, R.id.im_username));
        assertEquals("优送", text(home, R.id.tv_home_title));
        // The new member logs in with the password chosen.
        assertEquals("登录成功", passwordLogin(phone, "abc123"));
    }

    @Test
    public void smsLogin() throws Exception {
        final String phone = "13700111002";
        AppRun.startServer(0);
        newMember(phone, "123456");
        // A null intent launches the screen as the launcher would, with no extras.
        HomeAty home = AppRun.launch(HomeAty.class, null);
        home.findViewById(R.id.im_username).performClick();
        LoginAty login = follow(LoginAty.class);
        // The login screen opens on its SMS tab.
        assertTrue(login.findViewById(R.id.layout_sms).isShown());
        type(login, R.id.et_telphone, phone);
        login.findViewById(R.id.tv_sendMsg).performClick();
        waitToast("验证码已发送");
        type(login, R.id.et_msg_pwd, ApiServer.lastSms(phone));
        login.findViewById(R.id.tv_login).performClick();
        waitToast("登录成功");
        // A successful login finishes the old home and starts a new one, which is followed below.
        assertTrue(home.isFinishing());
        HomeAty home2 = follow(HomeAty.class);
        assertEquals("优送用户1002", text(home2, R.id.im_username));
        // The next request (a member-only one) carries the member's token.
        home2.findViewById(R.id.tv_wallet).performClick();
        final MyWalletAty wallet = follow(MyWalletAty.class);
        AppRun.waitFor("the wallet", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(wallet, R.id.tv_balance).equals("0.00元");
            }
        });
    }

    @Test
    public void passwordLogin() throws Exception {
        final String phone = "13700111003";
        AppRun.startServer(0);
        newMember(phone, "123456");
        HomeAty home = AppRun.launch(HomeAty.class, null);
        // Logged out, the settings entry in the drawer leads to LoginAty instead of the settings
        // screen.
        home.findViewById(R.id.tv_setting).performClick();
        LoginAty login = follow(LoginAty.class);
        login.findViewById(R.id.tv_login_pwd).performClick();
        assertTrue(login.findViewById(R.id.layout_pwd).isShown());
        type(login, R.id.et_pwd_account, phone);
        // The password has one extra digit. The server refuses it, and Config stays logged out
        // until the right one is typed.
        type(login, R.id.et_password, "1234567");
        login.findViewById(R.id.tv_login).performClick();
        waitToast("账号或密码错误");
        assertFalse(Config.isLogin());
        type(login, R.id.et_password, "123456");
        login.findViewById(R.id.tv_login).performClick();
        waitToast("登录成功");
        HomeAty home2 = follow(HomeAty.class);
        assertEquals("优送用户1003", text(home2, R.id.im_username));
        // The next request carries the token: the member's own data comes back.
        home2.findViewById(R.id.tv_setting).performClick();
        follow(SettingAty.class).findViewById(R.id.rel_personal_data).performClick();
        final PersonalDataAty data = follow(PersonalDataAty.class);
        AppRun.waitFor("the member's data", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(data, R.id.tv_mobile).equals(phone);
            }
        });
    }

    @Test
    public void thirdPartyLoginBindsPhone() throws Exception {
        final String phone = "13700111004";
        HomeAty home = AppRun.startApp();
        home.findViewById(R.id.im_username).performClick();
        LoginAty login = follow(LoginAty.class);
        // No WeChat app on the phone.
        login.findViewById(R.id.img_wechat).performClick();
        waitToast("微信客户端未安装！");
        // The sign-in for QQ.NAME is set to report this user. The finally block clears both
        // providers, so no signed-in user leaks into other tests.
        ShareSDK.setSignedInUser(QQ.NAME, "qq-openid-1004", "QQ小王", "http://qq.example/1004.png");
        try {
            login.findViewById(R.id.img_qq).performClick();
            waitToast("授权成功，正在跳转登录操作…");
            // The binding screen is started after the authorization callback, not during the tap,
            // so waitStarted polls the queue until it appears.
            BindingCallAty bind = AppRun.launch(BindingCallAty.class, waitStarted(BindingCallAty.class));
            type(bind, R.id.et_telphone, phone);
            bind.findViewById(R.id.tv_sendMsg).performClick();
            waitToast("验证码已发送");
            AppRun.idle();
            assertTrue(text(bind, R.id.tv_sendMsg).endsWith("秒后重新获取"));
            type(bind, R.id.et_msg_pwd, ApiServer.lastSms(phone));
            bind.findViewById(R.id.tv_login).performClick();
            // After binding, the new home is started asynchronously, so it is polled for.
            HomeAty home2 = AppRun.launch(HomeAty.class, waitStarted(HomeAty.class));
            assertTrue(Config.isLogin());
            assertTrue(login.isFinishing());
            // The new home shows the nickname taken from the third-party profile.
            assertEquals("QQ小王", text(home2, R.id.im_username));
            // The QQ user is now bound: the next QQ login goes straight in.
            LoginAty again = AppRun.launch(LoginAty.class, null);
            again.findViewById(R.id.img_qq).performClick();
            waitStarted(HomeAty.class);
            // After the direct QQ login, the started queue is empty, so no binding screen was
            // started on the way to home.
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            // WeChat logs in by its unionid, not the app's own id: bound under the unionid, it goes straight in.
            String reply = AppRun.post(null, "Member/threeLogin", "openid", "wx-union-1004", "type", "2");
            // The greedy regex captures the value of the last "bind_id" string field in the reply.
            // If there is none, replaceAll leaves the whole reply unchanged.
            String bindId = reply.replaceAll(".*\"bind_id\":\"([^\"]*)\".*", "$1");
            AppRun.post(null, "Sms/sendVerify", "account", phone, "send_type", "re_bind");
            // The binding is done by direct posts: a re_bind code to the phone, then
            // threeLoginBind with the bind_id and that code.
            AppRun.post(null, "Member/threeLoginBind", "bind_id", bindId, "account", phone, "verify", ApiServer.lastSms(phone));
            // The fifth argument is the unionid. It matches the openid bound above, while the
            // app's own openid differs, so reaching home proves login goes by the unionid.
            ShareSDK.setSignedInUser("Wechat", "wx-openid-1004", "微信小王", "", "wx-union-1004");
            AppRun.launch(LoginAty.class, null).findViewById(R.id.img_wechat).performClick();
            waitStarted(HomeAty.class);
        } finally {
            // Clearing in finally runs even after a failed assertion.
            ShareSDK.setSignedInUser(QQ.NAME, null, null, null);
            ShareSDK.setSignedInUser("Wechat", null, null, null);
        }
    }

    @Test
    public void resetForgottenPassword() throws Exception {
        final String phone = "13700111005";
        AppRun.startServer(0);
        newMember(phone, "123456");
        LoginAty login = AppRun.launch(LoginAty.class, null);
        login.findViewById(R.id.tv_findpwd).performClick();
        FindPwdAty find = follow(FindPwdAty.class);
        type(find, R.id.et_telphone, phone);
        find.findViewById(R.id.btn_sendMsg).performClick();
        waitToast("验证码已发送");
        type(find, R.id.et_pwd1, "new654321");
        type(find, R.id.et_pwd2, "new654321");
        type(find, R.id.et_verify, ApiServer.lastSms(phone));
        find.findViewById(R.id.btn_submit).performClick();
        waitToast("密码重置成功");
        assertTrue(find.isFinishing());
        // find has finished and the same login instance is still underneath, so its password tab
        // is used directly.
        login.findViewById(R.id.tv_login_pwd).performClick();
        type(login, R.id.et_pwd_account, phone);
        type(login, R.id.et_password, "new654321");
        login.findViewById(R.id.tv_login).performClick();
        waitToast("登录成功");
        assertTrue(Config.isLogin());
    }

    @Test
    public void changePassword() throws Exception {
        final String phone = "13700111006";
        SettingAty setting = loggedInSettings(phone);
        setting.findViewById(R.id.tv_change_password).performClick();
        ChangePasswordAty change = follow(ChangePasswordAty.class);
        assertEquals("修改密码", text(change, R.id.tv_title));
        type(change, R.id.et_old_password, "123456");
        type(change, R.id.et_newpwd1, "pw765432");
        type(change, R.id.et_newpwd2, "pw765432");
        change.findViewById(R.id.btn_submit).performClick();
        waitToast("密码修改成功");
        assertTrue(change.isFinishing());
        // After the change, the old password is refused and the new one accepted for the same
        // phone.
        assertEquals("账号或密码错误", passwordLogin(phone, "123456"));
        assertEquals("登录成功", passwordLogin(phone, "pw765432"));
    }

    @Test
    public void changeBoundPhone() throws Exception {
        final String phone = "13700111007";
        final String newPhone = "13700111107";
        SettingAty setting = loggedInSettings(phone);
        setting.findViewById(R.id.tv_account).performClick();
        SafeConfirmAty safe = follow(SafeConfirmAty.class);
        assertEquals("安全认证", text(safe, R.id.tv_title));
        // The security screen opens filled with the member's current phone, and only asks for the
        // code.
        assertEquals(phone, text(safe, R.id.et_tel));
        safe.findViewById(R.id.tv_sendMsg).performClick();
        waitToast("验证码已发送");
        type(safe, R.id.et_code, ApiServer.lastSms(phone));
        safe.findViewById(R.id.btn_next).performClick();
        // Verification turns the same activity into its second step: the title and button change,
        // and the phone field is cleared for the new number.
        waitToast("验证成功，请绑定新手机");
        assertEquals("绑定新手机", text(safe, R.id.tv_title));
        assertEquals("绑定", text(safe, R.id.btn_next));
        assertEquals("", text(safe, R.id.et_tel));
        type(safe, R.id.et_tel, newPhone);
        safe.findViewById(R.id.tv_sendMsg).performClick();
        waitToast("验证码已发送");
        type(safe, R.id.et_code, ApiServer.lastSms(newPhone));
        safe.findViewById(R.id.btn_next).performClick();
        waitToast("绑定成功");
        assertTrue(safe.isFinishing());
        // Login by the old phone now fails, and the unchanged password works with the new phone.
        assertEquals("账号或密码错误", passwordLogin(phone, "123456"));
        assertEquals("登录成功", passwordLogin(newPhone, "123456"));
    }

    @Test
    public void personalData() throws Exception {
        final String phone = "13700111008";
        AppRun.startServer(0);
        newMember(phone, "123456");
        AppRun.logIn(phone, "123456");
        follow(HomeAty.class).findViewById(R.id.tv_setting).performClick();
        // The settings screen gets a controller so it can be paused and resumed at the end to
        // re-read the nickname.
        ActivityController<SettingAty> settingCtl = Robolectric.buildActivity(SettingAty.class,
                nextStarted(SettingAty.class)).setup();
        SettingAty setting = settingCtl.get();
        assertEquals("优送用户1008", text(setting, R.id.tv_username));
        setting.findViewById(R.id.rel_personal_data).performClick();
        final PersonalDataAty data = follow(PersonalDataAty.class);
        // the screen asks for the member's data and the city list at once; the replies come in
        // either order, and 城市 chooses only from a city list that has come
        final java.lang.reflect.Field cities = PersonalDataAty.class.getDeclaredField("cityList");
        // cityList is private. Reflection reads it so the wait can include the city list, which
        // the city chooser relies on.
        cities.setAccessible(true);
        AppRun.waitFor("the member's data and the city list", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return text(data, R.id.et_nickname).equals("优送用户1008") && !((java.util.List<?>) cities.get(data)).isEmpty();
            }
        });
        assertEquals(phone, text(data, R.id.tv_mobile));
        assertEquals("未设置", text(data, R.id.tv_sex));
        assertEquals("上海市", text(data, R.id.tv_city));
        type(data, R.id.et_nickname, "阿明");
        data.findViewById(R.id.rel_sex).performClick();
        // chooseItem taps the row of the latest list dialog, which the tap on rel_sex opened.
        chooseItem("女");
        data.findViewById(R.id.rel_city).performClick();
        chooseItem("杭州市");
        data.findViewById(R.id.btn_submit).performClick();
        waitToast("修改成功");
        data.findViewById(R.id.tv_back).performClick();
        // The screen opened again reads the saved data from the server.
        final PersonalDataAty again = AppRun.launch(PersonalDataAty.class, null);
        AppRun.waitFor("the saved data", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(again, R.id.et_nickname).equals("阿明");
            }
        });
        assertEquals("女", text(again, R.id.tv_sex));
        assertEquals("杭州市", text(again, R.id.tv_city));
        // On resume, the settings screen shows the new nickname.
        settingCtl.pause().resume();
        assertEquals("阿明", text(setting, R.id.tv_username));
    }

    @Test
    public void logOut() throws Exception {
        HomeAty home = AppRun.homeLoggedIn();
        // homeLoggedIn logs in the seeded member, whose nickname is 小明.
        assertEquals("小明", text(home, R.id.im_username));
        home.findViewById(R.id.tv_setting).performClick();
        SettingAty setting = follow(SettingAty.class);
        setting.findViewById(R.id.btn_logout).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The confirmation is a support AlertDialog; tapping its positive button logs out.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle();
        follow(LoginAty.class);
        assertFalse(Config.isLogin());
        assertTrue(home.isFinishing());
        // Logging out finishes both the home and settings screens and starts LoginAty.
        assertTrue(setting.isFinishing());
        HomeAty again = AppRun.launch(HomeAty.class, null);
        assertEquals("登录", text(again, R.id.tv_home_title));
        assertEquals("登录/注册", text(again, R.id.im_username));
        // Logged out, the wallet entry leads to the login screen.
        again.findViewById(R.id.tv_wallet).performClick();
        follow(LoginAty.class);
    }

    @Test
    public void forgetPasswordTitle() throws Exception {
        AppRun.startServer(0);
        ForgetPasswordAty forget = AppRun.launch(ForgetPasswordAty.class, null);
        assertEquals("忘记密码", text(forget, R.id.tv_title));
    }

    // ------------------------------------------------------------------ rules and error paths

    @Test
    public void registerFormMistakesSendNothing() throws Exception {
        AppRun.startServer(0);
        LoginAty login = AppRun.launch(LoginAty.class, null);
        login.findViewById(R.id.tv_reg).performClick();
        RegisterAty reg = follow(RegisterAty.class);
        // With the phone empty, sending a code is refused before any request.
        reg.findViewById(R.id.tv_sendMsg).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.et_telphone, "13700111009");
        type(reg, R.id.et_password, "abc123");
        // The code is still empty here, yet the toast asks for the confirm password. So the
        // confirm password is checked before the code.
        reg.findViewById(R.id.btn_register).performClick();
        assertEquals("请输入确认密码", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.et_pwd2, "abc124");
        reg.findViewById(R.id.btn_register).performClick();
        assertEquals("两次输入的密码不一致！", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.et_pwd2, "abc123");
        type(reg, R.id.et_verify, "123456");
        reg.findViewById(R.id.btn_register).performClick();
        // With the passwords matching and a code typed, the city is the last thing refused. No
        // dialog was ever shown, and the screen stays open.
        assertEquals("请选择城市", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(reg.isFinishing());
    }

    @Test
    public void loginFormAndServerErrors() throws Exception {
        AppRun.startServer(0);
        LoginAty login = AppRun.launch(LoginAty.class, null);
        login.findViewById(R.id.tv_login).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_telphone, "13700111010");
        login.findViewById(R.id.tv_login).performClick();
        // On the SMS tab, the phone is checked first and then the code.
        assertEquals("请输入短信验证码", ShadowToast.getTextOfLatestToast());
        login.findViewById(R.id.tv_login_pwd).performClick();
        login.findViewById(R.id.tv_login).performClick();
        // The password tab checks its own account field, which is empty, so the phone typed on the
        // SMS tab does not count here.
        assertEquals("请输入登录账号", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        // An unregistered phone gets no login code: the server's message.
        login.findViewById(R.id.tv_login_sms).performClick();
        // Back on the SMS tab, the phone typed before is still there. The code request reaches the
        // server, which refuses an unregistered phone.
        login.findViewById(R.id.tv_sendMsg).performClick();
        waitToast("该手机号未注册");
        // After the refusal, the button keeps its original text, so no countdown started.
        assertEquals("获取验证码", text(login, R.id.tv_sendMsg));
        assertFalse(Config.isLogin());
    }

    @Test
    public void bindingNeedsPhoneAndRightCode() throws Exception {
        AppRun.startServer(0);
        // A threeLogin for an openid never bound replies with a bind_id, which the test passes to
        // BindingCallAty as the login screen would.
        String reply = AppRun.post(null, "Member/threeLogin", "openid", "qq-openid-1011", "head_pic", "", "nickname", "", "type", "1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BindingCallAty.class);
        intent.putExtra("bind_id", reply.replaceAll(".*\"bind_id\":\"([^\"]*)\".*", "$1"));
        BindingCallAty bind = AppRun.launch(BindingCallAty.class, intent);
        bind.findViewById(R.id.tv_sendMsg).performClick();
        assertEquals("请填写手机号！", ShadowToast.getTextOfLatestToast());
        type(bind, R.id.et_telphone, "13700111011");
        // A phone without a code is refused by the screen with 请补全信息！ before any request.
        bind.findViewById(R.id.tv_login).performClick();
        assertEquals("请补全信息！", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        type(bind, R.id.et_msg_pwd, "000000");
        bind.findViewById(R.id.tv_login).performClick();
        // A wrong code reaches the server, and the member stays logged out.
        waitToast("验证码错误或已过期");
        assertFalse(Config.isLogin());
    }

    @Test
    public void changePasswordAndPhoneMistakes() throws Exception {
        SettingAty setting = loggedInSettings("13700111012");
        setting.findViewById(R.id.tv_change_password).performClick();
        ChangePasswordAty change = follow(ChangePasswordAty.class);
        type(change, R.id.et_old_password, "123456");
        type(change, R.id.et_newpwd1, "pw765432");
        type(change, R.id.et_newpwd2, "pw765433");
        change.findViewById(R.id.btn_submit).performClick();
        // A mismatched new password is refused on the screen before the old one is checked.
        assertEquals("二次密码不一致！", ShadowToast.getTextOfLatestToast());
        type(change, R.id.et_old_password, "12345x");
        // Only the confirm field is retyped; et_newpwd1 still holds pw765432. The wrong old
        // password then reaches the server.
        type(change, R.id.et_newpwd2, "pw765432");
        change.findViewById(R.id.btn_submit).performClick();
        waitToast("旧密码错误");
        assertFalse(change.isFinishing());

        setting.findViewById(R.id.tv_account).performClick();
        SafeConfirmAty safe = follow(SafeConfirmAty.class);
        safe.findViewById(R.id.btn_next).performClick();
        // The security step refuses an empty code on the screen.
        assertEquals("请输入短信验证码!", ShadowToast.getTextOfLatestToast());
        type(safe, R.id.et_code, "000000");
        safe.findViewById(R.id.btn_next).performClick();
        waitToast("验证码错误或已过期");
        // After a wrong code, the screen stays on its first step.
        assertEquals("安全认证", text(safe, R.id.tv_title));
        // None of the failed attempts changed the password.
        assertEquals("登录成功", passwordLogin("13700111012", "123456"));
    }

    // ------------------------------------------------------------------ helpers

    /** A member made on the server stand-in directly (register code, then register). */
    private static void newMember(String phone, String password) throws Exception {
        // Requesting a register code first gives lastSms a code to send with the registration.
        AppRun.post(null, "Sms/sendVerify", "account", phone, "send_type", "register");
        String reply = AppRun.post(null, "Member/register", "account", phone, "password", password,
                "verify", ApiServer.lastSms(phone), "city_id", "1");
        // Success is read as "code":"1" in the raw reply. The reply is the failure message, so a
        // refusal shows the server's text.
        assertTrue(reply, reply.contains("\"code\":\"1\""));
    }

    /** A fresh member logged in through LoginAty, at SettingAty opened from HomeAty's drawer. */
    private static SettingAty loggedInSettings(String phone) throws Exception {
        AppRun.startServer(0);
        newMember(phone, "123456");
        AppRun.logIn(phone, "123456");
        follow(HomeAty.class).findViewById(R.id.tv_setting).performClick();
        return follow(SettingAty.class);
    }

    /** Logs in on a new LoginAty's password tab and returns the toast of the reply. */
    private static String passwordLogin(String account, String password) throws Exception {
        LoginAty login = AppRun.launch(LoginAty.class, null);
        login.findViewById(R.id.tv_login_pwd).performClick();
        type(login, R.id.et_pwd_account, account);
        type(login, R.id.et_password, password);
        // Toasts are reset before the tap, so the non-null wait below can only be met by this
        // login's reply.
        ShadowToast.reset();
        login.findViewById(R.id.tv_login).performClick();
        AppRun.waitFor("the login reply", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        return ShadowToast.getTextOfLatestToast();
    }

    private static void waitToast(final String expected) throws Exception {
        try {
            AppRun.waitFor("toast " + expected, new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return expected.equals(ShadowToast.getTextOfLatestToast());
                }
            });
        } catch (AssertionError e) {
            throw new AssertionError("expected toast " + expected + " but the latest was "
                    + ShadowToast.getTextOfLatestToast());
        }
        // The matched toast is cleared, so a later waitToast with the same text needs a new toast.
        ShadowToast.reset();
    }

    /** The next started activity of the class (earlier ones of other classes are passed over). */
    private static Intent nextStarted(Class<?> type) {
        Intent intent;
        // This drains the started queue without waiting, and intents of other classes are lost as
        // it goes. An empty queue ends in an AssertionError.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                return intent;
            }
        }
        throw new AssertionError(type.getSimpleName() + " was not started");
    }

    private static Intent waitStarted(final Class<?> type) throws Exception {
        // A one-slot array carries the found intent out of the anonymous Callable, which can only
        // capture final variables.
        final Intent[] found = new Intent[1];
        AppRun.waitFor(type.getSimpleName() + " to start", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent intent;
                // Each poll drains whatever is queued. An intent of another class started
                // meanwhile is consumed and not seen again.
                while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                    if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                        found[0] = intent;
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    private static <T extends Activity> T follow(Class<T> type) {
        return AppRun.launch(type, nextStarted(type));
    }

    /** Taps the item of the latest list dialog that shows the text. */
    private static void chooseItem(String item) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog must be an AlertDialog with a list, or the cast fails.
        ListView list = ((AlertDialog) dialog).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are compared by their String.valueOf, so the adapter's items must print as the
            // shown text.
            if (item.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                // performItemClick with the row's view runs the dialog's item listener, as a tap
                // would.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                AppRun.idle();
                return;
            }
        }
        // A missing text fails the test instead of leaving the dialog open.
        throw new AssertionError("no item " + item);
    }
}
