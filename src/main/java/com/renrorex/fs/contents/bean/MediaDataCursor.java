/*
 * Writes MediaData objects into ObjectBox for the MediaData entity. The static ints copy each
 * property's ID from MediaData_, and put pushes the entity's values through a chain of six collect
 * calls on the native cursor. The first call opens the record, the next four add further strings
 * and the numeric fields, and the last closes it and returns the row ID. A string field goes in
 * only when it is non-null, while every numeric and boolean field is always written. The Factory
 * lets the store build this cursor for a transaction.
 */
package com.renrorex.fs.contents.bean;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

public final class MediaDataCursor extends Cursor<MediaData> {
    /**
     * Reads the ID through MediaData.getId; used by getId below.
     */
    private static final MediaData_.MediaDataIdGetter ID_GETTER = MediaData_.__ID_GETTER;


    /**
     * Property IDs taken from MediaData_, not ordinals; for example __ID_userID is 4 and
     * __ID_playImageUrl is 27. The __idN locals in put are named after these numbers.
     */
    private static final int __ID_modelId = MediaData_.modelId.id;
    private static final int __ID_userID = MediaData_.userID.id;
    private static final int __ID_userName = MediaData_.userName.id;
    private static final int __ID_eventDate = MediaData_.eventDate.id;
    private static final int __ID_eventTime = MediaData_.eventTime.id;
    private static final int __ID_eventMilliSecond = MediaData_.eventMilliSecond.id;
    private static final int __ID_dataType = MediaData_.dataType.id;
    private static final int __ID_downState = MediaData_.downState.id;
    private static final int __ID_destImageURL = MediaData_.destImageURL.id;
    private static final int __ID_playImageUrl = MediaData_.playImageUrl.id;

    private static final int __ID_title = MediaData_.title.id;
    private static final int __ID_subTitle = MediaData_.subTitle.id;
    private static final int __ID_isFree = MediaData_.isFree.id;

    private static final int __ID_content = MediaData_.content.id;
    private static final int __ID_downTotalSize = MediaData_.downTotalSize.id;
    private static final int __ID_totalSize = MediaData_.totalSize.id;

    private static final int __ID_audioPath = MediaData_.audioPath.id;
    private static final int __ID_audioShare = MediaData_.audioShare.id;
    private static final int __ID_audioUrl = MediaData_.audioUrl.id;
    private static final int __ID_audioTimeTotal = MediaData_.audioTimeTotal.id;
    private static final int __ID_audioSize = MediaData_.audioSize.id;

    private static final int __ID_videoPath = MediaData_.videoPath.id;
    private static final int __ID_videoShare = MediaData_.videoShare.id;
    private static final int __ID_videoUrl = MediaData_.videoUrl.id;
    private static final int __ID_videoTimeTotal = MediaData_.videoTimeTotal.id;
    private static final int __ID_videoSize = MediaData_.videoSize.id;

    private static final int __ID_audioDownId = MediaData_.audioDownId.id;
    private static final int __ID_videoDownId = MediaData_.videoDownId.id;


    @Internal
    static final class Factory implements CursorFactory<MediaData> {
        @Override
        public Cursor<MediaData> createCursor(Transaction tx, long cursor, BoxStore boxStoreForEntities) {
            return new MediaDataCursor(tx, cursor, boxStoreForEntities);
        }
    }

