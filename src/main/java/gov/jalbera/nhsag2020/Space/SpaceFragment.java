/*
 * Lists sports venues fetched from a web API and lets the user act on each one. requestSpaceData
 * sends a GET, shows a loading dialog and starts a timer; its callback either hands the "data"
 * payload to parseSpaceData, which fills arr_data and reloads the list, or offers a retry. The
 * list's data source reads rows straight from arr_data, and a row tap pushes a detail fragment
 * with that row's DataObject. doActionOption builds a numbered action menu for one venue and
 * routes the chosen number to a phone call, map navigation, an external viewer or
 * CustomWebActivity. The timer posts to mainThread, which closes the loading dialog if it is still
 * up.
 */
package gov.jalbera.nhsag2020.Space;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.galrevan.android.framework.Commander;
import com.galrevan.android.framework.dataobject.DataObject;
import com.galrevan.android.framework.request.RequestCallback;
import com.galrevan.android.framework.request.RequestHandler;
import com.galrevan.android.framework.request.RequestObject;
import com.galrevan.android.framework.ui.FMFragment;
import com.galrevan.android.framework.ui.FMIndexPath;
import com.galrevan.android.framework.ui.FMListView;

import gov.jalbera.nhsag2020.CateActivity;
import gov.jalbera.nhsag2020.Constants;
import gov.jalbera.nhsag2020.Custom.CustomWebActivity;
import gov.jalbera.nhsag2020.GPSLocation;
import gov.jalbera.nhsag2020.MainTabActivity;
import gov.jalbera.nhsag2020.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * When a call or location permission is missing, the code casts getActivity().getParent() to
 * MainTabActivity, so on those paths the host activity's parent must be of that type.
 */
public class SpaceFragment extends FMFragment {

    /**
     * Set in viewDidAppear; the list adapter, dialogs and intents all use it as their Context, so
     * none of those paths may run before the view has appeared.
     */
    private Activity act = null;
    private boolean isRequest = false;

    /**
     * Loading dialog of the current request; each requestSpaceData call replaces it, and both the
     * request callback and mainThread cancel whichever one the field holds at that moment.
     */
    private ProgressDialog dialog;
    /**
     * Timer of the current request; mainThread cancels it when the first tick's message is
     * handled, so in practice it fires once, seven seconds after the request starts.
     */
    private Timer timer;

    private GPSLocation userlocation = null;
    private FMListView space_listview = null;
    /**
     * Backing store for the list: row n of the list is arr_data.get(n), both when drawing a cell
     * and when handling a tap. Filled only by parseSpaceData and cleared in viewDidAppear before
     * each load.
     */
    private ArrayList<DataObject> arr_data = new ArrayList<DataObject>();

    private PopupWindow popupWindow;

    private Button btnLeft = null;
    private Button btnRight = null;

    private View rootView;
    private WebView web;

    /**
     * Caches the six views of one inflated cell in that cell's tag, so a recycled convertView
     * skips the findViewById lookups.
     */
    static class ListSpaceViewHolder {
        TextView txtTitle;
        TextView txtCate;
        TextView txtName;
        TextView txtAddress;
        TextView txtPhone;
        FrameLayout layout_cell;
    }
    /**
     * Shared by all cells and reassigned on every getItemView call, so it only refers to the
     * holder of the cell being drawn right now.
     */
    private ListSpaceViewHolder holder;

    // 逾時後關閉載入訊息
    private Handler mainThread = new Handler() {

        // Runs on the looper of the thread that created this Handler, which lets a Timer thread
        // close the dialog. A what of 1 is the value MyTimerTask sends; any other message is
        // ignored.
        public void handleMessage(Message msg) {
            if( msg.what == 1 ) {
                timer.cancel();
                if( dialog.isShowing() )
                    dialog.cancel();
            }
        }
    };

