/*
 * Carries the home001 layout's title and version text views along with its LinearLayout root.
 * inflate creates the view tree and hands its root to bind, as any caller with an already inflated
 * root may also do. bind returns a holder only when both text views are found, so neither field is
 * ever null.
 */
package tw.com.soldeto.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tw.com.soldeto.app.R;

/**
 * Binding for the home001 layout.
 */
public final class Home001Binding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView txtTitle;

  @NonNull
  public final TextView txtVersion;

  private Home001Binding(@NonNull LinearLayout rootView, @NonNull TextView txtTitle,
      @NonNull TextView txtVersion) {
    this.rootView = rootView;
    this.txtTitle = txtTitle;
    this.txtVersion = txtVersion;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static Home001Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static Home001Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The inflater is told not to attach; the addView below does it only on request, and then
    // parent must be non-null.
    View root = inflater.inflate(R.layout.home001, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static Home001Binding bind(@NonNull View rootView) {

    int id;
    // txtTitle is sought before txtVersion, and whichever is missing first leaves its id for the
    // exception message below.
    missingId: {
      id = R.id.txtTitle;
      TextView txtTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtTitle == null) {
        break missingId;
      }

      id = R.id.txtVersion;
      TextView txtVersion = ViewBindings.findChildViewById(rootView, id);
      if (txtVersion == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast.
      return new Home001Binding((LinearLayout) rootView, txtTitle, txtVersion);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
