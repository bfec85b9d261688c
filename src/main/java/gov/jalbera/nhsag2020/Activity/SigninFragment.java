/*
 * Serves as the sign-in screen. On load it may send the user straight to registration on first
 * use, or to InfoFragment when already logged in. Otherwise it shows a name-and-phone form. A
 * valid form is posted to the sign-in endpoint, and a code-200 reply opens VerifyFragment in
 * "signin" mode with an empty invite code. The intro text's links are rebuilt, as on the register
 * screen, so each one asks before opening the browser.
 */
package gov.jalbera.nhsag2020.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galrevan.android.framework.Commander;
import com.galrevan.android.framework.request.RequestCallback;
import com.galrevan.android.framework.request.RequestHandler;
import com.galrevan.android.framework.request.RequestObject;
import com.galrevan.android.framework.ui.FMFragment;

import gov.jalbera.nhsag2020.AccountManager;
import gov.jalbera.nhsag2020.CateActivity;
import gov.jalbera.nhsag2020.Constants;
import gov.jalbera.nhsag2020.R;

import java.util.Calendar;

import org.json.JSONObject;

public class SigninFragment extends FMFragment {
    /**
     * Set in viewDidAppear; the dialogs and intents below rely on it being non-null.
     */
    private Activity act = null;
    private EditText edit_name = null, edit_phone = null;
    private TextView text_rule = null;
    private ProgressDialog dialog;

    /**
     * Routing happens here, before any view wiring. A null access time means first use, and the
     * login check is skipped on that pass.
     */
    @Override
    protected void viewDidLoad(ViewGroup rootView, ViewGroup container, Bundle savedInstanceState) {
        super.viewDidLoad(rootView, container, savedInstanceState);

        String strTime = AccountManager.getAccessTime(getFragmentActivity());
        if(strTime == null) {
            RegisterFragment fragment = (RegisterFragment) new RegisterFragment().setLayoutResourceId(R.layout.layout_register);
            getFragmentActivity().pushFragment(fragment, true);
            // Stored after the push, so on every later load strTime is non-null and only the login
            // branch can redirect. The stored text is only ever tested for null here.
            AccountManager.saveAccessTime(getFragmentActivity(), Calendar.getInstance().getTime().toString());
        }
        else if(AccountManager.isActLogin(getFragmentActivity())) { // 已登入
            InfoFragment fragment = (InfoFragment) new InfoFragment().setLayoutResourceId(R.layout.layout_info);
            getFragmentActivity().pushFragment(fragment, true);
        }
    }

