package cn.galvivo.ui.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.helper.ImageLoader;
import cn.galvivo.ormlite.OrmliteUtils;
import cn.galvivo.ormlite.model.Material;
import cn.galvivo.ui.view.TopBar;
import cn.galvivo.util.StringListUtil;

/**
 * A material's page: its cover, name, description, tags and when it was published. The search
 * results and the scene lists open it with the material ("material", Serializable).
 */
public class SqureMaterialDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_squre_material_detail);
        Material material = (Material) getIntent().getSerializableExtra("material");
        ((TopBar) findViewById(R.id.material_top_bar)).setTitle(material.getName());
        ImageLoader.displayImage((ImageView) findViewById(R.id.material_logo), material.getLogoPath(), material.getLogoEtag(), null, false);
        ((TextView) findViewById(R.id.material_name)).setText(material.getName());
        ((TextView) findViewById(R.id.material_info)).setText(material.getInfo());
        ((TextView) findViewById(R.id.material_tags)).setText(tags(material.getTags()));
        ((TextView) findViewById(R.id.material_time)).setText(OrmliteUtils.getMySringTime(material.getPublishedAt()));
    }

    /** The tags (a JSON array of words, as the list keeps them) shown as words. */
    private static String tags(String json) {
        if (json == null) {
            return "";
        }
        return StringListUtil.join(StringListUtil.split(json.replaceAll("[\\[\\]\"]", ""))).replace(",", "  ");
    }
}
