/*
 * Runs sign-in, sign-up and device-based password reset against the auth endpoints, with one
 * screen whose toggle switches between a login form and a register form. Each request shows a wait
 * dialog, and the callback dismisses it before handling the JSON result. A successful login or
 * registration stores the token, its expiry and the user profile through AccountManager, then
 * returns RESULT_SUCCESS and closes. Password reset first asks the server which username is bound
 * to this device's ID, fills that name into the login field, and only then opens the new-password
 * dialog. The device-bound username is cached in a field and also saved as the last username, so
 * later visits to the login form start pre-filled.
 */
package com.gartaria.app.activity;

import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.textfield.TextInputEditText;
import com.kongzue.baseokhttp.util.JsonMap;
import com.kongzue.baseokhttp.x.interfaces.JsonResponseListener;
import com.kongzue.baseokhttp.x.util.BaseHttpRequest;
import com.kongzue.dialogx.dialogs.InputDialog;
import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.dialogs.PopTip;
import com.kongzue.dialogx.dialogs.TipDialog;
import com.kongzue.dialogx.dialogs.WaitDialog;
import com.gartaria.app.R;
import com.gartaria.app.data.AccountManager;
import com.gartaria.app.data.UserProfile;
import com.gartaria.app.network.ApiClient;
import com.gartaria.app.util.AvatarUploadHelper;
import com.gartaria.app.util.DeviceIdUtil;
import com.gartaria.app.util.DialogStyler;
import com.gartaria.app.util.ImageProcessingUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class AccountActivity extends AppCompatActivity {

    /**
     * Result code sent back to the caller only after a login or registration has stored a session;
     * leaving by the toolbar's back arrow sets no result here.
     */
    public static final int RESULT_SUCCESS = 101;

    private MaterialButtonToggleGroup toggleGroup;
    private LinearLayout loginForm;
    private LinearLayout registerForm;

    private TextInputEditText loginUsernameInput;
    private TextInputEditText loginPasswordInput;
    private TextView loginDeviceIdView;

    private TextInputEditText registerUsernameInput;
    private TextInputEditText registerPasswordInput;
    private TextInputEditText registerConfirmInput;
    private TextInputEditText registerDisplayNameInput;
    private TextInputEditText registerBioInput;
    private TextView registerDeviceIdView;
    private ImageView registerAvatarPreview;

    /**
     * Registered in onCreate, because the activity-result API needs registration before the
     * activity is started; pickAvatar only launches it.
     */
    private ActivityResultLauncher<String> avatarPickerLauncher;
    /**
     * The picked image and its uploaded URL are tracked separately, so a registration retried
     * after a server error reuses the URL instead of uploading again.
     */
    private Uri selectedAvatarUri;
    private String uploadedAvatarUrl;

    /**
     * The trailing 'Z' in the pattern is a quoted literal, not a zone field, so parsing depends on
     * the UTC zone set in onCreate; without it, expiry times would be read as device-local time.
     */
    private final SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
    /**
     * Set while a device-account lookup is in flight, so repeated taps on reset cannot start
     * overlapping requests; cleared first thing in that request's callback.
     */
    private boolean isResolvingDeviceAccount;
    /**
     * Last username known to belong to this device, from a login, a lookup or a registration
     * conflict; cleared when the server reports no account for the device.
     */
    private String cachedDeviceUsername;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);

        isoFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        MaterialToolbar toolbar = findViewById(R.id.topAppBar);
        toolbar.setNavigationOnClickListener(v -> finish());

        toggleGroup = findViewById(R.id.authToggle);
        loginForm = findViewById(R.id.loginForm);
        registerForm = findViewById(R.id.registerForm);

        loginUsernameInput = findViewById(R.id.loginUsernameInput);
        loginPasswordInput = findViewById(R.id.loginPasswordInput);
        loginDeviceIdView = findViewById(R.id.loginDeviceIdView);

        registerUsernameInput = findViewById(R.id.registerUsernameInput);
        registerPasswordInput = findViewById(R.id.registerPasswordInput);
        registerConfirmInput = findViewById(R.id.registerConfirmInput);
        registerDisplayNameInput = findViewById(R.id.registerDisplayNameInput);
        registerBioInput = findViewById(R.id.registerBioInput);
        registerDeviceIdView = findViewById(R.id.registerDeviceIdView);
        registerAvatarPreview = findViewById(R.id.registerAvatarPreview);

        MaterialButton loginButton = findViewById(R.id.btnLogin);
        MaterialButton resetButton = findViewById(R.id.btnForgotPassword);
        MaterialButton registerButton = findViewById(R.id.btnRegister);
        MaterialButton selectAvatarButton = findViewById(R.id.btnSelectAvatar);

        // Both forms show the same device ID, because the server ties accounts to it and uses it
        // for login, registration and reset.
        String deviceId = DeviceIdUtil.getDeviceId(this);
        loginDeviceIdView.setText(getString(R.string.account_device_id_format, deviceId));
        registerDeviceIdView.setText(getString(R.string.account_device_id_format, deviceId));

        prefillSavedUsername();

        loginButton.setOnClickListener(v -> performLogin());
        resetButton.setOnClickListener(v -> startResetPasswordFlow());
        registerButton.setOnClickListener(v -> performRegister());
        selectAvatarButton.setOnClickListener(v -> pickAvatar());

        // Fires only for the button being checked, so the unchecked event of the other tab is
        // ignored; returning to the login tab re-fills the username only if the field is empty.
        toggleGroup.addOnButtonCheckedListener((group, checkedId, isChecked) -> {
            if (!isChecked) return;
            if (checkedId == R.id.tabLogin) {
                showLoginForm();
                prefillSavedUsername();
            } else {
                showRegisterForm();
            }
        });
        // Done after the listener is attached, so this initial check runs the listener and shows
        // the login form on first display.
        toggleGroup.check(R.id.tabLogin);

        avatarPickerLauncher = registerForActivityResult(
                new ActivityResultContracts.GetContent(),
                uri -> {
                    if (uri != null) {
                        // The limit is 3 * 1024 * 1024 = 3,145,728 bytes; a larger pick is
                        // rejected and the previous selection and preview stay unchanged.
                        long size = ImageProcessingUtil.getContentSize(this, uri);
                        if (size > 3 * 1024 * 1024) {
                            PopTip.show(getString(R.string.image_size_limit_exceeded));
                            return;
                        }
                        selectedAvatarUri = uri;
                        uploadedAvatarUrl = null; // 清空之前上传的URL
                        registerAvatarPreview.setImageURI(uri);
                    }
                }
        );
    }

    private void showLoginForm() {
        loginForm.setVisibility(View.VISIBLE);
        registerForm.setVisibility(View.GONE);
    }

    private void showRegisterForm() {
        loginForm.setVisibility(View.GONE);
        registerForm.setVisibility(View.VISIBLE);
    }

    private void pickAvatar() {
        avatarPickerLauncher.launch("image/*");
    }

    /**
     * Never overwrites text the user typed, and does nothing when no last username is stored.
     */
    private void prefillSavedUsername() {
        if (loginUsernameInput == null) return;
        if (!TextUtils.isEmpty(getText(loginUsernameInput))) return;
        String lastUsername = AccountManager.getLastUsername();
        applyKnownUsername(lastUsername);
    }

    /**
     * Unlike prefillSavedUsername, this replaces whatever is already in the login field and also
     * remembers the name in cachedDeviceUsername.
     */
    private void applyDeviceBoundUsername(String username) {
        if (TextUtils.isEmpty(username)) return;
        cachedDeviceUsername = username;
        applyKnownUsername(username);
    }

    /**
     * Touches the view only on the main thread: it runs at once when already there and is
     * otherwise posted to the field. Setting the selection to the name's length puts the cursor at
     * the end, and the name also becomes the stored last username.
     */
    private void applyKnownUsername(String username) {
        if (TextUtils.isEmpty(username) || loginUsernameInput == null) return;
        Runnable task = () -> {
            loginUsernameInput.setText(username);
            loginUsernameInput.setSelection(username.length());
            AccountManager.setLastUsername(username);
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            loginUsernameInput.post(task);
        }
    }

    /**
     * Checking the tab fires the toggle listener, which may pre-fill the saved name. The posted
     * task runs after that, so a non-empty device-bound username wins over the saved one.
     */
    private void switchToLoginAndFill(String username) {
        toggleGroup.check(R.id.tabLogin);
        loginForm.post(() -> {
            showLoginForm();
            if (!TextUtils.isEmpty(username)) {
                applyDeviceBoundUsername(username);
            } else {
                prefillSavedUsername();
            }
        });
    }

    private void performLogin() {
        String username = getText(loginUsernameInput);
        String password = getText(loginPasswordInput);
        String deviceId = DeviceIdUtil.getDeviceId(this);
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            PopTip.show(getString(R.string.account_msg_fill_login));
            return;
        }
        // Stored before the request is sent, so the name is remembered even when login then fails.
        AccountManager.setLastUsername(username);
        WaitDialog.show(getString(R.string.account_msg_logging_in));
        ApiClient.post(this, "/auth/login", false)
                .addParameter("username", username)
                .addParameter("password", password)
                .addParameter("deviceId", deviceId)
                .go(new JsonResponseListener() {
                    @Override
                    public void onResponse(BaseHttpRequest request, JsonMap response, Exception error) {
                        WaitDialog.dismiss();
                        if (error != null) {
                            TipDialog.show(getString(R.string.account_msg_login_failed), WaitDialog.TYPE.ERROR);
                            return;
                        }
                        if (response != null && response.getBoolean("success")) {
                            JsonMap data = response.getJsonMap("data");
                            // Finishing requires a data object. Login stores the typed name as the
                            // device's cached username.
                            if (saveSessionFromResponse(data)) {
                                cachedDeviceUsername = username;
                                // A positive loginReward, for example 5, picks the reward message
                                // with that number. Zero or a missing value gives the plain
                                // success tip.
                                int reward = data != null ? data.getInt("loginReward") : 0;
                                if (reward > 0) {
                                    PopTip.show(getString(R.string.account_msg_login_success_reward, reward));
                                } else {
                                    PopTip.show(getString(R.string.account_msg_login_success));
                                }
                                setResult(RESULT_SUCCESS);
                                finish();
                            }
                        } else {
                            // A missing response body gives null code and message, and
                            // handleLoginError then falls back to the generic failure text.
                            String code = response != null ? response.getString("code") : null;
                            String message = response != null ? response.getString("message") : null;
                            handleLoginError(code, message);
                        }
                    }
                });
    }

    private void startResetPasswordFlow() {
        // The dialog opens only after the server confirms a username for this device, so a reset
        // is never offered for a name typed by hand.
        resolveUsernameByDeviceId(this::openResetPasswordDialog);
    }

    /**
     * The callback runs only when the server returns a non-empty username. Every other outcome (no
     * device ID, network error, empty name, failure code) shows an error dialog instead. A cached
     * name is shown right away, before the request, so the field is filled even while the lookup
     * is pending.
     */
    private void resolveUsernameByDeviceId(Runnable onResolved) {
        String deviceId = DeviceIdUtil.getDeviceId(this);
        if (TextUtils.isEmpty(deviceId)) {
            showDeviceAccountError(null);
            return;
        }
        if (isResolvingDeviceAccount) {
            return;
        }
        if (!TextUtils.isEmpty(cachedDeviceUsername)) {
            applyDeviceBoundUsername(cachedDeviceUsername);
        }
        isResolvingDeviceAccount = true;
        WaitDialog.show(getString(R.string.account_msg_fetching_account));
        ApiClient.get(this, "/auth/device-account", false)
                .addParameter("deviceId", deviceId)
                .go(new JsonResponseListener() {
                    @Override
                    public void onResponse(BaseHttpRequest request, JsonMap response, Exception error) {
                        isResolvingDeviceAccount = false;
                        WaitDialog.dismiss();
                        if (error != null) {
                            showDeviceAccountError(null);
                            return;
                        }
                        if (response != null && response.getBoolean("success")) {
                            JsonMap data = response.getJsonMap("data");
                            String username = data != null ? data.getString("username") : null;
                            if (!TextUtils.isEmpty(username)) {
                                applyDeviceBoundUsername(username);
                                if (onResolved != null) onResolved.run();
                            } else {
                                cachedDeviceUsername = null;
                                showDeviceAccountError(getString(R.string.account_msg_fetch_account_failed));
                            }
                        } else {
                            String message = response != null ? response.getString("message") : null;
                            // Only this code clears the cached name, because the server has said
                            // the device has no account. Other failures keep it, and an empty
                            // message here becomes the fetch-failed text.
                            if (response != null && "DEVICE_ACCOUNT_NOT_FOUND".equals(response.getString("code"))) {
                                cachedDeviceUsername = null;
                                if (TextUtils.isEmpty(message)) {
                                    message = getString(R.string.account_msg_fetch_account_failed);
                                }
                            }
                            showDeviceAccountError(message);
                        }
                    }
                });
    }

    /**
     * Null or empty messages fall back to a generic fetch-error text.
     */
    private void showDeviceAccountError(String message) {
        TipDialog.show(
                TextUtils.isEmpty(message) ? getString(R.string.account_msg_fetch_account_error) : message,
                WaitDialog.TYPE.ERROR
        );
    }

    private void handleLoginError(String code, String message) {
        String safeMessage = TextUtils.isEmpty(message)
                ? getString(R.string.account_msg_login_failed)
                : message;
        // Wrong credentials get a two-button dialog that leads into the reset flow. Other codes
        // get a one-line error tip. Returning false from each DialogX button listener lets the
        // dialog close.
        if ("INVALID_CREDENTIALS".equals(code)) {
            DialogStyler.applyPrimaryActionColor(MessageDialog.show(
                    getString(R.string.account_msg_login_failed),
                    TextUtils.isEmpty(message) ? getString(R.string.account_msg_credentials_error) : message,
                    getString(R.string.account_action_reset_password),
                    getString(R.string.account_action_try_again)
            ), this)
                    .setOkButton((dialog, v) -> {
                        startResetPasswordFlow();
                        return false;
                    })
                    .setCancelButton((dialog, v) -> false);
        } else {
            TipDialog.show(safeMessage, WaitDialog.TYPE.ERROR);
        }
    }

    /**
     * Reads the username from the login field, which the device lookup has just filled, and falls
     * back to the stored last username if the field is still empty.
     */
    private void openResetPasswordDialog() {
        if (TextUtils.isEmpty(getText(loginUsernameInput))) {
            prefillSavedUsername();
        }
        String username = getText(loginUsernameInput);
        if (TextUtils.isEmpty(username)) {
            PopTip.show(getString(R.string.account_msg_enter_username));
            return;
        }
        InputDialog inputDialog = new InputDialog(
                getString(R.string.account_dialog_reset_title),
                getString(R.string.account_dialog_reset_hint),
                getString(R.string.account_action_confirm),
                getString(R.string.account_action_cancel)
        );
        DialogStyler.applyPrimaryActionColor(inputDialog, this)
                .setOkButton((dialog, v, inputStr) -> {
                    // Returning true keeps the dialog open so the user can correct the entry. The
                    // check runs on the trimmed text, so "  abc12 " trims to 5 characters and is
                    // refused, while "abc123" passes and is sent trimmed.
                    if (TextUtils.isEmpty(inputStr) || inputStr.trim().length() < 6) {
                        PopTip.show(getString(R.string.account_msg_password_length));
                        return true;
                    }
                    resetPassword(username, inputStr.trim());
                    return false;
                })
                .show();
    }

    private void resetPassword(String username, String newPassword) {
        // Re-applies the name so the login field and cache match the account being reset.
        applyDeviceBoundUsername(username);
        WaitDialog.show(getString(R.string.account_msg_resetting));
        ApiClient.post(this, "/auth/reset-password", false)
                .addParameter("username", username)
                .addParameter("deviceId", DeviceIdUtil.getDeviceId(this))
                .addParameter("newPassword", newPassword)
                .go(new JsonResponseListener() {
                    @Override
                    public void onResponse(BaseHttpRequest request, JsonMap response, Exception error) {
                        WaitDialog.dismiss();
                        if (error != null) {
                            TipDialog.show(getString(R.string.account_msg_reset_failed), WaitDialog.TYPE.ERROR);
                            return;
                        }
                        if (response != null && response.getBoolean("success")) {
                            PopTip.show(getString(R.string.account_msg_reset_success));
                            // Only the password field is cleared; the username stays filled so the
                            // user can log in with the new password at once.
                            loginPasswordInput.setText("");
                        } else {
                            TipDialog.show(
                                    response != null && !TextUtils.isEmpty(response.getString("message")) ? response.getString("message") : getString(R.string.account_msg_reset_failed),
                                    WaitDialog.TYPE.ERROR
                            );
                        }
                    }
                });
    }

    private void performRegister() {
        String username = getText(registerUsernameInput);
        String password = getText(registerPasswordInput);
        String confirm = getText(registerConfirmInput);
        String displayName = getText(registerDisplayNameInput);
        String bio = getText(registerBioInput);
        String deviceId = DeviceIdUtil.getDeviceId(this);

        // Display name and bio are optional and are sent even when empty; only the three
        // credential fields are required.
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password) || TextUtils.isEmpty(confirm)) {
            PopTip.show(getString(R.string.account_msg_fill_register));
            return;
        }
        if (!TextUtils.equals(password, confirm)) {
            PopTip.show(getString(R.string.account_msg_password_mismatch));
            return;
        }

        // If there's a selected avatar but not yet uploaded, upload it first
        if (selectedAvatarUri != null && TextUtils.isEmpty(uploadedAvatarUrl)) {
            // Registration waits for the upload callback. On success the URL is kept so a later
            // retry skips the upload.
            AvatarUploadHelper.upload(this, selectedAvatarUri, new AvatarUploadHelper.Callback() {
                @Override
                public void onSuccess(String avatarUrl) {
                    uploadedAvatarUrl = avatarUrl;
                    submitRegister(username, password, displayName, bio, deviceId, avatarUrl);
                }

                @Override
                public void onError(String message) {
                    // Reset state on upload failure
                    uploadedAvatarUrl = null;
                    selectedAvatarUri = null;
                    // A failed upload clears the selection and restores the placeholder, and the
                    // registration request is not sent in that case.
                    registerAvatarPreview.setImageResource(R.drawable.ic_profile_placeholder);
                }
            });
        } else {
            // No avatar or already uploaded, submit registration
            submitRegister(username, password, displayName, bio, deviceId, uploadedAvatarUrl);
        }
    }

    private void submitRegister(String username, String password, String displayName, String bio, String deviceId, String avatarUrl) {
        WaitDialog.show(getString(R.string.account_msg_registering));
        BaseHttpRequest request = ApiClient.post(this, "/auth/register", false)
                .addParameter("username", username)
                .addParameter("password", password)
                .addParameter("deviceId", deviceId)
                .addParameter("displayName", displayName)
                .addParameter("bio", bio);

        // The avatar parameter is added only when a URL exists, so a signup without a picture
        // omits it entirely.
        if (!TextUtils.isEmpty(avatarUrl)) {
            request.addParameter("avatarUrl", avatarUrl);
        }

        request.go(new JsonResponseListener() {
                    @Override
                    public void onResponse(BaseHttpRequest request, JsonMap response, Exception error) {
                        WaitDialog.dismiss();
                        if (error != null) {
                            TipDialog.show(getString(R.string.account_msg_register_failed), WaitDialog.TYPE.ERROR);
                            return;
                        }
                        if (response != null && response.getBoolean("success")) {
                            JsonMap data = response.getJsonMap("data");
                            if (saveSessionFromResponse(data)) {
                                PopTip.show(getString(R.string.account_msg_register_success));
                                setResult(RESULT_SUCCESS);
                                finish();
                            }
                        } else {
                            handleRegisterError(response);
                        }
                    }
                });
    }

    /**
     * A null response means no body came back, so there is no code to branch on. A device that
     * already owns an account is offered either a reset or a switch to login, both filled with the
     * existing name when the server supplies it.
     */
    private void handleRegisterError(JsonMap response) {
        if (response == null) {
            TipDialog.show(getString(R.string.account_msg_register_failed), WaitDialog.TYPE.ERROR);
            return;
        }
        String code = response.getString("code");
        String message = response.getString("message");
        if ("DEVICE_ALREADY_REGISTERED".equals(code)) {
            JsonMap data = response.getJsonMap("data");
            String existingUsername = data != null ? data.getString("username") : null;
            if (!TextUtils.isEmpty(existingUsername)) {
                applyDeviceBoundUsername(existingUsername);
            }
            String dialogTitle = getString(R.string.account_msg_device_registered_title);
            String dialogMessage = TextUtils.isEmpty(message)
                    ? getString(R.string.account_msg_device_registered_content)
                    : message;
            DialogStyler.applyPrimaryActionColor(MessageDialog.show(
                    dialogTitle,
                    dialogMessage,
                    getString(R.string.account_action_reset_password),
                    getString(R.string.account_action_direct_login)
            ), this)
                    .setOkButton((dialog, v) -> {
                        if (!TextUtils.isEmpty(existingUsername)) {
                            applyDeviceBoundUsername(existingUsername);
                        }
                        startResetPasswordFlow();
                        return false;
                    })
                    .setCancelButton((dialog, v) -> {
                        switchToLoginAndFill(existingUsername);
                        return false;
                    });
        } else if ("USERNAME_TAKEN".equals(code)) {
            // This code always uses the local string and ignores any server message.
            TipDialog.show(getString(R.string.account_msg_username_taken), WaitDialog.TYPE.ERROR);
        } else {
            TipDialog.show(
                    TextUtils.isEmpty(message) ? getString(R.string.account_msg_register_failed) : message,
                    WaitDialog.TYPE.ERROR);
        }
    }

    /**
     * Returns false only when data is missing. Missing token, expiry or user fields inside data
     * are still passed to AccountManager, and a missing expiry is stored as 0.
     */
    private boolean saveSessionFromResponse(JsonMap data) {
        if (data == null) {
            return false;
        }
        String token = data.getString("token");
        String expiresAt = data.getString("tokenExpiresAt");
        UserProfile profile = UserProfile.fromJson(data.getJsonMap("user"));
        AccountManager.saveSession(token, parseExpiry(expiresAt), profile);
        return true;
    }

    /**
     * Returns epoch milliseconds, or 0 for an empty or unparsable value. The value needs the full
     * millisecond form; one that stops after the seconds fails at the expected '.' and gives 0.
     */
    private long parseExpiry(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            Date date = isoFormat.parse(value);
            return date != null ? date.getTime() : 0;
        } catch (ParseException ignored) {
            return 0;
        }
    }

    /**
     * Returns trimmed text, or an empty string for a missing view or null text, so callers need
     * only test for emptiness.
     */
    private String getText(TextInputEditText input) {
        if (input == null || input.getText() == null) {
            return "";
        }
        return input.getText().toString().trim();
    }
}
