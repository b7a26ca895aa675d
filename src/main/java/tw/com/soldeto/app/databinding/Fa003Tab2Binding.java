/*
 * Exposes the fa003_tab2 layout's camera, photo and upload buttons and its photo list, rooted in a
 * ConstraintLayout. Either inflate form inflates fa003_tab2 and passes the root to bind. bind
 * looks up the four children and constructs the holder only after all are found, which keeps every
 * field non-null. A layout lacking any of them makes bind throw instead.
 */
package tw.com.soldeto.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tw.com.soldeto.app.R;

/**
 * Binding for the fa003_tab2 layout.
 */
public final class Fa003Tab2Binding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnCamera;

  @NonNull
  public final Button btnPhoto;

  @NonNull
  public final Button btnUpload;

  @NonNull
  public final RecyclerView recyclePhotos;

  private Fa003Tab2Binding(@NonNull ConstraintLayout rootView, @NonNull Button btnCamera,
      @NonNull Button btnPhoto, @NonNull Button btnUpload, @NonNull RecyclerView recyclePhotos) {
    this.rootView = rootView;
    this.btnCamera = btnCamera;
    this.btnPhoto = btnPhoto;
    this.btnUpload = btnUpload;
    this.recyclePhotos = recyclePhotos;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static Fa003Tab2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static Fa003Tab2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching happens only through the addView below, so attachToParent true requires a non-null
    // parent.
    View root = inflater.inflate(R.layout.fa003_tab2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static Fa003Tab2Binding bind(@NonNull View rootView) {

    int id;
    // Lookups run btnCamera, btnPhoto, btnUpload, recyclePhotos, and id is overwritten before each
    // one. A break therefore leaves id on the first absent view, e.g. R.id.btnUpload when only
    // that button is missing.
    missingId: {
      id = R.id.btnCamera;
      Button btnCamera = ViewBindings.findChildViewById(rootView, id);
      if (btnCamera == null) {
        break missingId;
      }

      id = R.id.btnPhoto;
      Button btnPhoto = ViewBindings.findChildViewById(rootView, id);
      if (btnPhoto == null) {
        break missingId;
      }

      id = R.id.btnUpload;
      Button btnUpload = ViewBindings.findChildViewById(rootView, id);
      if (btnUpload == null) {
        break missingId;
      }

      id = R.id.recyclePhotos;
      RecyclerView recyclePhotos = ViewBindings.findChildViewById(rootView, id);
      if (recyclePhotos == null) {
        break missingId;
      }

      // The root itself is not looked up but cast, so a root of another type throws
      // ClassCastException here.
      return new Fa003Tab2Binding((ConstraintLayout) rootView, btnCamera, btnPhoto, btnUpload,
          recyclePhotos);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
