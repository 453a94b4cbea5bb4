package com.dalnoro.android.data.db;

import android.net.Uri;

public class PFDatabaseContract
{
	/**
	 * Host part of every CONTENT_URI below; it must match the authority under which the provider
	 * is registered, or Android finds no provider for these URIs.
	 */
	public static final String AUTHORITY = "com.dalnoro.android.PFContentProvider";

	public static final String NO_NOTIFY_SEGMENT = "no_notify";

	public static final Uri noNotifyUri(Uri uri)
	{
		return uri.buildUpon().appendQueryParameter(NO_NOTIFY_SEGMENT, "YES").build();
	}

	// CATEGORY
	public static final class Category
	{
		/**
		 * The path segment of each CONTENT_URI equals the class's TABLE string, here category.
		 */
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/category");

		public static final String TABLE = "category";

		public static final String COLUMN_ID = "_id";
		public static final String COLUMN_NAME = "name";
		public static final String COLUMN_COUNT = "count";
		public static final String COLUMN_LAST_UPDATE = "lastUpdate";
		public static final String COLUMN_SORT_ID = "sortID";
		/**
		 * Declared unique in the table, so it identifies one category; categoryEffect.categoryKey
		 * holds this value.
		 */
		public static final String COLUMN_KEY = "key";
	}

	// EFFECT
	public static final class Effect
	{
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/effect");

		public static final String TABLE = "effect";

		public static final String COLUMN_ID = "_id";
		public static final String COLUMN_CREATION_DATE = "creationDate";
		public static final String COLUMN_ICON_PATH = "iconPath";
		/**
		 * Unique in the table; the effectFullInfo view joins effectUserInfo to effect on this
		 * column.
		 */
		public static final String COLUMN_KEY = "key";
		public static final String COLUMN_LABELS = "labels";
		public static final String COLUMN_LAST_UPDATE = "lastUpdate";
		public static final String COLUMN_RATING = "rating";
		public static final String COLUMN_TAGS = "tags";
		public static final String COLUMN_SDESC = "shortDesc";
		public static final String COLUMN_TITLE = "title";

	}

	// EFFECT USER INFO
	public static final class EffectUserInfo
	{
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/effectUserInfo");

		public static final String TABLE = "effectUserInfo";

		public static final String COLUMN_ID = "_id";
		/**
		 * This column is named key, not effectKey as in the other child tables, and is unique, so
		 * each effect has at most one user-info row.
		 */
		public static final String COLUMN_EFFECT_KEY = "key";
		public static final String COLUMN_FAV = "fav";
		public static final String COLUMN_VISITED = "visited";
		public static final String COLUMN_NEW = "new";
	}

	// EFFECT FULL INFO
	public static final class EffectFullInfo
	{
		/**
		 * Names a view, not a table: PFSQLiteOpenHelper.onCreate builds it as effect LEFT JOIN
		 * effectUserInfo on key, so fav, visited and new are null for an effect that has no
		 * user-info row.
		 */
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/effectFullInfo");

		public static final String TABLE = "effectFullInfo";

		public static final String COLUMN_ID = "_id";
		public static final String COLUMN_CREATION_DATE = "creationDate";
		public static final String COLUMN_ICON_PATH = "iconPath";
		public static final String COLUMN_KEY = "key";
		public static final String COLUMN_LABELS = "labels";
		public static final String COLUMN_LAST_UPDATE = "lastUpdate";
		public static final String COLUMN_RATING = "rating";
		public static final String COLUMN_TAGS = "tags";
		public static final String COLUMN_SDESC = "shortDesc";
		public static final String COLUMN_TITLE = "title";
		public static final String COLUMN_FAV = "fav";
		public static final String COLUMN_VISITED = "visited";
		public static final String COLUMN_NEW = "new";
	}

	// CATEGORY EFFECT
	public static final class CategoryEffect
	{
		/**
		 * Link table pairing effect keys with category keys; the schema puts no unique constraint
		 * on the pair, so the same link can be stored twice.
		 */
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/categoryEffect");

		public static final String TABLE = "categoryEffect";

		public static final String COLUMN_ID = "_id";
		public static final String COLUMN_CATEGORY_KEY = "categoryKey";
		public static final String COLUMN_EFFECT_KEY = "effectKey";
	}

	// EFFECT INFO
	public static final class EffectInfo
	{
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/effectInfo");

		public static final String TABLE = "effectInfo";

		public static final String COLUMN_ID = "_id";
		/**
		 * Unique, and the parent key that effectExample and effectPrompt reference with ON DELETE
		 * CASCADE, so deleting an effectInfo row also removes that effect's examples and prompts
		 * while foreign keys are enabled.
		 */
		public static final String COLUMN_EFFECT_KEY = "effectKey";
		public static final String COLUMN_DESCRIPTION = "description";
		public static final String COLUMN_TITLE = "title";
		public static final String COLUMN_LABELS = "labels";
		public static final String COLUMN_PREVIEW_PATH = "previewPath";

	}

	// EFFECT EXAMPLE
	public static final class EffectExample
	{
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/effectExample");

		public static final String TABLE = "effectExample";

		public static final String COLUMN_ID = "_id";
		public static final String COLUMN_EFFECT_KEY = "effectKey";
		public static final String COLUMN_PREVIEW_PATH = "previewPath";
		public static final String COLUMN_IMAGE_PATH = "imagePath";
	}

	// EFFECT PROMPT
	public static final class EffectPrompt
	{
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/effectPrompt");

		public static final String TABLE = "effectPrompt";

		public static final String COLUMN_ID = "_id";
		public static final String COLUMN_EFFECT_KEY = "effectKey";
		/**
		 * A prompt is identified by effectKey together with this key; that pair is what
		 * effectPromptValue's foreign key references.
		 */
		public static final String COLUMN_KEY = "key";
		public static final String COLUMN_REQUIRED = "required";
		public static final String COLUMN_TITLE = "title";
		public static final String COLUMN_TYPE = "type";
		public static final String COLUMN_DESCRIPTION = "description";
		public static final String COLUMN_DEFAULT_VALUE = "defaultValue";
		/**
		 * Stored as a real number, while required and maxLength are stored as integers.
		 */
		public static final String COLUMN_CROP_RATIO = "cropRatio";
		public static final String COLUMN_MAX_LENGTH = "maxLength";
	}

	// EFFECT PROMPT VALUE
	public static final class EffectPromptValue
	{
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/effectPromptValue");

		public static final String TABLE = "effectPromptValue";

		public static final String COLUMN_ID = "_id";
		/**
		 * Together with COLUMN_EFFECT_KEY it forms the foreign key to effectPrompt(effectKey,
		 * key), so values are deleted along with their prompt.
		 */
		public static final String COLUMN_EFFECT_PROMPT_KEY = "effectPromptKey";
		public static final String COLUMN_EFFECT_KEY = "effectKey";
		public static final String COLUMN_KEY = "key";
		public static final String COLUMN_TITLE = "title";
		public static final String COLUMN_ICON_PATH = "iconPath";
		public static final String COLUMN_HEIGHT = "height";
		public static final String COLUMN_WIDTH = "width";
	}

}
