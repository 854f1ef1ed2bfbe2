package cn.galvivo.modules.cloud_storage.activity.bean;

/**
 * Response model for the cloud storage page; field names mirror the JSON keys, so renaming a field
 * breaks parsing.
 */
public class CloudInfo {


    public int status;
    /** 云空间总容量 bytes */
    public String total;
    /** 云空间已使用容量 bytes */
    public String used;
    /** 已使用容量占总容量的比例 */
    public float used_percent;
    /** 云存储价格，单位：块 */
    public float single_price;
    /** 总数量 */
    public int work_count;
    /** 已发布成片总数量 */
    public int published_count;
    /** 未发布已上传成片 */
    public int draft_count;
    /** 未发布数量 */
    public int un_published_count;
    /** 消息 0:无 1:未读 */
    public int notices_status;
    /** 云存储除素材空间占用的比例 */
    public float cloud_percent;
    /** 素材空间所占比例 */
    public float material_percent;
    public int vip;
    /** vip 免费空间 */
    public int vip_used;
    /** 云空间总容量 格式化后 */
    public String total_used_str;
    /** vip 免费空间 格式化后 */
    public String vip_free_space;
    /** 素材空间 */
    public MaterialSpaceInfo material_space_info;

    /**
     * Nested block for the material space, parsed from the material_space_info object.
     */
    public static class MaterialSpaceInfo{
        /** 素材空间已使用 格式化B*/
        public String used;
        /** 素材空间总容量 格式化B*/
        public String total;
        /** 素材空间所占比例 */
        public float material_percent;
    }

}
