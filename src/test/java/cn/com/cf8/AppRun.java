package cn.com.cf8;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Runs the app as its user would under Robolectric: the content server, the main looper, the screens it starts. */
public final class AppRun {
    private AppRun() {
    }

    /**
     * Starts the stand-in content server at the proxy port the build sets (once per JVM). Also drops the support
     * FileProvider's static cache of folders, which would keep an earlier test's (each test has its own data folder).
     */
    public static void server() {
        try {
            java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
            contentserver.ContentServer.start(Integer.getInteger("http.proxyPort", 18080),
                    new File("stubs/contentserver/data"), new File("target/contentserver-store"));
        } catch (java.io.IOException | ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A freshly installed app: util.SpUtils, a static singleton, would keep an earlier test's preferences; this lets it
     * take the new test's application, whose preferences start empty.
     */
    public static void freshInstall() {
        org.robolectric.util.ReflectionHelpers.setStaticField(cn.com.cf8.util.SpUtils.class, "instance", null);
    }

    /**
     * External storage mounted as on a phone, where the app's external files folder (Android/data/<package>) lies
     * under it; Robolectric keeps the two apart unless told.
     */
    public static void mountStorage() {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(
                android.os.Environment.getExternalStoragePublicDirectory(null).toPath());
    }

    /**
     * Lets the main looper run for ms of real time, its clock moving along, so timers, frames, background requests
     * and their answers come through.
     */
    public static void settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        for (long moved = 0; moved < ms || System.currentTimeMillis() < end; moved += 20) { // the clock moves ms at least
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen the app started last, checked to be of the given class. */
    public static Intent started(Class<?> screen) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null || !intent.getComponent().getClassName().equals(screen.getName())) {
            throw new AssertionError("expected " + screen.getName() + " to start, got " + intent);
        }
        return intent;
    }

    /** Opens the screen that was started last, as the system would. */
    public static <T extends Activity> ActivityController<T> open(Class<T> screen) {
        return Robolectric.buildActivity(screen, started(screen)).setup();
    }

    /** Clicks the text the user sees (or the clickable row holding it) on a screen (an Activity) or in a view. */
    public static void click(Object where, String text) {
        View root = where instanceof Activity ? ((Activity) where).getWindow().getDecorView() : (View) where;
        View view = findText(root, text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" on the screen");
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The user grants, at the permission prompt the screen opened (PermissionsActivity), what it asks; the prompt's
     * result goes back to that screen, which then resumes. Returns the permissions asked.
     */
    public static String[] grantAtPrompt(ActivityController<? extends Activity> asker) {
        Activity prompt = open(cn.com.cf8.school.PermissionsActivity.class).get();
        String[] asked = shadowOf(prompt).getLastRequestedPermission().requestedPermissions;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        int[] granted = new int[asked.length];
        java.util.Arrays.fill(granted, android.content.pm.PackageManager.PERMISSION_GRANTED);
        prompt.onRequestPermissionsResult(0, asked, granted);
        asker.pause();
        shadowOf(asker.get()).receiveResult(shadowOf(asker.get()).getNextStartedActivityForResult().intent,
                shadowOf(prompt).getResultCode(), null);
        asker.resume();
        return asked;
    }

    /** The texts a person sees on the screen. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE || view.getHeight() == 0 && view.isLaidOut()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Draws the screen into a PNG (needs Robolectric's native graphics mode). */
    public static void png(Activity activity, File file) throws java.io.IOException {
        View root = activity.getWindow().getDecorView();
        int w = root.getWidth() > 0 ? root.getWidth() : 1080;
        int h = root.getHeight() > 0 ? root.getHeight() : 1920;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap)); // the first frame starts the images' cross-fades
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        bitmap.eraseColor(0);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
