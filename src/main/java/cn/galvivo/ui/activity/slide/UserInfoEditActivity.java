/*
 * Lets the user edit a profile passed in under the "user" Bundle extra and hands an updated copy
 * back as the activity result. loadUserInfo reads the bundle into fields: gender becomes an int
 * code (1 male, 2 female, 0 anything else), and age is a key into the AgeDictionary map. Each
 * editor writes only to those fields. The icon comes back from UserIconCropActivity through an
 * ActivityDispatchManager listener keyed by a fresh UUID. The age comes from AgeActivity, which
 * leaves its choice in CacheUtils. saveUserInfo turns the fields back into bundle strings and
 * finishes.
 */
package cn.galvivo.ui.activity.slide;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.R;
import cn.galvivo.bean.AgeDictionary;
import cn.galvivo.cache.CacheUtils;
import cn.galvivo.consts.PathConsts;
import cn.galvivo.helper.ImageLoader2;
import cn.galvivo.ui.activity.AgeActivity;
import cn.galvivo.ui.activity.hanlder.ActivityDispatchManager;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ImageUtil;
import cn.galvivo.util.ListUtil;
import cn.galvivo.util.ToastUtil;

import java.util.LinkedHashMap;

public class UserInfoEditActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iconView;
    private EditText nameEdit;
    private TextView ageText;
    private TextView genderText;
    private View genderDialogView;
    private Dialog genderDialog;

    /**
     * Holds the last non-null "user" bundle, so an onNewIntent without that extra keeps showing
     * and saving the earlier profile.
     */
    private Bundle userBundle;
    /**
     * Stays null until a cropped icon is saved to disk, and saveUserInfo falls back to the
     * bundle's "icon" while it is null.
     */
    private String iconPath;

    /**
     * Gender code shared by the label, the dialog check marks and the saved string: 1 male, 2
     * female, 0 unset.
     */
    private int gender;

    /**
     * Key looked up in ageMap for the label and saved as-is under "age"; it can be a key the map
     * lacks.
     */
    private String age;
    private LinkedHashMap<String, String> ageMap;
    /**
     * Passed to the LengthFilter in onCreate, so typing or pasting stops at 16 characters.
     */
    private int maxNameLength = 16;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_info_edit);
        iconView = (ImageView) findViewById(R.id.iconImage);
        nameEdit = (EditText) findViewById(R.id.nameEdit);
        ageText = (TextView) findViewById(R.id.age_text);
        genderText = (TextView) findViewById(R.id.genderText);

        nameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxNameLength  ) });

        findViewById(R.id.backButton).setOnClickListener(this);
        findViewById(R.id.modifyButton).setOnClickListener(this);
        findViewById(R.id.saveButton).setOnClickListener(this);
        findViewById(R.id.genderView).setOnClickListener(this);
        findViewById(R.id.modifyAgeText).setOnClickListener(this);

        // The dialog layout is inflated and its three rows wired here once, so showGenderDialog
        // only has to wrap this view in a Dialog.
        genderDialogView = LayoutInflater.from(this).inflate(R.layout.dialog_user_gender, null);
        genderDialogView.findViewById(R.id.maleView).setOnClickListener(this);
        genderDialogView.findViewById(R.id.femaleView).setOnClickListener(this);
        genderDialogView.findViewById(R.id.secretView).setOnClickListener(this);


        loadUserInfo(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        loadUserInfo(intent);
    }

    /**
     * Runs from both onCreate and onNewIntent, so every field and view is rewritten from the
     * bundle each time. The age map is fetched again on each call.
     */
    private void loadUserInfo(Intent intent) {
        ageMap = AgeDictionary.getAgeMap();
        Bundle userBundle = intent.getBundleExtra("user");
        if (userBundle != null) {
            this.userBundle = userBundle;
        }

        // Any gender string other than "male" or "female" maps to 0, so a stored "" round-trips as
        // 0.
        String genderStr = this.userBundle.getString("gender");
        gender = genderStr.equals("male") ? 1 :
                genderStr.equals("female") ? 2 : 0;

        ImageLoader2.displayImage(iconView, this.userBundle.getString("icon"), null, R.drawable.default_icon, false);
        nameEdit.setText(this.userBundle.getString("name"));
        // Code 0 is labelled with the unknown_age string, the same string used for a missing age.
        genderText.setText(
                gender == 1 ? MyApplication.getResString(R.string.boy_str) :
                        gender == 2 ? MyApplication.getResString(R.string.girl_str) : MyApplication.getResString(R.string.unknown_age));
        age = this.userBundle.getString("age");
        // Fall back to the cached age when none was passed in
        if ((ListUtil.isEmpty(age) || age.equals("0")) && ListUtil.isNotEmpty(CacheUtils.INS.getAge())) {
            age = CacheUtils.INS.getAge();
        }
        // An age key with no map entry, such as "0" when the cache is empty, shows the unknown_age
        // label rather than a blank.
        String showName = ageMap.get(age);
        ageText.setText(showName == null ? MyApplication.getResString(R.string.unknown_age) : showName);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Buttons on the main screen close the soft keyboard before acting. The three dialog rows skip
     * this, since the keyboard was already closed when the dialog opened.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.backButton) {
            AppUtil.closeKeyBoard(this);
            cancel();
        } else if (v.getId() == R.id.saveButton) {
            AppUtil.closeKeyBoard(this);
            saveUserInfo();
        } else if (v.getId() == R.id.modifyButton) {
            AppUtil.closeKeyBoard(this);
            pickIcon();
        } else if (v.getId() == R.id.genderView) {
            AppUtil.closeKeyBoard(this);
            showGenderDialog();
        } else if (v.getId() == R.id.modifyAgeText) {
            AppUtil.closeKeyBoard(this);
            pickAge();
        } else if (v.getId() == R.id.maleView) {
            selectGender(1);
        } else if (v.getId() == R.id.femaleView) {
            selectGender(2);
        } else if (v.getId() == R.id.secretView) {
            selectGender(0);
        }
    }

    private void cancel() {
        finish();
    }

    /**
     * An empty name only shows a toast and leaves the screen open with no result set.
     */
    private void saveUserInfo() {
        if (nameEdit.getText().length() == 0) {
            ToastUtil.show(this, MyApplication.getResString(R.string.name_empty));
        } else {
            Intent intent = new Intent();

            Bundle bundle = new Bundle();

            // Every key of the incoming bundle is copied first, so keys this screen never edits,
            // such as "openid" and "isSquare", survive into the result.
            bundle.putAll(userBundle);
            bundle.putString("icon", iconPath != null ? iconPath : userBundle.getString("icon"));
            bundle.putString("name", nameEdit.getText().toString());
            // The int code goes back to a string: 1 gives "male", 2 gives "female", and 0 gives
            // "".
            bundle.putString("gender", gender == 1 ? "male" :
                    gender == 2 ? "female" : "");
            bundle.putString("age", age);

            intent.putExtra("user", bundle);

            setResult(RESULT_OK, intent);

            finish();
        }
    }

    /**
     * The crop screen is started with startActivity rather than for a result. Its output arrives
     * through the listener registered under actCode, which is also passed to it as an extra. Both
     * callbacks finish the crop activity themselves.
     */
    private void pickIcon() {
        final String actCode = AppUtil.getUUID();
        Intent intent = new Intent(this, UserIconCropActivity.class);
        intent.putExtra("isSquare", userBundle.getBoolean("isSquare"));
        intent.putExtra(BaseActivity.IntentActCodeKey, actCode);
        startActivity(intent);

        ActivityDispatchManager.INS.setDispatchListener(actCode, new ActivityDispatchManager.DispatchListener() {
            @Override
            public void onResult(BaseActivity activityFrom, Object data) {
                activityFrom.finish();
                Bitmap bm = (Bitmap) data;

                // substring(0, 4) needs an openid of at least four characters. For openid
                // "abcdef12" the path is "users/abcd/" plus a new UUID, written below
                // PathConsts.ROOT_PATH.
                String path = "users/" + userBundle.getString("openid").substring(0, 4) + "/" + AppUtil.getUUID();
                // The icon is shown, and iconPath set, only if the save succeeds.
                // When saving fails, iconPath keeps its earlier value.
                if( ImageUtil.INS.saveBitmapToFile(bm, PathConsts.ROOT_PATH + path, 80)) {
                    iconPath = path;
                    // The loader is given the relative path that is also saved under "icon", not
                    // the ROOT_PATH-prefixed file path.
                    ImageLoader2.displayImage(iconView, iconPath, null, R.drawable.default_icon, false);
                }
            }

            @Override
            public void onCancel(BaseActivity activityFrom) {
                activityFrom.finish();
            }
        });
    }

    private void pickAge() {
        Intent intent = new Intent(this, AgeActivity.class);
        // Request code 1042 must match the check in onActivityResult.
        startActivityForResult(intent, 1042);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1042 && resultCode == RESULT_OK) {
            // The new age is read back from CacheUtils rather than from the returned intent. A
            // cancelled or non-OK return leaves the age unchanged.
            age = CacheUtils.INS.getAge();
            String showName = ageMap.get(age);
            ageText.setText(showName == null ? MyApplication.getResString(R.string.unknown_age) : showName);
        }
    }

    /**
     * The dialog is created on first use and then reused. Check marks are refreshed on every show
     * so they match the current gender.
     */
    private void showGenderDialog() {
        if (genderDialog == null) {
            genderDialog = new Dialog(this, R.style.FullHeightDialog);
            genderDialog.setContentView(genderDialogView);
            genderDialog.setCanceledOnTouchOutside(true);
        }

        refreshGenderChecks();

        AppUtil.safeShow(genderDialog);
    }

    /**
     * The field and the check marks change at once. Dismissing the dialog and updating the label
     * are posted to the current thread's looper, so they run after this click has been handled.
     * The parameter hides the field, which is why the Runnable reads the field through
     * UserInfoEditActivity.this.
     */
    private void selectGender(final int gender) {
        this.gender = gender;
        refreshGenderChecks();

        new Handler().post(new Runnable() {
            @Override
            public void run() {
                AppUtil.safeDismiss(genderDialog);
                genderText.setText(
                        UserInfoEditActivity.this.gender == 1 ? MyApplication.getResString(R.string.boy_str) :
                                UserInfoEditActivity.this.gender == 2 ? MyApplication.getResString(R.string.girl_str) : MyApplication.getResString(R.string.unknown_age));
            }
        });
    }

    /**
     * All three marks are hidden first and then at most one is shown, so exactly one is visible
     * for codes 0, 1 and 2.
     */
    private void refreshGenderChecks() {
        genderDialogView.findViewById(R.id.maleView).findViewById(R.id.maleCheckView).setVisibility(View.INVISIBLE);
        genderDialogView.findViewById(R.id.femaleView).findViewById(R.id.femaleCheckView).setVisibility(View.INVISIBLE);
        genderDialogView.findViewById(R.id.secretView).findViewById(R.id.secretCheckView).setVisibility(View.INVISIBLE);

        if (gender == 1) {
            genderDialogView.findViewById(R.id.maleView).findViewById(R.id.maleCheckView).setVisibility(View.VISIBLE);
        }

        if (gender == 2) {
            genderDialogView.findViewById(R.id.femaleView).findViewById(R.id.femaleCheckView).setVisibility(View.VISIBLE);
        }

        if (gender == 0) {
            genderDialogView.findViewById(R.id.secretView).findViewById(R.id.secretCheckView).setVisibility(View.VISIBLE);
        }
    }
}
