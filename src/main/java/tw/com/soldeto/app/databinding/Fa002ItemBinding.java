/*
 * Binds one fa002_item row: a LinearLayout root holding the imgMenu image and the txtMenu label.
 * bind looks up the image first and then the label, and throws naming the first one that is
 * absent, so a binding never holds a null view.
 */
package tw.com.soldeto.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tw.com.soldeto.app.R;

/**
 * Binding for the fa002_item layout.
 */
public final class Fa002ItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imgMenu;

  @NonNull
  public final TextView txtMenu;

  private Fa002ItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView imgMenu,
      @NonNull TextView txtMenu) {
    this.rootView = rootView;
    this.imgMenu = imgMenu;
    this.txtMenu = txtMenu;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static Fa002ItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static Fa002ItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params only; with attachToParent the root is added afterwards, and
    // parent must then be non-null.
    View root = inflater.inflate(R.layout.fa002_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static Fa002ItemBinding bind(@NonNull View rootView) {

    int id;
    // With imgMenu absent the error names imgMenu and txtMenu is never searched for.
    missingId: {
      id = R.id.imgMenu;
      ImageView imgMenu = ViewBindings.findChildViewById(rootView, id);
      if (imgMenu == null) {
        break missingId;
      }

      id = R.id.txtMenu;
      TextView txtMenu = ViewBindings.findChildViewById(rootView, id);
      if (txtMenu == null) {
        break missingId;
      }

      // Reached only when both lookups found a view; a root that is not a LinearLayout makes the
      // cast throw.
      return new Fa002ItemBinding((LinearLayout) rootView, imgMenu, txtMenu);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
