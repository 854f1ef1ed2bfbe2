package cn.galvivo.bean;

import java.util.List;

import cn.galvivo.modules.main.model.bean.UserListItem;

/**
 * One page of a user list (followers, followings, the users who liked a user's works): its users,
 * the list's total count and the offset the next page starts at (null at the list's end). No file
 * holds this bean: written from SlideLikerActivity and its base NewUserListActivity.
 */
public class UserListPage {
    public List<UserListItem> users;
    public int total;
    public Object nextOffset;
}
