/*
 * Ties the fa003_tab2_item layout, a FrameLayout holding two image views, to typed fields. Both
 * inflate forms and direct binding end in bind, which requires imageRemove and then imgMenu to
 * exist below the root and otherwise throws with the missing one's resource name.
 */
package tw.com.soldeto.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tw.com.soldeto.app.R;

/**
 * Binding for the fa003_tab2_item layout.
 */
public final class Fa003Tab2ItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView imageRemove;

  @NonNull
  public final ImageView imgMenu;

  private Fa003Tab2ItemBinding(@NonNull FrameLayout rootView, @NonNull ImageView imageRemove,
      @NonNull ImageView imgMenu) {
    this.rootView = rootView;
    this.imageRemove = imageRemove;
    this.imgMenu = imgMenu;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static Fa003Tab2ItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static Fa003Tab2ItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false still lets the inflater build layout params from parent;
    // adding the root to parent is left to the next step.
    View root = inflater.inflate(R.layout.fa003_tab2_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static Fa003Tab2ItemBinding bind(@NonNull View rootView) {

    int id;
    // A break skips the constructor; id then holds whichever of the two lookups came back null,
    // with imageRemove tried first.
    missingId: {
      id = R.id.imageRemove;
      ImageView imageRemove = ViewBindings.findChildViewById(rootView, id);
      if (imageRemove == null) {
        break missingId;
      }

      id = R.id.imgMenu;
      ImageView imgMenu = ViewBindings.findChildViewById(rootView, id);
      if (imgMenu == null) {
        break missingId;
      }

      // The cast requires a FrameLayout root.
      return new Fa003Tab2ItemBinding((FrameLayout) rootView, imageRemove, imgMenu);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
