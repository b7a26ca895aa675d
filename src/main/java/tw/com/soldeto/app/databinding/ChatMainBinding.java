/*
 * Holds the eight child views of the chat_main layout as final fields so they can be reached
 * directly. inflate creates the layout and hands its root to bind. bind looks up each view in a
 * fixed order and calls the private constructor only when all eight are found; otherwise it
 * throws, naming the first missing ID.
 */
package tw.com.soldeto.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tw.com.soldeto.app.R;

public final class ChatMainBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Barrier barrier4;

  @NonNull
  public final Button btnCamera;

  @NonNull
  public final Button btnPhoto;

  @NonNull
  public final Button btnSend;

  @NonNull
  public final EditText editMessage;

  @NonNull
  public final TextView lbTitle;

  @NonNull
  public final LinearLayout linear1;

  @NonNull
  public final ScrollView scrollView1;

  private ChatMainBinding(@NonNull ConstraintLayout rootView, @NonNull Barrier barrier4,
      @NonNull Button btnCamera, @NonNull Button btnPhoto, @NonNull Button btnSend,
      @NonNull EditText editMessage, @NonNull TextView lbTitle, @NonNull LinearLayout linear1,
      @NonNull ScrollView scrollView1) {
    this.rootView = rootView;
    this.barrier4 = barrier4;
    this.btnCamera = btnCamera;
    this.btnPhoto = btnPhoto;
    this.btnSend = btnSend;
    this.editMessage = editMessage;
    this.lbTitle = lbTitle;
    this.linear1 = linear1;
    this.scrollView1 = scrollView1;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatMainBinding inflate(@NonNull LayoutInflater inflater) {
    // This form inflates with no parent and never attaches, so the returned root has no parent
    // until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatMainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // parent still supplies layout params even though the inflater is told not to attach. When
    // attachToParent is true, the view is added explicitly, and parent must not be null.
    View root = inflater.inflate(R.layout.chat_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatMainBinding bind(@NonNull View rootView) {

    int id;
    // Lookups run in declaration order and stop at the first null. For example, if btnPhoto is
    // absent, barrier4 and btnCamera are found, id is left as R.id.btnPhoto, and btnSend through
    // scrollView1 are never searched.
    missingId: {
      id = R.id.barrier4;
      Barrier barrier4 = ViewBindings.findChildViewById(rootView, id);
      if (barrier4 == null) {
        break missingId;
      }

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

      id = R.id.btnSend;
      Button btnSend = ViewBindings.findChildViewById(rootView, id);
      if (btnSend == null) {
        break missingId;
      }

      id = R.id.editMessage;
      EditText editMessage = ViewBindings.findChildViewById(rootView, id);
      if (editMessage == null) {
        break missingId;
      }

      id = R.id.lbTitle;
      TextView lbTitle = ViewBindings.findChildViewById(rootView, id);
      if (lbTitle == null) {
        break missingId;
      }

      id = R.id.linear1;
      LinearLayout linear1 = ViewBindings.findChildViewById(rootView, id);
      if (linear1 == null) {
        break missingId;
      }

      id = R.id.scrollView1;
      ScrollView scrollView1 = ViewBindings.findChildViewById(rootView, id);
      if (scrollView1 == null) {
        break missingId;
      }

      return new ChatMainBinding((ConstraintLayout) rootView, barrier4, btnCamera, btnPhoto, btnSend,
          editMessage, lbTitle, linear1, scrollView1);
    }
    // getResourceName turns the numeric ID into its full resource name for the message. The
    // failure is raised as a NullPointerException, so callers catching other exception types will
    // not see it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
