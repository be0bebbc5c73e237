/*
 * Drives the app's sign-in, registration, password reset, rename and logout screens under
 * Robolectric, and also the SDK's phone models and UserBusiness directly, against a cloud that
 * Host starts for each test. Screens are chained by reading the intent each activity started
 * (next) and building the following activity from that intent, so a flow runs from the launcher
 * through register or reset, back to login, and on to MainActivity. Asynchronous outcomes are
 * awaited with Host.waitFor on a toast, a finishing flag or an Answer's value. Verification codes
 * are read back from the Cloud object, and SEQ supplies unique addresses and phone numbers.
 */
package com.caldato.inkbirdsmartcontroller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tuya.smart.android.network.Business;
import com.tuya.smart.android.network.TuyaSmartNetWork;
import com.tuya.smart.android.network.http.BusinessResponse;
import com.tuya.smart.android.user.TuyaSmartUserManager;
import com.tuya.smart.android.user.api.ILoginCallback;
import com.tuya.smart.android.user.api.IReNickNameCallback;
import com.tuya.smart.android.user.api.IRegisterCallback;
import com.tuya.smart.android.user.api.IResetPasswordCallback;
import com.tuya.smart.android.user.api.IValidateCallback;
import com.tuya.smart.android.user.bean.TokenBean;
import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.android.user.business.UserBusiness;
import com.tuya.smart.android.user.model.LoginWithPhoneModel;
import com.tuya.smart.android.user.model.LoginWithUsernameModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import standin.Cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issues 3, 4, 5 and the phone part of 14: the account jobs from the launcher against the stand-in cloud. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private static final AtomicLong SEQ = new AtomicLong(System.currentTimeMillis() % 100000000L);
    /**
     * Holds controllers of the MainActivity screens opened by launchSignedIn; tearDown destroys
     * only these, and other activities built in a test are left as they are.
     */
    private final List<ActivityController<?>> mains = new ArrayList<>();
    private Cloud cloud;

    @Before
    public void setUp() throws Exception {
        // Each test starts Host afresh and keeps its Cloud so it can read back the codes it sends.
        cloud = Host.start(false).cloud();
    }

    @After
    public void tearDown() {
        // MainActivity.onDestroy releases the SDK's device list and MQTT link for the next test.
        for (ActivityController<?> main : mains) main.pause().stop().destroy();
    }

    @Test
    public void registerAndSignInFromLauncher() throws Exception {
        String email = email();
        // Clicking login with both fields empty is refused with a toast before any sign-in
        // happens.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.btn_login);
        assertEquals("Please complete inputting E-mail and Password", ShadowToast.getTextOfLatestToast());

        click(login, R.id.btn_Register);
        // RegisterActivity is built from the very intent the launcher started, so any extras it
        // carries arrive as they would in the app.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class,
                next(login, RegisterActivity.class)).setup().get();
        type(register, R.id.et_Register_Email, email);
        type(register, R.id.et_Register_Password, "secret1");
        click(register, R.id.btn_Register_Confirm);
        // Registration finishes the register screen on success; the session it creates is kept to
        // compare with the one that sign-in issues later.
        Host.waitFor("registration", register::isFinishing);
        assertEquals("Succeed to Register", ShadowToast.getTextOfLatestToast());
        String registeredSid = TuyaSmartUserManager.getInstance().getSession();

        // The same login screen instance is used again, because it stays alive while register
        // runs.
        type(login, R.id.et_Login_Email, email);
        type(login, R.id.et_Login_Password, "secret2");
        click(login, R.id.btn_login);
        // A wrong password shows the cloud's error in a toast and starts no activity.
        waitToast("Failed: wrong password");
        assertNull(shadowOf(login).getNextStartedActivity());

        type(login, R.id.et_Login_Password, "secret1");
        click(login, R.id.btn_login);
        Host.waitFor("sign-in", login::isFinishing);
        next(login, MainActivity.class);
        User user = TuyaSmartUserManager.getInstance().getUser();
        assertEquals(email, user.getUsername());
        // Signing in must issue a new session id rather than reuse the one from registration.
        assertNotEquals(registeredSid, user.getSid());
    }

    @Test
    public void resetPasswordByMailedCodeThenSignIn() throws Exception {
        String email = email();
        // Host.register leaves the new user signed in; clearing the manager's user makes the
        // launcher show its form instead of going straight on to the device list.
        Host.register(email, "old-pass");
        TuyaSmartUserManager.getInstance().setUser(null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tv_Forgot);
        ResetPassword reset = Robolectric.buildActivity(ResetPassword.class, next(login, ResetPassword.class)).setup().get();
        type(reset, R.id.et_Reset_Email, email);
        click(reset, R.id.btn_Validate_Code);
        // The screen shows an alert dialog once the code is sent; the cloud records the code per
        // address, and lastMailedCode reads it back.
        Host.waitFor("code mailed", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        String code = cloud.lastMailedCode(email);
        assertNotNull(code);
        // While a code is out, the send button is not clickable; the failed send in
        // errorsComeBackToScreensAndCallbacks leaves it clickable instead.
        assertFalse(reset.findViewById(R.id.btn_Validate_Code).isClickable());

        type(reset, R.id.et_Reset_Password, "new-pass");
        // Picks a code that is sure to differ from the real one: if the mailed code is 123456 it
        // types 654321, and otherwise it types 123456.
        type(reset, R.id.et_Validate_Code, code.equals("123456") ? "654321" : "123456");
        click(reset, R.id.btn_Reset_Password_Confirm);
        waitToast("Failed to reset password: wrong code");
        // A rejected code keeps the reset screen open so the user can try again.
        assertFalse(reset.isFinishing());

        type(reset, R.id.et_Validate_Code, code);
        click(reset, R.id.btn_Reset_Password_Confirm);
        Host.waitFor("reset", reset::isFinishing);
        // The expected text keeps its trailing space exactly as the screen shows it.
        assertEquals("Succeed to reset password ", ShadowToast.getTextOfLatestToast());

        // The login screen that opened Forgot is still alive, and it signs in with the new
        // password.
        type(login, R.id.et_Login_Email, email);
        type(login, R.id.et_Login_Password, "new-pass");
        click(login, R.id.btn_login);
        Host.waitFor("sign-in with the new password", login::isFinishing);
        next(login, MainActivity.class);
    }

    @Test
    public void signedInUserSurvivesRestartAndRenamesInPersonalCenter() throws Exception {
        String email = email();
        Host.register(email, "secret");
        // The name must match the SDK's static singleton field; if it differs, getDeclaredField
        // throws NoSuchFieldException before any screen is built.
        Field instance = TuyaSmartUserManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null); // a new process: only what the manager kept remains

        // launchSignedIn asserts that the launcher finishes at once, which shows that the rebuilt
        // manager still knows the user.
        MainActivity main = launchSignedIn();
        click(main, R.id.lo_Personal);
        PersonalCenter personal = Robolectric.buildActivity(PersonalCenter.class, next(main, PersonalCenter.class)).setup().get();
        assertEquals(email, ((TextView) personal.findViewById(R.id.tv_Personal_User_ID)).getText().toString());
        // The rename row starts hidden, the More row shows it, and confirming a new name hides it
        // again.
        View renameRow = personal.findViewById(R.id.lo_Personal_Rename);
        assertEquals(View.GONE, renameRow.getVisibility());
        click(personal, R.id.lo_Personal_User_More);
        assertEquals(View.VISIBLE, renameRow.getVisibility());
        type(personal, R.id.et_Personal_Nickname_Input, "Grill Master");
        click(personal, R.id.tv_Personal_Nickname_Confirm);
        TextView nickname = personal.findViewById(R.id.tv_Personal_User_Nickname);
        // The nickname changes only after the cloud answers, so the test polls the TextView.
        Host.waitFor("new nickname shown", () -> "Grill Master".equals(nickname.getText().toString()));
        assertEquals(View.GONE, renameRow.getVisibility());
        // the cloud kept it: a fresh sign-in brings it back
        Answer again = new Answer();
        // A new sign-in fetches the user from the cloud, so the nickname it returns must come from
        // the cloud's record.
        TuyaSmartUserManager.getInstance().loginWithEmail("", email, "secret", again);
        assertEquals("Grill Master", ((User) again.get()).getNickName());
    }

    @Test
    public void logoutFromSettingsEndsTheSession() throws Exception {
        // The User that register returns is kept, so its session can be replayed after logout.
        User user = Host.register(email(), "secret");
        MainActivity main = launchSignedIn();
        click(main, R.id.lo_Main_Setting);
        SystemSettingsActivity settings = Robolectric.buildActivity(SystemSettingsActivity.class,
                next(main, SystemSettingsActivity.class)).setup().get();
        click(settings, R.id.tv_Log_Out);
        // Logout asks for confirmation first, and only the positive button goes on.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure to logout?", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.waitFor("logout", settings::isFinishing);
        next(settings, LoginActivity.class);
        // After logout the settings screen finishes and opens the login screen, and the manager
        // reports that no user is signed in.
        assertFalse(TuyaSmartUserManager.getInstance().isLogin());
        // the old session is gone on the cloud too
        TuyaSmartUserManager.getInstance().setUser(user);
        Answer rename = new Answer();
        // reNickName serves only as a request that needs a valid session.
        TuyaSmartUserManager.getInstance().reNickName("x", rename);
        assertEquals("USER_SESSION_INVALID", rename.get());
    }

    @Test
    public void phoneAccountThroughTheSdkModels() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // The models get null as their second argument and report only through the Answer passed
        // to each call.
        LoginWithPhoneModel phone = new LoginWithPhoneModel(ctx, null);
        LoginWithUsernameModel model = new LoginWithUsernameModel(ctx, null);
        // Builds an 11-digit number starting with 138; SEQ 1234567, for example, gives
        // 13801234567, and the modulo keeps the suffix to eight digits.
        String mobile = "138" + String.format("%08d", SEQ.incrementAndGet() % 100000000L);

        Answer registered = new Answer();
        // phoneCode asks the cloud for a fresh code before each step that needs one, so each step
        // uses the latest code sent.
        model.registerAccountWithPhone("86", mobile, "pw-one", phoneCode(phone, mobile), registered);
        assertEquals(mobile, ((User) registered.get()).getUsername());

        Answer byCode = new Answer();
        // Signing in by code must set the manager's session to the returned user's sid, and that
        // sid must differ from the one given at registration.
        phone.login("86", mobile, phoneCode(phone, mobile), byCode);
        User user = (User) byCode.get();
        assertEquals(mobile, user.getUsername());
        assertEquals(user.getSid(), TuyaSmartUserManager.getInstance().getSession());
        assertNotEquals(((User) registered.get()).getSid(), user.getSid());

        Answer byPassword = new Answer();
        model.loginWithPhone("86", mobile, "pw-one", byPassword);
        assertEquals(mobile, ((User) byPassword.get()).getUsername());

        // After the reset, the old password gives USER_PASSWD_WRONG and only the new one signs in.
        Answer reset = new Answer();
        model.resetPhonePassword("86", mobile, phoneCode(phone, mobile), "pw-two", reset);
        assertEquals("ok", reset.get());
        Answer oldPassword = new Answer();
        model.loginWithPhone("86", mobile, "pw-one", oldPassword);
        assertEquals("USER_PASSWD_WRONG", oldPassword.get());
        Answer newPassword = new Answer();
        model.loginWithPhone("86", mobile, "pw-two", newPassword);
        assertEquals(mobile, ((User) newPassword.get()).getUsername());
    }

    /** Issue 4: the cloud's refusals reach the screens and the models' callbacks; bad input never leaves the phone. */
    @Test
    public void errorsComeBackToScreensAndCallbacks() throws Exception {
        String email = email();
        // The existing account makes the second registration below fail with "account exists", and
        // the failure leaves the register screen open.
        Host.register(email, "secret");
        TuyaSmartUserManager.getInstance().setUser(null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.btn_Register);
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class,
                next(login, RegisterActivity.class)).setup().get();
        type(register, R.id.et_Register_Email, email);
        type(register, R.id.et_Register_Password, "other");
        click(register, R.id.btn_Register_Confirm);
        waitToast("Failed: account exists");
        assertFalse(register.isFinishing());

        // The login screen is still alive under the register screen and can open the reset screen.
        click(login, R.id.tv_Forgot);
        ResetPassword reset = Robolectric.buildActivity(ResetPassword.class, next(login, ResetPassword.class)).setup().get();
        // The prefix gives an address that the cloud has never registered.
        type(reset, R.id.et_Reset_Email, "nobody-" + email);
        click(reset, R.id.btn_Validate_Code);
        waitToast("Failed : no such account");
        assertTrue(reset.findViewById(R.id.btn_Validate_Code).isClickable());

        LoginWithPhoneModel phone = new LoginWithPhoneModel(RuntimeEnvironment.getApplication(), null);
        String mobile = "139" + String.format("%08d", SEQ.incrementAndGet() % 100000000L);
        // The number has never been registered, so code login answers USER_NOT_EXISTS from the
        // cloud.
        Answer unknown = new Answer();
        phone.login("86", mobile, "123456", unknown);
        assertEquals("USER_NOT_EXISTS", unknown.get());
        Answer shortNumber = new Answer();
        // A seven-digit number and a code containing a letter are refused by the model itself.
        // value is read without get() because it is already set when the call returns, and no code
        // is recorded for the short number.
        phone.getValidateCode("86", "1380000", shortNumber);
        assertEquals(LoginWithPhoneModel.WHAT_PHONENUMBER_ERROR, shortNumber.value);
        Answer letters = new Answer();
        phone.login("86", mobile, "12a456", letters);
        assertEquals(LoginWithPhoneModel.WHAT_CODE_ERROR, letters.value);
        assertNull(cloud.lastMailedCode("1380000"));

        // Once the number is registered it has a code on record, so a wrong code now gives
        // CODE_WRONG rather than USER_NOT_EXISTS.
        Answer registered = new Answer();
        new LoginWithUsernameModel(RuntimeEnvironment.getApplication(), null)
                .registerAccountWithPhone("86", mobile, "pw", phoneCode(phone, mobile), registered);
        assertTrue(registered.get() instanceof User);
        Answer badCode = new Answer();
        String code = cloud.lastMailedCode(mobile);
        phone.login("86", mobile, code.equals("123456") ? "654321" : "123456", badCode);
        assertEquals("CODE_WRONG", badCode.get());
    }

    /** Issue 3: Business answers on the main thread, failures with a code, cancelled requests never. */
    @Test
    public void businessAnswersOnMainThreadAndCancelledNever() throws Exception {
        // Each answer is recorded as the thread it arrived on plus its result, so the checks below
        // cover both the content and the thread.
        List<Object> got = new ArrayList<>();
        new UserBusiness().getUserToken("someone", listener(got));
        // An unknown address makes the cloud refuse through onFailure with USER_NOT_EXISTS.
        new UserBusiness().loginWithPassword("", "nobody-" + email(), "x", "t", listener(got));
        Host.waitFor("two answers", () -> got.size() == 2);
        assertTrue(got.toString(), got.contains("main ok TokenBean"));
        assertTrue(got.toString(), got.contains("main USER_NOT_EXISTS"));

        UserBusiness cancelled = new UserBusiness();
        cancelled.getUserToken("someone", listener(got));
        // cancelAll drops the pending request, yet a later request on the same UserBusiness is
        // still answered.
        cancelled.cancelAll();
        List<Object> after = new ArrayList<>();
        cancelled.getUserToken("someone", listener(after));
        Host.waitFor("request after cancel", () -> after.size() == 1);
        // After the later request is answered, another 500 ms of real time pass; got must still
        // hold only the first two answers, which shows the cancelled request never called back.
        long end = System.currentTimeMillis() + 500;
        Host.waitFor("a while", () -> System.currentTimeMillis() > end);
        assertEquals(2, got.size());

        Context app = RuntimeEnvironment.getApplication();
        // Copies the app's own manifest metadata and changes only the API address, to the port
        // after Host's, where the test expects nothing to be listening.
        Bundle settings = new Bundle(app.getPackageManager().getApplicationInfo(app.getPackageName(),
                PackageManager.GET_META_DATA).metaData);
        settings.putString(TuyaSmartNetWork.META_API_URL, "http://127.0.0.1:" + (Host.PORT + 1) + "/api.json");
        TuyaSmartNetWork.init(settings);
        new UserBusiness().getUserToken("someone", listener(got));
        Host.waitFor("failure with nothing listening", () -> got.size() == 3);
        // The connection failure is reported on the main thread as Business.NETWORK_ERROR.
        assertEquals("main " + Business.NETWORK_ERROR, got.get(2));
    }

    // ---- helpers ----

    /** Signed in: the launcher goes straight on to the device list, which is set up. */
    private MainActivity launchSignedIn() {
        // With a stored user, the launcher finishes during setup and starts MainActivity, and the
        // main screen is built from that intent.
        LoginActivity launcher = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(launcher.isFinishing());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next(launcher, MainActivity.class));
        // The controller is added before setup, so tearDown destroys it even if setup fails.
        mains.add(main);
        return main.setup().get();
    }

    private String phoneCode(LoginWithPhoneModel phone, String mobile) throws InterruptedException {
        // The code from before the request is kept to prove that a new one was sent; if the cloud
        // issued the same code twice in a row, the assertion below would fail.
        String before = cloud.lastMailedCode(mobile);
        Answer sent = new Answer();
        phone.getValidateCode("86", mobile, sent);
        assertEquals("ok", sent.get());
        String code = cloud.lastMailedCode(mobile);
        assertNotNull(code);
        assertNotEquals(before, code);
        return code;
    }

    /**
     * Generic, so one factory serves listeners of any result type.
     */
    private static <T> Business.ResultListener<T> listener(List<Object> got) {
        return new Business.ResultListener<T>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, T bizResult, String apiName) {
                got.add(thread() + " " + bizResponse.getErrorCode());
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, T bizResult, String apiName) {
                // A TokenBean with a public key is reduced to the word TokenBean, so the expected
                // string does not depend on the bean's fields; any other result is printed with
                // String.valueOf.
                got.add(thread() + " ok " + (bizResult instanceof TokenBean && ((TokenBean) bizResult).getPublicKey() != null
                        ? "TokenBean" : String.valueOf(bizResult)));
            }
        };
    }

    private static String thread() {
        // Reports main when called on the main looper's thread and otherwise the thread's name, so
        // an answer off the main thread fails the contains checks.
        return Looper.myLooper() == Looper.getMainLooper() ? "main" : Thread.currentThread().getName();
    }

    private static String email() {
        return "user" + SEQ.incrementAndGet() + "@example.com";
    }

    private static Intent next(Activity from, Class<?> to) {
        // getNextStartedActivity removes the intent it returns, so each call sees the next one;
        // checking the target class catches a screen that goes to the wrong place.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started from " + from.getClass().getSimpleName(), intent);
        assertEquals(to.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void click(Activity activity, int id) {
        // performClick returns false when the view has no click listener, so a view without a
        // handler fails here.
        assertTrue(activity.findViewById(id).performClick());
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void waitToast(String text) throws InterruptedException {
        // Waits until the most recent toast has exactly this text.
        Host.waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** What an SDK callback got: the user, "ok", or the error code. */
    private static final class Answer implements ILoginCallback, IRegisterCallback, IValidateCallback,
            IResetPasswordCallback, IReNickNameCallback {
        /**
         * Volatile, so a value written by a callback on any thread is seen by the polling get();
         * null means no answer yet, which is why every callback stores something non-null.
         */
        volatile Object value;

        Object get() throws InterruptedException {
            // Blocks until one of the callbacks has run, with the label used in Host.waitFor's
            // message.
            Host.waitFor("callback", () -> value != null);
            return value;
        }

        @Override
        public void onSuccess(User user) {
            value = user;
        }

        @Override
        public void onSuccess() {
            // Callbacks without a payload store "ok", so get() can still return and tests can tell
            // success apart from an error code.
            value = "ok";
        }

        @Override
        public void onError(String code, String error) {
            // Keeps only the error code and drops the message, so tests compare codes such as
            // USER_NOT_EXISTS.
            value = code;
        }
    }
}
