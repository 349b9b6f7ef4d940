/*
 * Keeps a process-wide queue of media download groups on top of the FileDownloader library and
 * pushes each state change to storage. Each group is a list of tasks keyed by its first item's
 * eventMilliSecond. A new group starts at once only when it is the only group; later groups are
 * started by startNext when a group completes or fails. State values used here are 0 (waiting,
 * what startNext starts), 1 (downloading), 2 (paused by pauseTask) and 3 (done). Updates go
 * through mSubscriber to the observer, which saves them on an io thread, so getInstance() must run
 * before any download callback.
 */
package com.renrorex.fs.Utils;

import android.app.Notification;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.renrorex.fs.contents.bean.MediaData;
import com.renrorex.fs.contents.bean.MediaDataManager;
import com.renrorex.fs.event.DownMediaDateEvent;
import com.renrorex.fs.main.App;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.observers.SerializedSubscriber;
import rx.schedulers.Schedulers;

public class FileDownloadManager {
    /**
     * Every method here downloads through this library singleton, which the constructor caps at
     * two concurrent network threads.
     */
    private final FileDownloader downloader;
    /**
     * Insertion-ordered, so iteration follows the order groups were added and startNext picks the
     * oldest group with waiting tasks. It is static and replaced whenever the constructor runs.
     */
    public static Map<String, ArrayList<BaseDownloadTask>> downQueue;//下载任务队列

    /**
     * Receives each MediaData pushed through mSubscriber and writes it to storage.
     */
    public static Observer<MediaData> observer;
    /**
     * Null until the constructor runs, yet changeState, startOther, pauseTask and the listener
     * callbacks all call onNext on it.
     */
    public static Subscriber mSubscriber;


    private static FileDownloadManager instance;

    /**
     * Double-checked lazy creation; the constructor resets the static queue, observer and
     * subscriber, so it must run only once.
     */
    public static FileDownloadManager getInstance() {
        if (instance == null) {
            synchronized (FileDownloadManager.class) {
                if (instance == null) {
                    instance = new FileDownloadManager();
                }
            }
        }
        return instance;
    }

    public void startService() {
        downloader.bindService();
    }

