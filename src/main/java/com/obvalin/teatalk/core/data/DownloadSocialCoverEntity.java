package com.obvalin.teatalk.core.data;

public class DownloadSocialCoverEntity {
}
