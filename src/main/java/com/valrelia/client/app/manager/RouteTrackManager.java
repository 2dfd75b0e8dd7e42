/*
 * Drives a sliding drawer that lists routes near the user's current location. The routes are
 * fetched from the server and shown under a header that gives the route count. Tapping the tip bar
 * sends logged-out users to login and otherwise toggles the drawer; opening the drawer refetches
 * routes and asks for customer coupons. Each successful fetch with routes refills orignRoutes,
 * refreshes RouteAdapter and resizes the drawer from the measured row height, while an empty reply
 * or an error shrinks the drawer to its handle. When the owning context is a MainFragmentActivity,
 * it gets this object as its drawer listener and shows a waiting indicator during fetches, and
 * ViewStateCallback is told about results and row taps.
 */
package com.valrelia.client.app.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.valrelia.client.app.R;
import com.valrelia.client.app.activity.LoginActivity;
import com.valrelia.client.app.activity.MainFragmentActivity;
import com.valrelia.client.app.activity.RouteDetailActivity;
import com.valrelia.client.app.activity.WebViewActivity;
import com.valrelia.client.app.beans.route.Route;
import com.valrelia.client.app.beans.shuttlebus.array.RouteList;
import com.valrelia.client.app.common.app.AppProxyFactory;
import com.valrelia.client.app.common.network.ApiObjectRequest;
import com.valrelia.client.app.common.network.ApiRequest;
import com.valrelia.client.app.common.network.EDJError;
import com.valrelia.client.app.network.api.RequestFactory;
import com.valrelia.client.app.utils.Util;

import java.util.ArrayList;
import java.util.List;

public class RouteTrackManager implements MainFragmentActivity.ReInitDrawerStateChangedLisener{
    public static final int  ROUTE_DETAIL_requestCode=0x4;
    private TextView tvCostIntroduce;
    private ClickableSlidingDrawer slidingDrawer;
    private View headerView;
    private TextView tvRouteCount;

    private ListView routeListview;
    private RouteAdapter mAdapter = null;
    /**
     * Backing list for RouteAdapter; reInitData refills it in place, so the adapter always reads
     * this same list object.
     */
    private List<Route> orignRoutes = new ArrayList<Route>();
    private Context context;
    private String select_destination;
    private TextView showTipBtn;
    private View showTipLL;
    private View view;
    private View tipView;
    /**
     * Set to true by the first tap on the tip bar and never reset here; route rows open details
     * only once it is set.
     */
    private boolean hasMapFocus = false;

    /**
     * Pixel heights used to size the drawer. reInitText replaces the handle and header values with
     * 50dp and 30dp before any sizing, and the first laid-out route row overwrites listViewHeight.
     */
    private int handleHeight = 171;
    private int headerViewHeight= 0;
    private int listViewHeight= 171;

    private boolean mVertical;
    private int mTopOffset;
    private ViewStateCallback viewStateCallback;

    /**
     * The order matters: reInitText converts the dp sizes before init first sizes the drawer, and
     * init adds the list header before initAdapter sets the adapter. init also already starts the
     * first route fetch.
     */
    public RouteTrackManager(Context context,View view){
        this.context = context;
        this.view = view;
        reInitText();
        init();
        initAdapter();
        registerLisener();
    }

