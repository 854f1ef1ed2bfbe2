/*
 * Builds lists of works from the Draft, Video and Album DAOs, drops entries that are flagged
 * deleted or whose backing files fail FileUtil.isValidFile, and sorts the rest newest first
 * through sortByTime and resolveWorksDate. Video and album entries share one file rule: a json or
 * ser file beside the mp4 path must be valid, or for a Video its resolved config path must be. The
 * three Slide getters differ only in how they treat the server id. getValidFilePath picks the
 * single file that stands for a work and feeds removeInvalidFiles.
 */
package app.business;

import android.text.TextUtils;

import cn.galvivo.bean.Works;
import cn.galvivo.ormlite.dao.AlbumDao;
import cn.galvivo.ormlite.dao.DraftDao;
import cn.galvivo.ormlite.dao.VideoDao;
import cn.galvivo.ormlite.model.Draft;
import cn.galvivo.ormlite.model.Slide;
import cn.galvivo.ormlite.model.Video;
import cn.galvivo.util.FileUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.FilePathUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import presenter.BasePresenter2;

public class WorksManager extends BasePresenter2 {

    public void reserved() {

    }

    // newest first
    public static void sortByTime(List<Works> works) {
        // Collections.sort is stable, so works with equal dates, or whose comparison threw, keep
        // the order in which the DAO queries added them.
        Collections.sort(works, new Comparator<Works>() {

            @Override
            public int compare(Works lhs, Works s) {
                try {

                    Date d1 = getWorksDate(lhs);
                    Date d2 = getWorksDate(s);

                    if (d1 == null || d2 == null) {
                        // Null dates go last: two nulls compare equal, a null left date returns 1
                        // to place it after a dated right, and a dated left returns -1.
                        return d1 == d2 ? 0 : (d1 == null ? 1 : -1);
                    }

                    // Later time sorts first: left at 2000 ms against right at 1000 ms returns -1,
                    // so the left entry comes before the right.
                    if (d1.getTime() > d2.getTime()) {
                        return -1;
                    } else if (d1.getTime() < d2.getTime()) {
                        return 1;
                    } else
                        return 0;

                } catch (Exception ex) {

                    // Any exception is logged and the pair is treated as equal by the return 0
                    // below, so one bad entry does not abort the sort.
                    LogUtil.logException(ex);
                }

                return 0;
            }
        });
    }

    public static Date getWorksDate(Works works) {
        // Delegates to resolveWorksDate; the comparator in sortByTime calls this method for both
        // sides.
        return resolveWorksDate(works);
    }

    /**
     * Slides use their creation time and drafts their save time. Any other Works falls back to the
     * current time, which sorts it first. A null getter result sorts the entry last.
     */
    public static Date resolveWorksDate(Works works) {

        // Starts at the current time, which is kept when works is neither a Slide nor a Draft,
        // including when works is null, since instanceof is false for null.
        Date date = new Date();
        if (works instanceof Slide) {
            date = ((Slide) works).getCreatedAt();
        } else if (works instanceof Draft) {
            date = ((Draft) works).getSavedAt();
        }
        return date;
    }

    /**
     * Edits the given list in place and returns the same object; a null or empty list is returned
     * untouched. An entry is dropped when getValidFilePath gives a path that FileUtil.isValidFile
     * rejects.
     */
    public List<Works> removeInvalidFiles(List<Works> works) {

        if (works != null && works.size() > 0) {
            // Walking from the end means removing index i shifts only entries already checked:
            // with three entries, removing index 2 and then 1 leaves index 0 still to be visited.
            for (int i = works.size() - 1; i >= 0; i--) {
                String filePath = getValidFilePath(works.get(i));
                if (!FileUtil.isValidFile(filePath)) {
                    works.remove(i);
                }
            }
        }

        return works;
    }

