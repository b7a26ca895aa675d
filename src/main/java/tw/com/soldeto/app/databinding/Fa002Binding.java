/*
 * Holds typed references to the fa002 layout's root LinearLayout and its recycleView1 list, found
 * once when the binding is made. inflate builds the layout and passes it to bind, which checks the
 * required child and throws naming it when it is absent.
 */
package tw.com.soldeto.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tw.com.soldeto.app.R;

/**
 * Binding for the fa002 layout.
 */
public final class Fa002Binding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView recycleView1;

  private Fa002Binding(@NonNull LinearLayout rootView, @NonNull RecyclerView recycleView1) {
    this.rootView = rootView;
    this.recycleView1 = recycleView1;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static Fa002Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static Fa002Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent supplies layout params but is not attached to here; attachToParent then adds the
    // view itself and needs a non-null parent.
    View root = inflater.inflate(R.layout.fa002, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static Fa002Binding bind(@NonNull View rootView) {

    int id;
    // A missing child leaves this block by break with id still set, and the lines after it turn
    // that id into a resource name for the error.
    missingId: {
      id = R.id.recycleView1;
      RecyclerView recycleView1 = ViewBindings.findChildViewById(rootView, id);
      if (recycleView1 == null) {
        break missingId;
      }

      // The root must itself be a LinearLayout, or this cast throws ClassCastException.
      return new Fa002Binding((LinearLayout) rootView, recycleView1);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
