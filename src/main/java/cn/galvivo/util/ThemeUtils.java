/*
 * Derives state-dependent looks for a view from its current text colour and drawables. Each state
 * takes a "mod" object that resolveColor or resolveDrawable reads. A Float below 1 scales alpha,
 * any other Number subtracts from the RGB channels, and a String colour, Bitmap or BitmapDrawable
 * replaces the base. applyToAny routes a view by type to applyToText, applyToImage or a recursive
 * pass over a ViewGroup's children. Each builds a ColorStateList or StateListDrawable whose
 * entries run disabled, pressed, selected, then the catch-all default.
 */
package cn.galvivo.util;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvivo.application.MyApplication;

/**
 * 按钮有多种状态，每种状态样式不一样。<br/>
 * 这个类就是动态生成每种状态对应样式的SateListDrawable
 */
public class ThemeUtils {

    /**
     * An empty state set matches every state. The first matching entry wins, so it has to be added
     * last, or it would hide every entry after it.
     */
    public static final int[] EMPTY_STATE = new int[0];

    /**
     * 修改color的透明度
     * @param color 修改的color
     * @param fraction 透明度系数
     * @return 修改后的color
     */
    public static int withAlpha(int color, float fraction) {
        // Only alpha is scaled: with 0x80FF0000 and 0.5f the alpha goes from 128 to 64. The cast
        // truncates, so 255 × 0.3f gives 76.
        int a = (int) (Color.alpha(color) * fraction);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        return Color.argb(a, r, g, b);
    }

    /**
     * 修改color的亮度
     * @param color 要修改的color
     * @param fraction 加亮或变暗, 只能取负值或正值
     * @return 修改过的color
     */
    public static int darken(int color, int fraction) {
        // A positive fraction is subtracted from each RGB channel and a negative one is added.
        // Each channel is clamped to 0..255 and alpha is kept, so (200, 10, 100) with 20 gives
        // (180, 0, 80).
        int a = Math.max(0, Color.alpha(color));
        int r = Math.min(255, Math.max(0, Color.red(color) - fraction));
        int g = Math.min(255, Math.max(0, Color.green(color) - fraction));
        int b = Math.min(255, Math.max(0, Color.blue(color) - fraction));
        return Color.argb(a, r, g, b);
    }

    /**
     * 按mod的类型修改color
     * @param color 要修改的color
     * @param mod Float（小于1）：修改透明度；Number：按值变暗；String：设置新的颜色
     * @return 修改过的color
     */
    public static int resolveColor(int color, Object mod) {
        // The Float test must come before the Number test, or intValue would truncate a fraction
        // to 0 and darken by nothing. A Float of 1 or more, such as 1.0f, falls through and
        // darkens by its integer part. A String that Color.parseColor rejects, null, or any other
        // type leaves the colour unchanged.
        if (mod instanceof Float) {
            Float fraction = (Float) mod;
            if (fraction < 1)
                return withAlpha(color, fraction);
        }
        if (mod instanceof Number)
            return darken(color, ((Number) mod).intValue());
        if (mod instanceof String) {
            try {
                return Color.parseColor((String) mod);
            } catch (Exception e) {
                return color;
            }
        }
        return color;
    }

    /**
     * 生成按比例修改透明度后的图片
     */
    public static BitmapDrawable applyAlpha(BitmapDrawable bitmapDrawable, float fraction) {
        // The source is drawn onto a new ARGB_8888 bitmap of the same size with paint alpha
        // fraction × 255, so 0.6f gives 153, and the source bitmap is left as it was. The bounds
        // are copied because setCompoundDrawables uses a drawable's existing bounds.
        if (bitmapDrawable == null || bitmapDrawable.getBitmap() == null) return null;
        Bitmap bitmap = bitmapDrawable.getBitmap();
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Bitmap finalBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(finalBitmap);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        Paint paint = new Paint();
        paint.setAlpha((int) (fraction * 255));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        BitmapDrawable result = new BitmapDrawable(MyApplication.getAppContext().getResources(), finalBitmap);
        result.setBounds(bitmapDrawable.getBounds());

        return result;
    }