    public List<Works> getDraftList() {

        List<Works> worksList = new ArrayList<>();

        // The four type codes are queried one at a time and appended, so before sorting the list
        // holds each type's drafts in query order.
        worksList.addAll(DraftDao.getInstance().findByType(5));

        worksList.addAll(DraftDao.getInstance().findByType(7));

        worksList.addAll(DraftDao.getInstance().findByType(8));

        worksList.addAll(DraftDao.getInstance().findByType(4396));

        List<Draft> invalidList = new ArrayList<>();
        // The raw cast relies on every element having come from DraftDao; a non-Draft element
        // would throw ClassCastException when the loop assigns it.
        for (Draft draft : (List<Draft>) (List) worksList) {
            String configPath = FilePathUtil.resolvePath(draft.getConfigPath());
            String serPath = FilePathUtil.resolvePath(draft.getSerPath());
            // A draft is dropped only when neither its resolved config path nor its resolved ser
            // path is valid; either file alone keeps it.
            if (!FileUtil.isValidFile(configPath) && !FileUtil.isValidFile(serPath)) {
                invalidList.add(draft);
            }
        }

        // Removal waits until after the loop because removing from worksList inside the for-each
        // over it would throw ConcurrentModificationException.
        worksList.removeAll(invalidList);

        sortByTime(worksList);

        return worksList;
    }

    /**
     * Returns videos and albums that are not flagged deleted, have a server id of at least 1, and
     * pass the shared file rule for the album, new_album or video race.
     */
    public List<Works> getUploadedWorks() {

        List<Works> worksList = new ArrayList<>();

        worksList.addAll(VideoDao.getInstance().findAll());

        worksList.addAll(AlbumDao.getInstance().findAll());

        List<Works> removeList = new ArrayList<>();
        // As in getDraftList, the raw cast assumes every VideoDao and AlbumDao result is a Slide.
        for (Slide slide : (List<Slide>) (List) worksList) {
            if (slide.getDeleteFlag()) {
                removeList.add(slide);
                continue;
            }

            // A null id or any id below 1 counts as not uploaded, so such entries are excluded;
            // ids null, 0 and -3 are removed, while 1 is kept.
            if (slide.getIdInServer() == null || slide.getIdInServer() < 1) {
                removeList.add(slide);
                continue;
            }

            if ("new_album".equals(slide.getRace())
                    || "album".equals(slide.getRace())) {
                // Sibling files come from replacing .mp4 in the mp4 path, so /a/b.mp4 gives
                // /a/b.json and /a/b.ser; String.replace changes every occurrence, and a null mp4
                // path would throw NullPointerException.
                String jsonPath = FilePathUtil.resolvePath(slide.getMp4Path().replace(".mp4", ".json"));
                String serPath = FilePathUtil.resolvePath(slide.getMp4Path().replace(".mp4", ".ser"));

                // With neither sibling valid, only a Video can survive, and only if its config
                // path is non-empty and resolves to a valid file; any other Slide is removed.
                if (!FileUtil.isValidFile(jsonPath) && !FileUtil.isValidFile(serPath)) {
                    if (slide instanceof Video) {
                        String configPath = ((Video) slide).getConfigPath();
                        if (!TextUtils.isEmpty(configPath)) {
                            String realPath = FilePathUtil.resolvePath(configPath);
                            if (!FileUtil.isValidFile(realPath)) {
                                removeList.add(slide);
                            }
                        } else {
                            removeList.add(slide);
                        }
                    } else {
                        removeList.add(slide);
                    }
                }
            } else if ("video".equals(slide.getRace())) {
                // The video race applies exactly the same file rule as the album races above.
                String jsonPath = FilePathUtil.resolvePath(slide.getMp4Path().replace(".mp4", ".json"));
                String serPath = FilePathUtil.resolvePath(slide.getMp4Path().replace(".mp4", ".ser"));

                if (!FileUtil.isValidFile(jsonPath) && !FileUtil.isValidFile(serPath)) {

                    if (slide instanceof Video) {

                        String configPath = ((Video) slide).getConfigPath();

                        if (!TextUtils.isEmpty(configPath)) {
                            String realPath = FilePathUtil.resolvePath(configPath);
                            if (!FileUtil.isValidFile(realPath)) {

                                removeList.add(slide);
                            }
                        } else {

                            removeList.add(slide);
                        }

                    } else {

                        removeList.add(slide);
                    }
                }
            } else {

                // Entries whose race is none of album, new_album or video are always removed.
                removeList.add(slide);
            }
        }

        worksList.removeAll(removeList);

        sortByTime(worksList);

        return worksList;
    }

