/*
 * Binds the fa001_tab1 layout: a ConstraintLayout root with four Guideline views, a RecyclerView
 * and a TextView. Callers either inflate the layout or bind an existing tree. bind resolves all
 * six children in turn and only then builds the binding, so a layout missing any of them fails at
 * bind time, with the missing ID in the message, rather than later at first use.
 */
package tw.com.soldeto.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tw.com.soldeto.app.R;

public final class Fa001Tab1Binding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Guideline is a ConstraintLayout helper whose position other children are constrained to; it is
   * found by ID like any other view.
   */
  @NonNull
  public final Guideline guidelineContent;

  @NonNull
  public final Guideline guidelineLeft;

  @NonNull
  public final Guideline guidelineRight;

  @NonNull
  public final Guideline guidelineTop;

  @NonNull
  public final RecyclerView recycleView1;

  @NonNull
  public final TextView textView6;

  private Fa001Tab1Binding(@NonNull ConstraintLayout rootView,
      @NonNull Guideline guidelineContent, @NonNull Guideline guidelineLeft,
      @NonNull Guideline guidelineRight, @NonNull Guideline guidelineTop,
      @NonNull RecyclerView recycleView1, @NonNull TextView textView6) {
    this.rootView = rootView;
    this.guidelineContent = guidelineContent;
    this.guidelineLeft = guidelineLeft;
    this.guidelineRight = guidelineRight;
    this.guidelineTop = guidelineTop;
    this.recycleView1 = recycleView1;
    this.textView6 = textView6;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static Fa001Tab1Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static Fa001Tab1Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // At this point parent is used only for layout params. Attaching follows when attachToParent
    // is true, and then parent must not be null.
    View root = inflater.inflate(R.layout.fa001_tab1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static Fa001Tab1Binding bind(@NonNull View rootView) {

    int id;
    // The order is guidelineContent, guidelineLeft, guidelineRight, guidelineTop, recycleView1,
    // textView6, and a break at any step leaves id at that step's ID. For example, a layout
    // lacking guidelineRight reports it and never looks up the last three.
    missingId: {
      id = R.id.guidelineContent;
      Guideline guidelineContent = ViewBindings.findChildViewById(rootView, id);
      if (guidelineContent == null) {
        break missingId;
      }

      id = R.id.guidelineLeft;
      Guideline guidelineLeft = ViewBindings.findChildViewById(rootView, id);
      if (guidelineLeft == null) {
        break missingId;
      }

      id = R.id.guidelineRight;
      Guideline guidelineRight = ViewBindings.findChildViewById(rootView, id);
      if (guidelineRight == null) {
        break missingId;
      }

      id = R.id.guidelineTop;
      Guideline guidelineTop = ViewBindings.findChildViewById(rootView, id);
      if (guidelineTop == null) {
        break missingId;
      }

      id = R.id.recycleView1;
      RecyclerView recycleView1 = ViewBindings.findChildViewById(rootView, id);
      if (recycleView1 == null) {
        break missingId;
      }

      id = R.id.textView6;
      TextView textView6 = ViewBindings.findChildViewById(rootView, id);
      if (textView6 == null) {
        break missingId;
      }

      return new Fa001Tab1Binding((ConstraintLayout) rootView, guidelineContent, guidelineLeft,
          guidelineRight, guidelineTop, recycleView1, textView6);
    }
    // Runs only after a break; getResourceName converts the numeric id into its resource name for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
