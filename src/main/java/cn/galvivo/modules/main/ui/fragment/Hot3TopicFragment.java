/*
 * Shows a two-column grid of topic banner items. They are read from a JSON string in the "param"
 * argument, parsed into ParamBean, and its banner list and type are handed to
 * MainHot3TopicItemAdapter. When the argument is missing or parses to null, the adapter still gets
 * built, with a null list and type.
 */
package cn.galvivo.modules.main.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.galvivo.R;
import cn.galvivo.modules.main.model.bean.MainHot3Bean;
import cn.galvivo.modules.main.ui.adapter.MainHot3TopicItemAdapter;
import cn.galvivo.util.LogUtil;

import json.JsonUtil;

import java.util.List;

public class Hot3TopicFragment extends BaseFragment {
    /**
     * Stays null without arguments or when the param string yields no bean.
     */
    public List<MainHot3Bean.ItemsBean.TargetBean.TopicBannerDataBean> bannerDataBeans;
    public RecyclerView recyclerView;
    public Context context;
    public MainHot3TopicItemAdapter adapter;
    public String type;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View myView = inflater.inflate(R.layout.fragment_hot3_topic, container, false);
        recyclerView = myView.findViewById(R.id.recyclerView);
        context = getContext();

        if (getArguments() != null) {
            // A missing "param" key defaults to an empty string, and a null result from parsing is
            // checked before use.
            ParamBean bean = JsonUtil.fromJson(getArguments()
                    .getString("param", ""), ParamBean.class);
            if (bean != null) {
                bannerDataBeans = bean.getBannerDataBeans();
                type = bean.getType();
                if (bannerDataBeans != null)
                    LogUtil.debug("Hot3TopicFragment---", "mData = "
                            + bannerDataBeans + " mData.size() = " + bannerDataBeans.size());
            }
        }

        adapter = new MainHot3TopicItemAdapter(context, bannerDataBeans, type);
        // Span count 2 lays the banners out two per row.
        recyclerView.setLayoutManager(new GridLayoutManager(recyclerView.getContext(), 2));
        recyclerView.setAdapter(adapter);
        return myView;
    }

    /**
     * Holder filled by JsonUtil.fromJson from the param string; it carries the banner list and the
     * type passed on to the adapter.
     */
    public static class ParamBean {
        private List<MainHot3Bean.ItemsBean.TargetBean.TopicBannerDataBean> bannerDataBeans;

        private String type;

        public List<MainHot3Bean.ItemsBean.TargetBean.TopicBannerDataBean> getBannerDataBeans() {
            return bannerDataBeans;
        }

        public String getType() {
            return type;
        }

        public void setBannerDataBeans(List<MainHot3Bean.ItemsBean.TargetBean.TopicBannerDataBean> bannerDataBeans) {
            this.bannerDataBeans = bannerDataBeans;
        }

        public void setType(String type) {
            this.type = type;
        }
    }
}
