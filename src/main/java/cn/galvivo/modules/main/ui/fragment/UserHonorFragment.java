/*
 * Fetches one user's honor summary through a Retrofit call and fills the page with it: score,
 * level and province, plus cards for honors, medals and titles. onCreateView looks up every view
 * and attaches horizontal adapters to the two lists before it calls loadHonorInfo. By the time the
 * response arrives, refreshUi can therefore fill them. A card is shown only when its list is
 * non-empty. Titles become image tags sized from each image's aspect ratio. The two link areas
 * jump to routes carried in the response.
 */
package cn.galvivo.modules.main.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analytics2.StatUtil;

import api.ApiClient;

import app.util2.ImageLoader;

import cn.galvivo.R;
import cn.galvivo.bean.UserDetailHonorInfo;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.ui.adapter.UserDetailHonorTabHonorAdapter;
import cn.galvivo.ui.adapter.UserDetailHonourTabMedalAdapter;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.ui.view.AutoLinefeedLayout;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;

import com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Supplies the page title that the Sensors Data analytics SDK records for this fragment.
 */
@SensorsDataFragmentTitle(title = "\u8363\u8a89")
public class UserHonorFragment extends BaseFragment {

    public String logTag = "UserHonourFragment----";

    /**
     * Read from the "userid" argument in onCreate. It is sent to the API as a string and also
     * passed to the medal adapter.
     */
    public int userId;

    public TextView honorCountView;
    public TextView medalCountView;
    public TextView scoreView;
    public TextView levelView;
    public TextView provinceView;
    public TextView titleCountView;

    public LinearLayout moreLayout;
    public LinearLayout titleLayout;
    public RecyclerView honorRecycler;
    public RecyclerView medalRecycler;

    /**
     * Receives one ImageView per honor title, created in refreshUi.
     */
    public AutoLinefeedLayout titleFlowLayout;

    public CardView honorCard;
    public CardView medalCard;
    public CardView titleCard;

    public UserDetailHonorTabHonorAdapter honorAdapter;
    public UserDetailHonourTabMedalAdapter medalAdapter;

    /**
     * Hidden by refreshUi when there are no titles to show.
     */
    public View honorTitleView;

