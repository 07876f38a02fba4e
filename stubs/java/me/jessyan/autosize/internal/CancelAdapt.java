package me.jessyan.autosize.internal;

/**
 * Stand-in for AndroidAutoSize's marker interface (the library is not on Maven Central): an
 * Activity or Fragment implementing it is left out of the screen adaptation. Nothing adapts here.
 */
public interface CancelAdapt {
}
