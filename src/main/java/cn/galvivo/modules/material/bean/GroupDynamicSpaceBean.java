/*
 * Nested data tree for a grouped feed listing: the root carries a has_new flag, a role and a list
 * of groups; each group pairs a created_at string with its feeds, and each feed holds one user
 * record plus a list of media items. Most nested classes implement Serializable, so the tree can
 * go through Java serialization as long as the values in its untyped Map fields can too. All state
 * is plain fields, reached through getters and setters or directly where a field is public, and no
 * method does more than read or store one field.
 */
package cn.galvivo.modules.material.bean;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Root of the tree; a freshly built instance has has_new false, role 0 and groups null until they
 * are set.
 */
public class GroupDynamicSpaceBean implements Serializable {

    private boolean has_new;
    /**
     * Kept as a bare int; this class attaches no meaning to any particular value.
     */
    private int role;
    /**
     * Null until setGroups is called, so code iterating it must handle that case.
     */
    private List<GroupsBean> groups;

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public boolean isHas_new() {
        return has_new;
    }

    public void setHas_new(boolean has_new) {
        this.has_new = has_new;
    }

    /**
     * Returns the stored list itself, not a copy, so edits made through it change this bean.
     */
    public List<GroupsBean> getGroups() {
        return groups;
    }

    public void setGroups(List<GroupsBean> groups) {
        this.groups = groups;
    }

    /**
     * One group of feeds sharing a single created_at string; feeds keep the order of the list they
     * were given.
     */
    public static class GroupsBean implements Serializable {

        /**
         * Kept as raw text; nothing here parses or checks it as a date.
         */
        private String created_at;
        private List<FeedsBean> feeds;

        public String getCreated_at() {
            return created_at;
        }

        public void setCreated_at(String created_at) {
            this.created_at = created_at;
        }

        public List<FeedsBean> getFeeds() {
            return feeds;
        }

        public void setFeeds(List<FeedsBean> feeds) {
            this.feeds = feeds;
        }

        /**
         * A single feed entry: counters, int flags, one user record and the list of media items
         * attached to it.
         */
        public static class FeedsBean implements Serializable {

            private String album_name;
            private String created_at;
            private String desc;
            /**
             * feed_id, seq and the counters below default to 0 when never set, which cannot be
             * told apart from a real zero.
             */
            private int feed_id;
            /**
             * is_admin and is_liked are ints rather than booleans; any test on them is left to the
             * code reading them.
             */
            private int is_admin;
            private int is_liked;
            /**
             * Stored as given; no branch in this class depends on it.
             */
            private int kind;
            private int liked_count;
            /**
             * material_count and material_total_count are separate fields with no link kept
             * between them; setting one leaves the other untouched.
             */
            private int material_count;
            private int material_total_count;
            private String name;
            /**
             * Public and typed Map<?, ?>, so it holds whatever key and value types were put in,
             * can be reached directly as well as through its getter and setter, and reads need
             * casts.
             */
            public Map<?, ?> name_route;
            private int seq;
            /**
             * Null until setUser is called; nothing here creates a default UserBean.
             */
            private UserBean user;
            /**
             * Like groups, getMaterials hands back this exact list rather than a copy.
             */
            private List<MaterialsBean> materials;

            public String getAlbum_name() {
                return album_name;
            }

            public void setAlbum_name(String album_name) {
                this.album_name = album_name;
            }

            public String getCreated_at() {
                return created_at;
            }

            public void setCreated_at(String created_at) {
                this.created_at = created_at;
            }

            public String getDesc() {
                return desc;
            }

            public void setDesc(String desc) {
                this.desc = desc;
            }

            public int getFeed_id() {
                return feed_id;
            }

            public void setFeed_id(int feed_id) {
                this.feed_id = feed_id;
            }

            public int getIs_admin() {
                return is_admin;
            }

            public void setIs_admin(int is_admin) {
                this.is_admin = is_admin;
            }

            public int getIs_liked() {
                return is_liked;
            }

            public void setIs_liked(int is_liked) {
                this.is_liked = is_liked;
            }

            public int getKind() {
                return kind;
            }

            public void setKind(int kind) {
                this.kind = kind;
            }

            public int getLiked_count() {
                return liked_count;
            }

            public void setLiked_count(int liked_count) {
                this.liked_count = liked_count;
            }

            public int getMaterial_count() {
                return material_count;
            }

            public void setMaterial_count(int material_count) {
                this.material_count = material_count;
            }

            public int getMaterial_total_count() {
                return material_total_count;
            }

