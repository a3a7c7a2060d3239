package fenvolix.com.android;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import backend.Backend;
import fenvolix.com.android.activity.Login.LoginActivity;
import fenvolix.com.android.customView.InputFieldView;
import fenvolix.com.android.object.GetLocationHelper;

/**
 * The host's part for the tests and the start: runs the main looper while the replacement backend
 * answers, starts the activities the app asks for, and stops and brings back the ones below as a
 * device does.
 */
public final class AppDriver {

    static {
        if (Boolean.getBoolean("app.log")) {
            ShadowLog.stream = System.out;
        }
    }

    private AppDriver() {
    }

    /** The replacement backend, started once; ApiHelper.URL points at it. */
    public static Backend backend() {
        return Backend.get();
    }

    /**
     * Starts the app as its launcher does and logs in through the login screen; returns the screen
     * that follows (TabMainMenuActivity). The host grants the permissions the login screen asks for.
     */
    public static Activity login(String user, String password) {
        started.clear();
        backend().reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        return logIn(launch(LoginActivity.class, new Intent(Intent.ACTION_MAIN)), user, password);
    }

    /** Types the user and password on that login screen and taps log in; returns the screen that follows. */
    public static Activity logIn(Activity login, String user, String password) {
        ((InputFieldView) login.findViewById(R.id.edtUserName)).getEditText().setText(user);
        ((InputFieldView) login.findViewById(R.id.edtPassword)).getEditText().setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        return next();
    }

    /** Runs the main looper, its clock moving on, until the condition holds (10 s at most). */
    public static void runUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            tick();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting on the app");
            }
            sleep(10);
        }
    }

    /**
     * Runs the main looper until the backend has answered every request and been quiet for a while,
     * and the looper has had some turns since (a slow machine's few turns leave the app mid-step).
     */
    public static void settle() {
        int seen = -1;
        int quietTurns = 0;
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 15_000;
        while (System.currentTimeMillis() < end) {
            tick();
            int requests = backend().requestCount();
            int answers = backend().answerCount();
            if (requests + answers != seen) {
                seen = requests + answers;
                quietTurns = 0;
                quietSince = System.currentTimeMillis();
            } else if (answers == requests && ++quietTurns >= 5 && System.currentTimeMillis() - quietSince > 400) {
                break;
            }
            sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The activities started so far, the front one last; the system ends those that finish and
     * brings the one below back to the front.
     */
    private static final List<ActivityController<?>> started = new ArrayList<>();

    /** The starts the app has asked for, seen after a turn of the looper (an Intent equals only itself). */
    private static final Set<Intent> asked = new HashSet<>();

    /** The app (one per test) that the started activities belong to. */
    private static Application startedIn;

    /**
     * Starts an activity as the system would, with its whole life up to resumed; the screen in front
     * is paused before it and stopped after, as on a device.
     */
    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        if (startedIn != RuntimeEnvironment.getApplication()) {
            // A new test is a new app process: the last test's screens no longer hear the app's events
            // nor cover the new ones, nor hold its location updates.
            startedIn = RuntimeEnvironment.getApplication();
            ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
            ReflectionHelpers.setStaticField(GetLocationHelper.class, "instance", null);
            started.clear();
            asked.clear();
        }
        ActivityController<?> below = top(true);
        if (below != null) {
            below.pause();
        }
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        if (below != null) {
            below.stop();
        }
        started.add(controller);
        return controller.get();
    }

    /**
     * The user leaves for the home screen (the front activity pauses, saves its state and stops)
     * while the app's answers come in, then comes back to it.
     */
    public static void awayAndBack() {
        ActivityController<?> front = top(true);
        front.pause().saveInstanceState(new Bundle()).stop();
        settle();
        front.restart().resume();
        settle();
    }

    /** The topmost started activity that is not finishing, if it is resumed (or not, as asked); else null. */
    private static ActivityController<?> top(boolean resumed) {
        for (int i = started.size() - 1; i >= 0; i--) {
            if (!started.get(i).get().isFinishing()) {
                return started.get(i).get().isResumed() == resumed ? started.get(i) : null;
            }
        }
        return null;
    }

    /** The next activity the app asked to start (waiting for it), started as the system would. */
    @SuppressWarnings("unchecked")
    public static Activity next() {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] found = new Intent[1];
        runUntil(() -> (found[0] = shadowOf(app).getNextStartedActivity()) != null);
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(found[0].getComponent().getClassName());
            Activity activity = launch(type, found[0]);
            settle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The first shown view in the tree that shows exactly that text, or null. */
    public static View withText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = withText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The shown views of that id in the tree, in order. */
    public static List<View> withId(View root, int id) {
        List<View> out = new ArrayList<>();
        collect(root, id, out);
        return out;
    }

    private static void collect(View view, int id, List<View> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.getId() == id) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, out);
            }
        }
    }

    /** The texts shown in a view tree, in order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /**
     * Runs what is due on the main looper and moves its clock on by a moment (delayed posts come due),
     * then ends the activities that finish in a device's order: the finishing one pauses, the one
     * below restarts (restart() starts it too) and resumes, the finishing one stops and is destroyed.
     * When the app has just asked for another activity, that one comes to the front instead (next()
     * starts it) and the one below stays stopped.
     */
    private static void tick() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent latest = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        boolean coming = latest != null && asked.add(latest);
        for (ActivityController<?> controller : new ArrayList<>(started)) {
            if (controller.get().isFinishing()) {
                started.remove(controller);
                if (controller.get().isResumed()) {
                    controller.pause();
                }
                ActivityController<?> below = coming ? null : top(false);
                if (below != null) {
                    below.restart().resume();
                }
                controller.close();
            }
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
