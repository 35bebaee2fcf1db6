/*
 * A check-in screen that shows the user's position on a map and turns it into a list of nearby
 * places they can check in at. onCreate wires the map, the geocoder and a location client that
 * reports a fix about every 15 seconds. Each fix moves the my-location overlay and starts a
 * reverse geocode. The geocode listener rebuilds plist, which the list adapter and onItemClick
 * read by position. Tapping a row asks for confirmation and then runs Task_Kaoqin with the place
 * text, and the right nav-bar button opens today's records.
 */
package com.quaralia.cmp.kaoqin.actys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ZoomControls;

import butterknife.InjectView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.quaralia.cmp.kaoqin.model.PoiModel;
import com.quaralia.cmp.kaoqin.task.Task_Kaoqin;
import com.quaralia.frame.R;
import com.quaralia.frame.actys.FrmCaseContentActivity;
import com.quaralia.frame.core.controls.EpointToast;
import com.quaralia.frame.core.task.BaseRequestor;
import com.quaralia.mobileoa.actys.MOABaseActivity;

import java.util.ArrayList;
import java.util.List;

public class CMPKaoqinActivty extends MOABaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Assigned by the generated injector from R.id.poiList, and must be set before onCreate
     * attaches the listener and adapter.
     */
    @InjectView(R.id.poiList)
    ListView poiList;
    ListAdapter adapter = new ListAdapter();
    /**
     * Shared state: the geocode listener rewrites it, and the adapter and onItemClick index it by
     * list position.
     */
    List<PoiModel> plist = new ArrayList<PoiModel>();
    MyLocationListenner myLocationListenner = new MyLocationListenner();
    LocationClient mLocClient;
    private MyLocationConfiguration.LocationMode mCurrentMode;
    BitmapDescriptor mCurrentMarker;
    BaiduMap mBaiduMap;
    MyOnGetGeoCoderResultListener myOnGetGeoCoderResultListener = new MyOnGetGeoCoderResultListener();
    GeoCoder mSearch;
    /**
     * Set to null in onDestroy so that a location callback arriving later returns early.
     */
    MapView mMapView = null;
    /**
     * Only the first fix zooms and centres the map; every later fix just updates the overlay.
     */
    boolean isFirstLoc = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The map SDK has to be initialised before the layout containing the MapView is inflated,
        // so this call comes ahead of setLayout.
        SDKInitializer.initialize(getApplicationContext());
        setLayout(R.layout.cmp_kaoqin_activity);
        // The right nav-bar text ("today's records") is the entry point that onNBRight handles.
        getNbBar().nbRightText.setText("今日记录");
        getNbBar().nbRightText.setVisibility(View.VISIBLE);
        poiList.setOnItemClickListener(this);
        poiList.setAdapter(adapter);
        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        hideZoomControl();
        // The geocoder and its listener are set up before the location client starts, because
        // every fix calls mSearch.reverseGeoCode.
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(myOnGetGeoCoderResultListener);
        mBaiduMap.setMyLocationEnabled(true);
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(myLocationListenner);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        // 设置返回的定位结果坐标系
        option.setCoorType("bd09ll");
        // The scan span is in milliseconds, so 15000 asks for a new fix about every 15 seconds.
        int span = 15000;
        option.setScanSpan(span);
        mLocClient.setLocOption(option);
        // Started only after setLocOption, so the GPS, coordinate type and span settings apply
        // from the first fix.
        mLocClient.start();
        mCurrentMode = MyLocationConfiguration.LocationMode.FOLLOWING;
        // FOLLOWING mode with the direction flag true, and mCurrentMarker passed as the custom
        // icon.
        mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(mCurrentMode, true, mCurrentMarker));
    }

    @Override
    public void onNBRight() {
        super.onNBRight();
        Intent intent = new Intent(getActivity(), FrmCaseContentActivity.class);
        // The container activity loads the fragment by its class-name string, so renaming or
        // moving that fragment requires changing this string too.
        intent.putExtra("fragment", "com.quaralia.cmp.kaoqin.frags.CMPKaoqinRecordFragment");
        intent.putExtra("viewtitle", "今日记录");
        startActivity(intent);
    }

    /**
     * 隐藏缩放控件
     */
    public void hideZoomControl() {
        // 隐藏缩放控件
        int childCount = mMapView.getChildCount();
        View zoom = null;
        // Only the MapView's direct children are checked, and the loop stops at the first
        // ZoomControls; if none is found, nothing is hidden.
        for (int i = 0; i < childCount; i++) {
            View child = mMapView.getChildAt(i);
            if (child instanceof ZoomControls) {
                zoom = child;
                break;
            }
        }
        if (zoom != null) {
            zoom.setVisibility(View.GONE);
        }
    }

    /**
     * Called for each location fix, and uses mBaiduMap and mSearch, which onCreate has already set
     * up.
     */
    public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {

            // A null fix is ignored, and so is any fix after onDestroy has cleared mMapView.
            if (location == null || mMapView == null) {
                return;
            }
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);

            LatLng ll = new LatLng(location.getLatitude(),
                    location.getLongitude());
            // On the first fix the zoom level is set to 16, then the map animates to centre on the
            // fix. The flag is cleared first so that later fixes skip this step.
            if (isFirstLoc) {
                isFirstLoc = false;
                mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(16));
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(ll));
            }
            // Every fix starts a reverse geocode, so plist and the visible rows are replaced about
            // every 15 seconds.
            mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ll));
        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }

    @Override
    protected void onDestroy() {
        // Location updates stop before the map is destroyed, and mMapView is then nulled so that
        // any callback still queued exits at its null check.
        super.onDestroy();
        // 退出时销毁定位
        mLocClient.stop();
        // 关闭定位图层
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        mMapView = null;
        mSearch.destroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The MapView needs the activity's resume and pause forwarded to it.
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        PoiModel model = plist.get(position);
        // The street and the name are joined with no separator, then "附近" ("nearby") is appended.
        // For example, street "X Rd" and poiName "Y Tower" give "X RdY Tower附近". A fallback row
        // has an empty street, so only the region text plus "附近" is used.
        final String positionName = model.street + model.poiName + "附近";
        new AlertDialog.Builder(getContext())
                .setTitle("位置")
                .setMessage(positionName)
                .setPositiveButton("签到", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The loading indicator stays up until the task's refresh callback hides
                        // it.
                        showLoading();
                        Task_Kaoqin task_kaoqin = new Task_Kaoqin();
                        task_kaoqin.AttendLocation = positionName;
                        task_kaoqin.refreshHandler = new BaseRequestor.RefreshHandler() {
                            @Override
                            public void refresh(Object object) {
                                hideLoading();
                                // The task's result is cast to Boolean: true shows the success
                                // toast "签到成功", anything else shows the failure toast.
                                if ((Boolean) object)
                                    EpointToast.showShort(getContext(), "签到成功");
                                else
                                    EpointToast.showShort(getContext(), "签到失败");
                            }
                        };
                        task_kaoqin.start();
                    }
                })
                .setNegativeButton("取消", null)
                .create()
                .show();
    }

    public class MyOnGetGeoCoderResultListener implements OnGetGeoCoderResultListener {
        /**
         * Forward geocode results are not used; only reverse geocoding is requested.
         */
        public void onGetGeoCodeResult(GeoCodeResult result) {
            if (result == null) {
                return;
            }
        }

        /**
         * Turns null into "" so that joining address parts never inserts the text "null".
         */
        public String getNotNull(String s) {
            return s == null ? "" : s;
        }

        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
            if (result == null) {
                return;
            }
            // The list is cleared first so that results from an earlier fix never mix with the new
            // ones.
            plist.clear();
            // When POIs are returned, each one becomes a row with its address as the street and
            // its name, or "" if the name is null.
            if (result.getPoiList() != null && result.getPoiList().size() > 0) {
                for (PoiInfo info : result.getPoiList()) {
                    PoiModel model = new PoiModel();
                    model.street = info.address;
                    model.poiName = info.name == null ? "" : info.name;
                    plist.add(model);
                }
            } else {
                // With no POIs and no address detail, the list stays empty and the adapter is told
                // to show that.
                if (result.getAddressDetail() == null) {
                    adapter.notifyDataSetChanged();
                    return;
                }
                PoiModel model = new PoiModel();
                model.street = "";
                // When there are no POIs, one row holds the joined administrative address. For
                // example, province "A", city null, district "C" and street "D" give "ACD".
                model.poiName = getNotNull(result.getAddressDetail().province) + getNotNull(result.getAddressDetail().city) + getNotNull(result.getAddressDetail().district) + getNotNull(result.getAddressDetail().street);
                plist.add(model);
            }
            for (PoiModel model : plist) {
                Log.i("Poi", model.poiName + ":" + model.street);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds rows straight from plist, so getCount and getView always reflect the latest geocode
     * result.
     */
    class ListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return plist.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            ViewHolder holder = null;
            // A row layout is inflated and its holder cached in the tag only when no recycled view
            // is offered; a recycled view reuses its holder.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.cmp_carquery_adapter, null);

                holder.tvDispName = (TextView) convertView.findViewById(R.id.tvDispName);
                holder.tvCarNumber = (TextView) convertView.findViewById(R.id.tvCarNumber);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // tvDispName shows the place name and tvCarNumber shows the street, reusing the ids
            // defined in this row layout.
            holder.tvDispName.setText(plist.get(position).poiName);
            holder.tvCarNumber.setText(plist.get(position).street);
            return convertView;
        }


        class ViewHolder {
            public TextView tvDispName;
            public TextView tvCarNumber;
        }
    }

}
