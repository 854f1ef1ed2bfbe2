package events;

/**
 * Posted when a comment or reply on the open work was sent or deleted, so the video page's
 * comment lists (all comments, folded comments) load again.
 */
public class CommentChangedEvent {
}
