/*
 * Runs the seeded member's blacklist and saved-address screens, logged in before each test.
 * Screens are opened with WalletJobsTest.open and returned to with WalletJobsTest.back. Lists are
 * read through two helpers: column renders every adapter row to read a text, and child scrolls a
 * row into view so it can be tapped. pause waits out the kept GET reply so a return reloads from
 * the server. distance recomputes the label the address list shows for a point, from AppRun.FIX.
 */
package com.alsavo.usend.mine;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alsavo.usend.AppRun;
import com.alsavo.usend.R;
import com.alsavo.usend.entity.AddressList;
import com.alsavo.usend.home.AddBlackListAty;
import com.alsavo.usend.home.BlackListAty;
import com.alsavo.usend.home.ChoiceAddressAty;
import com.alsavo.usend.home.CollectAddressAty;
import com.alsavo.usend.home.EditAddressAty;
import com.alsavo.usend.home.HomeAty;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static com.alsavo.usend.mine.WalletJobsTest.open;
import static com.alsavo.usend.AppRun.confirm;
import static com.alsavo.usend.AppRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The seeded member's lists from HomeAty's drawer: the blacklist (list, add, remove) and
 * the saved addresses (list with distance from the fix, add and edit through the picker, delete).
 */
@RunWith(RobolectricTestRunner.class)
public class ListsJobsTest {
    private HomeAty home;

    @Before
    public void logIn() throws Exception {
        // Each test gets its own logged-in home, kept in the field for the drawer taps.
        home = AppRun.homeLoggedIn();
    }

    /** The shown row of the list at the position (scrolled into view). */
    private static View child(ListView list, int position) {
        // setSelection scrolls the row into view, and the idle lets the list post its work. The
        // forced layout makes the child views exist.
        list.setSelection(position);
        AppRun.idle();
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        // Children are indexed from the first visible row, so the position is made relative to it.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        assertNotNull(row);
        return row;
    }

