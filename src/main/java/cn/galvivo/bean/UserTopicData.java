package cn.galvivo.bean;

/**
 * One topic item on a user's page ("contents") as ServerHandler.parseUserTopic reads it:
 * the feed item fields of QuanDataV5 (it fills a subset of them).
 */
public class UserTopicData extends QuanDataV5 {
}
