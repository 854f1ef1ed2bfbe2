/*
 * Abstract RelativeLayout base for preview boxes that also handle clicks and preview-player
 * callbacks. Its constructor calls initView right after super, so a subclass field set there must
 * have no initializer, because that initializer would run later and overwrite it.
 */
package cn.galvivo.modules.short_film.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import cn.galvivo.renderer.PreviewPlayer;

/**
 * 预览控件基类，构造时调用 initView 初始化视图
 */

public abstract class BasePreviewBoxView extends RelativeLayout implements View.OnClickListener, PreviewPlayer.Listener {

    /**
     * Null until a subclass assigns it, as BaseFilmPreviewBox does in initView.
     */
    public Handler handler;

    public BasePreviewBoxView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BasePreviewBoxView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context);
    }

    public abstract void initView(Context context);

}