            public void setMaterial_total_count(int material_total_count) {
                this.material_total_count = material_total_count;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public Map<?, ?> getName_route() {
                return name_route;
            }

            public void setName_route(Map<?, ?> name_route) {
                this.name_route = name_route;
            }

            public int getSeq() {
                return seq;
            }

            public void setSeq(int seq) {
                this.seq = seq;
            }

            public UserBean getUser() {
                return user;
            }

            public void setUser(UserBean user) {
                this.user = user;
            }

            public List<MaterialsBean> getMaterials() {
                return materials;
            }

            public void setMaterials(List<MaterialsBean> materials) {
                this.materials = materials;
            }

            /**
             * Profile data for a feed's user; being Serializable lets it travel with a serialized
             * feed.
             */
            public static class UserBean implements Serializable {

                private String cert_icon_url;
                /**
                 * follow_state and vip are bare ints with no meaning assigned in this class.
                 */
                private int follow_state;
                private String icon;
                private int id;
                private String name;
                private String pendant_path;
                /**
                 * Declared as an untyped Map rather than the nested RouteBean type, so reading it
                 * yields raw map entries, not RouteBean objects.
                 */
                public Map<?, ?> route;
                private String signature;
                private int vip;
                /**
                 * Public with no accessors and independent of icon; writing one never updates the
                 * other.
                 */
                public String icon_url;

                public String getCert_icon_url() {
                    return cert_icon_url;
                }

                public void setCert_icon_url(String cert_icon_url) {
                    this.cert_icon_url = cert_icon_url;
                }

                public int getFollow_state() {
                    return follow_state;
                }

                public void setFollow_state(int follow_state) {
                    this.follow_state = follow_state;
                }

                public String getIcon() {
                    return icon;
                }

                public void setIcon(String icon) {
                    this.icon = icon;
                }

                public int getId() {
                    return id;
                }

                public void setId(int id) {
                    this.id = id;
                }

                public String getName() {
                    return name;
                }

                public void setName(String name) {
                    this.name = name;
                }

                public String getPendant_path() {
                    return pendant_path;
                }

                public void setPendant_path(String pendant_path) {
                    this.pendant_path = pendant_path;
                }

                public Map<?, ?> getRoute() {
                    return route;
                }

                public void setRoute(Map<?, ?> route) {
                    this.route = route;
                }

                public String getSignature() {
                    return signature;
                }

                public void setSignature(String signature) {
                    this.signature = signature;
                }

                public int getVip() {
                    return vip;
                }

                public void setVip(int vip) {
                    this.vip = vip;
                }

                /**
                 * Typed shape of a route: a page string plus a DataBeanX payload. It does not
                 * implement Serializable, so an instance placed inside a serialized tree would
                 * make Java serialization throw NotSerializableException.
                 */
                public static class RouteBean {

                    private DataBeanX data;
                    private String page;

                    public DataBeanX getData() {
                        return data;
                    }

                    public void setData(DataBeanX data) {
                        this.data = data;
                    }

                    public String getPage() {
                        return page;
                    }

                    public void setPage(String page) {
                        this.page = page;
                    }

                    /**
                     * Route payload holding a numeric id and a tab_index kept as a String rather
                     * than an int; it is not Serializable either.
                     */
                    public static class DataBeanX {

                        private int id;
                        private String tab_index;

                        public int getId() {
                            return id;
                        }

                        public void setId(int id) {
                            this.id = id;
                        }

                        public String getTab_index() {
                            return tab_index;
                        }

                        public void setTab_index(String tab_index) {
                            this.tab_index = tab_index;
                        }
                    }
                }
            }

            /**
             * One media item of a feed; being Serializable it can be passed on its own as well as
             * inside a feed.
             */
            public static class MaterialsBean implements Serializable {

                private String display_path;
                /**
                 * duration, height, width and the two size fields are ints that default to 0 when
                 * absent; no unit is fixed here.
                 */
                private int duration;
                private int height;
                /**
                 * logo_etag and video_etag are opaque strings stored as given; nothing here checks
                 * them against the files.
                 */
                private String logo_etag;
                private String logo_path;
                private int logo_size;
                private int material_count;
                private int material_id;
                private String type;
                private String video_etag;
                private String video_path;
                private int video_size;
                private int width;
                /**
                 * Starts true for every instance built through the constructor, unlike has_new,
                 * which starts false; only setCollapsing changes it.
                 */
                private boolean collapsing = true;
                /**
                 * display_url, video_url and logo_url are public with no accessors and sit beside
                 * the display_path, video_path and logo_path fields; no setter fills them, so they
                 * change only by direct assignment.
                 */
                public String display_url;
                public String video_url;
                public String logo_url;

                public boolean isCollapsing() {
                    return collapsing;
                }

                public void setCollapsing(boolean collapsing) {
                    this.collapsing = collapsing;
                }

                public String getDisplay_path() {
                    return display_path;
                }

                public void setDisplay_path(String display_path) {
                    this.display_path = display_path;
                }

                public int getDuration() {
                    return duration;
                }

                public void setDuration(int duration) {
                    this.duration = duration;
                }

                public int getHeight() {
                    return height;
                }

                public void setHeight(int height) {
                    this.height = height;
                }

                public String getLogo_etag() {
                    return logo_etag;
                }

                public void setLogo_etag(String logo_etag) {
                    this.logo_etag = logo_etag;
                }

                public String getLogo_path() {
                    return logo_path;
                }

                public void setLogo_path(String logo_path) {
                    this.logo_path = logo_path;
                }

                public int getLogo_size() {
                    return logo_size;
                }

                public void setLogo_size(int logo_size) {
                    this.logo_size = logo_size;
                }

                public int getMaterial_count() {
                    return material_count;
                }

                public void setMaterial_count(int material_count) {
                    this.material_count = material_count;
                }

                public int getMaterial_id() {
                    return material_id;
                }

                public void setMaterial_id(int material_id) {
                    this.material_id = material_id;
                }

                public String getType() {
                    return type;
                }

                public void setType(String type) {
                    this.type = type;
                }

                public String getVideo_etag() {
                    return video_etag;
                }

                public void setVideo_etag(String video_etag) {
                    this.video_etag = video_etag;
                }

                public String getVideo_path() {
                    return video_path;
                }

                public void setVideo_path(String video_path) {
                    this.video_path = video_path;
                }

                public int getVideo_size() {
                    return video_size;
                }

                public void setVideo_size(int video_size) {
                    this.video_size = video_size;
                }

                public int getWidth() {
                    return width;
                }

                public void setWidth(int width) {
                    this.width = width;
                }
            }
        }
    }
}
