// Stand-in for androidx.media3 transformer.EditedMediaItemSequence (the Media3 transformer and effect library, a codec and GL
// renderer engine; not in the registries here). Holds its items.
package androidx.media3.transformer;

import java.util.List;

public final class EditedMediaItemSequence {
    public final List<EditedMediaItem> editedMediaItems;

    public EditedMediaItemSequence(List<EditedMediaItem> editedMediaItems) {
        this.editedMediaItems = editedMediaItems;
    }
}
