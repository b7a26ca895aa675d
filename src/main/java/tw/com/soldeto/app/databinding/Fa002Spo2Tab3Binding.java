/*
 * Binds the fa002_spo2_tab3 form: a LinearLayout root with the V1 and V2 text fields and the
 * btnSubmit button. bind finds the three views in that order and throws a NullPointerException
 * naming the first one absent, so a returned binding holds all three.
 */
package tw.com.soldeto.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tw.com.soldeto.app.R;

/**
 * Binding for the fa002_spo2_tab3 layout.
 */
public final class Fa002Spo2Tab3Binding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText V1;

  @NonNull
  public final EditText V2;

  @NonNull
  public final Button btnSubmit;

  private Fa002Spo2Tab3Binding(@NonNull LinearLayout rootView, @NonNull EditText V1,
      @NonNull EditText V2, @NonNull Button btnSubmit) {
    this.rootView = rootView;
    this.V1 = V1;
    this.V2 = V2;
    this.btnSubmit = btnSubmit;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static Fa002Spo2Tab3Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static Fa002Spo2Tab3Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params at inflate time; attachToParent then adds the root, which
    // fails on a null parent.
    View root = inflater.inflate(R.layout.fa002_spo2_tab3, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static Fa002Spo2Tab3Binding bind(@NonNull View rootView) {

    int id;
    // id is updated before each lookup, so the error names the view that failed: with V2 absent
    // the message names V2 and btnSubmit is never looked up.
    missingId: {
      id = R.id.V1;
      EditText V1 = ViewBindings.findChildViewById(rootView, id);
      if (V1 == null) {
        break missingId;
      }

      id = R.id.V2;
      EditText V2 = ViewBindings.findChildViewById(rootView, id);
      if (V2 == null) {
        break missingId;
      }

      id = R.id.btnSubmit;
      Button btnSubmit = ViewBindings.findChildViewById(rootView, id);
      if (btnSubmit == null) {
        break missingId;
      }

      // Reached only when all three views were found; the root must be a LinearLayout or the cast
      // throws.
      return new Fa002Spo2Tab3Binding((LinearLayout) rootView, V1, V2, btnSubmit);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
