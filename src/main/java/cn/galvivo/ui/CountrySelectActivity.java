/*
 * Lets the user pick a location level by level. The top level reads a country list from the
 * country.txt asset and starts a device location lookup, whose result fills a tappable header.
 * Picking an entry that has a sub-list opens another instance of this activity for that sub-list,
 * passing along the chosen names so far in the "select" extra. The innermost level returns the
 * finished path, and each parent forwards it up through onActivityResult. A cancel pops the last
 * name off the path.
 */
package cn.galvivo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.TextView;

import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.R;
import cn.galvivo.ui.adapter.CountryAdapter;
import cn.galvivo.callback.ActionCallback;
import cn.galvivo.callback.LocationCallbackListener;
import cn.galvivo.bean.Country;
import cn.galvivo.handler.ApiHandler;
import cn.galvivo.ui.view.TopBar;
import cn.galvivo.util.CollectionUtil;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

public class CountrySelectActivity extends BaseActivity implements OnClickListener, CountryAdapter.OnCountrySelectListener, ActionCallback {
    private TopBar topBar;
    private String title;
    /**
     * Path of the chosen names, each followed by a space while drilling down, for example "A B ";
     * onCreate replaces a missing extra with an empty string so it is never null afterwards.
     */
    private String selected;
    private ListView listView;
    private CountryAdapter adapter;
    private List<Country> countries;
    private View headerView;
    private LocationClient locationClient;
    private BDLocationListener locationListener;
    private TextView locateText;
    private Country selectedCountry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_select);
        // A passed country marks a nested level: it uses the second header layout, lists that
        // country's sub-list and skips location. Without one, this is the top level.
        selectedCountry = (Country) getIntent().getSerializableExtra("country");
        selected = getIntent().getStringExtra("select");
        if (selected == null) {
            selected = "";
        }
        title = getIntent().getStringExtra("title");
        if (title == null) {
            title = MyApplication.getStringById(R.string.location);
        }
        topBar = (TopBar) findViewById(R.id.top_bar);
        topBar.setTitle(title);
        findViewById(R.id.topBarLeftBtn).setOnClickListener(this);
        listView = (ListView) findViewById(R.id.list_view);
        if (selectedCountry == null) {
            // Only the top-level header has a locate text, so in nested levels locateText stays
            // null and onCallback is not wired up.
            headerView = LayoutInflater.from(this).inflate(R.layout.country_select_header, null);
            locateText = (TextView) headerView.findViewById(R.id.locate);
            locateText.setOnClickListener(this);
        } else {
            headerView = LayoutInflater.from(this).inflate(R.layout.country_select_header2, null);
        }
        listView.addHeaderView(headerView);
        adapter = new CountryAdapter(this, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);
        if (selectedCountry != null) {
            adapter.setCountries(selectedCountry.getCountryList());
        } else {
            try {
                // Reads available() bytes in a single read and decodes them as UTF-8 before
                // parsing. On an IOException the stack trace is printed, countries stays unset,
                // and location still starts.
                InputStream inputStream = getAssets().open("country.txt");
                byte[] buffer = new byte[inputStream.available()];
                inputStream.read(buffer);
                inputStream.close();
                countries = ApiHandler.parseCountries(new String(buffer, "utf-8"));
                adapter.setCountries(countries);
            } catch (IOException e) {
                e.printStackTrace();
            }
            startLocation();
        }
    }

    private void startLocation() {
        locationClient = new LocationClient(getApplicationContext());
        configureLocation();
        // The listener is given this activity as its ActionCallback; onCallback stops the client
        // on its first invocation.
        locationListener = new LocationCallbackListener(this);
        locationClient.registerLocationListener(locationListener);
        locationClient.start();
    }

    private void configureLocation() {
        LocationClientOption locationOption = new LocationClientOption();
        locationOption.setLocationMode(LocationMode.Hight_Accuracy);
        locationOption.setCoorType("bd09ll");
        // Asks for a fix every 1000 ms, but the client is stopped as soon as onCallback runs.
        locationOption.setScanSpan(1000);
        locationOption.setIsNeedAddress(true);
        locationOption.setOpenGps(true);
        locationOption.setLocationNotify(true);
        locationOption.setIsNeedLocationDescribe(true);
        locationOption.setIsNeedLocationPoiList(true);
        locationOption.setIgnoreKillProcess(false);
        locationOption.SetIgnoreCacheException(false);
        locationOption.setEnableSimulateGps(false);
        locationClient.setLocOption(locationOption);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.topBarLeftBtn) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (v == locateText) {
            Intent intent = new Intent();
            String text = locateText.getText().toString();
            // While locating or after a failure, the header returns an empty selection. Otherwise
            // the text after the first space is returned: "At X Y" gives "X Y", and text without a
            // space is returned whole because indexOf gives -1.
            if (text.equals(MyApplication.getStringById(R.string.fail_locate)) || text.equals(MyApplication.getStringById(R.string.locating))) {
                selected = "";
            } else {
                int index = text.indexOf(" ");
                selected = text.substring(index + 1, text.length());
            }
            intent.putExtra("select", selected);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onCallback(Object... params) {
        locationClient.stop();
        Map<String, String> data = (Map<String, String>) params[0];
        String code = data.get("error code");
        // Only error codes 61 and 161 count as success and show the address; any other code shows
        // the failure text.
        if (code.equals(String.valueOf(61)) || code.equals(String.valueOf(161))) {
            locateText.setText(MyApplication.getStringById(R.string.locate_at) + " " + data.get("addr"));
        } else {
            locateText.setText(MyApplication.getStringById(R.string.fail_locate));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 3015 is the request code for a child level started in onItemClick; on OK, the child's
        // intent with its "select" extra is passed upward unchanged.
        if (requestCode == 3015 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        } else if (requestCode == 3015 && resultCode == RESULT_CANCELED) {
            // Undoes the name that onItemClick appended: drop the trailing space, then cut back to
            // just after the previous space. For example, "A B " becomes "A B" and then "A ", and
            // a single "A " becomes "A"; lastIndexOf then gives -1, leaving "".
            selected = selected.substring(0, selected.length() - 1);
            int last = selected.lastIndexOf(" ");
            selected = selected.substring(0, last + 1);
        }
    }

    @Override
    public void onItemClick(Country country) {
        // The appended trailing space is what the cancel branch of onActivityResult relies on to
        // strip the last name. A leaf returns the path without that space, so "A B " is returned
        // as "A B".
        selected = selected + country.getName() + " ";
        if (CollectionUtil.isNotEmpty(country.getCountryList())) {
            Intent intent = new Intent(this, CountrySelectActivity.class);
            intent.putExtra("country", country);
            // Titles advance from location to district to city. From a city-titled level no title
            // is passed, so the child falls back to the location string.
            if (title.equals(MyApplication.getStringById(R.string.location))) {
                intent.putExtra("title", MyApplication.getStringById(R.string.district));
            } else if (title.equals(MyApplication.getStringById(R.string.district))) {
                intent.putExtra("title", MyApplication.getStringById(R.string.city));
            }
            intent.putExtra("select", selected);
            startActivityForResult(intent, 3015);
        } else {
            Intent intent = new Intent();
            intent.putExtra("select", selected.substring(0, selected.length() - 1));
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops a client still running when the screen closes before the first result; nested
        // levels never create one.
        if (locationClient != null && locationClient.isStarted()) {
            locationClient.stop();
        }
        super.onDestroy();
    }
}
