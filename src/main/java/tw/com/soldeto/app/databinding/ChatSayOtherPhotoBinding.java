/*
 * Binds the chat_say_other_photo layout, exposing a member image, a photo image, a member-name
 * label and a time label under a ConstraintLayout root. Both inflate forms build the tree and hand
 * it to bind. bind is also the entry point for a view tree inflated elsewhere, and it returns a
 * binding only when all four children are found.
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

public final class ChatSayOtherPhotoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageMember;

  @NonNull
  public final ImageView imagePhoto;

  @NonNull
  public final TextView lbMemberName;

  @NonNull
  public final TextView lbTime;

  /**
   * The constructor is private, so every instance comes from bind and carries four non-null views.
   */
  private ChatSayOtherPhotoBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imageMember, @NonNull ImageView imagePhoto,
      @NonNull TextView lbMemberName, @NonNull TextView lbTime) {
    this.rootView = rootView;
    this.imageMember = imageMember;
    this.imagePhoto = imagePhoto;
    this.lbMemberName = lbMemberName;
    this.lbTime = lbTime;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatSayOtherPhotoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatSayOtherPhotoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here even when attachToParent is true. The view is added with addView
    // afterwards, which needs parent to be non-null.
    View root = inflater.inflate(R.layout.chat_say_other_photo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatSayOtherPhotoBinding bind(@NonNull View rootView) {

    int id;
    missingId: {
      // If imagePhoto is missing, imageMember is found first, id is left at R.id.imagePhoto, and
      // the exception names that ID without checking lbMemberName or lbTime.
      id = R.id.imageMember;
      ImageView imageMember = ViewBindings.findChildViewById(rootView, id);
      if (imageMember == null) {
        break missingId;
      }

      id = R.id.imagePhoto;
      ImageView imagePhoto = ViewBindings.findChildViewById(rootView, id);
      if (imagePhoto == null) {
        break missingId;
      }

      id = R.id.lbMemberName;
      TextView lbMemberName = ViewBindings.findChildViewById(rootView, id);
      if (lbMemberName == null) {
        break missingId;
      }

      id = R.id.lbTime;
      TextView lbTime = ViewBindings.findChildViewById(rootView, id);
      if (lbTime == null) {
        break missingId;
      }

      return new ChatSayOtherPhotoBinding((ConstraintLayout) rootView, imageMember, imagePhoto,
          lbMemberName, lbTime);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