    /**
     * Wires the list, starts a fresh load and hooks the back button each time the fragment's view
     * appears.
     */
    @Override
    protected void viewDidAppear(ViewGroup rootView) {
        super.viewDidAppear(rootView);

        // 隱藏 TabBar
        fragmentBar.setVisibility(View.GONE);

        // Must be set before requestSpaceData below, which uses it to build the progress dialog.
        act = getActivity();
        space_listview = (FMListView)rootView.findViewById(R.id.list_spaces);
        // A tap pushes a SpaceDetailFragment carrying the tapped row's DataObject; the row index
        // maps straight into arr_data.
        space_listview.delegate = new FMListView.Delegate() {
            @Override
            public void didSelectRowAtIndexPath(View view, FMIndexPath indexPath) {
                DataObject data = arr_data.get(indexPath.row);

                SpaceDetailFragment fragment = (SpaceDetailFragment)new SpaceDetailFragment()
                        .setLayoutResourceId(R.layout.layout_space_detail);
                fragment.setData(data);
                getFragmentActivity().pushFragment(fragment, false);
            }
        };

        space_listview.dataSource = new FMListView.DataSource() {
            @Override
            public int numberOfSectionsInListView(FMListView.FMBaseAdapter adapter) {
                return 0;
            }

            @Override
            public int numberOfRowsInSection(FMListView.FMBaseAdapter adapter, int section) {
                return arr_data.size();
            }

            @Override
            public View getSectionView(FMListView fmListView, View convertView, int sectionIndex) {
                return null;
            }

            @Override
            public View getItemView(FMListView fmListView, View convertView, FMIndexPath indexPath) {
                // Inflates and tags a new cell only when the list offers no view to recycle;
                // otherwise the holder comes back from the tag set here.
                if( convertView == null ) {
                    convertView = act.getLayoutInflater().inflate(R.layout.cell_space, null);
                    holder = new ListSpaceViewHolder();

                    // Layout cell
                    holder.txtTitle = (TextView)convertView.findViewById(R.id.spacecell_txt_title);
                    holder.txtCate = (TextView)convertView.findViewById(R.id.spacecell_txt_cate);
                    holder.txtName = (TextView)convertView.findViewById(R.id.spacecell_txt_name);
                    holder.txtAddress = (TextView)convertView.findViewById(R.id.spacecell_txt_address);
                    holder.txtPhone = (TextView)convertView.findViewById(R.id.spacecell_txt_phone);
                    holder.layout_cell = (FrameLayout)convertView.findViewById(R.id.layout_space_cell);
                    convertView.setTag(holder);
                } else {
                    holder = (ListSpaceViewHolder)convertView.getTag();
                }

                DataObject data = arr_data.get(indexPath.row);

                // Alternates backgrounds by row: odd rows (1, 3, 5...) get colorSpaceCellOther,
                // even rows including row 0 get colorSpaceCellWhite. Both branches set a color,
                // which matters because a recycled cell would otherwise keep its old background.
                if( (indexPath.row % 2) != 0 )
                    holder.layout_cell.setBackgroundColor(ContextCompat.getColor(act, R.color.colorSpaceCellOther));
                else
                    holder.layout_cell.setBackgroundColor(ContextCompat.getColor(act, R.color.colorSpaceCellWhite));

                // The five text views take sport_cate, title, position, address and phone in that
                // order; parseSpaceData sets every one of these keys before adding a row, so each
                // row in arr_data has all of them.
                holder.txtTitle.setText(data.getVariable("sport_cate").toString());
                holder.txtCate.setText(data.getVariable("title").toString());
                holder.txtName.setText(data.getVariable("position").toString());
                holder.txtAddress.setText(data.getVariable("address").toString());
                holder.txtPhone.setText(data.getVariable("phone").toString());
                return convertView;
            }
        };

        // Clearing before the request keeps a re-appearing fragment from appending a second copy
        // of the venues to the list.
        arr_data.clear();
        requestSpaceData();

        // Back returns to CateActivity; CLEAR_TOP with SINGLE_TOP pops any activities above an
        // existing CateActivity and hands it the intent instead of creating a new instance.
        View _btnLeft = rootView.findViewById(R.id.n_btn_back);
        _btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 產生 Intent 物件
                Intent intent = new Intent(act, CateActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });

