/*
 * Describes the MediaData entity to ObjectBox: its entity ID and name, each stored property, and
 * how to read an object's ID and build its cursor. The Property constants are the handles that
 * MediaDataManager passes to query builders and from which MediaDataCursor reads property IDs.
 * ObjectBox reaches the rest through the EntityInfo methods, which return the static fields. Each
 * stored name and ID here has to agree with the @NameInDb values in MediaData and with the pairs
 * MediaDataCursor.put sends.
 */
package com.renrorex.fs.contents.bean;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "MediaData". Can be used for QueryBuilder and for referencing DB names.
 */
public final class MediaData_ implements EntityInfo<MediaData> {

    public static final String __DB_NAME = "MediaData";
    /**
     * Returned by getEntityId; the store identifies the entity by this number.
     */
    public static final int __ENTITY_ID = 1;
    public static final String __ENTITY_NAME = "MediaData";
    public static final Class<MediaData> __ENTITY_CLASS = MediaData.class;
    /**
     * Creating the Factory only initializes the nested class, so this does not run
     * MediaDataCursor's static fields, which themselves read from this class.
     */
    public static final CursorFactory<MediaData> __CURSOR_FACTORY = new MediaDataCursor.Factory();
    @Internal
    static final MediaDataIdGetter __ID_GETTER = new MediaDataIdGetter();

    /**
     * Declared before the Property fields because each of them passes __INSTANCE; static fields
     * initialize in order, so placing it later would hand them null.
     */
    public static final MediaData_ __INSTANCE = new MediaData_();

    /**
     * The arguments are the entity, the ordinal, the property ID, the type, the Java name and the ID flag. A
     * final string gives the stored name when it differs from the Java name.
     */
    public static final Property id = new Property<>(__INSTANCE, 0, 2, long.class, "id", true, "id");
    /**
     * The ordinal equals the property's index in __ALL_PROPERTIES, running 0 to 28, while the
     * property ID is its own number; e.g. playImageUrl has ordinal 10 but ID 27, and
     * MediaDataCursor pairs values with the ID.
     */
    public static final Property modelId = new Property<>(__INSTANCE, 1, 3, int.class, "modelId", false, "model_id");
    public static final Property userID = new Property<>(__INSTANCE, 2, 4, String.class, "userID", false, "user_id");
    public static final Property userName = new Property<>(__INSTANCE, 3, 5, String.class, "userName", false, "user_name");
    public static final Property eventDate = new Property<>(__INSTANCE, 4, 6, String.class, "eventDate", false, "event_date");
    public static final Property eventTime = new Property<>(__INSTANCE, 5, 7, String.class, "eventTime", false, "event_time");
    public static final Property eventMilliSecond = new Property<>(__INSTANCE, 6, 8, String.class, "eventMilliSecond", false,
            "event_milli_second");
    public static final Property dataType = new Property<>(__INSTANCE, 7, 9, int.class, "dataType", false, "data_type");
    public static final Property downState = new Property<>(__INSTANCE, 8, 10, int.class, "downState", false, "down_state");
    public static final Property destImageURL = new Property<>(__INSTANCE, 9, 11, String.class, "destImageURL", false,
            "dest_image_url");
    public static final Property playImageUrl = new Property<>(__INSTANCE, 10, 27, String.class, "playImageUrl", false,
            "play_image_url");
    public static final Property title = new Property<>(__INSTANCE, 11, 12, String.class, "title");
    public static final Property subTitle = new Property<>(__INSTANCE, 12, 26, String.class, "subTitle", false, "sub_title");
    /**
     * isFree carries property ID 30, the highest one; IDs 26 to 30 go to subTitle, playImageUrl,
     * audioShare, videoShare and isFree.
     */
    public static final Property isFree = new Property<>(__INSTANCE, 13, 30, boolean.class, "isFree", false, "is_free");
    public static final Property content = new Property<>(__INSTANCE, 14, 13, String.class, "content");
    public static final Property downTotalSize = new Property<>(__INSTANCE, 15, 14, double.class, "downTotalSize");
    public static final Property totalSize = new Property<>(__INSTANCE, 16, 15, double.class, "totalSize", false, "video_total_size");
    public static final Property audioPath = new Property<>(__INSTANCE, 17, 16, String.class, "audioPath", false, "audio_path");
    public static final Property audioShare = new Property<>(__INSTANCE, 18, 28, String.class, "audioShare", false, "audio_share");
    public static final Property audioUrl = new Property<>(__INSTANCE, 19, 17, String.class, "audioUrl", false, "audio_url");
    public static final Property audioTimeTotal = new Property<>(__INSTANCE, 20, 18, String.class, "audioTimeTotal", false,
            "audio_time_total");
    public static final Property audioSize = new Property<>(__INSTANCE, 21, 19, String.class, "audioSize", false, "audio_size");
    public static final Property videoPath = new Property<>(__INSTANCE, 22, 20, String.class, "videoPath", false, "video_path");
    public static final Property videoShare = new Property<>(__INSTANCE, 23, 29, String.class, "videoShare", false, "video_share");
    public static final Property videoUrl = new Property<>(__INSTANCE, 24, 21, String.class, "videoUrl", false, "video_url");
    public static final Property videoTimeTotal = new Property<>(__INSTANCE, 25, 22, long.class, "videoTimeTotal", false,
            "video_time_total");
    public static final Property videoSize = new Property<>(__INSTANCE, 26, 23, String.class, "videoSize", false, "video_size");
    public static final Property audioDownId = new Property<>(__INSTANCE, 27, 24, int.class, "audioDownId", false, "audio_down_id");
    public static final Property videoDownId = new Property<>(__INSTANCE, 28, 25, int.class, "videoDownId", false, "video_down_id");

    /**
     * Listed in ordinal order, so entry n is the property whose ordinal is n; all 29 properties
     * appear once.
     */
    public static final Property[] __ALL_PROPERTIES = {
            id,
            modelId,
            userID,
            userName,
            eventDate,
            eventTime,
            eventMilliSecond,
            dataType,
            downState,
            destImageURL,
            playImageUrl,
            title,
            subTitle,
            isFree,
            content,
            downTotalSize,
            totalSize,
            audioPath,
            audioShare,
            audioUrl,
            audioTimeTotal,
            audioSize,
            videoPath,
            videoShare,
            videoUrl,
            videoTimeTotal,
            videoSize,
            audioDownId,
            videoDownId
    };

    /**
     * The id property, flagged as the ID in its constructor, is what getIdProperty returns.
     */
    public static final Property __ID_PROPERTY = id;


    /**
     * The overrides below hand ObjectBox the static fields above and create nothing new per call.
     */
    @Override
    public Class<MediaData> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public Property[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<MediaData> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<MediaData> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Internal
    static final class MediaDataIdGetter implements IdGetter<MediaData> {
        @Override
        public long getId(MediaData object) {
            return object.getId();
        }
    }
}
