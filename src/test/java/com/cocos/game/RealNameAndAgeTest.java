/*
 * Exercises real-name binding, age reporting and age lookup against the local user-center server,
 * using the shared fixture in SdkTestSupport. Each test starts from the fresh activity built by
 * startGame and, where the server is needed, logs in first. Every SDK callback appends a string to
 * one shared list, and the tests poll that list's size with waitFor. Later steps of two tests
 * route chosen paths through breakPaths, so those requests receive a non-JSON body with status
 * 200.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.widget.EditText;

import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.task.DataCallBack;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Real name from the game, the age checks and reports, and the real-name popup. */
public class RealNameAndAgeTest extends SdkTestSupport {
    /**
     * Shared by every callback in a test; tests wait on its size and read entries by index, so the
     * order of appends matters.
     */
    private final List<String> answers = new ArrayList<>();

    private void login() throws Exception {
        // initSdk already consumes one "onLogin" script, so the wait below picks up the one
        // produced by the login itself.
        initSdk();
        SDKHelper.login();
        waitForScript("onLogin");
    }

    private int checkAge() throws Exception {
        // Cuts the four-character "age " prefix that ageAnswer adds on success, so "age 4" gives
        // 4; an error message here makes parseInt throw.
        return Integer.parseInt(ageAnswer().substring(4));
    }

    private String ageAnswer() throws Exception {
        // The size is taken first so the entry read back is the one this call added, even when
        // earlier answers are already in the list.
        final int before = answers.size();
        SdkManager.defaultSDK().checkAge(new DataCallBack<Integer>() {
            @Override
            public void onSuccess(Integer ageType) {
                answers.add("age " + ageType);
            }

            @Override
            public void onError(String errorMsg) {
                // The error message is stored as it is, which lets a test compare ageAnswer()
                // directly with the SDK's failure text.
                answers.add(errorMsg);
            }

            @Override
            public void onFinish() {
            }
        });
        waitFor(() -> answers.size() > before);
        return answers.get(before);
    }

    @Test
    public void realNameFromTheGameIsBoundAndARefusedOneGives251() throws Exception {
        login();
        // This ID number differs from the one bound later, and the server is expected to refuse it
        // with code 251.
        SdkManager.defaultSDK().identityAuthentication("张三", "110101199013011234", (code, msg) -> answers.add(code + " " + msg));
        waitFor(() -> answers.size() == 1);
        assertEquals("251 认证失败姓名或身份证号码有误", answers.get(0));
        // No log message may contain the refused ID number.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("110101199013011234"));
        }
        // Binding through the game's setRealName is asynchronous, so the age type is polled until
        // it reads 4.
        SDKHelper.setRealName("{\"name\":\"张三\",\"id\":\"110101199001011234\"}");
        waitFor(() -> checkAge() == 4);

        // From here /user/bind_identify answers with HTML and status 200, and the same call must
        // report the retry message rather than success.
        breakPaths("<html>502 Bad Gateway</html>", "/user/bind_identify");
        SdkManager.defaultSDK().identityAuthentication("张三", ADULT_ID, (code, msg) -> answers.add(code + " " + msg));
        waitFor(() -> answers.contains("251 认证失败，请重试"));
    }

    @Test
    public void ageIsReportedByBracketOrBirthdayAndReadBack() throws Exception {
        SdkManager.defaultSDK().reportAdult(activity, 4, (code, msg) -> answers.add(code + " " + msg));
        // Before login the call answers at once with 103, so exactly one entry is present without
        // waiting.
        assertEquals("[103 SDK未初始化成功]", answers.toString());
        login();
        // An account with no identity reads age type 0; this also appends "age 0" at index 1, so
        // the report answer lands at index 2.
        assertEquals(0, checkAge());
        SdkManager.defaultSDK().reportAdult(activity, 3, (code, msg) -> answers.add(code + " " + msg));
        waitFor(() -> answers.size() == 3);
        assertEquals("250 年龄上报成功!--ok", answers.get(2));
        assertEquals(3, checkAge());
        Calendar birthday = Calendar.getInstance();
        birthday.add(Calendar.YEAR, -10);
        // A birthday ten years back, sent as yyyyMMdd, reads back as age type 2.
        SdkManager.defaultSDK().reportAdult(activity, new SimpleDateFormat("yyyyMMdd").format(birthday.getTime()),
                (code, msg) -> answers.add(code + " " + msg));
        // Index 3 holds "age 3" from checkAge and index 4 this report's answer.
        waitFor(() -> answers.size() == 5);
        assertEquals(2, checkAge());

        breakPaths("<html>502 Bad Gateway</html>", "/user/send/age_type", "/user/check/age_type");
        SdkManager.defaultSDK().reportAdult(activity, 3, (code, msg) -> answers.add(code + " " + msg));
        // Index 5 is "age 2" from the previous checkAge, so this report's answer is at index 6.
        waitFor(() -> answers.size() == 7);
        assertEquals("251 年龄信息上报失败，请重试(1)...", answers.get(6));
        assertEquals("获取年龄信息失败，请重试(1)...", ageAnswer());
    }

    @Test
    public void agesComeFromDatesIdNumbersOrTwoDigitsAndTurnOnTheBirthday() {
        Calendar today = Calendar.getInstance();
        // Tomorrow's date twenty years ago gives 19, since the twentieth birthday is still a day
        // away; the same date inside an 18-digit ID number gives the same, and one day earlier
        // (today) gives 20 in yyyy-MM-dd form.
        Calendar birthday = (Calendar) today.clone();
        birthday.add(Calendar.YEAR, -20);
        birthday.add(Calendar.DAY_OF_MONTH, 1);
        String tomorrowTwentyYearsAgo = new SimpleDateFormat("yyyyMMdd").format(birthday.getTime());
        assertEquals("19", SdkManager.getAge(tomorrowTwentyYearsAgo));
        assertEquals("19", SdkManager.getAge("110101" + tomorrowTwentyYearsAgo + "1234"));
        birthday.add(Calendar.DAY_OF_MONTH, -1);
        assertEquals("20", SdkManager.getAge(new SimpleDateFormat("yyyy-MM-dd").format(birthday.getTime())));
        // Two digits come back unchanged, while a bare year and a future date both give "0".
        assertEquals("17", SdkManager.getAge("17"));
        assertEquals("0", SdkManager.getAge("1990"));
        assertEquals("0", SdkManager.getAge("2999-01-01"));
    }

    @Test
    public void theRealNamePopupBindsTheLoggedInAccountAndCloses() throws Exception {
        login();
        SdkManager.defaultSDK().showRealNamePopup(activity);
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(popup.isShowing());
        ((EditText) popup.findViewById(UtilResources.getId("edit_realName"))).setText("张三");
        ((EditText) popup.findViewById(UtilResources.getId("edit_certificationNumber"))).setText("110101199001011234");
        // Confirming binds the typed identity to the logged-in account and closes the popup; the
        // age type then reads 4.
        popup.findViewById(UtilResources.getId("btn_confirm")).performClick();
        waitFor(() -> !popup.isShowing());
        assertEquals(4, checkAge());
        assertFalse(popup.isShowing());

        // A popup shown from another activity must be a new dialog whose base context is that
        // activity.
        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        SdkManager.defaultSDK().showRealNamePopup(next);
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(again.isShowing());
        assertSame(next, ((ContextWrapper) again.getContext()).getBaseContext());
    }
}
