// Replacement for ToastCompat (not served by a reachable registry): shows an android Toast.
package me.drakeet.support.toast;

import android.content.Context;
import android.widget.Toast;

public final class ToastCompat {
    public static Toast makeText(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }
}
