/*
 * Robolectric tests of the account screens, with StubStore's JSON "users" array as the account
 * record that the checks read. Each test types into the real input fields and clicks the real
 * buttons, then polls with Ui.waitFor because login, registration and the password reset complete
 * asynchronously. Outcomes are read back from AccountManager and from the stored user. storedUser
 * and storedPassword find one user by username in that array.
 */
package com.gartaria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.gartaria.app.activity.AccountActivity;
import com.gartaria.app.activity.MainActivity;
import com.gartaria.app.data.AccountManager;
import com.gartaria.app.data.UserProfile;
import com.gartaria.app.stub.StubStore;
import com.tencent.mmkv.MMKV;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.UUID;

/** Login from the profile tab, registration with an avatar, password reset by the bound device. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest {
    private final Context context = ApplicationProvider.getApplicationContext();

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Scans the stored users in order and returns the first whose username is equal, or null; text
     * that is not a JSON array throws JSONException.
     */
    private static JSONObject storedUser(String username) throws Exception {
        JSONArray users = new JSONArray(StubStore.get("users"));
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getString("username").equals(username)) return users.getJSONObject(i);
        }
        return null;
    }

    @Test
    public void wrongPasswordIsRefusedAndTheRightOneLogsInToTheProfileTab() throws Exception {
        UserProfile user = Accounts.login("Lin");
        // The user returned by Accounts.login exists in the store, since the test later logs in
        // with that username and Accounts.PASSWORD; AccountManager.clear then leaves the app
        // logged out, so the profile tab offers its login button.
        AccountManager.clear();
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(context, MainActivity.class).putExtra(MainActivity.EXTRA_TARGET_PAGE, 2)).setup().get();
        // The button may become visible only after the tab has loaded, hence the wait of up to
        // 5000 ms.
        assertTrue(Ui.waitFor(() -> main.findViewById(R.id.btnLoginNow).isShown(), 5000));
        main.findViewById(R.id.btnLoginNow).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(AccountActivity.class.getName(), open.getComponent().getClassName());
        // The started intent is only recorded, so the test builds AccountActivity from it.
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class, open).setup().get();

        type(account, R.id.loginUsernameInput, user.username);
        type(account, R.id.loginPasswordInput, "not-the-password");
        account.findViewById(R.id.btnLogin).performClick();
        // INVALID_CREDENTIALS: the stand-in's message in the login-failed dialog
        assertTrue(Ui.waitFor(() -> Ui.shows(account, "用户名或密码错误"), 10000));
        // A refused login leaves AccountManager logged out.
        assertFalse(AccountManager.isLoggedIn());

        // Dismisses the failure dialog through its button before the retry.
        Ui.find(account.getWindow().getDecorView(), "重新输入").performClick();
        type(account, R.id.loginPasswordInput, Accounts.PASSWORD);
        account.findViewById(R.id.btnLogin).performClick();
        assertTrue(Ui.waitFor(account::isFinishing, 10000));
        // A successful login finishes the activity with RESULT_SUCCESS and keeps a token whose
        // expiry lies in the future.
        assertEquals(AccountActivity.RESULT_SUCCESS, shadowOf(account).getResultCode());
        assertTrue(AccountManager.isLoggedIn());
        assertTrue(AccountManager.getTokenExpiresAt() > System.currentTimeMillis());
        // The profile tab refreshes to show the display name and the username with an "@" prefix,
        // and hides the login button.
        assertTrue(Ui.waitFor(() -> Ui.shows(main, "Lin") && Ui.shows(main, "@" + user.username), 5000));
        assertFalse(main.findViewById(R.id.btnLoginNow).isShown());
    }

    @Test
    public void registerRefusesAMismatchThenCreatesTheAccountWithItsUploadedAvatar() throws Exception {
        // Each run stores a fresh random device id under device_id in the device_id_store MMKV
        // before the screen opens.
        MMKV.mmkvWithID("device_id_store").putString("device_id", "device-" + UUID.randomUUID());
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class, new Intent(context, AccountActivity.class)).setup().get();
        account.findViewById(R.id.tabRegister).performClick();
        // The random 8-character suffix keeps the username unused across runs that share the
        // store.
        String username = "reg_" + UUID.randomUUID().toString().substring(0, 8);
        type(account, R.id.registerUsernameInput, username);
        type(account, R.id.registerPasswordInput, "secret123");
        type(account, R.id.registerConfirmInput, "secret124");
        account.findViewById(R.id.btnRegister).performClick();
        // The mismatch message shows at once; after a 300 ms settle the store still holds no such
        // user, so nothing was registered.
        assertTrue(Ui.shows(account, "两次输入的密码不一致"));
        Ui.settle(300);
        assertNull(storedUser(username));

        // the avatar picked from the gallery
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(30, 140, 220));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 64x64 PNG of one colour, encoded in memory, serves as the picked image.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picked = Uri.parse("content://com.example.gallery/picked/" + username.hashCode());
        // The content URI is made distinct per username, and the content resolver is set to return
        // the PNG bytes whenever that URI is opened.
        shadowOf(context.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(png.toByteArray()));
        account.findViewById(R.id.btnSelectAvatar).performClick();
        Intent pick = shadowOf(account).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The avatar button asks for ACTION_GET_CONTENT with a result; receiveResult then delivers
        // the picked URI the way a gallery app would.
        shadowOf(account).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));

        // Only the confirmation is corrected; the other fields keep what was typed before the
        // failed attempt.
        type(account, R.id.registerConfirmInput, "secret123");
        type(account, R.id.registerDisplayNameInput, "小林");
        account.findViewById(R.id.btnRegister).performClick();
        // Registration here includes the avatar upload, hence the longer 15-second wait.
        assertTrue(Ui.waitFor(account::isFinishing, 15000));
        JSONObject stored = storedUser(username);
        assertNotNull(stored);
        assertEquals("小林", stored.getString("displayName"));
        // The avatar URL must be an uploaded .webp file on one of two image hosts; the assertion
        // message shows the actual value if the check fails.
        assertTrue(stored.getString("avatarUrl"), stored.getString("avatarUrl").matches("http://(image|imga)\\.hotkp\\.cn/uploads/.+\\.webp"));
        assertEquals(username, AccountManager.getProfile().username);
        // The new account is also logged in locally, with the same avatar URL as the stored user.
        assertEquals(stored.getString("avatarUrl"), AccountManager.getProfile().avatarUrl);
    }

    @Test
    public void forgotPasswordResetsTheAccountBoundToThisDevice() throws Exception {
        String device = "device-" + UUID.randomUUID();
        MMKV.mmkvWithID("device_id_store").putString("device_id", device);
        String username = "bound_" + UUID.randomUUID().toString().substring(0, 8);
        JSONArray users = new JSONArray(StubStore.get("users"));
        users.put(new JSONObject().put("id", 100000 + users.length()).put("username", username).put("password", "oldpass1")
                .put("deviceId", device).put("displayName", username).put("coins", 0));
        // The account is written directly into the store and bound to this device's id, with an id
        // of 100000 plus the current user count and the old password oldpass1.
        StubStore.put("users", users.toString());

        AccountActivity account = Robolectric.buildActivity(AccountActivity.class, new Intent(context, AccountActivity.class)).setup().get();
        // Forgot password looks up the account bound to this device and fills in its username.
        account.findViewById(R.id.btnForgotPassword).performClick();
        // the device's account fills the username, then the new-password dialog opens
        assertTrue(Ui.waitFor(() -> Ui.shows(account, "请输入新密码（至少6位）"), 10000));
        assertEquals(username, ((TextView) account.findViewById(R.id.loginUsernameInput)).getText().toString());
        // Ui.lastEditText finds the new-password dialog's input.
        EditText newPassword = Ui.lastEditText(account);
        newPassword.setText("newpass9");
        Ui.find(account.getWindow().getDecorView(), "确定").performClick();
        // The reset completes asynchronously, so success is detected only by polling the stored
        // password.
        assertTrue(Ui.waitFor(() -> "newpass9".equals(storedPassword(username)), 10000));
    }

    /**
     * Wraps storedUser so that it can run inside the waitFor condition; any failure reads as null,
     * and polling simply continues.
     */
    private static String storedPassword(String username) {
        try {
            JSONObject u = storedUser(username);
            return u == null ? null : u.getString("password");
        } catch (Exception e) {
            return null;
        }
    }
}
