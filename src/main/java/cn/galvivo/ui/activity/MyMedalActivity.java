package cn.galvivo.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import api.ApiClient;
import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.modules.main.model.bean.Medals;
import cn.galvivo.modules.main.ui.views.MedalHeaderView;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.ui.view.TopBar;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The user's medals, opened from the level dialog's detail button and the "level" route. Under its
 * title bar it shows the medal head MedalHeaderView (the help line, the three medals on show, the
 * active count and the progress bar), loaded from GET /v1/user/my_medals.
 */
public class MyMedalActivity extends BaseActivity {

    public MedalHeaderView headerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_page);
        ((TopBar) findViewById(R.id.page_top_bar)).setTitle(getString(R.string.main_page_medal));
        headerView = new MedalHeaderView(this);
        ((LinearLayout) findViewById(R.id.page_top_bar).getParent()).addView(headerView);
        ApiClient.getInstance().getApiService().getMyMedals().enqueue(new Callback<BaseResponse<Medals>>() {
            @Override
            public void onResponse(Call<BaseResponse<Medals>> call, Response<BaseResponse<Medals>> response) {
                if (response.body() != null && response.body().data != null && !isFinishing()) {
                    show(response.body().data);
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<Medals>> call, Throwable t) {
            }
        });
    }

    /** The head places its marks by the progress bar's width, so it is bound once the bar is laid out. */
    public void show(final Medals medals) {
        if (headerView.progressBar.getWidth() > 0) {
            headerView.bindMedals(medals);
            return;
        }
        headerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                v.removeOnLayoutChangeListener(this);
                headerView.bindMedals(medals);
            }
        });
    }
}
