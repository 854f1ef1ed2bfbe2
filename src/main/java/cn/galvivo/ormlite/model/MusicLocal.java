package cn.galvivo.ormlite.model;

import com.j256.ormlite.table.DatabaseTable;

/**
 * Local music the user picked (table "music_local"), one row per file path.
 */
@DatabaseTable(tableName = "music_local")
public class MusicLocal extends Music {
    private static final long serialVersionUID = 1L;
}
