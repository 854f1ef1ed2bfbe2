package events;

/**
 * Posted when the split-body editor's music strip changes, so the editor shows its volume controls.
 * No file holds this class: written from its callers (SplitBodyMusicFragment posts it,
 * SplitBodyMainEditActivity receives it).
 */
public class MusicRefreshEvent {
}
