package com.zalrolix.fp.commonbusiness.pornidentify;

import nj.Data;

/** A photo of the order checked for content: its server guid and thumbnail; it travels as task input. */
public class CategoryPageId {
    public String guid;
    public String thumbnailUrl;

    public CategoryPageId(String guid, String thumbnailUrl) {
        this.guid = guid;
        this.thumbnailUrl = thumbnailUrl;
    }

    public static CategoryPageId toPornIdentifyPhoto(Data data) {
        return new CategoryPageId(data.getString("guid"), data.getString("thumbnailUrl"));
    }

    public Data toData() {
        return new Data.Builder().put(guid, "guid").put(thumbnailUrl, "thumbnailUrl").build();
    }
}
