package events;

/**
 * Posted when a topic content's replies changed (a reply liked, posted or deleted on the folded
 * replies page); the topic detail page reloads its replies.
 */
public class RefreshEvent {
}