    /**
     * Stores the id under "userid", the key onCreate reads back.
     */
    public static UserHonorFragment newInstance(int userId) {
        Bundle args = new Bundle();
        args.putInt("userid", userId);
        UserHonorFragment fragment = new UserHonorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            userId = getArguments().getInt("userid");
        }
    }


    /**
     * Sends the request asynchronously; the view is updated only from the response callback,
     * through refreshUi.
     */
    public final void loadHonorInfo() {
        ApiClient.getInstance().getApi()
                .getUserHonorCount(userId + "", true)
                .enqueue(new Callback<BaseResponse<UserDetailHonorInfo>>() {
                    @Override
                    public void onResponse(Call<BaseResponse<UserDetailHonorInfo>> apiCall, Response<BaseResponse<UserDetailHonorInfo>> response) {
                        LogUtil.log(logTag, "onResponse : " + response.body());
                        // Retrofit gives a null body for unsuccessful HTTP responses, and in that
                        // case the page is simply left unchanged.
                        if (response.body() == null) {
                            return;
                        }
                        // A body whose state is not 200 produces a toast containing that code and
                        // no UI update.
                        if (response.body().state != 200) {
                            ToastUtils2.showShortToast("\u8bf7\u6c42\u5f02\u5e38 code " + response.body().state);
                            return;
                        }
                        // On state 200 the payload's data object drives the whole refresh.
                        UserHonorFragment.this.refreshUi(response.body().data);
                    }

                    @Override
                    public void onFailure(Call<BaseResponse<UserDetailHonorInfo>> apiCall, Throwable t) {
                        // A network failure is only logged; the views keep their initial layout.
                        LogUtil.log(logTag, "onFailure : " + t.getMessage());
                    }
                });
    }

    /**
     * Fills every field from one response. The click listeners capture info, so the jumps use the
     * routes from the latest response.
     */
    public final void refreshUi(final UserDetailHonorInfo info) {
        LogUtil.log(logTag, "refreshUi : " + info.toString());
        // Concatenating with "" turns the numeric and name fields into text for the TextViews.
        scoreView.setText(info.honor_score + "");
        levelView.setText(info.honor_level_name + "");
        // A null or empty province is replaced by placeholder text.
        if (TextUtils.isEmpty(info.province)) {
            provinceView.setText("\u6682\u65e0");
        } else {
            provinceView.setText(info.province + "");
        }

        // 荣誉,勋章,称号
        if (ValidationUtils.isCollectionNotEmpty(info.honours)) {
            // The bracketed number comes from honours_count, not from the list length; for
            // example, a count of 12 shows as (12).
            honorCard.setVisibility(View.VISIBLE);
            honorCountView.setText("(" + info.honours_count + ")");
            honorAdapter.setHonours(info.honours);
            // An exposure event is tracked every time the honours card is filled.
            StatUtil.trackKeyValueEvent("promotion2_home_creation_honor_exp");
        } else {
            honorCard.setVisibility(View.GONE);
        }
        // Medals follow the same rule: the card is shown with its server count only when the list
        // has entries.
        if (ValidationUtils.isCollectionNotEmpty(info.medals)) {
            medalCard.setVisibility(View.VISIBLE);
            medalCountView.setText("(" + info.medals_count + ")");
            medalAdapter.setMedals(info.medals);
        } else {
            medalCard.setVisibility(View.GONE);
        }
        // Titles also need a context, because the tag ImageViews are built from it.
        if (ValidationUtils.isCollectionNotEmpty(info.honor_title_dtos) && getContext() != null) {
            titleCard.setVisibility(View.VISIBLE);
            titleCountView.setText("(" + info.honor_title_count + ")");

            for (int i = 0; i < info.honor_title_dtos.size(); i++) {
                UserDetailHonorInfo.Dtos dto = info.honor_title_dtos.get(i);

                // Multiplying by 1.0 forces floating-point division, so a 90x30 image gives 3.0
                // rather than an integer result.
                double scale = dto.width * 1.0 / dto.height;
                // Every tag is 26dp tall (15 + 11), converted to pixels.
                int tagHeight = AppUtil.dp2px(15 + 11);
                // Width is the height times the ratio rounded to the nearest whole number: a
                // 100x30 image gives 3.33, which rounds to 3, so the tag is three heights wide.
                // Math.rint rounds ties to the even number, so 2.5 becomes 2.
                int tagWdith = (int) (tagHeight * Math.rint(scale));

                ImageView view = new ImageView(getContext());
                view.setLayoutParams(new LinearLayout.LayoutParams(tagWdith, tagHeight));

                // The default drawable stands in for the title image until it loads, or if it
                // fails to load.
                ImageLoader.loadImageWithDefaults(getContext(), dto.url, R.drawable.default_img, view);
                // Tags are appended to the flow layout in list order.
                titleFlowLayout.addView(view);
            }
        } else {
            // With no titles, or no context, the honor_title view is hidden.
            honorTitleView.setVisibility(View.GONE);
        }
        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the title route from the response through the shared jump handler.
                UnifyJumpHandler.INS.jump(getActivity(), info.honor_title_route, false);
            }
        });
        moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is tracked before the jump to the honour route.
                StatUtil.trackKeyValueEvent("promotion2_home_creation_honor_more_click");
                UnifyJumpHandler.INS.jump(getActivity(), info.honour_route, false);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_honour, container, false);

        titleFlowLayout = view.findViewById(R.id.title_flow_layout);

        honorCard = view.findViewById(R.id.honor_card);
        medalCard = view.findViewById(R.id.medal_card);
        titleCard = view.findViewById(R.id.title_card);
        honorCountView = view.findViewById(R.id.tv_honor_count);
        medalCountView = view.findViewById(R.id.tv_medal_count);
        titleCountView = view.findViewById(R.id.tv_title_count);
        scoreView = view.findViewById(R.id.tv_score);
        levelView = view.findViewById(R.id.tv_level);
        provinceView = view.findViewById(R.id.tv_area);
        moreLayout = view.findViewById(R.id.ll_more);
        titleLayout = view.findViewById(R.id.title_layout);

        honorTitleView = view.findViewById(R.id.honor_title);

        honorRecycler = view.findViewById(R.id.rv_honor);
        honorAdapter = new UserDetailHonorTabHonorAdapter(getActivity());

        // Both lists scroll horizontally, each with its own layout manager.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        honorRecycler.setLayoutManager(layoutManager);
        honorRecycler.setAdapter(honorAdapter);

        medalRecycler = view.findViewById(R.id.rv_medal);
        medalAdapter = new UserDetailHonourTabMedalAdapter(getActivity());
        // The medal adapter receives the profile's user id along with the list.
        medalAdapter.setUserId(userId);
        LinearLayoutManager medalLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        medalRecycler.setLayoutManager(medalLayoutManager);
        medalRecycler.setAdapter(medalAdapter);

        // The request starts only after every view and adapter above exists, because refreshUi
        // uses them directly.
        loadHonorInfo();

        return view;
    }
}