    private static List<String> column(ListView list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with a null convert view builds a new row for every position, so all rows
            // are read, not only those on screen. These views are detached, so taps go through
            // child instead.
            out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
        }
        return out;
    }

    /** The xUtils stand-in keeps a GET reply for 1 s, as a member's next tap comes later than that. */
    private static void pause() throws Exception {
        Thread.sleep(1100);
    }

    @Test
    public void blacklistAddAndRemove() throws Exception {
        final BlackListAty black = open(home.findViewById(R.id.tv_black_list), BlackListAty.class);
        final ListView list = black.findViewById(R.id.lv_black_list);
        AppRun.waitFor("the blacklist", () -> list.getAdapter() != null);
        assertEquals("黑名单", text(black, R.id.tv_title));
        List<String> before = column(list, R.id.tv_name);
        String name = null;
        String phone = null;
        // The first of the three couriers not yet listed is chosen, so the test can run again on a
        // list that kept earlier adds. A row shows the name, two spaces, then the phone.
        for (String[] c : new String[][]{{"张师傅", "13900000101"}, {"李师傅", "13900000102"}, {"赵师傅", "13900000104"}}) {
            if (!before.contains(c[0] + "  " + c[1])) {
                name = c[0];
                phone = c[1];
                break;
            }
        }
        assertNotNull("every courier is blacklisted already: " + before, name);

        AddBlackListAty add = open(black.findViewById(R.id.tv_right), AddBlackListAty.class);
        add.findViewById(R.id.tv_search).performClick();
        assertEquals("请补全手机号", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.et_phone)).setText("13700001599");
        add.findViewById(R.id.tv_search).performClick();
        // This number is not a known courier, so the refusal comes from the server.
        AppRun.waitFor("the server's answer", () -> "未找到该配送员".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) add.findViewById(R.id.et_phone)).setText(phone);
        add.findViewById(R.id.tv_search).performClick();
        // Searching a known courier adds it at once, with no separate confirm.
        AppRun.waitFor("the add", () -> "已加入黑名单".equals(ShadowToast.getTextOfLatestToast()));

        // Without the pause, the list GET on return could get the kept reply from before the add.
        pause();
        add.finish();
        WalletJobsTest.back(black);
        final String row = name + "  " + phone;
        AppRun.waitFor("the new row", () -> column(list, R.id.tv_name).contains(row));
        // The list grows by exactly one row.
        assertEquals(before.size() + 1, list.getAdapter().getCount());

        pause();
        int at = column(list, R.id.tv_name).indexOf(row);
        child(list, at).findViewById(R.id.img_del).performClick();
        confirm("确定把此人移除黑名单？");
        // After confirming, the row leaves the shown list at once, before the server's toast.
        assertFalse(column(list, R.id.tv_name).contains(row));
        AppRun.waitFor("the removal", () -> "已移出黑名单".equals(ShadowToast.getTextOfLatestToast()));
        // the row is gone from the old list already: wait for a list the server sent anew
        ListAdapter removed = list.getAdapter();
        pause();
        WalletJobsTest.back(black);
        // A new adapter instance with the original count shows the list came back from the server.
        AppRun.waitFor("the list again", () -> list.getAdapter() != removed
                && list.getAdapter().getCount() == before.size());
        assertFalse(column(list, R.id.tv_name).contains(row));
    }

    /**
     * AppRun.FIX is read as "lat,lng". The great-circle distance uses the haversine formula with
     * an earth radius of 6371 km.
     */
    private static String distance(double lat, double lng) {
        String[] fix = AppRun.FIX.split(",");
        double lat0 = Double.parseDouble(fix[0]);
        double lng0 = Double.parseDouble(fix[1]);
        double dLat = Math.toRadians(lat - lat0);
        double dLng = Math.toRadians(lng - lng0);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat0)) * Math.cos(Math.toRadians(lat)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        double km = 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        // Under 1 km the label is rounded metres, for example 0.8504 km gives 850m; from 1 km it
        // has one decimal, for example 1.25 gives 1.3km. Locale.US keeps the decimal point a dot.
        return km < 1 ? Math.round(km * 1000) + "m" : String.format(Locale.US, "%.1fkm", km);
    }

    private static ListView addresses(final CollectAddressAty collect) throws Exception {
        final ListView list = collect.findViewById(R.id.lv_address);
        // The adapter is set only when the first reply arrives, so its presence marks the loaded
        // list.
        AppRun.waitFor("the saved addresses", () -> list.getAdapter() != null);
        return list;
    }

    /** The row of the list with these texts, the newest (last) one. */
    private static int find(ListView list, String simple, String detail) {
        List<String> s = column(list, R.id.tv_address);
        List<String> d = column(list, R.id.tv_addresses);
        // Scanning from the end returns the last matching row, so rows with the same texts left by
        // earlier runs are passed over; -1 means none.
        for (int i = s.size() - 1; i >= 0; i--) {
            if (s.get(i).equals(simple) && d.get(i).equals(detail)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void savedAddressesAddEditDelete() throws Exception {
        final CollectAddressAty collect = open(home.findViewById(R.id.tv_collect_address), CollectAddressAty.class);
        ListView list = addresses(collect);
        assertEquals("收藏地址", text(collect, R.id.tv_title));
        // The fix is kept whole, as the home screen keeps it.
        assertEquals("31.2304", com.alsavo.cropproduct.alsavo_frame.util.PreferencesUtils.getString(collect, "lat", ""));
        assertEquals("121.4737", com.alsavo.cropproduct.alsavo_frame.util.PreferencesUtils.getString(collect, "lng", ""));
        int count = list.getAdapter().getCount();

        // Add: nothing picked yet gives the screen's toast; then a nearby place from the picker.
        EditAddressAty add = open(collect.findViewById(R.id.tv_right), EditAddressAty.class);
        assertEquals("添加地址", text(add, R.id.tv_title));
        // Saving with no address picked is refused on the screen.
        add.findViewById(R.id.btn_edit).performClick();
        assertEquals("请补全地址信息", ShadowToast.getTextOfLatestToast());

        add.findViewById(R.id.tv_address).performClick();
        // The picker is started for a result. The test takes that request and builds the picker
        // from it, keeping the request for receiveResult.
        Intent asked = shadowOf(add).getNextStartedActivityForResult().intent;
        final ChoiceAddressAty choice = AppRun.launch(ChoiceAddressAty.class, asked);
        final ListView places = choice.findViewById(R.id.lv_address);
        // At least three places must load, because row 2 is picked below.
        AppRun.waitFor("the places nearby", () -> places.getAdapter() != null && places.getAdapter().getCount() > 2);
        child(places, 2).findViewById(R.id.rel_choice_address).performClick();
        ((EditText) choice.findViewById(R.id.et_address)).setText("3号楼502室");
        choice.findViewById(R.id.tv_done).performClick();
        Intent picked = shadowOf(choice).getResultIntent();
        String simple = picked.getStringExtra("address");
        // The picker returns the short and detailed address under "address" and "addresss"; its
        // "lat" and "lng" extras are used for the distance check.
        String detail = picked.getStringExtra("addresss");
        assertFalse(simple.isEmpty());
        // The result goes back with the picker's own result code against the original request.
        shadowOf(add).receiveResult(asked, shadowOf(choice).getResultCode(), picked);
        assertEquals(simple, text(add, R.id.tv_address));
        assertEquals(detail, text(add, R.id.tv_addresses));
        assertEquals("3号楼502室", text(add, R.id.et_address));
        ((EditText) add.findViewById(R.id.et_tel)).setText("13700001501");
        add.findViewById(R.id.btn_edit).performClick();
        AppRun.waitFor("the save", () -> add.isFinishing());
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

        // Back on the list: the new address with its distance from the fix.
        WalletJobsTest.back(collect);
        // The list is looked up again on each poll, and both the row and a count one higher are
        // required.
        AppRun.waitFor("the new address", () -> find(list(collect), simple, detail) >= 0
                && list(collect).getAdapter().getCount() == count + 1);
        list = list(collect);
        int at = find(list, simple, detail);
        // The expected label is worked out from the picked point's coordinates with the same
        // formula the list is checked against.
        String expected = distance(Double.parseDouble(picked.getStringExtra("lat")), Double.parseDouble(picked.getStringExtra("lng")));
        assertEquals(expected, ((TextView) child(list, at).findViewById(R.id.tv_distance)).getText().toString());

        // Edit: choose the row, 编辑 opens it filled in; a new house number is saved.
        collect.findViewById(R.id.btn_edit).performClick();
        // 编辑 needs a chosen row, so with none chosen it toasts.
        assertEquals("请选择要编辑的地址！", ShadowToast.getTextOfLatestToast());
        child(list, at).findViewById(R.id.rel_choice_address).performClick();
        EditAddressAty edit = open(collect.findViewById(R.id.btn_edit), EditAddressAty.class);
        assertEquals("编辑地址", text(edit, R.id.tv_title));
        assertEquals(simple, text(edit, R.id.tv_address));
        assertEquals("3号楼502室", text(edit, R.id.et_address));
        assertEquals("13700001501", text(edit, R.id.et_tel));
        ((EditText) edit.findViewById(R.id.et_address)).setText("3号楼602室");
        edit.findViewById(R.id.btn_edit).performClick();
        AppRun.waitFor("the change", () -> edit.isFinishing());
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        WalletJobsTest.back(collect);
        // The list is waited on until the row's item carries the new house number, not just until
        // the row exists.
        AppRun.waitFor("the list again", () -> {
            int row = find(list(collect), simple, detail);
            return row >= 0 && "3号楼602室".equals(
                    ((AddressList.DataBean) list(collect).getAdapter().getItem(row)).getHouse_number());
        });
        at = find(list(collect), simple, detail);
        child(list(collect), at).findViewById(R.id.rel_choice_address).performClick();
        EditAddressAty again = open(collect.findViewById(R.id.btn_edit), EditAddressAty.class);
        assertEquals("3号楼602室", text(again, R.id.et_address));
        // This screen only confirms the saved value and is closed without saving.
        again.finish();

        // Delete: a long press asks, and lifting the finger chooses no row; then the list reloads without it.
        ListAdapter shown = list(collect).getAdapter();
        WalletJobsTest.back(collect);
        // Waiting for a new adapter makes the delete act on the list reloaded after return, not
        // the one shown before.
        AppRun.waitFor("the list on return", () -> list(collect).getAdapter() != shown);
        at = find(list(collect), simple, detail);
        View pressed = child(list(collect), at).findViewById(R.id.rel_choice_address);
        pressed.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        // The main looper is moved one second on between down and up, so the long press fires
        // before the finger lifts.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        pressed.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 1000, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        AppRun.idle();
        android.graphics.drawable.ColorDrawable background = (android.graphics.drawable.ColorDrawable)
                child(list(collect), at).findViewById(R.id.rel_choice_address).getBackground();
        // A white background means lifting the finger left no row chosen.
        assertEquals(android.graphics.Color.WHITE, background.getColor());
        confirm("确定取消收藏本地址？");
        // Back to the original count, the added address is gone.
        AppRun.waitFor("the deletion", () -> list(collect).getAdapter().getCount() == count);
        assertEquals(-1, find(list(collect), simple, detail));
        // The row chosen before went with the reload: 编辑 asks for a row again.
        collect.findViewById(R.id.btn_edit).performClick();
        assertEquals("请选择要编辑的地址！", ShadowToast.getTextOfLatestToast());
    }

    private static ListView list(CollectAddressAty collect) {
        // The view is looked up again each time, so the helpers always read the list as the screen
        // holds it now.
        return collect.findViewById(R.id.lv_address);
    }
}
