/*
 * Creates and migrates the app's local SQLite schema through OrmLite, and can empty every table it
 * manages. A new install goes through onCreate, which builds eighteen model tables from their
 * annotations in their current shape. An existing database goes through onUpgrade, which runs one
 * update step for the stored version and then calls itself with the next version until it reaches
 * CURRENT_DB_VERSION. Most steps issue raw ALTER TABLE or DROP TABLE statements; later ones first
 * read the live column list with getColumnNames and containColumn, so a column is added only when
 * absent. The step from 58 to 59 also rewrites draft rows through the DAO singletons.
 */
package cn.galvivo.ormlite.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.galvivo.modules.live_trtc.bean.LiveMusic;
import cn.galvivo.ormlite.model.AdvertisementVideo;
import cn.galvivo.ormlite.model.Album;
import cn.galvivo.ormlite.model.BlackNameList;
import cn.galvivo.ormlite.model.DataCache;
import cn.galvivo.ormlite.model.DataStore;
import cn.galvivo.ormlite.model.Draft;
import cn.galvivo.ormlite.model.Material;
import cn.galvivo.ormlite.model.Member;
import cn.galvivo.ormlite.model.Message;
import cn.galvivo.ormlite.model.MusicLocal;
import cn.galvivo.ormlite.model.MusicRecord;
import cn.galvivo.ormlite.model.Photo;
import cn.galvivo.ormlite.model.PostBar;
import cn.galvivo.ormlite.model.QuestionAnswer;
import cn.galvivo.ormlite.model.Upload;
import cn.galvivo.ormlite.model.User;
import cn.galvivo.ormlite.model.Video;
import cn.galvivo.util.AppInfoUtil;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.util.LogUtil;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.List;

/**
 * The update steps that build tables pass the inherited connectionSource field to TableUtils, not
 * the source handed to onUpgrade; their raw SQL goes through the db argument instead.
 */
public class ModelHelper extends OrmLiteSqliteOpenHelper {
    /**
     * Log tag, read only by the error messages in clearAllTable and onCreate.
     */
    private static final String TAG = "ModelHelper";

    /**
     * Passed to the base helper as the schema version. onUpgrade stops recursing only when
     * oldVersion equals this value, so a new step needs a new method, a new case, and a higher
     * value here. The last case, 62, upgrades to this 63.
     */
    public static final int CURRENT_DB_VERSION = 63;

    /**
     * Opens a fixed database file name with the default cursor factory (null) at
     * CURRENT_DB_VERSION. The base helper compares this number with the stored one and then calls
     * onCreate for a new database or onUpgrade for an older one.
     */
    public ModelHelper(Context context) {
        super(context, "colorv.db", null, CURRENT_DB_VERSION);
    }

    /**
     * Copies each draft's slide code into its old slide code, but only when that code is non-empty
     * and VideoDao finds at least one video with the same code. Other drafts are left as they are.
     * It reads and writes through the DAO singletons rather than the db handle. update58To59 calls
     * it only after the draft table has gained old_slide_code.
     */
    private void addOldSlideCode() {
        // 数据库版本59新增old_slide_code字段，本方法用于旧数据视频旧code迁移

        List<Draft> drafts = DraftDao.getInstance().findAll();
        // When ValidationUtils reports no drafts, there is nothing to copy and the method ends
        // after a single query.
        if (!ValidationUtils.isCollectionNotEmpty(drafts)) {
            return;
        }

        for (Draft draft : drafts) {
            String slideCode = draft.getSlideCode();
            // Example: a draft with slide code "a1" is updated only if findByCode("a1") returns a
            // non-empty list. A draft with an empty code, or with a code that matches no video,
            // keeps the unset value the new column gave it.
            if (ValidationUtils.isStringNotEmpty(slideCode)
                    && ValidationUtils.isCollectionNotEmpty(VideoDao.getInstance().findByCode(slideCode))) {
                draft.setOldSlideCode(slideCode);
                // Each matching draft is saved on its own, so N matching drafts mean N separate
                // writes.
                DraftDao.getInstance().createOrUpdate(draft);
            }
        }
    }

    /**
     * Walks the array with a case-sensitive equals and stops at the first hit. A name stored with
     * a leading space, such as " videos_count", does not match "videos_count"; update62To63
     * handles that case. Each element has equals called on it, so the array must hold no null
     * entries.
     */
    private boolean containColumn(String key, String[] columns) {
        for (String column : columns) {
            if (column.equals(key)) {
                return true;
            }
        }

        return false;
    }

    private static String[] getColumnNames(SQLiteDatabase db, String tableName) {
        String[] columnNames = null;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);
            if (cursor != null) {
                int columnIndex = cursor.getColumnIndex("name");
                // getColumnIndex gives -1 when the result lacks a name field. The cursor is closed
                // here because this path returns before the shared close below.
                if (columnIndex == -1) {
                    cursor.close();
                    return null;
                }

                int index = 0;
                // getCount sizes the array to the row count, so index stays within bounds while
                // the loop walks from the first row to after the last.
                columnNames = new String[cursor.getCount()];
                // With zero rows, moveToFirst returns false and isAfterLast is already true. The
                // loop is then skipped and the length-zero array is returned.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    columnNames[index] = cursor.getString(columnIndex);
                    index++;
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            // Failures are logged and swallowed. The caller gets whatever columnNames held at that
            // point, which is null if the error came before allocation.
            LogUtil.e(e);
        }

