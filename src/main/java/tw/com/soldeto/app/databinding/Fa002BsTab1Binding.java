/*
 * Gives the fa002_bs_tab1 layout a typed handle: the root LinearLayout and its recyList list. The
 * two inflate overloads build the layout and call bind, which finds recyList once among the root's
 * children and throws with the resource name when it cannot.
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
 * Binding for the fa002_bs_tab1 layout.
 */
public final class Fa002BsTab1Binding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView recyList;

  private Fa002BsTab1Binding(@NonNull LinearLayout rootView, @NonNull RecyclerView recyList) {
    this.rootView = rootView;
    this.recyList = recyList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static Fa002BsTab1Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static Fa002BsTab1Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used for layout params only; the view is attached afterwards when asked, which
    // fails on a null parent.
    View root = inflater.inflate(R.layout.fa002_bs_tab1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static Fa002BsTab1Binding bind(@NonNull View rootView) {

    int id;
    // A null lookup jumps past the return to the code that reports which id was missing.
    missingId: {
      id = R.id.recyList;
      RecyclerView recyList = ViewBindings.findChildViewById(rootView, id);
      if (recyList == null) {
        break missingId;
      }

      // The root view has to be a LinearLayout for this cast to succeed.
      return new Fa002BsTab1Binding((LinearLayout) rootView, recyList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
