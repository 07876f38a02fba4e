package app.expand;

import androidx.annotation.IdRes;

/**
 * Interface definition for a View that can dynamically expand/collapse itself. Also allows for a
 * hint to be passed to specify which child should be expanded.
 */
public interface ExpandableWithHint extends Expandable {

  /** Gets the expanded component id hint. */
  @IdRes
  int getExpandedComponentIdHint();

  /** Sets the expanded component id hint. */
  void setExpandedComponentIdHint(@IdRes int resId);
}
