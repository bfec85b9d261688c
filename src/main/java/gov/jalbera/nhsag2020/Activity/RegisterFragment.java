/*
 * Shows the registration form and, once it passes its checks, sends it to the server, moving on to
 * VerifyFragment in "regist" mode when the reply succeeds. viewDidAppear looks up the views and
 * wires the buttons. The sign-up button runs isDataValid first, and requestRegist only when every
 * check passes. requestRegist keeps its progress dialog in a field so its callback can close it.
 * The intro text from AccountManager becomes HTML whose links are rebuilt by getClickableHtml and
 * setLinkClickable, so each one asks before leaving the app for a browser.
 */
package gov.jalbera.nhsag2020.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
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
import android.widget.Button;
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

import org.json.JSONObject;

public class RegisterFragment extends FMFragment {
    /**
     * Host activity, set in viewDidAppear and used as the context for every dialog and intent; it
     * is null before the view first appears.
     */
    private Activity act = null;
    private EditText edit_name = null, edit_phone = null, edit_invite = null;
    private Button btn_signin = null, btn_confirm = null, btn_rule = null, btn_privacy = null;
    /**
     * Consent checkbox state, flipped by btn_confirm; it starts false, so sign-up is refused until
     * the box has been tapped an odd number of times.
     */
    private Boolean boolConfirm = false;

    private TextView text_name = null, text_phone = null, text_rule = null;
    /**
     * Kept in a field because the request callback must cancel it; each call to requestRegist
     * replaces it with a new dialog.
     */
    private ProgressDialog dialog;

    @Override
    protected void viewDidLoad(ViewGroup rootView, ViewGroup container, Bundle savedInstanceState) {
        super.viewDidLoad(rootView, container, savedInstanceState);
    }

