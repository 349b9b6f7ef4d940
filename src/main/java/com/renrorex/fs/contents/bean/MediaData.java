/*
 * A single media entry, audio or video according to dataType, tied to a user and an event time,
 * which ObjectBox stores as the MediaData entity. Every field becomes a stored property, named by
 * its @NameInDb value where one is given and by the Java name otherwise. MediaData_ lists these
 * properties for queries, MediaDataCursor writes them on put, and MediaDataManager saves, updates,
 * finds and removes rows through them. The public int constants give the values that dataType and
 * downState hold.
 */
package com.renrorex.fs.contents.bean;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import io.objectbox.annotation.NameInDb;

import java.io.Serializable;

@Entity
public class MediaData implements Serializable {
    /**
     * Fixed at 1 for Java serialization; changing it makes instances serialized with the old value
     * fail to deserialize.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Row ID kept by ObjectBox: 0 means not yet stored, and MediaDataCursor.put writes the
     * assigned ID back through setId, so putting the same object again overwrites its row.
     */
    @Id
    private long id;
    @NameInDb("model_id")
    private int modelId;
    @NameInDb("user_id")
    private String userID;
    @NameInDb("user_name")
    private String userName;
    /**
     * eventDate and eventTime are plain strings, matched exactly together with userID and dataType
     * by MediaDataManager.queryMediaDataExitList.
     */
    @NameInDb("event_date")
    private String eventDate;
    @NameInDb("event_time")
    private String eventTime;
    /**
     * Timestamp kept as a string; together with userName it is the key MediaDataManager uses to
     * choose between insert and update, so two entries with the same user name and the same value
     * count as one.
     */
    @NameInDb("event_milli_second")
    private String eventMilliSecond;
    /**
     * Defaults to 0, which matches neither TYPE_AUDIO (1) nor TYPE_VIDEO (2);
     * MediaDataManager.queryMediaData filters rows by this value.
     */
    @NameInDb("data_type")
    private int dataType = 0;
    /**
     * Holds one of the DOWN_STATE_ constants; its default 0 equals DOWN_STATE_INVALIDE.
     */
    @NameInDb("down_state")
    private int downState;
    @NameInDb("dest_image_url")
    private String destImageURL;
    @NameInDb("play_image_url") //播放的界面背景
    private String playImageUrl;

    private String title;
    @NameInDb("sub_title") // 子标题
    private String subTitle;
    @NameInDb("is_free")
    private boolean isFree;

    private String content;
    private double downTotalSize;
    /**
     * Stored under the name video_total_size, not totalSize; MediaData_.totalSize carries that
     * mapping.
     */
    @NameInDb("video_total_size")
    private double totalSize;

    @NameInDb("audio_path")
    private String audioPath;
    @NameInDb("audio_share")
    private String audioShare;
    @NameInDb("audio_url")
    private String audioUrl;
    /**
     * Sizes and durations use mixed types: audioSize, videoSize and audioTimeTotal are strings,
     * while totalSize and downTotalSize are doubles and videoTimeTotal is a long.
     */
    @NameInDb("audio_time_total")
    private String audioTimeTotal;
    @NameInDb("audio_size")
    private String audioSize;

    @NameInDb("video_path")
    private String videoPath;
    @NameInDb("video_share")
    private String videoShare;
    @NameInDb("video_url")
    private String videoUrl;
    @NameInDb("video_time_total")
    private long videoTimeTotal;
    @NameInDb("video_size")
    private String videoSize;

    /**
     * audioDownId and videoDownId hold separate integer IDs for the audio and the video side;
     * updateMediaData copies both onto stored rows.
     */
    @NameInDb("audio_down_id")
    private int audioDownId;
    @NameInDb("video_down_id")
    private int videoDownId;

    /**
     * Values for dataType; MediaDataManager.queryMediaData takes a list of them, e.g. [TYPE_AUDIO]
     * keeps only rows whose dataType is 1.
     */
    public static final int TYPE_AUDIO = 1;
    public static final int TYPE_VIDEO = 2;

    /**
     * Values for downState, passed to setDownState; 0 is also the value of a fresh instance.
     */
    public static final int DOWN_STATE_INVALIDE = 0;
    public static final int DOWN_STATE_DOWNNING = 1;
    public static final int DOWN_STATE_PAUSE = 2;
    public static final int DOWN_STATE_DOWN_COMPLITE = 3;
    public static final int DOWN_STATE_DOWN_ERRER = 4;

