package com.obvalin.teatalk.model.social;

import com.obvalin.teatalk.model.sync.TContact;

/** A mention of a user in a topic (comment type 1). */
public class SocialAt extends BaseComment {

    public SocialAt() {
        type = TYPE_TOPIC;
    }

    public long userId;
    public TContact userContact;
}
