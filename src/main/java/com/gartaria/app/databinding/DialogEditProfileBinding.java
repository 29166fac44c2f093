/*
 * Maps the dialog_edit_profile layout onto a holder with an avatar-change button, an avatar
 * preview image and two TextInputEditText fields for bio and display name, under a LinearLayout
 * root. inflate builds the tree and passes it to bind. bind checks all four children by id and
 * either constructs the holder or throws a NullPointerException naming the first missing id.
 */
package com.gartaria.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.gartaria.app.R;

public final class DialogEditProfileBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnChangeAvatar;

  @NonNull
  public final ImageView editAvatarPreview;

  @NonNull
  public final TextInputEditText editBioInput;

  @NonNull
  public final TextInputEditText editDisplayNameInput;

  /**
   * Private, so instances come only from bind after every child has been checked non-null.
   */
  private DialogEditProfileBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnChangeAvatar, @NonNull ImageView editAvatarPreview,
      @NonNull TextInputEditText editBioInput, @NonNull TextInputEditText editDisplayNameInput) {
    this.rootView = rootView;
    this.btnChangeAvatar = btnChangeAvatar;
    this.editAvatarPreview = editAvatarPreview;
    this.editBioInput = editBioInput;
    this.editDisplayNameInput = editDisplayNameInput;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogEditProfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogEditProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false gives the root layout params from parent while the returned
    // view stays the root itself.
    View root = inflater.inflate(R.layout.dialog_edit_profile, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogEditProfileBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btnChangeAvatar;
      MaterialButton btnChangeAvatar = ViewBindings.findChildViewById(rootView, id);
      if (btnChangeAvatar == null) {
        break missingId;
      }

      id = R.id.editAvatarPreview;
      ImageView editAvatarPreview = ViewBindings.findChildViewById(rootView, id);
      if (editAvatarPreview == null) {
        break missingId;
      }

      id = R.id.editBioInput;
      TextInputEditText editBioInput = ViewBindings.findChildViewById(rootView, id);
      if (editBioInput == null) {
        break missingId;
      }

      // editDisplayNameInput is looked up last, so its id is reported only when the avatar button,
      // preview and bio input all exist.
      id = R.id.editDisplayNameInput;
      TextInputEditText editDisplayNameInput = ViewBindings.findChildViewById(rootView, id);
      if (editDisplayNameInput == null) {
        break missingId;
      }

      return new DialogEditProfileBinding((LinearLayout) rootView, btnChangeAvatar,
          editAvatarPreview, editBioInput, editDisplayNameInput);
    }
    // getResourceName turns the numeric id into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
