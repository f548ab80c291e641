package rbi.android.app;

/** A customer data platform (analytics) provider. */
public interface ICdpProvider {
    void loadCdp();
}