    private FileDownloadManager() {
        downloader = FileDownloader.getImpl();
        // Two threads are enough for one group's audio and video tasks to run side by side.
        downloader.setMaxNetworkThreadCount(2);


        downQueue = new LinkedHashMap<>();

        // onCompleted and onError do nothing; only onNext has an effect, saving the item.
        observer = new Observer<MediaData>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(MediaData item) {
                MediaDataManager.updateMediaData(item);
            }


        };
        Observable.create(new Observable.OnSubscribe<MediaData>() {
            @Override
            public void call(Subscriber<? super MediaData> subscriber) {
                // Kept so other methods can push updates. Items sent through it reach the observer
                // on an io thread, so updateMediaData() runs off the caller's thread. Download
                // threads push at the same time, so their calls are serialized.
                mSubscriber = new SerializedSubscriber<>(subscriber);
            }

        }).observeOn(Schedulers.io())
                // Subscribed on this thread, so mSubscriber is set before the constructor returns.
                .subscribeOn(Schedulers.immediate())
                .subscribe(observer);
    }

    public FileDownloader getFileDownload() {
        return downloader;
    }

    /**
     * 应用退出时调用
     */
    public void onAppDestory() {

        // Only a non-empty queue moves the download service to the foreground; with nothing queued
        // nothing is done.
        if (downQueue.size() > 0) {
            Notification notification = null;
            // setCategory and CATEGORY_SERVICE exist from API 21, so older devices get a bare
            // Notification.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                notification = new Notification.Builder(App.Companion.getApplicationContext())
                        .setPriority(Notification.PRIORITY_MIN)
                        .setContentTitle(" ")
                        .setContentText(" ")
                        .setCategory(Notification.CATEGORY_SERVICE)
                        .build();
            } else {
                notification = new Notification();
            }
            // 100 is the notification id; the blank title and text with minimum priority keep the
            // notice unobtrusive.
            FileDownloader.getImpl().startForeground(100, notification);   //设置为前台应用,防止后台被杀死．
        }
    }

    public void changeState(MediaData mediaData) {
        // Saves the item through the serialized queue, then tells screens its current state, so
        // the caller must set the state first.
        mSubscriber.onNext(mediaData);
        EventBus.getDefault().post(new DownMediaDateEvent(mediaData, mediaData.getDownState()));
    }

    /**
     * 开始下载下一个含等待任务的队列
     */
    private static void startNext() {
        if (downQueue.size() > 0) {
            // Walks groups in insertion order and starts every state-0 task of the first group
            // holding any, then stops. Example: group A with states 2,2 and group B with 0,1: A is
            // skipped, B's first task starts, the loop breaks after B.
            boolean canDown = false;
            for (String key : downQueue.keySet()) {
                for (BaseDownloadTask task : downQueue.get(key)) {
                    MediaData mediaData = (MediaData) task.getTag();
                    if (mediaData.getDownState() == 0) {
                        // Starts a new task built from the stored task's url, path, tag and
                        // listener, so the group's shared listener keeps adding sizes and
                        // completions.
                        FileDownloadManager.getInstance().getFileDownload().create(task.getUrl())
                                .setPath(task.getPath())
                                .setSyncCallback(true)
                                .setCallbackProgressTimes(100)
                                .setTag(task.getTag())
                                .setListener(task.getListener())
                                .start();
                        canDown = true;
                    }
                }
                // Checked only after the whole group, so all its waiting tasks start, not just the
                // first.
                if (canDown) {
                    break;
                }
            }

        }
    }

    /**
     * 启动指定队列的任务,并暂停其他队列中正在下载的任务
     */
    public void startOther(String key) {
        // Every task of the chosen group is started whatever its state; in other groups only
        // state-1 tasks are paused.
        if (downQueue.size() > 0) {
            for (String eventMilliSecond : FileDownloadManager.getInstance().downQueue.keySet()) {
                if (eventMilliSecond.equals(key)) {
                    for (BaseDownloadTask task : FileDownloadManager.getInstance().downQueue.get(eventMilliSecond)) {
                        FileDownloadManager.getInstance().getFileDownload().create(task.getUrl())
                                .setPath(task.getPath())
                                .setSyncCallback(true)
                                .setCallbackProgressTimes(100)
                                .setTag(task.getTag())
                                .setListener(task.getListener())
                                .start();
                    }
                }else {
                    for (BaseDownloadTask task : FileDownloadManager.getInstance().downQueue.get(eventMilliSecond)) {
                        MediaData mediaData = (MediaData) task.getTag();
                        if(mediaData.getDownState()==1){
                            FileDownloadManager.getInstance().getFileDownload().pause(task.getId());
                            // Set to 0 rather than 2, so startNext later treats it as waiting and
                            // resumes it, unlike a user pause.
                            mediaData.setDownState(0);
                            mSubscriber.onNext(mediaData);
                        }

                    }
                }
            }

        }
    }

    /**
     * 暂停该任务
     */
    public void pauseTask(String id) {
        // The argument is a group key, not a library task id; an unknown key does nothing.
        String key = id;
        for (String eventMilliSecond : FileDownloadManager.getInstance().downQueue.keySet()) {
            if (eventMilliSecond.equals(key)) {
                for (BaseDownloadTask task : FileDownloadManager.getInstance().downQueue.get(eventMilliSecond)) {
                    FileDownloadManager.getInstance().getFileDownload().pause(task.getId());
                    MediaData mediaData = (MediaData) task.getTag();
                    // State 2 keeps the task out of startNext and startOther, which only start
                    // state 0; paused() sets nothing, so the state is stored here.
                    mediaData.setDownState(2);
                    mSubscriber.onNext(mediaData);
                }
            }
        }
    }

    /**
     * 启动第一个含等待任务的队列
     */
    public void startOther() {
        // Same walk as startNext, but public and returning as soon as one group has had tasks
        // started.
        if (downQueue.size() > 0) {
            boolean canDown = false;
            for (String eventMilliSecond : FileDownloadManager.getInstance().downQueue.keySet()) {
                for (BaseDownloadTask task : FileDownloadManager.getInstance().downQueue.get(eventMilliSecond)) {
                    MediaData mediaData = (MediaData) task.getTag();
                    if (mediaData.getDownState() == 0) {
                        FileDownloadManager.getInstance().getFileDownload().create(task.getUrl())
                                .setPath(task.getPath())
                                .setSyncCallback(true)
                                .setCallbackProgressTimes(100)
                                .setTag(task.getTag())
                                .setListener(task.getListener())
                                .start();
                        canDown = true;
                    }
                }
                if (canDown)
                    return;
            }
        }
    }

    /**
     * 下载
     */
    public void downloadSingleFile(String url, String fileName) {
        // This download is not added to downQueue, so isFileDown, pauseTask and removeTask do not
        // see it.
        FileDownloadListener myFileDownloadListener = new MyFileDownloadListener();
        downloader.create(url)
                .setPath(fileName)
                .setListener(myFileDownloadListener)
                .start();
    }

    /**
     * 移除当前任务
     */
    public void removeTask(String key) {
        // An unknown key returns without change.
        ArrayList<BaseDownloadTask> tasks = downQueue.get(key);
        if (tasks == null) {
            return;
        }
        for (BaseDownloadTask task : tasks) {
            downloader.pause(task.getId());
            // After pausing, clears the task's stored download data for its target path.
            downloader.clear(task.getId(), task.getTargetFilePath());
        }
        // The group leaves startNext's search; nothing else is started here.
        downQueue.remove(key);

    }

    /**
     * 下载单个文件，指定文件名称
     */
    public void downloadSingleFile(ArrayList<MediaData> mediaData) {
        ArrayList<BaseDownloadTask> baseDownloadTasks = new ArrayList<>();
        // One listener for the whole group, so its fields can add audio and video sizes and see
        // both completions.
        FileDownloadListener myFileDownloadListener = new MyFileDownloadListener();
        for (MediaData data : mediaData) {
            // dataType 1 downloads the audio url to the audio path; any other type uses the video
            // url and path.
            BaseDownloadTask task = downloader.create(data.getDataType() == 1 ? data.getAudioUrl() : data.getVideoUrl())
                    .setPath(data.getDataType() == 1 ? data.getAudioPath() : data.getVideoPath())
                    .setSyncCallback(true)
                    .setCallbackProgressTimes(100)
                    .setTag(data)
                    .setListener(myFileDownloadListener);
            baseDownloadTasks.add(task);
        }

        // An empty list throws IndexOutOfBoundsException here. Putting a key that already exists
        // replaces its tasks but keeps its place in the order.
        downQueue.put(mediaData.get(0).getEventMilliSecond(), baseDownloadTasks);
        // Starts only when this is the only group; otherwise its tasks wait until completed() or
        // error() calls startNext. The first key is then this group, and break stops after it.
        if (downQueue.size() <= 1) {
            for (String key : downQueue.keySet()) {
                for (BaseDownloadTask task : downQueue.get(key)) {
                    task.start();
                }
                break;
            }
        }


    }

    /**
     * A batch outside downQueue: callbacks arrive asynchronously, with 0 meaning no progress
     * calls, only through the caller's listener.
     */
    public void downloadFiles(List<MediaData> mediaData, FileDownloadListener listener) {
        for (MediaData data : mediaData) {
            downloader.create(data.getDataType() == 1 ? data.getAudioUrl() : data.getVideoUrl())
                    .setPath(data.getDataType() == 1 ? data.getAudioPath() : data.getVideoPath())
                    .setSyncCallback(false)
                    .setCallbackProgressTimes(0)
                    .setTag(data)
                    .setListener(listener)
                    .asInQueueTask()
                    .enqueue();

        }
        // Runs the tasks enqueued for this listener; false means in parallel rather than one by
        // one, still within the two-thread cap.
        downloader.start(listener, false);
    }

    /**
     * 该地址是否已在下载队列中
     */
    public boolean isFileDown(String url) {
        // Scans every group comparing urls exactly; downloads from downloadSingleFile(url,
        // fileName) or downloadFiles are never found.
        if (downQueue.size() > 0) {
            for (String eventMilliSecond : downQueue.keySet()) {
                for (BaseDownloadTask task : downQueue.get(eventMilliSecond)) {
                    if (task.getUrl().equals(url)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * One instance per group; its fields hold the last byte counts reported by the group's audio
     * task and its video task.
     */
    public static class MyFileDownloadListener extends FileDownloadListener {
        boolean audioCompleted = false;
        boolean videoCompleted = false;
        int audioTotalSize = 0;
        int videoTotalSize = 0;
        int audioDownedSize = 0;
        int videoDownedSize = 0;

        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            //等待下载
            downTask(task);
        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            //更新进度
            downTask(task);
        }

        /**
         * pending and progress both land here. Example: audio at 400 of 1000 bytes and video at
         * 1000 of 5000 give a total of 6000 and 1400 downloaded. With several tasks of one type,
         * only the one that reported last counts.
         */
        private void downTask(BaseDownloadTask task) {
            MediaData mediaData = (MediaData) task.getTag();
            if (mediaData.getDataType() == 1) {
                audioTotalSize = task.getSmallFileTotalBytes();
                audioDownedSize = task.getSmallFileSoFarBytes();
                mediaData.setAudioDownId(task.getId());
            } else if (mediaData.getDataType() == 2) {
                videoTotalSize = task.getSmallFileTotalBytes();
                videoDownedSize = task.getSmallFileSoFarBytes();
                mediaData.setVideoDownId(task.getId());
            }
            mediaData.setTotalSize(audioTotalSize + videoTotalSize);
            mediaData.setDownTotalSize(audioDownedSize + videoDownedSize);
            // Each pending or progress call marks the item downloading and pushes it to storage
            // and screens.
            mediaData.setDownState(1);
            mSubscriber.onNext(mediaData);
            EventBus.getDefault().post(new DownMediaDateEvent(mediaData, 1));

        }

        /**
         * Does nothing; pauseTask and startOther set and push the state themselves.
         */
        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            //暂停下载

        }

        @Override
        protected void completed(BaseDownloadTask task) {
            // Only the item tagged on the finishing task gets state 3.
            MediaData mediaData = (MediaData) task.getTag();
            if (mediaData.getDataType() == 1) {
                audioCompleted = true;
            } else if (mediaData.getDataType() == 2) {
                videoCompleted = true;
            }
            if (audioCompleted && videoCompleted) {
                mediaData.setDownState(3);
                // Written through the same queue as the progress updates, so none of those lands
                // after it and turns the stored state back to downloading.
                mSubscriber.onNext(mediaData);
                EventBus.getDefault().post(new DownMediaDateEvent(mediaData, 3));
                // Marks the whole group done and starts the next waiting group only when this
                // listener has seen both an audio (type 1) and a video (type 2) task complete. A
                // group whose tasks are all one type never reaches state 3 here. The queue is
                // only changed on the main thread, where the screens read it.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        downQueue.remove(mediaData.getEventMilliSecond());
                        startNext();
                    }
                });
            }
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            // The failed task is not retried here; it waits as state 0 for a later startNext.
            MediaData data = (MediaData) task.getTag();
            data.setDownState(0);
            mSubscriber.onNext(data);
            EventBus.getDefault().post(new DownMediaDateEvent(data, 0));
            // The failed item was reset to 0, so its group moves to the back of the queue and
            // startNext() starts the next group first, on the main thread like every queue change.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // With one group there is nothing to rotate, and without network or while
                    // downloading is not allowed nothing restarts.
                    if (downQueue.size() > 1 && App.Companion.getHasNetWork() && App.Companion.getCanDown()) {
                        ArrayList<BaseDownloadTask> group = downQueue.remove(data.getEventMilliSecond());
                        // Re-inserting moves the key to the end of the LinkedHashMap; the null
                        // check skips a group already removed.
                        if (group != null) downQueue.put(data.getEventMilliSecond(), group);
                        startNext();
                    }
                }
            });
        }

        /**
         * Warnings are ignored.
         */
        @Override
        protected void warn(BaseDownloadTask task) {
        }

    }
}