    @Override
    protected void viewDidAppear(final ViewGroup rootView) {
        super.viewDidAppear(rootView);
        this.fragmentBar.setVisibility(View.GONE);
        // Fetched here because viewDidLoad may have already pushed another fragment, and act is
        // only needed once this screen is actually shown.
        act = getActivity();

        rootView.findViewById(R.id.n_btn_back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(act, CateActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });

        edit_name = rootView.findViewById(R.id.edit_name);
        edit_phone = rootView.findViewById(R.id.edit_phone);

        text_rule = rootView.findViewById(R.id.text_rule);
        // Needed so taps on the rebuilt link spans reach their onClick.
        text_rule.setMovementMethod(LinkMovementMethod.getInstance());
        // Turns CRLF into paragraph tags, since Html.fromHtml would otherwise collapse the line
        // breaks into spaces.
        String strRule = AccountManager.getIntro(act).replace("\r\n", "<p>") ;
        text_rule.setText(getClickableHtml(strRule));

        rootView.findViewById(R.id.btn_signin).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(isDataValid())
                    requestSignin();
            }
        });

        rootView.findViewById(R.id.btn_register).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                RegisterFragment fragment = (RegisterFragment) new RegisterFragment().setLayoutResourceId(R.layout.layout_register);
                // Passes false to pushFragment, unlike the first-use redirect in viewDidLoad,
                // which passes true.
                getFragmentActivity().pushFragment(fragment, false);
            }
        });
    }

    /**
     * Same name and phone checks as the register form, but with no consent step: only exactly
     * empty strings are refused, so whitespace-only input passes.
     */
    private boolean isDataValid() {
        if (edit_name.getText().toString().equals("")) {
            Constants.ErrorAlertDialog(act, "提示", "請輸入姓名", "確定", null, null, null).show();
            return false;
        }
        else if (edit_phone.getText().toString().equals("")) {
            Constants.ErrorAlertDialog(act, "提示", "請輸入手機號碼", "確定", null, null, null).show();
            return false;
        }
        else
            return true;
    }

    /**
     * Posts only name and phone through the shared "fm.request" handler. The callback is added
     * before request so the reply cannot be missed.
     */
    private void requestSignin() {
        dialog = Constants.ProgressDialog(act, "登入中...請稍候");
        dialog.show();

        String url = Constants.API_POST_SIGNIN;
        RequestHandler rh = (RequestHandler) Commander.instance().handlerWithName("fm.request");
        RequestObject requestObject = new RequestObject();
        requestObject.addParameter("name", edit_name.getText().toString());
        requestObject.addParameter("phone", edit_phone.getText().toString());
        requestObject.setUrl(url);
        requestObject.setMethod(RequestObject.METHOD.POST);

        rh.addListener(new RequestCallback() {
            @Override
            public void detectRequestStatus(RequestHandler handler, RequestStatus status) {
                if (status == RequestStatus.Finish) {

                    try {
                        dialog.cancel();
                        JSONObject rootData = new JSONObject(handler.getReceiveString());
                        int resultCode = rootData.getInt("code");
                        // Any code other than 200 shows the server's "reason"; if "reason" is
                        // absent, getString throws and the error is only logged.
                        if (resultCode != 200) {
                            String reason = rootData.getString("reason");
                            Constants.ErrorAlertDialog(act, "提示", reason, "確定", null, null, null).show();
                            return;
                        }
                        VerifyFragment vf = (VerifyFragment) new VerifyFragment().setLayoutResourceId(R.layout.layout_verify);
                        // The sign-in form has no invite field, so an empty string fills that
                        // argument.
                        vf.setData("signin", edit_name.getText().toString(), edit_phone.getText().toString(), "");
                        getFragmentActivity().pushFragment(vf, false);
                    } catch (Exception e) {
                        // The progress dialog was already cancelled at the top of the try, so a
                        // malformed reply leaves the form silent.
                        Log.e("Tobin", "Get news data error reason = " + e.toString());
                    }

                } else if (status == RequestStatus.NoNetworkConnection || status == RequestStatus.Fail) {
                    dialog.cancel();
                    // Retry re-runs requestSignin with the current field values and a new progress
                    // dialog; cancel simply closes the alert.
                    Constants.ErrorAlertDialog(act, "提示", "請確認您的網路連線狀態", "取消", "重試", null, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            requestSignin();
                        }
                    }).show();
                }
            }
        });
        rh.request(requestObject);
    }

    /**
     * Keeps the URLSpan's range and flags so the asking ClickableSpan sits exactly where the link
     * was.
     */
    private void setLinkClickable(final SpannableStringBuilder clickableHtmlBuilder, final URLSpan urlSpan) {
        final int start = clickableHtmlBuilder.getSpanStart(urlSpan);
        final int end = clickableHtmlBuilder.getSpanEnd(urlSpan);
        final int flags = clickableHtmlBuilder.getSpanFlags(urlSpan);
        final ClickableSpan clickableSpan = new ClickableSpan() {
            public void onClick(View view) {
                Constants.ErrorAlertDialog(act, "提示", "此動作將會離開離開 APP，開啟網頁", "取消", "確定", null, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(urlSpan.getURL()));
                        startActivity(intent);
                    }
                }).show();
            }
        };
        // A tap runs only the first ClickableSpan at the spot, so the URLSpan, which opens the
        // page without asking, is replaced rather than covered.
        clickableHtmlBuilder.removeSpan(urlSpan);
        clickableHtmlBuilder.setSpan(clickableSpan, start, end, flags);
    }

    /**
     * Parses the HTML and swaps every URLSpan for a ClickableSpan that asks first; the array from
     * getSpans is a snapshot, so changing spans in the loop is safe.
     */
    private CharSequence getClickableHtml(String html) {
        final Spanned spannedHtml = Html.fromHtml(html);
        SpannableStringBuilder clickableHtmlBuilder = new SpannableStringBuilder(spannedHtml);
        final URLSpan[] urls = clickableHtmlBuilder.getSpans(0, spannedHtml.length(), URLSpan.class);
        for (URLSpan span : urls)
            setLinkClickable(clickableHtmlBuilder, span);

        return clickableHtmlBuilder;
    }
}
