package com.bralazo.ssmanga;

import android.app.Application;

import cn.seldenex.searchmanga.a.MangaCacheManager;

import com.parse.Parse;

/**
 * Starts push (Parse, at the server that res/values names) and seeds the sites table.
 */
public class MangaApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		Parse.initialize(new Parse.Configuration.Builder(this)
				.applicationId(getString(R.string.parse_application_id))
				.server(getString(R.string.parse_server))
				.build());
		new MangaCacheManager(this).initSites();
	}
}
