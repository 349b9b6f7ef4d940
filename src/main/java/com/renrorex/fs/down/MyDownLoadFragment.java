/*
 * Shows the current user's download list and lets the user delete chosen downloads. On each resume
 * the list is queried again for download states 1 and 2 under a fixed user id. The list is kept in
 * queryMediaData and handed to DownDataAdapter. Progress events arriving on the main thread change
 * the matching records in that list, and then the adapter is given the list again. The Edit button
 * switches delete mode on and off. The Delete button asks the adapter which items were chosen,
 * then stops their tasks and removes their records and files. EventBus registration happens in
 * onInit and is undone in onDestroyView, so the two must stay paired.
 */
package com.renrorex.fs.down;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renrorex.fs.R;
import com.renrorex.fs.Utils.FileDownloadManager;
import com.renrorex.fs.Utils.FileUtil;
import com.renrorex.fs.Utils.PhoneScreenUtil;
import com.renrorex.fs.contents.bean.MediaData;
import com.renrorex.fs.contents.bean.MediaDataManager;
import com.renrorex.fs.event.DownMediaDateEvent;
import com.renrorex.fs.event.NetWorkStatusChangeEvent;
import com.renrorex.fs.main.App;
import com.renrorex.fs.main.NavigationFragment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** 下载的文件列表
 */
public class MyDownLoadFragment extends NavigationFragment implements View.OnClickListener {
    /**
     * Replaced on every resume, then changed in place by progress events and deletions; the
     * adapter is always given this same list.
     */
    private List<MediaData> queryMediaData;
    private TextView editText, noDownloadsTextView, tv_delete, tv_network_dismiss;
    private LinearLayout hasDownloadsLinearLayout;
    private RecyclerView recyclerView;
    private DownDataAdapter downDataAdapter;

    private boolean isDeleteMode = false;// 是否处于批量删除模式

