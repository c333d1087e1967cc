/*
 * Callback that receives a single string value from a request.
 */
package app.ge.mgs.distribucB.interf;

public interface Ret_SQL_s_req {
    void Return_SQL_s_req(String val);
}