        // The cursor is closed outside the try so it is also closed after an exception. The early
        // null return closes it itself.
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }
        return columnNames;
    }

    /**
     * Asks the linked SQLite library for its version string, for example "3.28.0". A failed query
     * or an empty answer yields "1.0.0", which is below "3.25.0". In that case update62To63 skips
     * the rename and goes straight to its add-column check.
     */
    private String getSqliteVersion(SQLiteDatabase db){
        String version = "";
        try {
            Cursor cursor = db.rawQuery("SELECT sqlite_version()", null);
            if (cursor != null && cursor.moveToFirst()){
                version = cursor.getString(0);
            }
            if (cursor !=null){
                cursor.close();
            }
        }catch (Exception e){
            LogUtil.e(e);
        }

        return ValidationUtils.isStringEmpty(version)?"1.0.0":version;
    }
    /**
     * Adds three user columns with no default, so existing rows read null for them. Plain ALTERs
     * like these check nothing first. If a column already exists, execSQL throws a runtime
     * android.database.SQLException, and the catches in onUpgrade only handle
     * java.sql.SQLException, so that error ends the upgrade.
     */
    private void update10to11(SQLiteDatabase db) {
        String sql = "alter table user add like_videos_count int";
        db.execSQL(sql);

        String sql1 = "alter table user add logo_path varchar(255)";
        db.execSQL(sql1);

        String sql2 = "alter table user add logo_etag varchar(255)";
        db.execSQL(sql2);
    }

    /**
     * Seven ALTERs across video, album and material run in order, and any failure skips the ones
     * after it. SQLite maps these type names to affinities: varchar(255) gives TEXT with no length
     * limit enforced, and tinyint(1) gives INTEGER.
     */
    private void update11to12(SQLiteDatabase db) {
        String sql = "alter table video add race varchar(255)";
        db.execSQL(sql);

        String sql1 = "alter table video add self_background varchar(255)";
        db.execSQL(sql1);

        String sql2 = "alter table video add scene_published tinyint(1)";
        db.execSQL(sql2);

        String sql3 = "alter table album add seq varchar(255)";
        db.execSQL(sql3);

        String sql4 = "alter table video add hls tinyint(1)";
        db.execSQL(sql4);

        String sql5 = "alter table album add hls tinyint(1)";
        db.execSQL(sql5);

        String sql6 = "alter table material add shared tinyint(1)";
        db.execSQL(sql6);
    }

    /**
     * One INTEGER-affinity flag on video; existing rows read null until written.
     */
    private void update12to13(SQLiteDatabase db) {
        String sql = "alter table video add background_published tinyint(1)";
        db.execSQL(sql);
    }

    /**
     * age goes onto user as a TEXT-affinity column, not a numeric one.
     */
    private void update13to14(SQLiteDatabase db) {
        String sql = "alter table user add age varchar(255)";
        db.execSQL(sql);
    }

    /**
     * Does nothing; case 14 still calls it so the recursion moves version 14 on to 15.
     */
    private void update14to15(SQLiteDatabase db) throws java.sql.SQLException {

    }

    /**
     * Does nothing; case 15 exists only so the version advances to 16.
     */
    private void update15to16(SQLiteDatabase db) throws java.sql.SQLException {

    }

    /**
     * Does nothing; the version passes from 16 to 17 unchanged.
     */
    private void update16to17(SQLiteDatabase db) {

    }

    /**
     * Adds video.info as TEXT affinity.
     */
    private void update17to18(SQLiteDatabase db) {
        String sql = "alter table video add info varchar(255)";
        db.execSQL(sql);
    }

    /**
     * Removes two tables along with all their rows; if exists keeps this from failing where a
     * table was never created.
     */
    private void update18to19(SQLiteDatabase db) throws java.sql.SQLException {
        String sql = "drop table if exists log_record";
        db.execSQL(sql);

        sql = "drop table if exists group_chat";
        db.execSQL(sql);
    }

    /**
     * createTable builds the table for the PostBar model from that model's current annotations, so
     * it gets the model's present columns, not the shape of version 20. A table built this way is
     * one place where a later plain ALTER could meet a column that already exists; update35to36
     * checks post_bar first. If createTable throws java.sql.SQLException, the three ALTERs after
     * it are skipped, case 19 logs the error, and the version still advances.
     */
    private void update19to20(SQLiteDatabase db) throws java.sql.SQLException {
        String sql = "drop table if exists group_chat";
        db.execSQL(sql);

        TableUtils.createTable(connectionSource, PostBar.class);

        sql = "alter table user add im_id varchar(255)";
        db.execSQL(sql);

        sql = "alter table user add im_pwd varchar(255)";
        db.execSQL(sql);

        sql = "alter table video add post_id int";
        db.execSQL(sql);
    }

    /**
     * Adds five material and video columns, then creates the tables for Member, Photo and Upload
     * from their models. It sits after update19to20 because the methods are ordered by name as
     * text; the switch in onUpgrade decides the order in which steps run.
     */
    private void update1to2(SQLiteDatabase db) throws java.sql.SQLException {
        String sql = "alter table material add released_at datetime";
        db.execSQL(sql);

        sql = "alter table material add statuse_id int";
        db.execSQL(sql);

        sql = "alter table video add released_at datetime";
        db.execSQL(sql);

        sql = "alter table video add deny_reference tinyint(1)";
        db.execSQL(sql);

        sql = "alter table material add downloaded tinyint(1)";
        db.execSQL(sql);

        TableUtils.createTable(connectionSource, Member.class);

        TableUtils.createTable(connectionSource, Photo.class);

        TableUtils.createTable(connectionSource, Upload.class);
    }

    /**
     * The message read flag gets INTEGER affinity; existing messages read null, not false, until
     * written.
     */
    private void update20to21(SQLiteDatabase db) throws java.sql.SQLException {
        String sql = "alter table message add readed tinyint(1)";
        db.execSQL(sql);

        sql = "drop table if exists log_record";
        db.execSQL(sql);
    }

    /**
     * Adds video.post_name, which sits next to the post_id that update19to20 added.
     */
    private void update21to22(SQLiteDatabase db) {
        String sql = "alter table video add post_name varchar(255)";
        db.execSQL(sql);
    }

    /**
     * Four integer columns on material, each null for existing rows.
     */
    private void update22to23(SQLiteDatabase db) {
        String sql = "alter table material add photo_max int";
        db.execSQL(sql);

        sql = "alter table material add photo_min int";
        db.execSQL(sql);

        sql = "alter table material add total_length int";
        db.execSQL(sql);

        sql = "alter table material add single_length int";
        db.execSQL(sql);
    }

    /**
     * speed is stored as text on material.
     */
    private void update23to24(SQLiteDatabase db) {
        String sql = "alter table material add speed varchar(255)";
        db.execSQL(sql);
    }

    /**
     * Adds video.create_type as an integer.
     */
    private void update24to25(SQLiteDatabase db) {
        String sql = "alter table video add create_type int";
        db.execSQL(sql);
    }

    /**
     * Adds an integer duration and a text mold_id to video.
     */
    private void update25to26(SQLiteDatabase db) {
        String sql = "alter table video add duration int";
        db.execSQL(sql);

        sql = "alter table video add mold_id varchar(255)";
        db.execSQL(sql);
    }

    /**
     * Adds video.user_text as TEXT affinity.
     */
    private void update26to27(SQLiteDatabase db) {
        String sql = "alter table video add user_text varchar(255)";
        db.execSQL(sql);
    }

    /**
     * Adds video.mold_drama_id, alongside mold_id from step 25.
     */
    private void update27to28(SQLiteDatabase db) {
        String sql = "alter table video add mold_drama_id varchar(255)";
        db.execSQL(sql);
    }

    /**
     * The same photo_exif column goes onto video and album.
     */
    private void update28to29(SQLiteDatabase db) {
        String sql = "alter table video add photo_exif varchar(255)";
        db.execSQL(sql);

        sql = "alter table album add photo_exif varchar(255)";
        db.execSQL(sql);
    }

    /**
     * Eight ALTERs, four per table with matching names. datetime has NUMERIC affinity in SQLite,
     * so delete_at stores whatever form the model writes.
     */
    private void update29to30(SQLiteDatabase db) {
        String sql = "alter table video add pay_type varchar(255)";
        db.execSQL(sql);

        sql = "alter table album add pay_type varchar(255)";
        db.execSQL(sql);

        sql = "alter table album add trade_no varchar(255)";
        db.execSQL(sql);

        sql = "alter table video add trade_no varchar(255)";
        db.execSQL(sql);

        sql = "alter table album add delete_flag tinyint(1)";
        db.execSQL(sql);

        sql = "alter table video add delete_flag tinyint(1)";
        db.execSQL(sql);

        sql = "alter table album add delete_at datetime";
        db.execSQL(sql);

        sql = "alter table video add delete_at datetime";
        db.execSQL(sql);
    }

    /**
     * Five video columns, all TEXT affinity, including the list-like cat and photo fields.
     */
    private void update2to3(SQLiteDatabase db) {
        String sql = "alter table video add cat_id varchar(255)";
        db.execSQL(sql);

        sql = "alter table video add local_photos varchar(255)";
        db.execSQL(sql);

        sql = "alter table video add seq varchar(255)";
        db.execSQL(sql);

        sql = "alter table video add cats varchar(255)";
        db.execSQL(sql);

        sql = "alter table video add local_song varchar(255)";
        db.execSQL(sql);
    }

    /**
     * Does nothing; case 30 still advances the version to 31.
     */
    private void update30to31(SQLiteDatabase db) throws java.sql.SQLException {

    }

    /**
     * Adds material.frame_type as an integer.
     */
    private void update31to32(SQLiteDatabase db) {
        String sql = "alter table material add frame_type int";
        db.execSQL(sql);
    }

    /**
     * Creates DataCache's table from its model. A java.sql.SQLException here is logged by case 32,
     * and the version still advances to 33 without the table.
     */
    private void update32to33(SQLiteDatabase db) throws java.sql.SQLException {
        TableUtils.createTable(connectionSource, DataCache.class);
    }

    /**
     * Adds two user VIP columns, one text and one integer.
     */
    private void update33to34(SQLiteDatabase db) {
        String sql = "alter table user add vip varchar(255)";
        db.execSQL(sql);

        sql = "alter table user add vip_remaining int";
        db.execSQL(sql);
    }

    /**
     * Two user columns come first, then DataStore's table. A failing ALTER throws a runtime
     * exception that leaves the method, so createTable is not reached in that case.
     */
    private void update34to35(SQLiteDatabase db) throws java.sql.SQLException {
        String sql = "alter table user add medals varchar(255)";
        db.execSQL(sql);

        sql = "alter table user add privileges varchar(255)";
        db.execSQL(sql);

        TableUtils.createTable(connectionSource, DataStore.class);
    }

    /**
     * Reads post_bar's columns once and uses that array for both checks; adding kind cannot change
     * whether friend_only is present. When the list is null, presence cannot be shown, so both
     * ALTERs run anyway.
     */
    private void update35to36(SQLiteDatabase db) throws java.sql.SQLException {
        String[] columns = getColumnNames(db, "post_bar");
        String sql = "alter table post_bar add kind varchar(255)";
        if (columns == null || !containColumn("kind", columns)) {
            db.execSQL(sql);
        }

        sql = "alter table post_bar add friend_only tinyint(1)";
        if (columns == null || !containColumn("friend_only", columns)) {
            db.execSQL(sql);
        }
    }

    /**
     * Adds user_vip to video and album. update62To63 adds these two again only when its column
     * check finds them missing.
     */
    private void update36to37(SQLiteDatabase db) {
        String sql = "alter table video add user_vip varchar(255)";
        db.execSQL(sql);

        sql = "alter table album add user_vip varchar(255)";
        db.execSQL(sql);
    }

    /**
     * Ten album ALTERs in one step. Any one that throws skips the rest and ends the upgrade, since
     * no catch here handles runtime exceptions.
     */
    private void update37to38(SQLiteDatabase db) {
        String sql = "alter table album add published tinyint(1)";
        db.execSQL(sql);

        sql = "alter table album add published_at datetime";
        db.execSQL(sql);

        sql = "alter table album add reference_id int";
        db.execSQL(sql);

        sql = "alter table album add fav_count int";
        db.execSQL(sql);

        sql = "alter table album add reference_count int";
        db.execSQL(sql);

        sql = "alter table album add share_count int";
        db.execSQL(sql);

        sql = "alter table album add info varchar(255)";
        db.execSQL(sql);

        sql = "alter table album add post_id int";
        db.execSQL(sql);

        sql = "alter table album add post_name varchar(255)";
        db.execSQL(sql);

        sql = "alter table album add template_id varchar(255)";
        db.execSQL(sql);
    }

    /**
     * Adds photo_zip to video and album, then creates MusicLocal's table. The ALTERs must succeed
     * for the table to be created.
     */
    private void update38to39(SQLiteDatabase db) throws java.sql.SQLException {
        String sql = "alter table video add photo_zip varchar(255)";
        db.execSQL(sql);

        sql = "alter table album add photo_zip varchar(255)";
        db.execSQL(sql);

        TableUtils.createTable(connectionSource, MusicLocal.class);
    }

    /**
     * Two INTEGER-affinity flags on post_bar, added without a column check.
     */
    private void update39to40(SQLiteDatabase db) {
        String sql = "alter table post_bar add admin_agree tinyint(1)";
        db.execSQL(sql);

        sql = "alter table post_bar add everyone_scan tinyint(1)";
        db.execSQL(sql);
    }

    /**
     * Creates QuestionAnswer's table from the model's current annotations. update47to48 checks
     * question_answer for page before adding it.
     */
    private void update3to4(SQLiteDatabase db) throws java.sql.SQLException {
        TableUtils.createTable(connectionSource, QuestionAnswer.class);
    }

    /**
     * Three TEXT-affinity profile columns on user.
     */
    private void update40to41(SQLiteDatabase db) {
        String sql = "alter table user add sign varchar(255)";
        db.execSQL(sql);

        sql = "alter table user add address varchar(255)";
        db.execSQL(sql);

        sql = "alter table user add interest varchar(255)";
        db.execSQL(sql);
    }

    /**
     * Creates BlackNameList's table; case 41 logs a java.sql.SQLException and moves on.
     */
    private void update41to42(SQLiteDatabase db) throws java.sql.SQLException {
        TableUtils.createTable(connectionSource, BlackNameList.class);
    }

    /**
     * Two TEXT-affinity columns on message.
     */
    private void update42to43(SQLiteDatabase db) {
        String sql = "alter table message add logo_path varchar(255)";
        db.execSQL(sql);

        sql = "alter table message add note varchar(255)";
        db.execSQL(sql);
    }

    /**
     * Creates AdvertisementVideo's table from its model.
     */
    private void update43to44(SQLiteDatabase db) throws java.sql.SQLException {
        TableUtils.createTable(connectionSource, AdvertisementVideo.class);
    }

    /**
     * Adds the material vip_template flag as INTEGER affinity.
     */
    private void update44to45(SQLiteDatabase db) {
        String sql = "alter table material add vip_template tinyint(1)";
        db.execSQL(sql);
    }

    /**
     * Adds user.platform as text.
     */
    private void update45to46(SQLiteDatabase db) {
        String sql = "alter table user add platform varchar(255)";
        db.execSQL(sql);
    }

    /**
     * Adds the material cut_by_myself flag.
     */
    private void update46to47(SQLiteDatabase db) {
        String sql = "alter table material add cut_by_myself tinyint(1)";
        db.execSQL(sql);
    }

    /**
     * Adds page only when the column list lacks it, or when the list could not be read (null).
     */
    private void update47to48(SQLiteDatabase db) {
        String[] columns = getColumnNames(db, "question_answer");
        String sql = "alter table question_answer add page varchar(255)";
        if (columns == null || !containColumn("page", columns)) {
            db.execSQL(sql);
        }
    }

    /**
     * Thirteen ALTERs: one on message, then six on album and six on video with the same names and
     * types.
     */
    private void update48to49(SQLiteDatabase db) {
        String sql = "alter table message add logo_url varchar(255)";
        db.execSQL(sql);
        sql = "alter table album add mp4_width int";
        db.execSQL(sql);
        sql = "alter table album add mp4_height int";
        db.execSQL(sql);
        sql = "alter table album add mp4_url varchar(255)";
        db.execSQL(sql);
        sql = "alter table album add logo_url varchar(255)";
        db.execSQL(sql);
        sql = "alter table album add mp4_file_id varchar(255)";
        db.execSQL(sql);
        sql = "alter table album add storage varchar(255)";
        db.execSQL(sql);
        sql = "alter table video add mp4_width int";
        db.execSQL(sql);
        sql = "alter table video add mp4_height int";
        db.execSQL(sql);
        sql = "alter table video add mp4_url varchar(255)";
        db.execSQL(sql);
        sql = "alter table video add logo_url varchar(255)";
        db.execSQL(sql);
        sql = "alter table video add mp4_file_id varchar(255)";
        db.execSQL(sql);
        sql = "alter table video add storage varchar(255)";
        db.execSQL(sql);
    }

    /**
     * Adds the video screened flag.
     */
    private void update49to50(SQLiteDatabase db) {
        String sql = "alter table video add screened tinyint(1)";
        db.execSQL(sql);
    }

    /**
     * Creates Draft's table from the current model, so a draft table made here may already have
     * later draft columns. update51to52, update60To61 and update62To63 check draft's columns
     * before adding.
     */
    private void update4to5(SQLiteDatabase db) throws java.sql.SQLException {
        TableUtils.createTable(connectionSource, Draft.class);
    }

    /**
     * Seven TEXT-affinity message columns, added in a row without checks.
     */
    private void update50to51(SQLiteDatabase db) {
        String sql = "alter table message add open_url varchar(255)";
        db.execSQL(sql);

        sql = "alter table message add post_url varchar(255)";
        db.execSQL(sql);

        sql = "alter table message add replied_content varchar(255)";
        db.execSQL(sql);

        sql = "alter table message add reply_content varchar(255)";
        db.execSQL(sql);

        sql = "alter table message add post_bar_level varchar(255)";
        db.execSQL(sql);

        sql = "alter table message add post_bar_comment_id varchar(255)";
        db.execSQL(sql);

        sql = "alter table message add post_bar_post_id varchar(255)";
        db.execSQL(sql);
    }
    /**
     * album.duration is added without a check. draft.duration is added only when absent, or when
     * draft's column list could not be read.
     */
    private void update51to52(SQLiteDatabase db) {
        String sql = "alter table album add duration int";
        db.execSQL(sql);

        String[] draftColumns = getColumnNames(db, "draft");
        sql = "alter table draft add duration int";
        if (draftColumns == null || !containColumn("duration", draftColumns)) {
            db.execSQL(sql);
        }
    }

    /**
     * Creates LiveMusic's table; that model lives outside the ormlite model package but is managed
     * here like the others.
     */
    private void update52to53(SQLiteDatabase db) throws java.sql.SQLException {
        TableUtils.createTable(connectionSource, LiveMusic.class);
    }
    /**
     * Adds album.text_info as TEXT affinity.
     */
    private void update53to54(SQLiteDatabase db) {
        String sql = "alter table album add text_info varchar(255)";
        db.execSQL(sql);
    }
    /**
     * Drops nine tables and all rows in them.
     */
    private void update54To55(SQLiteDatabase db){
        // Like the earlier drops, these use "if exists". Any table already gone, such as
        // log_record or group_chat dropped in steps 18 and 20, is skipped without error.
        String sql = "drop table if exists banner";
        db.execSQL(sql);
        sql = "drop table if exists danmu";
        db.execSQL(sql);
        sql = "drop table if exists group_chat";
        db.execSQL(sql);
        sql = "drop table if exists log_record";
        db.execSQL(sql);
        sql = "drop table if exists material_status";
        db.execSQL(sql);
        sql = "drop table if exists pmsg";
        db.execSQL(sql);
        sql = "drop table if exists post_channel";
        db.execSQL(sql);
        sql = "drop table if exists statuse";
        db.execSQL(sql);
        sql = "drop table if exists video_status";
        db.execSQL(sql);
    }

    /**
     * The same four columns are added to video and then to album.
     */
    private void update55To56(SQLiteDatabase db) {
        String sql = "alter table video add video_tag_id varchar(255)";
        db.execSQL(sql);

        sql = "alter table video add video_tag_text varchar(255)";
        db.execSQL(sql);

        sql = "alter table video add temp_id varchar(255)";
        db.execSQL(sql);

        sql = "alter table video add cloud_version varchar(255)";
        db.execSQL(sql);

        sql = "alter table album add video_tag_id varchar(255)";
        db.execSQL(sql);

        sql = "alter table album add video_tag_text varchar(255)";
        db.execSQL(sql);

        sql = "alter table album add temp_id varchar(255)";
        db.execSQL(sql);

        sql = "alter table album add cloud_version varchar(255)";
        db.execSQL(sql);
    }

    /**
     * Ten material columns. duration uses float, which gives REAL affinity, while the other
     * columns are INTEGER or TEXT.
     */
    private void update56To57(SQLiteDatabase db) {
        String sql = "alter table material add faved tinyint(1)";
        db.execSQL(sql);

        sql = "alter table material add duration float";
        db.execSQL(sql);

        sql = "alter table material add tag_url varchar(255)";
        db.execSQL(sql);

        sql = "alter table material add mp4_path varchar(255)";
        db.execSQL(sql);

        sql = "alter table material add mp4_url varchar(255)";
        db.execSQL(sql);

        sql = "alter table material add mp4_etag varchar(255)";
        db.execSQL(sql);

        sql = "alter table material add hd_mp4_path varchar(255)";
        db.execSQL(sql);

        sql = "alter table material add hd_mp4_url varchar(255)";
        db.execSQL(sql);

        sql = "alter table material add hd_mp4_etag varchar(255)";
        db.execSQL(sql);

        sql = "alter table material add logo_url varchar(255)";
        db.execSQL(sql);
    }

    /**
     * Adds work_id to video and draft, and storage to draft, with no column check.
     */
    private void update57To58(SQLiteDatabase db) {
        String sql = "alter table video add work_id varchar(255)";
        db.execSQL(sql);

        sql = "alter table draft add work_id varchar(255)";
        db.execSQL(sql);

        sql = "alter table draft add storage varchar(255)";
        db.execSQL(sql);
    }

    /**
     * Adds old_slide_code to video, album and draft, then runs addOldSlideCode to fill it for
     * drafts. The data pass must come after the ALTERs, and an ALTER that throws prevents it.
     */
    private void update58To59(SQLiteDatabase db) {
        String sql = "alter table video add old_slide_code varchar(255)";
        db.execSQL(sql);

        sql = "alter table album add old_slide_code varchar(255)";
        db.execSQL(sql);

        sql = "alter table draft add old_slide_code varchar(255)";
        db.execSQL(sql);

        addOldSlideCode();
    }

    /**
     * From this step on, every ALTER is guarded, and a null column list skips the ALTER instead of
     * forcing it. Running these steps against tables that already hold the columns therefore adds
     * nothing.
     */
    private void update59To60(SQLiteDatabase db) {
        String[] columns = getColumnNames(db, "user");
        if (columns != null && !containColumn("friends_count", columns)) {
            String sql = "alter table user add friends_count int";
            db.execSQL(sql);
        }

        String[] videoColumns = getColumnNames(db, "video");
        if (videoColumns != null && !containColumn("oss_video", videoColumns)) {
            String sql = "alter table video add oss_video int";
            db.execSQL(sql);
        }

        String[] albumColumns = getColumnNames(db, "album");
        if (albumColumns != null && !containColumn("oss_video", albumColumns)) {
            String sql = "alter table album add oss_video int";
            db.execSQL(sql);
        }
    }

    private void update5to6(SQLiteDatabase db) throws java.sql.SQLException {
        TableUtils.createTable(connectionSource, MusicRecord.class);
    }

    /**
     * The one draft array serves both checks, since adding config_etag cannot change whether
     * is_uploaded_cloud_storage is present.
     */
    private void update60To61(SQLiteDatabase db) {
        String[] columns = getColumnNames(db, "draft");
        if (columns != null && !containColumn("config_etag", columns)) {
            String sql = "alter table draft add config_etag varchar(255)";
            db.execSQL(sql);
        }
        if (columns != null && !containColumn("is_uploaded_cloud_storage", columns)) {
            String sql = "alter table draft add is_uploaded_cloud_storage tinyint(1)";
            db.execSQL(sql);
        }

        String[] videoColumns = getColumnNames(db, "video");
        if (videoColumns != null && !containColumn("is_uploaded_cloud_storage", videoColumns)) {
            String sql = "alter table video add is_uploaded_cloud_storage tinyint(1)";
            db.execSQL(sql);
        }
    }

    /**
     * Adds user.icon_url only when the user column list was read and lacks it.
     */
    private void update61To62(SQLiteDatabase db) {

        String[] columns = getColumnNames(db, "user");
        if (columns != null && !containColumn("icon_url", columns)) {
            String sql = "alter table user add icon_url varchar(255)";
            db.execSQL(sql);
        }
    }

    /**
     * Makes sure user has videos_count, draft and video have the cloud config columns, and video,
     * album and post_bar have user_vip. update36to37 already added user_vip to video and album, so
     * those two checks normally find it and skip.
     */
    private void update62To63(SQLiteDatabase db) {

        String[] userColumns = getColumnNames(db, "user");
        if (userColumns != null && !containColumn("videos_count", userColumns)) {

            // 列名带前导空格时先尝试改名，SQLite 3.25.0 起才支持 rename column
            if (AppInfoUtil.isVersionAtLeast(getSqliteVersion(db),"3.25.0")){
                try {
                    // Builds: alter table user rename column " videos_count" to videos_count. The
                    // double quotes let SQLite name a column whose name starts with a space. If no
                    // such column exists, execSQL throws, and the catch only logs it, so the step
                    // goes on to add a fresh column.
                    String sql = String.format("alter table user rename column %s to %s","\" videos_count\"","videos_count");
                    db.execSQL(sql);
                }catch (Exception e){
                    LogUtil.e(e);
                }
            }

            // The columns are read again because a successful rename may have created
            // videos_count. Reusing the first array would then add a duplicate and throw.
            userColumns = getColumnNames(db, "user");
            if (userColumns!=null && !containColumn("videos_count", userColumns)){
                String sql = "alter table user add videos_count int";
                db.execSQL(sql);
            }
        }

        // All three draft checks use one array read before any of them adds a column; the names
        // differ, so the array stays accurate.
        String[] columns = getColumnNames(db, "draft");
        if (columns != null && !containColumn("config_path", columns)) {
            String sql = "alter table draft add config_path varchar(255)";
            db.execSQL(sql);
        }
        if (columns != null && !containColumn("cloud_config_path", columns)) {
            String sql = "alter table draft add cloud_config_path varchar(255)";
            db.execSQL(sql);
        }
        if (columns != null && !containColumn("cloud_config_etag", columns)) {
            String sql = "alter table draft add cloud_config_etag varchar(255)";
            db.execSQL(sql);
        }

        // videoColumns is read once and serves three checks, because each ALTER below adds a
        // different name.
        String[] videoColumns = getColumnNames(db, "video");
        if (videoColumns != null && !containColumn("cloud_config_path", videoColumns)) {
            String sql = "alter table video add cloud_config_path varchar(255)";
            db.execSQL(sql);
        }
        if (videoColumns != null && !containColumn("cloud_config_etag", videoColumns)) {
            String sql = "alter table video add cloud_config_etag varchar(255)";
            db.execSQL(sql);
        }

        if (videoColumns != null && !containColumn("user_vip", videoColumns)) {
            String sql = "alter table video add user_vip varchar(255)";
            db.execSQL(sql);
        }

        String[] albumColumns = getColumnNames(db, "album");
        if (albumColumns != null && !containColumn("user_vip", albumColumns)) {
            String sql = "alter table album add user_vip varchar(255)";
            db.execSQL(sql);
        }

        // post_bar gains user_vip here only when its list was read and lacks the column.
        String[] postColumns = getColumnNames(db, "post_bar");
        if (postColumns != null && !containColumn("user_vip", postColumns)) {
            String sql = "alter table post_bar add user_vip varchar(255)";
            db.execSQL(sql);
        }
    }

    /**
     * Does nothing; case 6 still advances the version to 7.
     */
    private void update6to7(SQLiteDatabase db) throws java.sql.SQLException {
    }

    /**
     * Five material columns, two TEXT and three INTEGER affinity.
     */
    private void update7to8(SQLiteDatabase db) throws java.sql.SQLException {
        String sql = "alter table material add event_id varchar(255)";
        db.execSQL(sql);

        sql = "alter table material add seq varchar(255)";
        db.execSQL(sql);

        sql = "alter table material add play_count int";
        db.execSQL(sql);

        sql = "alter table material add like_count int";
        db.execSQL(sql);

        sql = "alter table material add audit_state int";
        db.execSQL(sql);
    }

    /**
     * Does nothing; the version moves from 8 to 9 unchanged.
     */
    private void update8to9(SQLiteDatabase db) throws java.sql.SQLException {

    }

    /**
     * Ten video columns describing status and counts, added in order. A failing ALTER throws a
     * runtime exception that case 9 does not catch.
     */
    private void update9to10(SQLiteDatabase db) throws java.sql.SQLException {
        String sql = "alter table video add status_kind varchar(255)";
        db.execSQL(sql);

        sql = "alter table video add status_user_id int";
        db.execSQL(sql);

        sql = "alter table video add status_user_name varchar(255)";
        db.execSQL(sql);

        sql = "alter table video add status_user_icon varchar(255)";
        db.execSQL(sql);

        sql = "alter table video add status_user_gender varchar(255)";
        db.execSQL(sql);

        sql = "alter table video add fav_count int";
        db.execSQL(sql);

        sql = "alter table video add reference_count int";
        db.execSQL(sql);

        sql = "alter table video add share_count int";
        db.execSQL(sql);

        sql = "alter table video add follow_state int";
        db.execSQL(sql);

        sql = "alter table video add comment_recently varchar(255)";
        db.execSQL(sql);
    }

    /**
     * Deletes every row from the eighteen model tables that onCreate builds, keeping the tables
     * and their schema. It takes the helper's own connection source. The first
     * java.sql.SQLException stops the sequence and is logged, so tables after the failing one in
     * the listed order keep their rows.
     */
    public void clearAllTable() {
        ConnectionSource connectionSource = getConnectionSource();
        try {
            TableUtils.clearTable(connectionSource, Video.class);
            TableUtils.clearTable(connectionSource, Material.class);
            TableUtils.clearTable(connectionSource, Message.class);
            TableUtils.clearTable(connectionSource, User.class);
            TableUtils.clearTable(connectionSource, Album.class);
            TableUtils.clearTable(connectionSource, Member.class);
            TableUtils.clearTable(connectionSource, Photo.class);
            TableUtils.clearTable(connectionSource, Upload.class);
            TableUtils.clearTable(connectionSource, QuestionAnswer.class);
            TableUtils.clearTable(connectionSource, Draft.class);
            TableUtils.clearTable(connectionSource, MusicRecord.class);
            TableUtils.clearTable(connectionSource, PostBar.class);
            TableUtils.clearTable(connectionSource, DataCache.class);
            TableUtils.clearTable(connectionSource, DataStore.class);
            TableUtils.clearTable(connectionSource, MusicLocal.class);
            TableUtils.clearTable(connectionSource, BlackNameList.class);
            TableUtils.clearTable(connectionSource, AdvertisementVideo.class);
            TableUtils.clearTable(connectionSource, LiveMusic.class);
        } catch (java.sql.SQLException e) {
            LogUtil.e(e);
            LogUtil.error(TAG, "Unable to clearTable databases " + e.getMessage());
        }
    }

    /**
     * Runs only for a database with no stored schema, building each table from its model's
     * annotations. A new install gets the models' present shape directly, and no update step runs.
     * A failure on one table is logged, and the tables after it in the list are not created.
     */
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, Video.class);
            TableUtils.createTable(connectionSource, Material.class);
            TableUtils.createTable(connectionSource, Message.class);
            TableUtils.createTable(connectionSource, User.class);
            TableUtils.createTable(connectionSource, Album.class);
            TableUtils.createTable(connectionSource, Member.class);
            TableUtils.createTable(connectionSource, Photo.class);
            TableUtils.createTable(connectionSource, Upload.class);
            TableUtils.createTable(connectionSource, QuestionAnswer.class);
            TableUtils.createTable(connectionSource, Draft.class);
            TableUtils.createTable(connectionSource, MusicRecord.class);
            TableUtils.createTable(connectionSource, PostBar.class);
            TableUtils.createTable(connectionSource, DataCache.class);
            TableUtils.createTable(connectionSource, DataStore.class);
            TableUtils.createTable(connectionSource, MusicLocal.class);
            TableUtils.createTable(connectionSource, BlackNameList.class);
            TableUtils.createTable(connectionSource, AdvertisementVideo.class);
            TableUtils.createTable(connectionSource, LiveMusic.class);
        } catch (java.sql.SQLException e) {
            LogUtil.e(e);
            LogUtil.error(TAG, "Unable to create databases: " + e.getMessage());
        }
    }

    /**
     * Worked example: a stored version of 58 runs update58To59, then recurses with 59, 60, 61 and
     * 62, and returns at 63. newVersion is passed along unchanged and never read; only
     * CURRENT_DB_VERSION ends the recursion. Recursion depth equals the number of versions to
     * climb, at most 62 steps starting from version 1.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource,
                          int oldVersion, int newVersion) {
        // Base case of the recursion. It also returns at once if the method is entered with the
        // current version.
        if (oldVersion == CURRENT_DB_VERSION) return;

        // 每次只升级一个版本，然后递归升级到下一版本
        switch (oldVersion) {
            // Steps that declare java.sql.SQLException are wrapped, so that exception is logged
            // and the upgrade still advances one version. Runtime exceptions from execSQL are not
            // caught by any case and leave onUpgrade entirely.
            case 1:
                try {
                    update1to2(database);
                } catch (java.sql.SQLException e) {
                    LogUtil.e(e);
                }
                break;
            case 2:
                update2to3(database);
                break;
            case 3:
                try {
                    update3to4(database);
                } catch (java.sql.SQLException e) {
                    LogUtil.e(e);
                }
                break;
            case 4:
                try {
                    update4to5(database);
                } catch (java.sql.SQLException e) {
                    LogUtil.e(e);
                }
                break;
            case 5:
                try {
                    update5to6(database);
                } catch (java.sql.SQLException e) {
                    LogUtil.e(e);
                }
                break;
            case 6:
                try {
                    update6to7(database);
                } catch (java.sql.SQLException e) {
                    LogUtil.e(e);
                }
                break;
            case 7:
                try {
                    update7to8(database);
                } catch (java.sql.SQLException e) {
                    LogUtil.e(e);
                }
                break;
            case 8:
                try {
                    update8to9(database);
                } catch (java.sql.SQLException e) {
                    LogUtil.e(e);
                }
                break;
            case 9:
                try {
                    update9to10(database);
                } catch (java.sql.SQLException e) {
                    LogUtil.e(e);
                }
                break;
            case 10:
                update10to11(database);
                break;
            case 11:
                update11to12(database);
                break;
            case 12:
                update12to13(database);
                break;
            case 13:
                update13to14(database);
                break;
            case 14:
                try {
                    update14to15(database);
                } catch (java.sql.SQLException e) {
                    LogUtil.e(e);
                }
                break;
            case 15:
                try {
                    update15to16(database);
                } catch (java.sql.SQLException e) {
                    LogUtil.e(e);
                }
                break;
            case 16:
                update16to17(database);
                break;
            case 17:
                update17to18(database);
                break;
            case 18:
                try {
                    update18to19(database);
                } catch (java.sql.SQLException e) {
                    LogUtil.e(e);
                }
                break;
            case 19:
                try {
                    update19to20(database);
                } catch (java.sql.SQLException e) {
                    LogUtil.e(e);
                }
                break;
            case 20:
                try {
                    update20to21(database);
                } catch (java.sql.SQLException e) {
                    LogUtil.e(e);
                }
                break;
            case 21:
                update21to22(database);
                break;
            case 22:
                update22to23(database);
                break;
            case 23:
                update23to24(database);
                break;
            case 24:
                update24to25(database);
                break;
            case 25:
                update25to26(database);
                break;
            case 26:
                update26to27(database);
                break;
            case 27:
                update27to28(database);
                break;
            case 28:
                update28to29(database);
                break;
            case 29:
                update29to30(database);
                break;
            case 30:
                try {
                    update30to31(database);
                } catch (java.sql.SQLException e) {
                    LogUtil.e(e);
                }
                break;
            case 31:
                update31to32(database);
                break;
            case 32:
                try {
                    update32to33(database);
                } catch (java.sql.SQLException e) {
                    LogUtil.e(e);
                }
                break;
            case 33:
                update33to34(database);
                break;
            case 34:
                try {
                    update34to35(database);
                } catch (java.sql.SQLException e) {
                    LogUtil.e(e);
                }
                break;
            case 35:
                try {
                    update35to36(database);
                } catch (java.sql.SQLException e) {
                    LogUtil.e(e);
                }
                break;
            case 36:
                update36to37(database);
                break;
            case 37:
                update37to38(database);
                break;
            case 38:
                try {
                    update38to39(database);
                } catch (java.sql.SQLException e) {
                    LogUtil.e(e);
                }
                break;
            case 39:
                update39to40(database);
                break;
            case 40:
                update40to41(database);
                break;
            case 41:
                try {
                    update41to42(database);
                } catch (java.sql.SQLException e) {
                    LogUtil.e(e);
                }
                break;
            case 42:
                update42to43(database);
                break;
            case 43:
                try {
                    update43to44(database);
                } catch (java.sql.SQLException e) {
                    LogUtil.e(e);
                }
                break;
            case 44:
                update44to45(database);
                break;
            case 45:
                update45to46(database);
                break;
            case 46:
                update46to47(database);
                break;
            case 47:
                update47to48(database);
                break;
            case 48:
                update48to49(database);
                break;
            case 49:
                update49to50(database);
                break;
            case 50:
                update50to51(database);
                break;
            case 51:
                update51to52(database);
                break;
            case 52:
                try {
                    update52to53(database);
                } catch (java.sql.SQLException e) {
                    LogUtil.e(e);
                }
                break;
            case 53:
                update53to54(database);
                break;
            case 54:
                update54To55(database);
                break;
            case 55:
                update55To56(database);
                break;
            case 56:
                update56To57(database);
                break;
            case 57:
                update57To58(database);
                break;
            case 58:
                update58To59(database);
                break;
            case 59:
                update59To60(database);
                break;
            case 60:
                update60To61(database);
                break;
            // From 61, both update61To62 and update62To63 run in this call. The recursion then
            // enters case 62 and runs update62To63 again, where its column checks find what the
            // first pass added.
            case 61:
                update61To62(database);
                // 继续执行 case 62
            case 62:
                update62To63(database);
                break;
            // Versions with no case, such as 0, do nothing here but still recurse one version up.
            default:
                break;
        }

        onUpgrade(database, connectionSource, oldVersion + 1, newVersion);
    }

}
