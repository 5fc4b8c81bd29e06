/*
 * Lists a folder for a chooser. Tapping a directory row forwards the tap to the
 * IFileItemClickListener, and tapping a file row toggles its check and reports the new state by
 * path to ISelectInfo. The selection lives in ISelectInfo rather than in the adapter, so binding
 * asks it which paths are checked, and changeChecked asks whether the maximum is reached before
 * checking. Rows come from chooser_list_item and have no sliding or context menu.
 */
package com.callavel.filebrowser.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.callavel.filebrowser.R;
import com.callavel.filebrowser.common.ISelectInfo;
import com.callavel.filebrowser.model.FileInfoData;

import java.util.List;

public class FolderSelectAdapter extends BaseAdapter<FolderSelectAdapter.FileViewHolder> {
	public FolderSelectAdapter(Context context, List<FileInfoData> data,
			 ISelectInfo sInfo) {
		super(context, data);
		iSelectInfo = sInfo;
	}

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		View layout = mInflater.inflate(R.layout.chooser_list_item, viewGroup, false);
		return new FileViewHolder(layout);
    }

	@Override
	protected void initEvent (final FileViewHolder holder, final int position) {
		holder.mLayoutContent.setOnClickListener(new View.OnClickListener() {
			 	@Override
	             public void onClick(View v) {
            		// Nothing happens unless both a click listener and an ISelectInfo are set,
            		// even for file rows, which only use ISelectInfo.
            		if (null != mFileItemClickListener && null != iSelectInfo) {
            			int pos = holder.getLayoutPosition();
                        FileInfoData data = mData.get(pos);
            			if (!data.isDir) {
	            			// The visibility after changeChecked decides what is reported. When
	            			// the maximum blocks checking, the chevron stays hidden and false is
	            			// sent for that path.
	            			holder.changeChecked();
	            			if (holder.mChevron.getVisibility() == View.VISIBLE) {
	            				iSelectInfo.setSelectedState(data.path, true);
	            			} else {
	            				iSelectInfo.setSelectedState(data.path, false);
	            			}
            			} else {
            				mFileItemClickListener.onClick(v, pos);
            			}
            		}
	             }    
		});
	}

	@Override
    public void onBindViewHolder(FileViewHolder holder, int position) {
		// Binds by layout position and reattaches the click handler, and unlike the other adapters
		// it leaves the row width unchanged.
		setContentView(holder, holder.getLayoutPosition());
		holder.mLayoutContent.setBackgroundResource(R.drawable.recycler_bg);
		initEvent(holder, holder.getLayoutPosition());
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

	@Override
	protected void setContentView(FileViewHolder holder, int position) {
		FileInfoData data = mData.get(position);
         
		holder.mTvName.setText(data.name);
         // Directory rows always show the arrow. File rows show the check only when ISelectInfo
         // reports the path as selected, and stay unchecked when there is no ISelectInfo.
         if (data.isDir) {
             holder.mTvInfo.setText(data.subCount + "项  " + data.strModDate);
             holder.mIvIcon.setImageResource(R.mipmap.ic_folder);
         	holder.mChevron.setImageResource(R.mipmap.ic_arrow);
             holder.mChevron.setVisibility(View.VISIBLE);
         } else {
             holder.mChevron.setImageResource(R.mipmap.ic_check);
             if (null != iSelectInfo) {
	             if (iSelectInfo.isSelected(data.path))
	             	holder.mChevron.setVisibility(View.VISIBLE);
	            else
	             	holder.mChevron.setVisibility(View.INVISIBLE);
             } else {
            	 holder.mChevron.setVisibility(View.INVISIBLE);
             }
             holder.mTvInfo.setText(data.size + " " + data.strModDate);
             // Uses the same type-to-icon mapping as the other adapters, with ic_default for OTHER
             // and unknown types.
             if(data.type == FileInfoData.FileType_DOC){
                 holder.mIvIcon.setImageResource(R.mipmap.ic_word);
             }
             else if (data.type == FileInfoData.FileType_OTHER)  {
                 holder.mIvIcon.setImageResource(R.mipmap.ic_default);
             } else if(data.type == FileInfoData.FileType_PICTURE){
                 holder.mIvIcon.setImageResource(R.mipmap.ic_picture);
             } else if(data.type == FileInfoData.FileType_MUSIC){
                 holder.mIvIcon.setImageResource(R.mipmap.ic_music);
             } else if (data.type == FileInfoData.FileType_MOVIE) {
                 holder.mIvIcon.setImageResource(R.mipmap.ic_movie);
             }
             else {
                 holder.mIvIcon.setImageResource(R.mipmap.ic_default);
             }
         }
	}

	/**
	 * A non-static inner class, so changeChecked can reach the adapter's iSelectInfo.
	 */
	class FileViewHolder extends RecyclerView.ViewHolder {

		public TextView mTvName;
		public ImageView mIvIcon;
		public TextView mTvInfo;
        public ImageView mChevron;

		public View mLayoutContent;

		public FileViewHolder(View itemView) {
			super(itemView);

			mTvName = (TextView) itemView.findViewById(R.id.list_item_tv_name);
			mIvIcon = (ImageView) itemView.findViewById(R.id.list_item_icon);
			mTvInfo = (TextView) itemView.findViewById(R.id.list_item_tv_info);
            mChevron = (ImageView) itemView.findViewById(R.id.chevron);
			mLayoutContent = itemView.findViewById(R.id.layout_content);
		}
		
		/**
		 * Toggles the chevron between INVISIBLE and VISIBLE. Checking is skipped while
		 * isMaxSelected is true, but unchecking always happens, and a GONE chevron takes the else
		 * branch and becomes INVISIBLE.
		 */
		public RecyclerView.ViewHolder changeChecked() {
			if (mChevron.getVisibility() == View.INVISIBLE) {
				if(false == iSelectInfo.isMaxSelected())
					mChevron.setVisibility(View.VISIBLE);
			}
			else
				mChevron.setVisibility(View.INVISIBLE);
			
			return this;
		}	
	}
	
	/**
	 * Set only by the constructor and may be null, which disables tap selection and shows every
	 * file unchecked.
	 */
	private ISelectInfo iSelectInfo = null;
}
