/*
 * Shows the gateway devices reported by the Tuya SDK in a pull-to-refresh list with swipe menus,
 * and sends taps on to other screens. onCreate registers the activity on the SDK event bus,
 * applies the stored temperature unit, and starts the SDK device list with toasts for connection
 * results. It then wires the list and the buttons and asks for the gateway list. Rows reach the
 * adapter only through updateData, which both event handlers call with the SDK's current gateway
 * list. The bus registration and the device list taken in onCreate are released in onDestroy.
 */
package com.caldato.inkbirdsmartcontroller;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.caldato.inkbirdsmartcontroller.InputFragments.DeviceRenameFragment;
import com.tuya.smart.android.base.TuyaSmartSdk;
import com.tuya.smart.android.device.TuyaSmartDevice;
import com.tuya.smart.android.device.TuyaSmartPanel;
import com.tuya.smart.android.device.api.IDevicePanelCallback;
import com.tuya.smart.android.device.bean.GwWrapperBean;
import com.tuya.smart.android.device.event.GwRelationEvent;
import com.tuya.smart.android.device.event.GwRelationUpdateEventModel;
import com.tuya.smart.android.device.event.GwUpdateEvent;
import com.tuya.smart.android.device.event.GwUpdateEventModel;
import com.tuya.smart.android.device.mqtt.IMqttCallback;
import com.tuya.smart.android.hardware.model.IControlCallback;
import com.tuya.smart.android.network.util.TimeStampManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import refreshswipemenulistview.PullToRefreshSwipeMenuListView;
import refreshswipemenulistview.RefreshTime;
import refreshswipemenulistview.SwipeMenu;
import refreshswipemenulistview.SwipeMenuCreator;
import refreshswipemenulistview.SwipeMenuItem;

/*
设备列表页面
 */

public class MainActivity extends Activity implements GwRelationEvent, GwUpdateEvent {

