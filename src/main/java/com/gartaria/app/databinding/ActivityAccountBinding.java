/*
 * Binds the activity_account layout's views to typed public fields, with a CoordinatorLayout as
 * the root. inflate builds the layout and passes its root to bind, which looks up all 21 children
 * by id in the order the fields are declared and calls the private constructor only when each one
 * is found. The first missing child ends the lookup with a NullPointerException naming its id, so
 * a constructed instance never holds a null field. getRoot returns the root view that bind was
 * given.
 */
package com.gartaria.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.textfield.TextInputEditText;
import com.gartaria.app.R;

public final class ActivityAccountBinding implements ViewBinding {
  /**
   * Root passed to bind and returned by getRoot; bind casts it to CoordinatorLayout only after
   * every child lookup succeeds, so a root of another type fails with ClassCastException at
   * construction, not during the lookups.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final TextView accountGreetingTitle;

  /**
   * Found by its own id like the other fields; tabLogin and tabRegister are looked up separately
   * by their own ids, so bind does not check that they sit inside this group.
   */
  @NonNull
  public final MaterialButtonToggleGroup authToggle;

  @NonNull
  public final MaterialButton btnForgotPassword;

  @NonNull
  public final MaterialButton btnLogin;

  @NonNull
  public final MaterialButton btnRegister;

  @NonNull
  public final MaterialButton btnSelectAvatar;

  /**
   * loginDeviceIdView and registerDeviceIdView are two separate TextViews with distinct ids, and
   * bind requires both to exist in the layout.
   */
  @NonNull
  public final TextView loginDeviceIdView;

  /**
   * loginForm and registerForm are both required, together with the inputs of each form; the
   * binding itself never changes which one is visible.
   */
  @NonNull
  public final LinearLayout loginForm;

  /**
   * Bound as a plain TextInputEditText; the binding sets no input type, so that comes only from
   * the layout.
   */
  @NonNull
  public final TextInputEditText loginPasswordInput;

  @NonNull
  public final TextInputEditText loginUsernameInput;

  @NonNull
  public final ImageView registerAvatarPreview;

  @NonNull
  public final TextInputEditText registerBioInput;

  @NonNull
  public final TextInputEditText registerConfirmInput;

  @NonNull
  public final TextView registerDeviceIdView;

  @NonNull
  public final TextInputEditText registerDisplayNameInput;

  @NonNull
  public final LinearLayout registerForm;

  @NonNull
  public final TextInputEditText registerPasswordInput;

  @NonNull
  public final TextInputEditText registerUsernameInput;

  @NonNull
  public final MaterialButton tabLogin;

  @NonNull
  public final MaterialButton tabRegister;

  @NonNull
  public final MaterialToolbar topAppBar;

