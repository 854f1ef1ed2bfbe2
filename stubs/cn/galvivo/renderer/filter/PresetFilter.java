// Stands in for the project renderer's preset colour filters (cn.galvivo.renderer.filter.PresetFilter and the
// five the lyric video offers); each is an ImageFilter that draws nothing here.
package cn.galvivo.renderer.filter;

import android.content.Context;

public class PresetFilter extends ImageFilter {
    public PresetFilter(Context context) {
    }

    public static class HudsonFilter extends PresetFilter {
        public HudsonFilter(Context context) {
            super(context);
        }
    }

    public static class EarlybirdFilter extends PresetFilter {
        public EarlybirdFilter(Context context) {
            super(context);
        }
    }

    public static class InkwellFilter extends PresetFilter {
        public InkwellFilter(Context context) {
            super(context);
        }
    }

    public static class BrannanFilter extends PresetFilter {
        public BrannanFilter(Context context) {
            super(context);
        }
    }

    public static class LomoFilter extends PresetFilter {
        public LomoFilter(Context context) {
            super(context);
        }
    }
}
