/*
 * Classifies the activity currently on top by its simple class name into one of three int modes.
 * Names in the main list give listMode, names in the comment list give secondaryMode, and anything
 * else gives normalMode. Both lists are built once, in the constructor of a lazily created shared
 * instance. Each lookup fetches the top activity from ActivityManagerUtils rather than using the
 * context it is given.
 */
package app.draft;

import android.app.Activity;
import android.content.Context;

import cn.galvivo.modules.album_new.ui.activity.DirectoryOfVideoAndPhotoActivity;
import cn.galvivo.modules.album_new.ui.activity.EditPhotoAndVideoActivity;
import cn.galvivo.modules.album_new.ui.activity.MvMusicSelectActivity;
import cn.galvivo.modules.album_new.ui.activity.NewPhotoAndVideoSelectActivity;
import cn.galvivo.modules.album_new.ui.activity.NewVideoShareActivity;
import cn.galvivo.modules.album_new.ui.activity.PhotoCropActivity;
import cn.galvivo.modules.album_new.ui.activity.PhotoPreviewActivity;
import cn.galvivo.modules.album_new.ui.activity.PhotoSelectActivity;
import cn.galvivo.modules.album_new.ui.activity.QuickCreateAlbumActivity;
import cn.galvivo.modules.album_new.ui.activity.QuickCreateAlbumActivity2;
import cn.galvivo.modules.album_new.ui.activity.StudioEditSubTitleActivity;
import cn.galvivo.modules.album_new.ui.activity.StudioPreviewActivity;
import cn.galvivo.modules.album_new.ui.activity.StudioPreviewRecordActivity;
import cn.galvivo.modules.album_new.ui.activity.StudioSubTitleListActivity;
import cn.galvivo.modules.album_new.ui.activity.VideoCropActivity;
import cn.galvivo.modules.live_trtc.ui.activity.LiveDynamicListActivity;
import cn.galvivo.modules.live_trtc.ui.activity.LiveDynamicSettingActivity;
import cn.galvivo.modules.live_trtc.ui.activity.LiveHostAuthActivity;
import cn.galvivo.modules.live_trtc.ui.activity.LivePlayBackActivity;
import cn.galvivo.modules.live_trtc.ui.activity.LivePublishActivity;
import cn.galvivo.modules.live_trtc.ui.activity.LiveReportActivity;
import cn.galvivo.modules.live_trtc.ui.activity.LiveTrtcActivity;
import cn.galvivo.modules.main.ui.activity.Make2Activity;
import cn.galvivo.modules.main.ui.activity.VideoPlayWithCommentActivity;
import cn.galvivo.modules.main.ui.activity.VideoPlayWithCommentActivity2;
import cn.galvivo.modules.short_film.activity.BiliBulletActivity;
import cn.galvivo.modules.short_film.activity.CustomDetailActivity;
import cn.galvivo.modules.short_film.activity.CustomDetailEditActivity;
import cn.galvivo.modules.short_film.activity.CustomDetailMineActivity;
import cn.galvivo.modules.short_film.activity.CustomListActivity;
import cn.galvivo.modules.short_film.activity.CustomListMineActivity;
import cn.galvivo.modules.short_film.activity.DirectoryOfVideoAndPhotoActivity2;
import cn.galvivo.modules.short_film.activity.NewPhotoAndVideoSelectActivity2;
import cn.galvivo.modules.short_film.activity.PhotoChooserMainActivity;
import cn.galvivo.modules.short_film.activity.PhotoHandlerActivity;
import cn.galvivo.modules.short_film.activity.PhotoSelectorActivity;
import cn.galvivo.modules.short_film.activity.PhotoSelectorBucketActivity;
import cn.galvivo.modules.short_film.activity.SecondaryPhotosEditActivity;
import cn.galvivo.modules.short_film.activity.SelectFilmHeadActivity;
import cn.galvivo.modules.short_film.activity.ShortFilmEditMainActivity;
import cn.galvivo.modules.short_film.activity.ShortFilmEncodeActivity;
import cn.galvivo.modules.short_film.activity.ShortFilmRecordActivity;
import cn.galvivo.modules.short_film.activity.SwapOrderActivity;
import cn.galvivo.modules.short_film.activity.VideoDetailEditActivity;
import cn.galvivo.modules.short_film.activity.VideoEditActivity;
import cn.galvivo.modules.story.ui.activity.SelectPhotoOrVideoActivity;
import cn.galvivo.modules.topic.activity.FoldReplyActivity;
import cn.galvivo.modules.topic.activity.PKTopicActivity;
import cn.galvivo.modules.topic.activity.SelectTopicActivity;
import cn.galvivo.modules.topic.activity.ShowContentDialogActivity;
import cn.galvivo.modules.topic.activity.TopicDetailActivity;
import cn.galvivo.modules.topic.activity.TopicPublishActivity;
import cn.galvivo.modules.topic.activity.TopicReportActivity;
import cn.galvivo.utils.ActivityManagerUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ActivityModeResolver {
    /**
     * Created on the first getInstance call and kept from then on unless other code replaces it.
     */
    public static ActivityModeResolver instance;

    /**
     * Not assigned in this class, so it holds the int default 0 unless other code sets it; all
     * three mode values are plain public statics, so callers should compare against these fields
     * rather than against fixed numbers.
     */
    public static int listMode;
    public static int normalMode = 1;
    public static int secondaryMode = 2;
    /**
     * Simple names that resolve to listMode; matching uses the simple name only, so a class with
     * the same simple name in another package would match too.
     */
    public List<String> activityNames;
    /**
     * Simple names that resolve to secondaryMode; this list is checked only after activityNames.
     */
    public List<String> commentActivityNames;

    public ActivityModeResolver() {
        // contains scans a LinkedList from the front, so each lookup walks up to about fifty
        // entries.
        activityNames = new LinkedList<>();
        //ListUI
        activityNames.add(SelectPhotoOrVideoActivity.class.getSimpleName());
        activityNames.add(EditPhotoAndVideoActivity.class.getSimpleName());
        activityNames.add(DirectoryOfVideoAndPhotoActivity.class.getSimpleName());
        activityNames.add(MvMusicSelectActivity.class.getSimpleName());
        activityNames.add(NewPhotoAndVideoSelectActivity.class.getSimpleName());
        activityNames.add(NewVideoShareActivity.class.getSimpleName());
        activityNames.add(PhotoCropActivity.class.getSimpleName());
        activityNames.add(PhotoPreviewActivity.class.getSimpleName());
        activityNames.add(PhotoSelectActivity.class.getSimpleName());
        activityNames.add(QuickCreateAlbumActivity.class.getSimpleName());
        activityNames.add(QuickCreateAlbumActivity2.class.getSimpleName());
        activityNames.add(StudioEditSubTitleActivity.class.getSimpleName());
        activityNames.add(StudioPreviewActivity.class.getSimpleName());
        activityNames.add(StudioPreviewRecordActivity.class.getSimpleName());
        activityNames.add(StudioSubTitleListActivity.class.getSimpleName());
        activityNames.add(VideoCropActivity.class.getSimpleName());
        activityNames.add(Make2Activity.class.getSimpleName());
        activityNames.add(BiliBulletActivity.class.getSimpleName());
        activityNames.add(CustomDetailActivity.class.getSimpleName());
        activityNames.add(CustomDetailEditActivity.class.getSimpleName());
        activityNames.add(CustomDetailMineActivity.class.getSimpleName());
        activityNames.add(CustomListActivity.class.getSimpleName());
        activityNames.add(CustomListMineActivity.class.getSimpleName());
        activityNames.add(DirectoryOfVideoAndPhotoActivity2.class.getSimpleName());
        activityNames.add(NewPhotoAndVideoSelectActivity2.class.getSimpleName());
        activityNames.add(PhotoChooserMainActivity.class.getSimpleName());
        activityNames.add(PhotoHandlerActivity.class.getSimpleName());
        activityNames.add(PhotoSelectorActivity.class.getSimpleName());
        activityNames.add(PhotoSelectorBucketActivity.class.getSimpleName());
        activityNames.add(SecondaryPhotosEditActivity.class.getSimpleName());
        activityNames.add(SelectFilmHeadActivity.class.getSimpleName());
        activityNames.add(ShortFilmEditMainActivity.class.getSimpleName());
        activityNames.add(ShortFilmEncodeActivity.class.getSimpleName());
        activityNames.add(ShortFilmRecordActivity.class.getSimpleName());
        activityNames.add(SwapOrderActivity.class.getSimpleName());
        activityNames.add(VideoDetailEditActivity.class.getSimpleName());
        activityNames.add(VideoEditActivity.class.getSimpleName());

        // Entries from the topic activity package.
        activityNames.add(FoldReplyActivity.class.getSimpleName());
        activityNames.add(PKTopicActivity.class.getSimpleName());
        activityNames.add(SelectTopicActivity.class.getSimpleName());
        activityNames.add(ShowContentDialogActivity.class.getSimpleName());
        activityNames.add(TopicDetailActivity.class.getSimpleName());
        activityNames.add(TopicPublishActivity.class.getSimpleName());
        activityNames.add(TopicReportActivity.class.getSimpleName());

        // Entries from the live_trtc package; LiveTrtcActivity and TopicPublishActivity appear
        // twice in the list, which changes its size but not what contains returns.
        activityNames.add(LivePlayBackActivity.class.getSimpleName());
        activityNames.add(LivePublishActivity.class.getSimpleName());
        activityNames.add(LiveReportActivity.class.getSimpleName());
        activityNames.add(LiveDynamicListActivity.class.getSimpleName());
        activityNames.add(LiveDynamicSettingActivity.class.getSimpleName());
        activityNames.add(LiveTrtcActivity.class.getSimpleName());
        activityNames.add(LiveHostAuthActivity.class.getSimpleName());
        activityNames.add(LiveTrtcActivity.class.getSimpleName());
        activityNames.add(TopicPublishActivity.class.getSimpleName());

        // Neither of these two names is in activityNames, so the first check never takes them
        // over.
        commentActivityNames = new ArrayList<>();
        commentActivityNames.add(VideoPlayWithCommentActivity2.class.getSimpleName());
        commentActivityNames.add(VideoPlayWithCommentActivity.class.getSimpleName());
    }

    /**
     * The first call builds both lists; later calls return the same instance without rebuilding
     * them, so the lists hold only the classes named in the constructor.
     */
    public static ActivityModeResolver getInstance() {
        if (instance == null) {
            instance = new ActivityModeResolver();
        }
        return instance;
    }

    /**
     * The context argument is not read, so the result depends only on which activity is on top at
     * the moment of the call, whoever calls it.
     */
    public int getActivityMode(Context context) {
        // The holder's get result is cast to Activity; if it is null, the getClass call below
        // throws a NullPointerException.
        Activity act = (Activity) ActivityManagerUtils.INS.getTopActivity().get();
        String actName = act.getClass().getSimpleName();
        // activityNames is checked first, so a name present in both lists would give listMode.
        if (activityNames.contains(actName)) {
            return listMode;
        } else if (commentActivityNames.contains(actName)) {
            return secondaryMode;
        } else {
            return normalMode;
        }
    }
}
