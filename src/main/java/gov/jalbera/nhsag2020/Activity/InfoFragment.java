/*
 * Shows the signed-in account's locally stored name, phone, registration time and invite code,
 * then asks the server for the live profile to fill in invite points and whether the gift has been
 * claimed. viewDidAppear wires the buttons and starts requestGetProfile. The response callback
 * writes points and the two store links back into AccountManager and sets boolRedeem. That flag
 * decides whether the redeem button opens RedeemFragment, and the copy button builds its invite
 * text from the stored links.
 */
package gov.jalbera.nhsag2020.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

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

public class InfoFragment extends FMFragment {

    /**
     * Assigned in viewDidAppear and used by every listener and by requestGetProfile, so nothing
     * here may run before the view has appeared.
     */
    private Activity act = null;

    private TextView text_name = null;
    private TextView text_phone = null;
    private TextView text_regist = null;
    private TextView text_invite = null;

    private TextView text_point = null;
    private Button btn_copy = null;
    private Button btn_redeem = null;

    private ProgressDialog dialog;
    /**
     * Starts false and becomes true only when a profile response reports GetState 1, so taps made
     * before the response arrives still open RedeemFragment.
     */
    private Boolean boolRedeem = false;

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
                // CLEAR_TOP with SINGLE_TOP reuses an existing CateActivity in the task and closes
                // the activities above it, instead of stacking a second copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        text_name = (TextView) view.findViewById(R.id.text_name);
        // These four values come from local account storage, not from the profile request, so they
        // show immediately.
        text_name.setText("姓名：" + AccountManager.getName(act));

        text_phone = (TextView) view.findViewById(R.id.text_phone);
        text_phone.setText("手機：" + AccountManager.getPhone(act));

        text_regist = (TextView) view.findViewById(R.id.text_regist);
        text_regist.setText("註冊時間：" + AccountManager.getRegisterTime(act));

        text_invite = (TextView) view.findViewById(R.id.text_invite);
        text_invite.setText("您的邀請碼：" + AccountManager.getInviteCode(act));

        // Left with its layout text until the profile response sets the point count.
        text_point = (TextView) view.findViewById(R.id.text_point);

        btn_copy = (Button) view.findViewById(R.id.btn_copy);
        btn_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager)act.getSystemService(act.CLIPBOARD_SERVICE);
                // The links are whatever AccountManager last saved, which the profile callback
                // refreshes on every successful response.
                ClipData clip = ClipData.newPlainText("Copied Text",String.format("誠摯的邀請您，下載109全中運App，一起來參與關心109年全國中等學校運動會的精彩賽事。\n\nAndroid版下載連結:%s\nIOS版下載連結:%s", AccountManager.getAndroidURL(act), AccountManager.getiOSURL(act)));
                clipboard.setPrimaryClip(clip);
                Toast.makeText(act, "已複製", Toast.LENGTH_SHORT).show();
            }
        });

        btn_redeem = (Button) view.findViewById(R.id.btn_redeem);
        btn_redeem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Once the server has reported the gift as claimed, taps do nothing.
                if(!boolRedeem){
                    RedeemFragment fragment = (RedeemFragment) new RedeemFragment().setLayoutResourceId(R.layout.layout_redeem);
                    getFragmentActivity().pushFragment(fragment, false);
                }
            }
        });

        // Each viewDidAppear call issues a fresh profile request, so points and claim state are
        // reloaded whenever it runs.
        requestGetProfile();
    }

    /**
     * Shows a progress dialog, POSTs the stored phone number and handles the reply in a listener
     * registered on the shared "fm.request" handler before the request is sent.
     */
    private void requestGetProfile() {

        dialog = Constants.ProgressDialog(act, "讀取中...請稍候");
        dialog.show();

        String url = Constants.API_POST_PROFILE;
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

                        // Closed before parsing so the dialog also goes away when parsing throws.
                        dialog.cancel();

                        JSONObject json = new JSONObject(handler.getReceiveString());

                        int resultCode = json.getInt("code");
                        // Any code other than 200 shows the server's reason and stops, leaving
                        // points and button state as they were.
                        if (resultCode != 200) {

                            String reason = json.getString("reason");

                            Constants.ErrorAlertDialog(act, "提示", reason, "確定", null, null, null).show();
                            return;
                        }

                        // Read as a string and parsed again, which works whether "data" arrives as
                        // a nested object or as JSON-encoded text, since getString returns the
                        // object's text.
                        JSONObject data = new JSONObject(json.getString("data"));

                        AccountManager.savePoint(act, data.getInt("Point"));
                        // For example, Point 5 is saved and shown as "邀請點數：5".
                        text_point.setText("邀請點數：" + data.getInt("Point"));
                        // GetState 1 greys the button, and the same value sets boolRedeem so later
                        // taps are ignored.
                        if(data.getInt("GetState") == 1) {
                            btn_redeem.setText("已領取完成");
                            btn_redeem.setBackgroundResource(R.drawable.btn_round_inactive);
                        }
                        boolRedeem = data.getInt("GetState") == 1;

                        // Saved for the copy button's invite text.
                        AccountManager.saveiOSURL(act, data.getString("iOSURL"));
                        AccountManager.saveAndroidURL(act, data.getString("AndroidURL"));

                    } catch (Exception e) {
                        // A missing key or malformed body ends up here and is only logged, and any
                        // fields set before the failure stay set.
                        Log.e("Rowan", "Get news data error reason = " + e.toString());
                    }
                } else if (status == RequestStatus.NoNetworkConnection || status == RequestStatus.Fail) {

                    dialog.cancel();

                    // The retry button calls requestGetProfile again, which shows a new progress
                    // dialog and registers another listener.
                    Constants.ErrorAlertDialog(act, "提示", "請確認您的網路連線狀態", "取消", "重試", null, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            requestGetProfile();
                        }
                    }).show();
                }
            }
        });

        handler.request(request);
    }
}
