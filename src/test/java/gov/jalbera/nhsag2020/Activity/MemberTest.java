/*
 * Runs MemberActivity's register, sign-in, verify, profile and redeem screens against a TestServer
 * whose canned replies are set per API name. The helpers imported from TestServer give the top
 * fragment, the shown message, dialog button presses and started intents. Which screen opens
 * depends on what AccountManager has stored: no access time gives registration, an access time
 * alone gives sign-in, and a full signed-in record gives the profile. Form fields posted to each
 * API are read back from the server to check what the screens sent.
 */
package gov.jalbera.nhsag2020.Activity;

import static gov.jalbera.nhsag2020.TestServer.*;
import static org.junit.Assert.*;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import gov.jalbera.nhsag2020.AccountManager;
import gov.jalbera.nhsag2020.Constants;
import gov.jalbera.nhsag2020.R;
import gov.jalbera.nhsag2020.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MemberTest {
    /**
     * Reply body for the profile API, with Point and GetState filled in by String.format.
     */
    private static final String PROFILE = "{\"Point\": %d, \"GetState\": %d, \"iOSURL\": \"https://ios.test/app\", \"AndroidURL\": \"https://android.test/app\"}";
    private TestServer server;
    private MemberActivity member;

    @Before
    public void start() throws Exception {
        server = new TestServer();
        // A default profile reply of 0 points and state 0 is in place, so any test that reaches
        // the profile screen gets an answer.
        server.reply("profile", 200, "", String.format(PROFILE, 0, 0));
    }

    @After
    public void stop() {
        // Settling before closing lets outstanding requests finish while the server still answers.
        settle();
        server.close();
    }

    private Fragment open() {
        member = Robolectric.buildActivity(MemberActivity.class).setup().get();
        return top(member);
    }

    /**
     * Stores a complete member record, which makes the next opening show InfoFragment instead of
     * registration or sign-in.
     */
    private void signedIn() {
        AccountManager.saveAccessTime(member, "then");
        AccountManager.saveName(member, "王小明");
        AccountManager.savePhone(member, "0912345678");
        AccountManager.saveRegisterTime(member, "2020/10/01 09:00:00");
        AccountManager.saveInviteCode(member, "ABC123");
        AccountManager.saveActLogin(member, true);
    }

    private void type(int id, String text) {
        ((TextView) top(member).getView().findViewById(id)).setText(text);
    }

    private void click(int id) {
        top(member).getView().findViewById(id).performClick();
        waitFor(() -> true);
    }

    @Test
    public void entryGoesToRegistrationFirstThenSigninOrProfile() {
        // The first opening shows registration and records an access time, so the second shows
        // sign-in instead.
        assertTrue(open() instanceof RegisterFragment);
        assertNotNull(AccountManager.getAccessTime(member));
        assertTrue(open() instanceof SigninFragment);
        signedIn();
        assertTrue(open() instanceof InfoFragment);
    }

    @Test
    public void registerChecksItsFieldsAndConsent() {
        open();
        // The checks run in order, and each stops before posting: name, then phone, then consent.
        // No request reaches /api/register.
        click(R.id.btn_signin);
        assertEquals("請輸入姓名", message());
        type(R.id.edit_name, "王小明");
        click(R.id.btn_signin);
        assertEquals("請輸入手機號碼", message());
        type(R.id.edit_phone, "0912345678");
        click(R.id.btn_signin);
        assertEquals("請確認閱讀並同意活動辦法和隱私權保護政策", message());
        assertNull(server.received.get("/api/register"));
    }

    @Test
    public void registerPostsShowsTheReasonRetriesAndGoesToVerify() {
        open();
        type(R.id.edit_name, "王小明");
        type(R.id.edit_phone, "0912345678");
        type(R.id.edit_invite, "ABC123");
        // Clicking btn_confirm supplies the consent that the previous test found missing.
        click(R.id.btn_confirm);
        server.reply("register", 400, "此手機已註冊", "\"\"");
        click(R.id.btn_signin);
        waitFor(() -> message().equals("此手機已註冊"));
        // The invite field is posted as register_code.
        assertEquals("ABC123", server.form("register").get("register_code"));

        server.status = 500;
        // A 500 answer shows the network message; the positive button retries, now against a 200
        // reply, and moves on to VerifyFragment.
        click(R.id.btn_signin);
        waitFor(() -> message().equals("請確認您的網路連線狀態"));
        server.status = 200;
        server.reply("register", 200, "", "\"\"");
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> top(member) instanceof VerifyFragment);
        assertEquals("王小明", server.form("register").get("name"));
        assertEquals("0912345678", server.form("register").get("phone"));
    }

    @Test
    public void signinPostsAndGoesToVerifyInSigninMode() {
        open();
        AccountManager.saveAccessTime(member, "then");
        // Opening again with an access time stored gives the sign-in screen, which asks for name
        // and phone but not consent.
        open();
        click(R.id.btn_signin);
        assertEquals("請輸入姓名", message());
        type(R.id.edit_name, "王小明");
        click(R.id.btn_signin);
        assertEquals("請輸入手機號碼", message());
        type(R.id.edit_phone, "0912345678");
        server.reply("signin", 200, "", "\"\"");
        server.reply("verify", 400, "驗證碼錯誤", "\"\"");
        click(R.id.btn_signin);
        waitFor(() -> top(member) instanceof VerifyFragment);
        assertEquals("王小明", server.form("signin").get("name"));

        type(R.id.edit_code, "123456");
        click(R.id.btn_verify);
        waitFor(() -> message().equals("驗證碼錯誤"));
        assertEquals("signin", server.form("verify").get("type"));
        // Verifying from sign-in sends type "signin" and an empty register_code.
        assertEquals("", server.form("verify").get("register_code"));
    }

    @Test
    public void verifyStoresTheMemberAndShowsTheProfile() {
        open();
        VerifyFragment verify = new VerifyFragment();
        // VerifyFragment is pushed by hand in "regist" mode with an invite code, so no
        // registration round trip is needed.
        verify.setData("regist", "王小明", "0912345678", "ABC123");
        member.pushFragment(verify.setLayoutResourceId(R.layout.layout_verify), false);
        top(member);
        click(R.id.btn_verify);
        assertEquals("請輸入驗證碼", message());

        server.reply("verify", 200, "", "{\"RegisterTime\": \"2020/10/01 09:00:00\", \"InviteCode\": \"XYZ789\"}");
        type(R.id.edit_code, "654321");
        click(R.id.btn_verify);
        waitFor(() -> top(member) instanceof InfoFragment);
        assertEquals("654321", server.form("verify").get("verify_code"));
        assertEquals("regist", server.form("verify").get("type"));
        assertEquals("ABC123", server.form("verify").get("register_code"));
        // A successful verify stores the login flag, the phone and the register time and invite
        // code from the reply, then shows the profile.
        assertTrue(AccountManager.isActLogin(member));
        assertEquals("0912345678", AccountManager.getPhone(member));
        assertEquals("XYZ789", AccountManager.getInviteCode(member));
        assertEquals("2020/10/01 09:00:00", AccountManager.getRegisterTime(member));
    }

    @Test
    public void rulePrivacyAndIntroLinksAskThenOpenThePage() {
        open();
        click(R.id.btn_rule);
        press(DialogInterface.BUTTON_POSITIVE);
        // The rule button asks first, and only the positive answer opens URL_RULE; the negative
        // answer on privacy starts nothing.
        assertEquals(Uri(Constants.URL_RULE), started().getData());
        click(R.id.btn_privacy);
        press(DialogInterface.BUTTON_NEGATIVE);
        assertNull(started());

        TextView intro = top(member).getView().findViewById(R.id.text_rule);
        Spanned text = (Spanned) intro.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        // The first of the intro's two links also asks before opening URL_RULE with ACTION_VIEW.
        links[0].onClick(intro);
        assertNull(started());
        press(DialogInterface.BUTTON_POSITIVE);
        Intent intent = started();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri(Constants.URL_RULE), intent.getData());
    }

    /**
     * Parses a URL so that it compares equal to an intent's data.
     */
    private static android.net.Uri Uri(String url) {
        return android.net.Uri.parse(url);
    }

    @Test
    public void profileShowsTheMemberStoresPointsAndCopiesTheInvitation() {
        open();
        signedIn();
        server.reply("profile", 200, "", String.format(PROFILE, 3, 1));
        open();
        // The profile reply stores the point count as the text "3" under "point".
        waitFor(() -> "3".equals(Constants.get(member, "point")));
        View view = top(member).getView();
        assertEquals("姓名：王小明", ((TextView) view.findViewById(R.id.text_name)).getText().toString());
        assertEquals("您的邀請碼：ABC123", ((TextView) view.findViewById(R.id.text_invite)).getText().toString());
        assertEquals("邀請點數：3", ((TextView) view.findViewById(R.id.text_point)).getText().toString());
        // GetState 1 shows the button as already claimed, and clicking it stays on InfoFragment.
        assertEquals("已領取完成", ((Button) view.findViewById(R.id.btn_redeem)).getText().toString());
        click(R.id.btn_redeem);
        assertTrue(top(member) instanceof InfoFragment);

        click(R.id.btn_copy);
        String copied = ((ClipboardManager) member.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
        // The copied invitation includes both download links from the profile reply.
        assertTrue(copied.contains("Android版下載連結:https://android.test/app"));
        assertTrue(copied.contains("IOS版下載連結:https://ios.test/app"));
        assertEquals("0912345678", server.form("profile").get("phone"));
    }

    @Test
    public void redeemAsksPostsAndGoesBack() {
        open();
        signedIn();
        open();
        settle();
        // The default profile reply of 0 points and state 0 lets the redeem button open
        // RedeemFragment.
        click(R.id.btn_redeem);
        assertTrue(top(member) instanceof RedeemFragment);
        server.reply("redeem", 200, "", "\"\"");
        click(R.id.btn_redeem);
        // The negative button goes ahead with the redeem post here, and on the success message it
        // returns to InfoFragment.
        press(DialogInterface.BUTTON_NEGATIVE);
        waitFor(() -> message().equals("領取成功"));
        assertEquals("0912345678", server.form("redeem").get("phone"));
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(top(member) instanceof InfoFragment);
    }
}
