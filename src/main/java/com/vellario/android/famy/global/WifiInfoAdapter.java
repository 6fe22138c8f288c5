/*
 * Renders each WifiInfo as one text line of its name, BSSID, channel and level, plus a progress
 * bar filled from the level.
 */
package com.vellario.android.famy.global;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

class WifiInfoAdapter extends ArrayAdapter<WifiInfo> {

    Context context;
    int layoutResId;
    ArrayList<WifiInfo> items;

    public WifiInfoAdapter(Context ctx, int layoutResourceId, ArrayList<WifiInfo> data) {
        super(ctx, layoutResourceId, data);

        this.context = ctx;
        this.items = data;
        this.layoutResId = layoutResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View wifiView = convertView;

        if(wifiView == null)
        {
            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            wifiView = inflater.inflate(layoutResId, null);
        }

        /* WIFI 항목 */
        TextView txt_wifi_info = wifiView.findViewById(R.id.txt_wifi_info);
        // E.g. ssid "home", channel 6, level 3 reads "home(<bssid>/6/3)".
        String wifi_info = items.get(position).ssid + "(" + items.get(position).bssid + "/" + items.get(position).channel + "/" + items.get(position).level + ")";
        txt_wifi_info.setText(wifi_info);

        /* WIFI 신호강도 */
        ProgressBar progress = wifiView.findViewById(R.id.progressBar);
        // The bar is set to level + 1, so level 0 still shows 1; the bar's maximum comes from the
        // layout.
        progress.setProgress(items.get(position).level + 1);

        return wifiView;
    }
}
