/*
 * Application subclass that declares no members and adds no behavior.
 */
package app.ge.mgs.distribucB;

import android.app.Application;

public class My_Gl extends Application{
}
