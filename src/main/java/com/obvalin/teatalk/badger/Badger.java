/*
 * Contract for launcher-specific badge handlers: executeBadge sets the badge count for an entry
 * Activity component, and getSupportLaunchers names the launcher types served.
 */
package com.obvalin.teatalk.badger;

import android.content.ComponentName;
import android.content.Context;

import com.obvalin.teatalk.badger.badgerHelp.ShortcutBadgeException;

import java.util.List;

public interface Badger {
	/**
	 * 执行角标相关操作
	 * 
	 * @param componentName
	 *            应用入口Activity组件名称
	 */
	void executeBadge(Context context, ComponentName componentName,
			int badgeCount) throws ShortcutBadgeException;

	/**
	 * 获取该提供商提供的所有launcher类型
	 */
	List<String> getSupportLaunchers();

}
