// Stand-in for the mPaaS TaskScheduleService (the framework's task scheduler): the app only looks it up.
package com.alipay.mobile.framework.service.common;

public class TaskScheduleService {
}
