package com.obvalin.enterprise.addin.conference;

public class MeetingNotificationPacker {
}
