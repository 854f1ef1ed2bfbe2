package cn.galvivo.ui.view.likebutton;

/** The like button's animation curves. */
public class LikeButton {

    /** A cubic Bezier from (0,0) to (1,1) with control points (x1,y1) and (x2,y2), as CSS easing. */
    public static class EasingCurve {
        private final float x1, y1, x2, y2;

        private EasingCurve(float x1, float y1, float x2, float y2) {
            this.x1 = x1;
            this.y1 = y1;
            this.x2 = x2;
            this.y2 = y2;
        }

        public static EasingCurve create(float x1, float y1, float x2, float y2) {
            return new EasingCurve(x1, y1, x2, y2);
        }

        private static float bezier(float t, float p1, float p2) {
            float u = 1 - t;
            return 3 * u * u * t * p1 + 3 * u * t * t * p2 + t * t * t;
        }

        /** The curve's value at parameter t (may pass 1 where a control point does). */
        public static float evaluate(EasingCurve curve, float t) {
            return bezier(t, curve.y1, curve.y2);
        }

        /** The curve's value at time x: the parameter whose x is the given time, by bisection. */
        public static float interpolate(EasingCurve curve, float x) {
            float lo = 0, hi = 1, t = x;
            for (int i = 0; i < 30; i++) {
                t = (lo + hi) / 2;
                if (bezier(t, curve.x1, curve.x2) < x) {
                    lo = t;
                } else {
                    hi = t;
                }
            }
            return bezier(t, curve.y1, curve.y2);
        }
    }
}
