package app.expand;

import android.os.Bundle;
import android.view.View;
import android.view.ViewParent;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

/** Keeps the expanded state and component id hint of an {@link Expandable} view. */
public final class ExpandableController {

  @NonNull
  public final View view;

  public boolean expanded = false;
  @IdRes
  public int expandedComponentIdHint = 0;

  /**
   * The argument must also be a View, or this cast throws ClassCastException.
   */
  public ExpandableController(Expandable view) {
    this.view = (View) view;
  }

  /**
   * Missing keys fall back to collapsed and hint 0. Dependents are notified only when the restored
   * state is expanded.
   */
  public void onRestoreState(@NonNull Bundle bundle) {
    expanded = bundle.getBoolean("expanded", false);
    expandedComponentIdHint = bundle.getInt("expandedComponentIdHint", 0);
    if (expanded) {
      notifyDependents();
    }
  }

  /**
   * Notifies and returns true only on a real change; setting the current state again returns
   * false.
   */
  public boolean setExpanded(boolean expanded) {
    if (this.expanded != expanded) {
      this.expanded = expanded;
      notifyDependents();
      return true;
    }
    return false;
  }

  @NonNull
  public Bundle onSaveState() {
    // Keys must match those read in onRestoreState.
    Bundle bundle = new Bundle();
    bundle.putBoolean("expanded", expanded);
    bundle.putInt("expandedComponentIdHint", expandedComponentIdHint);
    return bundle;
  }

  /**
   * Notifies CoordinatorLayout that the expanded state has changed, so that it may update its
   * dependent views.
   */
  public final void notifyDependents() {
    // Only a direct CoordinatorLayout parent is notified; any other parent, or none, means nothing
    // happens.
    ViewParent parent = view.getParent();
    if (parent instanceof CoordinatorLayout) {
      ((CoordinatorLayout) parent).dispatchDependentViewsChanged(view);
    }
  }

  /** Gets the expanded component id hint. */
  @IdRes
  public int getExpandedComponentIdHint() {
    return expandedComponentIdHint;
  }

  /** Sets the expanded component id hint. */
  public void setExpandedComponentIdHint(@IdRes int expandedComponentIdHint) {
    this.expandedComponentIdHint = expandedComponentIdHint;
  }

  public boolean isExpanded() {
    return expanded;
  }
}
