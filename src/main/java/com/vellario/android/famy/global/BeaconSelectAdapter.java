/*
 * Renders beacons for selection in BleDeviceInvite: each row shows its serial with the SOS state
 * and a gage. Tapping a row stores its index in the static BleDeviceInvite.selectedPosition and
 * refreshes BleDeviceInvite.beaconAdapter, so the redraw checks only that row. While
 * BleDeviceInvite.isSelectLocked is set, taps are ignored and every row shows unchecked.
 */
package com.vellario.android.famy.global;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

class BeaconSelectAdapter extends ArrayAdapter<BeaconInfo> {

    Context context;
    int layoutResId;
    ArrayList<BeaconInfo> items;
    int selectedPosition = -1;

    public BeaconSelectAdapter(Context ctx, int layoutResourceId, ArrayList<BeaconInfo> data) {
        super(ctx, layoutResourceId, data);

        this.context = ctx;
        this.items = data;
        this.layoutResId = layoutResourceId;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View listView = convertView;

        if(listView == null)
        {
            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            listView = inflater.inflate(layoutResId, null);
        }

        final ImageView selectedIcon = listView.findViewById(R.id.menu_selected);
        LinearLayout linear_list = listView.findViewById(R.id.select_list);

        final TextView txt_sn = listView.findViewById(R.id.txt_beacon_sn);
        final ProgressBar gage = listView.findViewById(R.id.progressBar);

        // The checked state comes from shared static state, not from the row, so it must be
        // redrawn after selectedPosition changes.
        if(BleDeviceInvite.selectedPosition == position && !BleDeviceInvite.isSelectLocked) {
            selectedIcon.setImageResource(R.drawable.check_btn_on);
        }
        else{
            selectedIcon.setImageResource(R.drawable.check_btn_off);
        }

        int tmp_gage = 0;

        gage.setVisibility(View.VISIBLE);
        // Unlike BeaconListAdapter, the gage is always filled here whatever the connect count.
        tmp_gage = BleUtils.getBleGagePerRange(items.get(position).gage, 100);
        gage.setProgress(tmp_gage);

        /* SOS 기능 여부에 따라서 표시를 달리함 */
        String sosFlagVal = "OFF";
        if(items.get(position).sosFlag == 1){
            sosFlagVal = "ON";

        }
        // E.g. serial 1234 with sosFlag 1 reads "1234 (SOS:ON)"; any other flag value reads OFF.
        txt_sn.setText(items.get(position).deviceSn + " (SOS:" +sosFlagVal +")");

        linear_list.setClickable(true);
        linear_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(!BleDeviceInvite.isSelectLocked) {

                    // This icon is shown at once, but the refresh below redraws the row through
                    // getView, which sets check_btn_on.
                    selectedIcon.setImageResource(R.drawable.btn_select_check);

                    BleDeviceInvite.selectedPosition = position;
                    // Goes through BleDeviceInvite's static adapter, which must be set before any
                    // row is tapped.
                    BleDeviceInvite.beaconAdapter.notifyDataSetChanged();
                }
            }
        });

        return listView;
    }
}
