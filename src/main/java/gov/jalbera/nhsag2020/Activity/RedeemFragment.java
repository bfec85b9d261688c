/*
 * Lets the user confirm that the on-site gift has been collected and reports the claim to the
 * server. The redeem button opens a confirmation dialog. Confirming calls requestRedeem, which
 * POSTs the stored phone number and, on success, pops this fragment after the user dismisses the
 * result. A network failure offers a retry that runs the same request again.
 */
package gov.jalbera.nhsag2020.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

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

public class RedeemFragment extends FMFragment {

    /**
     * Set in viewDidAppear and used by every dialog and by requestRedeem.
     */
    private Activity act = null;

    private Button btn_redeem = null;
    private ProgressDialog dialog;

    @Override
    protected void viewDidLoad(ViewGroup view, ViewGroup parent_view, Bundle save_instance_state) {
        super.viewDidLoad(view, parent_view, save_instance_state);
    }

    @Override
    protected void viewDidAppear(ViewGroup view) {
        super.viewDidAppear(view);

        fragmentBar.setVisibility(View.GONE);

        act = getActivity();

        view.findViewById(R.id.n_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(act, CateActivity.class);
                // Same back navigation as InfoFragment: it returns to an existing CateActivity and
                // clears the activities above it.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        btn_redeem = (Button) view.findViewById(R.id.btn_redeem);
        btn_redeem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the first button (確定) has a listener, so only confirming sends the claim
                // and cancelling just closes the dialog.
                Constants.ErrorAlertDialog(act, "提示", "您確定已領取到現場禮嗎？\n確定後將無法取消", "確定", "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        requestRedeem();
                    }
                }, null).show();


            }
        });
    }

    /**
     * Uses the same request pattern as the profile request, with a listener added to the shared
     * "fm.request" handler before the request is sent.
     */
    private void requestRedeem() {

        dialog = Constants.ProgressDialog(act, "處理中...請稍候");
        dialog.show();

        String url = Constants.API_POST_REDEEM;
        RequestHandler handler = (RequestHandler) Commander.instance().handlerWithName("fm.request");

        RequestObject request = new RequestObject();
        request.addParameter("phone", AccountManager.getPhone(act));
        request.setUrl(url);
        request.setMethod(RequestObject.METHOD.POST);
        handler.addListener(new RequestCallback() {
            @Override
            public void detectRequestStatus(RequestHandler handler, RequestStatus status) {

                if (status == RequestStatus.Finish) {
                    try {

                        // Cancelled before parsing so the dialog closes even if the body is
                        // malformed.
                        dialog.cancel();

                        JSONObject json = new JSONObject(handler.getReceiveString());

                        int resultCode = json.getInt("code");
                        // A non-200 code shows the server's reason and keeps this screen open so
                        // the user can try again.
                        if (resultCode != 200) {

                            String reason = json.getString("reason");

                            Constants.ErrorAlertDialog(act, "提示", reason, "確定", null, null, null).show();
                            return;
                        }

                        // Dismissing the success alert with its button pops this fragment off the
                        // stack.
                        Constants.ErrorAlertDialog(act, "提示", "領取成功", "確定", null, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                getFragmentActivity().popFragment();
                            }
                        }, null).show();

                    } catch (Exception e) {
                        // Parse failures are only logged, and no alert is shown.
                        Log.e("Rowan", "Get news data error reason = " + e.toString());
                    }
                } else if (status == RequestStatus.NoNetworkConnection || status == RequestStatus.Fail) {

                    dialog.cancel();

                    // Retry calls requestRedeem again, opening a new progress dialog and adding
                    // another listener.
                    Constants.ErrorAlertDialog(act, "提示", "請確認您的網路連線狀態", "取消", "重試", null, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            requestRedeem();
                        }
                    }).show();
                }
            }
        });

        handler.request(request);
    }
}
