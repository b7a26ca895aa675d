/*
 * Binds the chat_say_me_photo layout, keeping two ImageViews, a ProgressBar and a time TextView
 * under a ConstraintLayout root. Callers use inflate to build a fresh view tree, or bind to wrap
 * one already inflated. In both cases, bind checks the four views in turn and either returns a
 * fully populated binding or throws on the first missing one.
 */
package tw.com.soldeto.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tw.com.soldeto.app.R;

public final class ChatSayMePhotoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imagePhoto;

  @NonNull
  public final ImageView imageUploadNG;

  @NonNull
  public final ProgressBar imageUploading;

  @NonNull
  public final TextView lbTime;

  private ChatSayMePhotoBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView imagePhoto,
      @NonNull ImageView imageUploadNG, @NonNull ProgressBar imageUploading,
      @NonNull TextView lbTime) {
    this.rootView = rootView;
    this.imagePhoto = imagePhoto;
    this.imageUploadNG = imageUploadNG;
    this.imageUploading = imageUploading;
    this.lbTime = lbTime;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatSayMePhotoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatSayMePhotoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives root layout params from parent. The
    // explicit addView below does the attaching, and only when requested.
    View root = inflater.inflate(R.layout.chat_say_me_photo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatSayMePhotoBinding bind(@NonNull View rootView) {

    int id;
    // Each step overwrites id before its lookup, so after a break id is exactly the ID that was
    // not found. For example, a layout lacking imageUploading leaves id at R.id.imageUploading and
    // skips the lbTime lookup.
    missingId: {
      id = R.id.imagePhoto;
      ImageView imagePhoto = ViewBindings.findChildViewById(rootView, id);
      if (imagePhoto == null) {
        break missingId;
      }

      id = R.id.imageUploadNG;
      ImageView imageUploadNG = ViewBindings.findChildViewById(rootView, id);
      if (imageUploadNG == null) {
        break missingId;
      }

      id = R.id.imageUploading;
      ProgressBar imageUploading = ViewBindings.findChildViewById(rootView, id);
      if (imageUploading == null) {
        break missingId;
      }

      id = R.id.lbTime;
      TextView lbTime = ViewBindings.findChildViewById(rootView, id);
      if (lbTime == null) {
        break missingId;
      }

      // The cast of the root to ConstraintLayout throws a ClassCastException if bind is given a
      // view of another type.
      return new ChatSayMePhotoBinding((ConstraintLayout) rootView, imagePhoto, imageUploadNG,
          imageUploading, lbTime);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
