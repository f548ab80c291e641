package rbi.android.app;

import com.getcapacitor.Bridge;
import com.getcapacitor.BridgeWebViewClient;

/**
 * The app's web view client for the Capacitor bridge; Capacitor's own local-server handling stays
 * in place.
 */
public class RbiWebViewClient extends BridgeWebViewClient {
    public RbiWebViewClient(Bridge bridge) {
        super(bridge);
    }
}