    @Nullable
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_my_down_load, container, false);
    }

    /**
     * Registers with EventBus last, so events are only delivered once every view field they touch
     * has been found.
     */
    public void onInit(@NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onInit(view, savedInstanceState);
        editText = view.findViewById(R.id.activity_my_down_edit);
        editText.setOnClickListener(this);
        tv_network_dismiss = view.findViewById(R.id.activity_my_down_network_dismiss);
        hasDownloadsLinearLayout = view.findViewById(R.id.ll_activity_my_down_has_downloads);
        noDownloadsTextView = view.findViewById(R.id.tv_activity_my_down_no_downloads);
        tv_delete = view.findViewById(R.id.tv_my_down_delete);
        tv_delete.setOnClickListener(this);
        recyclerView = view.findViewById(R.id.my_down_recycleview);
        ImageView backIcon = view.findViewById(R.id.activity_my_down_back_icon);
        backIcon.setOnClickListener(this);
        downDataAdapter = new DownDataAdapter(getActivity());
        recyclerView.setAdapter(downDataAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The third argument is 25 dp converted to pixels for this screen; the first two are zero.
        recyclerView.addItemDecoration(new CommonItemDecoration(0, 0, PhoneScreenUtil.dp2px(getActivity(), 25)));

        // Only checks the network once, at creation; after that the banner is kept up to date by
        // onNetWorkChange.
        if (!App.Companion.getHasNetWork()) {
            tv_network_dismiss.setVisibility(View.VISIBLE);
        }
        EventBus.getDefault().register(this);
    }

    public void onResume() {
        super.onResume();
        // Only records whose download state is 1 or 2 are queried; this runs on every resume, so
        // deletions or downloads made elsewhere show up on return.
        ArrayList<Integer> state = new ArrayList<>();
        state.add(1);
        state.add(2);
        queryMediaData = MediaDataManager.queryMediaData(state, "demo_user");
        Log.i("查询结果", queryMediaData.toString());
        // Visibility is set before the adapter gets the data, so an empty list shows the
        // no-downloads text rather than an empty list view.
        dealWithHasNoDownLoad();
        downDataAdapter.setDataSource(queryMediaData);
    }

    /**
     * A null list changes no visibility. An empty list hides the list area and the Edit button.
     * Any other size shows them and hides the empty text.
     */
    private void dealWithHasNoDownLoad() {
        if (queryMediaData != null && queryMediaData.size() == 0) {
            hasDownloadsLinearLayout.setVisibility(View.GONE);
            editText.setVisibility(View.GONE);
            noDownloadsTextView.setVisibility(View.VISIBLE);
        }
        else if (queryMediaData != null && queryMediaData.size() > 0) {
            hasDownloadsLinearLayout.setVisibility(View.VISIBLE);
            editText.setVisibility(View.VISIBLE);
            noDownloadsTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_my_down_back_icon :
                finish();
                break;
            case R.id.activity_my_down_edit :
                // The same button both enters and leaves delete mode; changeItemMode also switches
                // its text between edit and cancel.
                isDeleteMode = !isDeleteMode;
                changeItemMode(isDeleteMode);
                break;
            case R.id.tv_my_down_delete : // 删除文件
                // The adapter works out which items are selected and passes them back through this
                // callback.
                downDataAdapter.dealWithDeleteClick(new DownDataAdapter.ItemDeleteClickedListener() {
                    @Override
                    public void onDeleteClicked(List<MediaData> list) {
                        // Items are removed from the shown list first, which relies on MediaData
                        // equality; the cleanup loop below still works from the callback's list.
                        queryMediaData.removeAll(list);
                        for (MediaData item : list) {
                            // 首先停止该下载任务
                            FileDownloadManager.getInstance().removeTask(item.getEventMilliSecond());
                            // 删除下载文件/清空数据
                            MediaDataManager.remove(item);
                            // Both the finished file and its partial ".temp" twin are removed for
                            // each path; for example, "a.mp4" also removes "a.mp4.temp".
                            FileUtil.deleteFile(item.getAudioPath());
                            FileUtil.deleteFile(item.getAudioPath() + ".temp");
                            FileUtil.deleteFile(item.getVideoPath());
                            FileUtil.deleteFile(item.getVideoPath() + ".temp");
                        }
                        // Called once after all chosen tasks are removed, not once per deleted
                        // item.
                        FileDownloadManager.getInstance().startOther();
                        // Deleting always ends delete mode and refreshes both the empty-state
                        // views and the adapter.
                        isDeleteMode = false;
                        changeItemMode(false);
                        dealWithHasNoDownLoad();
                        downDataAdapter.setDataSource(queryMediaData);
                    }
                });
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering here stops events from reaching views that have been torn down; a new
        // onInit registers again.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread, so the loops below can touch views and the adapter directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownMediaDateEvent(DownMediaDateEvent downMediaDateEvent) {
        MediaData mediaData = downMediaDateEvent.getData();
        Log.i("eventBus", "类型:" + downMediaDateEvent.getEventType() + downMediaDateEvent.getData().toString());
        // Records are matched by their eventMilliSecond. Types 0 and 1 copy sizes, state and both
        // download ids. Type 3 copies only sizes and state. Type 4 copies only state. Any other
        // type, such as 2, is ignored. Each matching record is updated. The adapter is refreshed
        // whenever the list is non-empty, even if no record matched.
        switch (downMediaDateEvent.getEventType()) {
            case 0 :
                if (queryMediaData != null && queryMediaData.size() > 0) {
                    for (MediaData item : queryMediaData) {
                        if (item.getEventMilliSecond().equals(mediaData.getEventMilliSecond())) {
                            item.setTotalSize(mediaData.getTotalSize());
                            item.setDownTotalSize(mediaData.getDownTotalSize());
                            item.setDownState(mediaData.getDownState());
                            item.setVideoDownId(mediaData.getVideoDownId());
                            item.setAudioDownId(mediaData.getAudioDownId());
                        }
                    }
                    downDataAdapter.setDataSource(queryMediaData);
                }
                break;
            case 1 :
                if (queryMediaData != null && queryMediaData.size() > 0) {
                    for (MediaData item : queryMediaData) {
                        if (item.getEventMilliSecond().equals(mediaData.getEventMilliSecond())) {
                            item.setTotalSize(mediaData.getTotalSize());
                            item.setDownTotalSize(mediaData.getDownTotalSize());
                            item.setDownState(mediaData.getDownState());
                            item.setAudioDownId(mediaData.getAudioDownId());
                            item.setVideoDownId(mediaData.getVideoDownId());
                        }
                    }
                    downDataAdapter.setDataSource(queryMediaData);
                }
                break;
            case 3 :
                if (queryMediaData != null && queryMediaData.size() > 0) {
                    for (MediaData item : queryMediaData) {
                        if (item.getEventMilliSecond().equals(mediaData.getEventMilliSecond())) {
                            item.setTotalSize(mediaData.getTotalSize());
                            item.setDownTotalSize(mediaData.getDownTotalSize());
                            item.setDownState(mediaData.getDownState());
                        }
                    }
                    downDataAdapter.setDataSource(queryMediaData);
                }
                break;
            case 4 :
                if (queryMediaData != null && queryMediaData.size() > 0) {
                    for (MediaData item : queryMediaData) {
                        if (item.getEventMilliSecond().equals(mediaData.getEventMilliSecond())) {
                            item.setDownState(mediaData.getDownState());
                        }
                    }
                    downDataAdapter.setDataSource(queryMediaData);
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetWorkChange(NetWorkStatusChangeEvent netWorkStatusChangeEvent) {
        // Reads the app-wide network flag rather than anything carried by the event.
        if (App.Companion.getHasNetWork()) {
            tv_network_dismiss.setVisibility(View.GONE);
        }
        else {
            tv_network_dismiss.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Keeps the Edit text, the Delete button and the adapter's item mode in step; the caller sets
     * isDeleteMode.
     */
    private void changeItemMode(boolean deletePattern) {
        if (deletePattern) {
            editText.setText(getString(R.string.cancel));
            tv_delete.setVisibility(View.VISIBLE);
        }
        else {
            editText.setText(getString(R.string.string_edit));
            tv_delete.setVisibility(View.GONE);
        }
        downDataAdapter.changeItemMode(deletePattern);
    }

}
