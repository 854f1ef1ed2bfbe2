/*
 * Shows one event: a header with its logo and scene count, a strip of tabs, and a grid of the
 * selected tab's materials with a footer that pages in more. onCreate reads the event from the
 * local database by the "id" extra, then loadEvent fetches it from the server on a new thread,
 * stores it through EventDao and applies its state on the main thread. Each of the five tabs keeps
 * its own list on the Event, and refreshMaterials copies the selected one into the shared
 * materials list that the inner adapter draws. Binding the footer calls loadMoreMaterials, which
 * queues one page request per tab on a single-thread executor and appends the result on the main
 * thread. Results from the material detail screen and from the login and join flows come back
 * through onActivityResult, keyed by request code.
 */
package cn.galvivo.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvivo.BaseActivity;
import cn.galvivo.MyApplication;
import cn.galvivo.R;
import cn.galvivo.handler.LoginChecker;
import cn.galvivo.handler.MaterialRequests;
import cn.galvivo.helper.ImageLoader2;
import cn.galvivo.ormlite.TimeFormatter;
import cn.galvivo.ormlite.dao.EventDao;
import cn.galvivo.ormlite.dao.MaterialDao;
import cn.galvivo.ormlite.model.Event;
import cn.galvivo.ormlite.model.Material;
import cn.galvivo.ui.activity.hanlder.EventOpener;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ToastUtil;
import cn.galvivo.util.UserUtil;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.tonicartos.widget.stickygridheaders.c;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The activity is its own click listener for the back buttons, the join action and the tabs built
 * in bindTabHeader, and its own grid item listener.
 */
