/*
 * Maps a small integer language index to a Locale and applies that Locale to an app Resources
 * object. The single eagerly created instance is reached through getInstance, and setAppLocale
 * resolves the index with getLocalByLanguageIndex before writing the result into the resources
 * configuration.
 */
package com.obvalin.teatalk.manager;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.util.Locale;

/**
 * 多国语言类
 */
public class InternationalManager {

	/**
	 * Language indices accepted by getLocalByLanguageIndex; any other value makes it return null.
	 */
	public final static int INTERNATIONAL_INDEX_DEFAULT = 0;
	public final static int INTERNATIONAL_INDEX_ENGLISH = 1;
	public final static int INTERNATIONAL_INDEX_CHINA = 2;
	
	public static final String TAG = "InternationalManager";

	private static InternationalManager instance = new InternationalManager();
	private InternationalManager(){
		
	}
	
	public static InternationalManager getInstance(){
		return instance;
	}
	
	/**
	 * 设置应用语言
	 */
	private void setAppCurrentLanguage(Locale locale, Resources res) {
		Configuration config = res.getConfiguration();
		DisplayMetrics dm = res.getDisplayMetrics();
		// Changes the Configuration held by these Resources and pushes it back with
		// updateConfiguration, so later lookups through the same Resources use the new locale.
		config.locale = locale;
		res.updateConfiguration(config, dm);
		
	}
	/**
	 * 根据languageIndex获得语言的编码
	 */
	public String getLanguageCode(int languageIndex){
		return getLocalByLanguageIndex(languageIndex).getLanguage();
	}
	/**
	 * 根据languageIndex获得local
	 */
	public Locale getLocalByLanguageIndex(int languageIndex) {

		Locale defaultLocal = null;

		switch (languageIndex) {
		case InternationalManager.INTERNATIONAL_INDEX_CHINA:
			defaultLocal = Locale.CHINA;
			break;
		case InternationalManager.INTERNATIONAL_INDEX_ENGLISH:
			defaultLocal = Locale.ENGLISH;
			break;
		// Follows the device default language: a default language of zh picks Locale.CHINA, and
		// any other language, e.g. fr, falls back to Locale.ENGLISH.
		case InternationalManager.INTERNATIONAL_INDEX_DEFAULT:
			//中文
			if ((Locale.getDefault().getLanguage()).equals(Locale.CHINA
					.getLanguage())) {
				defaultLocal = Locale.CHINA;
			} 
			//英文
			else if((Locale.getDefault().getLanguage()).equals(Locale.ENGLISH.getLanguage())){
				defaultLocal = Locale.ENGLISH;
			}	
			//英文
			else {
				defaultLocal = Locale.ENGLISH;
			}
			break;
		}

		return defaultLocal;
	}

	/**
	 * 设置app语言
	 * 
	 */
	public Locale setAppLocale(Resources res ,int languageIndex){
		
		Locale locale = getLocalByLanguageIndex( languageIndex );
		
		setAppCurrentLanguage(locale,res);
		
		return locale;
	}
}
