/*
 * Adapter listing questions by title. Tapping a row opens H5Activity with that question's URL. The
 * list starts empty, so the adapter shows nothing until setQuestions is called.
 */
package cn.galvivo.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.galvivo.bean.Question;
import cn.galvivo.modules.main.ui.activity.H5Activity;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

public class QuestionAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    private Context context;
    /**
     * Starts as an empty list so getCount works before any data arrives.
     */
    private List<Question> questions = new ArrayList<>();

    public QuestionAdapter(Context context) {
        this.context = context;
    }

    public void setQuestions(List<Question> questions) {
        this.questions = questions;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return questions.size();
    }

    @Override
    public Question getItem(int i) {
        return questions.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Question question = getItem(i);
        QuestionViewHolder holder;
        if (view == null) {
            holder = new QuestionViewHolder();
            view = LayoutInflater.from(context).inflate(2131559378, viewGroup, false);
            holder.titleView = view.findViewById(2131366527);
            // The holder is stored under a keyed tag, so it must be read back with the same key,
            // as the recycling branch does.
            view.setTag(2131368212, holder);
        } else {
            holder = (QuestionViewHolder) view.getTag(2131368212);
        }
        holder.titleView.setText(question.getName());
        return view;
    }


    @SensorsDataInstrumented
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is taken from the list view's own adapter, so the position is counted as that
        // adapter sees it.
        Question question = (Question) parent.getAdapter().getItem(position);
        H5Activity.showActivity(context, question.getUrl(), true);
        SensorsDataAutoTrackHelper.trackListView(parent, view, position);
    }

    public class QuestionViewHolder {

        private TextView titleView;
    }
}
