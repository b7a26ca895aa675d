/*
 * Binds one fa002_tab1_item1 row: a LinearLayout root holding the image1 and image2 images, the
 * nested layout1 and layout2 layouts, and the txtTime, txtTitle, txtV1 and txtV2 labels. bind
 * resolves all eight views once, in that order, and throws a NullPointerException naming the first
 * one the layout lacks. A returned binding therefore has every field set, and the fields never
 * change.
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
 * Binding for the fa002_tab1_item1 layout.
 */
public final class Fa002Tab1Item1Binding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView image1;

  @NonNull
  public final ImageView image2;

  @NonNull
  public final LinearLayout layout1;

  @NonNull
  public final LinearLayout layout2;

  @NonNull
  public final TextView txtTime;

  @NonNull
  public final TextView txtTitle;

  @NonNull
  public final TextView txtV1;

  @NonNull
  public final TextView txtV2;

  private Fa002Tab1Item1Binding(@NonNull LinearLayout rootView, @NonNull ImageView image1,
      @NonNull ImageView image2, @NonNull LinearLayout layout1, @NonNull LinearLayout layout2,
      @NonNull TextView txtTime, @NonNull TextView txtTitle, @NonNull TextView txtV1,
      @NonNull TextView txtV2) {
    this.rootView = rootView;
    this.image1 = image1;
    this.image2 = image2;
    this.layout1 = layout1;
    this.layout2 = layout2;
    this.txtTime = txtTime;
    this.txtTitle = txtTitle;
    this.txtV1 = txtV1;
    this.txtV2 = txtV2;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static Fa002Tab1Item1Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static Fa002Tab1Item1Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The row is inflated against parent for its layout params but not attached; with
    // attachToParent it is added afterwards, and parent must then be non-null.
    View root = inflater.inflate(R.layout.fa002_tab1_item1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static Fa002Tab1Item1Binding bind(@NonNull View rootView) {

    int id;
    // The labelled block returns on success; each failed check breaks out with id holding the view
    // that was missing.
    missingId: {
      id = R.id.image1;
      ImageView image1 = ViewBindings.findChildViewById(rootView, id);
      if (image1 == null) {
        break missingId;
      }

      id = R.id.image2;
      ImageView image2 = ViewBindings.findChildViewById(rootView, id);
      if (image2 == null) {
        break missingId;
      }

      // layout1 and layout2 are typed as LinearLayout, so they must be LinearLayouts in the layout
      // for these references to hold them.
      id = R.id.layout1;
      LinearLayout layout1 = ViewBindings.findChildViewById(rootView, id);
      if (layout1 == null) {
        break missingId;
      }

      id = R.id.layout2;
      LinearLayout layout2 = ViewBindings.findChildViewById(rootView, id);
      if (layout2 == null) {
        break missingId;
      }

      // The four labels are checked last; with only txtV2 missing, all seven earlier lookups run
      // before the error names txtV2.
      id = R.id.txtTime;
      TextView txtTime = ViewBindings.findChildViewById(rootView, id);
      if (txtTime == null) {
        break missingId;
      }

      id = R.id.txtTitle;
      TextView txtTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtTitle == null) {
        break missingId;
      }

      id = R.id.txtV1;
      TextView txtV1 = ViewBindings.findChildViewById(rootView, id);
      if (txtV1 == null) {
        break missingId;
      }

      id = R.id.txtV2;
      TextView txtV2 = ViewBindings.findChildViewById(rootView, id);
      if (txtV2 == null) {
        break missingId;
      }

      // All eight views exist at this point; a root that is not a LinearLayout makes the cast
      // throw ClassCastException.
      return new Fa002Tab1Item1Binding((LinearLayout) rootView, image1, image2, layout1, layout2,
          txtTime, txtTitle, txtV1, txtV2);
    }
    // Turns the stored id into its resource name for the message, so the error shows a readable
    // view name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
