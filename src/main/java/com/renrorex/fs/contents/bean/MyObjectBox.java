package com.renrorex.fs.contents.bean;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;

public class MyObjectBox {
    /**
     * The model bytes and the registered MediaData_ entity must describe the same entity, so a
     * property change needs both updated.
     */
    public static BoxStoreBuilder builder() {
        BoxStoreBuilder builder = new BoxStoreBuilder(getModel());
        builder.entity(MediaData_.__INSTANCE);
        return builder;
    }

    private static byte[] getModel() {
        ModelBuilder mb = new ModelBuilder();
        // This repeats the id and uid of the MediaData entity below and must match the highest
        // entity declared.
        mb.lastEntityId(1, 4051876890815017958L);
        // No index or relation is declared, so neither counter has been advanced.
        mb.lastIndexId(0, 0L);
        mb.lastRelationId(0, 0L);

        ModelBuilder.EntityBuilder eb = mb.entity("MediaData");
        // lastPropertyId must name the highest property id in use: 30, with is_free's uid. Ids are
        // not in line order, and a retired id must not be handed out again.
        eb.id(1, 4051876890815017958L).lastPropertyId(30, 3751556179706430936L);
        eb.flags(1);
        eb.property("id", 6).id(2, 950046850354164875L).flags(1);
        // The first name is the stored column name and secondaryName is the Java field it maps to.
        eb.property("model_id", 5).secondaryName("modelId").id(3, 2855281434661762331L).flags(4);
        eb.property("user_id", 9).secondaryName("userID").id(4, 4499648695197564237L);
        eb.property("user_name", 9).secondaryName("userName").id(5, 7022918667378099879L);
        eb.property("event_date", 9).secondaryName("eventDate").id(6, 7864095313171149108L);
        eb.property("event_time", 9).secondaryName("eventTime").id(7, 6373370145362063043L);
        eb.property("event_milli_second", 9).secondaryName("eventMilliSecond").id(8, 5839340063576124800L);
        eb.property("data_type", 5).secondaryName("dataType").id(9, 188484528835334426L).flags(4);
        eb.property("down_state", 5).secondaryName("downState").id(10, 7379429167702290939L).flags(4);
        eb.property("dest_image_url", 9).secondaryName("destImageURL").id(11, 2884615882918236770L);
        eb.property("play_image_url", 9).secondaryName("playImageUrl").id(27, 2706819875166109546L);
        eb.property("title", 9).id(12, 7546291828364176123L);
        eb.property("sub_title", 9).secondaryName("subTitle").id(26, 4927236132160163655L);
        eb.property("is_free", 1).secondaryName("isFree").id(30, 3751556179706430936L).flags(4);
        eb.property("content", 9).id(13, 4977576873074357363L);
        eb.property("downTotalSize", 8).id(14, 5361084783654405160L).flags(4);
        eb.property("video_total_size", 8).secondaryName("totalSize").id(15, 7365318870301942697L).flags(4);
        eb.property("audio_path", 9).secondaryName("audioPath").id(16, 4790882564063328082L);
        eb.property("audio_share", 9).secondaryName("audioShare").id(28, 6837355064836336802L);
        eb.property("audio_url", 9).secondaryName("audioUrl").id(17, 4750043699154884435L);
        eb.property("audio_time_total", 9).secondaryName("audioTimeTotal").id(18, 5981435584501248860L);
        eb.property("audio_size", 9).secondaryName("audioSize").id(19, 1042227863538113942L);
        eb.property("video_path", 9).secondaryName("videoPath").id(20, 5850438914025217122L);
        eb.property("video_share", 9).secondaryName("videoShare").id(29, 7262250735510773018L);
        eb.property("video_url", 9).secondaryName("videoUrl").id(21, 4426503562299549111L);
        eb.property("video_time_total", 6).secondaryName("videoTimeTotal").id(22, 2025464219260797105L).flags(4);
        eb.property("video_size", 9).secondaryName("videoSize").id(23, 8652446890896795288L);
        eb.property("audio_down_id", 5).secondaryName("audioDownId").id(24, 89382640365597652L).flags(4);
        eb.property("video_down_id", 5).secondaryName("videoDownId").id(25, 609904422102788777L).flags(4);
        eb.entityDone();
        return mb.build();
    }
}
