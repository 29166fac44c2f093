/*
 * Binds the layout for an add-source dialog with two text fields, a name and a URL, each an edit
 * text inside its own input layout. The inflate overloads create that tree and pass it to bind.
 * bind resolves all four views before building the binding, so the fields are never null. A
 * missing child ends the lookups with a NullPointerException naming its id.
 */
package com.gartaria.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.gartaria.app.R;

public final class DialogMediaSourceAddBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final TextInputEditText dialogSourceNameInput;

  public final TextInputLayout dialogSourceNameLayout;

  public final TextInputEditText dialogSourceUrlInput;

  public final TextInputLayout dialogSourceUrlLayout;

  /**
   * Only bind constructs this, and it does so after finding both inputs and both layouts.
   */
  private DialogMediaSourceAddBinding(LinearLayout rootView,
      TextInputEditText dialogSourceNameInput, TextInputLayout dialogSourceNameLayout,
      TextInputEditText dialogSourceUrlInput, TextInputLayout dialogSourceUrlLayout) {
    this.rootView = rootView;
    this.dialogSourceNameInput = dialogSourceNameInput;
    this.dialogSourceNameLayout = dialogSourceNameLayout;
    this.dialogSourceUrlInput = dialogSourceUrlInput;
    this.dialogSourceUrlLayout = dialogSourceUrlLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogMediaSourceAddBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent and no attaching, giving a free-standing root with no container layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogMediaSourceAddBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Supplying parent lets the inflater build layout params for it, while false defers attaching
    // to the addView that follows.
    View root = inflater.inflate(R.layout.dialog_media_source_add, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogMediaSourceAddBinding bind(@NonNull View rootView) {
    // The first missing child leaves the block with its id for the error below.
    int id;
    missingId: {
      // Order here is name input, name layout, URL input, URL layout; if both URL views are
      // missing, the error names dialogSourceUrlInput, the one checked first.
      id = R.id.dialogSourceNameInput;
      TextInputEditText dialogSourceNameInput = ViewBindings.findChildViewById(rootView, id);
      if (dialogSourceNameInput == null) {
        break missingId;
      }

      id = R.id.dialogSourceNameLayout;
      TextInputLayout dialogSourceNameLayout = ViewBindings.findChildViewById(rootView, id);
      if (dialogSourceNameLayout == null) {
        break missingId;
      }

      id = R.id.dialogSourceUrlInput;
      TextInputEditText dialogSourceUrlInput = ViewBindings.findChildViewById(rootView, id);
      if (dialogSourceUrlInput == null) {
        break missingId;
      }

      id = R.id.dialogSourceUrlLayout;
      TextInputLayout dialogSourceUrlLayout = ViewBindings.findChildViewById(rootView, id);
      if (dialogSourceUrlLayout == null) {
        break missingId;
      }

      // A root that is not a LinearLayout throws ClassCastException at this cast, even with all
      // four views found.
      return new DialogMediaSourceAddBinding((LinearLayout) rootView, dialogSourceNameInput,
          dialogSourceNameLayout, dialogSourceUrlInput, dialogSourceUrlLayout);
    }
    // id was last set right before the lookup that came back null, so this names the missing view
    // as package:type/name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
