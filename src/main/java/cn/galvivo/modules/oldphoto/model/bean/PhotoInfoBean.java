/*
 * Holds a photo task detail together with a share route map, a ticket total, an optional video
 * record and AI tips, all as plain mutable fields. Static nested classes form a tree:
 * VideoInfoBean holds a UserBean, UserBean holds a RouteBean, and RouteBean holds a DataBeanX. At
 * each level, private fields are reached through matching getters and setters that store and
 * return the same reference with no checks or copying, so nested objects stay null until something
 * sets them.
 */
package cn.galvivo.modules.oldphoto.model.bean;

import cn.galvivo.ormlite.model.AITips;

import java.util.Map;

public class PhotoInfoBean {

    /**
     * Uses the same type that describes a task on its own, so output paths, pay status and the
     * face list are read through getPhoto_detail() in the same way.
     */
    private PhotoTaskDetailResBean photo_detail;
    /**
     * Typed with wildcards, so code holding this map can read keys and values only as Object and
     * cannot put entries in it without a cast; nothing here looks at its contents.
     */
    private Map<?, ?> pop_share_route;
    /**
     * Primitive int, so it reads 0 both when it was never set and when it was set to zero; the two
     * cases cannot be told apart.
     */
    private int total_ticket;
    /**
     * Null until set; callers of getVideo_info() must check for null before they reach the nested
     * user or route.
     */
    private VideoInfoBean video_info;

    /**
     * Public and without accessors, unlike the fields above, so it is read and written directly;
     * PhotoTaskDetailResBean has its own field of the same type, and the two are separate
     * references.
     */
    public AITips ai_tips;

    public PhotoTaskDetailResBean getPhoto_detail() {
        return photo_detail;
    }

    public void setPhoto_detail(PhotoTaskDetailResBean photo_detail) {
        this.photo_detail = photo_detail;
    }


    public Map<?, ?> getPop_share_route() {
        return pop_share_route;
    }

    public void setPop_share_route(Map<?, ?> pop_share_route) {
        this.pop_share_route = pop_share_route;
    }

    public int getTotal_ticket() {
        return total_ticket;
    }

    public void setTotal_ticket(int total_ticket) {
        this.total_ticket = total_ticket;
    }

    public VideoInfoBean getVideo_info() {
        return video_info;
    }

    public void setVideo_info(VideoInfoBean video_info) {
        this.video_info = video_info;
    }

    /**
     * Static, so it can be created without an enclosing PhotoInfoBean; every field is a primitive
     * or a reference that is null until set.
     */
    public static class VideoInfoBean {

        private int comments_count;
        private int duration;
        /**
         * This field, like mute, liked, published and shared, is a plain int rather than a
         * boolean; any value is stored as given, and an unset field reads 0.
         */
        private int hls;
        private int id;
        private int iqiyi_cdn;
        private int like_count;
        private int liked;
        /**
         * The logo is described by three separate strings, an etag, a path and a url, and nothing
         * keeps them consistent with each other; the mp4 fields follow the same pattern.
         */
        private String logo_etag;
        private String logo_path;
        private String logo_url;
        private int mobile_auto_play;
        private String mp4_etag;
        /**
         * Nothing checks that height or width is positive, and both read 0 when unset; an aspect
         * ratio worked out as int 720 / 1280 gives 0, so cast to float first to get 0.5625 and
         * guard against a zero height.
         */
        private int mp4_height;
        private String mp4_path;
        private String mp4_url;
        private int mp4_width;
        private int mute;
        private String name;
        private int play_count;
        private int published;
        private String race;
        private int renderer;
        private int share_count;
        private int shared;
        private UserBean user;
        /**
         * Same wildcard map typing as pop_share_route: entries can be read only as Object.
         */
        private Map<?, ?> video_route;
        private int wifi_auto_play;

        public int getComments_count() {
            return comments_count;
        }

        public void setComments_count(int comments_count) {
            this.comments_count = comments_count;
        }

