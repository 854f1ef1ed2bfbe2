package cn.galvivo.bean;

import java.util.List;

import cn.galvivo.modules.main.model.bean.UserListItem;

/**
 * One page of a user list (followers, followings, the users who liked a user's works): its users,
 * the list's total count and the offset the next page starts at (null at the list's end).
 */
public class UserListPage {
    public List<UserListItem> users;
    public int total;
    public Object nextOffset;
}
