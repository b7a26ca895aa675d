/*
 * Binds the fa002_bp_tab2 layout: its LinearLayout root and the webview1 web view inside it. bind
 * looks the web view up once and throws a NullPointerException naming the view's resource when it
 * is absent, so a returned binding always holds both views.
 */
package tw.com.soldeto.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tw.com.soldeto.app.R;

/**
 * Binding for the fa002_bp_tab2 layout.
 */
public final class Fa002BpTab2Binding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final WebView webview1;

  private Fa002BpTab2Binding(@NonNull LinearLayout rootView, @NonNull WebView webview1) {
    this.rootView = rootView;
    this.webview1 = webview1;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static Fa002BpTab2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static Fa002BpTab2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is handled after inflating, by adding the root to parent, which must then be
    // non-null.
    View root = inflater.inflate(R.layout.fa002_bp_tab2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static Fa002BpTab2Binding bind(@NonNull View rootView) {

    int id;
    // The break skips the return and carries the missing view's id to the error below.
    missingId: {
      id = R.id.webview1;
      WebView webview1 = ViewBindings.findChildViewById(rootView, id);
      if (webview1 == null) {
        break missingId;
      }

      // The cast requires the root of fa002_bp_tab2 to be a LinearLayout.
      return new Fa002BpTab2Binding((LinearLayout) rootView, webview1);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
