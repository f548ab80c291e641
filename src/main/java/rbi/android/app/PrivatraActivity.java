/*
 * Hosts the Privatra fragment in its own screen, with a toolbar whose navigation button acts as
 * back. It keeps a weak static reference to the newest instance, so closeCurrentInstance can
 * finish it from elsewhere without keeping it in memory. onDestroy reports to InitSDK that the
 * view is no longer visible.
 */
package rbi.android.app;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.lang.ref.WeakReference;

public class PrivatraActivity extends AppCompatActivity {

    public static WeakReference<PrivatraActivity> currentInstance = null;
    public static String urlScheme = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each new instance replaces the reference, so closeCurrentInstance finishes only the most
        // recently created one.
        currentInstance = new WeakReference<>(this);
        setContentView(R.layout.privatra_activity);
        setTitle(R.string.title_activity_main);

        Toolbar toolbar = findViewById(R.id.burger_king_privatra_toolbar);
        toolbar.setNavigationOnClickListener(v -> {
            onBackPressed();
        });

        PrivatraWrapper privatraWrapper = new PrivatraWrapper();
        privatraWrapper.launchPrivatraFragment(getApplication(), getSupportFragmentManager());

    }

    @Override
    protected void onDestroy() {
        InitSDK.Companion.PrivatraNotVisible();
        super.onDestroy();
    }

    public static void closeCurrentInstance() {
        if (currentInstance != null && currentInstance.get() != null) {
            currentInstance.get().finish();
        }
    }

}
