/*
 * Gives typed access to the home006 layout: two buttons, btnSubmit and btnUseAgree, and three text
 * views, txtAccount, txtName and txtNo, under a LinearLayout root. Inflation by either inflate
 * form and binding of an existing root both go through bind, which looks the five views up in that
 * order. It returns a holder only when none is missing; otherwise it throws at the first gap,
 * naming that view's resource.
 */
package tw.com.soldeto.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tw.com.soldeto.app.R;

/**
 * Binding for the home006 layout.
 */
public final class Home006Binding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnSubmit;

  @NonNull
  public final Button btnUseAgree;

  @NonNull
  public final TextView txtAccount;

  @NonNull
  public final TextView txtName;

  @NonNull
  public final TextView txtNo;

  private Home006Binding(@NonNull LinearLayout rootView, @NonNull Button btnSubmit,
      @NonNull Button btnUseAgree, @NonNull TextView txtAccount, @NonNull TextView txtName,
      @NonNull TextView txtNo) {
    this.rootView = rootView;
    this.btnSubmit = btnSubmit;
    this.btnUseAgree = btnUseAgree;
    this.txtAccount = txtAccount;
    this.txtName = txtName;
    this.txtNo = txtNo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static Home006Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static Home006Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attach is false here, so the inflater returns the layout's own root rather than parent;
    // attaching, when asked for, is done by the addView below.
    View root = inflater.inflate(R.layout.home006, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static Home006Binding bind(@NonNull View rootView) {

    int id;
    // Five sequential lookups share id. For example, if txtName is absent after the first three
    // succeed, the break leaves id = R.id.txtName and txtNo is never searched.
    missingId: {
      id = R.id.btnSubmit;
      Button btnSubmit = ViewBindings.findChildViewById(rootView, id);
      if (btnSubmit == null) {
        break missingId;
      }

      id = R.id.btnUseAgree;
      Button btnUseAgree = ViewBindings.findChildViewById(rootView, id);
      if (btnUseAgree == null) {
        break missingId;
      }

      id = R.id.txtAccount;
      TextView txtAccount = ViewBindings.findChildViewById(rootView, id);
      if (txtAccount == null) {
        break missingId;
      }

      id = R.id.txtName;
      TextView txtName = ViewBindings.findChildViewById(rootView, id);
      if (txtName == null) {
        break missingId;
      }

      id = R.id.txtNo;
      TextView txtNo = ViewBindings.findChildViewById(rootView, id);
      if (txtNo == null) {
        break missingId;
      }

      return new Home006Binding((LinearLayout) rootView, btnSubmit, btnUseAgree, txtAccount,
          txtName, txtNo);
    }
    // The message ends in the missing view's name, such as "id/txtName", as given by
    // getResourceName.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
