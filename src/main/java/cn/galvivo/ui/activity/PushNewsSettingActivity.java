/*
 * Keeps seven push switches in step with the boolean preferences "push_option1" to "push_option7".
 * onCreate reads each kept value into its field, checks the matching switch, and only then
 * registers the activity as listener. Each later toggle updates the matching field in
 * onCheckedChanged, which then writes all seven fields back through saveSettings. The stored
 * values therefore follow the screen on every toggle, not on exit.
 */
package cn.galvivo.ui.activity;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.Switch;

import cn.galvivo.application.BaseActivity;
import cn.galvivo.R;
import cn.galvivo.util.MyPreference;

/**
 * @描述: 推送设置
 */
public class PushNewsSettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener{
	
	/**
	 * Switch N pairs with field pushOptionN and preference key "push_optionN"; onCheckedChanged
	 * tells the switches apart by reference.
	 */
	private Switch pushSwitch1;
	private Switch pushSwitch2;
	private Switch pushSwitch3;
	private Switch pushSwitch4;
	private Switch pushSwitch5;
	private Switch pushSwitch6;
	private Switch pushSwitch7;
	
	/**
	 * Each option mirrors the switch with the same number; onCreate reads the kept value
	 * (false when never set, so every switch begins unchecked on a first visit).
	 */
	boolean pushOption1;
	boolean pushOption2;
	boolean pushOption3;
	boolean pushOption4;
	boolean pushOption5;
	boolean pushOption6;
	boolean pushOption7;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_push_setting);
		pushSwitch1 = findViewById(R.id.push_switch1);
		pushSwitch2 = findViewById(R.id.push_switch2);
		pushSwitch3 = findViewById(R.id.push_switch3);
		pushSwitch4 = findViewById(R.id.push_switch4);
		pushSwitch5 = findViewById(R.id.push_switch5);
		pushSwitch6 = findViewById(R.id.push_switch6);
		pushSwitch7 = findViewById(R.id.push_switch7);
		// Reading happens before any listener is set, so the fields already hold the stored values
		// when the switches are checked below.
		pushOption1 = MyPreference.INSTANCE.getAttributeBoolean("push_option1", false);
		pushOption2 = MyPreference.INSTANCE.getAttributeBoolean("push_option2", false);
		pushOption3 = MyPreference.INSTANCE.getAttributeBoolean("push_option3", false);
		pushOption4 = MyPreference.INSTANCE.getAttributeBoolean("push_option4", false);
		pushOption5 = MyPreference.INSTANCE.getAttributeBoolean("push_option5", false);
		pushOption6 = MyPreference.INSTANCE.getAttributeBoolean("push_option6", false);
		pushOption7 = MyPreference.INSTANCE.getAttributeBoolean("push_option7", false);
		// setChecked runs before setOnCheckedChangeListener for each switch; in the reverse order,
		// restoring a stored true could fire onCheckedChanged and write the preferences back
		// during startup.
		pushSwitch1.setChecked(pushOption1);
		pushSwitch1.setOnCheckedChangeListener(this);
		pushSwitch2.setChecked(pushOption2);
		pushSwitch2.setOnCheckedChangeListener(this);
		pushSwitch3.setChecked(pushOption3);
		pushSwitch3.setOnCheckedChangeListener(this);
		pushSwitch4.setChecked(pushOption4);
		pushSwitch4.setOnCheckedChangeListener(this);
		pushSwitch5.setChecked(pushOption5);
		pushSwitch5.setOnCheckedChangeListener(this);
		pushSwitch6.setChecked(pushOption6);
		pushSwitch6.setOnCheckedChangeListener(this);
		pushSwitch7.setChecked(pushOption7);
		pushSwitch7.setOnCheckedChangeListener(this);
		
	}
	
	/**
	 * Writes all seven fields, not just the one that changed, using whatever the fields hold at
	 * call time.
	 */
	private void saveSettings() {
		MyPreference.INSTANCE.setAttributeBoolean("push_option1", pushOption1);
		MyPreference.INSTANCE.setAttributeBoolean("push_option2", pushOption2);
		MyPreference.INSTANCE.setAttributeBoolean("push_option3", pushOption3);
		MyPreference.INSTANCE.setAttributeBoolean("push_option4", pushOption4);
		MyPreference.INSTANCE.setAttributeBoolean("push_option5", pushOption5);
		MyPreference.INSTANCE.setAttributeBoolean("push_option6", pushOption6);
		MyPreference.INSTANCE.setAttributeBoolean("push_option7", pushOption7);
	}
	
	@Override
	public void onCheckedChanged(CompoundButton view , boolean isChecked) {
		// Each branch copies isChecked into the field of the switch whose reference matches; a
		// view matching none of the seven changes no field.
		if (view == pushSwitch1) {
			if (isChecked){
				pushOption1 = true;
				
			}else {
				pushOption1 = false;
			}
		}else if (view == pushSwitch2) {
			if (isChecked){
				pushOption2 = true;
			}else {
				pushOption2 = false;
			}
		}else if (view == pushSwitch3) {
			if (isChecked){
				pushOption3 = true;
			}else {
				pushOption3 = false;
			}
		}
		else if (view == pushSwitch4) {
			if (isChecked){
				pushOption4 = true;
			}else {
				pushOption4 = false;
			}
		}else if (view == pushSwitch5) {
			if (isChecked){
				pushOption5 = true;
			}else {
				pushOption5 = false;
			}
		}else if (view == pushSwitch6) {
			if (isChecked){
				pushOption6 = true;
			}else {
				pushOption6 = false;
			}
		}else if (view == pushSwitch7) {
			if (isChecked){
				pushOption7 = true;
			}else {
				pushOption7 = false;
			}
		}
		// Saving runs after every callback, including an unmatched view, in which case it rewrites
		// the unchanged values.
		saveSettings();
	}
}
