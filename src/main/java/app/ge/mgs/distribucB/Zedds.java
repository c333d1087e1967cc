package app.ge.mgs.distribucB;

import android.support.v4.app.FragmentActivity;

/**
 * FragmentActivity subclass with no overrides, so it behaves exactly as its base.
 */
public class Zedds    extends FragmentActivity 
{
}
