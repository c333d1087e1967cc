/*
 * Callback Zedd_sia_fr registers with RsGe_my to receive its replies by method name.
 */
package app.ge.mgs.distribucB.interf;

public interface RsGe_Listener {
    void onRsGeReturn(String method, int status, String messege, Object list);
}
