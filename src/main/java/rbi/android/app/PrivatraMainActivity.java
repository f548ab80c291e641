/*
 * Registers PrivatraPlugin before MainActivity's onCreate runs, so the plugin exists when the
 * bridge starts.
 */
package rbi.android.app;

import android.os.Bundle;

public class PrivatraMainActivity extends MainActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        registerPlugin(PrivatraPlugin.class);
        super.onCreate(savedInstanceState);
    }

}
