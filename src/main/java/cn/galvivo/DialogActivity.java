/*
 * Activity base whose finish plays the zoom_in/zoom_out transition, unless setAnimEnabled(false)
 * has turned it off.
 */
package cn.galvivo;

import cn.galvivo.application.BaseActivity;

public class DialogActivity extends BaseActivity{

    private boolean animEnabled = true;

    public void setAnimEnabled(boolean animEnabled) {
        this.animEnabled = animEnabled;
    }

    @Override
    public void finish() {
        super.finish();
        if(animEnabled){
            // Called right after super.finish(), so the transition applies to this activity's
            // closing.
            overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
        }
    }
}
