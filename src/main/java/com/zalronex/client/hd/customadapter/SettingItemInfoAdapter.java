/*
 * Builds a settings menu from the str_arr_setting string array, turning recognised titles into
 * rows with a normal and a highlighted icon. The list is built once in the constructor. getView
 * highlights the row whose name matches, ignoring case, the string behind the resource id given to
 * setmSelectedTag.
 */
package com.zalronex.client.hd.customadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalronex.client.R;
import com.dallatia.rxcam.customwidget.AlarmMsgTextLayout;

import java.util.ArrayList;
import java.util.List;

public class SettingItemInfoAdapter extends BaseAdapter {
    private static final String TAG = SettingItemInfoAdapter.class.getSimpleName();

    private ViewHolder mViewHolder;
    private Context mContext;
    List<SettingItem> itemList;
    private LayoutInflater mInflater ;
    /**
     * String resource id of the highlighted title; the default -1 means no selection.
     */
    private int mSelectedTag = -1;
    public SettingItemInfoAdapter(Context c) {
        mContext = c;
        // mContext must be assigned before this call, because getSettingItemList reads string
        // resources through it.
        itemList = getSettingItemList();
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.setting_item_info, null);
            mViewHolder.mItemImg = (ImageView) convertView.findViewById(R.id.setting_item_img);
            mViewHolder.mTVItemName = (TextView) convertView.findViewById(R.id.setting_item_name);
            mViewHolder.alarmCountIcon = (AlarmMsgTextLayout)convertView.findViewById(R.id.alarm_msg_count_icon_layout);
            convertView.setTag(mViewHolder);

        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        SettingItem item = (SettingItem) getItem(position);
        // The row's view id becomes the item's normal icon drawable id, so a click handler can
        // tell rows apart by id.
        convertView.setId(item.itemImag);
        mViewHolder.mTVItemName.setText(item.itemName);

        // Only a positive resource id runs the highlight logic; with -1 the row's background and
        // icon are left as they already are.
        if(mSelectedTag>0) {
            // For example, if the selected id resolves to "Favorites" and this row's name is
            // "favorites", the row gets the selection background and its highlighted icon.
            if (item.itemName.equalsIgnoreCase(mContext.getString(mSelectedTag))) {
                convertView.setBackgroundResource(R.color.live_list_sel_bg_color);
                mViewHolder.mItemImg.setImageResource(item.itemImageOn);
            } else {
                convertView.setBackgroundResource(R.color.transparent);
                mViewHolder.mItemImg.setImageResource(item.itemImag);
            }
        }
        if(R.drawable.menu_alarm==item.itemImag){
        }
        // The alarm count badge is hidden on every row.
        mViewHolder.alarmCountIcon.setVisibility(View.GONE);

        return convertView;
    }

    @Override
    public int getCount() {
        return itemList == null ? 0 : itemList.size();
    }

    @Override
    public Object getItem(int position) {
        return itemList == null ? null : itemList.get(position);
    }

    @Override
    public long getItemId(int position) {

        // Every row reports the same id, -1.
        return -1;
    }

    public class ViewHolder {
        public ImageView mItemImg;
        public TextView mTVItemName;
        public AlarmMsgTextLayout alarmCountIcon;
    }

    public class SettingItem {
        public String itemName;
        public int itemImag;
        /**
         * Drawable shown in place of itemImag while the row is the selected one.
         */
        private int itemImageOn;

        public SettingItem(String itemNameStr, int itemImagNo, int itemImagOnNo) {
            itemName = itemNameStr;
            itemImag = itemImagNo;
            itemImageOn = itemImagOnNo;
        }
    }
    /**
     * Each array entry is compared against specific title strings; the device and favorites titles
     * create items with their icon pairs.
     */
    private List<SettingItem> getSettingItemList(){
        List<SettingItem> itemList = new ArrayList<>();
        String[] items = mContext.getResources().getStringArray(R.array.str_arr_setting);
        SettingItem item = null;
        for(int i=0;i<items.length;i++){
            if(mContext.getString(R.string.title_menu_device).equals(items[i])){
                item = new SettingItem(items[i], R.drawable.setting_devicemanage,R.drawable.setting_devicemanage_on);
            }else if(mContext.getString(R.string.title_favorites).equals(items[i])){
                item = new SettingItem(items[i], R.drawable.setting_myfavorites,R.drawable.setting_myfavorites_on);
            }
            else if(mContext.getString(R.string.title_menu_alarm).equals(items[i])) {
                // The alarm, help and config view titles set item to null so the null check below
                // keeps them out of the menu.
                item = null;
            }else if(mContext.getString(R.string.title_menu_help).equals(items[i])){
                item = null;
            }else if(mContext.getString(R.string.title_config_view).equals(items[i])){
                item = null;
            }
            if(item!=null){
                itemList.add(item);
            }

        }
        return itemList;
    }

    public int getmSelectedTag() {
        return mSelectedTag;
    }

    public void setmSelectedTag(int mSelectedTag) {
        this.mSelectedTag = mSelectedTag;
    }
}
