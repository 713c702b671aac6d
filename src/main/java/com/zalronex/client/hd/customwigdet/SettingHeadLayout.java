/*
 * A header bar for settings screens that inflates setting_head_bar into itself and exposes the
 * title text, action button, action text and back area. setHeadTitle takes a string resource id,
 * and each known id both sets the title text and switches four views between visible and gone for
 * that screen. The id is stored before the switch, so getHeadTitleId returns the last id passed
 * even when it matched no case, and unknown ids leave every view unchanged.
 */
package com.zalronex.client.hd.customwigdet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gc.materialdesign.views.ButtonIcon;
import com.zalronex.client.R;

public class SettingHeadLayout extends RelativeLayout{
	
	/**
	 * Public so screens can attach their own back-click handling; setHeadTitle toggles only the
	 * arrow image inside it, never the layout itself.
	 */
	public LinearLayout gobackDeviceLayout;
	private ImageView gobackDeviceImage;
	/**
	 * 顶部的 动作按钮
	 */
	public ButtonIcon actionBtn;
	/**
	 * 顶部的   右边文字
	 */
	public TextView actionText;
    /**
     * 头部 title
     */
	public TextView settingHeadTitle;
	
	/**
	 * Holds the last id given to either setHeadTitle overload and is 0 before any call.
	 */
	private int titleId;
	
	
	/**
	 * Delegates with null attributes so code-built and XML-built headers share the same inflation
	 * and lookups.
	 */
	public SettingHeadLayout(Context context) {
		this(context, null);
	}

	public SettingHeadLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attaching to this view makes the inflated children part of this layout, which is what
		// lets the findViewById calls below find them.
		LayoutInflater.from(context).inflate(R.layout.setting_head_bar, this, true);

