/*
 * Shows media download records in a RecyclerView, choosing a progress layout or a finished layout
 * from each record's download state. Outside delete mode, tapping a row pauses or starts its
 * download through FileDownloadManager. The tap then rewrites the state of every row that shares
 * the record's eventMilliSecond key and redraws the list. In delete mode, taps fill a selection
 * list, and dealWithDeleteClick hands that list to the listener after a confirmation.
 * changeItemMode creates the selection list on its first call. A single CommonDialog serves both
 * the mobile-network prompt and the delete confirmation.
 */
package com.renrorex.fs.down;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.renrorex.fs.R;
import com.renrorex.fs.Utils.FileDownloadManager;
import com.renrorex.fs.Utils.SerializableUtil;
import com.renrorex.fs.contents.bean.MediaData;
import com.renrorex.fs.contents.player.DownloadPlayerActivity;
import com.renrorex.fs.main.App;
import com.renrorex.fs.widget.CheckBoxPro;
import com.renrorex.fs.widget.CommonDialog;
import com.renrorex.fs.widget.XCRoundProgressBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DownDataAdapter extends RecyclerView.Adapter<DownDataAdapter.DownDataViewHolder> {
    private List<MediaData> mediaDataList;
    /**
     * Holds the same record objects as mediaDataList, and its contains/remove calls go through
     * MediaData equality. It stays null until changeItemMode is first called.
     */
    private List<MediaData> mediaDataCheckedList;//选中的项
    private final Context activity;
    private LayoutInflater mInflater;
    /**
     * Switches every bound row between showing the checkbox and handling play/download taps.
     */
    private boolean isDeleteMode = false;
    private ItemDeleteClickedListener mListener;

    /**
     * A single dialog instance is reused, so each show must re-set the confirm button's listener
     * and text.
     */
    private CommonDialog commonDialog;

    public DownDataAdapter(Context activity) {
        mediaDataList = new ArrayList<>();
        this.activity = activity;
        mInflater = LayoutInflater.from(activity);
        commonDialog = new CommonDialog(activity);
    }

    /**
     * Rows are copied into the adapter's own list, so later changes to the caller's list are not
     * shown. In delete mode the rows are redrawn here only when their number changes, else they
     * appear on the next notify.
     */
    public void setDataSource(List<MediaData> mediaDataList) {
        // The old size is read before the list is cleared, so the comparison at the end sees the
        // previous row count.
        int oldCount = this.mediaDataList.size();
        if (this.mediaDataList != null && !this.mediaDataList.isEmpty()) {
            this.mediaDataList.clear();
        }
        if (mediaDataList != null) {
            this.mediaDataList.addAll(mediaDataList);
        }
        if (!isDeleteMode || oldCount != this.mediaDataList.size())notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The download state is the view type, so a row whose state changes is rebound into the
        // other layout on the next notify.
        return mediaDataList.get(position).getDownState();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public DownDataViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate;
        // States 0, 1 and 2 use the progress layout. Every other value, including 3, uses the
        // finished layout. For example, a row moving from state 1 to 3 gets a new holder from the
        // finished layout.
        switch (viewType) {
            case 0:
            case 1:
            case 2:
                //初始、等待、下载中 ，暂停
                inflate = mInflater.inflate(R.layout.item_down_state_invalide, parent, false);
                break;
            default:
                //complete
                inflate = mInflater.inflate(R.layout.item_down_state_complete, parent, false);
                break;
        }
        // The view type is passed on so the holder looks up only the views of the inflated layout.
        DownDataViewHolder viewHolder = new DownDataViewHolder(inflate, viewType);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull DownDataViewHolder holder, int position) {
        MediaData mediaData = mediaDataList.get(position);
        // A recycled holder may still show a tick from another row, so the tick is restored from
        // the selection list.
        holder.editCheckBox.setCheckNoEvent(isDeleteMode && mediaDataCheckedList.contains(mediaData));
        // The thumbnail is reloaded on every bind, replacing whatever image the recycled view
        // showed.
        Glide.with(activity)
                .load(mediaData.getDestImageURL())
                .into(holder.rootImage);
        holder.title.setText(mediaData.getTitle());
        // Only state 3 uses the finished views. The other branch sets the ring: with 30 of 120
        // downloaded, a downloading row gets 0.25, a paused row gets 25 (the fraction times 100,
        // truncated), and any other state is drawn as waiting.
        if (mediaData.getDownState() == 3) {
            //下载完成界面
            //设置副标题
            holder.subTitle.setText(mediaData.getSubTitle());
            //设置内容
            holder.content.setText(mediaData.getContent());
            holder.content.setVisibility(View.GONE);
            holder.subTitle.setVisibility(View.VISIBLE);
            holder.audioTimeTotal.setText(mediaData.getAudioTimeTotal());

            //免费标识
            holder.tvIsFree.setVisibility(mediaData.isFree() ? View.VISIBLE : View.GONE);
            //显示选项栏
            if (isDeleteMode) {
                holder.editCheckBox.setVisibility(View.VISIBLE);
                holder.backGroud.setVisibility(View.VISIBLE);
                // No setClickable(true) is needed when delete mode ends, because
                // setOnClickListener at the lines below makes the buttons clickable again.
                holder.playVideo.setClickable(false);
                holder.playAudio.setClickable(false);
            } else {
                holder.editCheckBox.setVisibility(View.GONE);
                holder.backGroud.setVisibility(View.GONE);
                holder.playVideo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DownloadPlayerActivity.Companion.open(activity, mediaData, 1, true);
                    }
                });

                holder.playAudio.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DownloadPlayerActivity.Companion.open(activity, mediaData, 0, true);
                    }
                });
            }
        } else {
            //未下载完成界面
            //显示选项栏
            if (isDeleteMode) {
                // The progress layout has no overlay view, so only the checkbox is toggled here.
                holder.editCheckBox.setVisibility(View.VISIBLE);
            } else {
                holder.editCheckBox.setVisibility(View.GONE);
            }

            //显示下载进度
            if (mediaData.getDownState() == 1) {
                //下载中
                holder.progreebar.setProgress(mediaData.getDownTotalSize() / mediaData.getTotalSize());
            } else if (mediaData.getDownState() == 2) {
                //暂停
                holder.progreebar.setPause(true, (int) ((mediaData.getDownTotalSize() / mediaData.getTotalSize()) * 100));
            } else {
                //等待
                holder.progreebar.setInvalide(true);
            }
        }
        // A fresh listener replaces the one left from the holder's previous row, so ticking the
        // box edits this row's record and not an earlier one.
        holder.editCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mediaDataCheckedList.add(mediaData);
                } else {
                    mediaDataCheckedList.remove(mediaData);
                }
            }
        });
        // The selection toggle follows the selection list. The content/subtitle flag starts false
        // on every rebind, as the bind shows the subtitle.
        boolean[] changeCheckAdd = {false};
        boolean[] isShowContent = {false};
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In delete mode a tap on the row flips membership in the selection list.
                // setCheckNoEvent updates the box without going through the checkbox listener, so
                // the record is added or removed only once.
                if (isDeleteMode) {
                    //改变状态
                    changeCheckAdd[0] = !mediaDataCheckedList.contains(mediaData);
                    if (changeCheckAdd[0]) {
                        holder.editCheckBox.setCheckNoEvent(changeCheckAdd[0]);
                        mediaDataCheckedList.add(mediaData);
                    } else {
                        holder.editCheckBox.setCheckNoEvent(changeCheckAdd[0]);
                        mediaDataCheckedList.remove(mediaData);
                    }
                } else {
                    // Pausing marks every row with the same eventMilliSecond key as state 2.
                    // startOther() then lets the manager move on to another task before the list
                    // is redrawn.
                    if (mediaData.getDownState() == 1) {
                        //下载中-》暂停
                        //暂停下载
                        //下载一个，扫描另一个
                        //把暂停效果呈现
                        FileDownloadManager.getInstance().pauseTask(mediaData.getEventMilliSecond());
                        for (MediaData item : mediaDataList) {
                            if (item.getEventMilliSecond().equals(mediaData.getEventMilliSecond())) {
                                item.setDownState(2);
                            }
                        }

                        FileDownloadManager.getInstance().startOther();
                        notifyDataSetChanged();
                    } else if (mediaData.getDownState() == 2 || mediaData.getDownState() == 0) {
                        //2G,3G，4G检查
                        if (App.Companion.is2g3g4g()) {
                            // Once the user confirms in the dialog, setCanDown(true) is stored in
                            // App, so later taps on a mobile network start the download without
                            // asking.
                            if (App.Companion.getCanDown()) {
                                startDown();
                            } else {
                                commonDialog.show(activity.getResources().getString(R.string._2g_3g_4g_2g_3g_4g_down));
                                // The listener and the button text are set again on every show
                                // because the delete confirmation reuses the same dialog and
                                // overwrites both.
                                commonDialog.findViewById(R.id.tv_open).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        App.Companion.setCanDown(true);
                                        startDown();
                                        commonDialog.dismiss();
                                    }
                                });
                                ((TextView) commonDialog.findViewById(R.id.tv_open)).setText("打开");
                            }
                        } else {
                            startDown();
                        }
                    } else if (mediaData.getDownState() == 3) {
                        //切换副标题与内容的显示
                        isShowContent[0] = !isShowContent[0];
                        // The toggle flag lives in this bind's click listener, so a rebind resets
                        // the row to showing the subtitle.
                        if (isShowContent[0]) {
                            holder.subTitle.setVisibility(View.GONE);
                            holder.content.setVisibility(View.VISIBLE);
                        } else {
                            holder.subTitle.setVisibility(View.VISIBLE);
                            holder.content.setVisibility(View.GONE);
                        }
                    }
                }

            }

            // When the manager's queue already has tasks, the manager is asked to switch to this
            // record's key. Otherwise two tasks are built from this record, one per media part. In
            // both cases the row states are updated and the list is redrawn.
            private void startDown() {
                //如果下载一个暂停一个正在下载的文件，开始下载当前文件
                //如果下载队列为空，直接开始下载
                if (FileDownloadManager.getInstance().downQueue.size() > 0) {
                    //存在正在下载的文件
                    //暂停一个且开启当前任务
                    FileDownloadManager.getInstance().startOther(mediaData.getEventMilliSecond());
                } else {
                    //不存在正在下载的文件，开始下载当前文件
                    //开始当前任务
                    ArrayList<MediaData> datas = new ArrayList<>();
                    // Each task gets its own copy of the record, so each keeps its type and the
                    // download threads leave the rows' records to the events.
                    MediaData videoMediaData;
                    MediaData audioMediaData;
                    try {
                        // Serialising and reading back gives each task its own copy of the record.
                        // If either step fails, the method returns before any row state changes.
                        videoMediaData = (MediaData) SerializableUtil.str2Obj(SerializableUtil.obj2Str(mediaData));
                        audioMediaData = (MediaData) SerializableUtil.str2Obj(SerializableUtil.obj2Str(mediaData));
                    } catch (IOException e) {
                        return;
                    }
                    // The copy named video gets data type 1 and the audio copy gets type 2. Both
                    // go to the manager in one call.
                    videoMediaData.setDataType(1);
                    audioMediaData.setDataType(2);
                    datas.add(videoMediaData);
                    datas.add(audioMediaData);
                    FileDownloadManager.getInstance().downloadSingleFile(datas);
                }
                //各个条目切换状态
                for (MediaData item : mediaDataList) {
                    // Rows with the tapped key become state 1, and any other row in state 1 drops
                    // to state 0, so only one key is shown as downloading. For example, with A in
                    // state 1 and B in state 2, tapping B leaves A at 0 and B at 1.
                    if (item.getEventMilliSecond().equals(mediaData.getEventMilliSecond())) {
                        item.setDownState(1);
                    } else {
                        if (item.getDownState() == 1) {
                            item.setDownState(0);
                        }
                    }
                }
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return mediaDataList.size();
    }

    /**
     * Every switch, in either direction, empties the selection, so no tick survives a mode change.
     * The list is created on the first call.
     */
    public void changeItemMode(boolean b) {
        isDeleteMode = b;
        if (mediaDataCheckedList != null) {
            mediaDataCheckedList.clear();
        } else {
            mediaDataCheckedList = new ArrayList<>();
        }
        notifyDataSetChanged();
    }

    /**
     * The dialog appears only when at least one row is selected. On confirm, the listener receives
     * the adapter's own selection list, not a copy.
     */
    public void dealWithDeleteClick(ItemDeleteClickedListener l) {
        this.mListener = l;
        if (mediaDataCheckedList != null && mediaDataCheckedList.size() > 0) {
            commonDialog.show(activity.getString(R.string.sure_are_delete));
            commonDialog.findViewById(R.id.tv_open).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onDeleteClicked(mediaDataCheckedList);
                    commonDialog.dismiss();
                }
            });
            ((TextView) commonDialog.findViewById(R.id.tv_open)).setText("确定");
        }
    }

    /**
     * Holds the views of one of the two layouts. Fields that belong to the other layout stay null,
     * so binding code must match the layout chosen by view type.
     */
    static class DownDataViewHolder extends RecyclerView.ViewHolder {
        ImageView rootImage;
        TextView title;
        TextView subTitle;
        TextView content;
        XCRoundProgressBar progreebar;
        TextView audioTimeTotal;
        CheckBoxPro editCheckBox;
        View itemView;
        View backGroud;
        TextView playAudio, playVideo;

        TextView tvIsFree;

        public DownDataViewHolder(View itemView, int viewType) {
            super(itemView);
            this.itemView = itemView;
            // The checkbox is looked up before the switch because the code reads it from both
            // layouts under the same id.
            this.editCheckBox = itemView.findViewById(R.id.checkbox_item_down);

            switch (viewType) {
                case 0:
                case 1:
                case 2:
                    //初始、等待、下载中 ，暂停
                    this.rootImage = itemView.findViewById(R.id.item_down_state_backgroud);
                    this.progreebar = itemView.findViewById(R.id.item_down_state_progreebar);
                    this.title = itemView.findViewById(R.id.item_down_state_progreebar_title);
                    break;
                default:
                    //complete
                    this.rootImage = itemView.findViewById(R.id.item_down_state_complete_backgroud);
                    this.title = itemView.findViewById(R.id.title);
                    this.subTitle = itemView.findViewById(R.id.item_down_state_complete_sub_title);
                    this.content = itemView.findViewById(R.id.item_down_state_complete_content);
                    this.audioTimeTotal = itemView.findViewById(R.id.item_down_state_complete_time_text);
                    // In the finished layout, item_down_state_backgroud is the overlay shown in
                    // delete mode. In the progress layout, the same id is the thumbnail image.
                    this.backGroud = itemView.findViewById(R.id.item_down_state_backgroud);
                    this.tvIsFree = itemView.findViewById(R.id.tv_is_free);
                    this.playVideo = itemView.findViewById(R.id.item_view_btn);
                    this.playAudio = itemView.findViewById(R.id.item_audio_btn);
                    break;
            }
        }
    }

    /**
     * Called with the current selection when the user confirms deletion in the dialog.
     */
    interface ItemDeleteClickedListener {
        void onDeleteClicked(List<MediaData> checkedData);
    }

}
