/*
 * Creates the SQLite schema behind PFDatabaseContract: seven tables plus the effectFullInfo view,
 * in the database file pfDB_2 at version 1. Foreign keys are switched on each time a writable
 * connection opens, and the cascading deletes from effectInfo and effectPrompt depend on that.
 */
package com.dalnoro.android.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PFSQLiteOpenHelper extends SQLiteOpenHelper
{
	private static int DATABASE_VER = 1;
	/**
	 * Changing this name makes the helper open a different file and leaves data in the old one
	 * untouched.
	 */
	private static final String DATABASE_NAME = "pfDB_2";
	Context _context;

	public PFSQLiteOpenHelper(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VER);
		_context = context;
	}

	/**
	 * SQLite keeps foreign key enforcement off for each new connection by default, so it is
	 * enabled on every open; read-only connections are skipped, since they cannot delete rows and
	 * so never trigger the cascades.
	 */
	@Override
	public void onOpen(SQLiteDatabase db)
	{
		super.onOpen(db);
		if (!db.isReadOnly())
		{
			db.execSQL("PRAGMA foreign_keys=ON");
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL("CREATE TABLE category ( _id INTEGER primary key autoincrement, name TEXT,count integer,lastUpdate integer,sortID integer,key TEXT unique)"); // create
																																						// category
																																						// table

		db.execSQL("CREATE TABLE effect ( _id INTEGER primary key autoincrement, creationDate integer,iconPath text,key text unique,labels text,lastUpdate integer,rating integer,tags text,shortDesc text,title TEXT)");

		db.execSQL("CREATE TABLE effectUserInfo ( _id INTEGER primary key autoincrement, key text unique,fav integer,visited integer,new integer)");

		db.execSQL("CREATE TABLE categoryEffect ( _id INTEGER primary key autoincrement, effectKey TEXT,categoryKey TEXT)");

		db.execSQL("CREATE TABLE effectInfo ( _id INTEGER primary key autoincrement, effectKey TEXT unique,description text,title text,labels text,previewPath TEXT)");

		db.execSQL("CREATE TABLE effectExample ( _id INTEGER primary key autoincrement, effectKey text, previewPath text,imagePath text,foreign key (effectKey) REFERENCES effectInfo(effectKey) ON DELETE CASCADE)");

		db.execSQL("CREATE TABLE effectPrompt ( _id INTEGER primary key autoincrement, effectKey text, key TEXT,required integer,title text,type text,description text,defaultValue text,cropRatio real,maxLength integer,foreign key (effectKey) REFERENCES effectInfo(effectKey) ON DELETE CASCADE unique (effectKey,key) )");

		db.execSQL("CREATE TABLE effectPromptValue ( _id INTEGER primary key autoincrement, effectPromptKey text, effectKey text, key text,title text,iconPath text,height integer,width integer,foreign key (effectKey,effectPromptKey) REFERENCES effectPrompt(effectKey,key) ON DELETE CASCADE)");

		// Effects without an effectUserInfo row still appear, with fav, visited and new null; the
		// column aliases match PFDatabaseContract.EffectFullInfo.
		db.execSQL("CREATE VIEW effectFullInfo AS " + " SELECT " + "effect._id as _id,"
				+ "effect.creationDate as creationDate,"
				+ "effect.iconPath as iconPath,"
				+ "effect.key as key,"
				+ "effect.labels as labels,"
				+ "effect.lastUpdate as lastUpdate,"
				+ "effect.rating as rating,"
				+ "effect.tags as tags,"
				+ "effect.title as title,"
				+ "effect.shortDesc as shortDesc,"
				+ "effectUserInfo.fav as fav,"
				+ "effectUserInfo.visited as visited,"
				+ "effectUserInfo.new as new" + " FROM effect LEFT JOIN effectUserInfo ON effect.key = effectUserInfo.key");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{

	}

}