    /**
     * Mirror of getUploadedWorks with the same deleted and file checks, but it keeps only entries
     * whose server id is null or below 1, so on the same data no entry appears in both lists.
     */
    public List<Works> getLocalOnlyWorks() {
        List<Works> worksList = new ArrayList<>();
        worksList.addAll(VideoDao.getInstance().findAll());

        worksList.addAll(AlbumDao.getInstance().findAll());

        List<Works> removeList = new ArrayList<>();
        // tmpList is the same list object as worksList, so removals still have to wait for
        // removeAll after the loop.
        List<Works> tmpList = worksList;
        for (Slide slide : (List<Slide>) (List) tmpList) {
            if (slide.getDeleteFlag()) {
                removeList.add(slide);
                continue;
            }

            // Inverted id test: an entry with id 42 is removed here, while one with null or 0 goes
            // on to the file checks.
            if (!(slide.getIdInServer() == null || slide.getIdInServer() < 1)) {
                removeList.add(slide);
                continue;
            }

            if ("new_album".equals(slide.getRace())
                    || "album".equals(slide.getRace())) {
                String jsonPath = FilePathUtil.resolvePath(slide.getMp4Path().replace(".mp4", ".json"));
                String serPath = FilePathUtil.resolvePath(slide.getMp4Path().replace(".mp4", ".ser"));

                if (!FileUtil.isValidFile(jsonPath) && !FileUtil.isValidFile(serPath)) {
                    if (slide instanceof Video) {
                        String configPath = ((Video) slide).getConfigPath();
                        if (!TextUtils.isEmpty(configPath)) {
                            String realPath = FilePathUtil.resolvePath(configPath);
                            if (!FileUtil.isValidFile(realPath)) {
                                removeList.add(slide);
                            }
                        } else {
                            removeList.add(slide);
                        }
                    } else {
                        removeList.add(slide);
                    }
                }
            } else if ("video".equals(slide.getRace())) {
                String jsonPath = FilePathUtil.resolvePath(slide.getMp4Path().replace(".mp4", ".json"));
                String serPath = FilePathUtil.resolvePath(slide.getMp4Path().replace(".mp4", ".ser"));

                if (!FileUtil.isValidFile(jsonPath) && !FileUtil.isValidFile(serPath)) {

                    if (slide instanceof Video) {

                        String configPath = ((Video) slide).getConfigPath();

                        if (!TextUtils.isEmpty(configPath)) {
                            String realPath = FilePathUtil.resolvePath(configPath);
                            if (!FileUtil.isValidFile(realPath)) {

                                removeList.add(slide);
                            }
                        } else {

                            removeList.add(slide);
                        }

                    } else {

                        removeList.add(slide);
                    }
                }
            } else {

                removeList.add(slide);
            }
        }
        worksList.removeAll(removeList);

        sortByTime(worksList);

        return worksList;
    }