    /**
     * 生成RGB各减去sub后的图片
     */
    public static BitmapDrawable applyDarken(BitmapDrawable bitmapDrawable, int sub) {
        if (bitmapDrawable == null || bitmapDrawable.getBitmap() == null) return null;
        Bitmap bitmap = bitmapDrawable.getBitmap();
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Bitmap finalBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(finalBitmap);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        Paint paint = new Paint();
        // The colour matrix adds -sub to R, G and B and leaves alpha as it is, the per-pixel
        // counterpart of darken.
        paint.setColorFilter(new ColorMatrixColorFilter(new float[]{1f, 0, 0, 0, -sub,
                0, 1f, 0, 0, -sub,
                0, 0, 1f, 0, -sub,
                0, 0, 0, 1f, 0}));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        BitmapDrawable result = new BitmapDrawable(MyApplication.getAppContext().getResources(), finalBitmap);
        result.setBounds(bitmapDrawable.getBounds());
        return result;
    }

    /**
     * Float and Number mods follow resolveColor's precedence. A BitmapDrawable mod is returned as
     * given. A Bitmap mod is wrapped and takes the base bounds. A String or any other mod returns
     * the base drawable itself.
     */
    public static BitmapDrawable resolveDrawable(BitmapDrawable bitmapDrawable, Object mod) {
        if (mod instanceof Float) {
            Float fraction = (Float) mod;
            if (fraction < 1)
                return applyAlpha(bitmapDrawable, fraction);
        }
        if (mod instanceof Number)
            return applyDarken(bitmapDrawable, ((Number) mod).intValue());
        if (mod instanceof BitmapDrawable)
            return (BitmapDrawable) mod;
        if (mod instanceof Bitmap)  {
            BitmapDrawable result = new BitmapDrawable(MyApplication.getAppContext().getResources(),
                    (Bitmap)mod);
            result.setBounds(bitmapDrawable.getBounds());
            return result;
        }

        return bitmapDrawable;
    }

    public static ColorStateList createColorStateList(int inColor,
            Object pressed,
            Object disabled,
            Object focused,
            Object normal) {
        // ColorStateList takes the first matching row, so disabled beats pressed and pressed beats
        // selected. The focused mod is attached to state_selected. This method takes pressed
        // before disabled, the reverse of createStateListDrawable, and applyToText passes its
        // arguments in this order.
        int[][] states = new int[4][];
        states[0] = new int[]{-android.R.attr.state_enabled};
        states[1] = new int[]{android.R.attr.state_pressed};
        states[2] = new int[]{android.R.attr.state_selected};
        states[3] = EMPTY_STATE;

        int[] colors = new int[4];
        colors[0] = resolveColor(inColor, disabled);
        colors[1] = resolveColor(inColor, pressed);
        colors[2] = resolveColor(inColor, focused);
        colors[3] = resolveColor(inColor, normal);
        return new ColorStateList(states, colors);
    }

    public static StateListDrawable createStateListDrawable(Drawable inDrawable,
            Object disabled,
            Object pressed,
            Object focused,
            Object normal) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.setBounds(inDrawable.getBounds());
        Drawable pressedDrawable;
        Drawable disabledDrawable;
        Drawable focusedDrawable;
        Drawable normalDrawable;
        // A drawable that is neither a BitmapDrawable nor a ColorDrawable is reused for all four
        // states, so the list shows no visible change.
        if (inDrawable instanceof BitmapDrawable) {
            BitmapDrawable ip = (BitmapDrawable) inDrawable;
            pressedDrawable = resolveDrawable(ip, pressed);
            disabledDrawable = resolveDrawable(ip, disabled);
            focusedDrawable = resolveDrawable(ip, focused);
            normalDrawable = resolveDrawable(ip, normal);
        }
        else if (inDrawable instanceof ColorDrawable) {
            ColorDrawable ip = (ColorDrawable)inDrawable;
            pressedDrawable = new ColorDrawable(resolveColor(ip.getColor(), pressed));
            disabledDrawable = new ColorDrawable(resolveColor(ip.getColor(), disabled));
            focusedDrawable = new ColorDrawable(resolveColor(ip.getColor(), focused));
            normalDrawable = new ColorDrawable(resolveColor(ip.getColor(), normal));
        } else {
            disabledDrawable = inDrawable;
            pressedDrawable = inDrawable;
            focusedDrawable = inDrawable;
            normalDrawable = inDrawable;
        }

