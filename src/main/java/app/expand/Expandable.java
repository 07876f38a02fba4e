package app.expand;

/** Interface definition for a View that can dynamically expand/collapse itself. */
public interface Expandable {

  /**
   * True while the view is in its expanded state.
   */
  boolean isExpanded();

  /**
   * Sets the Expandable's expanded state.
   *
   * @param expanded The new expanded state.
   * @return True if the view's state changed.
   */
  boolean setExpanded(boolean expanded);
}