        this.rootView = rootView;
    }

    /**
     * Releases the WebView, if one was set, before the fragment's own teardown.
     */
    @Override
    public void onDestroy() {
        if (web != null)
            web.destroy();
        super.onDestroy();
    }

    /**
     * Opens the given URL in CustomWebActivity, passed as the "url" extra, with the same CLEAR_TOP
     * and SINGLE_TOP flags as the back button.
     */
    private void showPopup (String url){
        Intent intent = new Intent(act, CustomWebActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Shows a select dialog whose first item is a venue summary and whose later items are numbered
     * actions, each present only when its field is non-empty. Each action's position is kept in an
     * index variable, and the click handler compares the tapped position against them.
     */
    protected void doActionOption(final DataObject data) {
        List<String> arr_list = new ArrayList<String>();

        arr_list.add(String.format("競賽項目：%s %s %s\n%s", data.getVariable("sport_cate").toString(),
                data.getVariable("title").toString(),
                data.getVariable("position").toString(),
                data.getVariable("address")));

        // Every index starts at -1, which no dialog position can equal, so an action that was not
        // added can never match a tap.
        int nPhoneIndex = -1;
        int nPositionIndex = -1;
        int nPhotoIndex = -1;
        int nAreaIndex = -1;
        int nVideoIndex = -1;
        int nDecoplanIndex = -1;
        int nTrafficIndex = -1;
        int nHotelIndex = -1;
        int nMealIndex = -1;
        int nTravelIndex = -1;
        int nHospitalIndex = -1;
        String photoUrl = null;
        String areaUrl = null;
        String videoUrl = null;
        String decoplanUrl = null;
        String trafficUrl = null;
        String hotelUrl = null;
        String mealUrl = null;
        String travelUrl = null;
        String hospitalUrl = null;

        // Numbering starts at 1 because position 0 holds the summary line; each added action takes
        // nIndex and moves it on, so the label number equals its list position. Example: no phone,
        // a position, and both photo and area set gives 1. 地圖導航, 2. 場地照片, 3. 場地配置圖.
        int nIndex = 1;

        // 電話
        if( !TextUtils.isEmpty(data.getVariable("phone").toString()) ) {
            arr_list.add(String.format("%d. 撥打電話至\"%s\"", nIndex, data.getVariable("phone").toString()));
            nPhoneIndex = nIndex;
            nIndex++;
        }

        // 地圖導航
        if( !TextUtils.isEmpty(data.getVariable("position").toString()) ) {
            // %s with an int prints the same digits as %d here.
            arr_list.add(String.format("%s. 地圖導航", nIndex));
            nPositionIndex = nIndex;
            nIndex++;
        }

        // 場地照片
        if( !data.getVariable("photo").toString().equals("") && data.getVariable("area").toString().equals("") ) {
            // Photo and area are checked as a pair: photo only adds one entry here, area only adds
            // one in the next branch, both add two consecutive entries, and neither adds none and
            // leaves both indices at -1.
            arr_list.add(String.format("%d. 場地照片", nIndex));
            nPhotoIndex = nIndex;
            photoUrl = data.getVariable("photo").toString();
            nIndex++;
        }
        // 場地配置圖
        else if( data.getVariable("photo").toString().equals("") && !data.getVariable("area").toString().equals("") ) {
            arr_list.add(String.format("%d. 場地配置圖", nIndex));
            nAreaIndex = nIndex;
            areaUrl = data.getVariable("area").toString();
            nIndex++;
        }
        // 全部都有
        else if( !data.getVariable("photo").toString().equals("") && !data.getVariable("area").toString().equals("") ) {
            arr_list.add(String.format("%d. 場地照片", nIndex));
            nPhotoIndex = nIndex;
            nIndex++;
            arr_list.add(String.format("%d. 場地配置圖", nIndex));
            nAreaIndex = nIndex;
            photoUrl = data.getVariable("photo").toString();
            areaUrl = data.getVariable("area").toString();
            nIndex++;
        } else {
            nPhotoIndex = -1;
            nAreaIndex = -1;
        }

        // VR影片
        if( !data.getVariable("video").toString().equals("") ) {
            arr_list.add(String.format("%d. VR影片", nIndex));
            nVideoIndex = nIndex;
            videoUrl = data.getVariable("video").toString();
            nIndex++;
        }

        // 平面配置圖
        if( !data.getVariable("decoplan").toString().equals("") ) {
            arr_list.add(String.format("%d. 平面配置圖", nIndex));
            nDecoplanIndex = nIndex;
            decoplanUrl = data.getVariable("decoplan").toString();
            nIndex++;
        }

        // 交通資訊
        if( !data.getVariable("traffic").toString().equals("") ) {
            arr_list.add(String.format("%d. 交通資訊", nIndex));
            nTrafficIndex = nIndex;
            trafficUrl = data.getVariable("traffic").toString();
            nIndex++;
        }

        // 住宿資訊
        if( !data.getVariable("hotel").toString().equals("") ) {
            arr_list.add(String.format("%d. 住宿資訊", nIndex));
            nHotelIndex = nIndex;
            hotelUrl = data.getVariable("hotel").toString();
            nIndex++;
        }

        // 餐飲美食
        if( !data.getVariable("meal").toString().equals("") ) {
            arr_list.add(String.format("%d. 餐飲美食", nIndex));
            nMealIndex = nIndex;
            mealUrl = data.getVariable("meal").toString();
            nIndex++;
        }

        // 旅遊景點
        if( !data.getVariable("travel").toString().equals("") ) {
            arr_list.add(String.format("%d. 旅遊景點", nIndex));
            nTravelIndex = nIndex;
            travelUrl = data.getVariable("travel").toString();
            nIndex++;
        }

        // 醫療資訊
        if( !data.getVariable("hospital").toString().equals("") ) {
            arr_list.add(String.format("%d. 醫療資訊", nIndex));
            nHospitalIndex = nIndex;
            hospitalUrl = data.getVariable("hospital").toString();
        }

        // Copies into finals because the anonymous click listener can only capture effectively
        // final locals, and the counters above are reassigned.
        final int idxPhone = nPhoneIndex;
        final int idxPosition = nPositionIndex;
        final int idxPhoto = nPhotoIndex;
        final int idxArea = nAreaIndex;
        final int idxVideo = nVideoIndex;
        final int idxDecoplan = nDecoplanIndex;
        final int idxTraffic = nTrafficIndex;
        final int idxHotel = nHotelIndex;
        final int idxMeal = nMealIndex;
        final int idxTravel = nTravelIndex;
        final int idxHospital = nHospitalIndex;
        final String urlPhoto = photoUrl;
        final String urlArea = areaUrl;
        final String urlVideo = videoUrl;
        final String urlDecoplan = decoplanUrl;
        final String urlTraffic = trafficUrl;
        final String urlHotel = hotelUrl;
        final String urlMeal = mealUrl;
        final String urlTravel = travelUrl;
        final String urlHospital = hospitalUrl;

        Constants.AlertWithMultipleSelect(act,
                "您要執行？",
                arr_list,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The indices are distinct by construction, so at most one branch runs; a
                        // which of 0, the summary line, matches none of them and does nothing.
                        if( which == idxPhone ) { // 打電話
                            callCellPhone(data.getVariable("phone").toString());
                        } else if( which == idxPosition ) { // 開啟地圖導航
                            // latitude and longitude must parse as floats; Float.parseFloat throws
                            // on empty or non-numeric text and nothing here catches it.
                            float toLat = Float.parseFloat(data.getVariable("latitude").toString());
                            float toLon = Float.parseFloat(data.getVariable("longitude").toString());
                            openMap(data.getVariable("position").toString(), data.getVariable("address").toString(),
                                    toLat, toLon);
                        } else if( which == idxPhoto ) { // 場地照片
                            // A URL is set only together with its index, so these null checks
                            // never block an action whose index matched.
                            if( urlPhoto != null ) {
                                Uri uri = Uri.parse(urlPhoto);
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(intent);
                            }
                        } else if( which == idxArea ) { // 場地配置圖
                            if( urlArea != null ) {
                                Uri uri = Uri.parse(urlArea);
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(intent);
                            }
                        } else if( which == idxVideo ) { // VR影片
                            if( urlVideo != null ) {
                                showPopup(urlVideo);
                            }
                        } else if( which == idxDecoplan ) { // 平面配置圖
                            if( urlDecoplan != null ) {
                                showPopup(urlDecoplan);
                            }
                        } else if( which == idxTraffic ) { // 交通資訊
                            if( urlTraffic != null ) {
                                showPopup(urlTraffic);
                            }
                        } else if( which == idxHotel ) { // 住宿資訊
                            if( urlHotel != null ) {
                                showPopup(urlHotel);
                            }
                        } else if( which == idxMeal ) { // 餐飲美食
                            if( urlMeal != null ) {
                                showPopup(urlMeal);
                            }
                        } else if( which == idxTravel ) { // 旅遊景點
                            if( urlTravel != null ) {
                                showPopup(urlTravel);
                            }
                        } else if( which == idxHospital ) { // 醫療資訊
                            if( urlHospital != null ) {
                                showPopup(urlHospital);
                            }
                        }
                    }
                },
                null
        ).show();
    }

    /**
     * Asks the user to confirm leaving the app, then places the call. On API 23+ without
     * CALL_PHONE it hands the number to MainTabActivity's permission flow and returns without
     * showing the dialog.
     */
    protected void callCellPhone(final String phone) {
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                ActivityCompat.checkSelfPermission(act, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED ) {
            ((MainTabActivity)getActivity().getParent()).callPhonePermissionAsk(phone);
            return;
        }

        // Only the second listener is set; it builds a tel: URI from the raw number and starts
        // ACTION_CALL through the activity.
        Constants.ErrorAlertDialog(act, "提示", "此動作將會離開本應用程式", "取消", "確定",
                null,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 產生 Intent 物件
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                        act.startActivity(intent);
                    }
                }
        ).show();
    }

    /**
     * Navigates from the user's current GPS fix to the venue coordinates. On API 23+ both coarse
     * and fine location must be granted; if either is missing, only the coordinates go to
     * MainTabActivity's permission flow.
     */
    protected void openMap(final String toAddress, final String toName, final float toLat, final float toLon) {
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
            (ActivityCompat.checkSelfPermission(act, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
             ActivityCompat.checkSelfPermission(act, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) ) {
                ((MainTabActivity)getActivity().getParent()).openMapPermissionAsk(toLat, toLon);
                return;
            }

        // Nothing is located until the user confirms; the progress dialog and the GPS lookup start
        // inside this listener.
        Constants.ErrorAlertDialog(act, "提示", "此動作將會離開本應用程式", "取消", "導航",
                null, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 顯示等待訊息
                        final ProgressDialog progress = Constants.ProgressDialog(act, "取得定位中...請稍候");
                        progress.show();
                        // A new GPSLocation replaces the field on every confirmation, so the
                        // fragment holds only the latest lookup.
                        userlocation = new GPSLocation(getActivity(), false);
                        if (userlocation.isOpenGPS()) {
                            // The callback is set before StartLocation, and both callbacks cancel
                            // the progress dialog first, so it closes on success and on failure
                            // alike.
                            userlocation.setCallback(new GPSLocation.onGPSCallback() {
                                @Override
                                public void onLocation(Location location) {
                                    // 停止等待訊息
                                    progress.cancel();
                                    double userLatitude = location.getLatitude();
                                    double userLongitude = location.getLongitude();
                                    // 從使用者位置導航至場地
                                    String map = String.format("http://maps.google.com/maps?f=d&saddr=%f,%f&daddr=%f,%f&hl=tw",
                                            userLatitude, userLongitude, toLat, toLon);
                                    // %f prints six decimals, so a venue latitude of 25.0 becomes
                                    // daddr=25.000000; saddr comes from the device fix and daddr
                                    // from the venue row.
                                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(map));
                                    act.startActivity(mapIntent);
                                }
                                @Override
                                public void notFoundLocation() {
                                    progress.cancel();
                                    Constants.ErrorAlertDialog(act, "提示", "找不到定位，請稍後再試", null, "確定", null, null).show();
                                }
                            });
                            userlocation.StartLocation();//開始執行定位
                        } else {
                            // 停止等待訊息
                            progress.cancel();
                            // With GPS off there is no lookup; the progress dialog is closed and
                            // the confirm button opens the system location settings.
                            Constants.ErrorAlertDialog(act, "提示", "請開啟GPS定位", null, "確定", null, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    //開啟定位設定
                                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    startActivity(intent);
                                }
                            }).show();
                        }
                    }
                }
                ).show();
    }

    /**
     * Loads the venue list: shows the loading dialog, arms the timeout timer, then sends one GET
     * to Constants.API_GET_PLACE. The failure dialog re-enters here, resetting timer and dialog
     * but not arr_data; a retry only follows Fail or NoNetworkConnection, which add no rows.
     */
    protected void requestSpaceData() {
        // init timer; a retry replaces the timer, so the one before it is stopped first
        if( timer != null )
            timer.cancel();
        // A daemon timer, so its thread does not keep the process alive; first tick after 7000 ms,
        // then every 7000 ms until mainThread cancels it.
        timer = new Timer(true);
        timer.schedule(new MyTimerTask(), 7000, 7000);

        dialog = Constants.ProgressDialog(act, "資料載入中...請稍候");
        dialog.show();

        final String strURL = Constants.API_GET_PLACE;
        // "fm.request" is renewable, so Commander gives each call its own handler and this
        // listener is its only one.
        RequestHandler request = (RequestHandler)Commander.instance().handlerWithName("fm.request");
        RequestObject _requestObject = new RequestObject();
        _requestObject.setUrl(strURL);
        _requestObject.setMethod(RequestObject.METHOD.GET);

        // Handles only Finish, NoNetworkConnection and Fail; any other status is ignored and
        // leaves the dialog to the timer.
        request.addListener(new RequestCallback() {
            @Override
            public void detectRequestStatus(RequestHandler handler, RequestStatus status) {
                if(status == RequestStatus.Finish){
                    try{
                        // The dialog closes before parsing, so a parse error below leaves no
                        // spinner, only a log entry.
                        dialog.cancel();

                        JSONObject jsonResult = new JSONObject(handler.getReceiveString());
                        // A code of 200 means success and "data" holds the venue array, read as a
                        // string; any other code shows the server's "reason" in an alert. A
                        // response without "code" throws and ends only in the log.
                        if( jsonResult.getInt("code") == 200 ) {
                            parseSpaceData(jsonResult.getString("data"));
                        } else {
                            String msg = jsonResult.getString("reason");
                            Constants.ErrorAlertDialog(act, "提示", msg, "確定", null, null, null).show();
                        }

                    }catch( Exception e ) {
                        Log.e("Devon", "Get space data error reason = " + e.toString());
                    }
                } else if(status == RequestStatus.NoNetworkConnection || status == RequestStatus.Fail){
                    dialog.cancel();
                    // The second button re-runs requestSpaceData, which starts a new timer and
                    // dialog for the retry.
                    Constants.ErrorAlertDialog(act, "提示", "請確認您的網路連線狀態", "取消", "重試", null,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    requestSpaceData();
                                }
                            }
                            ).show();
                }
            }
        });
        // Sent after the listener is attached, so the callback is in place before any status can
        // arrive.
        request.request(_requestObject);
    }

    /**
     * Turns a JSON array of venue objects into DataObjects, each carrying the sixteen listed keys,
     * appends them to arr_data and refreshes the list.
     */
    protected void parseSpaceData(String data) {
        try {
            JSONArray json = new JSONArray(data);
            // Every key must be present in each object: JSONObject.get throws on a missing key,
            // the loop stops there, and the catch skips reloadData, leaving earlier rows in
            // arr_data.
            String[] keys = {"title", "sport_cate", "position", "address", "phone", "longitude", "latitude",
                             "photo", "area", "video", "decoplan", "traffic", "hotel", "meal", "travel", "hospital"};
            List<String> keyList = Arrays.asList(keys);

            for (int i = 0; i < json.length(); i++) {
                DataObject data_obj = new DataObject();
                JSONObject jsonObject = json.getJSONObject(i);
                for (String key : keyList) {
                    data_obj.setVariable(key, jsonObject.get(key));
                }
                // Rows are appended, not replaced, so a reload must clear arr_data first, as
                // viewDidAppear does.
                arr_data.add(data_obj);
            }

            // Called once after the whole array is read, so the list redraws with all new rows at
            // once.
            space_listview.reloadData();

        } catch (Exception e) {
            Log.e("Devon", "parse spaces json data error reason = " + e.toString());
        }
    }

    /**
     * Runs on the Timer's own thread, so it only posts what=1 to mainThread rather than touching
     * the dialog itself.
     */
    public class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            Message msg = new Message();
            msg.what = 1;
            mainThread.sendMessage(msg);
        }
    }
}