public class EventDetailActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * The event being shown; replaced as a whole when loadEvent succeeds. Its five scene lists are
     * the per-tab caches that loadMoreMaterials appends to.
     */
    private Event event;
    /**
     * Index of the shown tab, 0 to 4: timeline, point, like, reference, mine, matching the getters
     * chosen in refreshMaterials and loadMoreMaterials.
     */
    private int selectedTab;
    /**
     * The list the grid draws. It holds the same Material objects as the selected tab's list on
     * event, so a change made to an entry through one is seen through the other.
     */
    private List<Material> materials;
    private MaterialGridAdapter adapter;
    /**
     * Set true when a page request for a tab is queued and false when its result is posted back,
     * so loadMoreMaterials skips a tab whose request is still running.
     */
    private SparseBooleanArray tabLoaded = new SparseBooleanArray(5); // each tab has a value
    /**
     * True once a page for that tab came back with fewer than 8 items; refreshMaterials then hides
     * the footer so no further page is asked for. loadEvent clears it.
     */
    private SparseBooleanArray tabExhausted = new SparseBooleanArray(5); // each tab has a value

    private View actionView;

    private TextView actionText;
    /**
     * One thread, so page requests run one at a time in the order they were queued.
     */
    private Executor loadExecutor = Executors.newSingleThreadExecutor();
    /**
     * Created with the activity on the main thread, so runnables posted to it run there and may
     * touch views and lists.
     */
    final Handler mainHandler = new Handler();

    private StickyGridHeadersGridView gridView;
    private Dialog progressDialog;

    /**
     * Height given to the logo header's image area: screen width scaled by 480/852, less 2. For a
     * width of 1080, 1080 * 480 / 852 is 608 in integer division, giving 606. onScroll uses the
     * same value to time the title bar fade.
     */
    private int logoHeight = MyApplication.getScreenRect().width() * 480 / 852 - 2;
    /**
     * 60 dp in pixels, taken off logoHeight in onScroll so the fade starts that much earlier.
     */
    private int headerOffset = AppUtil.dp2px(60.0F);
    private View titleBar;
    private TextView titleText;
    /**
     * The material last opened in the detail screen, kept so its grid cell can be rebound when
     * that screen returns.
     */
    private Material selectedMaterial;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_detail);

        actionView = findViewById(R.id.event_join_action);
        actionView.setOnClickListener(this);
        actionText = (TextView) findViewById(R.id.event_join_text);

        findViewById(R.id.back_button).setOnClickListener(this);
        findViewById(R.id.back_icon).setOnClickListener(this);

        titleBar = findViewById(R.id.title_bar);
        // Starts fully transparent; onScroll raises its alpha as the logo header scrolls away.
        titleBar.setAlpha(0f);
        titleText = (TextView) findViewById(R.id.title_text);
        materials = new ArrayList<Material>();
        gridView = (StickyGridHeadersGridView) findViewById(R.id.materials_grid_view);
        gridView.setHeadersIgnorePadding(true);
        gridView.setChangeHeaderAlphaWhenScrol(false);
        gridView.setHeaderBeyondBounds(true);
        gridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        ((ViewGroup) gridView.getParent()).setClipChildren(false);
        adapter = new MaterialGridAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        // The adapter also listens to scrolling, to fade the title bar in onScroll.
        gridView.setOnScrollListener(adapter);
        int id = getIntent().getIntExtra("id", 0);
        // The stored copy lets the screen show something before the network answers. With no
        // stored row, a blank Event holding only the server id is enough for syncEvent to fetch
        // it.
        event = EventDao.getInstance().find(id);
        if (event == null) {
            event = new Event();
            event.setIdInServer(id);
        }

        // applyEventState may still change this once the event's state is known.
        selectedTab = getIntent().getIntExtra("select_index", 0);

        titleText.setText(event.getName());

        loadEvent();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only an intent carrying a "scene" material switches to the mine tab and reloads the
        // event; the material itself is not used further here.
        Material video = (Material) intent.getSerializableExtra("scene");
        if (video != null) {
            selectedTab = 4;
            loadEvent();
        }
    }

    @Override
    protected void onDestroy() {
        ((ExecutorService) loadExecutor).shutdown();
        super.onDestroy();
    }

    /**
     * Shows a progress dialog and syncs the event off the main thread. On success the fetched
     * event replaces the current one and applyEventState redraws from it.
     */
    private void loadEvent() {
        // Forget which tabs ran out of pages, since the reloaded event may have more.
        tabExhausted.clear();

        // Each call shows a fresh dialog. The local copy below is the one the posted runnable
        // dismisses, even if a later load has since replaced progressDialog.
        progressDialog = AppUtil.getProgressDialog(this, MyApplication.getResString(R.string.loading));
        AppUtil.safeShow(progressDialog);
        final Dialog dialog = progressDialog;

        // Created here on the main thread, so the result runnable runs there and may touch views.
        final Handler handler = new Handler();
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // Network and database work runs on this new thread; syncEvent returns null on
                // failure.
                final Event event = EventDetailActivity.this.syncEvent();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        AppUtil.safeDismiss(dialog);
                        if (event != null) {
                            EventDetailActivity.this.event = event;
                            applyEventState();
                        } else {
                            ToastUtil.show(getBaseContext(), MyApplication.getResString(R.string.tip_network_load_failed));
                            // On failure the screen stays open only if the current event has a
                            // logo path, which bindLogoHeader needs before it fills the header;
                            // otherwise the activity closes.
                            if (EventDetailActivity.this.event.getLogoPath() == null) {
                                finish();
                            }
                        }
                    }
                });
            }
        });
        t.start();
    }

    /**
     * Runs on the worker thread started by loadEvent and returns the stored event, or null when
     * the fetch fails.
     */
    private Event syncEvent() {
        // sync event
        Event e = null;
        // A null answer means the fetch failed, and nothing is written to the database.
        e = MaterialRequests.fetchEvent(event.getIdInServer(), 0, 0, 0, 0, 0);
        if (e == null) {
            return null;
        }

        // The fetched event takes the local id so the DAO updates the existing row; with no local
        // id a new row is created.
        e.setId(event.getId());
        if (e.getId() == null) {
            EventDao.getInstance().create(e);
        } else {
            EventDao.getInstance().update(e);
        }

        return e;
    }

    /**
     * Sets the join action and the tab from the event's state, then redraws the grid.
     */
    private void applyEventState() {
        // State 2 shows the ended label in grey, removes the label's drawables and disables the
        // join action.
        if (event.getEventState().intValue() == 2) {
            actionText.setText(MyApplication.getResString(R.string.ended));
            actionText.setTextColor(Color.parseColor("#b4b4b4"));
            actionText.setCompoundDrawables(null, null, null, null);
            actionView.setEnabled(false);
        }
        // In state 2 bindTabHeader hides the timeline and point tabs, so a selected tab 0 or 1
        // moves to 2; tabs 2, 3 and 4 are kept.
        if (event.getEventState().intValue() == 2) {
            if (selectedTab != 2 && selectedTab != 3 && selectedTab != 4) {
                selectedTab = 2;
            }
        }

        // Pages are not fetched here; binding the footer fetches them later.
        refreshMaterials();
    }

    /**
     * Copies the selected tab's cached list into materials and sets the footer from tabExhausted.
     * A tab with no list yet gives an empty grid with the footer shown, and binding that footer
     * fetches its first page.
     */
    private void refreshMaterials() {
        List<Material> list = null;
        if (selectedTab == 0) {
            list = event.getScenesTimeline();
        } else if (selectedTab == 1) {
            list = event.getScenesPoint();
        } else if (selectedTab == 2) {
            list = event.getScenesLike();
        } else if (selectedTab == 3) {
            list = event.getScenesReference();
        } else if (selectedTab == 4) {
            list = event.getScenesMine();
        }
        materials.clear();
        if (list != null) {
            materials.addAll(list);
        }

        // SparseBooleanArray.get returns false for a tab never stored, so the footer shows unless
        // the tab was marked exhausted.
        Boolean b = tabExhausted.get(selectedTab);
        boolean hasFooter = b == null ? true : !b;
        adapter.setHasFooter(hasFooter);

        adapter.a();
    }

    @Override
    public void onClick(View v) {
        // Back returns RESULT_OK to the caller.
        if (v.getId() == R.id.back_button || v.getId() == R.id.back_icon) {
            setResult(RESULT_OK);
            finish();
        } else if (v == actionView) {
            onJoinClick();
        } else if (v.getId() == R.id.tab_timeline && !v.isSelected()) {
            selectTab(0);
        } else if (v.getId() == R.id.tab_point && !v.isSelected()) {
            selectTab(1);
        } else if (v.getId() == R.id.tab_like && !v.isSelected()) {
            selectTab(2);
        } else if (v.getId() == R.id.tab_reference && !v.isSelected()) {
            selectTab(3);
        } else if (v.getId() == R.id.tab_mine && !v.isSelected()) {
            // The mine tab needs a login; request 101 lets onActivityResult select it once login
            // succeeds.
            if (!LoginChecker.isLoggedIn()) {
                startLoginForResult(101);
            } else {
                selectTab(4);
            }
        }
    }

    /**
     * Shows only the cache through refreshMaterials; the footer fetches what is missing.
     */
    private void selectTab(int index) {
        selectedTab = index;
        refreshMaterials();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions outside the materials list are ignored.
        if (position >= 0 && position < this.materials.size()) {
            Material video = this.materials.get(position);
            selectedMaterial = video;
            Intent intent = new Intent(this, EventMaterialDetailActivity.class);
            intent.putExtra("material", video);
            // Request 1037 brings the material back, possibly changed or deleted, to
            // onActivityResult.
            startActivityForResult(intent, 1037);
        }
    }

    /**
     * Handles three request codes: 1037 from the material detail screen, 101 from the mine-tab
     * login and 102 from the join login. Results other than RESULT_OK do nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 1037) {
            if (resultCode == RESULT_OK) {
                // The detail screen returns the material and a delete flag.
                Material rm = (Material) intent.getSerializableExtra("material");
                boolean deleted = intent.getBooleanExtra("delete", false);
                if (deleted) {
                    // After removal from every tab's list, applyEventState rebuilds materials from
                    // the cache, so the grid drops the item.
                    removeMaterial(rm);
                    applyEventState();
                } else {
                    // Counts are copied into the matching entries in place. Since materials holds
                    // the same objects, the item stays where it is and only its cell needs
                    // rebinding.
                    updateMaterial(rm);
                    if (selectedMaterial != null) {
                        // bindMaterialView tags each cell with its Material, so the cell is found
                        // by that tag; a cell scrolled off screen is not found and is bound afresh
                        // when it returns.
                        final View view = gridView.findViewWithTag(selectedMaterial);
                        if (view != null) {
                            adapter.bindMaterialView(view, selectedMaterial);
                        }
                    }
                }
            }
        } else if (requestCode == 101) {
            if (resultCode == RESULT_OK) {
                selectTab(4);
            }
        } else if (requestCode == 102) {
            if (resultCode == RESULT_OK) {
                onJoinClick();
            }
        }
    }

    private void onJoinClick() {
        // Checks run in order: login first, then UserUtil.isAllowed, and only then does the event
        // page open.
        if (!LoginChecker.isLoggedIn()) {
            startLoginForResult(102);
            return;
        }
        if (!UserUtil.isAllowed()) {
            ToastUtil.show(this, MyApplication.getResString(R.string.please_wait_for_send_vcode));
            return;
        }
        openEventPage();
    }

    private void openEventPage() {
        EventOpener.open(this, event);
    }

    /**
     * The request code decides what onActivityResult does after login: 101 selects the mine tab,
     * 102 retries the join.
     */
    private void startLoginForResult(int requestCode) {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Queues one page request for the selected tab unless one for that tab is still running. It is
     * called each time the footer is bound, so the tabLoaded check keeps repeated binds from
     * sending duplicate requests.
     */
    private void loadMoreMaterials() {
        Boolean b = tabLoaded.get(selectedTab);
        if (b == null || !b) {
            final int tab = selectedTab;
            loadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // The tab is captured when the task is queued, so a result that arrives after the
                    // user switched tabs is stored in that tab's list but not shown in the grid.
                    int type = Integer.MAX_VALUE;
                    List<Material> list = null;
                    String minSeq = null;
                    if (tab == 0) {
                        type = 111;
                        if (event.getScenesTimeline() == null) {
                            event.setScenesTimeline(new ArrayList<Material>());
                        }
                        list = event.getScenesTimeline();
                    } else if (tab == 1) {
                        type = 112;
                        if (event.getScenesPoint() == null) {
                            event.setScenesPoint(new ArrayList<Material>());
                        }
                        list = event.getScenesPoint();
                    } else if (tab == 2) {
                        type = 113;
                        if (event.getScenesLike() == null) {
                            event.setScenesLike(new ArrayList<Material>());
                        }
                        list = event.getScenesLike();
                    } else if (tab == 3) {
                        type = 114;
                        if (event.getScenesReference() == null) {
                            event.setScenesReference(new ArrayList<Material>());
                        }
                        list = event.getScenesReference();
                    } else if (tab == 4) {
                        type = 115;
                        if (event.getScenesMine() == null) {
                            event.setScenesMine(new ArrayList<Material>());
                        }
                        list = event.getScenesMine();
                    }
                    if (type == Integer.MAX_VALUE) {
                        return;
                    }
                    // Paging continues from the seq of the last item already held for this tab; an
                    // empty list sends a null minSeq, which requests the first page. A tab without
                    // a list gets an empty one above, so the page has a place to be stored.
                    if (list != null && list.size() > 0) {
                        Material v = list.get(list.size() - 1);
                        minSeq = v.getSeq();
                    }
                    // Asks for up to 12 items after minSeq; a null result is handled like an empty
                    // page. New items are also saved through MaterialDao on this worker thread.
                    final List<Material> fetched = MaterialRequests.fetchMaterials(event.getIdInServer(), type, minSeq, 12);
                    if (fetched != null && fetched.size() > 0) {
                        MaterialDao.getInstance().create(fetched);
                    }
                    // Captured so the main-thread step appends to the same tab list that minSeq
                    // was read from.
                    final List<Material> target = list;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The cache is appended whether or not the tab is still shown, so
                            // switching back later shows these items.
                            if (fetched != null && fetched.size() > 0) {
                                target.addAll(fetched);
                            }
                            // Clears the in-flight mark so the next footer bind may request again.
                            tabLoaded.put(tab, false);
                            if (tab == selectedTab) {
                                boolean has = false;
                                if (fetched != null && fetched.size() > 0) {
                                    materials.addAll(fetched);
                                    // A page of at least 8 items keeps the footer. For example, 12
                                    // items keep it and another page follows; 5 items, or none,
                                    // mark the tab exhausted and hide the footer.
                                    has = fetched.size() >= 8;
                                }
                                tabExhausted.put(selectedTab, !has);
                                adapter.setHasFooter(has);
                                adapter.a();
                            }
                        }
                    });
                }
            });
            // Marked after queuing; the posted result can only clear it later, because both steps
            // run on the main thread.
            tabLoaded.put(selectedTab, true);
        }
    }


    /**
     * A material can sit in several tab lists, so each one is checked. The event's scene count
     * drops by one and is saved only when the removed material's audit state is 2.
     */
    private void removeMaterial(Material rm) {
        removeMaterialFrom(event.getScenesTimeline(), rm);
        removeMaterialFrom(event.getScenesPoint(), rm);
        removeMaterialFrom(event.getScenesLike(), rm);
        removeMaterialFrom(event.getScenesReference(), rm);
        removeMaterialFrom(event.getScenesMine(), rm);
        if (rm.getAuditState().intValue() == 2) {
            event.setScenesCount(event.getScenesCount() - 1);
            EventDao.getInstance().update(event);
        }
    }

    /**
     * Removes every entry whose material code matches. Matches are collected first and removed
     * afterwards, because removing from the list inside the for-each loop would throw
     * ConcurrentModificationException.
     */
    private void removeMaterialFrom(List<Material> list, Material rm) {
        if (list == null || rm == null) {
            return ;
        }
        List<Material> toDelete = new ArrayList<>();
        for (Material m : list) {
            if (m.getMaterialCode().equals(rm.getMaterialCode())) {
                toDelete.add(m);
            }
        }
        list.removeAll(toDelete);
    }

    /**
     * Applies the returned counts and audit state to every copy of the material across the five
     * lists; nothing is written to the database here.
     */
    private void updateMaterial(Material rm) {
        updateMaterialIn(event.getScenesTimeline(), rm);
        updateMaterialIn(event.getScenesPoint(), rm);
        updateMaterialIn(event.getScenesLike(), rm);
        updateMaterialIn(event.getScenesReference(), rm);
        updateMaterialIn(event.getScenesMine(), rm);
    }

    /**
     * Each entry whose material code equals rm's takes rm's play, like, favourite, reference and
     * comment counts and its audit state; a null list or material is skipped.
     */
    private void updateMaterialIn(List<Material> list, Material rm) {
        if (list == null || rm == null) {
            return ;
        }
        for (Material m : list) {
            if (m.getMaterialCode().equals(rm.getMaterialCode())) {
                m.setPlayCount(rm.getPlayCount());
                m.setLikeCount(rm.getLikeCount());
                m.setFavCount(rm.getFavCount());
                m.setReferenceCount(rm.getReferenceCount());
                m.setCommentCount(rm.getCommentCount());
                m.setAuditState(rm.getAuditState());
            }
        }
    }

    /**
     * Builds the grid's views from the activity's fields: the logo header, the tab header, the
     * material cells and an optional footer. It also fades the title bar as the grid scrolls.
     */
    private class MaterialGridAdapter extends c implements AbsListView.OnScrollListener {

        /**
         * Set by refreshMaterials and by each page result; when false, b leaves out the footer
         * index.
         */
        private boolean hasFooter = false;

        /**
         * Pixels of scroll over which the title bar goes from transparent to opaque.
         */
        private float scrollThreshold = 40;

        public void setHasFooter(boolean b) {
            this.hasFooter = b;
        }

        @Override
        public void a() {
            super.a();
        }

        @Override
        public int b() {
            // 3 when the footer is on and 2 otherwise; a(int, View, ViewGroup) maps index 2 to the
            // footer, so 2 leaves only the two headers.
            return hasFooter ? 3 : 2;
        }

        @Override
        public int a(int index) {
            if (index == 0) {
                return 0;
            } else if (index == 1) {
                return this.getCount();
            }
            return 0;
        }

        @Override
        public View a(int index, View view, ViewGroup parent) {
            if (index == 0) {
                return bindLogoHeader(view);
            } else if (index == 1) {
                return bindTabHeader(view);
            } else if (index == 2) {
                return bindFooter(view);
            }
            return null;
        }

        @Override
        public int getCount() {
            return materials.size();
        }

        @Override
        public Object getItem(int position) {
            return materials.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Material m = materials.get(position);
            return bindMaterialView(convertView, m);
        }

        /**
         * Fills a grid cell for m, inflating one when view is null; onActivityResult also calls it
         * to refresh a cell already on screen. The holder goes in the R.id.holder tag and the
         * material in the plain tag, which findViewWithTag relies on.
         */
        public View bindMaterialView(View view, Material m) {
            MaterialHolder holder = null;
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.layout_material_grid_item, null);
                holder = new MaterialHolder();
                holder.logoView = (ImageView) view.findViewById(R.id.logo_image_view);
                holder.userIconView = (ImageView) view.findViewById(R.id.user_icon_view);
                holder.nameText = (TextView) view.findViewById(R.id.name_text_view);
                holder.likeCountText = (TextView) view.findViewById(R.id.like_count_text_view);
                holder.timeText = (TextView) view.findViewById(R.id.time_text_view);
                view.setTag(R.id.holder, holder);
            } else {
                holder = (MaterialHolder) view.getTag(R.id.holder);
            }
            view.setTag(m);

            // An image loads only when its path differs from the one recorded in R.id.v_tag, so
            // rebinding the same material does not restart the load. The placeholder is set first
            // so a recycled cell does not keep the previous material's image.
            if (!m.getLogoPath().equals(holder.logoView.getTag(R.id.v_tag))) {
                holder.logoView.setImageResource(R.drawable.event_loading_bg);
                ImageLoader2.load(holder.logoView, m.getLogoPath(), m.getLogoEtag(), R.drawable.event_loading_bg, true);
                holder.logoView.setTag(R.id.v_tag, m.getLogoPath());
            }

            if (!m.getUserIcon().equals(holder.userIconView.getTag(R.id.v_tag))) {
                holder.userIconView.setImageResource(R.drawable.head_male);
                ImageLoader2.load(holder.userIconView, m.getUserIcon(), null, R.drawable.head_male, false);
                holder.userIconView.setTag(R.id.v_tag, m.getUserIcon());
            }

            holder.nameText.setText(m.getName());
            // Concatenating with an empty string passes text; a plain int given to setText would
            // be read as a string resource id.
            holder.likeCountText.setText("" + m.getLikeCount());

            String time = TimeFormatter.getMySringTime(m.getCreatedAt());
            holder.timeText.setText(time);

            return view;
        }

        private View bindLogoHeader(View view) {
            LogoHeaderHolder holder = null;
            // A view is reused only if it carries the logo_header tag, since the view passed in
            // may be the other header or the footer.
            if (view != null && "logo_header".equals(view.getTag())) {
                holder = (LogoHeaderHolder) view.getTag(R.id.holder);
            } else {
                view = getLayoutInflater().inflate(R.layout.layout_event_logo_header, null);
                view.setTag("logo_header");
                ((ViewGroup) view).setClipChildren(false);

                View v = view.findViewById(R.id.logo);
                ViewGroup.LayoutParams lp = v.getLayoutParams();
                // The same height onScroll uses for the title bar fade.
                lp.height = logoHeight;
                v.setLayoutParams(lp);

                holder = new LogoHeaderHolder();
                holder.logoView = (ImageView) view.findViewById(R.id.logo_image_view);
                holder.nameText = (TextView) view.findViewById(R.id.name_text_view);
                holder.infoText = (TextView) view.findViewById(R.id.info_text_view);
                holder.countText = (TextView) view.findViewById(R.id.count_text_view);

                // Name and info stay invisible; their texts are still set below, but only the
                // image and count show.
                holder.nameText.setVisibility(View.INVISIBLE);
                holder.infoText.setVisibility(View.INVISIBLE);

                view.setTag(R.id.holder, holder);
            }

            Event e = event;
            // Without a logo path none of the header's contents are set.
            if (e.getLogoPath() != null) {
                if (!e.getLogoPath().equals(holder.logoView.getTag(R.id.v_tag))) {
                    holder.logoView.setImageResource(R.drawable.event_logo_loading);
                    ImageLoader2.load(holder.logoView, e.getLogoPath(), e.getLogoEtag(), R.drawable.event_logo_loading, true);
                    holder.logoView.setTag(R.id.v_tag, e.getLogoPath());
                }

                holder.nameText.setText(e.getName());
                holder.infoText.setText(e.getInfo());
                holder.countText.setText(e.getScenesCount() + MyApplication.getResString(R.string.pieces_video));
            }

            return view;
        }

        private class LogoHeaderHolder {
            public ImageView logoView;
            public TextView nameText;
            public TextView infoText;
            public TextView countText;
        }

        /**
         * Same reuse rule as the logo header, keyed on the tab_header tag. Every tab sends its
         * clicks to the activity's onClick.
         */
        private View bindTabHeader(View view) {
            TabHeaderHolder holder = null;
            if (view != null && "tab_header".equals(view.getTag())) {
                holder = (TabHeaderHolder) view.getTag(R.id.holder);
            } else {
                view = getLayoutInflater().inflate(R.layout.layout_event_tab_header, null);
                view.setTag("tab_header");

                holder = new TabHeaderHolder();
                holder.timelineTab = (TextView) view.findViewById(R.id.tab_timeline);
                holder.pointTab = (TextView) view.findViewById(R.id.tab_point);
                holder.likeTab = (TextView) view.findViewById(R.id.tab_like);
                holder.referenceTab = (TextView) view.findViewById(R.id.tab_reference);
                holder.mineTab = (TextView) view.findViewById(R.id.tab_mine);
                holder.divider0 = view.findViewById(R.id.divider0);
                holder.divider1 = view.findViewById(R.id.divider1);
                holder.divider2 = view.findViewById(R.id.divider2);
                holder.divider3 = view.findViewById(R.id.divider3);

                holder.timelineTab.setOnClickListener(EventDetailActivity.this);
                holder.pointTab.setOnClickListener(EventDetailActivity.this);
                holder.likeTab.setOnClickListener(EventDetailActivity.this);
                holder.referenceTab.setOnClickListener(EventDetailActivity.this);
                holder.mineTab.setOnClickListener(EventDetailActivity.this);

                view.setTag(R.id.holder, holder);
            }

            // In state 2 the like, reference and mine tabs show; otherwise timeline, point and
            // mine. The mine tab's visibility is never changed here. A null state falls into the
            // else branch.
            if (event.getEventState() != null && event.getEventState().intValue() == 2) {
                holder.timelineTab.setVisibility(View.GONE);
                holder.pointTab.setVisibility(View.GONE);
                holder.likeTab.setVisibility(View.VISIBLE);
                holder.referenceTab.setVisibility(View.VISIBLE);
                holder.divider0.setVisibility(View.GONE);
                holder.divider1.setVisibility(View.GONE);
                holder.divider3.setVisibility(View.VISIBLE);
                holder.divider2.setVisibility(View.VISIBLE);
            } else {
                holder.timelineTab.setVisibility(View.VISIBLE);
                holder.pointTab.setVisibility(View.VISIBLE);
                holder.likeTab.setVisibility(View.GONE);
                holder.referenceTab.setVisibility(View.GONE);
                holder.divider0.setVisibility(View.VISIBLE);
                holder.divider1.setVisibility(View.VISIBLE);
                holder.divider3.setVisibility(View.GONE);
                holder.divider2.setVisibility(View.GONE);
            }

            // All tabs are cleared before one is marked, since a reused header still holds the
            // previous selection; onClick reads isSelected to ignore clicks on the current tab.
            holder.timelineTab.setSelected(false);
            holder.pointTab.setSelected(false);
            holder.likeTab.setSelected(false);
            holder.referenceTab.setSelected(false);
            holder.mineTab.setSelected(false);
            if (selectedTab == 0) {
                holder.timelineTab.setSelected(true);
            } else if (selectedTab == 1) {
                holder.pointTab.setSelected(true);
            } else if (selectedTab == 2) {
                holder.likeTab.setSelected(true);
            } else if (selectedTab == 3) {
                holder.referenceTab.setSelected(true);
            } else if (selectedTab == 4) {
                holder.mineTab.setSelected(true);
            }

            return view;
        }

        private class TabHeaderHolder {
            public TextView timelineTab;
            public TextView pointTab;
            public TextView likeTab;
            public TextView referenceTab;
            public TextView mineTab;
            public View divider0;
            public View divider1;
            public View divider3;
            public View divider2;
        }

        private View bindFooter(View view) {
            // A view is reused only when tagged refresh_footer; otherwise a new footer is
            // inflated.
            if (view == null || !"refresh_footer".equals(view.getTag())) {
                view = getLayoutInflater().inflate(R.layout.layout_refresh_footer, null);
                view.setTag("refresh_footer");
            }
            // showing the footer triggers loading the next page
            loadMoreMaterials();
            return view;
        }

        private class MaterialHolder {
            public ImageView logoView;
            public ImageView userIconView;
            public TextView nameText;
            public TextView likeCountText;
            public TextView timeText;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            titleBar.invalidate();
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Alpha stays 1 once the logo header, item 0, has scrolled out. While it is first, the
            // fade starts after it has moved logoHeight - headerOffset - scrollThreshold pixels.
            // With logoHeight 606 and headerOffset 180 that start is 386, so an offset of 406
            // gives (406 - 386) / 40 = 0.5 and 426 gives 1.
            float a = 1f;
            if (firstVisibleItem == 0 && view.getChildCount() > 0) {
                View v = view.getChildAt(0);
                a = 0;
                // getTop turns negative as the first child scrolls up, so its negation is how far
                // it has moved.
                float offset = -1f * v.getTop();
                if (offset > logoHeight - headerOffset - scrollThreshold) {
                    a = (offset - (logoHeight - headerOffset - scrollThreshold)) / (scrollThreshold);
                }
            }
            titleBar.setAlpha(a);
            titleBar.invalidate();
        }
    }
}
