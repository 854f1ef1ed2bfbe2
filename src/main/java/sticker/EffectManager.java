/*
 * Holds effects in two lists, active and finished. recycleEffect moves one effect from active to
 * finished, and resetAll does so for every active effect, then resets it.
 */
package sticker;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class EffectManager {
    public int maxEffects;
    public int frameRate;

    public Context context;

    public List<Effect> activeEffects;
    public List<Effect> finishedEffects;


    public EffectManager(int maxEffects, int frameRate, Context context) {
        this.maxEffects = maxEffects;
        this.frameRate = frameRate;

        // maxEffects only sets the initial capacity; nothing here limits how many effects the
        // lists hold.
        activeEffects = new ArrayList<Effect>(maxEffects);
        finishedEffects = new ArrayList<Effect>(maxEffects);
        this.context = context;
    }

    public List<Effect> getActiveEffects() {
        return activeEffects;
    }

    public boolean hasActiveEffects() {
        return activeEffects.size() > 0;
    }

    public void recycleEffect(Effect effect) {
        activeEffects.remove(effect);
        finishedEffects.add(effect);
    }

    public void resetAll() {
        // Iterates backwards because recycleEffect removes from activeEffects; going forward would
        // skip elements as indices shift.
        for (int i = activeEffects.size() - 1; i >= 0; i--) {
            Effect effect = activeEffects.get(i);
            recycleEffect(effect);
            effect.reset();
        }
    }
}
