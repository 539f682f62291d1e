/*
 * Wraps the inflated widget_switch layout so callers get typed references to its views instead of
 * looking them up by ID. Both inflate overloads pass the new root to bind, and bind is where the
 * required child view is checked.
 */
package com.belreren.xray.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belreren.xray.R;

public final class WidgetSwitchBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imageSwitch;

  @NonNull
  public final LinearLayout layoutSwitch;

  private WidgetSwitchBinding(@NonNull LinearLayout rootView, @NonNull ImageView imageSwitch,
      @NonNull LinearLayout layoutSwitch) {
    this.rootView = rootView;
    this.imageSwitch = imageSwitch;
    this.layoutSwitch = layoutSwitch;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetSwitchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetSwitchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false and adding the view afterwards means parent must be
    // non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.widget_switch, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetSwitchBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets a missing view break out to one shared error path that reports the
    // absent ID by its resource name.
    missingId: {
      id = R.id.image_switch;
      ImageView imageSwitch = ViewBindings.findChildViewById(rootView, id);
      if (imageSwitch == null) {
        break missingId;
      }

      // layoutSwitch is the root view itself, so rootView must be a LinearLayout or this cast
      // throws ClassCastException.
      LinearLayout layoutSwitch = (LinearLayout) rootView;

      return new WidgetSwitchBinding((LinearLayout) rootView, imageSwitch, layoutSwitch);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