    /**
     * Applies the deleted flag and the file rule but no server id test, so on the same data it
     * returns the union of getUploadedWorks and getLocalOnlyWorks.
     */
    public List<Works> getAvailableWorks() {
        List<Works> worksList = new ArrayList<>();

        worksList.addAll(VideoDao.getInstance().findAll());

        worksList.addAll(AlbumDao.getInstance().findAll());


        List<Works> removeList = new ArrayList<>();
        for (Slide slide : (List<Slide>) (List) worksList) {
            if (slide.getDeleteFlag()) {
                removeList.add(slide);
                continue;
            }

            if ("new_album".equals(slide.getRace())
                    || "album".equals(slide.getRace())) {
                String jsonPath = FilePathUtil.resolvePath(slide.getMp4Path().replace(".mp4", ".json"));
                String serPath = FilePathUtil.resolvePath(slide.getMp4Path().replace(".mp4", ".ser"));

                if (!FileUtil.isValidFile(jsonPath) && !FileUtil.isValidFile(serPath)) {
                    if (slide instanceof Video) {
                        String configPath = ((Video) slide).getConfigPath();
                        if (!TextUtils.isEmpty(configPath)) {
                            String realPath = FilePathUtil.resolvePath(configPath);
                            if (!FileUtil.isValidFile(realPath)) {
                                removeList.add(slide);
                            }
                        } else {
                            removeList.add(slide);
                        }
                    } else {
                        removeList.add(slide);
                    }
                }
            } else if ("video".equals(slide.getRace())) {
                String jsonPath = FilePathUtil.resolvePath(slide.getMp4Path().replace(".mp4", ".json"));
                String serPath = FilePathUtil.resolvePath(slide.getMp4Path().replace(".mp4", ".ser"));

                if (!FileUtil.isValidFile(jsonPath) && !FileUtil.isValidFile(serPath)) {

                    if (slide instanceof Video) {

                        String configPath = ((Video) slide).getConfigPath();

                        if (!TextUtils.isEmpty(configPath)) {
                            String realPath = FilePathUtil.resolvePath(configPath);
                            if (!FileUtil.isValidFile(realPath)) {

                                removeList.add(slide);
                            }
                        } else {

                            removeList.add(slide);
                        }

                    } else {

                        removeList.add(slide);
                    }
                }
            } else {

                removeList.add(slide);
            }
        }
        worksList.removeAll(removeList);

        sortByTime(worksList);

        return worksList;
    }

    /**
     * Returns the file that stands for a work, or an empty string for a Slide with no valid
     * candidate and for works that is neither a Slide nor a Draft.
     */
    public String getValidFilePath(Works works) {

        String exportPath = "";

        if (works instanceof Slide) {

            Slide slide = ((Slide) works);
            {

                Video model = slide instanceof Video ? (Video) slide : null;
                // 相册。
                if ("new_album".equals(slide.getRace()) ||
                        "album".equals(slide.getRace())) {

                    // The ser file is tested first and the json file second, so when both are
                    // valid the json path overwrites it and wins.
                    String serPath = FilePathUtil.resolvePath(slide.getMp4Path().replace(".mp4", ".ser"));

                    if (FileUtil.isValidFile(serPath)) {
                        exportPath = serPath;
                    }

                    String jsonPath = FilePathUtil.resolvePath(slide.getMp4Path().replace(".mp4", ".json"));

                    if (FileUtil.isValidFile(jsonPath)) {

                        exportPath = jsonPath;
                    }

                } else if ("video".equals(slide.getRace())) {

                    String serPath = FilePathUtil.resolvePath(slide.getMp4Path().replace(".mp4", ".ser"));

                    if (FileUtil.isValidFile(serPath)) {
                        exportPath = serPath;
                    }

                    String jsonPath = FilePathUtil.resolvePath(slide.getMp4Path().replace(".mp4", ".json"));
                    if (FileUtil.isValidFile(jsonPath)) {
                        exportPath = jsonPath;
                    }
                }
            }

            // The config path of a Video is used only when neither sibling file yielded a valid
            // exportPath, which includes Slides whose race is none of album, new_album or video.
            if (!FileUtil.isValidFile(exportPath) && slide instanceof Video) {

                String configPath = ((Video) slide).getConfigPath();

                if (!TextUtils.isEmpty(configPath)) {
                    String realPath = FilePathUtil.resolvePath(configPath);
                    if (FileUtil.isValidFile(realPath)) {
                        exportPath = FilePathUtil.resolvePath(configPath);
                    }
                }
            }

        } else if (works instanceof Draft) {

            // 草稿的 config 文件。
            Draft draft = ((Draft) works);

            // A valid resolved config path is preferred; otherwise the resolved ser path is
            // returned without a validity check, and removeInvalidFiles then tests it.
            String configPath = FilePathUtil.resolvePath(draft.getConfigPath());

            if (FileUtil.isValidFile(configPath)) {
                exportPath = configPath;
            } else {
                exportPath = FilePathUtil.resolvePath(draft.getSerPath());
            }
        }

        return exportPath;
    }
}
