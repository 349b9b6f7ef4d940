/*
 * Wraps the ObjectBox box for MediaData in static methods that save, update, look up and delete
 * media entries. saveMediaData checks for a stored row with the same userName and
 * eventMilliSecond, then either puts the object or hands it to updateMediaData, which copies its
 * fields onto every matching row. The query methods match on userID, eventDate, eventTime,
 * dataType or audio URL and order by descending ID, so the newest row comes first. All methods
 * share one box taken from the app's store.
 */
package com.renrorex.fs.contents.bean;

import android.util.Log;

import androidx.annotation.NonNull;

import com.renrorex.fs.main.App;

import io.objectbox.Box;
import io.objectbox.BoxStore;
import io.objectbox.query.Query;
import io.objectbox.query.QueryBuilder;
import io.objectbox.query.QueryFilter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.annotation.Nullable;

import org.jetbrains.annotations.NotNull;

/**
 * 媒体数据管理
 */
public class MediaDataManager {
    /**
     * Both static fields are set once, when the class is first loaded, so the app's BoxStore must
     * be available by then.
     */
    private static BoxStore boxStore = App.Companion.getBoxStore();

    private static Box<MediaData> mediaDataBox = boxStore.boxFor(MediaData.class);

    /***
     * 保存数据，防止重复存储
     */
    public static synchronized void saveMediaData(MediaData mediaData) {
        // The check and the following insert or update run under the class lock, which
        // saveMediaData and updateMediaData share as static synchronized methods; the other
        // methods do not take it.
        if (!queryMediaDataExit(mediaData)) {

            mediaDataBox.put(mediaData);
            Log.i("MediaLog Object box", mediaData.toString() + "===数据已存入数据库");

        } else {
            // The passed object itself is not put on this path; its values are copied onto the
            // stored rows, so its own ID stays as it was.
            updateMediaData(mediaData);
            Log.i("MediaLog Object box", mediaData.toString() + "===数据已经存在");
        }
    }

    public static synchronized void updateMediaData(MediaData mediaData) {

        // Matches the same key as queryMediaDataExit, so every row with this userName and
        // eventMilliSecond is updated, not only the newest.
        List<MediaData> mediaDataList = mediaDataBox.query()
                .equal(MediaData_.userName, mediaData.getUserName())
                .equal(MediaData_.eventMilliSecond, mediaData.getEventMilliSecond())
                .build().find();

        // Only the fields set below are copied; dataType, playImageUrl, subTitle, isFree,
        // audioShare and videoShare keep their stored values, and each row keeps its own ID.
        for (MediaData mediaData1 : mediaDataList) {
            mediaData1.setModelId(mediaData.getModelId());
            mediaData1.setUserID(mediaData.getUserID());
            mediaData1.setUserID(mediaData.getUserID());
            mediaData1.setUserName(mediaData.getUserName());
            mediaData1.setEventDate(mediaData.getEventDate());
            mediaData1.setEventTime(mediaData.getEventTime());
            mediaData1.setEventMilliSecond(mediaData.getEventMilliSecond());
            mediaData1.setDownState(mediaData.getDownState());
            mediaData1.setDestImageURL(mediaData.getDestImageURL());
            mediaData1.setTitle(mediaData.getTitle());
            mediaData1.setContent(mediaData.getContent());

            mediaData1.setDownTotalSize(mediaData.getDownTotalSize());
            mediaData1.setTotalSize(mediaData.getTotalSize());

            mediaData1.setAudioPath(mediaData.getAudioPath());
            mediaData1.setAudioUrl(mediaData.getAudioUrl());
            mediaData1.setAudioTimeTotal(mediaData.getAudioTimeTotal());

            mediaData1.setVideoPath(mediaData.getVideoPath());
            mediaData1.setVideoUrl(mediaData.getVideoUrl());
            mediaData1.setVideoTimeTotal(mediaData.getVideoTimeTotal());

            mediaData1.setAudioDownId(mediaData.getAudioDownId());
            mediaData1.setVideoDownId(mediaData.getVideoDownId());

            mediaData1.setAudioSize(mediaData.getAudioSize());
            mediaData1.setVideoSize(mediaData.getVideoSize());

        }

        // The rows came from the box, so they carry their IDs and this put overwrites them.
        mediaDataBox.put(mediaDataList);
    }

    public static void remove(MediaData mediaData) {
        mediaDataBox.remove(mediaData);
    }

    public static void remove(@Nullable Collection<MediaData> mediaDataList) {

        mediaDataBox.remove(mediaDataList);
    }

    /***
     * 按用户和数据类型查询列表
     */
    @org.jetbrains.annotations.Nullable
    public static List<MediaData> queryMediaData(@NotNull ArrayList<Integer> dataTypes, @NotNull String userID) {
        QueryBuilder<MediaData> builder = mediaDataBox.query()
                .equal(MediaData_.userID, userID)
                .orderDesc(MediaData_.id);

        // Filtering runs in Java after the userID match; e.g. dataTypes [1, 2] keeps audio and
        // video rows, and an empty list keeps none.
        builder.filter(new QueryFilter<MediaData>() {
            @Override
            public boolean keep(@NonNull MediaData mediaData) {

                return dataTypes.contains(mediaData.getDataType());
            }
        });
        return builder.build().find();
    }

    /***
     * 按用户和音频地址查询最新一条数据
     */
    @org.jetbrains.annotations.Nullable
    public static MediaData queryMediaDataByAudioUrl(@NotNull String audioUrl, @NotNull String userID) {
        // Returns the highest-ID row whose stored audioUrl is contained in the given string. A row
        // without an audioUrl never matches.
        QueryBuilder<MediaData> builder = mediaDataBox.query().equal(MediaData_.userID, userID)
                .orderDesc(MediaData_.id);

        builder.filter(new QueryFilter<MediaData>() {
            @Override
            public boolean keep(@NonNull MediaData mediaData) {

                // Example: a given 'dir/a.mp3?k=1' matches a stored 'a.mp3'. If several rows
                // match, the descending ID order makes the newest one the result.
                return mediaData.getAudioUrl() != null && audioUrl.contains(mediaData.getAudioUrl());
            }
        });
        Query<MediaData> query = builder.build();
        if (query.find().size() > 0) {
            return query.find().get(0);
        }
        return null;
    }

    /***
     * 按用户名和时间戳查询数据是否存在
     */
    public static boolean queryMediaDataExit(MediaData data) {
        // The match uses userName and eventMilliSecond only.
        String userId = data.getUserName();
        int dataType = data.getDataType();
        String timestamp = data.getEventMilliSecond();
        List<MediaData> mediaDataList = mediaDataBox.query()
                .equal(MediaData_.userName, userId)
                .equal(MediaData_.eventMilliSecond, timestamp)
                .orderDesc(MediaData_.id).build().find();
        return mediaDataList.size() > 0;
    }


    /**
     * Uses a different key from queryMediaDataExit: userID, eventDate, eventTime and dataType must
     * all match exactly; results come newest first.
     */
    public static List<MediaData> queryMediaDataExitList(MediaData data) {
        String userID = data.getUserID();
        String eventDate = data.getEventDate();
        String eventTime = data.getEventTime();
        int dataType = data.getDataType();


        return mediaDataBox.query()
                .equal(MediaData_.userID, userID)
                .equal(MediaData_.eventDate, eventDate)
                .equal(MediaData_.eventTime, eventTime)
                .equal(MediaData_.dataType, dataType)
                .orderDesc(MediaData_.id).build().find();
    }

}
