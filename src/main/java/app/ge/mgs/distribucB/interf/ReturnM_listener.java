/*
 * Callback reporting a finished call: method name, status, tag, code and result.
 */
package app.ge.mgs.distribucB.interf;

public interface ReturnM_listener {
    void onMReturn(String methodName, int status, int requestTag,
                   int reqCode, Object list);
}
