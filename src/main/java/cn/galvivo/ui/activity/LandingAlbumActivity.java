package cn.galvivo.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Collections;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.modules.album_new.model.bean.PreTemplateListResponse;
import cn.galvivo.modules.main.model.bean.LandingAlbumBean;
import cn.galvivo.ui.adapter.LandingAlbumAdapter;
import cn.galvivo.ui.view.CardView.CardViewPage;
import io.reactivex.observers.DisposableObserver;
import json.JsonUtil;
import templates.TemplateRepository;

/**
 * 落地页-热门影集: the landing guide a new user sees after signing in when the "landing_page"
 * setting is 1 (2 is LandingMusicActivity). The sign-in screens start it for result 100 and go on
 * to the main screen when it returns. isLandingAlbumShowing says a landing guide is up: album
 * screens check it, template screens clear it, LandingMusicActivity sets it too. Its pages are the
 * landing page's albums (the template table of source landing_page, TemplateRepository) as
 * LandingAlbumAdapter fills them: a card with the album's video, the first playing, one mute state
 * for all; the number of the page shown above them; the close button ends the guide.
 */
public class LandingAlbumActivity extends BaseActivity implements View.OnClickListener {
    public static boolean isLandingAlbumShowing;

    public CardViewPage viewPager;
    public TextView indexText;
    public LandingAlbumAdapter adapter;
    private DisposableObserver<PreTemplateListResponse> loading;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing_album);
        findViewById(R.id.btn_close).setOnClickListener(this);
        viewPager = findViewById(R.id.view_pager);
        indexText = findViewById(R.id.tv_index);
        isLandingAlbumShowing = true;
        loading = new TemplateRepository().fetchDefaultTemplates().subscribeWith(new DisposableObserver<PreTemplateListResponse>() {
            @Override
            public void onNext(PreTemplateListResponse response) {
                LandingAlbumBean albums = JsonUtil.fromJson(JsonUtil.toJson(response), LandingAlbumBean.class);
                if (albums != null && albums.list != null && !albums.list.isEmpty()) {
                    showAlbums(albums);
                }
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        });
    }

    public final void showAlbums(LandingAlbumBean albums) {
        adapter = new LandingAlbumAdapter();
        adapter.context = this;
        adapter.beans = albums.list;
        int count = albums.list.size();
        adapter.cardViews = new ArrayList<>(Collections.nCopies(count, null));
        adapter.players = new ArrayList<>(Collections.nCopies(count, null));
        adapter.muteIcons = new ArrayList<>(Collections.nCopies(count, null));
        adapter.muteTexts = new ArrayList<>(Collections.nCopies(count, null));
        adapter.canPlay = true;
        adapter.muteState = albums.list.get(0).getVideo().getMute();
        adapter.viewPager = viewPager;
        adapter.indexText = indexText;
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                indexText.setText(String.valueOf(position + 1));
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_close) {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        loading.dispose();
        super.onDestroy();
    }
}