        // The same first-match rule applies here, so EMPTY_STATE must stay the last addState call.
        stateListDrawable.addState(new int[]{-android.R.attr.state_enabled}, disabledDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_selected}, focusedDrawable);
        stateListDrawable.addState(EMPTY_STATE, normalDrawable);

        return stateListDrawable;
    }

    public static void applyDefaults(View view) {
        // Disabled and selected fade to 60% alpha and pressed fades to 30%, so pressed opaque
        // black text gets alpha 76.
        applyToView(view, 0.6f, 0.3f, 0.6f);
    }

    public static void applyToView(View view, Object disabled, Object pressed, Object selected) {
        // Normal is fixed at 1.0f, which is not below 1, so it is treated as a Number and the
        // default look is darkened by 1 per channel.
        applyToAny(view, disabled, pressed, selected, 1.0f);
    }

    public static void applyToAny(View view,
            Object disabled,
            Object pressed,
            Object focused,
            Object normal) {
        // TextView is tested first, so any TextView subclass takes the text path. A view of none
        // of the three types is left untouched.
        if (view instanceof TextView)
            applyToText((TextView)view, disabled, pressed, focused, normal);
        else if (view instanceof ImageView)
            applyToImage((ImageView)view, disabled, pressed, focused, normal);
        else if (view instanceof ViewGroup)
            applyToChildren((ViewGroup)view, disabled, pressed, focused);
    }

    public static void applyToChildren(ViewGroup viewGroup,
            Object disabled,
            Object pressed,
            Object focused) {
        if (viewGroup == null || viewGroup.getChildCount() == 0) return;
        // Children go back through applyToView, so nested groups are handled depth-first and every
        // descendant gets the fixed 1.0f normal mod.
        for (int i = 0; i < viewGroup.getChildCount(); ++i)
            applyToView(viewGroup.getChildAt(i), disabled, pressed, focused);
    }

    public static void applyToImage(ImageView imageView,
            Object disabled,
            Object pressed,
            Object focused,
            Object normal) {
        if (imageView == null) return;
        Drawable drawable = imageView.getDrawable();
        // Only BitmapDrawable and ColorDrawable are replaced, so a second call finds the
        // StateListDrawable from the first call and leaves it alone.
        if (drawable instanceof BitmapDrawable || drawable instanceof ColorDrawable)
            imageView.setImageDrawable(createStateListDrawable(drawable,
                    disabled, pressed, focused, normal));
    }

    public static void applyToText(TextView textView,
            Object disabled,
            Object pressed,
            Object focused,
            Object normal) {
        if (textView == null) return;

        ColorStateList textColors = textView.getTextColors();
        // Stateful colours are kept, so a repeat call leaves the earlier list in place. The single
        // colour is read with the empty state set and falls back to black.
        if (textColors != null && !textColors.isStateful()) {
            int inColor = textColors.getColorForState(EMPTY_STATE, Color.BLACK);
            textView.setTextColor(createColorStateList(inColor, pressed, disabled, focused, normal));
        }

        // getCompoundDrawables returns left, top, right and bottom. Null entries and entries of
        // other types stay as they were, and all four are set back in the same order.
        Drawable[] drawables = textView.getCompoundDrawables();
        if (drawables != null) {
            for (int i = 0; i < drawables.length; ++i) {
                Drawable drawable = drawables[i];
                if (drawable instanceof BitmapDrawable || drawable instanceof ColorDrawable)
                    drawables[i] = createStateListDrawable(drawable,
                            disabled, pressed, focused, normal);
            }
            textView.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
        }

        // Any non-null background is wrapped here, whatever its type, unlike on the image and
        // compound-drawable paths.
        if (textView.getBackground() != null)
            textView.setBackground(createStateListDrawable(textView.getBackground(),
                    disabled, pressed, focused, normal));
    }
}
