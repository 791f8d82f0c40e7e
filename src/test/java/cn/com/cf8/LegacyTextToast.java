package cn.com.cf8;

import android.content.Context;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * The app targets API 27, so on Android 15 Toast.makeText gives it the old text toast view (a LinearLayout, which
 * the collect toasts add an icon to); Robolectric's ShadowToast gives none. This gives it as the system does.
 * Registered for every test and the start in robolectric.properties.
 */
@Implements(Toast.class)
public class LegacyTextToast extends ShadowToast {
    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = ShadowToast.makeText(context, text, duration);
        toast.setView(android.widget.ToastPresenter.getTextToastView(context, text));
        return toast;
    }
}