    private void init(){
        showTipBtn = (TextView)view.findViewById(R.id.tv_showTip);
        showTipLL = view.findViewById(R.id.showTipLL);
        slidingDrawer = (ClickableSlidingDrawer)view.findViewById(R.id.slidingDrawer_container);
        routeListview = (ListView)view.findViewById(R.id.route_listview);
        tipView = view.findViewById(R.id.showTipLL);
        showTipLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is set before the login check, so even a logged-out tap lets route rows
                // open later.
                hasMapFocus = true;
                if (!CustomerManager.instance().isCustomerLogin()){
                    Intent intent = new Intent(context, LoginActivity.class);
                    context.startActivity(intent);
                    return;
                }
                // hasOpenedFocus also requires the drawer to be shown, so tapping while the drawer
                // is hidden calls open rather than close.
                if (hasOpenedFocus()){
                    slidingDrawer.close();
                }else {
                    slidingDrawer.open();
                    // Coupons are requested only on opening, not on closing.
                    CouponManager.instance().reqCustomerCoupons();
                }
            }
        });

        ((View)slidingDrawer.getParent()).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the drawer's parent closes the drawer. Returning false leaves the
                // event unconsumed, so the touched views still receive it.
                slidingDrawer.close();
                return false;
            }
        });

        slidingDrawer.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                v.setBackgroundResource(R.color.f0000000);
                return true;
            }
        });
        // Both scroll callbacks keep the parent's R.color.f0000000 background while the drawer is
        // open and clear it otherwise. The SDK check is needed because View.setBackground exists
        // only from API 16, and setBackgroundDrawable is the older equivalent.
        slidingDrawer.setOnDrawerScrollListener(new SlidingDrawer.OnDrawerScrollListener() {
            @Override
            public void onScrollStarted() {
                if (hasOpenedFocus())
                    ((View)slidingDrawer.getParent()).setBackgroundColor(context.getResources().getColor(R.color.f0000000));
                else {
                    if (android.os.Build.VERSION.SDK_INT >= 16) {
                        ((View)slidingDrawer.getParent()).setBackground(null);
                    } else {
                        ((View)slidingDrawer.getParent()).setBackgroundDrawable(null);
                    }
                }
            }

            @Override
            public void onScrollEnded() {
                if (hasOpenedFocus())
                    ((View)slidingDrawer.getParent()).setBackgroundColor(context.getResources().getColor(R.color.f0000000));
                else {
                    if (android.os.Build.VERSION.SDK_INT >= 16) {
                        ((View)slidingDrawer.getParent()).setBackground(null);
                    } else {
                        ((View)slidingDrawer.getParent()).setBackgroundDrawable(null);
                    }
                }
            }
        });
        slidingDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
            @Override
            public void onDrawerOpened() {
                ((View)slidingDrawer.getParent()).setBackgroundColor(context.getResources().getColor(R.color.f0000000));
                showTipBtn.setText(context.getString(R.string.select_destination));
                showTipBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_arrow_down, 0);
                // This refetch passes reInitData as false, so a successful reply does not close
                // the drawer that was just opened.
                requestNearbyRoute(0,20,false);
            }
        });
        slidingDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
            @Override
            public void onDrawerClosed() {
                if (android.os.Build.VERSION.SDK_INT >= 16) {
                    ((View)slidingDrawer.getParent()).setBackground(null);
                } else {
                    ((View)slidingDrawer.getParent()).setBackgroundDrawable(null);
                }
                showTipBtn.setText(context.getString(R.string.select_destination));
                // The arrow points down while the drawer is open and up while it is closed.
                showTipBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_icon_up, 0);
            }
        });
        headerView = LayoutInflater.from(context).inflate(R.layout.select_routes_header_layout, null);
        // The header is added before setAdapter, so ListView wraps RouteAdapter together with the
        // header, and list position 0 is the header row.
        routeListview.addHeaderView(headerView);
        tvRouteCount = (TextView)headerView.findViewById(R.id.routes_num);
        tvCostIntroduce = (TextView)headerView.findViewById(R.id.cost_introduce);
        tvCostIntroduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WebViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url","http://www.carpool.example/h5/3.html");
                bundle.putString("title","计费说明");
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
        routeListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the header view
                if (position >0 && hasMapFocus) {
                    // getItemAtPosition goes through the header wrapper, so list position 3 yields
                    // orignRoutes index 2.
                    Route route = (Route) parent.getItemAtPosition(position);
                    if (viewStateCallback != null){
                        viewStateCallback.onItemClick(route,true);
                    }
                    // The screen is started for a result through the context, which must therefore
                    // be an Activity.
                    Intent intent = new Intent(context, RouteDetailActivity.class);
                    intent.putExtra("route", route);
                    ((Activity)context).startActivityForResult(intent, 2116);
                }
            }
        });
        headerView.setVisibility(View.VISIBLE);

        // The drawer starts collapsed to the 50dp handle. The initial fetch passes reInitData as
        // true, so the drawer is closed once the reply is handled.
        initDrawSize(handleHeight);
        requestNearbyRoute(0,20,true);
    }

    /**
     * True only when the drawer is open and it and all its ancestors are visible, so it is false
     * after hasOrderDrawerState(false).
     */
    public boolean hasOpenedFocus(){
        return slidingDrawer.isShown() && slidingDrawer.isOpened();
    }

    private void reInitText(){
        select_destination = context.getString(R.string.select_destination);
        Resources r = context.getResources();
        int tipHeight= (int) r.getDimension(R.dimen.route_tip_height);
        // Converts 50dp and 30dp to pixels for the current screen; at density 3.0 that gives 150
        // and 90 pixels.
        handleHeight= (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, r.getDisplayMetrics());
        headerViewHeight= (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, r.getDisplayMetrics() );
    }

    private void initAdapter(){
        mAdapter = new RouteAdapter();
        routeListview.setAdapter(mAdapter);
    }

    private void registerLisener(){
       // Registration happens only for a MainFragmentActivity, and unRegisterLisener clears the
       // same slot.
       if(context instanceof MainFragmentActivity){
           ((MainFragmentActivity)context).setReInitDrawerStateChangedLisener(RouteTrackManager.this);
       }
    }

    private void unRegisterLisener(){
        if(context instanceof MainFragmentActivity){
            ((MainFragmentActivity)context).setReInitDrawerStateChangedLisener(null);
        }
    }

    private void requestNearbyRoute(Integer startIndex,Integer pageSize,final boolean reInitData){
        com.valrelia.client.app.beans.LatLng point = null;
        if (LocationManager.getAddress() != null) {
            point = LocationManager.getAddress().getPoint();
        }
        // Without a network or a known location nothing is requested and the drawer is simply
        // closed; only the no-network case also shows the retry dialog.
        if (!Util.isNetworkConnected(context)) {
            onChanged();
            noNetworkDialog();
        }else if (point == null) {
            onChanged();
        }else {
            if(context instanceof MainFragmentActivity){
                ((MainFragmentActivity)context).showWaiting();
            }
            // Longitude is passed before latitude, and startIndex and pageSize page the results;
            // the callers here always ask for the first 20.
            ApiObjectRequest<RouteList> apiRequet = RequestFactory.route.creatQueryNearbyRouteRequest(point.longitude, point.latitude,startIndex,pageSize);
            apiRequet.setListener(new ApiRequest.ApiRequestListener<RouteList>() {
                @Override
                public void onRequestSuccess(RouteList response) {
                    if(context instanceof MainFragmentActivity){
                        ((MainFragmentActivity)context).hideWaiting();
                    }
                    List<Route> routelist = response.routeList;
                    // A null routeList counts as empty.
                    int size = routelist != null ? routelist.size() : 0;
                    if( routelist!=null && size >0 ){
                        if (viewStateCallback != null){
                            viewStateCallback.hasData();
                        }
                        tvRouteCount.setText("您周围有" + size + "条可用路线");
                        // The data is replaced before notifyDataSetChanged and resetDrawerSize,
                        // because the resize reads the adapter count.
                        reInitData(response.routeList);
                        mAdapter.notifyDataSetChanged();
                        resetDrawerSize();
                    } else{
                        // An empty reply leaves orignRoutes as it was and only collapses the
                        // drawer to its handle.
                        initDrawSize(handleHeight);
                        if (viewStateCallback != null){
                            viewStateCallback.noHasData();
                        }
                    }
                    headerView.invalidate();
                    routeListview.setVisibility(View.VISIBLE);
                    routeListview.invalidate();
                    // Only the initial fetch started from init closes the drawer after the reply
                    // is handled.
                    if(reInitData){
                        onChanged();
                    }
                }

                @Override
                public void onRequestError(EDJError error) {
                    // On failure the drawer collapses to its handle, the waiting indicator is
                    // hidden and the error is shown to the user.
                    initDrawSize(handleHeight);
                    if(context instanceof MainFragmentActivity){
                        ((MainFragmentActivity)context).hideWaiting();
                    }
                    Util.showEDJErro(context,error);
                }

            });
            AppProxyFactory.getProxy().getNetworkManager().enqueueRequest(apiRequet);
        }
    }

    private void noNetworkDialog(){
        String title = context.getResources().getString(R.string.location_fail);
        String msg = context.getResources().getString(R.string.check_network);
        BaseManager baseManager = new BaseManager(context);
        baseManager.showDialog(title, msg, context.getString(R.string.cancel), context.getString(R.string.retry),null);
    }

    private void reInitData(List<Route> response) {
        // The list is cleared and refilled rather than replaced, so RouteAdapter, which reads
        // orignRoutes directly, sees the new rows.
        orignRoutes.clear();
        orignRoutes.addAll(response);
    }

    public  ViewStateCallback getViewStateCallback(){
        return this.viewStateCallback;
    }

    public void setViewStateCallback(ViewStateCallback viewStateCallback){
        this.viewStateCallback = viewStateCallback;
    }

    @Override
    protected void finalize() throws Throwable {
        // Runs only when the garbage collector reclaims this object; it then detaches this manager
        // from the activity's drawer listener slot.
        super.finalize();
        unRegisterLisener();
        orignRoutes =null;
        mAdapter = null;
    }

    @Override
    public void onOpened() {

    }

    @Override
    public void onClosed() {

    }

    @Override
    public void onChanged() {
        // Serves both as the activity's drawer callback and as the internal reset after fetch
        // outcomes, and in both cases it closes the drawer.
        slidingDrawer.close();
    }


    private class RouteAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return orignRoutes.size();
        }

        @Override
        public Object getItem(int i) {
            return orignRoutes.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // A row view is inflated and its child views are looked up only once; recycled views
            // take them back from the tag.
            if (view == null){
                view = LayoutInflater.from(context).inflate(R.layout.item_nearroute, null);
                viewHolder = new ViewHolder();
                viewHolder.startStationTV =  (TextView) view.findViewById(R.id.start_station);
                viewHolder.endStationTV =  (TextView) view.findViewById(R.id.destination);
                viewHolder.carCountTV =  (TextView) view.findViewById(R.id.car_num);
                viewHolder.carUnitTV =  (TextView) view.findViewById(R.id.car_unit);
                viewHolder.usableCarTV =  (TextView) view.findViewById(R.id.usable_car);

                view.setTag(viewHolder);
            }else {
                viewHolder = (ViewHolder) view.getTag();
            }

            Route route = orignRoutes.get(i);
            viewHolder.startStationTV.setText(route.getBstationName());
            viewHolder.endStationTV.setText(route.getEstationName());

            // A route with zero or negative drivers shows only the no-cars text and hides the
            // count and its label. Both branches set visibility, because a recycled row may still
            // carry the other state.
            if (route.getDriverCount() <= 0){
                viewHolder.carUnitTV.setText("暂无可用车辆");
                viewHolder.carCountTV.setVisibility(View.GONE);
                viewHolder.usableCarTV.setVisibility(View.GONE);
            }else {
                viewHolder.usableCarTV.setVisibility(View.VISIBLE);
                viewHolder.carCountTV.setVisibility(View.VISIBLE);
                viewHolder.carUnitTV.setText("辆");
                viewHolder.carCountTV.setText(route.getDriverCount() + "");
            }
            final View myView = view;
            // remember the measured row height for sizing the drawer
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Every bound row registers a one-shot listener, and the last one laid out
                    // sets listViewHeight. A resize that runs right after notifyDataSetChanged may
                    // therefore still use the earlier value, which is 171 at first.
                    listViewHeight = myView.getHeight();
                    myView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });

            return view;
        }
    }


    /**
     * Holds a row's child views in the row's tag so that binding skips repeated findViewById
     * calls.
     */
    public static class ViewHolder{
        TextView startStationTV,
                 endStationTV,
                 usableCarTV,
                 carCountTV,
                 carUnitTV;
    }


    // size the drawer to fit its rows, capped at the height of 7 list entries
    private void resetDrawerSize(){
        // getAdapter returns the header-wrapping adapter, so its count includes the header row.
        ListAdapter adapter = routeListview.getAdapter();
        int count = adapter.getCount();
        int headerCount =routeListview.getHeaderViewsCount();
        int handleHeight = slidingDrawer.getHandle().getHeight();
        // For example, with 3 routes, 1 header, rows of 120, a header of 90 and a handle of 150,
        // the count is 4 and the height is 120*3+90+150=600.
        int reInitHeight = listViewHeight * (count-headerCount) + headerViewHeight + handleHeight;
        // With the same sizes the cap is 120*6+90+150=960, so 10 routes (height 1440) are limited
        // to 960 and the list scrolls.
        int maxheight = listViewHeight * (7 - headerCount) + headerViewHeight + handleHeight;
        if(reInitHeight<maxheight){
            initDrawSize(reInitHeight);
        } else{
            initDrawSize(maxheight);
        }
    }

    private void initDrawSize(int reInitHeight){
        // Writes the height into the drawer's existing layout params and reapplies them so that a
        // new layout pass picks up the change.
        ViewGroup.LayoutParams slidingDrawerLp = slidingDrawer.getLayoutParams();
        slidingDrawerLp.height = reInitHeight;
        slidingDrawer.setLayoutParams(slidingDrawerLp);
    }

    public void hasOrderDrawerState(boolean visible){
        // Closes the drawer before changing its visibility; GONE also makes hasOpenedFocus return
        // false.
        onChanged();
        slidingDrawer.setVisibility(visible ? View.VISIBLE : View.GONE);

    }

    /**
     * hasData and noHasData follow each successful fetch with and without routes. onItemClick
     * receives the tapped route, always with true, before the detail screen opens.
     */
    public interface ViewStateCallback{
        void hasData();
        void noHasData();
        void onItemClick(Route route,boolean hasroute);
    }

}
