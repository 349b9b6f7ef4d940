/*
 * Shows the user's downloaded media as a list, lets the user switch into a delete mode to remove
 * entries along with their files, and keeps the rows current while downloads progress. Each
 * onResume loads records for "demo_user" from MediaDataManager into queryMediaData and hands that
 * list to DownDataAdapter. EventBus events, delivered on the main thread, update matching entries
 * in the same list and then pass it back to the adapter. A WifiStateChangedReceiver registered in
 * onCreate shows or hides a no-network notice. onDestroy releases both the receiver and the
 * EventBus subscription, so each registration must stay paired with its release.
 */
package com.renrorex.fs.down;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renrorex.fs.R;
import com.renrorex.fs.Utils.FileUtil;
import com.renrorex.fs.Utils.PhoneScreenUtil;
import com.renrorex.fs.contents.bean.MediaData;
import com.renrorex.fs.contents.bean.MediaDataManager;
import com.renrorex.fs.event.DownMediaDateEvent;
import com.renrorex.fs.main.App;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyDownLoadActivity extends AppCompatActivity implements View.OnClickListener {
    private RecyclerView recyclerView;
    private DownDataAdapter downDataAdapter;
    private TextView editText;
    private TextView tv_delete;
    /**
     * Shared by the adapter, the delete callback and the event handler. It stays null until the
     * first onResume, and every reader checks for that.
     */
    private List<MediaData> queryMediaData;
    /**
     * Flipped by the edit button and reset to false once a delete finishes.
     */
    private boolean isDeleteMode = false;
    private TextView tv_network_dismiss;
    private LinearLayout hasDownloadsLinearLayout;   //有下载
    private TextView noDownloadsTextView;    //无下载
    private LinearLayout rootView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_down_load);
        editText = findViewById(R.id.activity_my_down_edit);
        editText.setOnClickListener(this);
        rootView = findViewById(R.id.activity_my_down_load_rootview);

        // Must come after rootView is looked up, since setBackgroudDrawable calls setBackground on
        // it.
        setBackgroudDrawable(App.Companion.getHOME_INDEX());
        tv_network_dismiss = findViewById(R.id.activity_my_down_network_dismiss);
        hasDownloadsLinearLayout = findViewById(R.id.ll_activity_my_down_has_downloads);
        noDownloadsTextView = findViewById(R.id.tv_activity_my_down_no_downloads);
        tv_delete = findViewById(R.id.tv_my_down_delete);
        tv_delete.setOnClickListener(this);
        recyclerView = findViewById(R.id.my_down_recycleview);
        ImageView back = findViewById(R.id.activity_my_down_back_icon);
        back.setOnClickListener(this);
        downDataAdapter = new DownDataAdapter(this);
        recyclerView.setAdapter(downDataAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The 25 dp value is converted to pixels before it is passed to the decoration.
        recyclerView.addItemDecoration(new CommonItemDecoration(0,0, PhoneScreenUtil.dp2px(this,25)));

        // Paired with unregister in onDestroy. Registration needs at least one @Subscribe method,
        // which onDownMediaDateEvent provides.
        EventBus.getDefault().register(this);

        // Only the networkChanged callback affects the screen; the other two callbacks just log.
        receiver=new WifiStateChangedReceiver(this,new WifiStateChangedReceiver.networkBroadcastListener() {
            @Override
            public void wifiSwitchChanged(Intent intent) {
                Log.i("sample_dev", "收到wifi连接状态广播这个监听wifi的打开与关闭，与wifi是否连接无关");
            }

            @Override
            public void wifiConnected(Intent intent) {
                Log.i("sample_dev", "收到wifi连接状态广播这个监听wifi的连接状态即是否连上了一个有效无线路由");
            }

            @Override
            public void networkChanged(Intent intent) {
                Log.i("sample_dev", "收到wifi连接状态广播 这个监听网络连接的设置，包括wifi打开，关闭，移动数据的打开和关闭,以及连接上可用的连接都会接到监听。");

                ConnectivityManager conn =
                        (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        /*
         * 获取网络状态信息.
         * 有可能返回null
         * 要使用的权限:
         * ACCESS_NETWORK_STATE
         */
                NetworkInfo networkInfo = conn.getActiveNetworkInfo();

                // A null NetworkInfo and a present but disconnected one both show the notice; only
                // a connected network hides it.
                if (networkInfo != null) {
                    boolean connected = networkInfo.isConnected();
                    if (connected) {
                        tv_network_dismiss.setVisibility(View.GONE);
                    }else{
                        Log.i("sample_dev", "NetworkInfo:当前没有网络连接，请确保你已经打开网络 ");
                        tv_network_dismiss.setVisibility(View.VISIBLE);
                    }
                }else{
                    Log.i("sample_dev", "当前没有网络连接，请确保你已经打开网络");
                    tv_network_dismiss.setVisibility(View.VISIBLE);
                }
            }
        });
        receiver.registerWifiChangeReceiver();
    }

    /**
     * HOME_INDEX values 1, 2 and 3 each pick one of three backgrounds. Any other value leaves the
     * layout's own background in place.
     */
    private void setBackgroudDrawable(int homeIndex) {
        switch (homeIndex){
            case 1:
                rootView.setBackground(this.getDrawable(R.mipmap.image_00));
                break;
            case 2:
                rootView.setBackground(this.getDrawable(R.mipmap.image_01));
                break;
            case 3:
                rootView.setBackground(this.getDrawable(R.mipmap.image_02));
                break;
        }
    }


    private WifiStateChangedReceiver receiver;
    @Override
    protected void onResume() {
        super.onResume();
        // Queries records whose down state is 1 or 2. The list is replaced on every resume, so
        // removals or changes made while the screen was hidden appear on return.
        ArrayList<Integer> downState=new ArrayList<>();
        downState.add(1);
        downState.add(2);
                queryMediaData=MediaDataManager.queryMediaData(downState,"demo_user");
                Log.i("查询结果",queryMediaData.toString());
                // The empty or list panel is chosen before the adapter receives the new data.
                dealWithHasNoDownLoad();
                downDataAdapter.setDataSource(queryMediaData);
    }

    /**
     * Shows only the empty message for a list of size 0, and only the list panel for a size such
     * as 3. A null list leaves both visibilities untouched.
     */
    private void dealWithHasNoDownLoad() {
        if(queryMediaData!=null&&queryMediaData.size()==0){
            hasDownloadsLinearLayout.setVisibility(View.GONE);
            noDownloadsTextView.setVisibility(View.VISIBLE);
        }else if(queryMediaData!=null&&queryMediaData.size()>0){
            hasDownloadsLinearLayout.setVisibility(View.VISIBLE);
            noDownloadsTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
            switch (v.getId()){
                case R.id.activity_my_down_back_icon:
                    finish();
                    break;
                case R.id.activity_my_down_edit:
                    // The same button both enters and leaves delete mode.
                    isDeleteMode=!isDeleteMode;
                    changeItemMode(isDeleteMode);
                    break;
                case R.id.tv_my_down_delete:
                    // The adapter decides which rows are selected and calls back with them; all
                    // deletion work happens inside this callback.
                    downDataAdapter.dealWithDeleteClick(new DownDataAdapter.ItemDeleteClickedListener() {
                        @Override
                        public void onDeleteClicked(List<MediaData> list) {
                                //执行删除任务
                            queryMediaData.removeAll(list);
                            // For each selected item, the stored record is removed and then its
                            // audio and video files are deleted by their saved paths.
                            for (MediaData data :list) {
                                MediaDataManager.remove(data);
                                ArrayList<Integer> downState=new ArrayList<>();
                                downState.add(1);
                                downState.add(2);
                                MediaDataManager.queryMediaData(downState,"demo_user");
                                FileUtil.deleteFile(data.getAudioPath());
                                FileUtil.deleteFile(data.getVideoPath());
                            }

                            // Leaves delete mode, refreshes the empty-state panel and rebinds the
                            // reduced list. If every item was removed, the empty message appears.
                            isDeleteMode=false;
                            changeItemMode(false);
                            dealWithHasNoDownLoad();
                            downDataAdapter.setDataSource(queryMediaData);
                        }
                    });
                    break;
            }
    }

    /**
     * Switches the button label between cancel and edit, shows the delete button only in delete
     * mode, and tells the adapter so rows can change their look.
     */
    private void changeItemMode(boolean isDeleteMode) {

        if(isDeleteMode){
            editText.setText(getString(R.string.cancel));
            tv_delete.setVisibility(View.VISIBLE);
        }else{
            editText.setText(getString(R.string.string_edit));
            tv_delete.setVisibility(View.GONE);
        }
        downDataAdapter.changeItemMode(isDeleteMode);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // The receiver registered in onCreate is released here along with the EventBus
        // subscription.
        receiver.unregisterWifiReceiver();
    }

    /**
     * Runs on the main thread, so views and the adapter can be updated directly. Rows are matched
     * by equal getEventMilliSecond values, and every matching row is updated, not just the first.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownMediaDateEvent(DownMediaDateEvent event){
        MediaData eventData=event.getData();
        Log.i("eventBus","类型:"+event.getEventType()+event.getData().toString());
        switch (event.getEventType()){
            // Type 4 copies only the down state onto matching rows.
            case 4:
                for (int i=0;queryMediaData!=null&&i<queryMediaData.size();i++) {
                    if(queryMediaData.get(i).getEventMilliSecond().equals(eventData.getEventMilliSecond())){
                        queryMediaData.get(i).setDownState(eventData.getDownState());
                    }
                }
                // The adapter is refreshed only when the list has entries; a null or empty list is
                // not rebound.
                if(queryMediaData!=null&&queryMediaData.size()>0){
                    downDataAdapter.setDataSource(queryMediaData);
                }
                break;
            // Type 3 copies the total size, downloaded size and down state.
            case 3:
                for (int i=0;queryMediaData!=null&&i<queryMediaData.size();i++) {
                    if(queryMediaData.get(i).getEventMilliSecond().equals(eventData.getEventMilliSecond())){
                        queryMediaData.get(i).setTotalSize(eventData.getTotalSize());
                        queryMediaData.get(i).setDownTotalSize(eventData.getDownTotalSize());
                        queryMediaData.get(i).setDownState(eventData.getDownState());
                    }
                }
                if(queryMediaData!=null&&queryMediaData.size()>0){
                    downDataAdapter.setDataSource(queryMediaData);
                }
                break;
            // Type 0 also copies the video and audio download ids; event types other than 0, 1, 3
            // and 4 change nothing.
            case 0:
                for (int i=0;queryMediaData!=null&&i<queryMediaData.size();i++) {
                    if(queryMediaData.get(i).getEventMilliSecond().equals(eventData.getEventMilliSecond())){
                        queryMediaData.get(i).setTotalSize(eventData.getTotalSize());
                        queryMediaData.get(i).setDownTotalSize(eventData.getDownTotalSize());
                        queryMediaData.get(i).setDownState(eventData.getDownState());
                        queryMediaData.get(i).setVideoDownId(eventData.getVideoDownId());
                        queryMediaData.get(i).setAudioDownId(eventData.getAudioDownId());
                    }
                }

                if(queryMediaData!=null&&queryMediaData.size()>0){
                    downDataAdapter.setDataSource(queryMediaData);
                }
                break;
            // Type 1 copies the same five fields as type 0.
            case 1:
                for (int i=0;queryMediaData!=null&&i<queryMediaData.size();i++) {
                    if(queryMediaData.get(i).getEventMilliSecond().equals(eventData.getEventMilliSecond())){
                        queryMediaData.get(i).setTotalSize(eventData.getTotalSize());
                        queryMediaData.get(i).setDownTotalSize(eventData.getDownTotalSize());
                        queryMediaData.get(i).setDownState(eventData.getDownState());
                        queryMediaData.get(i).setAudioDownId(eventData.getAudioDownId());
                        queryMediaData.get(i).setVideoDownId(eventData.getVideoDownId());
                    }
                }

                if(queryMediaData!=null&&queryMediaData.size()>0){
                    downDataAdapter.setDataSource(queryMediaData);
                }
                break;

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen directly and returns true so the key event is consumed here.
        if(keyCode==KeyEvent.KEYCODE_BACK){
            finish();
            return  true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
