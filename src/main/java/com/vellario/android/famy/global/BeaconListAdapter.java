/*
 * Renders each BeaconInfo row as a check icon, a "name : serial" label and a progress gage, and
 * opens the safety-zone settings popup for that beacon when its button is tapped. The adapter
 * passes the caller's list to ArrayAdapter and keeps the same reference in items, so rows follow
 * changes to that list after notifyDataSetChanged.
 */
package com.vellario.android.famy.global;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

class BeaconListAdapter extends ArrayAdapter<BeaconInfo> {

    Context context;
    int layoutResId;
    ArrayList<BeaconInfo> items;
    int selectedPosition = -1;

    public BeaconListAdapter(Context ctx, int layoutResourceId, ArrayList<BeaconInfo> data) {
        super(ctx, layoutResourceId, data);

        this.context = ctx;
        this.items = data;
        this.layoutResId = layoutResourceId;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View listView = convertView;

        // Only inflate when no recycled row is given; a recycled row keeps its old icon, text and
        // progress, so each branch below must set all three.
        if(listView == null)
        {
            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            listView = inflater.inflate(layoutResId, null);
        }

        final ImageView selectedIcon = listView.findViewById(R.id.menu_selected);

        final TextView txt_sn = listView.findViewById(R.id.txt_beacon_sn);
        final TextView btn_safety_zone = listView.findViewById(R.id.btn_safety_zone);
        final ProgressBar gage = listView.findViewById(R.id.progressBar);

        int tmp_gage = 0;

        gage.setVisibility(View.VISIBLE);

        String txtBeaconInfo = "";

        // A connectCount above the default 1 counts as connected: the gage is converted with range
        // 100 and shown as a percent, e.g. "Tag : 1234 (80%)".
        if(items.get(position).connectCount > 1){

            tmp_gage = BleUtils.getBleGagePerRange(items.get(position).gage, 100);
            selectedIcon.setImageResource(R.drawable.check_btn_on);

            txtBeaconInfo = items.get(position).deviceName + " : " + items.get(position).deviceSn + " (" + tmp_gage + "%)";
            gage.setProgress(tmp_gage);
        }
        else {

            // The progress is zeroed here so a recycled row does not keep another beacon's level.
            selectedIcon.setImageResource(R.drawable.check_btn_off);
            txtBeaconInfo = items.get(position).deviceName + " : " + items.get(position).deviceSn;
            gage.setProgress(0);
        }
        // Applies after either branch, e.g. "Tag : 1234 (SOS)".
        if(items.get(position).sosFlag == 1){
            txtBeaconInfo = txtBeaconInfo + " (SOS)";
        }
        txt_sn.setText(txtBeaconInfo);

        btn_safety_zone.setClickable(true);
        // The listener is replaced on every getView, so a recycled button always opens the popup
        // for the row's current position.
        btn_safety_zone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                /* 선택한 비콘의 안심구역 설정 팝업 출력 */
                PopupDialogs.displayPopupBleSafeZoneSetting(context, items.get(position).zoneSn, items.get(position).groupSn, items.get(position).deviceName, UserSession.getName(context));
            }
        });

        return listView;
    }
}