    public String getPlayImageUrl() {
        return playImageUrl;
    }

    public void setPlayImageUrl(String playImageUrl) {
        this.playImageUrl = playImageUrl;
    }

    public boolean isFree() {
        return isFree;
    }

    public void setFree(boolean free) {
        isFree = free;
    }

    public String getAudioShare() {
        return audioShare;
    }

    public void setAudioShare(String audioShare) {
        this.audioShare = audioShare;
    }

    public String getVideoShare() {
        return videoShare;
    }

    public void setVideoShare(String videoShare) {
        this.videoShare = videoShare;
    }

    public long getId() {
        return id;
    }

    public int getModelId() {
        return modelId;
    }

    public String getUserID() {
        return userID;
    }

    public String getUserName() {
        return userName;
    }

    public String getEventDate() {
        return eventDate;
    }

    public String getEventTime() {
        return eventTime;
    }

    public int getDataType() {
        return dataType;
    }

    public int getDownState() {
        return downState;
    }

    public String getDestImageURL() {
        return destImageURL;
    }

    public int getAudioDownId() {
        return audioDownId;
    }

    public int getVideoDownId() {
        return videoDownId;
    }

    public String getEventMilliSecond() {
        return eventMilliSecond;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public String getAudioTimeTotal() {
        return audioTimeTotal;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public String getVideoUrl() {
        return videoUrl;
    }


    public double getDownTotalSize() {
        return downTotalSize;
    }

    public double getTotalSize() {
        return totalSize;
    }


    public String getAudioSize() {
        return audioSize;
    }


    public String getVideoSize() {
        return videoSize;
    }


    public long getVideoTimeTotal() {
        return videoTimeTotal;
    }


    public void setId(long id) {
        this.id = id;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setEventDate(String eventDate) {
        this.eventDate = eventDate;
    }

    public void setEventMilliSecond(String eventMilliSecond) {
        this.eventMilliSecond = eventMilliSecond;
    }


    public void setAudioDownId(int audioDownId) {
        this.audioDownId = audioDownId;
    }

    public void setVideoDownId(int videoDownId) {
        this.videoDownId = videoDownId;
    }

    public void setEventTime(String eventTime) {
        this.eventTime = eventTime;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public void setModelId(int modelId) {
        this.modelId = modelId;
    }

    public void setDownState(int downState) {
        this.downState = downState;
    }


    public void setAudioSize(String audioSize) {
        this.audioSize = audioSize;
    }


    public void setVideoSize(String videoSize) {
        this.videoSize = videoSize;
    }


    public void setDestImageURL(String destImageURL) {
        this.destImageURL = destImageURL;
    }

    public void setDownTotalSize(double downTotalSize) {
        this.downTotalSize = downTotalSize;
    }

    public void setTotalSize(double totalSize) {
        this.totalSize = totalSize;
    }


    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public void setAudioTimeTotal(String audioTimeTotal) {
        this.audioTimeTotal = audioTimeTotal;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }


    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }


    public void setVideoTimeTotal(long videoTimeTotal) {
        this.videoTimeTotal = videoTimeTotal;
    }


    /**
     * Used in MediaDataManager's log lines; it prints only some fields, so modelId, playImageUrl,
     * subTitle, isFree, the share strings, the sizes and the down IDs do not appear.
     */
    @Override
    public String toString() {
        return "MediaData{" +
                "id=" + id +
                ", userID='" + userID + '\'' +
                ", userName='" + userName + '\'' +
                ", eventDate='" + eventDate + '\'' +
                ", eventTime='" + eventTime + '\'' +
                ", eventMilliSecond=" + eventMilliSecond +
                ", dataType=" + dataType +
                ", downState=" + downState +
                ", destImageURL='" + destImageURL + '\'' +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", audioPath='" + audioPath + '\'' +
                ", audioUrl='" + audioUrl + '\'' +
                ", audioTimeTotal='" + audioTimeTotal + '\'' +
                ", videoPath='" + videoPath + '\'' +
                ", videoUrl='" + videoUrl + '\'' +
                ", videoTimeTotal=" + videoTimeTotal +
                '}';
    }

    /**
     * Static accessor for the serialization constant; it needs no instance.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }
}
