/*
 * Shows which of the user's phone contacts are on the service, so they can follow them or invite
 * them by SMS. On some ROMs the user picks one contact in the system picker; elsewhere, once the
 * contacts permission is granted, the whole address book is sent. Either way loadData turns the
 * contacts into a request, calls checkContacts off the main thread and appends the reply to the
 * adapter as section headers and rows. Row clicks then go to followContact or sendInviteSms, and
 * sendInviteSms uses the SMS text saved from the last reply.
 */
package cn.galvivo.modules.main.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.Contact;
import cn.galvivo.modules.login_register.ui.activity.RegisterAndLoginActivity;
import cn.galvivo.modules.main.model.bean.ContactRequestItem;
import cn.galvivo.modules.main.model.bean.ContactsFriendsItem;
import cn.galvivo.modules.main.model.bean.ContactsFriendsResponse;
import cn.galvivo.modules.main.model.bean.ContactsRequest;
import cn.galvivo.modules.main.ui.adapter.ContactsFriendsAdapter;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.ormlite.model.User;
import cn.galvivo.permission.PermissionHelper;
import cn.galvivo.permission.bean.PermissionBean;
import cn.galvivo.ui.view.TopBar;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.AppInfoUtil;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.DialogUtils;
import cn.galvivo.utilcode.util.RomUtils;
import cn.galvivo.utils.ActivityManagerUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import api.ApiClient;

public class ContactsFriendsActivity extends BaseActivity {

    /**
     * Intent extra set only by showActivity on the picker path; onCreate reads it to choose
     * between the picker and a full address-book load.
     */
    public static final String EXTRA_USE_PICKER = "use_picker";

    @Nullable
    public RecyclerView recyclerView;

    /**
     * Created in initRecyclerView, which onCreate runs before any load, so onActivityResult,
     * loadData and the click handlers can use it without a null check.
     */
    public ContactsFriendsAdapter adapter;

    /**
     * Holds the progress dialog shown most recently by loadData or followContact; their completion
     * callbacks dismiss whatever this field holds at that time.
     */
    public Dialog progressDialog;

    /**
     * Invite text taken from the last checkContacts reply; it stays null until a load succeeds,
     * and sendInviteSms passes it as the SMS body.
     */
    public String smsContent;

    public boolean usePicker;

    @Nullable
    public TopBar topBar;

    /**
     * Calls the hidden android.os.SystemProperties.get(String) by reflection. Any Throwable, such
     * as a missing class or a blocked call, is turned into null.
     */
    @Nullable
    public static String getSystemProperty(String key) {
        try {
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            return (String) systemPropertiesClass.getMethod("get", String.class).invoke(null, key);
        } catch (Throwable ignored) {
            return null;
        }
    }

    @Nullable
    public static Integer getRomVersion() {
        // Reads the newer property key first and falls back to the older one only when the first
        // is missing or empty.
        String romVersion = getSystemProperty("ro.build.version.oplusrom");
        if (TextUtils.isEmpty(romVersion)) {
            romVersion = getSystemProperty("ro.build.version.opporom");
        }
        if (TextUtils.isEmpty(romVersion)) {
            return null;
        }

        // Removes a single leading V or v and keeps the text before the first dot. Example:
        // "V16.0.1" becomes "16.0.1", dotIndex is 2, and the result is 16. "16" has no dot, so the
        // whole string is parsed. ".5" has its dot at index 0, so the whole string is kept,
        // parsing fails and null is returned.
        String normalized = romVersion.replaceAll("^[Vv]", "");
        int dotIndex = normalized.indexOf('.');
        String majorVersionText = dotIndex > 0 ? normalized.substring(0, dotIndex) : normalized;
        try {
            return Integer.parseInt(majorVersionText.trim());
        } catch (NumberFormatException ignored) {
            return null;
        }
    }

