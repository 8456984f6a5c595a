// Replacement for androidx.appcompat (not served by a reachable registry): an Activity.
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
