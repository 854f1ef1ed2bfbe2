/*
 * Shows the locally stored material library in a grid and returns the tapped material to the
 * caller as a JSON chat message. onCreate attaches one adapter that serves both the rows and the
 * taps, then loadMaterials reads the library off the main thread and swaps it into the shared
 * materials field. Tapping a material that is already uploaded builds the result at once.
 * Otherwise the material first goes through the film uploader and has its files written to cloud
 * storage, and the result is sent only if that succeeds.
 */
package cn.galvivo.im.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.R;
import cn.galvivo.helper.ImageLoader;
import cn.galvivo.ormlite.dao.MaterialDao;
import cn.galvivo.ormlite.model.Material;
import cn.galvivo.server.bean.film.Normal;
import cn.galvivo.server.handler.film.FilmUploader;
import cn.galvivo.server.handler.film.PlayState;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.CloudAdapter;
import cn.galvivo.util.CollectionUtil;
import cn.galvivo.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MaterialMessageSelectActivity extends BaseActivity {

    /**
     * 素材列表
     */
    private List<Material> materials = new ArrayList<>();

    /**
     * 适配器
     */
    private MaterialAdapter adapter;

    /**
     * <p>加载素材库，加载时显示进度对话框</p>
     */
    private void loadMaterials() {
        new AsyncTask<String, Void, Integer>() {

            // The dialog is created as a field initializer, so it appears when the task object is
            // built on the calling thread, before doInBackground starts.
            Dialog progressDialog = AppUtil.showProgressDialog(MaterialMessageSelectActivity.this,
                    getString(R.string.loading));

            private List<Material> materialList = new ArrayList<>();

            @Override
            protected Integer doInBackground(String... params) {
                return queryMaterialLib(params);
            }

            @Override
            protected void onPostExecute(Integer result) {
                applyResult(result);
            }

            protected Integer queryMaterialLib(String... params) {
                materialList = MaterialDao.getInstance().getMaterialLib();
                // The query maps to 1 when rows came back and to 0 when the list is empty or
                // absent; only 1 replaces the shown list.
                return CollectionUtil.isNotEmpty(materialList) ? 1 : 0;
            }

            protected void applyResult(Integer result) {
                super.onPostExecute(result);
                AppUtil.safeDismiss(progressDialog);
                // On 0 the previously shown list stays in place, and notifyDataSetChanged still
                // runs, so the grid redraws either way.
                if (1 == result) {
                    materials = materialList;
                }
                adapter.notifyDataSetChanged();
            }
        }.execute();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_message);

        GridView gridView = (GridView) findViewById(R.id.grid_view);
        adapter = new MaterialAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(adapter);

        // Loading starts only after the adapter is attached, because applyResult calls
        // adapter.notifyDataSetChanged.
        loadMaterials();
    }

    /**
     * 将素材消息作为结果返回
     */
    private void sendMaterialMessage(Material material) {
        // Builds a message of type custom_material_message whose data object carries the
        // material's server id, logo path and name; info is empty and kind is a fixed label.
        JSONObject msg = new JSONObject();
        try {
            JSONObject data = new JSONObject();
            data.put("material_id", material.getIdInServer());
            data.put("material_logo", material.getLogoPath());
            data.put("material_name", material.getName());
            msg.put("type", "custom_material_message");
            msg.put("info", "");
            msg.put("kind", "素材");
            msg.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String msgStr = msg.toString();
        // The string goes back to the caller as the "data" extra with RESULT_OK, and the activity
        // closes.
        if (CollectionUtil.isNotEmpty(msgStr)) {
            Intent intent = new Intent();
            intent.putExtra("data", msgStr);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            ToastUtil.show(this, "素材格式错误");
        }
    }

    public class MaterialViewHolder {
        public ImageView thumbnail;
        public TextView title;
        public String logoPath;
    }

    /**
     * Reads rows straight from the outer materials field, so a replaced list shows after
     * notifyDataSetChanged; it also handles taps on the grid.
     */
    class MaterialAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        @Override
        public Object getItem(int i) {
            return getMaterial(i);
        }

        @Override
        public int getCount() {
            return materials.size();
        }

        public Material getMaterial(int index) {
            return materials.get(index);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, so ids change whenever the list is reloaded.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Material material = getMaterial(position);
            MaterialViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getApplicationContext())
                        .inflate(R.layout.video_message_grid_item, null);
                holder = new MaterialViewHolder();
                holder.thumbnail = (ImageView) convertView.findViewById(R.id.first_page);
                holder.title = (TextView) convertView.findViewById(R.id.title);

                convertView.setTag(R.id.tag_first, holder);
            } else {
                holder = (MaterialViewHolder) convertView.getTag(R.id.tag_first);
            }

            // Each thumbnail is half the screen width minus 4dp tall. For example, if dp2px(4)
            // yields 12 on a 1080px wide screen, the height is 540 - 12 = 528px.
            holder.thumbnail.getLayoutParams().height = MyApplication.getScreenRect().width() / 2 - AppUtil.dp2px(4);
            // The image is reloaded only when the logo path differs from what the recycled cell
            // shows. The title is always set. A null logo path throws here.
            if (!material.getLogoPath().equals(holder.logoPath)) {
                holder.logoPath = material.getLogoPath();
                ImageLoader.display(holder.thumbnail, holder.logoPath, null, R.drawable.squre_blank, true);
            }
            holder.title.setText(material.getName());

            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            final Material material = getMaterial(position);
            // Materials already uploaded are returned directly; the rest go through the upload
            // path first.
            if (material.getUploaded()) {
                sendMaterialMessage(material);
            } else {
                Normal normal = new Normal();
                normal.setPath(material.getConfigPath());
                normal.setLogoPath(material.getLogoPath());
                PlayState playState = new PlayState();
                // upload runs synchronously on the UI thread and reports through playState. Only
                // state 1 lets the cloud writes go ahead; any other value shows the failure toast.
                FilmUploader.getInstance().upload(normal, playState);
                if (playState.getState() == 1) {
                    new AsyncTask<String, Void, Boolean>() {
                        Dialog progressDialog;

                        @Override
                        protected Boolean doInBackground(String... params) {
                            return uploadFiles(params);
                        }

                        @Override
                        protected void onPostExecute(Boolean result) {
                            applyUploadResult(result);
                        }

                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            // The dialog is built in onPreExecute, on the UI thread, before the
                            // background writes begin.
                            progressDialog = AppUtil.getProgressDialog(MaterialMessageSelectActivity.this,
                                    "提交数据中，请稍后");
                        }

                        protected Boolean uploadFiles(String... params) {
                            // The three writes run in order under short-circuit &&, so the first
                            // false skips the rest: first the config file, then the logo, then the
                            // video path reached through the Normal's back object.
                            return CloudAdapter.INSTANCE.writeFile(normal.getPath()) && CloudAdapter.INSTANCE.writeFile(normal.getLogoPath()) && CloudAdapter.INSTANCE.writeFile(normal.getBack().getVideo().getPath());
                        }

                        protected void applyUploadResult(Boolean result) {
                            super.onPostExecute(result);
                            AppUtil.safeDismiss(progressDialog);
                            // On success the message is sent, which closes the activity; on
                            // failure a toast shows and the picker stays open.
                            if (result) {
                                sendMaterialMessage(material);
                            } else {
                                ToastUtil.show(MaterialMessageSelectActivity.this,
                                        MyApplication.getResString(R.string.submit_m_fail));
                            }
                        }
                    }.execute();
                } else {
                    ToastUtil.show(MaterialMessageSelectActivity.this,
                            MyApplication.getResString(R.string.submit_m_fail));
                }
            }
        }
    }
}