    public MediaDataCursor(Transaction tx, long cursor, BoxStore boxStore) {
        // Passes MediaData_.__INSTANCE so the base cursor knows the entity's properties and ID
        // getter.
        super(tx, cursor, MediaData_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(MediaData entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public final long put(MediaData entity) {
        String userID = entity.getUserID();
        // A null string gets property ID 0, so its pair is skipped and the property is left out of
        // the record; e.g. a null userID makes __id4 0.
        int __id4 = userID != null ? __ID_userID : 0;
        String userName = entity.getUserName();
        int __id5 = userName != null ? __ID_userName : 0;
        String eventDate = entity.getEventDate();
        int __id6 = eventDate != null ? __ID_eventDate : 0;
        String eventTime = entity.getEventTime();
        int __id7 = eventTime != null ? __ID_eventTime : 0;
        // PUT_FLAG_FIRST starts a new record. This collect form takes at most four strings, which is
        // why the strings go in groups of four.
        collect400000(this.cursor, 0, PUT_FLAG_FIRST, __id4, userID, __id5, userName, __id6, eventDate, __id7, eventTime);
        String eventMilliSecond = entity.getEventMilliSecond();
        int __id8 = eventMilliSecond != null ? __ID_eventMilliSecond : 0;
        String destImageURL = entity.getDestImageURL();
        int __id11 = destImageURL != null ? __ID_destImageURL : 0;

        String playImageUrl = entity.getPlayImageUrl();
        int __id27 = playImageUrl != null ? __ID_playImageUrl : 0;

        String title = entity.getTitle();
        int __id12 = title != null ? __ID_title : 0;
        // Second group: four more strings with ID 0 and no flag, so they join the record opened
        // above.
        collect400000(this.cursor, 0, 0, __id8, eventMilliSecond, __id11, destImageURL, __id27, playImageUrl, __id12, title);


        String subTitle = entity.getSubTitle();
        int __id26 = subTitle != null ? __ID_subTitle : 0;
        String content = entity.getContent();
        int __id13 = content != null ? __ID_content : 0;

        String audioPath = entity.getAudioPath();
        int __id16 = audioPath != null ? __ID_audioPath : 0;
        String audioShare = entity.getAudioShare();
        int __id28 = audioShare != null ? __ID_audioShare : 0;

        // Third group of four strings. Their order across the groups does not follow property IDs,
        // since each value travels with its own ID.
        collect400000(this.cursor, 0, 0, __id26, subTitle, __id13, content, __id16, audioPath, __id28, audioShare);


        String audioUrl = entity.getAudioUrl();
        int __id17 = audioUrl != null ? __ID_audioUrl : 0;
        String audioTimeTotal = entity.getAudioTimeTotal();
        int __id18 = audioTimeTotal != null ? __ID_audioTimeTotal : 0;
        String audioSize = entity.getAudioSize();
        int __id19 = audioSize != null ? __ID_audioSize : 0;
        String videoPath = entity.getVideoPath();
        int __id20 = videoPath != null ? __ID_videoPath : 0;

        // Fourth full group; with it 16 of the 19 string fields have been sent.
        collect400000(this.cursor, 0, 0, __id17,audioUrl,__id18,audioTimeTotal,__id19,audioSize,__id20,videoPath);

        String videoShare = entity.getVideoShare();
        int __id29 = videoShare != null ? __ID_videoShare : 0;
        String videoUrl = entity.getVideoUrl();
        int __id21 = videoUrl != null ? __ID_videoUrl : 0;
        String videoSize = entity.getVideoSize();
        int __id23 = videoSize != null ? __ID_videoSize : 0;

        // Carries the last three strings, an empty pair (ID 0, null), videoTimeTotal, modelId,
        // dataType, downState, audioDownId, videoDownId, an empty float pair and downTotalSize.
        // These numbers are sent even when zero, so an object holding 0 stores 0.
        collect313311(this.cursor, 0, 0, __id29, videoShare, __id21, videoUrl, __id23, videoSize, 0, null, __ID_videoTimeTotal, entity.getVideoTimeTotal(),__ID_modelId, entity.getModelId(), __ID_dataType, entity.getDataType(), __ID_downState, entity.getDownState(), __ID_audioDownId, entity.getAudioDownId(), __ID_videoDownId, entity.getVideoDownId(),0,0.0f,__ID_downTotalSize,entity.getDownTotalSize());

        // PUT_FLAG_COMPLETE ends the record. The entity's own ID is passed here, so 0 inserts a new
        // row and a stored ID overwrites that row. isFree is sent as 1 or 0 in a long slot.
        long __insertedId = collect313311(this.cursor, entity.getId(), PUT_FLAG_COMPLETE, 0, null, 0, null, 0, null, 0, null,__ID_isFree,entity.isFree()?1L:0L, 0, 0L,0,0L,0,0,0,0,0,0,0,0.0f,__ID_totalSize,entity.getTotalSize());
        // Writes the row ID back into the object, so a later put of the same object overwrites
        // that row instead of inserting another.
        entity.setId(__insertedId);
        return __insertedId;
    }
}
