/*
 * Binds the fa002_bs_tab3 form layout: a LinearLayout root with the V1 text field, the btnSubmit
 * button and the five radio buttons radioSit0 to radioSit3 and radioSitX. bind finds the seven
 * views once, in that order, and stops at the first absent one with a NullPointerException naming
 * its resource. A returned binding therefore holds every view, and the fields are final.
 */
package tw.com.soldeto.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tw.com.soldeto.app.R;

/**
 * Binding for the fa002_bs_tab3 layout.
 */
public final class Fa002BsTab3Binding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText V1;

  @NonNull
  public final Button btnSubmit;

  @NonNull
  public final RadioButton radioSit0;

  @NonNull
  public final RadioButton radioSit1;

  @NonNull
  public final RadioButton radioSit2;

  @NonNull
  public final RadioButton radioSit3;

  @NonNull
  public final RadioButton radioSitX;

  private Fa002BsTab3Binding(@NonNull LinearLayout rootView, @NonNull EditText V1,
      @NonNull Button btnSubmit, @NonNull RadioButton radioSit0, @NonNull RadioButton radioSit1,
      @NonNull RadioButton radioSit2, @NonNull RadioButton radioSit3,
      @NonNull RadioButton radioSitX) {
    this.rootView = rootView;
    this.V1 = V1;
    this.btnSubmit = btnSubmit;
    this.radioSit0 = radioSit0;
    this.radioSit1 = radioSit1;
    this.radioSit2 = radioSit2;
    this.radioSit3 = radioSit3;
    this.radioSitX = radioSitX;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static Fa002BsTab3Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static Fa002BsTab3Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attached at inflate time so parent only lends layout params; a true attachToParent adds
    // the root afterwards and needs a non-null parent.
    View root = inflater.inflate(R.layout.fa002_bs_tab3, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static Fa002BsTab3Binding bind(@NonNull View rootView) {

    int id;
    // Each lookup sets id before searching, so when a check breaks out the id of that view, not of
    // an earlier one, reaches the error message.
    missingId: {
      id = R.id.V1;
      EditText V1 = ViewBindings.findChildViewById(rootView, id);
      if (V1 == null) {
        break missingId;
      }

      id = R.id.btnSubmit;
      Button btnSubmit = ViewBindings.findChildViewById(rootView, id);
      if (btnSubmit == null) {
        break missingId;
      }

      // The four numbered radio buttons are checked next, in order; with radioSit1 missing the
      // error names radioSit1 even if radioSit2 is missing too.
      id = R.id.radioSit0;
      RadioButton radioSit0 = ViewBindings.findChildViewById(rootView, id);
      if (radioSit0 == null) {
        break missingId;
      }

      id = R.id.radioSit1;
      RadioButton radioSit1 = ViewBindings.findChildViewById(rootView, id);
      if (radioSit1 == null) {
        break missingId;
      }

      id = R.id.radioSit2;
      RadioButton radioSit2 = ViewBindings.findChildViewById(rootView, id);
      if (radioSit2 == null) {
        break missingId;
      }

      id = R.id.radioSit3;
      RadioButton radioSit3 = ViewBindings.findChildViewById(rootView, id);
      if (radioSit3 == null) {
        break missingId;
      }

      // radioSitX is looked up last, so it is reported only when all six views before it exist.
      id = R.id.radioSitX;
      RadioButton radioSitX = ViewBindings.findChildViewById(rootView, id);
      if (radioSitX == null) {
        break missingId;
      }

      // Reached only after all seven lookups succeeded; the root must also be a LinearLayout or
      // the cast throws.
      return new Fa002BsTab3Binding((LinearLayout) rootView, V1, btnSubmit, radioSit0, radioSit1,
          radioSit2, radioSit3, radioSitX);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