        public int getDuration() {
            return duration;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public int getHls() {
            return hls;
        }

        public void setHls(int hls) {
            this.hls = hls;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getIqiyi_cdn() {
            return iqiyi_cdn;
        }

        public void setIqiyi_cdn(int iqiyi_cdn) {
            this.iqiyi_cdn = iqiyi_cdn;
        }

        public int getLike_count() {
            return like_count;
        }

        public void setLike_count(int like_count) {
            this.like_count = like_count;
        }

        public int getLiked() {
            return liked;
        }

        public void setLiked(int liked) {
            this.liked = liked;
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

        public String getLogo_url() {
            return logo_url;
        }

        public void setLogo_url(String logo_url) {
            this.logo_url = logo_url;
        }

        public int getMobile_auto_play() {
            return mobile_auto_play;
        }

        public void setMobile_auto_play(int mobile_auto_play) {
            this.mobile_auto_play = mobile_auto_play;
        }

        public String getMp4_etag() {
            return mp4_etag;
        }

        public void setMp4_etag(String mp4_etag) {
            this.mp4_etag = mp4_etag;
        }

        public int getMp4_height() {
            return mp4_height;
        }

        public void setMp4_height(int mp4_height) {
            this.mp4_height = mp4_height;
        }

        public String getMp4_path() {
            return mp4_path;
        }

        public void setMp4_path(String mp4_path) {
            this.mp4_path = mp4_path;
        }

        public String getMp4_url() {
            return mp4_url;
        }

        public void setMp4_url(String mp4_url) {
            this.mp4_url = mp4_url;
        }

        public int getMp4_width() {
            return mp4_width;
        }

        public void setMp4_width(int mp4_width) {
            this.mp4_width = mp4_width;
        }

        public int getMute() {
            return mute;
        }

        public void setMute(int mute) {
            this.mute = mute;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getPlay_count() {
            return play_count;
        }

        public void setPlay_count(int play_count) {
            this.play_count = play_count;
        }

        public int getPublished() {
            return published;
        }

        public void setPublished(int published) {
            this.published = published;
        }

        public String getRace() {
            return race;
        }

        public void setRace(String race) {
            this.race = race;
        }

        public int getRenderer() {
            return renderer;
        }

        public void setRenderer(int renderer) {
            this.renderer = renderer;
        }

        public int getShare_count() {
            return share_count;
        }

        public void setShare_count(int share_count) {
            this.share_count = share_count;
        }

        public int getShared() {
            return shared;
        }

        public void setShared(int shared) {
            this.shared = shared;
        }

        /**
         * Returns null when no user was set, so a chain such as getUser().getRoute().getData()
         * needs a null check at each step.
         */
        public UserBean getUser() {
            return user;
        }

        public void setUser(UserBean user) {
            this.user = user;
        }

        public Map<?, ?> getVideo_route() {
            return video_route;
        }

        public void setVideo_route(Map<?, ?> video_route) {
            this.video_route = video_route;
        }

        public int getWifi_auto_play() {
            return wifi_auto_play;
        }

        public void setWifi_auto_play(int wifi_auto_play) {
            this.wifi_auto_play = wifi_auto_play;
        }

        /**
         * Static like its parent and attached to a VideoInfoBean through its user field; its route
         * field leads on to a page string and a DataBeanX.
         */
        public static class UserBean {

            private String cert_icon_url;
            private String icon;
            /**
             * A separate field from the ids in VideoInfoBean and DataBeanX; each getId() returns
             * only the value of its own class.
             */
            private int id;
            private String name;
            private String pendant_path;
            private RouteBean route;
            private String signature;
            private String stamp_url;
            /**
             * Stored as an int with no range check; it reads 0 when unset.
             */
            private int vip;

            public String getCert_icon_url() {
                return cert_icon_url;
            }

            public void setCert_icon_url(String cert_icon_url) {
                this.cert_icon_url = cert_icon_url;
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

            public RouteBean getRoute() {
                return route;
            }

            public void setRoute(RouteBean route) {
                this.route = route;
            }

            public String getSignature() {
                return signature;
            }

            public void setSignature(String signature) {
                this.signature = signature;
            }

            public String getStamp_url() {
                return stamp_url;
            }

            public void setStamp_url(String stamp_url) {
                this.stamp_url = stamp_url;
            }

            public int getVip() {
                return vip;
            }

            public void setVip(int vip) {
                this.vip = vip;
            }

            /**
             * Pairs a page string with a DataBeanX; nothing here ties particular page values to
             * what data holds, and data stays null until set.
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
                 * Innermost level of the tree; id is an int while tab_index is a String, so
                 * callers that need tab_index as a number must parse it themselves and handle
                 * null.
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
    }
}
