/*
 * Shows one VIP tab. newInstance stores the tab data and source place on a new fragment, and
 * onCreateView inflates the layout, attaches a VipCenterPrivilegeAdapter to a vertical list and
 * fills it through updatePrivileges. A text link opens the member agreement page in
 * SimpleH5Activity.
 */
package cn.galvivo.modules.vip_center;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import cn.galvivo.R;
import cn.galvivo.evvivo.ui.MyLinearLayoutManager;
import cn.galvivo.modules.main.ui.activity.SimpleH5Activity;
import cn.galvivo.modules.main.ui.fragment.BaseFragment;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.config.WebUrls;

@SensorsDataFragmentTitle(title = "会员权益")
public class NewVipCenterFragment extends BaseFragment {

    public String sourcePlace;
    public NewVipCenterData.VipTabs tabData;
    public RecyclerView privilegeList;
    public VipCenterPrivilegeAdapter privilegeAdapter;

    /**
     * Fields are set directly on the instance, not through fragment arguments.
     */
    public static NewVipCenterFragment newInstance(NewVipCenterData.VipTabs tabData, String sourcePlace) {
        NewVipCenterFragment fragment = new NewVipCenterFragment();
        fragment.tabData = tabData;
        fragment.sourcePlace = sourcePlace;
        return fragment;
    }

    /**
     * Needs privilegeAdapter, so it only works after onCreateView has created it; without tabData
     * the list stays empty.
     */
    public final void updatePrivileges() {
        if (tabData != null) {
            privilegeAdapter.setPrivilegeList(tabData.list);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_vip_center, container, false);
        privilegeList = (RecyclerView) view.findViewById(R.id.privilege_list);

        TextView learnProtocolTextView = (TextView) view.findViewById(R.id.learn_protocol_text_view);
        learnProtocolTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Uses the fixed agreement url from WebUrls, not the help_url from the response.
                SimpleH5Activity.showActivity(getContext(), WebUrls.memberAgreementUrl);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        privilegeAdapter = new VipCenterPrivilegeAdapter(getActivity());
        privilegeList.setAdapter(privilegeAdapter);
        MyLinearLayoutManager layoutManager = new MyLinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        privilegeList.setLayoutManager(layoutManager);

        // Runs after the adapter and layout manager are attached, so the list is filled as soon as
        // the view exists.
        updatePrivileges();

        return view;
    }
}
