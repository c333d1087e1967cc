/*
 * Declares an empty class with no fields or methods.
 */
package app.ge.mgs.distribucB.fragment;

public class Ob_Sia_fr{}
