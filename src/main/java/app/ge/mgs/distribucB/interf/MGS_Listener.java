/*
 * Callback for a finished request with method, request code, status and values.
 */
package app.ge.mgs.distribucB.interf;

public interface MGS_Listener {
    void onMGSReturn(String method, int reqCode, String status, Object values_list);

}
