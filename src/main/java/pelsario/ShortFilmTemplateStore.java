/*
 * Keeps one in-memory short-film template list, filled from a string cached in MyPreference or
 * from the template-list API, and read through index and field lookups. loadTemplatesForKey
 * restores the cached list and then prepends the built-in item that matches the key, using one of
 * the add methods. fetchTemplateList and fetchTemplateListForTag replace the whole list when the
 * response has items, save it back under the caller's key and notify the listener.
 * updateLocalFlags checks each downloaded template's config file and its resources on disk, and
 * sets isLocal on each item from index 1 on.
 */
package pelsario;

import api.ApiClient;
import app.config.AppConfig;
import app.richtext.ShortFilmJsonUtils;
import cn.galvivo.modules.short_film.bean.ConfigJSONBean;
import cn.galvivo.modules.short_film.bean.ShortFilmTemplateListBean;
import cn.galvivo.modules.short_film.manager.ShortFilmJSONManager;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.renderer.renderer.film.FilmRenderContext;
import cn.galvivo.util.FileMd5Util;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.MyPreference;
import cn.galvivo.util.ValidationUtils;
import json.JsonUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ShortFilmTemplateStore {

    /**
     * Shared by every method. Reload, both fetch callbacks and the add methods replace or change
     * it, and the finders read it; any of them may see null or a null table.
     */
    public ShortFilmTemplateListBean templateList;
    /**
     * Called only after a fetch has stored a non-empty list.
     */
    public RefreshListener listener;

    /**
     * Makes sure the list and table exist, then inserts the built-in item at index 0 unless the
     * first item's template_id is "d0011". Only index 0 is checked. For example, [A, B] becomes
     * [none, A, B], and a second call leaves it unchanged.
     */
    public final void addFilterTemplate() {
        if (templateList == null) {
            templateList = new ShortFilmTemplateListBean();
        }
        if (templateList.table == null) {
            templateList.table = new ArrayList<>();
        }

        if (templateList.table.size() > 0 && templateList.table.get(0).template_id.equals("d0011")) {
            return;
        }
        ShortFilmTemplateListBean.ShortFilmTemplateItemBean item = TemplateConfigManager.getInstance().getNoneTemplate();
        templateList.table.add(0, item);
    }

    /**
     * Same pattern as addFilterTemplate, with "d0001" as the guard id and the head item as the one
     * inserted.
     */
    public final void addHeadTemplate() {
        if (templateList == null) {
            templateList = new ShortFilmTemplateListBean();
        }
        if (templateList.table == null) {
            templateList.table = new ArrayList<>();
        }
        if (templateList.table.size() > 0 && templateList.table.get(0).template_id.equals("d0001")) {
            return;
        }
        ShortFilmTemplateListBean.ShortFilmTemplateItemBean item = TemplateConfigManager.getInstance().getHeadTemplate();
        templateList.table.add(0, item);
    }

    /**
     * Same pattern, with "d0003" and the photo item.
     */
    public final void addPhotoTemplate() {
        if (templateList == null) {
            templateList = new ShortFilmTemplateListBean();
        }
        if (templateList.table == null) {
            templateList.table = new ArrayList<>();
        }
        if (templateList.table.size() > 0 && templateList.table.get(0).template_id.equals("d0003")) {
            return;
        }
        ShortFilmTemplateListBean.ShortFilmTemplateItemBean item = TemplateConfigManager.getInstance().getPhotoTemplate();
        templateList.table.add(0, item);
    }

    /**
     * Same pattern, with "d0004" and the text item.
     */
    public final void addTextTemplate() {
        if (templateList == null) {
            templateList = new ShortFilmTemplateListBean();
        }
        if (templateList.table == null) {
            templateList.table = new ArrayList<>();
        }
        if (templateList.table.size() > 0 && templateList.table.get(0).template_id.equals("d0004")) {
            return;
        }
        ShortFilmTemplateListBean.ShortFilmTemplateItemBean item = TemplateConfigManager.getInstance().getTextTemplate();
        templateList.table.add(0, item);
    }

    /**
     * Same pattern, with "d0006" and the transition item.
     */
    public final void addTransitionTemplate() {
        if (templateList == null) {
            templateList = new ShortFilmTemplateListBean();
        }
        if (templateList.table == null) {
            templateList.table = new ArrayList<>();
        }
        if (templateList.table.size() > 0 && templateList.table.get(0).template_id.equals("d0006")) {
            return;
        }
        ShortFilmTemplateListBean.ShortFilmTemplateItemBean item = TemplateConfigManager.getInstance().getTransitionTemplate();
        templateList.table.add(0, item);
    }

    /**
     * Same pattern, with "d0005" and the normal item.
     */
    public final void addNormalTemplate() {
        if (templateList == null) {
            templateList = new ShortFilmTemplateListBean();
        }
        if (templateList.table == null) {
            templateList.table = new ArrayList<>();
        }

        if (templateList.table.size() > 0 && templateList.table.get(0).template_id.equals("d0005")) {
            return;
        }
        ShortFilmTemplateListBean.ShortFilmTemplateItemBean item = TemplateConfigManager.getInstance().getNormalTemplate();
        templateList.table.add(0, item);
    }

    /**
     * Locks on the instance, as loadTemplatesForKey does, so the two do not run at once on the
     * same store.
     */
    public synchronized void updateLocalFlags() {
        int count = getTemplateCount(); // 总数
        // Starts at 1, so index 0, where the add methods place their built-in item, is never
        // checked here.
        for (int i = 1; i < count; ++i) {
            ShortFilmTemplateListBean.ShortFilmTemplateItemBean templateItem = getTemplateItem(i); // 每个模板对象
			// config_path on the item is relative to AppConfig.externalDir.
			String config_path = AppConfig.externalDir + templateItem.config_path;
			// A ".gz" config is trusted by its presence alone: the unpacked file and a sibling
			// ".log" file must both exist, and no checksum is compared.
			if (config_path.endsWith(".gz")) {
				String zipPath = config_path;
				// Drops ".gz" to get the path of the unpacked config, e.g. "t/a.json.gz" becomes
				// "t/a.json".
				config_path = config_path.replace(".gz", ""); // 配置文件的地址

				// 检测本地日志文件和配置文件是否存在
				boolean isLogExists = (new File(config_path + ".log")).exists();
				boolean isConfigExists = (new File(config_path)).exists();
				if (isLogExists && isConfigExists) {
					// 本地存在
					String configString = ShortFilmJsonUtils.readTextFile(config_path);
					try {
						// The item counts as local only if the config parses and hasLocalResource
						// reports every listed resource present.
						ConfigJSONBean configObj = JsonUtil.fromJson(configString,
								ConfigJSONBean.class);
						if (configObj != null && hasLocalResource(
								configObj.resource)) {
							// 资源文件
							templateItem.isLocal = true;
						} else {
							templateItem.isLocal = false;
						}
					} catch (Exception e) {
						// Any exception in the parse or resource check, including a null resource
						// list, deletes both the unpacked config and the archive, so the next
						// check sees the template as not downloaded.
						LogUtil.e(e);
						File configFile = new File(config_path);
						if (configFile.exists()) {
							configFile.delete();
						}
						File zipConfigFile = new File(zipPath);
						if (zipConfigFile.exists()) {
							zipConfigFile.delete();
						}
						templateItem.isLocal = false;
					}
				} else {
					templateItem.isLocal = false;
				}
			} else {
				    // A plain config must exist and its MD5 must equal the item's config_etag, so
				    // a changed or partly written file is treated as absent.
				    File templateConfigFile = new File(config_path);
					String etag = FileMd5Util.md5(config_path);
					if (templateConfigFile.exists() && templateItem.config_etag.equals(etag)) {
						// 本地存在
						String configString = ShortFilmJsonUtils.readTextFile(config_path);
						try {
							ConfigJSONBean configObj = JsonUtil.fromJson(configString,
									ConfigJSONBean.class);
							if (configObj != null && hasLocalResource(
									configObj.resource)) {
								// 资源文件
								templateItem.isLocal = true;
							} else {
								templateItem.isLocal = false;
							}
						} catch (Exception e) {
							// Only the plain config is deleted on a parse failure; there is no
							// archive on this path.
							LogUtil.e(e);
							templateConfigFile.delete();
							templateItem.isLocal = false;
						}
					} else {
						templateItem.isLocal = false;
					}
			}

        }
    }

    /**
     * Returns null for a missing list or table and for any index outside 0 to size-1, instead of
     * throwing.
     */
    public ShortFilmTemplateListBean.ShortFilmTemplateItemBean getTemplateItem(int index) {
        if (templateList == null) {
            return null;
        }
        if (templateList.table == null) {
            return null;
        }
        if (templateList.table.size() == 0) {
            return null;
        }
        if (index < 0 || index >= templateList.table.size()) {
            return null;
        }
        ShortFilmTemplateListBean.ShortFilmTemplateItemBean item = templateList.table.get(index);
        return item;
    }

    /**
     * Returns the first match, or null for an empty id, a missing list or no match.
     */
    public ShortFilmTemplateListBean.ShortFilmTemplateItemBean findByTemplateId(String templateId) {
        if (ValidationUtils.isStringEmpty(templateId)) {
            return null;
        }
        if (templateList == null) {
            return null;
        }
        if (ValidationUtils.isCollectionEmpty(templateList.table)) {
            return null;
        }
        // Loops over a copy of the table, so a change to the table during the search does not
        // affect this loop.
        List<ShortFilmTemplateListBean.ShortFilmTemplateItemBean> list = new ArrayList<>(templateList.table);
        for (ShortFilmTemplateListBean.ShortFilmTemplateItemBean item : list) {
            if (templateId.equals(item.template_id)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Same lookup on cloud_code, but this loop runs over the live table instead of a copy.
     */
    public ShortFilmTemplateListBean.ShortFilmTemplateItemBean findByCloudCode(String code) {
        if (ValidationUtils.isStringEmpty(code)) {
            return null;
        }
        if (templateList == null) {
            return null;
        }
        if (ValidationUtils.isCollectionEmpty(templateList.table)) {
            return null;
        }
        for (ShortFilmTemplateListBean.ShortFilmTemplateItemBean item : templateList.table) {
            if (code.equals(item.cloud_code)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Same lookup on the filter field, also over the live table.
     */
    public ShortFilmTemplateListBean.ShortFilmTemplateItemBean findByFilter(String filter) {
        if (ValidationUtils.isStringEmpty(filter)) {
            return null;
        }
        if (templateList == null) {
            return null;
        }
        if (ValidationUtils.isCollectionEmpty(templateList.table)) {
            return null;
        }
        for (ShortFilmTemplateListBean.ShortFilmTemplateItemBean item : templateList.table) {
            if (filter.equals(item.filter)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Returns 0 both when nothing matches and when the match is the first item, so a caller cannot
     * tell the two apart.
     */
    public int indexOfTemplateId(String templateId) {
        if (ValidationUtils.isStringEmpty(templateId)) {
            return 0;
        }
        if (templateList.table == null) {
            return 0;
        }
        if (ValidationUtils.isCollectionEmpty(templateList.table)) {
            return 0;
        }
        for (int i = 0; i < templateList.table.size(); ++i) {
            ShortFilmTemplateListBean.ShortFilmTemplateItemBean item = templateList.table.get(i);
            if (templateId.equals(item.template_id)) {
                return i;
            }
        }
        return 0;
    }

    public ShortFilmTemplateListBean getTemplateList() {
        return templateList;
    }

    /**
     * Reads the cached string only when there is no list, no table, or exactly one item. A list
     * holding just a prepended built-in item is thus refilled, while a fuller list is kept.
     */
    public synchronized void loadTemplatesForKey(String keyType) {
        if (templateList == null || templateList.table == null || templateList.table.size() == 1) {
            String jsonString = MyPreference.INSTANCE.getAttributeString(keyType, null);
            if (ValidationUtils.isStringNotEmpty(jsonString)) {
                // If the string does not parse to a list, templateList may be null here; the add
                // method below then creates an empty list.
                templateList = JsonUtil.fromJson(jsonString,
                        ShortFilmTemplateListBean.class);
            }
        }
        // Each known key prepends its own built-in item. An unknown key loads from the cache but
        // prepends nothing.
        if (keyType.equals("short_film_head")) {
            addHeadTemplate();
        } else if (keyType.equals("short_film_photo")) {
            addPhotoTemplate();
        } else if (keyType.equals("short_film_text")) {
            addTextTemplate();
        } else if (keyType.equals("short_film_normal")) {
            addNormalTemplate();
        } else if (keyType.equals("short_film_transition")) {
            addTransitionTemplate();
        } else if (keyType.equals("short_film_filter")) {
            addFilterTemplate();
        }
    }

    /**
     * Sends the request asynchronously and returns at once; the passes null for the tag, and
     * templateList changes only when the callback runs.
     */
    public void fetchTemplateList(String type, final String key) {
        ApiClient.getInstance().getApiService().getShortFilmTemplateList(
                type,
                FilmRenderContext.getRenderVersion(),
                null,
                ShortFilmJSONManager.INS.getTopicId(),
				ShortFilmJSONManager.INS.getPlace())
                .enqueue(new Callback<BaseResponse<ShortFilmTemplateListBean>>() {
                    @Override
                    public void onResponse(Call<BaseResponse<ShortFilmTemplateListBean>> call,
                                           Response<BaseResponse<ShortFilmTemplateListBean>> response) {
                        // A missing body or missing data leaves the current list untouched.
                        if (response.body() == null || response.body().data == null) {
                            return;
                        }
                        // An empty table also leaves the list untouched. A non-empty one replaces
                        // it wholesale, so any prepended built-in item is gone until an add method
                        // runs again.
                        if (ValidationUtils.isCollectionNotEmpty(response.body().data.table)) {
                            templateList = response.body().data;
                            // Saves under the caller's key, which loadTemplatesForKey later reads
                            // with the same key.
                            saveToPreference(key);
                            if (listener != null) {
                                listener.onRefresh();
                            }
                        }
                    }

                    // A failed request is ignored: the list stays as it was and the listener is
                    // not called.
                    @Override
                    public void onFailure(Call<BaseResponse<ShortFilmTemplateListBean>> call,
                                          Throwable t) {

                    }
                });
    }

    /**
     * Same request and handling as fetchTemplateList, but this one sends the tag.
     */
    public void fetchTemplateListForTag(String type, final String key, String tag) {
        ApiClient.getInstance().getApiService().getShortFilmTemplateList(
                type,
                FilmRenderContext.getRenderVersion(),
                tag,
                ShortFilmJSONManager.INS.getTopicId(),
				ShortFilmJSONManager.INS.getPlace())
                .enqueue(new Callback<BaseResponse<ShortFilmTemplateListBean>>() {
                    @Override
                    public void onResponse(Call<BaseResponse<ShortFilmTemplateListBean>> call,
                                           Response<BaseResponse<ShortFilmTemplateListBean>> response) {
                        // Same guard as fetchTemplateList: a missing body or missing data changes
                        // nothing.
                        if (response.body() == null || response.body().data == null) {
                            return;
                        }
                        // Only a non-empty table replaces the list, is saved under the key and
                        // reaches the listener.
                        if (ValidationUtils.isCollectionNotEmpty(response.body().data.table)) {
                            templateList = response.body().data;
                            saveToPreference(key);
                            if (listener != null) {
                                listener.onRefresh();
                            }
                        }
                    }

                    // A failure is dropped here as well.
                    @Override
                    public void onFailure(Call<BaseResponse<ShortFilmTemplateListBean>> call,
                                          Throwable t) {

                    }
                });
    }

    /**
     * Returns 0 for a null list, a null table or an empty table, so a loop bounded by this count
     * does nothing.
     */
    public int getTemplateCount() {
        if (templateList != null && ValidationUtils.isCollectionNotEmpty(templateList.table)) {
            return templateList.table.size();
        } else {
            return 0;
        }
    }

    /**
     * Returns true only when every resource is found locally; the first missing one returns false.
     * An empty list returns false.
     */
    public final boolean hasLocalResource(List<ConfigJSONBean.Resource> resource) {
        for (ConfigJSONBean.Resource data : resource) {
            String path = AppConfig.externalDir + data.path;
            // A ".gz" resource is checked only by the presence of its unpacked file; other
            // resources must also match their etag by MD5.
            if (path.endsWith(".gz")) {
                path = path.replace(".gz", "");
                boolean isExists = (new File(path)).exists();
                if (!isExists) {
                    return false;
                }
            } else {
                File file = new File(path);
                if (!file.exists() || !data.etag.equals(FileMd5Util.md5(path))) {
                    return false;
                }
            }
        }
        // Reached only when no resource failed, so the result depends only on whether the list had
        // any entries.
        return !resource.isEmpty();
    }

    /**
     * Serializes the whole current list, including any prepended built-in item, and a null list
     * writes nothing.
     */
    public final void saveToPreference(String keyType) {
        if (templateList == null) {
            return;
        }
        String jsonString = JsonUtil.toJson(templateList);
        MyPreference.INSTANCE.setAttributeString(keyType, jsonString);
    }

    /**
     * Notified after a fetch has replaced and saved the list.
     */
    public interface RefreshListener {
        void onRefresh();
    }

    /**
     * Replaces any earlier listener, since only one is held.
     */
    public void setListener(RefreshListener l) {
        this.listener = l;
    }
}
