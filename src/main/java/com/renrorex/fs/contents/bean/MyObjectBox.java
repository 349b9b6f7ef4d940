/*
 * Builds the ObjectBox schema for a single stored entity, MediaData, and hands out a store builder
 * that uses it. builder() serialises the model from getModel() and registers the MediaData_ entity
 * info with the builder. Each entity and property is identified by a pair of a local id and a long
 * uid, not by its name or its position. The "last" ids record the highest ids in use.
 */
package com.renrorex.fs.contents.bean;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;
import io.objectbox.model.EntityFlags;
import io.objectbox.model.PropertyFlags;
import io.objectbox.model.PropertyType;

public class MyObjectBox {
    public static BoxStoreBuilder builder() {
        // The schema bytes are built afresh on every call, so each builder gets its own model.
        BoxStoreBuilder builder = new BoxStoreBuilder(getModel());
        builder.entity(MediaData_.__INSTANCE);
        return builder;
    }

    private static byte[] getModel() {
        ModelBuilder mb = new ModelBuilder();
        mb.lastEntityId(1, 4051876890815017958L);
        // Zero ids declare that the model has no indexes and no relations.
        mb.lastIndexId(0, 0L);
        mb.lastRelationId(0, 0L);

        ModelBuilder.EntityBuilder eb = mb.entity("MediaData");
        // The last property id, 30, matches is_free, the property with the highest local id.
        // Property ids are not in declaration order, so a new property needs an id above 30.
        eb.id(1, 4051876890815017958L).lastPropertyId(30, 3751556179706430936L);
        // Objects are read back by calling MediaData's no-argument constructor and then filling in
        // its fields.
        eb.flags(EntityFlags.USE_NO_ARG_CONSTRUCTOR);
        // The long id property carries the ID flag, so it is the entity's primary key.
        eb.property("id", PropertyType.Long).id(2, 950046850354164875L).flags(PropertyFlags.ID);
        // For each pair, the first name is the stored property name and secondaryName is the
        // entity field's name where the two differ. Int, Double, Long and Bool properties carry
        // NOT_NULL, while strings may be null.
        eb.property("model_id", PropertyType.Int).secondaryName("modelId").id(3, 2855281434661762331L).flags(PropertyFlags.NOT_NULL);
        eb.property("user_id", PropertyType.String).secondaryName("userID").id(4, 4499648695197564237L);
        eb.property("user_name", PropertyType.String).secondaryName("userName").id(5, 7022918667378099879L);
        eb.property("event_date", PropertyType.String).secondaryName("eventDate").id(6, 7864095313171149108L);
        eb.property("event_time", PropertyType.String).secondaryName("eventTime").id(7, 6373370145362063043L);
        eb.property("event_milli_second", PropertyType.String).secondaryName("eventMilliSecond").id(8, 5839340063576124800L);
        eb.property("data_type", PropertyType.Int).secondaryName("dataType").id(9, 188484528835334426L).flags(PropertyFlags.NOT_NULL);
        eb.property("down_state", PropertyType.Int).secondaryName("downState").id(10, 7379429167702290939L).flags(PropertyFlags.NOT_NULL);
        eb.property("dest_image_url", PropertyType.String).secondaryName("destImageURL").id(11, 2884615882918236770L);
        eb.property("play_image_url", PropertyType.String).secondaryName("playImageUrl").id(27, 2706819875166109546L);
        eb.property("title", PropertyType.String).id(12, 7546291828364176123L);
        eb.property("sub_title", PropertyType.String).secondaryName("subTitle").id(26, 4927236132160163655L);
        eb.property("is_free", PropertyType.Bool).secondaryName("isFree").id(30, 3751556179706430936L).flags(PropertyFlags.NOT_NULL);
        eb.property("content", PropertyType.String).id(13, 4977576873074357363L);
        eb.property("downTotalSize", PropertyType.Double).id(14, 5361084783654405160L).flags(PropertyFlags.NOT_NULL);
        // The stored name video_total_size maps to the field totalSize. The adapter divides by
        // that field to show download progress.
        eb.property("video_total_size", PropertyType.Double).secondaryName("totalSize").id(15, 7365318870301942697L).flags(PropertyFlags.NOT_NULL);
        eb.property("audio_path", PropertyType.String).secondaryName("audioPath").id(16, 4790882564063328082L);
        eb.property("audio_share", PropertyType.String).secondaryName("audioShare").id(28, 6837355064836336802L);
        eb.property("audio_url", PropertyType.String).secondaryName("audioUrl").id(17, 4750043699154884435L);
        eb.property("audio_time_total", PropertyType.String).secondaryName("audioTimeTotal").id(18, 5981435584501248860L);
        eb.property("audio_size", PropertyType.String).secondaryName("audioSize").id(19, 1042227863538113942L);
        eb.property("video_path", PropertyType.String).secondaryName("videoPath").id(20, 5850438914025217122L);
        eb.property("video_share", PropertyType.String).secondaryName("videoShare").id(29, 7262250735510773018L);
        eb.property("video_url", PropertyType.String).secondaryName("videoUrl").id(21, 4426503562299549111L);
        eb.property("video_time_total", PropertyType.Long).secondaryName("videoTimeTotal").id(22, 2025464219260797105L).flags(PropertyFlags.NOT_NULL);
        eb.property("video_size", PropertyType.String).secondaryName("videoSize").id(23, 8652446890896795288L);
        eb.property("audio_down_id", PropertyType.Int).secondaryName("audioDownId").id(24, 89382640365597652L).flags(PropertyFlags.NOT_NULL);
        eb.property("video_down_id", PropertyType.Int).secondaryName("videoDownId").id(25, 609904422102788777L).flags(PropertyFlags.NOT_NULL);
        eb.entityDone();
        return mb.build();
    }
}
