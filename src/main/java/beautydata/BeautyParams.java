package beautydata;

import cn.galvivo.bean.MusicNetBeanResponse;
import cn.galvivo.modules.short_video_record.view.BeautySettingPanel;

/**
 * The short-video editor's saved session (kept as JSON by app.talrolio.BeautyConfig's
 * getSaveData/setSaveData): its beauty mode and filter, music, topic and source video, from which a
 * draft reopens the editor (edit mode 3).
 */
public class BeautyParams {
    public BeautySettingPanel.BeautyMode beautyMode;
    public String filterPath;
    public MusicNetBeanResponse.MusicBean musicBean;
    public int topicId;
    public String videoPath;
}
