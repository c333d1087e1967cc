package app.ge.mgs.distribucB.fragment;

/**
 * Empty class with no fields, methods or supertype besides Object.
 */
public class Zedd_det_fr {}
