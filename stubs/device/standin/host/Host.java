/*
 * Stand-in for the device's system side around the app (activity manager, launcher, window
 * system): the part of an Android host that Robolectric leaves open. It creates the services the
 * app starts or binds and hands over their binders, launches the activity an intent resolves to
 * (the HOME intent to the task screen that the running task has just enabled), idles the main
 * looper, prints each screen as it appears and presses what the user was told to press.
 */
package standin.host;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.text.Spanned;
import android.text.method.TransformationMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the device's system side as a polling loop on the caller's thread. Each step starts the
 * queued services, launches the queued activities, drops finished ones, runs one main-looper task,
 * prints any new screen and, once the screen has been still for a while, presses the next answer.
 * Unlike the platform, every lifecycle call and service start happens synchronously inside step().
 * Timers on the main looper are not waited for: when nothing else is going on, the looper is idled
 * up to the next one.
 */
public class Host {
    /** The task screens the HOME intent may resolve to, whichever the running task enabled. */
    private static final String[] HOME_SCREENS = {
        "com.motorola.android.omadm.sprint.client.task.ui.CIDCActivity",
        "com.motorola.android.omadm.sprint.client.task.ui.CIPRLActivity",
        "com.motorola.android.omadm.sprint.client.task.ui.HFAActivity",
        "com.motorola.android.omadm.sprint.client.task.ui.NIActivity",
    };
    /** Its waits for the mobile network and the OTA APN end on their own: the device is busy. */
    private static final String PREPARING_NETWORK =
            "com.motorola.android.omadm.sprint.client.task.action.PrepareNetworkAction";
    /** A screen counts as settled once nothing has run on the main looper for this long. */
    private static final long SETTLE_MS = 150;

    private final Application mApp = RuntimeEnvironment.getApplication();
    private final ShadowApplication mShadowApp = shadowOf(mApp);
    private final ShadowLooper mMainLooper = shadowOf(Looper.getMainLooper());
    private final PrintStream mOut;
    private final Map<String, Class<? extends Service>> mOtherApps = new HashMap<>();
    private final List<Supplier<Object>> mWatched = new ArrayList<>();
    private final List<Object> mWatchedValues = new ArrayList<>();
    private final Map<Class<?>, ServiceController<? extends Service>> mServices = new LinkedHashMap<>();
    private final List<ActivityController<? extends Activity>> mActivities = new ArrayList<>();
    private final Deque<String> mAnswers = new ArrayDeque<>();
    private final List<String> mScreens = new ArrayList<>();
    private String mLastScreen = "";
    private String mLastToast = null;
    private int mStartId = 0;
    private long mLastWork = System.currentTimeMillis();

    public Host(final PrintStream out) {
        mOut = out;
    }

    /** Lets an intent action reach a service of another app (a stand-in), as the device would. */
    public void addOtherAppService(final String action, final Class<? extends Service> service) {
        mOtherApps.put(action, service);
    }

    /** Counts a change of this value, such as another app's progress, as the device working. */
    public void watch(final Supplier<Object> value) {
        mWatched.add(value);
        mWatchedValues.add(value.get());
    }

    /** The user's answers in order: a button's label, "type:TEXT", "check:ITEM" or a link's text. */
    public void addAnswers(final List<String> answers) {
        mAnswers.addAll(answers);
    }

    public List<String> screens() {
        return mScreens;
    }

    public boolean answered() {
        return mAnswers.isEmpty();
    }

