package events;

/**
 * Posted when a reply was sent; the topic detail page and the folded replies page reload their
 * replies from the first page.
 */
public class ReplyEvent {
}
