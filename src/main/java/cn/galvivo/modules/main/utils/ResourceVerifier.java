/*
 * Downloads CDN resources to local paths and checks them by MD5, unpacking .gz packages and
 * following a JSON config's "resource" list to fetch each listed file. downloadScenarios is the
 * top-level entry: for each scenario it passes the conf and transition configs to
 * downloadAndParseConfig, then passes the MV template to downloadTemplateItem, reporting progress
 * through DownloadCallback. Both paths call downloadResources or downloadResource, which decide
 * with needsDownload whether to fetch, then download through downloadWithRetry. Paths containing a
 * ".." segment are rejected before any URL or local path is built. Every method is static and
 * blocking, and all state lives on disk.
 */
package cn.galvivo.modules.main.utils;

import android.text.TextUtils;

import app.config.AppConfig;
import cn.galvivo.modules.short_film.bean.ShortFilmJSONBean;
import cn.galvivo.modules.short_film.bean.ShortFilmTemplateListBean;
import cn.galvivo.modules.short_film.bean.cloud.CloudConfInfo;
import cn.galvivo.modules.short_film.bean.cloud.CloudTransitionInfo;
import cn.galvivo.modules.short_film.bean.local.LocalScenariosJSONBean;
import cn.galvivo.upload.CloudAdapter;
import cn.galvivo.util.FileMd5Util;
import cn.galvivo.util.FilePathUtil;
import cn.galvivo.util.FileUtil;
import cn.galvivo.util.GzipUtils;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ValidationUtils;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResourceVerifier {

    /**
     * Receives the progress, failure and completion events sent by downloadScenarios; progress is
     * a percentage from 0 to 100.
     */
    public interface DownloadCallback {
        void onProgress(int progress);
        void onFail(String failedFile);
        void onComplete();
    }

    /**
     * 下载文件，失败自动重试（最多5次）
     * @param url       下载地址
     * @param filePath  本地保存路径
     * @param retryCount 当前重试次数
     * @return 是否成功
     */
    public static boolean downloadWithRetry(String url, String filePath, int retryCount) {
        // With the usual start value of 1, attempts run at counts 1 through 5 and the call at 6
        // returns false, so there are five tries at most.
        if (retryCount > 5) return false;
        File file = new File(filePath);
        // An existing file is removed so a stale or partial copy is never mixed with the new
        // download; otherwise its directories are created first.
        if (file.exists()) {
            file.delete();
        } else {
            FileUtil.INS.makeDirs(file);
        }
        boolean ret = CloudAdapter.INSTANCE.downloadFile(url, filePath, null);
        if (!ret) {
            // Each failure recurses with the count raised by one, so the depth is bounded by the
            // limit above.
            return downloadWithRetry(url, filePath, retryCount + 1);
        }
        return true;
    }

    /**
     * 下载配置文件（.gz 包自动解压），再下载其中列出的所有资源文件。
     * @param filePath 原始相对路径
     * @param etag     预期 MD5
     * @param baseUrl  CDN 基础地址
     * @return 配置文件及其资源是否均下载并校验成功
     */
    public static boolean downloadAndParseConfig(String filePath, String etag, String baseUrl) {
        if (filePath == null || hasParentSegment(filePath)) return false;
        String url = AppConfig.joinUrl(baseUrl, filePath);
        String localFilePath = FilePathUtil.resolvePath(filePath);

        FileUtil.mkParentDir(localFilePath);
        boolean isGz = localFilePath.endsWith(".gz");
        // For "conf/a.json.gz" this gives "conf/a.json"; for a path without .gz both paths are the
        // same file.
        String jsonFilePath = localFilePath.replace(".gz", "");

        // 下载包与解压后的 JSON 文件都需要更新时才重下
        if (needsDownload(localFilePath, etag) && needsDownload(jsonFilePath, etag)) {
            // Only a successful download of a .gz path is unpacked; a plain file is already usable
            // as the JSON.
            if (downloadWithRetry(url, localFilePath, 1) && isGz) {
                GzipUtils.gunzipPath(localFilePath);
            }
        } else if (isGz && !new File(jsonFilePath).exists()) {
            // gz 包存在但 json 不存在时只需解压
            GzipUtils.gunzipPath(localFilePath);
        }

        // The JSON is read whichever branch ran, so a config that was already current still has
        // its listed resources checked.
        String jsonFile = FileUtil.INS.readFile2String(new File(jsonFilePath));
        boolean success;
        if (ValidationUtils.isStringNotEmpty(jsonFile)) {
            success = downloadResources(jsonFile, baseUrl);
        } else {
            success = false;
        }
        // Deleting the file at localFilePath makes needsDownload report it missing on the next
        // call.
        if (!success) {
            new File(localFilePath).delete();
        }

        return success;
    }

    /**
     * 解析配置文件内容，再下载其中列出的所有资源文件。
     *
     * @param jsonFile  配置文件的 JSON 文本内容
     * @param baseUrl   资源文件的 CDN 基础地址
     * @return 所有资源是否均下载并校验成功
     */
    public static boolean downloadResources(String jsonFile, String baseUrl) {
        // Returns false on empty text or unparseable JSON, but true when "resource" is absent or
        // empty, since success starts true.
        if (ValidationUtils.isStringEmpty(jsonFile)) return false;
        boolean success = true;
        JSONObject json = null;
        try {
            json = new JSONObject(jsonFile);
        } catch (Exception e) {
            LogUtil.logException(e);
        }
        if (json == null) {
            return false;
        }
        JSONArray resources = json.optJSONArray("resource");
        if (resources != null && resources.length() > 0) {
            // Resources are fetched in order and the loop stops at the first failure; a non-object
            // entry gives null and so also counts as a failure.
            for (int i = 0; i < resources.length(); i++) {
                JSONObject res = resources.optJSONObject(i);
                success = downloadResource(res, baseUrl);
                if (!success) break;
            }
        }
        return success;
    }
    /**
     * 下载并校验单个资源文件，.gz 包自动解压。
     *
     * @param resource 资源 JSON 对象，含 path 和 etag 字段
     * @param baseUrl  CDN 基础地址
     * @return 是否下载并校验解压成功
     */
    public static boolean downloadResource(JSONObject resource, String baseUrl) {
        if (resource == null) return false;
        String path = resource.optString("path");
        String etag = resource.optString("etag");
        // For a .gz resource the etag is compared with the unpacked file, not the package, so the
        // expected MD5 is that of the unpacked content.
        boolean needGunzip = path.endsWith(".gz");
        boolean success = false;

        // An empty path or one with a ".." segment leaves success false without any network
        // access.
        if (ValidationUtils.isStringNotEmpty(path) && !hasParentSegment(path)) {
            String resourceUrl = AppConfig.joinUrl(baseUrl, path);
            String saveFilePath = FilePathUtil.resolvePath(path);

            FileUtil.mkParentDir(saveFilePath);

            if (!needGunzip) {
                if (needsDownload(saveFilePath, etag)) {
                    success = downloadWithRetry(resourceUrl, saveFilePath, 1);
                } else {
                    success = true;
                }
            } else {
                // gz 包需要额外检查解压后的文件
                if (needsDownload(saveFilePath.replace(".gz", ""), etag)) {
                    if (downloadWithRetry(resourceUrl, saveFilePath, 1)) {
                        // The result is the unpack result, so a download that cannot be unpacked
                        // counts as failed.
                        success = GzipUtils.gunzipPath(saveFilePath);
                    }
                } else {
                    success = true;
                }
            }
        }

        return success;
    }

    /**
     * 下载单个 ShortFilmTemplateItemBean 所需的所有资源文件。
     * <p>
     * 流程：下载配置文件 → 读取 JSON → 逐个下载其中的资源。
     *
     * @param bean    模板项 Bean，需包含 config_path 和 config_etag
     * @param baseUrl CDN 基础地址
     * @return 所有资源是否均下载并校验成功
     */
    public static boolean downloadTemplateItem(ShortFilmTemplateListBean.ShortFilmTemplateItemBean bean, String baseUrl) {
        if (bean == null) return false;
        boolean success = false;

        String path = bean.config_path;
        String etag = bean.config_etag;
        if (path == null || hasParentSegment(path)) return false;
        String url = AppConfig.joinUrl(baseUrl, path);
        // Here the local path always names the unpacked JSON; ".gz" is appended back only when the
        // package must be downloaded.
        String saveFilePath = FilePathUtil.resolvePath(path).replace(".gz", "");

        FileUtil.mkParentDir(saveFilePath);

        // 校验解压后的 JSON 文件 MD5
        if (!needsDownload(saveFilePath, etag)) {
            // The JSON is current, but its listed resources are still checked and fetched if missing.
            String currentJson = FileUtil.INS.readFile2String(new File(saveFilePath));
            // An empty current JSON counts as success with nothing more to fetch.
            success = ValidationUtils.isStringEmpty(currentJson) || downloadResources(currentJson, baseUrl);
        } else {
            // 先下载.gz
            saveFilePath += ".gz";
            if (downloadWithRetry(url, saveFilePath, 1)) {
                boolean gunzipped = GzipUtils.gunzipPath(saveFilePath);
                // 读取配置文件成功后立即下载其中所有资源
                String jsonFile = FileUtil.INS.readFile2String(new File(saveFilePath.replace(".gz", "")));
                if (ValidationUtils.isStringNotEmpty(jsonFile)) {
                    try {
                        JSONObject json = new JSONObject(jsonFile);

                        // Without a "resource" key the result is just whether the unpack worked;
                        // with one, the first failed resource makes it false and the last resource
                        // succeeding makes it true.
                        if (json.has("resource")) {
                            JSONArray resources = json.optJSONArray("resource");
                            for (int i = 0; i < resources.length(); i++) {
                                JSONObject res = resources.optJSONObject(i);
                                if (!downloadResource(res, baseUrl)) {
                                    gunzipped = false;
                                    break;
                                }
                                if (i == resources.length() - 1) {
                                    gunzipped = true;
                                }
                            }
                        }
                        success = gunzipped;
                    } catch (Exception e) {
                        LogUtil.logException(e);
                    }
                }
            }
        }

        // On failure the unpacked JSON is removed, so needsDownload sees it missing and the next
        // call downloads the package again.
        if (!success) {
            new File(saveFilePath.replace(".gz", "")).delete();
        }

        return success;
    }

    /**
     * 下载 ShortFilmJSONBean 所需的全部资源文件。
     * <p>
     * 分两阶段下载：
     * <ol>
     *   <li>scenarios 中的配置及资源（进度 0% → 90%）</li>
     *   <li>MV 模板的配置及资源（进度 90% → 100%）</li>
     * </ol>
     * 任意阶段失败时立即返回 false，并通过 {@link DownloadCallback#onFail} 通知。
     *
     * @param bean     短片数据容器，包含 scenarios 列表和 mvTemplate 配置
     * @param baseUrl  CDN 基础地址
     * @param callback 进度/失败/完成回调，可传 null
     * @return 所有资源是否均下载并校验成功
     */
    public static boolean downloadScenarios(ShortFilmJSONBean bean, String baseUrl, DownloadCallback callback) {
        boolean success = true;
        if (ValidationUtils.isCollectionNotEmpty(bean.scenarios)) {
            int total = bean.scenarios.size();
            for (int i = 0; i < total; i++) {
                LocalScenariosJSONBean s = bean.scenarios.get(i);

                CloudConfInfo cloudConfInfo = s.templateConf;
                // A scenario whose conf or transition lacks a path or etag is skipped rather than
                // failed.
                if (cloudConfInfo != null && !TextUtils.isEmpty(cloudConfInfo.path) && !TextUtils.isEmpty(s.templateConf.etag)) {
                    success = downloadAndParseConfig(s.templateConf.path, s.templateConf.etag, baseUrl);
                    if (!success) {
                        if (callback != null) callback.onFail(s.templateConf.path);
                        return success;
                    }
                }

                CloudTransitionInfo cloudTransitionInfo = s.templateTransition;
                if (cloudTransitionInfo != null && !TextUtils.isEmpty(cloudTransitionInfo.path) && !TextUtils.isEmpty(s.templateTransition.etag)) {
                    success = downloadAndParseConfig(s.templateTransition.path, s.templateTransition.etag, baseUrl);
                    if (!success) {
                        if (callback != null) callback.onFail(s.templateTransition.path);
                        return success;
                    }
                }
                // Progress covers 0 to 90 across scenarios: with 3 scenarios it reports 30, 60 and
                // 90 after each one.
                if (callback != null) callback.onProgress((int) ((i + 1) / (double) total * 90));
            }
        }
        // 90 is reported even with no scenarios, so the MV template stage always starts from
        // there.
        if (callback != null) callback.onProgress(90);

        // A failure in either stage returns at once with onFail given the failing path, so
        // onComplete is sent only when both stages succeed.
        if (bean.mvTemplate != null) {
            success = downloadTemplateItem(bean.mvTemplate, baseUrl);
            if (!success) {
                if (callback != null) callback.onFail(bean.mvTemplate.config_path);
                return success;
            }
        }
        if (callback != null) callback.onProgress(100);
        if (callback != null) callback.onComplete();
        return success;
    }

    /**
     * 判断是否需要下载：文件不存在或 MD5 不匹配。
     *
     * @param localPath 本地文件路径
     * @param expectedMd5 预期 MD5
     * @return true 表示需要下载
     */
    public static boolean needsDownload(String localPath, String expectedMd5) {
        // An empty path or empty expected MD5 means "no download", so an entry without an etag is
        // never fetched by this check.
        if (ValidationUtils.isStringEmpty(localPath) || ValidationUtils.isStringEmpty(expectedMd5)) {
            return false;
        }
        if (!new File(localPath).exists()) {
            return true;
        }

        return !FileMd5Util.getFileMd5(localPath).equals(expectedMd5);
    }

    /**
     * 判断相对路径中是否含有 ".." 目录段。
     */
    private static boolean hasParentSegment(String path) {
        // Splits on both '/' and '\', so "a/../b" and "a\..\b" are rejected, while "a..b/c" passes
        // because no segment is exactly "..".
        for (String segment : path.split("[/\\\\]")) {
            if ("..".equals(segment)) {
                return true;
            }
        }
        return false;
    }

}
