package cn.galvivo.ui.activity.slide;

/**
 * 选择照片或视频（可多选）
 */
public class MultiPhotoAndVideoListActivity extends PhotoAndVideoListActivity {

	// Intentionally does nothing in the multi-selection variant
	@Override
	protected void setupSelectionMode() {}
	
}
