package cn.galvivo.modules.main.ui.activity;

/**
 * The newer search screens' base (AddFriendsSearchActivity): the older screens' search box
 * (cn.galvivo.ui.activity.SearchResultBaseActivity: back, the word field, the search button), where
 * a search loads the screen's results for the word (queryString) through loadData.
 */
public abstract class SearchResultBaseActivity extends cn.galvivo.ui.activity.SearchResultBaseActivity {

    /** Loads the results for queryString. */
    public abstract void loadData();

    /** Searches the word of the "queryString" extra, if there is one. */
    protected void initData() {
        initSearch();
    }

    @Override
    protected void doSearch() {
        loadData();
    }
}
