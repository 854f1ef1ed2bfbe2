/*
 * Supplies the pay_external layout as a fragment view with no behaviour of its own.
 */
package cn.galvivo.pay;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.galvivo.R;

public class ExternalFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // False leaves attaching the view to the fragment manager.
        return inflater.inflate(R.layout.pay_external, container, false);
    }
}