    /**
     * A non-Activity context falls back to the top activity so startActivity has an Activity to
     * run from. If neither gives one, nothing happens.
     */
    public static void showActivity(Context context) {
        final Activity activity = context instanceof Activity
                ? (Activity) context
                : (Activity) ActivityManagerUtils.INS.getTopActivity().get();
        if (activity == null) {
            return;
        }
        // The picker path starts without asking for the contacts permission, because the chosen
        // row is read through the URI the picker returns.
        if (supportsSystemPicker()) {
            Intent intent = new Intent(activity, ContactsFriendsActivity.class);
            intent.putExtra(EXTRA_USE_PICKER, true);
            activity.startActivity(intent);
            return;
        }

        ArrayList<PermissionBean> permissionBeens = new ArrayList<>();
        permissionBeens.add(new PermissionBean("CONTACTS", context.getString(R.string.name_read_contacts), context.getString(R.string.msg_read_contacts)));
        // The permission request uses the caller's context, but the activity is started from the
        // resolved Activity. A denial only shows a dialog telling the user to enable the
        // permission in settings.
        PermissionHelper.instance.request(context, permissionBeens, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(@NonNull List<String> permissionsGranted) {
                Intent intent = new Intent(activity, ContactsFriendsActivity.class);
                activity.startActivity(intent);
            }

            @Override
            public void onDenied(@NonNull List<String> permissionsDenied, @NonNull List<String> permissionsDeniedForever) {
                DialogUtils.showMessageDialog(activity, "请在设置中打开通讯录权限");
            }
        });
    }

    /**
     * True only when RomUtils.isOppo() is true and either the parsed ROM major version is at least
     * 16 (for example 15 gives false) or, with no readable version, SDK_INT is 36 or higher.
     */
    public static boolean supportsSystemPicker() {
        if (!RomUtils.isOppo()) {
            return false;
        }

        Integer romVersion = getRomVersion();
        if (romVersion != null) {
            return romVersion >= 16;
        }

        return Build.VERSION.SDK_INT >= 36;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_friends);

        // Defaults to false, so launches that don't set the extra load the whole address book.
        usePicker = getIntent().getBooleanExtra(EXTRA_USE_PICKER, false);

        topBar = findViewById(R.id.top_bar);
        recyclerView = findViewById(R.id.recycler_view);
        // Must run before openContactPicker or loadData, because both of their callbacks use
        // adapter.
        initRecyclerView();

        if (usePicker) {
            setupTopBarRightButton();
            openContactPicker();
        } else {
            loadData(null);
        }
    }

    /**
     * Request code 1001 is the only one onActivityResult handles. A missing picker activity is
     * caught here and shown as a toast instead of crashing.
     */
    public final void openContactPicker() {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
            startActivityForResult(intent, 1001);
        } catch (Exception e) {
            LogUtil.e(e);
            ToastUtils2.showShortToast(ContactsFriendsActivity.this, "无法打开系统通讯录");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 1001) {
            return;
        }
        // A cancelled pick closes the screen only while the list is empty. After an earlier
        // successful pick, the rows already loaded stay on screen.
        if (resultCode != RESULT_OK || data == null) {
            if (adapter.getItemCount() == 0) {
                finish();
            }
            return;
        }

        Contact contact = getContactFromUri(data.getData());
        // A contact whose number was empty has an empty phones list from getContactFromUri, so it
        // is rejected here with a toast before any network call.
        if (contact == null || !ValidationUtils.isCollectionNotEmpty(contact.getPhones())) {
            ToastUtils2.showShortToast(ContactsFriendsActivity.this, "该联系人没有电话号码");
            return;
        }

        List<Contact> contacts = new ArrayList<>();
        contacts.add(contact);
        // Each pick calls loadData, which appends to the adapter, so picking twice adds a second
        // set of headers and rows.
        loadData(contacts);
    }

    /**
     * Does nothing if the layout has no top bar. Otherwise the right button reopens the picker so
     * more contacts can be added.
     */
    public final void setupTopBarRightButton() {
        if (topBar == null) {
            return;
        }
        topBar.getRightBtn().setVisibility(View.VISIBLE);
        topBar.setRightBtnText("选择联系人");
        topBar.getRightBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openContactPicker();
            }
        });
    }

    public final void initRecyclerView() {
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new ContactsFriendsAdapter(new ArrayList<ContactsFriendsItem>());
        recyclerView.setAdapter(adapter);
        adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                ContactsFriendsItem item = adapter.getItem(position);
                final ContactsFriendsItem contactsFriendsItem = item;
                // Rows of view type 3 react only to the SMS button and rows of type 2 only to the
                // follow button. Other types and views are ignored.
                switch (baseQuickAdapter.getItemViewType(position)) {
                    case 3: {
                        if (view.getId() == R.id.btn_send_sms) {
                            sendInviteSms(contactsFriendsItem);
                        }
                        break;
                    }
                    case 2: {
                        if (view.getId() == R.id.ivBtnFollow) {
                            followContact(position);
                        }
                        break;
                    }
                }
            }
        });
    }

    public final void followContact(final int position) {
        // The login screen opens when there is no current user id or the user is not logged in,
        // and no request is sent.
        if (ServerHandler.getCurrentUserId() == null || !ServerHandler.isLoggedIn()) {
            RegisterAndLoginActivity.showActivity(activity, false, false);
            return;
        }

        progressDialog = AppUtil.showProgressDialog(activity, MyApplication.getToString(R.string.loading));

        ContactsFriendsItem item = adapter.getItem(position);
        final ContactsFriendsItem contactsFriendsItem = item;
        new AsyncTask<String, Integer, Integer>() {
            @Override
            public Integer doInBackground(String... strings) {
                ContactsFriendsResponse.ContactUser contactUser = contactsFriendsItem.getContactUser();
                User user = contactUser.getUser();
                if (user == null) {
                    return -1;
                }
                Integer userId = user.getUserId();
                if (userId == null) {
                    return -1;
                }
                // Follow state 0 sends a follow; 1 or 2 sends an unfollow. Whatever state the
                // server returns is kept, and -1 from the server counts as failure. Any other
                // starting state also fails without a request.
                int followState = user.getFollowState();
                if (0 == followState) {
                    followState = ServerApi.followUser(userId + "", "address_book", "");
                } else if (1 == followState || 2 == followState) {
                    followState = ServerApi.unfollowUser(userId + "", "address_book", "");
                } else {
                    return -1;
                }
                if (followState == -1) {
                    return -1;
                }
                // Changes the User held by the adapter's item in place, so notifyItemChanged
                // redraws the row from the new state.
                user.setFollowState(followState);
                return 1;
            }

            @Override
            public void onPostExecute(Integer integer) {
                AppUtil.safeDismiss(progressDialog);
                // On failure the dialog is still dismissed, but the row is left as it was.
                if (integer == 1) {
                    adapter.notifyItemChanged(position);
                }
            }
        }.execute();
    }

    public final void sendInviteSms(ContactsFriendsItem item) {
        ContactsFriendsResponse.ContactUser contactUser = item.getContactUser();

        // Opens the SMS app addressed to the contact's phone number with the invite text filled
        // in. The message is not sent from here.
        Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + contactUser.getContact_phone()));
        smsIntent.putExtra("sms_body", smsContent);
        startActivity(smsIntent);
    }

    @SuppressLint("AutoDispose")
    public final void loadData(@Nullable List<Contact> preloadedContacts) {
        final List<Contact> contacts = preloadedContacts;
        LogUtil.debug("ContactsFriendsActivity---","loadData preloaded=" + (contacts != null));
        // Emits one dummy value so the chain runs once. The two maps below it run on an io thread,
        // and everything after the first observeOn runs on the main thread.
        Observable.just(0)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // Runs on the thread that calls subscribe, which is the main thread in
                        // onCreate and onActivityResult, so the dialog appears before the io work
                        // starts.
                        progressDialog = AppUtil.showProgressDialog(activity,
                                MyApplication.getToString(R.string.loading));
                    }
                })
                .map(new Function<Integer, List<ContactRequestItem>>() {
                    @Override
                    public List<ContactRequestItem> apply(Integer integer) throws Exception {
                        // 获取联系人列表
                        List<ContactRequestItem> list = toContactRequestItems(contacts);

                        // 检查联系人列表，为空则结束流程
                        if (list == null) {
                            throw new RuntimeException("server error");
                        }

                        LogUtil.debug("ContactsFriendsActivity---", "loadData List<ContactRequestItem> , list = " + list);
                        return list;
                    }
                })
                .map(new Function<List<ContactRequestItem>, BaseResponse<ContactsFriendsResponse>>() {
                    @Override
                    public BaseResponse<ContactsFriendsResponse> apply(List<ContactRequestItem> list) throws Exception {
                        // 获取可能认识的联系人列表
                        ContactsRequest request = new ContactsRequest(list);
                        // A blocking Retrofit call, which is allowed here because this map runs on
                        // the io scheduler. A null body becomes an error, and onError then
                        // dismisses the dialog.
                        BaseResponse<ContactsFriendsResponse> res = ApiClient.getInstance().getApiService().checkContacts(request).execute().body();

                        // 检查响应，为空则结束流程
                        if (res == null) {
                            throw new RuntimeException("server error");
                        }

                        LogUtil.debug("ContactsFriendsActivity---", "loadData BaseResponse<ContactsFriendsResponse> , res = " + res);
                        return res;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<BaseResponse<ContactsFriendsResponse>>() {
                    @Override
                    public void accept(BaseResponse<ContactsFriendsResponse> res) throws Exception {
                        // 检查响应状态，有错误则提示
                        if (res.state != 200 && ValidationUtils.isStringNotEmpty(res.msg)) {
                            ToastUtils2.showShortToast(activity, res.msg);
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<BaseResponse<ContactsFriendsResponse>, List<ContactsFriendsItem>>() {
                    @Override
                    public List<ContactsFriendsItem> apply(BaseResponse<ContactsFriendsResponse> response) throws Exception {
                        // A null data or contacts object throws here, which sends the chain to
                        // onError with no rows added.
                        ContactsFriendsResponse contactsFriendsResponse = response.data;
                        ContactsFriendsResponse.ContactsBean contactsBean = contactsFriendsResponse.getContacts();
                        smsContent = contactsFriendsResponse.getSms_content();
                        List<ContactsFriendsItem> dataList = new ArrayList<>();
                        {

                            //  待添加好友
                            List<ContactsFriendsResponse.ContactUser> unfollowContacts = contactsBean.getUn_follow_contact();
                            if (ValidationUtils.isCollectionNotEmpty(unfollowContacts)) {
                                // Each non-empty section starts with a header item holding its
                                // count. Example: 2 unfollowed and 3 unregistered contacts give 7
                                // items: header "2个待添加好友", 2 rows, header "3个可邀请好友", 3 rows.
                                dataList.add(new ContactsFriendsItem(unfollowContacts.size() + "个待添加好友"));
                                for (ContactsFriendsResponse.ContactUser contactUser : unfollowContacts) {
                                    dataList.add(new ContactsFriendsItem(contactUser));
                                }
                            }

                            //  可邀请好友
                            List<ContactsFriendsResponse.ContactUser> unRegisterContacts = contactsBean.getUn_register_contact();
                            if (ValidationUtils.isCollectionNotEmpty(unRegisterContacts)) {
                                dataList.add(new ContactsFriendsItem(unRegisterContacts.size() + "个可邀请好友"));
                                for (ContactsFriendsResponse.ContactUser contactUser : unRegisterContacts) {
                                    dataList.add(new ContactsFriendsItem(contactUser));
                                }
                            }
                            LogUtil.debug("ContactsFriendsActivity---","loadData List<ContactsFriendsItem> , items = " + dataList);
                            // When both sections are empty the adapter gets an empty-state view
                            // instead, and the empty list is still passed on.
                            if (!ValidationUtils.isCollectionNotEmpty(unfollowContacts) &&
                                    !ValidationUtils.isCollectionNotEmpty(unRegisterContacts)) {
                                LogUtil.debug("ContactsFriendsActivity---","!Assert.isValidCollection(unfollowContacts) && !Assert.isValidCollection(unRegisterContacts) , items = " + dataList);
                                View emptyView = LayoutInflater.from(ContactsFriendsActivity.this).inflate(R.layout.empty_contacts_user_list, (ViewGroup) recyclerView.getParent(), false);
                                adapter.setEmptyView(emptyView);
                            }
                        }
                        return dataList;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<List<ContactsFriendsItem>>() {
                    @Override
                    public void accept(List<ContactsFriendsItem> contactsFriendsItems) throws Exception {
                        // Appends rather than replaces, which is what lets repeated picks add up
                        // in the list.
                        adapter.addData(contactsFriendsItems);
                    }
                })
                .subscribe(new Observer<List<ContactsFriendsItem>>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onNext(List<ContactsFriendsItem> contactsFriendsItems) {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        AppUtil.safeDismiss(progressDialog);
                        LogUtil.e(throwable);
                    }

                    //  数据加载完成，消失进度条
                    @Override
                    public void onComplete() {
                        AppUtil.safeDismiss(progressDialog);
                    }
                });
    }

    @Nullable
    public final Contact getContactFromUri(@Nullable Uri uri) {
        if (uri == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            // The projection order fixes the column indexes read below: 0 is the display name and
            // 1 is the number.
            cursor = getContentResolver().query(
                    uri,
                    new String[]{
                            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.NUMBER
                    },
                    null,
                    null,
                    null
            );
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }

            Contact contact = new Contact();
            contact.setName(cursor.getString(0));

            List<String> phones = new ArrayList<>();
            String phone = cursor.getString(1);
            if (ValidationUtils.isStringNotEmpty(phone)) {
                phones.add(phone);
            }
            contact.setPhones(phones);
            return contact;
        } catch (Exception e) {
            LogUtil.e(e);
            return null;
        } finally {
            // Closing happens on every return path, and an error from close is ignored so it can't
            // hide the result.
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Null means "no preloaded contacts" and loads the whole address book through
     * AppInfoUtil.getContacts(). An empty list gives an empty request list. Each contact becomes
     * one item made from its name and phone list.
     */
    public static List<ContactRequestItem> toContactRequestItems(@Nullable List<Contact> contacts) {
        List<Contact> contactList = contacts;
        if (contactList == null) {
            contactList = AppInfoUtil.getContacts();
        }
        List<ContactRequestItem> list = new ArrayList<>();
        for (Contact contact : contactList) {
            list.add(new ContactRequestItem(contact.getName(), contact.getPhones()));
        }
        return list;
    }
}
