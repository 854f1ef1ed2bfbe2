package cn.galvivo.bean;

/**
 * One post item on a user's page ("contents") as ServerHandler.parseUserTopic reads it and
 * NewUserTopicAdapter binds it: the feed item of a user's page, in the shape (fields, accessors,
 * Topic, User) of UserDynamicData.
 */
public class UserTopicData extends UserDynamicData {
}
