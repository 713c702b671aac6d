/*
 * Binds a list of MediaInfo records to a sticky-header grid. Each cell loads its snapshot image
 * with Glide from the snapshot image directory plus the record's image name. It then shows a flag
 * icon that depends on edit mode and the adapter type, and prints the device, channel and name.
 * Headers group positions by each record's section value and are labelled with its header time.
 * Callers switch cells between plain and selection display through setEdit, and can suspend
 * binding with setDeleteThreadRunning.
 */
package com.zalronex.client.hd.customadapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalronex.client.R;
import com.dallatia.rxcam.customwidget.stickygridheaders.MyImageView;
import com.dallatia.rxcam.customwidget.stickygridheaders.StickyGridHeadersGridView;
import com.dallatia.rxcam.customwidget.stickygridheaders.StickyGridHeadersSimpleAdapter;
import com.dallatia.rxcam.db.ApplicationAttr;
import com.dallatia.rxcam.viewdata.MediaInfo;
import com.dallatia.rxcam.viewdata.StickyGridHeaderTimeInfo;

import java.util.ArrayList;
import java.util.List;

public class ImgVideoAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {
    private static final String TAG = ImgVideoAdapter.class.getSimpleName();

    private List<MediaInfo> mMediaInfoList = new ArrayList<>();
    /**
     * Outside edit mode, 0 hides the flag icon; any other value shows the record-file icon.
     */
    private int mType = 0;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Shared holder reference, reassigned from the cell's tag on every bound getView call.
     */
    private ViewHolder mViewHolder;
    private DisplayImageOptions options;
    /**
     * When true, every cell shows a selected or unselected marker taken from MediaInfo.isSelect.
     */
    private boolean isEdit = false;
    private Point mPoint = new Point(0, 0);
    private StickyGridHeadersGridView mGridView;

    private final String IMAGE_DIR = ApplicationAttr.getSnapshotImageDir();
    private List<StickyGridHeaderTimeInfo> listHeaderTimes;
    private Context mContext;

    /**
     * While true, getView returns cells without binding any data to them.
     */
    private boolean isDeleteThreadRunning;

    /**
     * The caller's list is kept by reference, so later changes the caller makes to it are what
     * getCount and getView read.
     */
    public ImgVideoAdapter(Context c, List<MediaInfo> list, int type, StickyGridHeadersGridView mGridView) {
        mContext = c;
        mMediaInfoList = list;
        this.mGridView = mGridView;
        mType = type;
    }

    @Override
    public int getCount() {
        return mMediaInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself boxed as an Integer, not the MediaInfo at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new cell is inflated once and its child views are cached in a holder stored as the
        // view tag, so recycled cells skip the findViewById lookups.
        if (convertView == null) {
            ViewHolder holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.picture_item_info, null);
            holder.mItemImg = (MyImageView) convertView.findViewById(R.id.picture_item_img);
            holder.mImageViewFlag = (ImageView) convertView.findViewById(R.id.file_flag);
            holder.mChannel = (TextView) convertView.findViewById(R.id.picture_item_name);
            holder.mTime = (TextView) convertView.findViewById(R.id.picture_item_time);
            convertView.setTag(holder);
        }
        // With an empty list, or while the delete flag is set, no binding happens and the item
        // view is returned unbound.
        if (mMediaInfoList.size() > 0 && !isDeleteThreadRunning) {
            final String imageUrl;
            if (mMediaInfoList.size() == 0) {
                imageUrl = IMAGE_DIR;
            } else {
                // The path is a plain concatenation: directory D and image name N give D followed
                // directly by N, with no separator added.
                imageUrl = IMAGE_DIR + mMediaInfoList.get(position).getImageName();
            }

            mViewHolder = (ViewHolder) convertView.getTag();
            // The path is stored under the picture_item_img key rather than the plain tag, so it
            // does not overwrite the view's untagged slot.
            mViewHolder.mItemImg.setTag(R.id.picture_item_img, imageUrl);
            // The same default drawable serves as placeholder and error image, so a missing or
            // unreadable file leaves the default picture in the cell.
            Glide.with(mContext).load(imageUrl).asBitmap().placeholder(R.drawable.defaultimage)
                    .error(R.drawable.defaultimage).into(new BitmapImageViewTarget(mViewHolder.mItemImg){
                @Override
                protected void setResource(Bitmap resource) {
                    super.setResource(resource);
                }

                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    super.onResourceReady(resource, glideAnimation);
                }
            });
            MediaInfo mediaInfo = mMediaInfoList.get(position);
            // In edit mode the flag always becomes visible and reflects the record's selection,
            // whatever mType is.
            if (isEdit) {
                if (mediaInfo.isSelect()) {
                    mViewHolder.mImageViewFlag.setBackgroundResource(R.drawable.channel_sel);

                } else {
                    mViewHolder.mImageViewFlag.setBackgroundResource(R.drawable.channel_no_sel);

                }
                mViewHolder.mImageViewFlag.setVisibility(View.VISIBLE);

            } else {

                if (mType == 0) {
                    mViewHolder.mImageViewFlag.setVisibility(View.GONE);
                } else {
                    mViewHolder.mImageViewFlag.setBackgroundResource(R.drawable.recordfile);
                    mViewHolder.mImageViewFlag.setVisibility(View.VISIBLE);
                }

            }

            // No space is inserted before the number, so device "Cam" on channel 2 reads "Cam
            // channel2".
            mViewHolder.mChannel.setText(mediaInfo.getDeviceName() + " channel" + mediaInfo.getChannel());
            mViewHolder.mTime.setText(mediaInfo.getName());
        }

        return convertView;
    }

    public class ViewHolder {
        public MyImageView mItemImg;
        public ImageView mImageViewFlag;
        public TextView mChannel;
        public TextView mTime;
    }

    public void clearCache() {
        // Clears only Universal Image Loader's memory and disc caches; Glide's caches, used in
        // getView, are not touched here.
        imageLoader.clearMemoryCache();
        imageLoader.clearDiscCache();
    }

    @Override
    public long getHeaderId(int position) {
        // Positions whose records return the same section value share a single header.
        return mMediaInfoList.get(position).getSection();
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {

        // With an empty list, the convertView passed in is returned unchanged, which may be null.
        if (mMediaInfoList.size() > 0) {
            HeaderViewHolder mHeaderHolder;
            if (convertView == null) {
                mHeaderHolder = new HeaderViewHolder();
                convertView = View.inflate(mContext, R.layout.sticky_grid_header, null);
                mHeaderHolder.mTextView = (TextView) convertView.findViewById(R.id.header);
                convertView.setTag(mHeaderHolder);

            } else {

                mHeaderHolder = (HeaderViewHolder) convertView.getTag();

            }

            if (mMediaInfoList.size() != 0) {

                // The header text comes from the record at the given position, so every record in
                // a section should carry the same header time.
                mHeaderHolder.mTextView.setText(mMediaInfoList.get(position).getHeaderTime());

            }

        }

        return convertView;
    }

    class HeaderViewHolder {
        TextView mTextView;
    }

    public boolean isEdit() {
        return isEdit;
    }

    /**
     * Takes effect the next time cells are bound through getView.
     */
    public void setEdit(boolean isEdit) {
        this.isEdit = isEdit;
    }

    public boolean isDeleteThreadRunning() {
        return isDeleteThreadRunning;
    }

    public void setDeleteThreadRunning(boolean deleteThreadRunning) {
        isDeleteThreadRunning = deleteThreadRunning;
    }


}
