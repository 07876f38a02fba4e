/*
 * Provides a bottom navigation bar on top of Material's NavigationBarView. It caps the bar at five
 * items, supplies a BottomNavigationMenuView as its menu view and exposes that view's horizontal
 * item translation switch. The three shorter constructors chain down to the four-argument one,
 * which reads that switch from the styled attributes. The deprecated listener interfaces and
 * setters forward to the base class's item-selected and item-reselected listeners.
 */
package ui.bottomnav;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.appcompat.widget.TintTypedArray;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.navigation.NavigationBarMenuView;
import com.google.android.material.navigation.NavigationBarView;

import com.google.android.material.R;
import com.google.android.material.internal.ThemeEnforcement;

public class BottomNavView extends NavigationBarView {

  /**
   * Returned by getMaxItemCount, so the base class limits the menu to five items.
   */
  public static final int DEFAULT_MAX_ITEMS = 5;

  public BottomNavView(@NonNull Context context) {
    this(context, null);
  }

  public BottomNavView(@NonNull Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, R.attr.bottomNavigationStyle);
  }

  public BottomNavView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    // The style resource applies only when defStyleAttr resolves to nothing in the current theme.
    this(context, attrs, defStyleAttr, R.style.Widget_Design_BottomNavigationView);
  }

  @Override
  public int getMaxItemCount() {
    return DEFAULT_MAX_ITEMS;
  }

  @NonNull
  @Override
  @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
  public NavigationBarMenuView createNavigationBarMenuView(@NonNull Context context) {
    return new BottomNavigationMenuView(context);
  }

  @Deprecated
  public void setOnNavigationItemSelectedListener(@Nullable OnNavigationItemSelectedListener listener) {
    setOnItemSelectedListener(listener);
  }

  @Deprecated
  public void setOnNavigationItemReselectedListener(
      @Nullable OnNavigationItemReselectedListener listener) {
    setOnItemReselectedListener(listener);
  }

  public boolean isItemHorizontalTranslationEnabled() {
    // The cast relies on createNavigationBarMenuView, which returns a BottomNavigationMenuView.
    return ((BottomNavigationMenuView) getMenuView()).isItemHorizontalTranslationEnabled();
  }

  public void setItemHorizontalTranslationEnabled(boolean itemHorizontalTranslationEnabled) {
    final BottomNavigationMenuView menuView = (BottomNavigationMenuView) getMenuView();
    // The menu view is touched and the presenter asked to refresh only when the value changes, so
    // setting the current value again does no work.
    if (menuView.isItemHorizontalTranslationEnabled() != itemHorizontalTranslationEnabled) {
      menuView.setItemHorizontalTranslationEnabled(itemHorizontalTranslationEnabled);
      getPresenter().updateMenuView(false);
    }
  }

  @Deprecated
  public interface OnNavigationItemSelectedListener extends NavigationBarView.OnItemSelectedListener {}

  @Deprecated
  public interface OnNavigationItemReselectedListener extends NavigationBarView.OnItemReselectedListener {}

  public BottomNavView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);

    // From here on, attributes and resources resolve against the view's own context as set by the
    // superclass, not against the raw argument.
    context = getContext();

    // Custom attributes
    TintTypedArray attributes =
        ThemeEnforcement.obtainTintedStyledAttributes(context, attrs, R.styleable.BottomNavigationView,
                defStyleAttr, defStyleRes);
    // When neither the XML nor the style sets the attribute, horizontal translation defaults to
    // enabled.
    setItemHorizontalTranslationEnabled(
        attributes.getBoolean(
            R.styleable.BottomNavigationView_itemHorizontalTranslationEnabled, true));
    // The typed array goes back to the pool here and must not be read afterwards.
    attributes.recycle();

    // shouldAddShadow returns false, so this constructor adds no shadow view.
    if (shouldAddShadow()) {
      addShadowView(context);
    }
  }
  
  public final boolean shouldAddShadow() {
    return false;
  }

  /**
   * Appends a plain View that spans the full width, is filled with the shadow colour and is as
   * tall as the shadow height dimension.
   */
  public final void addShadowView(@NonNull Context context) {
    View shadowView = new View(context);
    shadowView.setBackgroundColor(
        ContextCompat.getColor(context, R.color.design_bottom_navigation_shadow_color));

    LayoutParams params =
        new LayoutParams(
            LayoutParams.MATCH_PARENT,
            getResources()
                .getDimensionPixelSize(R.dimen.design_bottom_navigation_shadow_height));
    shadowView.setLayoutParams(params);

    addView(shadowView);
  }
}