  /**
   * Private so that every instance comes from bind; the argument order must match the call in
   * bind, where seven parameters are TextInputEditText and six are MaterialButton, so swapping two
   * of the same type would still compile.
   */
  private ActivityAccountBinding(@NonNull CoordinatorLayout rootView,
      @NonNull TextView accountGreetingTitle, @NonNull MaterialButtonToggleGroup authToggle,
      @NonNull MaterialButton btnForgotPassword, @NonNull MaterialButton btnLogin,
      @NonNull MaterialButton btnRegister, @NonNull MaterialButton btnSelectAvatar,
      @NonNull TextView loginDeviceIdView, @NonNull LinearLayout loginForm,
      @NonNull TextInputEditText loginPasswordInput, @NonNull TextInputEditText loginUsernameInput,
      @NonNull ImageView registerAvatarPreview, @NonNull TextInputEditText registerBioInput,
      @NonNull TextInputEditText registerConfirmInput, @NonNull TextView registerDeviceIdView,
      @NonNull TextInputEditText registerDisplayNameInput, @NonNull LinearLayout registerForm,
      @NonNull TextInputEditText registerPasswordInput,
      @NonNull TextInputEditText registerUsernameInput, @NonNull MaterialButton tabLogin,
      @NonNull MaterialButton tabRegister, @NonNull MaterialToolbar topAppBar) {
    this.rootView = rootView;
    this.accountGreetingTitle = accountGreetingTitle;
    this.authToggle = authToggle;
    this.btnForgotPassword = btnForgotPassword;
    this.btnLogin = btnLogin;
    this.btnRegister = btnRegister;
    this.btnSelectAvatar = btnSelectAvatar;
    this.loginDeviceIdView = loginDeviceIdView;
    this.loginForm = loginForm;
    this.loginPasswordInput = loginPasswordInput;
    this.loginUsernameInput = loginUsernameInput;
    this.registerAvatarPreview = registerAvatarPreview;
    this.registerBioInput = registerBioInput;
    this.registerConfirmInput = registerConfirmInput;
    this.registerDeviceIdView = registerDeviceIdView;
    this.registerDisplayNameInput = registerDisplayNameInput;
    this.registerForm = registerForm;
    this.registerPasswordInput = registerPasswordInput;
    this.registerUsernameInput = registerUsernameInput;
    this.tabLogin = tabLogin;
    this.tabRegister = tabRegister;
    this.topAppBar = topAppBar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAccountBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root gets no parent layout params and is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here; the parent only supplies layout params, and the attach is
    // done below by addView. A true attachToParent with a null parent fails in that addView call.
    View root = inflater.inflate(R.layout.activity_account, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAccountBinding bind(@NonNull View rootView) {
    // Each missing child view breaks out of the block to report its id below.
    int id;
    // The lookups follow field declaration order, which decides the reported id when several views
    // are missing: with btnLogin and topAppBar both absent, the break at btnLogin leaves id as
    // R.id.btnLogin and topAppBar is never searched.
    missingId: {
      id = R.id.accountGreetingTitle;
      // findChildViewById is generic, so its result is cast to TextView at this assignment; a view
      // with this id of another type throws ClassCastException instead of reaching the null check.
      TextView accountGreetingTitle = ViewBindings.findChildViewById(rootView, id);
      if (accountGreetingTitle == null) {
        break missingId;
      }

      id = R.id.authToggle;
      MaterialButtonToggleGroup authToggle = ViewBindings.findChildViewById(rootView, id);
      if (authToggle == null) {
        break missingId;
      }

      id = R.id.btnForgotPassword;
      MaterialButton btnForgotPassword = ViewBindings.findChildViewById(rootView, id);
      if (btnForgotPassword == null) {
        break missingId;
      }

      id = R.id.btnLogin;
      MaterialButton btnLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnLogin == null) {
        break missingId;
      }

      id = R.id.btnRegister;
      MaterialButton btnRegister = ViewBindings.findChildViewById(rootView, id);
      if (btnRegister == null) {
        break missingId;
      }

      id = R.id.btnSelectAvatar;
      MaterialButton btnSelectAvatar = ViewBindings.findChildViewById(rootView, id);
      if (btnSelectAvatar == null) {
        break missingId;
      }

      id = R.id.loginDeviceIdView;
      TextView loginDeviceIdView = ViewBindings.findChildViewById(rootView, id);
      if (loginDeviceIdView == null) {
        break missingId;
      }

      id = R.id.loginForm;
      LinearLayout loginForm = ViewBindings.findChildViewById(rootView, id);
      if (loginForm == null) {
        break missingId;
      }

      id = R.id.loginPasswordInput;
      TextInputEditText loginPasswordInput = ViewBindings.findChildViewById(rootView, id);
      if (loginPasswordInput == null) {
        break missingId;
      }

      id = R.id.loginUsernameInput;
      TextInputEditText loginUsernameInput = ViewBindings.findChildViewById(rootView, id);
      if (loginUsernameInput == null) {
        break missingId;
      }

      id = R.id.registerAvatarPreview;
      ImageView registerAvatarPreview = ViewBindings.findChildViewById(rootView, id);
      if (registerAvatarPreview == null) {
        break missingId;
      }

      id = R.id.registerBioInput;
      TextInputEditText registerBioInput = ViewBindings.findChildViewById(rootView, id);
      if (registerBioInput == null) {
        break missingId;
      }

      id = R.id.registerConfirmInput;
      TextInputEditText registerConfirmInput = ViewBindings.findChildViewById(rootView, id);
      if (registerConfirmInput == null) {
        break missingId;
      }

      id = R.id.registerDeviceIdView;
      TextView registerDeviceIdView = ViewBindings.findChildViewById(rootView, id);
      if (registerDeviceIdView == null) {
        break missingId;
      }

      id = R.id.registerDisplayNameInput;
      TextInputEditText registerDisplayNameInput = ViewBindings.findChildViewById(rootView, id);
      if (registerDisplayNameInput == null) {
        break missingId;
      }

      id = R.id.registerForm;
      LinearLayout registerForm = ViewBindings.findChildViewById(rootView, id);
      if (registerForm == null) {
        break missingId;
      }

      id = R.id.registerPasswordInput;
      TextInputEditText registerPasswordInput = ViewBindings.findChildViewById(rootView, id);
      if (registerPasswordInput == null) {
        break missingId;
      }

      id = R.id.registerUsernameInput;
      TextInputEditText registerUsernameInput = ViewBindings.findChildViewById(rootView, id);
      if (registerUsernameInput == null) {
        break missingId;
      }

      id = R.id.tabLogin;
      MaterialButton tabLogin = ViewBindings.findChildViewById(rootView, id);
      if (tabLogin == null) {
        break missingId;
      }

      id = R.id.tabRegister;
      MaterialButton tabRegister = ViewBindings.findChildViewById(rootView, id);
      if (tabRegister == null) {
        break missingId;
      }

      id = R.id.topAppBar;
      MaterialToolbar topAppBar = ViewBindings.findChildViewById(rootView, id);
      if (topAppBar == null) {
        break missingId;
      }

      // Reached only when all 21 lookups returned a view; the root itself is not looked up, only
      // cast.
      return new ActivityAccountBinding((CoordinatorLayout) rootView, accountGreetingTitle,
          authToggle, btnForgotPassword, btnLogin, btnRegister, btnSelectAvatar, loginDeviceIdView,
          loginForm, loginPasswordInput, loginUsernameInput, registerAvatarPreview, registerBioInput,
          registerConfirmInput, registerDeviceIdView, registerDisplayNameInput, registerForm,
          registerPasswordInput, registerUsernameInput, tabLogin, tabRegister, topAppBar);
    }
    // id is definitely assigned here, since each break follows an assignment; getResourceName
    // turns it into the resource name shown in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