    /** Runs the device until the condition holds; false when the time ran out first. */
    public boolean runUntil(final BooleanSupplier done, final long timeoutMs) {
        final long end = System.currentTimeMillis() + timeoutMs;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            step();
        }
        return true;
    }

    /** Runs the device until nothing has happened for quietMs and every answer was given. */
    public void runUntilQuiet(final long quietMs, final long timeoutMs) {
        runUntilQuiet(quietMs, timeoutMs, true);
    }

    /** Runs the device until nothing has happened for quietMs and, if asked, every answer was given. */
    public void runUntilQuiet(final long quietMs, final long timeoutMs, final boolean allAnswered) {
        mLastWork = System.currentTimeMillis();
        runUntil(() -> (!allAnswered || mAnswers.isEmpty())
                && System.currentTimeMillis() - mLastWork > quietMs, timeoutMs);
    }

    private void step() {
        boolean worked = startServices() | launchActivities() | closeFinished() | watched();
        if (!mMainLooper.isIdle()) {
            mMainLooper.runOneTask();
            worked = true;
        }
        showScreen();
        final long now = System.currentTimeMillis();
        if (worked || appThreadsRunning()) {
            mLastWork = now;
            if (!worked) {
                sleep(5);
            }
            return;
        }
        if (now - mLastWork > SETTLE_MS && answer()) {
            mLastWork = now;
            return;
        }
        final Duration next = mMainLooper.getNextScheduledTaskTime();
        if (now - mLastWork > 4 * SETTLE_MS && next.toMillis() > 0) {
            // Nothing else is going on: let the device's clock run to the next timer.
            mMainLooper.idleFor(next.minus(Duration.ofMillis(android.os.SystemClock.uptimeMillis())));
            mLastWork = now;
            return;
        }
        sleep(5);
    }

    /**
     * Whether a thread of the app (or of a stand-in) is running rather than waiting, or is
     * preparing the network for a session.
     */
    private static boolean appThreadsRunning() {
        for (final Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            final Thread.State state = thread.getKey().getState();
            if (thread.getKey() == Thread.currentThread()
                    || state != Thread.State.RUNNABLE && state != Thread.State.TIMED_WAITING) {
                continue;
            }
            for (final StackTraceElement frame : thread.getValue()) {
                if (state == Thread.State.RUNNABLE && (frame.getClassName().startsWith("com.motorola.")
                        || frame.getClassName().startsWith("com.renbevex.")
                        || frame.getClassName().startsWith("standin."))
                        || frame.getClassName().equals(PREPARING_NETWORK)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean watched() {
        boolean changed = false;
        for (int i = 0; i < mWatched.size(); i++) {
            final Object value = mWatched.get(i).get();
            if (!Objects.equals(value, mWatchedValues.get(i))) {
                mWatchedValues.set(i, value);
                changed = true;
            }
        }
        return changed;
    }

    private boolean startServices() {
        boolean worked = false;
        Intent intent;
        while ((intent = mShadowApp.getNextStartedService()) != null) {
            worked = true;
            if (intent.getAction() == null) {
                // A bind (every start names an action): its binder was handed out at creation.
                continue;
            }
            final Class<? extends Service> cls = resolveService(intent);
            if (cls == null) {
                mOut.println("(no service on the device answers " + intent.getAction() + ")");
                continue;
            }
            service(cls).withIntent(intent).startCommand(0, ++mStartId);
        }
        for (final ServiceController<? extends Service> controller : new ArrayList<>(mServices.values())) {
            // A service that stopped itself is destroyed here even if clients are still bound to
            // it; the platform keeps such a service alive until its last auto-create binding goes
            // away.
            if (shadowOf(controller.get()).isStoppedBySelf()) {
                mServices.remove(controller.get().getClass());
                controller.destroy();
                worked = true;
            }
        }
        return worked;
    }

    @SuppressWarnings("unchecked")
    private Class<? extends Service> resolveService(final Intent intent) {
        if (mOtherApps.containsKey(intent.getAction())) {
            return mOtherApps.get(intent.getAction());
        }
        ComponentName component = intent.getComponent();
        if (component == null) {
            final ResolveInfo info = mApp.getPackageManager().resolveService(intent, 0);
            if (info == null) {
                return null;
            }
            component = new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
        }
        try {
            return (Class<? extends Service>) Class.forName(component.getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** Shuts the device down: its services are destroyed, as at power off. */
    public void shutDown() {
        for (final ServiceController<? extends Service> controller : mServices.values()) {
            controller.destroy();
        }
        mServices.clear();
    }

    /** The running instance of a service, created on first use with its binder handed out. */
    public ServiceController<? extends Service> service(final Class<? extends Service> cls) {
        ServiceController<? extends Service> controller = mServices.get(cls);
        if (controller == null) {
            final Intent intent = new Intent(mApp, cls);
            controller = Robolectric.buildService(cls, intent).create();
            mServices.put(cls, controller);
            try {
                // onBind runs at creation for every service, with the intent that names its class,
                // whether or not anyone ever binds; the platform calls it only when a client first
                // binds, with that client's intent.
                mShadowApp.setComponentNameAndServiceForBindServiceForIntent(intent,
                        intent.getComponent(), controller.get().onBind(intent));
            } catch (UnsupportedOperationException e) {
                // A started-only service refuses binding; it has no binder to hand out.
            }
        }
        return controller;
    }

    private boolean launchActivities() {
        final List<Intent> started = new ArrayList<>();
        Intent intent;
        while ((intent = mShadowApp.getNextStartedActivity()) != null) {
            started.add(intent);
        }
        // Robolectric hands them out newest first.
        Collections.reverse(started);
        for (final Intent each : started) {
            launch(each);
        }
        return !started.isEmpty();
    }

    @SuppressWarnings("unchecked")
    private void launch(final Intent intent) {
        final String name = resolveActivity(intent);
        if (name == null) {
            mOut.println("(started outside the app: " + intent + ")");
            return;
        }
        final Class<? extends Activity> cls;
        try {
            cls = (Class<? extends Activity>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            mOut.println("(started outside the app: " + intent + ")");
            return;
        }
        for (final ActivityController<? extends Activity> open : mActivities) {
            if (open.get().getClass() == cls && !open.get().isFinishing()) {
                // A screen that is already up is brought to the front, not started again.
                return;
            }
        }
        final ActivityController<? extends Activity> below = top();
        // The new activity is created and started before the one below is paused; the platform
        // pauses the previous activity first, so its onPause runs before the new activity's
        // onCreate.
        final ActivityController<? extends Activity> controller =
                Robolectric.buildActivity(cls, intent).create().start().postCreate(null);
        if (below != null) {
            below.pause();
        }
        controller.resume();
        show(controller.get());
        mActivities.add(controller);
        if (below != null && !floating(controller.get())) {
            below.stop();
        }
    }

    private String resolveActivity(final Intent intent) {
        if (intent.getComponent() != null) {
            return mApp.getPackageName().equals(intent.getComponent().getPackageName())
                    ? intent.getComponent().getClassName() : null;
        }
        final PackageManager pm = mApp.getPackageManager();
        if (intent.hasCategory(Intent.CATEGORY_HOME)) {
            for (final String screen : HOME_SCREENS) {
                // Only an explicitly enabled setting counts here. If several task screens are
                // enabled, the first in HOME_SCREENS wins with no chooser, unlike the platform's
                // resolution among several HOME activities.
                if (pm.getComponentEnabledSetting(new ComponentName(mApp, screen))
                        == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                    return screen;
                }
            }
        }
        final ResolveInfo info = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return info == null || !mApp.getPackageName().equals(info.activityInfo.packageName)
                ? null : info.activityInfo.name;
    }

    /**
     * Puts a resumed activity's window on the screen as the platform does: shown unless the
     * activity asked to stay invisible (ActivityController.visible() would also run the looper).
     */
    private void show(final Activity activity) {
        mMainLooper.runPaused(() -> {
            ReflectionHelpers.setField(activity, "mDecor", activity.getWindow().getDecorView());
            ReflectionHelpers.setField(activity, "mVisibleFromServer", true);
            if ((Boolean) ReflectionHelpers.getField(activity, "mVisibleFromClient")) {
                ReflectionHelpers.callInstanceMethod(activity, "makeVisible");
            }
        });
    }

    private static boolean floating(final Activity activity) {
        final android.content.res.TypedArray style = activity.obtainStyledAttributes(
                new int[] {android.R.attr.windowIsTranslucent});
        final boolean translucent = style.getBoolean(0, false);
        style.recycle();
        return translucent || activity.getWindow().isFloating();
    }

    private ActivityController<? extends Activity> top() {
        for (int i = mActivities.size() - 1; i >= 0; i--) {
            if (!mActivities.get(i).get().isFinishing()) {
                return mActivities.get(i);
            }
        }
        return null;
    }

    public Activity topActivity() {
        final ActivityController<? extends Activity> top = top();
        return top == null ? null : top.get();
    }

    private boolean closeFinished() {
        boolean closed = false;
        for (int i = mActivities.size() - 1; i >= 0; i--) {
            final ActivityController<? extends Activity> controller = mActivities.get(i);
            if (controller.get().isFinishing()) {
                mActivities.remove(i);
                final boolean wasTop = i == mActivities.size();
                // The finished activity is destroyed before the one below it is started again; on
                // the platform the one below resumes first, and the finished one is stopped and
                // destroyed afterwards.
                controller.pause().stop().destroy();
                if (wasTop && top() != null) {
                    top().start().resume();
                }
                closed = true;
            }
        }
        return closed;
    }

    private void showScreen() {
        final String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(mLastToast)) {
            mLastToast = toast;
            mOut.println("(toast) " + toast);
        }
        final String screen = screenText();
        if (!screen.equals(mLastScreen)) {
            mLastScreen = screen;
            if (!screen.isEmpty()) {
                mScreens.add(screen);
                mOut.print(screen);
            }
        }
    }

    /** What the user sees now: the top screen and the dialogs over it. */
    public String screenText() {
        final StringBuilder text = new StringBuilder();
        final Activity top = topActivity();
        if (top != null && top.getWindow().getDecorView().getVisibility() == View.VISIBLE) {
            final StringBuilder views = new StringBuilder();
            describe(top.getWindow().getDecorView(), views);
            if (views.length() > 0) {
                text.append("== ").append(top.getClass().getSimpleName()).append(" ==\n").append(views);
            }
        }
        for (final Dialog dialog : dialogs()) {
            text.append("== dialog ==\n");
            describe(dialog.getWindow().getDecorView(), text);
        }
        return text.toString();
    }

    private static List<Dialog> dialogs() {
        final List<Dialog> showing = new ArrayList<>();
        for (final Dialog dialog : ShadowDialog.getShownDialogs()) {
            // A closing screen's dialogs go with it.
            if (dialog.isShowing() && (dialog.getOwnerActivity() == null
                    || !dialog.getOwnerActivity().isFinishing())) {
                showing.add(dialog);
            }
        }
        return showing;
    }

    private static void describe(final View view, final StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof ListView) {
            final ListAdapter adapter = ((ListView) view).getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                final boolean checked = ((AbsListView) view).isItemChecked(i);
                out.append("  (").append(checked ? 'x' : ' ').append(") ")
                        .append(adapter.getItem(i)).append('\n');
            }
            return;
        }
        if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), out);
            }
            return;
        }
        if (!(view instanceof TextView)) {
            return;
        }
        final String label = ((TextView) view).getText().toString();
        if (view instanceof CheckBox) {
            out.append("  [").append(((CheckBox) view).isChecked() ? 'x' : ' ').append("]\n");
        } else if (view instanceof EditText) {
            // as the field shows it: masked input as dots
            final TransformationMethod shown = ((EditText) view).getTransformationMethod();
            out.append("  <").append(shown == null ? label
                    : shown.getTransformation(label, view).toString()).append(">\n");
        } else if (view instanceof Button) {
            out.append("  [").append(label).append(view.isEnabled() ? "" : " (off)").append("]\n");
        } else if (!label.isEmpty()) {
            out.append("  ").append(label).append('\n');
        }
    }

    /** Gives the next answer if the screen offers it; false when it does not (yet). */
    private boolean answer() {
        final String next = mAnswers.peek();
        if (next == null) {
            return false;
        }
        final List<View> views = new ArrayList<>();
        for (final Dialog dialog : dialogs()) {
            collect(dialog.getWindow().getDecorView(), views);
        }
        final Activity top = topActivity();
        if (views.isEmpty() && top != null) {
            collect(top.getWindow().getDecorView(), views);
        }
        if (next.startsWith("type:")) {
            for (final View view : views) {
                if (view instanceof EditText) {
                    ((EditText) view).setText(next.substring("type:".length()));
                    return given(next);
                }
            }
            return false;
        }
        if (next.startsWith("check:")) {
            return check(views, next.substring("check:".length())) && given(next);
        }
        for (final View view : views) {
            if (view instanceof Button && view.isEnabled()
                    && ((Button) view).getText().toString().equalsIgnoreCase(next)) {
                view.performClick();
                return given(next);
            }
        }
        return check(views, next) || link(views, next) ? given(next) : false;
    }

    private boolean given(final String answer) {
        mAnswers.poll();
        mOut.println("(user) " + answer);
        return true;
    }

    private static boolean check(final List<View> views, final String item) {
        for (final View view : views) {
            if (view instanceof ListView) {
                final ListView list = (ListView) view;
                for (int i = 0; i < list.getCount(); i++) {
                    if (String.valueOf(list.getItemAtPosition(i)).equalsIgnoreCase(item)) {
                        list.performItemClick(list.getAdapter().getView(i, null, list), i,
                                list.getItemIdAtPosition(i));
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static boolean link(final List<View> views, final String text) {
        for (final View view : views) {
            if (view instanceof TextView && ((TextView) view).getText() instanceof Spanned) {
                final Spanned spanned = (Spanned) ((TextView) view).getText();
                for (final Object span : spanned.getSpans(0, spanned.length(), Object.class)) {
                    final String spanText = spanned.subSequence(spanned.getSpanStart(span),
                            spanned.getSpanEnd(span)).toString();
                    if (!spanText.equalsIgnoreCase(text)) {
                        continue;
                    } else if (span instanceof ClickableSpan) {
                        ((ClickableSpan) span).onClick(view);
                        return true;
                    } else if (view.hasOnClickListeners()) {
                        // A marked word in a line that is clickable as a whole.
                        return view.performClick();
                    }
                }
            }
        }
        return false;
    }

    private static void collect(final View view, final List<View> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        out.add(view);
        if (view instanceof ViewGroup && !(view instanceof ListView)) {
            final ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    private static void sleep(final long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
