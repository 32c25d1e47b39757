package com.jalralor.xiaoqu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.jalralor.xiaoqu.application.Preferences;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's start, with Robolectric as the device: starts the server stand-in on 127.0.0.1,
 * points the app at it (xiaoqu.server), launches the manifest's launcher activity, starts each
 * activity the app asks for, as Android would, and prints the screen that comes up.
 * Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    private final List<ActivityController<? extends Activity>> mStack =
            new ArrayList<ActivityController<? extends Activity>>();

    @Test
    public void start() throws Exception {
        System.out.println("server: " + LocalServer.get().baseUrl());
        Application app = RuntimeEnvironment.getApplication();
        launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        Activity top = settle();
        System.out.println("screen: " + top.getClass().getName());
        System.out.println("title: " + top.getTitle());
        for (String text : texts(top.getWindow().getDecorView(), new ArrayList<String>())) {
            System.out.println("  " + text);
        }
        close();
    }

    /**
     * Starts the activity the intent names and brings it to the front; a singleTask activity
     * that runs already gets the intent instead, and the screens above it close.
     */
    public Activity launch(Intent intent) throws Exception {
        if (mStack.isEmpty()) {
            newProcess();
        }
        // a touch screen: no view takes focus until it is touched
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .getActivityInfo(intent.getComponent(), 0);
        for (int i = 0; info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK && i < mStack.size(); i++) {
            ActivityController<? extends Activity> running = mStack.get(i);
            if (running.get().getClass().getName().equals(info.name) && !running.get().isFinishing()) {
                while (mStack.size() > i + 1) {
                    end(mStack.remove(i + 1));
                }
                return running.newIntent(intent).get();
            }
        }
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        mStack.add(controller);
        return controller.setup().get();
    }

    /**
     * Lets time pass on the main looper as on a device while background work finishes, starting
     * each activity the app asks for; returns the one in front once the looper has had nothing to
     * run for a second and has nothing due within the next five.
     */
    public Activity settle() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long start = System.currentTimeMillis();
        long quietSince = start;
        while ((System.currentTimeMillis() - quietSince < 1000 || due(looper, 5000))
                && System.currentTimeMillis() - start < 20000) {
            if (due(looper, 20)) {
                quietSince = System.currentTimeMillis();
            }
            looper.idle();
            Intent next = nextStarted(app);
            if (next != null) {
                launch(next);
                quietSince = System.currentTimeMillis();
            } else {
                Thread.sleep(20);
                looper.idleFor(Duration.ofMillis(20));
            }
        }
        for (int i = mStack.size() - 1; i >= 0; i--) {
            if (!mStack.get(i).get().isFinishing()) {
                return mStack.get(i).get();
            }
        }
        throw new IllegalStateException("no screen left");
    }

    /**
     * Settles until the server stand-in has logged the text since the given line of its log
     * (requests run off the looper).
     */
    public Activity settleUntil(int since, String logged) throws Exception {
        Activity top = settle();
        for (int i = 0; i < 40 && !logSince(since).contains(logged); i++) {
            Thread.sleep(250);
            top = settle();
        }
        return top;
    }

    /** What the server stand-in has logged since the given line of its log. */
    public static String logSince(int since) {
        List<String> log = LocalServer.get().log();
        return String.join("\n", log.subList(since, log.size()));
    }

    /** Whether the looper has a task due within the given time. */
    private static boolean due(ShadowLooper looper, long withinMillis) {
        Duration next = looper.getNextScheduledTaskTime();
        return !next.isZero() && next.toMillis() <= SystemClock.uptimeMillis() + withinMillis;
    }

    /** Destroys every activity it started, as the system does when the app's task ends. */
    public void close() {
        for (ActivityController<? extends Activity> controller : mStack) {
            end(controller);
        }
        mStack.clear();
        // what the app left pending (a location request that got no fix) times out, as on a device
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(13));
    }

    /**
     * The app's one database helper, as a new process makes it: Robolectric closes every database
     * when a test ends, and gives each test new files, while the static helper outlives the test.
     */
    private static void newProcess() throws Exception {
        java.lang.reflect.Field helper = com.jalralor.xiaoqu.database.DatabaseHelper.class.getDeclaredField("sDbHelper");
        helper.setAccessible(true);
        helper.set(null, new com.jalralor.xiaoqu.database.DatabaseHelper(RuntimeEnvironment.getApplication()));
        // the DAOs' object cache is one for the whole JVM: a new process starts with none
        com.j256.ormlite.dao.BaseDaoImpl.clearAllInternalObjectCaches();
    }

    private static void end(ActivityController<? extends Activity> controller) {
        if (!controller.get().isDestroyed()) {
            controller.get().finish();
            controller.pause().stop().destroy();
        }
    }

    /**
     * The server stand-in is up, the first-run guide and the main screen's hint are seen, and
     * 望京花园 in Beijing is the chosen community.
     */
    public static void communityChosen() {
        LocalServer.get();
        Preferences.setIsNeedGuide(false);
        Preferences.setGuideMain(false);
        Preferences.setCityId(110100);
        Preferences.setCommunityId(1);
        Preferences.setCommunityName("望京花园");
    }

    /** The activity the app asked for last, taken before it starts. */
    public static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The back key as the window receives it. */
    public static void pressBack(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** The shown text view with exactly that text, or null. */
    public static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the shown text, as the list row or the view that holds it takes the tap. */
    public static void tap(View root, String text) {
        View v = find(root, text);
        if (v == null) {
            throw new AssertionError("not shown: " + text + " in " + texts(root));
        }
        while (!v.hasOnClickListeners() && v.getParent() instanceof View
                && !(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        if (v.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int position = list.getPositionForView(v);
            list.performItemClick(v, position, list.getItemIdAtPosition(position));
        } else {
            v.performClick();
        }
    }

    public static void tap(Activity screen, String text) {
        tap(screen.getWindow().getDecorView(), text);
    }

    /** The action bar's title. */
    public static String title(Activity activity) {
        return String.valueOf(((AppCompatActivity) activity).getSupportActionBar().getTitle());
    }

    /** The texts the view shows, in layout order. */
    public static List<String> texts(View view) {
        return texts(view, new ArrayList<String>());
    }

    /** The texts the screen shows, in layout order. */
    public static List<String> texts(Activity screen) {
        return texts(screen.getWindow().getDecorView(), new ArrayList<String>());
    }

    /** The text of the app's latest toast, or null when none was shown. */
    public static String toast() {
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        return toast == null ? null
                : ((TextView) toast.getView().findViewById(R.id.ToastTextView)).getText().toString();
    }

    /** The texts of the shown text views, in layout order. */
    public static List<String> texts(View view, List<String> out) {
        if (!view.isShown()) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    /**
     * Hands the result of the finished screen just above the caller back to it, as the system does
     * when that screen closes, and returns the screen in front after that.
     */
    public Activity returnResult(Activity caller) throws Exception {
        for (int i = mStack.size() - 1; i > 0; i--) {
            Activity done = mStack.get(i).get();
            if (mStack.get(i - 1).get() == caller && done.isFinishing()) {
                shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(),
                        shadowOf(done).getResultIntent());
                return settle();
            }
        }
        throw new IllegalStateException("no finished screen above " + caller);
    }

    private final List<Intent> mPending = new ArrayList<Intent>();

    /**
     * The earliest activity start the app asked for that is not started yet: Robolectric hands
     * out the latest first, and a screen that starts several (say main, list, detail) means them
     * in the order it asked.
     */
    private Intent nextStarted(Application app) {
        int at = mPending.size();
        for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
            mPending.add(at, i);
        }
        return mPending.isEmpty() ? null : mPending.remove(0);
    }
}
