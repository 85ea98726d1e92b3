/*
 * Tests DpPay's account calls against SdkManager, which provides the manager's package, account
 * state and answers, with SdkManagerRun installing its package and content provider. Results reach
 * either a Java callback, stored as one space-joined line in results, or the native callbacks,
 * which log under the seldator_sdk tag and are read by nativeSide. Each test first resets DpPay's
 * cached resolver and receiver, Loader's flags and the logged-in account, then creates a plain
 * Activity. Login and rename open a manager screen: the test reads the started Intent, sets the
 * manager's state, answers that Intent and idles the looper so the answer is delivered.
 */
package com.seldator.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.seldator.sdk.manager.SdkManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DpPayTest {
    private Activity activity;
    /**
     * Each callback run appends one line, so comparing the exact list also proves the callback ran
     * once.
     */
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        SdkManagerRun.reset();
        DpSdkApi.getInstance(); // the game loads seldator_sdk, where DpPay's native callbacks sit
        activity = Robolectric.setupActivity(Activity.class);
    }

    /**
     * Joins all five values with spaces; the last one, the one-key flag, prints as true or false.
     */
    private DpPay.loginCallback loginCallback() {
        return (result, username, nickname, userid, oneKey) ->
                results.add(result + " " + username + " " + nickname + " " + userid + " " + oneKey);
    }

    private Intent screen() {
        return shadowOf(activity).getNextStartedActivity();
    }

    private List<String> nativeSide() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("seldator_sdk")) {
            lines.add(item.msg);
        }
        return lines;
    }

    @Test
    public void loginWithCallbackGetsTheManagersAnswer() {
        // Installs the manager package and provider; without them every call fails, as the last
        // test shows.
        SdkManagerRun.install(activity, 21, "2.1.0");
        // PAY_UI_DEFAULT opens the VR login screen, whose action ends in
        // LoginAndRegisterActivityVR.
        assertTrue(DpPay.login(activity, DpPay.PayUiType.PAY_UI_DEFAULT, loginCallback()));
        Intent request = screen();
        assertEquals("com.seldator.sdk.manager.login.activity.LoginAndRegisterActivityVR", request.getAction());

        SdkManager.logIn("alice", "Alice", "42", true);
        SdkManager.answer(activity, request, true);
        // The answer arrives through the main looper, so it is idled before results are checked.
        ShadowLooper.idleMainLooper();

        assertEquals(List.of("PAY_RESULT_SUCCESS alice Alice 42 true"), results);
    }

    @Test
    public void loginByIntFormAnswersTheNativeSide() {
        SdkManagerRun.install(activity, 21, "2.1.0");
        ShadowLog.clear();
        // The int form takes the enum's value and reports to the native callback, not a Java one;
        // PAY_UI_2D picks the screen without the VR suffix.
        assertTrue(DpPay.login(activity, DpPay.PayUiType.PAY_UI_2D.getValue()));
        Intent request = screen();
        assertEquals("com.seldator.sdk.manager.login.activity.LoginAndRegisterActivity", request.getAction());

        SdkManager.answer(activity, request, false);
        ShadowLooper.idleMainLooper();

        // A failed answer logs result 1 with empty strings and isOneKeyRegister 0.
        assertEquals(List.of("loginCallback result 1 username  nickname  userid  isOneKeyRegister 0"), nativeSide());
    }

    @Test
    public void loggedInAccountIsReadAndLoggedOut() {
        SdkManagerRun.install(activity, 21, "2.1.0");
        SdkManager.logIn("bob", "Bob", "7", false);

        assertTrue(DpPay.login(activity, DpPay.PayUiType.PAY_UI_VR, loginCallback()));
        // Already logged in, login answers at once from the stored account and opens no screen.
        assertNull(screen());
        assertEquals(List.of("PAY_RESULT_SUCCESS bob Bob 7 false"), results);
        assertTrue(DpPay.isLogin(activity));
        assertEquals("bob", DpPay.getLoginUserName(activity));
        assertEquals("Bob", DpPay.getLoginNickName(activity));
        assertEquals("7", DpPay.getLoginUserId(activity));

        assertTrue(DpPay.logout(activity));
        assertFalse(DpPay.isLogin(activity));
        // A second logout returns false because nobody is logged in any more.
        assertFalse(DpPay.logout(activity));
    }

    @Test
    public void onlyAOneKeyAccountIsRenamed() {
        SdkManagerRun.install(activity, 21, "2.1.0");
        SdkManager.logIn("u123456", "Player", "9", false);
        // The account is not a one-key registration, so rename is refused.
        assertFalse(DpPay.changeOneKeyRegister(activity, DpPay.PayUiType.PAY_UI_VR.getValue()));

        SdkManager.logIn("u123456", "Player", "9", true);
        assertTrue(DpPay.isOneKeyRegister(activity));
        List<String> renamed = new ArrayList<>();
        // The rename callback takes four values, without the one-key flag.
        assertTrue(DpPay.changeOneKeyRegister(activity, DpPay.PayUiType.PAY_UI_2D,
                (result, username, nickname, userid) -> renamed.add(result + " " + username + " " + userid)));
        Intent request = screen();
        assertEquals("com.seldator.sdk.manager.login.activity.SetingUserNameActivity", request.getAction());

        SdkManager.rename("carol");
        SdkManager.answer(activity, request, true);
        ShadowLooper.idleMainLooper();

        assertEquals(List.of("PAY_RESULT_SUCCESS carol 9"), renamed);
        // After the rename the account no longer counts as a one-key registration.
        assertFalse(DpPay.isOneKeyRegister(activity));
    }

    @Test
    public void onResultHandlesEachType() {
        ShadowLog.clear();
        Bundle rename = new Bundle();
        // Type 1 is handled as a rename result and logged by the native rename callback with
        // isOneKeyRegister -1; type 9 has no handler and is only logged under DpPay.
        rename.putInt("type", 1);
        rename.putInt("status", 0);
        rename.putString("Username", "dave");
        rename.putString("Nickname", "Dave");
        rename.putString("Userid", "5");
        DpPay.onResult(activity, rename);

        Bundle unknown = new Bundle();
        unknown.putInt("type", 9);
        DpPay.onResult(activity, unknown);

        assertEquals(List.of("changeOneKeyRegisterCallback result 0 username dave nickname Dave userid 5 isOneKeyRegister -1"), nativeSide());
        // The log was cleared at the start, so the two earlier DpPay lines come from these two
        // onResult calls and index 2 is the invalid-type line.
        assertEquals("DpPay OnResult: invalid type 9", ShadowLog.getLogsForTag("DpPay").get(2).msg);
    }

    @Test
    public void withoutTheManagerEachCallFails() {
        // With nothing installed, getters give false or null and calls that need a manager screen
        // return false.
        assertFalse(DpPay.isLogin(activity));
        assertNull(DpPay.getLoginUserName(activity));
        assertFalse(DpPay.logout(activity));
        assertFalse(DpPay.login(activity, DpPay.PayUiType.PAY_UI_VR.getValue()));
        assertFalse(DpPay.changeOneKeyRegister(activity, DpPay.PayUiType.PAY_UI_VR.getValue()));
    }
}
