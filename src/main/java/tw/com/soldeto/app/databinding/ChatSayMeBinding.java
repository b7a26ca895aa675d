/*
 * Binds the chat_say_me layout, a ConstraintLayout root with two TextViews, lbMessage and lbTime.
 * Both inflate overloads end in bind, which requires both views to be present before it constructs
 * the binding, so neither field is ever null.
 */
package tw.com.soldeto.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tw.com.soldeto.app.R;

public final class ChatSayMeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView lbMessage;

  @NonNull
  public final TextView lbTime;

  private ChatSayMeBinding(@NonNull ConstraintLayout rootView, @NonNull TextView lbMessage,
      @NonNull TextView lbTime) {
    this.rootView = rootView;
    this.lbMessage = lbMessage;
    this.lbTime = lbTime;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatSayMeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatSayMeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When attachToParent is true, parent must be non-null, since addView is called on it
    // directly. During inflation, parent is only read for layout params.
    View root = inflater.inflate(R.layout.chat_say_me, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatSayMeBinding bind(@NonNull View rootView) {

    int id;
    // lbMessage is checked before lbTime, so if both are missing, the exception names lbMessage.
    missingId: {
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

      return new ChatSayMeBinding((ConstraintLayout) rootView, lbMessage, lbTime);
    }
    // Reached only through a break, with id holding the ID whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