    /**
     * Runs the delayed indicator resets on the main thread. It is created in onCreate before the
     * refresh listener can use it.
     */
    private Handler mHandler;
    /**
     * Starts empty in initAdapter and is refilled by updateData on every gateway event.
     */
    private DeviceListAdapter mDevAdapter;
    private PullToRefreshSwipeMenuListView deviceListView;
    /**
     * Kept only so that onDestroy can release what initDeviceList set up.
     */
    private TuyaSmartDevice mTuyaSmartDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mydevice_main);
        // Registered here and unregistered in onDestroy. While it is registered, gateway events
        // reach the two onEventMainThread handlers below.
        TuyaSmartSdk.getEventBus().register(this);
        SharedPreferences config = getSharedPreferences("config", MODE_PRIVATE);
        String UnitDefault = "℃";
        // Falls back to Celsius when no unit has been saved, so a first launch still passes a unit
        // to InkbirdSmartController.
        String Unit = config.getString("Unit", UnitDefault);
        System.out.println(Unit);
        InkbirdSmartController.setUnit(Unit);
        // Each connection callback only shows a toast. A subscribe failure reuses the
        // connect-error text.
        mTuyaSmartDevice = TuyaSmartDevice.getInstance().initDeviceList(new IMqttCallback() {
            @Override
            public void onConnectSuccess() {
                Toast.makeText(MainActivity.this, "SeverConnectSuccess", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onConnectError(int code, String error) { //判断服务器连接状态

                Toast.makeText(MainActivity.this, "SeverConnectError:" + error, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSubscribeSuccess(String connectId) {

            }

            @Override
            public void onSubscribeError(String connectId, int code, String error) {
                Toast.makeText(MainActivity.this, "SeverConnectError:" + error, Toast.LENGTH_LONG).show();
            }
        });
        mHandler = new Handler();
        deviceListView = (PullToRefreshSwipeMenuListView) findViewById(R.id.rsv_Device_list);
        // Both pull directions are enabled, but neither reloads data. The listeners below only
        // wait two seconds and then close the indicator through onLoad.
        deviceListView.setPullRefreshEnable(true);
        deviceListView.setPullLoadEnable(true);
        deviceListView.setXListViewListener(new PullToRefreshSwipeMenuListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // Only a pull-to-refresh stores a time, as month-day hour:minute. onLoad
                        // then shows that stored value in the header.
                        SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm",
                                Locale.getDefault());
                        RefreshTime.setRefreshTime(getApplicationContext(), df.format(new Date()));
                        onLoad();
                    }
                }, 2000);
            }

            @Override
            public void onLoadMore() {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Load-more leaves the stored refresh time unchanged.
                        onLoad();
                    }
                }, 2000);
            }
        });

        // The adapter must exist before gateway events arrive, because updateData skips the data
        // update while mDevAdapter is null.
        initAdapter();
        TuyaSmartDevice.getInstance().queryGwList();
        deviceListView.invalidate();
        findViewById(R.id.lo_Main_Add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, AddDevice.class));
            }
        });
        findViewById(R.id.lo_Main_Setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, SystemSettingsActivity.class));
            }
        });
        // The bottom bar (merged into mydevice_main) forwards its taps to this screen.
        BottomMenu bottomMenu = (BottomMenu) findViewById(R.id.lo_MyDev).getParent();
        bottomMenu.MyDevSelected();
        bottomMenu.setClickCallback(new BottomMenu.ClickCallback() {
            // Empty because this screen is already the device list.
            public void OnMyDevClick() {
            }

            public void OnAddDevClick() {
                startActivity(new Intent(MainActivity.this, AddDevice.class));
            }

            public void OnPersonalClick() {
                startActivity(new Intent(MainActivity.this, PersonalCenter.class));
            }
        });
    }
  /*主页设备列表初始化*/

    public void initAdapter() {
        // Starts with an empty list. Rows appear only after updateData passes in the SDK's
        // gateways.
        mDevAdapter = new DeviceListAdapter(MainActivity.this, R.layout.list_device_item, new ArrayList<GwWrapperBean>());
        deviceListView.setAdapter(mDevAdapter);
        // Every row gets the same two items. Their order sets the index that the menu listener
        // switches on: edit is 0 and delete is 1.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "edit" item
                SwipeMenuItem edit = new SwipeMenuItem(MainActivity.this);
                // set item background
                edit.setBackground(new ColorDrawable(Color.rgb(65, 115,
                        168)));
                // set item width
                edit.setWidth(dp2px(70));
                // set a drawable of item
                edit.setIcon(R.drawable.edit_50);
                // add to menu
                menu.addMenuItem(edit);
                // create "deleteUnit" item
                SwipeMenuItem deleteUnit = new SwipeMenuItem(MainActivity.this);
                // set item background
                deleteUnit.setBackground(new ColorDrawable(Color.rgb(249, 63,
                        37)));
                // set item width
                deleteUnit.setWidth(dp2px(70));
                // set a drawable of item
                deleteUnit.setIcon(R.drawable.ic_delete);
                // add to menu
                menu.addMenuItem(deleteUnit);
            }
        };
        deviceListView.setMenuCreator(creator);
        deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                GwWrapperBean gwWrapperBean = (GwWrapperBean) adapterView.getAdapter().getItem(pos);
                // DeviceActivity receives the text shown in the row, not the bean's stored name,
                // as "Name".
                TextView tv = (TextView) view.findViewById(R.id.tv_device);
                // A null row, or a row that is not online in the cloud, ignores the tap. Otherwise
                // DeviceActivity gets the gateway id under "gwId".
                if (gwWrapperBean != null && gwWrapperBean.isCloudOnline()) {
                    Intent intent = new Intent(MainActivity.this, DeviceActivity.class);
                    intent.putExtra("gwId", gwWrapperBean.getGwId());
                    intent.putExtra("Name", tv.getText().toString());
                    startActivity(intent);
                }
            }
        });
        deviceListView.setOnMenuItemClickListener(new PullToRefreshSwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int pos, SwipeMenu swipeMenu, int i) {
                // Takes the bean at the swiped position. A panel bound to its gateway id, passed
                // as both ids, is created before the switch, and all of its callbacks are left
                // empty.
                GwWrapperBean item = (GwWrapperBean) deviceListView.getAdapter().getItem(pos);
                final TuyaSmartPanel tuyaSmartPanel = new TuyaSmartPanel(item.getGwId(), item.getGwId(), new IDevicePanelCallback() {
                    @Override
                    public void onDpUpdate(String devId, String dps) {

                    }

                    @Override
                    public void onRemoved() {

                    }

                    @Override
                    public void onStatusChanged(boolean online) {

                    }

                    @Override
                    public void onNetworkStatusChanged(boolean status) {

                    }

                    @Override
                    public void onGWRelationUpdate() {

                    }

                    @Override
                    public void onDevInfoUpdate(String devId) {

                    }
                });
                // i is the menu item index from the creator: 0 opens the rename dialog and 1
                // removes the device.
                switch (i) {
                    case 0:
                        FragmentManager fragmentManager = getFragmentManager();
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        DeviceRenameFragment deviceRenameFragment = new DeviceRenameFragment();
                        Bundle bundle = new Bundle();
                        // The dialog receives the gateway bean's stored name under "Name".
                        bundle.putString("Name", item.getGwBean().getName());
                        deviceRenameFragment.setArguments(bundle);
                        // With a null tag, the fragment cannot be looked up by tag later.
                        deviceRenameFragment.show(transaction, null);
                        // Renaming does not go through this panel.
                        tuyaSmartPanel.onDestroy();
                        break;
                    case 1:
                        // Removal is asynchronous. The panel is released once its result arrives.
                        tuyaSmartPanel.removeDevice(new IControlCallback() {
                            @Override
                            public void onError(String code, String error) {
                                Toast.makeText(MainActivity.this, "Error", Toast.LENGTH_SHORT).show();
                                tuyaSmartPanel.onDestroy();
                            }

                            @Override
                            public void onSuccess() {
                                Toast.makeText(MainActivity.this, "Success", Toast.LENGTH_SHORT).show();
                                tuyaSmartPanel.onDestroy();
                            }
                        });
                        mDevAdapter.notifyDataSetChanged();
                        // Closes any refresh or load-more indicator straight away, without waiting
                        // for the removal result.
                        onLoad();
                        break;
                }
            }
        });
    }

    /**
     * Converts density-independent pixels to pixels for the current screen, truncating the result.
     * For example, 70 dp is 140 px at density 2.0 and 105 px at 1.5.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources()
                .getDisplayMetrics());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TuyaSmartSdk.getEventBus().unregister(this);
        // This is null only if initDeviceList returned null.
        if (mTuyaSmartDevice != null) {
            mTuyaSmartDevice.onDestroy();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        TimeStampManager.instance().onStop();
    }

    private void onLoad() {
        // Shows the last time stored by a pull-to-refresh, then closes both indicators so that
        // whichever pull started is ended.
        deviceListView.setRefreshTime(RefreshTime.getRefreshTime(getApplicationContext()));
        deviceListView.stopRefresh();
        deviceListView.stopLoadMore();
    }

    /**
     * Replaces the adapter's rows with the given list and closes a running refresh indicator. The
     * data step is skipped while the adapter isn't built.
     */
    public void updateData(List<GwWrapperBean> gwWrapperBeanList) { //更新设备列表
        if (mDevAdapter != null) {
            mDevAdapter.setData(gwWrapperBeanList);
        }
        deviceListView.stopRefresh();
    }

    /**
     * Both event types rebuild the whole list from TuyaSmartDevice's current gateways instead of
     * applying the event's own data.
     */
    @Override
    public void onEventMainThread(GwRelationUpdateEventModel gwRelationUpdateEventModel) {
        updateData(TuyaSmartDevice.getInstance().getGws());
    }

    @Override
    public void onEventMainThread(GwUpdateEventModel gwUpdateEventModel) {
        updateData(TuyaSmartDevice.getInstance().getGws());
    }

}
