package events;

/**
 * Posted when the split-body editor's music strip changes, so the editor shows its volume controls.
 */
public class MusicRefreshEvent {
}
