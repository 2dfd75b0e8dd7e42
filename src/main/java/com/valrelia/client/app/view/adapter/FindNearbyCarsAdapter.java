/*
 * Binds a list of nearby drivers to rows of item_nearby_cars_layout for a ListView. Rows show the
 * name, car brand and model, plate, seats left and route. The adapter keeps no copy: callers
 * change rows through the list that getRouteDriverList returns, and getView reads it directly. A
 * ViewHolder stored in each row's tag caches the five TextViews, so recycled rows skip
 * findViewById.
 */
package com.valrelia.client.app.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valrelia.client.app.R;
import com.valrelia.client.app.beans.route.RouteDriver;

import java.util.ArrayList;
import java.util.List;

/**
 * 附近车辆列表
 */
public class FindNearbyCarsAdapter extends BaseAdapter {

    private Context context;
    private List<RouteDriver> routeDriverList = new ArrayList<RouteDriver>();

    public FindNearbyCarsAdapter(Context context) {
        this.context = context;
    }

    public List<RouteDriver> getRouteDriverList() {
        return routeDriverList;
    }

    @Override
    public int getCount() {
        return routeDriverList.size();
    }

    @Override
    public RouteDriver getItem(int position) {
        return routeDriverList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow a driver when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflation and lookups happen only when no recycled row is offered.
        if (convertView == null) {
            // Passing parent with false applies the parent's layout params without attaching the
            // row.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_nearby_cars_layout, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.tx_name);
            holder.carType = (TextView) convertView.findViewById(R.id.tx_cartype);
            holder.carNum = (TextView) convertView.findViewById(R.id.tx_carnum);
            holder.seat = (TextView) convertView.findViewById(R.id.tx_seat);
            holder.route = (TextView) convertView.findViewById(R.id.tv_takeRoute);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        RouteDriver driver = routeDriverList.get(position);
        holder.name.setText(driver.getName());
        // Brand and model are joined with a full-width dash.
        holder.carType.setText(driver.getBrandName() + "－" + driver.getModelName());
        holder.carNum.setText(driver.getPlateNumber());
        // The seat count follows a fixed Chinese label prefix.
        holder.seat.setText("余座" + driver.getLeftNumber());
        // The route runs from the start station name to the end station name.
        holder.route.setText(driver.getBstationName() + " - " + driver.getEstationName());
        return convertView;
    }

    static class ViewHolder {
        TextView name, carType, carNum, seat, route;
    }
}
