/*
 * Singleton that holds the short-film scenario being edited and applies filter and transition
 * choices to it. init picks a scenario by index from ShortFilmJSONManager, and may first append a
 * new text scenario. The setters change that held bean in place and do nothing while no bean is
 * held. destroy drops the bean, and getScenario then reloads it by the stored index.
 */
package cn.galvivo.modules.short_film.manager;

import cn.galvivo.modules.short_film.bean.ShortFilmTemplateListBean;
import cn.galvivo.modules.short_film.bean.cloud.CloudTransitionInfo;
import cn.galvivo.modules.short_film.bean.local.LocalDataJSONBean;
import cn.galvivo.modules.short_film.bean.local.LocalScenariosJSONBean;
import cn.galvivo.renderer.library.json.JsonValue;
import cn.galvivo.util.FilePathUtil;

import pelsario.ShortFilmJsonLoader;
import pelsario.TemplateConfigManager;

public enum VideoDetailEditManager {
	/**
	 * Sole instance, so every caller reads and writes the same index, flag and held bean.
	 */
	INS;

	/**
	 * Index from the last init call; getScenario reloads from it after destroy.
	 */
	public int scenarioIndex = 0;
    public boolean isAddText = false;
	/**
	 * Null before init and after destroy; setFilter and both setTransition overloads skip their
	 * work while it is null.
	 */
	private LocalScenariosJSONBean mScenariosJSONBean;

	public LocalScenariosJSONBean getScenario() {
        // Lazy load reuses the last index given to init. A text scenario added by init is already
        // in the film, so a reload through here only fetches it again.
        if (mScenariosJSONBean == null) {
            mScenariosJSONBean = ShortFilmJSONManager.INS.getScenariosJSONBean(scenarioIndex);
        }
        return mScenariosJSONBean;
    }

    //初始化
    public void init(int index, boolean isAddText) {
        this.scenarioIndex = index;
        this.isAddText = isAddText;

        if (isAddText) {
            // 加字动画
            LocalScenariosJSONBean bean = new LocalScenariosJSONBean();
            bean.type = "text";

            LocalDataJSONBean data = new LocalDataJSONBean();
            data.scenario_text = "如果时间\n可以让你忘记\n该记住的人\n我们失去的青春还有什么意义";
            bean.data = data;
            String path = "version/text_conf.json";
            String vista_path = "resources/express_logo/textbg0_logo.jpg";
            // Both relative paths go through FilePathUtil.resolvePath before they are loaded or
            // stored.
            String text_path = FilePathUtil.resolvePath(path);
            String logo_path = FilePathUtil.resolvePath(vista_path);
            bean.json_conf = ShortFilmJsonLoader.getInstance().loadJson(text_path);
            bean.vista_path = logo_path;
            bean.templateConf = TemplateConfigManager.getInstance().getTextConf();

            ShortFilmJSONManager.INS.addScenario(bean);
            // The lookup runs after addScenario, so the index is resolved against the list that
            // already contains the new bean.
            mScenariosJSONBean = ShortFilmJSONManager.INS.getScenariosJSONBean(index);
        } else {
            mScenariosJSONBean = ShortFilmJSONManager.INS.getScenariosJSONBean(index);
        }
	}

	public void rollbackChanges() {
	}

	//清除变量
	public void destroy() {
		// Once this is null, the next getScenario call loads again from scenarioIndex.
		if (mScenariosJSONBean != null) {
			mScenariosJSONBean = null;
		}
	}

    //删除加字动画
    public void deleteAddText(int index){
        // Removes only from ShortFilmJSONManager; the held bean in this manager is left as it was.
        ShortFilmJSONManager.INS.removeScenario(index);
    }

    //设置滤镜
    public void setFilter(ShortFilmTemplateListBean.ShortFilmTemplateItemBean bean) {
        if (mScenariosJSONBean != null) {
            // A null item is stored as given.
            mScenariosJSONBean.filter = bean;
        }
    }

    //设置转场效果
    public void setTransition(ShortFilmTemplateListBean.ShortFilmTemplateItemBean bean) {
        if (mScenariosJSONBean != null) {
            // A null item clears both the cloud transition info and the chosen item.
            if (bean == null) {
                mScenariosJSONBean.templateTransition = null;
                mScenariosJSONBean.transition = null;
            } else {
                // A new CloudTransitionInfo is built on each call, so no field from an earlier
                // choice carries over; the config path gets a gz suffix from
                // FilePathUtil.appendGzSuffix.
                mScenariosJSONBean.templateTransition = new CloudTransitionInfo();
                mScenariosJSONBean.templateTransition.path = FilePathUtil.appendGzSuffix(bean.config_path);
                mScenariosJSONBean.templateTransition.etag = bean.config_etag;
                mScenariosJSONBean.templateTransition.cloud_code = bean.cloud_code;
                mScenariosJSONBean.transition = bean;
            }
        }
    }

    /**
     * Works like the one-argument overload but also sets json_transition, and clears it on null;
     * the one-argument form leaves json_transition as it was.
     */
    public void setTransition(ShortFilmTemplateListBean.ShortFilmTemplateItemBean bean, JsonValue json_transition) {
        if (mScenariosJSONBean != null) {
            if (bean == null) {
                mScenariosJSONBean.templateTransition = null;
                mScenariosJSONBean.transition = null;
                mScenariosJSONBean.json_transition = null;
            } else {
                mScenariosJSONBean.json_transition = json_transition;
                mScenariosJSONBean.templateTransition = new CloudTransitionInfo();
                mScenariosJSONBean.templateTransition.path = FilePathUtil.appendGzSuffix(bean.config_path);
                mScenariosJSONBean.templateTransition.etag = bean.config_etag;
                mScenariosJSONBean.templateTransition.cloud_code = bean.cloud_code;
                mScenariosJSONBean.transition = bean;
            }
        }
    }
}
