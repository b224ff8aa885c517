package com.obvalin.teatalk.utils;

import android.content.ContentUris;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Table, selection and arguments of a provider call: the table is the first path segment of the uri;
 * a second segment is a row id, which becomes "_id=?" with the id as the first argument, joined with AND
 * to a given selection.
 */
public class SqlArguments {
	public final String table;
	public final String where;
	public final String[] args;

	public SqlArguments(Uri url, String where, String[] args) {
		this.table = url.getPathSegments().get(0);
		if (url.getPathSegments().size() == 1) {
			this.where = where;
			this.args = args;
		} else {
			this.where = TextUtils.isEmpty(where) ? "_id=?" : "_id=? AND (" + where + ")";
			this.args = new String[args == null ? 1 : args.length + 1];
			this.args[0] = String.valueOf(ContentUris.parseId(url));
			if (args != null) {
				System.arraycopy(args, 0, this.args, 1, args.length);
			}
		}
	}

	public SqlArguments(Uri url) {
		table = url.getPathSegments().get(0);
		where = null;
		args = null;
	}
}
