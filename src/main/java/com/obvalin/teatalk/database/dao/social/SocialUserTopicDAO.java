package com.obvalin.teatalk.database.dao.social;

public class SocialUserTopicDAO {
}