    /**
     * Views and listeners are bound here rather than in viewDidLoad, and the framework's title bar
     * is hidden for this screen.
     */
    @Override
    protected void viewDidAppear(final ViewGroup rootView) {
        super.viewDidAppear(rootView);
        this.fragmentBar.setVisibility(View.GONE);
        act = getActivity();

        rootView.findViewById(R.id.n_btn_back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(act, CateActivity.class);
                // CLEAR_TOP with SINGLE_TOP returns to the CateActivity already in the task and
                // closes the activities above it, instead of stacking a second copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });

        text_name = rootView.findViewById(R.id.text_name);
        text_phone = rootView.findViewById(R.id.text_phone);
        text_rule = rootView.findViewById(R.id.text_rule);
        // Without LinkMovementMethod, taps on the text never reach the ClickableSpans set below,
        // so the links would do nothing.
        text_rule.setMovementMethod(LinkMovementMethod.getInstance());
        // Html.fromHtml treats raw line breaks as plain spaces, so each CRLF becomes a paragraph
        // tag: "a\r\nb" turns into "a<p>b" and shows as two paragraphs.
        String strRule = AccountManager.getIntro(act).replace("\r\n", "<p>") ;
        text_rule.setText(getClickableHtml(strRule));

        // API 24 and later use the flagged overload; older versions only have the one-argument
        // form. Both render a red asterisk before the black label of a required field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            text_name.setText(Html.fromHtml("<font color=#ff0000>*</font><font color=#000000>姓名</font>", Html.FROM_HTML_MODE_LEGACY));
            text_phone.setText(Html.fromHtml("<font color=#ff0000>*</font><font color=#000000>手機</font>", Html.FROM_HTML_MODE_LEGACY));
        } else {
            text_name.setText(Html.fromHtml("<font color=#ff0000>*</font><font color=#000000>姓名</font>"));
            text_phone.setText(Html.fromHtml("<font color=#ff0000>*</font><font color=#000000>手機</font>"));
        }

        edit_name = rootView.findViewById(R.id.edit_name);
        edit_phone = rootView.findViewById(R.id.edit_phone);
        edit_invite = rootView.findViewById(R.id.edit_invite);

        btn_confirm = rootView.findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolConfirm = !boolConfirm;
                // The checkbox image follows the new state, so what is shown always matches what
                // isDataValid reads.
                v.setBackgroundResource(boolConfirm ? R.mipmap.img_checkbox_active : R.mipmap.img_checkbox);
            }
        });

        btn_signin = rootView.findViewById(R.id.btn_signin);
        btn_signin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isDataValid shows its own alert on failure, so nothing more is needed here when
                // it returns false.
                if(isDataValid())
                    requestRegist();
            }
        });

        btn_rule = rootView.findViewById(R.id.btn_rule);
        btn_rule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel button has no listener and just closes the dialog; only the confirm
                // button launches ACTION_VIEW on the rule URL.
                Constants.ErrorAlertDialog(act, "提示", "此動作將會離開離開 APP，開啟網頁", "取消", "確定", null, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(Constants.URL_RULE));
                        startActivity(intent);
                    }
                }).show();
            }
        });

        btn_privacy = rootView.findViewById(R.id.btn_privacy);
        btn_privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Constants.ErrorAlertDialog(act, "提示", "此動作將會離開離開 APP，開啟網頁", "取消", "確定", null, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(Constants.URL_PRIVACY));
                        startActivity(intent);
                    }
                }).show();
            }
        });
    }

    /**
     * Checks name, then phone, then consent, and stops at the first failure with a single alert.
     * Only an exactly empty string is rejected, so "  " passes. The invite code is never checked
     * and may be empty.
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
        else if(!boolConfirm) {
            Constants.ErrorAlertDialog(act, "提示", "請確認閱讀並同意活動辦法和隱私權保護政策", "確定", null, null, null).show();
            return false;
        }
        else
            return true;
    }

    /**
     * Builds a POST with name, phone and register_code, takes the shared handler registered as
     * "fm.request" from Commander, attaches the callback and only then starts the request.
     */
    private void requestRegist() {
        dialog = Constants.ProgressDialog(act, "驗證中...請稍候");
        dialog.show();

        String url = Constants.API_POST_REGISTER;
        RequestHandler rh = (RequestHandler) Commander.instance().handlerWithName("fm.request");
        RequestObject requestObject = new RequestObject();
        requestObject.addParameter("name", edit_name.getText().toString());
        requestObject.addParameter("phone", edit_phone.getText().toString());
        requestObject.addParameter("register_code", edit_invite.getText().toString());
        requestObject.setUrl(url);
        requestObject.setMethod(RequestObject.METHOD.POST);

        rh.addListener(new RequestCallback() {
            @Override
            public void detectRequestStatus(RequestHandler handler, RequestStatus status) {
                // Only Finish, NoNetworkConnection and Fail are handled; for any other status the
                // progress dialog stays open.
                if (status == RequestStatus.Finish) {

                    try {
                        dialog.cancel();
                        // The reply must be JSON with an integer "code". A non-JSON body or a
                        // missing key throws, which the catch below only logs.
                        JSONObject rootData = new JSONObject(handler.getReceiveString());
                        int resultCode = rootData.getInt("code");
                        // For example, code 200 continues to verification, while any other code,
                        // such as 400, shows the server's "reason" text and stays on the form.
                        if (resultCode != 200) {
                            String reason = rootData.getString("reason");
                            Constants.ErrorAlertDialog(act, "提示", reason, "確定", null, null, null).show();
                            return;
                        }
                        VerifyFragment vf = (VerifyFragment) new VerifyFragment().setLayoutResourceId(R.layout.layout_verify);
                        // The fields are read again when the reply arrives, not when the request
                        // was sent.
                        vf.setData("regist", edit_name.getText().toString(), edit_phone.getText().toString(), edit_invite.getText().toString());
                        getFragmentActivity().pushFragment(vf, false);
                    } catch (Exception e) {
                        // By this point the progress dialog has already been cancelled, so a parse
                        // failure leaves the user on the form with no message.
                        Log.e("Tobin", "Get news data error reason = " + e.toString());
                    }

                } else if (status == RequestStatus.NoNetworkConnection || status == RequestStatus.Fail) {
                    dialog.cancel();
                    // Retry calls requestRegist again, which shows a fresh progress dialog and
                    // sends whatever the fields hold at that moment.
                    Constants.ErrorAlertDialog(act, "提示", "請確認您的網路連線狀態", "取消", "重試", null, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            requestRegist();
                        }
                    }).show();
                }
            }
        });
        rh.request(requestObject);
    }

    /**
     * Copies the URLSpan's start, end and flags so the new span covers the same text and behaves
     * the same when the text is edited.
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
                        // urlSpan is captured by the closure, so the URL is read when the user
                        // confirms, not when the span is built.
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
     * The parsed Spanned is copied into a SpannableStringBuilder because only a mutable copy can
     * have its spans swapped. Text without links comes back with the same content and no changes.
     */
    private CharSequence getClickableHtml(String html) {
        final Spanned spannedHtml = Html.fromHtml(html);
        SpannableStringBuilder clickableHtmlBuilder = new SpannableStringBuilder(spannedHtml);
        // getSpans returns an array snapshot, so removing and adding spans inside the loop does
        // not disturb the iteration.
        final URLSpan[] urls = clickableHtmlBuilder.getSpans(0, spannedHtml.length(), URLSpan.class);
        for (URLSpan span : urls)
            setLinkClickable(clickableHtmlBuilder, span);

        return clickableHtmlBuilder;
    }
}
