package cn.galvivo.modules.main.model.bean;

import java.util.List;

import cn.galvivo.bean.FollowAble;

/**
 * The users recommended to a new user (GET /user/recommend_for_new_user): up to three groups, each
 * with its title and users.
 */
public class RecommendUserBody {
    public List<TypeRecommend> recommend;

    public static class TypeRecommend {
        public String desc;
        public List<RecommendUser> users;
    }

    public static class RecommendUser implements FollowAble {
        public int id;
        public String name;
        public String icon_url;
        public int vip;
        public Integer follow_state;

        @Override
        public Integer getUserId() {
            return id;
        }

        @Override
        public Integer getFollowState() {
            return follow_state;
        }

        @Override
        public void setFollowState(Integer followState) {
            this.follow_state = followState;
        }
    }
}
