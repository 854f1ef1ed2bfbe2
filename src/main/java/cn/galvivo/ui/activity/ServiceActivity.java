/*
 * Shows a chat-style list of the logged-in user's questions and answers and lets the user post a
 * new question. Entries are read from AnswerDao into the shared answers list. loadAnswers then
 * fetches newer entries from the server, starting from the last stored seq, saves them, and
 * re-reads the list so the adapter redraws from it. Posting needs a user id; without one the login
 * screen opens with request code 1002, and onActivityResult reloads after a successful login.
 * After a successful post the input is cleared, the keyboard is hidden and loadAnswers runs again.
 */
package cn.galvivo.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.galvivo.application.BaseActivity;
import cn.galvivo.handler.LoginChecker;
import cn.galvivo.helper.ImageLoader2;
import cn.galvivo.ormlite.TimeFormatter;
import cn.galvivo.ormlite.dao.AnswerDao;
import cn.galvivo.ormlite.model.QuestionAnswer;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ListUtil;

import cn.galvivo.R;

import java.util.ArrayList;
import java.util.List;

public class ServiceActivity extends BaseActivity implements View.OnClickListener {

    private EditText inputEdit;
    private View sendButton;
    private ListView listView;
    private AnswerAdapter adapter;
    private Dialog progressDialog;