		gobackDeviceLayout = (LinearLayout) findViewById(R.id.goback_device_layout);
		gobackDeviceImage  = (ImageView) findViewById(R.id.goback_device_img);
		actionBtn = (ButtonIcon) findViewById(R.id.action_btn);
		actionText = (TextView) findViewById(R.id.action_text);
		settingHeadTitle = (TextView) findViewById(R.id.setting_head_title);
	}

	/**
	 * 设置 上面 title 头
	 * @param headTitleId
	 */
	public void setHeadTitle(int headTitleId) {
		// Stored before the switch, so an id with no case is still recorded.
		this.titleId = headTitleId;
		switch (headTitleId) {
		// The device-management screen hides the title text and instead shows the action button
		// with the add-device icon.
		case R.string.title_menu_device:
			//设备管理
			settingHeadTitle.setText(R.string.title_menu_device);
			settingHeadTitle.setVisibility(View.GONE);
			gobackDeviceImage.setVisibility(View.GONE);
			actionBtn.setVisibility(View.VISIBLE);
			actionBtn.getIcon().setImageResource(R.drawable.adddev);
			actionText.setVisibility(View.GONE);
			break;
		case R.string.title_menu_help:
			//帮助
			settingHeadTitle.setText(R.string.title_menu_help);
			settingHeadTitle.setVisibility(View.VISIBLE);
			gobackDeviceImage.setVisibility(View.GONE);
			actionBtn.setVisibility(View.GONE);
			actionText.setVisibility(View.GONE);
			
			break;
		case R.string.title_about:
			//关于
			settingHeadTitle.setText(R.string.title_about);
			settingHeadTitle.setVisibility(View.VISIBLE);
			gobackDeviceImage.setVisibility(View.GONE);
			actionBtn.setVisibility(View.GONE);
			actionText.setVisibility(View.GONE);
			break;
		// The alarm screen reuses the action button with a different icon, so each case that shows
		// the button has to set the icon it needs.
		case R.string.title_menu_alarm:
			//报警
			settingHeadTitle.setText(R.string.title_menu_alarm);
			settingHeadTitle.setVisibility(View.VISIBLE);
			gobackDeviceImage.setVisibility(View.GONE);
			actionBtn.setVisibility(View.VISIBLE);
			actionBtn.getIcon().setImageResource(R.drawable.alarm_setting);
			actionText.setVisibility(View.GONE);
			break;
		case R.string.title_favorites:
			//收藏
			settingHeadTitle.setText(R.string.title_favorites);
			settingHeadTitle.setVisibility(View.VISIBLE);
			gobackDeviceImage.setVisibility(View.GONE);
			actionBtn.setVisibility(View.GONE);
			actionText.setVisibility(View.GONE);	
			break;
	     case R.string.menu_alarm_title:
				settingHeadTitle.setText(R.string.menu_alarm_title);
				settingHeadTitle.setVisibility(View.VISIBLE);
				gobackDeviceImage.setVisibility(View.VISIBLE);
				actionBtn.setVisibility(View.GONE);
				actionText.setVisibility(View.GONE);	
			    break;
	     // The action button is made visible but its icon is not set here, so it keeps whichever
	     // image an earlier case last set.
	     case R.string.menu_copy_title:
				settingHeadTitle.setText(R.string.menu_copy_title);
				settingHeadTitle.setVisibility(View.VISIBLE);
				gobackDeviceImage.setVisibility(View.VISIBLE);
				actionBtn.setVisibility(View.VISIBLE);
				actionText.setVisibility(View.GONE);	
				break;
            //****************************************************编辑远程设备**********************************************************************/		
		
			case R.string.title_config_new_devices:
			//增加设备
			settingHeadTitle.setText(R.string.title_config_new_devices);
			// Adding a device shows actionText rather than actionBtn, so the right side holds a
			// text action.
			settingHeadTitle.setVisibility(View.VISIBLE);
			gobackDeviceImage.setVisibility(View.VISIBLE);
			actionBtn.setVisibility(View.GONE);
			actionText.setVisibility(View.VISIBLE);
			break;
		case R.string.title_config_view:
			settingHeadTitle.setText(R.string.title_config_view);
			settingHeadTitle.setVisibility(View.VISIBLE);
			gobackDeviceImage.setVisibility(View.VISIBLE);
			actionBtn.setVisibility(View.GONE);
			actionText.setVisibility(View.GONE);
			break;
		// Device configuration hides the back arrow although it is a sub-screen like its
		// neighbours.
		case R.string.title_config_device:
			//配置设备
			settingHeadTitle.setText(R.string.title_config_device);
			settingHeadTitle.setVisibility(View.VISIBLE);
			gobackDeviceImage.setVisibility(View.GONE);
			actionBtn.setVisibility(View.GONE);
			actionText.setVisibility(View.GONE);
			break;
		case R.string.title_edit_device:
			//编辑设备
			settingHeadTitle.setText(R.string.title_edit_device);
			// As with adding a device, editing shows the text action and the back arrow.
			settingHeadTitle.setVisibility(View.VISIBLE);
			gobackDeviceImage.setVisibility(View.VISIBLE);
			actionBtn.setVisibility(View.GONE);
			actionText.setVisibility(View.VISIBLE);
			break;
       case R.string.favorite_channel_video:
			//收藏夹
			settingHeadTitle.setText(R.string.favorite_channel_video);
			settingHeadTitle.setVisibility(View.VISIBLE);
			gobackDeviceImage.setVisibility(View.VISIBLE);
			actionBtn.setVisibility(View.GONE);
			actionText.setVisibility(View.GONE);
			break;
       case R.string.label_local_config:
			//本机配置
			settingHeadTitle.setText(R.string.label_local_config);
			// Local config, like the top-level menu titles, shows no back arrow.
			settingHeadTitle.setVisibility(View.VISIBLE);
			gobackDeviceImage.setVisibility(View.GONE);
			actionBtn.setVisibility(View.GONE);
			actionText.setVisibility(View.GONE);
			break;
       case R.string.lable_system_info:
			//系统信息
			settingHeadTitle.setText(R.string.lable_system_info);
			settingHeadTitle.setVisibility(View.VISIBLE);
			// From here on, the settings sub-pages all share one layout: visible title and back
			// arrow, with both actions hidden.
			gobackDeviceImage.setVisibility(View.VISIBLE);
			actionBtn.setVisibility(View.GONE);
			actionText.setVisibility(View.GONE);
			break;
       case R.string.lable_preview_set:
			//预览设置
			settingHeadTitle.setText(R.string.lable_preview_set);
			settingHeadTitle.setVisibility(View.VISIBLE);
			gobackDeviceImage.setVisibility(View.VISIBLE);
			actionBtn.setVisibility(View.GONE);
			actionText.setVisibility(View.GONE);
			break;
       case R.string.lable_sub_stream:
			settingHeadTitle.setText(R.string.lable_sub_stream);
			settingHeadTitle.setVisibility(View.VISIBLE);
			gobackDeviceImage.setVisibility(View.VISIBLE);
			actionBtn.setVisibility(View.GONE);
			actionText.setVisibility(View.GONE);
			break;
       case R.string.lable_main_stream:
			settingHeadTitle.setText(R.string.lable_main_stream);
			settingHeadTitle.setVisibility(View.VISIBLE);
			gobackDeviceImage.setVisibility(View.VISIBLE);
			actionBtn.setVisibility(View.GONE);
			actionText.setVisibility(View.GONE);
			break;
       case R.string.lable_record_schedule:
			settingHeadTitle.setText(R.string.lable_record_schedule);
			settingHeadTitle.setVisibility(View.VISIBLE);
			gobackDeviceImage.setVisibility(View.VISIBLE);
			actionBtn.setVisibility(View.GONE);
			actionText.setVisibility(View.GONE);
			break;
       case R.string.lable_network:
			settingHeadTitle.setText(R.string.lable_network);
			settingHeadTitle.setVisibility(View.VISIBLE);
			gobackDeviceImage.setVisibility(View.VISIBLE);
			actionBtn.setVisibility(View.GONE);
			actionText.setVisibility(View.GONE);
			break;
       case R.string.lable_users:
			settingHeadTitle.setText(R.string.lable_users);
			settingHeadTitle.setVisibility(View.VISIBLE);
			gobackDeviceImage.setVisibility(View.VISIBLE);
			actionBtn.setVisibility(View.GONE);
			actionText.setVisibility(View.GONE);
			break;		
		default:
			break;
		}
	}
	/**
	 * 设置上头的title（直接传入要显示的字符串）
	 * @param headTitleId
	 * @param title
	 */
	public void setHeadTitle(int headTitleId,String title) {
		// Unlike the single-argument overload, this takes the displayed text from the caller, and
		// only the user-edit id is handled here.
		this.titleId = headTitleId;
		switch (headTitleId) {
		case R.string.conf_menu_user_edit:
				// The caller's string is shown as given.
				settingHeadTitle.setText(title);
				settingHeadTitle.setVisibility(View.VISIBLE);
				gobackDeviceImage.setVisibility(View.VISIBLE);
				actionBtn.setVisibility(View.GONE);
				actionText.setVisibility(View.GONE);
			break;		
		default:
			break;
		}
	}
	/**
	 * Lets callers find out which screen the header is set up for, by comparing against the same
	 * string resource ids.
	 */
	public int getHeadTitleId() {
		return titleId;
	}

	
}
