/*
 * Binds the StoryItem rows of the story editor. Each row has a caption whose edits are written
 * straight back into the item, and a cover that is a local photo, a video thumbnail or an add
 * placeholder depending on the item's type. Each row also has a select box and a swipe layout. The
 * editable flag controls whether the caption can take focus and whether rows can be swiped.
 * setEditable only stores the flag, so rows already shown change only when they are rebound. Media
 * and delete buttons are registered as child clicks for the host, and the draggable module lets
 * rows be reordered.
 */
package cn.galvivo.modules.story.ui.adapter;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import cn.galvivo.R;
import cn.galvivo.modules.story.model.bean.StoryItem;
import cn.galvivo.modules.story.ui.views.SwipeLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.BaseDraggableModule;
import com.chad.library.adapter.base.module.DraggableModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

import app.util2.ImageLoader;

import modules.DraggableModuleKt;

public class StoryEditAdapter extends BaseQuickAdapter<StoryItem, BaseViewHolder> implements DraggableModule {
    public boolean editable = true;

    public StoryEditAdapter(List<StoryItem> data) {
        super(R.layout.adapter_edit_story, data);

        addChildClickViewIds(R.id.story_add_more);
        addChildClickViewIds(R.id.story_add_delete);
        addChildClickViewIds(R.id.story_add_photo);
        addChildClickViewIds(R.id.story_add_camera);
        addChildClickViewIds(R.id.story_add_pic_search_baidu);
        addChildClickViewIds(R.id.story_add_video);
    }

    @Override
    public BaseDraggableModule addDraggableModule(BaseQuickAdapter adapter) {
        return DraggableModuleKt.createDraggableModule(this, adapter);
    }

    @Override
    public void convert(BaseViewHolder holder, StoryItem item) {
        EditText tag = holder.getView(R.id.text);
        if (tag != null) {
            // 如果有缓存监听，我们应该移除掉
            if (tag.getTag() instanceof TextWatcher) {
                // A recycled holder keeps its EditText. Without this removal, the old watcher
                // would keep writing text into the item previously bound to it.
                tag.removeTextChangedListener((TextWatcher) tag.getTag());
            }
            TextWatcher textWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Writes into the item captured by this bind. Empty text is stored as an empty
                    // string rather than null.
                    item.subtitle = s.length() > 0 ? s.toString() : "";
                }
            };
            tag.addTextChangedListener(textWatcher);
            // 把监听存储到et的tag当中
            tag.setTag(textWatcher);
            tag.setFocusable(editable);
            tag.setFocusableInTouchMode(editable);
        }

        // This runs after the new watcher is attached, so setting the text fires afterTextChanged
        // and writes the subtitle back into the same item. For example, a null subtitle shows as
        // empty text and is stored as "".
        holder.setText(R.id.text, item.subtitle)
                .setVisible(2131363752, item.type.equals("videotype"));

        // type is compared by calling equals on it, so it must be non-null. The photo branch needs
        // storyPhoto and the video branch needs storyVideo.
        if (item.type.equals("phototype")) {
            ImageLoader.loadLocalFile(getContext().getApplicationContext(), item.storyPhoto.localPath, 0, (ImageView) holder.getView(R.id.iv_cover));
        } else if (item.type.equals("videotype")) {
            ImageLoader.loadLocalFile(getContext().getApplicationContext(), item.storyVideo.thumbPath, 0, (ImageView) holder.getView(R.id.iv_cover));
        } else {
            holder.setImageResource(R.id.iv_cover, R.drawable.icon_edit_story_add_bg);
        }

        if (item.showSelectBox) {
            holder.getView(R.id.ll_check_bg).setVisibility(View.VISIBLE);
        } else {
            holder.getView(R.id.ll_check_bg).setVisibility(View.GONE);
        }
        SwipeLayout swipeLayout = holder.getView(R.id.rl_swipe_layout);

        // Swiping follows the same flag as the caption's focusability.
        swipeLayout.setSwipeEnabled(editable);
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

}
