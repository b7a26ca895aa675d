/*
 * Binds the chat_say_other layout: a member ImageView plus member-name, message and time TextViews
 * under a ConstraintLayout root. inflate creates the tree and passes its root to bind. bind
 * resolves the four views in order and calls the private constructor only when all of them are
 * present.
 */
package tw.com.soldeto.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tw.com.soldeto.app.R;

public final class ChatSayOtherBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageMember;

  @NonNull
  public final TextView lbMemberName;

  @NonNull
  public final TextView lbMessage;

  @NonNull
  public final TextView lbTime;

  private ChatSayOtherBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView imageMember,
      @NonNull TextView lbMemberName, @NonNull TextView lbMessage, @NonNull TextView lbTime) {
    this.rootView = rootView;
    this.imageMember = imageMember;
    this.lbMemberName = lbMemberName;
    this.lbMessage = lbMessage;
    this.lbTime = lbTime;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatSayOtherBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the inflated root gets no layout params from a parent and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatSayOtherBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.chat_say_other, parent, false);
    if (attachToParent) {
      // A true attachToParent requires a non-null parent, since addView is called on it here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatSayOtherBinding bind(@NonNull View rootView) {

    int id;
    // Lookups go imageMember, lbMemberName, lbMessage, lbTime. The first null exits the block with
    // id set to that view's ID, and later views are not searched.
    missingId: {
      id = R.id.imageMember;
      ImageView imageMember = ViewBindings.findChildViewById(rootView, id);
      if (imageMember == null) {
        break missingId;
      }

      id = R.id.lbMemberName;
      TextView lbMemberName = ViewBindings.findChildViewById(rootView, id);
      if (lbMemberName == null) {
        break missingId;
      }

      id = R.id.lbMessage;
      TextView lbMessage = ViewBindings.findChildViewById(rootView, id);
      if (lbMessage == null) {
        break missingId;
      }

      id = R.id.lbTime;
      TextView lbTime = ViewBindings.findChildViewById(rootView, id);
      if (lbTime == null) {
        break missingId;
      }

      return new ChatSayOtherBinding((ConstraintLayout) rootView, imageMember, lbMemberName,
          lbMessage, lbTime);
    }
    // getResourceName turns the int ID into a readable name for the message, and the error
    // surfaces as a NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
