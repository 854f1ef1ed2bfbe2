/*
 * Shows the logged-in user's post messages in a list, read page by page from a local store.
 * loadData clears the list. A background task then saves whatever LoginChecker.fetchMessages
 * returns, with each message's user, into the DAOs. It also resets the unread counter and reads
 * the first page of post_message entries back for display. loadMoreMessages reads the next page
 * using the current list size as offset, and the adapter is always given the same messages
 * instance. onResume empties the list when the user has logged out since the last load, and
 * onDestroy marks this kind as read.
 */
package cn.galvivo.ui.fragment;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.galvivo.application.MyApplication;
import cn.galvivo.R;
import cn.galvivo.callback.Callback;
import cn.galvivo.handler.LoginChecker;
import cn.galvivo.ormlite.dao.MessageDao;
import cn.galvivo.ormlite.dao.UserDao;
import cn.galvivo.ormlite.model.Message;
import cn.galvivo.ormlite.model.User;
import cn.galvivo.ui.activity.hanlder.MessageAdapter;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.MyPreference;
import cn.galvivo.util.ListUtil;

import java.util.ArrayList;
import java.util.List;

public class PostMessageFragment extends BaseFragment implements MessageAdapter.MessageAdapterListener {

	private ListView messageList;
	private MessageAdapter messageAdapter;
	private List<Message> messages = new ArrayList<>();
	/**
	 * Rows requested per page, used for the first page and for every later page.
	 */
	private long pageSize = 20;
	/**
	 * Set when loadData runs while logged in, so onResume can notice a logout that happened
	 * afterwards.
	 */
	private boolean loggedIn;

	@Override
	public void onResume() {
		super.onResume();

		// Clears only when a logged-in load happened and the session has since ended, so a
		// fragment that never loaded is left alone.
		if (loggedIn && !LoginChecker.isLoggedIn()) {
			loggedIn = false;
			messages.clear(); // 退出后清空数据
			messageAdapter.setMessages(messages);
		}
	}

	@Override
	protected void loadData(Callback callback, boolean showProgress,
			boolean load3d) {
		messages.clear();
		messageAdapter.clearMessages();

		if (LoginChecker.isLoggedIn()) {
			super.setDataLoaded(true);
			loggedIn = true;
			new AsyncTask<String, Integer, Integer>() {
				List<Message> ms;
				Dialog progressDialog;

				@Override
				protected Integer doInBackground(String... params) {
					return load(params);
				}

				@Override
				protected void onPostExecute(Integer result) {
					finish(result);
				}

				@Override
				protected void onPreExecute() {
					progressDialog = AppUtil.showProgressDialog(getActivity(), MyApplication.getResString(R.string.loading));
				}

				protected Integer load(String... params) {
					List<Message> list = LoginChecker.fetchMessages();
					if (ListUtil.isNotEmpty(list)) {
						// Fetched messages are stored before the read below, so they can appear in
						// the page it returns.
						MessageDao.getInstance().create(list);
						for (Message message : list) {
							User user = message.getUser();
							if (user != null) UserDao.getInstance().createOrUpdate(user);
						}
					}

					// The key joins the prefix with the user key, so each account keeps its own
					// counter; it is zeroed because the messages were just pulled.
					MyPreference.INSTANCE.setAttributeInt("message_unread" + LoginChecker.getUserKey(), 0);
					if (LoginChecker.isLoggedIn()) {
						// First page: offset 0, up to pageSize (20) rows of the post_message kind.
						ms = MessageDao.getInstance().findByUser(LoginChecker.getCurrentUserId(), (long)0, pageSize, MessageAdapter.MESSAGE_KIND.post_message.toString());
					}

					return ListUtil.isNotEmpty(ms) ? 1 : -1;
				}

				protected void finish(Integer result) {
					AppUtil.safeDismiss(progressDialog);
					// result is 1 only when the page read was non-empty; otherwise the list stays
					// cleared.
					if (result == 1) {
						messages.addAll(ms);
						messageAdapter.setMessages(messages);
					}
				}
			}.execute();
		} else {
			loggedIn = false;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_post_message_main,
				container,false);

		messageList = (ListView) view.findViewById(R.id.feed_list);
		messageAdapter = new MessageAdapter(getContext());
		messageAdapter.setSource("post");
		messageList.setAdapter(messageAdapter);
		messageList.setOnItemClickListener(messageAdapter);
		messageAdapter.setListener(this);
		return view;
	}

	@Override
	public void loadMoreMessages() {
		new AsyncTask<String, Integer, Integer>() {
			List<Message> ms;

			@Override
			protected Integer doInBackground(String... params) {
				return load(params);
			}

			@Override
			protected void onPostExecute(Integer result) {
				finish(result);
			}

			protected Integer load(String... params) {
				if (LoginChecker.isLoggedIn()) {
					// The offset is the number of rows already shown: with 20 displayed it asks
					// for 20 rows starting at row 20.
					ms = MessageDao.getInstance().findByUser(LoginChecker.getCurrentUserId(), (long) messages.size(), pageSize, MessageAdapter.MESSAGE_KIND.post_message.toString());
				}
				return ListUtil.isNotEmpty(ms) ? 1 : -1;
			}

			protected void finish(Integer result) {
				if (result == 1) {
					messages.addAll(ms);
					messageAdapter.setMessages(messages);
				}
			}
		}.execute();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (LoginChecker.isLoggedIn()) {
			// Skipped when nobody is logged in; otherwise every post_message entry of the current
			// user is marked read.
			MessageDao.getInstance().setReaded(LoginChecker.getCurrentUserId(), MessageAdapter.MESSAGE_KIND.post_message.toString());
		}
	}
}
