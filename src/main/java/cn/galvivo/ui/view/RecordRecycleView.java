package cn.galvivo.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The recording screens' frames list: as it scrolls, the time line strips linked to it scroll by the
 * same distance, so segments and scale stay over their frames.
 */
public class RecordRecycleView extends RecyclerView {

    private final List<RecordHorizontalScrollView> scrollViews = new ArrayList<>();

    public RecordRecycleView(@NonNull Context context) {
        this(context, null);
    }

    public RecordRecycleView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                for (RecordHorizontalScrollView view : scrollViews) {
                    view.scrollBy(dx, 0);
                }
            }
        });
    }

    public void addScrollView(RecordHorizontalScrollView scrollView) {
        scrollViews.add(scrollView);
    }
}