    /**
     * Shared with AnswerAdapter, which reads this field directly. Each reassignment must be
     * followed by notifyDataSetChanged before the list redraws.
     */
    private List<QuestionAnswer> answers = new ArrayList<>();
    /**
     * Read once when the activity object is built, and null when no user is logged in. It is only
     * refreshed after the login result arrives in onActivityResult.
     */
    private Integer userId = LoginChecker.getUserId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_activity);

        inputEdit = (EditText) findViewById(R.id.input);
        sendButton = (TextView) findViewById(R.id.send_btn);
        sendButton.setOnClickListener(this);

        listView = (ListView) findViewById(R.id.list_view);
        adapter = new AnswerAdapter();
        listView.setAdapter(adapter);

        // With no user the list stays empty and nothing is fetched until login completes.
        if (userId != null) {
            answers = AnswerDao.getInstance().find(userId);
            loadAnswers();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1002 matches the request code onClick uses when no user is logged in; any other result
        // is ignored.
        if (requestCode == 1002 && resultCode == Activity.RESULT_OK) {
            userId = LoginChecker.getUserId();
            answers = AnswerDao.getInstance().find(userId);
            loadAnswers();
        }
    }

    /**
     * Incremental sync. The seq of the last locally stored answer, or null when none exist, is
     * passed to the server call as its starting point. For example, a local list ending with seq
     * "40" sends "40". The displayed list is then re-read from the database rather than appended
     * to, so its order comes from the database.
     */
    private void loadAnswers() {
        String lastSeq = null;
        if (ListUtil.isNotEmpty(answers))
            lastSeq = answers.get(answers.size() - 1).getSeq();

        progressDialog = AppUtil.showProgressDialog(this, "正在加载...");
        new AsyncTask<String, Void, Integer>() {
            private List<QuestionAnswer> fetched;

            protected Integer doInBackground(String... params) {
                // Runs off the UI thread. Fetched entries are written to the database here so that
                // onPostExecute can re-read the complete list.
                fetched = LoginChecker.getQuestionAnswers(params[0], userId);
                if (ListUtil.isNotEmpty(fetched))
                    AnswerDao.getInstance().create(fetched);
                // The result is always 1, so the list is re-read even when nothing new arrived.
                return 1;
            }

            protected void onPostExecute(Integer result) {
                AppUtil.safeDismiss(progressDialog);
                if (result == 1) {
                    answers = AnswerDao.getInstance().find(userId);
                    adapter.notifyDataSetChanged();
                    // Scrolls to the last, newest row.
                    listView.setSelection(answers.size() - 1);
                }
            }
        }.execute(lastSeq);
    }

    @Override
    public void onClick(View v) {
        // Only the send button is registered with this listener.
        if(v != sendButton)
            return;

        // No user yet: the login screen opens instead, and the post is not sent.
        if(userId == null) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivityForResult(intent, 1002);
            return;
        }

        // The text is read on the UI thread at execute time and handed over as params[0], because
        // views must not be touched from doInBackground.
        progressDialog = AppUtil.showProgressDialog(this, "正在提交...");
        new AsyncTask<String, Void, Integer>() {
            protected Integer doInBackground(String... params) {
                // Uses the text read from the EditText at click time. Empty input counts as failure, and
                // the dialog is simply dismissed.
                String content = params[0];
                if(ListUtil.isEmpty(content)) {
                    return -1;
                } else if(LoginChecker.postQuestion(content, null)) {
                    return 1;
                } else {
                    return -1;
                }
            }

            protected void onPostExecute(Integer result) {
                AppUtil.safeDismiss(progressDialog);
                if(result == 1) {
                    // The input is cleared and the list refreshed only on success; after a failure
                    // the typed text stays for another try.
                    inputEdit.setText("");
                    toggleKeyboard(inputEdit, false);
                    // Reloads from the last known seq so the new question and any reply appear.
                    loadAnswers();
                }

            }
        }.execute(inputEdit.getText().toString());
    }

    /**
     * Shows the soft keyboard with a forced toggle, or hides it from this view's window when the
     * input method is active. Only the hide path is used in this activity.
     */
    private void toggleKeyboard(EditText editText, boolean show) {
        Context context = editText.getContext();
        InputMethodManager inputManager = (InputMethodManager)
                context.getSystemService(INPUT_METHOD_SERVICE);
        if (show)
            inputManager.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
        else if (inputManager.isActive())
            inputManager.hideSoftInputFromWindow(editText.getApplicationWindowToken(), 0);
    }

    /**
     * Every call reads the activity's answers field, so the adapter reflects whichever list
     * loadAnswers assigned last.
     */
    public class AnswerAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return answers.size();
        }

        @Override
        public Object getItem(int position) {
            return getAnswer(position);
        }

        public QuestionAnswer getAnswer(int position) {
            return answers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            QuestionAnswer answer = getAnswer(position);

            View view = convertView;
            AnswerHolder holder;
            // Child views are looked up once per row view. Recycled views reuse the holder stored
            // under the R.id.holder tag.
            if (view == null) {
                view = LayoutInflater.from(ServiceActivity.this)
                        .inflate(R.layout.answer_list_item, null);
                holder = new AnswerHolder();

                holder.selfAvatar = (ImageView) view.findViewById(R.id.icon_self);
                holder.selfBubbleSpacer = view.findViewById(R.id.spacer_self);
                holder.selfName = (TextView) view.findViewById(R.id.name_self);

                holder.otherAvatar = (ImageView) view.findViewById(R.id.icon_other);
                holder.otherBubbleSpacer = view.findViewById(R.id.spacer_other);
                holder.otherName = (TextView) view.findViewById(R.id.name_other);

                holder.contentView = (TextView) view.findViewById(R.id.content);
                holder.timeView = (TextView) view.findViewById(R.id.create_time);

                view.setTag(R.id.holder, holder);
            } else
                holder = (AnswerHolder) view.getTag(R.id.holder);

            // Rows written by the current user show the self avatar and name, with the other
            // side's spacer filling the gap and black text on the self bubble. All other rows use
            // the mirror layout with white text. Both branches set every view's visibility because
            // a recycled row may still carry the opposite state.
            if (userId.equals(answer.getUserId())) {
                holder.selfAvatar.setVisibility(View.VISIBLE);
                holder.selfBubbleSpacer.setVisibility(View.GONE);
                holder.selfName.setVisibility(View.VISIBLE);

                holder.otherAvatar.setVisibility(View.INVISIBLE);
                holder.otherBubbleSpacer.setVisibility(View.VISIBLE);
                holder.otherName.setVisibility(View.INVISIBLE);

                holder.contentView.setTextColor(Color.BLACK);
                holder.contentView.setBackgroundResource(R.drawable.bg_comment_user_self);

                ImageLoader2.displayImage(holder.selfAvatar, answer.getIcon(),
                        null, null, false);

                holder.selfName.setText(answer.getName());
            } else {
                holder.selfAvatar.setVisibility(View.INVISIBLE);
                holder.selfBubbleSpacer.setVisibility(View.VISIBLE);
                holder.selfName.setVisibility(View.INVISIBLE);

                holder.otherAvatar.setVisibility(View.VISIBLE);
                holder.otherBubbleSpacer.setVisibility(View.GONE);
                holder.otherName.setVisibility(View.VISIBLE);

                holder.contentView.setTextColor(Color.WHITE);
                holder.contentView.setBackgroundResource(R.drawable.bg_comment_user_other);

                ImageLoader2.displayImage(holder.otherAvatar, answer.getIcon(),
                        null, null, false);

                holder.otherName.setText(answer.getName());
            }

            holder.contentView.setText(answer.getContent());
            // Formats the stored creation time for display.
            holder.timeView.setText(TimeFormatter.getMySringTime(answer.getCreatedAt()));

            return view;
        }

        /**
         * Holds the views for both sides so getView can switch a recycled row between the self and
         * other layouts without new lookups.
         */
        public class AnswerHolder {
            public ImageView selfAvatar;
            public View selfBubbleSpacer;
            public TextView selfName;

            public ImageView otherAvatar;
            public View otherBubbleSpacer;
            public TextView otherName;

            public TextView contentView;
            public TextView timeView;
        }
    }
}
