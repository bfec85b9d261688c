/*
 * Sends the texted verification code with the details given by setData, and on success stores the
 * member and opens the profile. viewDidAppear wires the back and verify buttons. requestVerify
 * shows a blocking progress dialog, takes a fresh request handler and posts five parameters. The
 * reply comes back on the main thread, which closes the dialog and then shows an error dialog, a
 * retry dialog or the InfoFragment.
 */
package gov.jalbera.nhsag2020.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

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

/**
 * Takes the code sent by text message and posts it with the member's data in "regist" or "signin"
 * mode. On a 200 code the member is stored and the profile shows.
 */
public class VerifyFragment extends FMFragment {
    private Activity act = null;
    private String mode, name, phone, invite;
    private EditText edit_code = null;
    private ProgressDialog dialog;

    /**
     * Must run before verify is pressed. The four values go out as the type, name, phone and
     * register_code parameters, and name and phone are stored on success.
     */
    public void setData(String mode, String name, String phone, String invite) {
        this.mode = mode;
        this.name = name;
        this.phone = phone;
        this.invite = invite;
    }

    @Override
    protected void viewDidAppear(ViewGroup rootView) {
        super.viewDidAppear(rootView);
        // The framework bar is hidden; the layout's own n_btn_back takes its role.
        this.fragmentBar.setVisibility(View.GONE);
        act = getActivity();

        rootView.findViewById(R.id.n_btn_back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(act, CateActivity.class);
                // CLEAR_TOP with SINGLE_TOP returns to the running CateActivity and closes the
                // activities above it, instead of stacking a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });

        edit_code = rootView.findViewById(R.id.edit_code);
        rootView.findViewById(R.id.btn_verify).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // An empty code stops here with an alert, so no request is sent without a code.
                if (edit_code.getText().toString().equals(""))
                    Constants.ErrorAlertDialog(act, "提示", "請輸入驗證碼", "確定", null, null, null).show();
                else
                    requestVerify();
            }
        });
    }

    private void requestVerify() {
        dialog = Constants.ProgressDialog(act, "驗證中...請稍候");
        dialog.show();

        // fm.request is renewable, so each call, retries included, gets its own handler and
        // listener list.
        RequestHandler rh = (RequestHandler) Commander.instance().handlerWithName("fm.request");
        RequestObject requestObject = new RequestObject();
        requestObject.addParameter("type", mode);
        requestObject.addParameter("name", name);
        requestObject.addParameter("phone", phone);
        requestObject.addParameter("register_code", invite);
        requestObject.addParameter("verify_code", edit_code.getText().toString());
        requestObject.setUrl(Constants.API_POST_VERIFY);
        requestObject.setMethod(RequestObject.METHOD.POST);

        rh.addListener(new RequestCallback() {
            @Override
            public void detectRequestStatus(RequestHandler handler, RequestStatus status) {
                // Runs on the main thread because RequestHandler posts its callbacks there, so
                // dialogs and fragment pushes are allowed here.
                if (status == RequestStatus.Finish) {
                    try {
                        // The dialog is closed first so it goes away even when the parsing below
                        // throws, since the catch only logs.
                        dialog.cancel();
                        JSONObject rootData = new JSONObject(handler.getReceiveString());
                        // A code other than 200 shows the server's reason and stores nothing. The
                        // data field is itself JSON text, so it is parsed a second time below.
                        if (rootData.getInt("code") != 200) {
                            Constants.ErrorAlertDialog(act, "提示", rootData.getString("reason"), "確定", null, null, null).show();
                            return;
                        }
                        JSONObject data = new JSONObject(rootData.getString("data"));
                        // Name and phone come from setData, not from the reply; only the register
                        // time and invite code are read from the server's data.
                        AccountManager.saveName(act, name);
                        AccountManager.savePhone(act, phone);
                        AccountManager.saveRegisterTime(act, data.getString("RegisterTime"));
                        AccountManager.saveInviteCode(act, data.getString("InviteCode"));
                        AccountManager.saveActLogin(act, true);
                        InfoFragment fragment = (InfoFragment) new InfoFragment().setLayoutResourceId(R.layout.layout_info);
                        getFragmentActivity().pushFragment(fragment, false);
                    } catch (Exception e) {
                        Log.e("Verify", "Get verify data error reason = " + e.toString());
                    }
                } else if (status == RequestStatus.NoNetworkConnection || status == RequestStatus.Fail) {
                    dialog.cancel();
                    // Fail and NoNetworkConnection show the same message. Its second button runs
                    // requestVerify again with whatever the code field then holds.
                    Constants.ErrorAlertDialog(act, "提示", "請確認您的網路連線狀態", "取消", "重試", null, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            requestVerify();
                        }
                    }).show();
                }
            }
        });
        rh.request(requestObject);
    }
}
