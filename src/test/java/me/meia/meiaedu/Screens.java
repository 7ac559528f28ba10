package me.meia.meiaedu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.xing.loadmore.RecyclerViewWithFooter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Random;

import me.meia.meiaedu.activity.CourseDetailActivity;
import me.meia.meiaedu.bean.UserInfo;
import me.meia.meiaedu.utils.UserUtils;
import me.meia.meiaedu.widget.DiyEditText;
import me.meia.standin.BackEnd;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * What the tests of the screens do with them: open one, type, click and wait for the toast or
 * the next screen, tap a sheet's tile, and read the codes that the back-end stand-in sent.
 */
public final class Screens {

    private static final Random RANDOM = new Random();

    /**
     * Starts the back end and signs out, on a device of its own, so that its third-party users
     * are new to the back end.
     */
    public static BackEnd signedOutOnNewDevice(Application app) throws Exception {
        BackEnd backEnd = BackEnd.start();
        UserUtils.setUserInfo(app, null);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID,
                "dev" + RANDOM.nextInt(1_000_000_000));
        return backEnd;
    }

    /** Signs the user in on this device, as the app keeps a signed-in user. */
    public static void signIn(Application app, String userid) {
        UserUtils.setUserInfo(app, new Gson().fromJson("{\"userid\": \"" + userid + "\"}", UserInfo.class));
    }

    /** A new user of the stand-in (no phone, no e-mail), signed in. */
    public static JsonObject newUser(BackEnd backEnd, Application app) {
        JsonObject user = new JsonObject();
        synchronized (backEnd.db) {
            user.addProperty("userid", "9" + backEnd.table("users").size() + System.nanoTime() % 100000);
            user.addProperty("nickname", "新学员");
            backEnd.table("users").add(user);
        }
        signIn(app, user.get("userid").getAsString());
        return user;
    }

    /** The course's detail screen, once its detail is in. */
    public static CourseDetailActivity openCourse(Application app, String id) throws Exception {
        CourseDetailActivity detail = open(CourseDetailActivity.class,
                new Intent(app, CourseDetailActivity.class).putExtra("courseId", id));
        Wait.until("detail " + id, () -> detail.findViewById(R.id.tv_detail_title) != null
                && ((TextView) detail.findViewById(R.id.tv_detail_title)).length() > 0);
        return detail;
    }

    /** The catalogue's icon of the period, as its adapter draws it now. */
    public static int periodIcon(Activity detail, int chapter, int period) {
        ExpandableListView list = detail.findViewById(R.id.expand_list);
        View row = list.getExpandableListAdapter().getChildView(chapter, period, false, null, list);
        return shadowOf(((ImageView) row.findViewById(R.id.iv_period_state)).getDrawable()).getCreatedFromResId();
    }

    /** A copy of the back end's store, for {@link #restore} to put back after a test. */
    public static JsonObject snapshot(BackEnd backEnd) {
        synchronized (backEnd.db) {
            return backEnd.db.deepCopy();
        }
    }

    public static void restore(BackEnd backEnd, JsonObject store) {
        synchronized (backEnd.db) {
            for (String table : store.keySet()) {
                backEnd.db.add(table, store.get(table));
            }
        }
    }

    /** The user's row of the course in the back end's collects, or null. */
    public static JsonObject collectRow(BackEnd backEnd, String userid, int courseid) {
        synchronized (backEnd.db) {
            for (JsonElement e : backEnd.table("collects")) {
                JsonObject row = e.getAsJsonObject();
                if (row.get("userid").getAsString().equals(userid) && row.get("courseid").getAsInt() == courseid) {
                    return row;
                }
            }
        }
        return null;
    }

    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    public static void type(Activity screen, int id, String text) {
        View view = screen.findViewById(id);
        ((EditText) (view instanceof DiyEditText ? ((ViewGroup) view).getChildAt(0) : view)).setText(text);
    }

    /** Clicks the view and waits for the toast it leads to. */
    public static void clickFor(Activity screen, int id, String toast) throws Exception {
        ShadowToast.reset();
        screen.findViewById(id).performClick();
        Wait.until(toast, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Taps a tile of the login screen's "other login" sheet. */
    public static void sheetItem(Activity login, int position) {
        login.findViewById(R.id.tv_other_login).performClick();
        tile(position);
    }

    /** Taps a tile of the sheet of tiles last shown (other login, share). */
    public static void tile(int position) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView tiles = ShadowDialog.getLatestDialog().findViewById(R.id.rv_share_plate);
        tiles.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Taps the item of the action sheet last shown. */
    public static void sheet(String item) {
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<View> found = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, item, View.FIND_VIEWS_WITH_TEXT);
        found.removeIf(v -> !item.equals(((TextView) v).getText().toString()));
        found.get(0).performClick();
    }

    public static Intent started(Activity screen) throws Exception {
        Intent[] next = new Intent[1];
        Wait.until("next screen", () -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The view of the pager's tab, once it is made. */
    public static View tab(Activity screen, int pagerId, int index) throws Exception {
        ViewPager pager = screen.findViewById(pagerId);
        FragmentPagerAdapter tabs = (FragmentPagerAdapter) pager.getAdapter();
        pager.setCurrentItem(index);
        Wait.until("tab " + index, () -> tabs.getItem(index).getView() != null);
        return tabs.getItem(index).getView();
    }

    /** Pages the list to its end; the rows listed, without the footer. */
    public static int toEnd(RecyclerViewWithFooter list) throws Exception {
        Wait.until("the list's end", () -> {
            if (list.getAdapter() != null) {
                list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            }
            return list.getState() == RecyclerViewWithFooter.STATE_END;
        });
        return list.getAdapter().getItemCount() - 1;
    }

    public static View row(RecyclerView list, int position) throws Exception {
        Wait.until("row " + position, () -> {
            list.scrollToPosition(position);
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Types the text into the input dialog and sends it. */
    public static void send(Dialog input, String text) {
        ((TextView) input.findViewById(R.id.edt_content)).setText(text);
        input.findViewById(R.id.tv_send).performClick();
    }

    /** The code last sent to the phone or address, once it is sent. */
    public static String sentCode(String name) throws Exception {
        BackEnd backEnd = BackEnd.start();
        JsonObject[] row = new JsonObject[1];
        Wait.until("code for " + name, () -> {
            synchronized (backEnd.db) {
                return (row[0] = backEnd.find("sentcodes", "name", name)) != null;
            }
        });
        return row[0].get("code").getAsString();
    }

    public static String newPhone() {
        return "139" + (10_000_000 + RANDOM.nextInt(90_000_000));
    }

    /** Another code of the same length. */
    public static String wrong(String code) {
        String zeros = code.replaceAll("\\d", "0");
        return zeros.equals(code) ? code.replaceAll("\\d", "1") : zeros;
    }

    /** The fragment of the type among the manager's fragments and theirs, or null. */
    public static <T extends Fragment> T fragment(FragmentManager manager, Class<T> type) {
        for (Fragment f : manager.getFragments()) {
            T found = type.isInstance(f) ? type.cast(f) : fragment(f.getChildFragmentManager(), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * QQ's permission request to the screen's fragment of the type ended without results: no
     * share, a toast.
     */
    public static void noShareWithoutPermissionResults(FragmentActivity screen, Class<? extends Fragment> type) {
        fragment(screen.getSupportFragmentManager(), type).onRequestPermissionsResult(3, new String[0], new int[0]);
        assertEquals("取消授权，无法调起QQ/QQ空间分享", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Runs the main looper until every call made through the service generator (ServiceGenerator
     * or UserServiceGenerator) has its reply handled.
     */
    public static void answered(Class<?> generator) throws Exception {
        Field retrofit = generator.getDeclaredField("sRetrofit");
        retrofit.setAccessible(true);
        Dispatcher calls = ((OkHttpClient) ((Retrofit) retrofit.get(null)).callFactory()).dispatcher();
        Wait.until("the replies", () -> calls.runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
