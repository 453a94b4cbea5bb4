/*
 * Builds a full EffectInfo from content-provider queries filtered by the effect key. It reads the
 * effect row first, then the effect's examples, then its prompts ordered by _id, and for each
 * prompt the values matching both the prompt key and the effect key. It returns null when the
 * first query gives no cursor or no row. A null cursor from any later query leaves that part
 * unfilled without failing. The activity calls it from background threads.
 */
package com.dalnoro.android.activity.effect_info;

import android.content.Context;
import android.database.Cursor;

import com.dalnoro.android.data.model.EffectExample;
import com.dalnoro.android.data.model.EffectInfo;
import com.dalnoro.android.data.model.EffectPrompt;
import com.dalnoro.android.data.model.EffectPromptValue;

public class EffectInfoLoader {
  public static EffectInfo effectInfoFromDb(Context context, String effectKey) {
    Cursor c = context.getContentResolver().query(EffectInfo.URI, EffectInfo.PROJECTION, "effectKey= ?", new String[]{effectKey}, null);
    if (c == null) {
      return null;
    }
    // An empty result leaves the cursor after the last row, which is how a missing effect is
    // detected.
    c.moveToFirst();

    if (c.isAfterLast()) {
      c.close();
      return null;
    }

    EffectInfo effectInfo = new EffectInfo(c);

    Cursor e = context.getContentResolver().query(EffectExample.URI, EffectExample.PROJECTION, "effectKey= ?", new String[]{effectKey}, null);
    if (e != null) {
      effectInfo.fillExamplesFromCursor(e);
      e.close();
    }

    // Ordering by _id keeps prompts in insertion order; the per-prompt value queries below rely on
    // the prompts already being filled.
    Cursor p = context.getContentResolver().query(EffectPrompt.URI, EffectPrompt.PROJECTION, "effectKey= ?", new String[]{effectKey}, "_id");
    if (p != null) {
      effectInfo.fillPromptsFromCursor(p);

      for (EffectPrompt effectPrompt : effectInfo.getPrompts()) {
        Cursor pp = context.getContentResolver().query(EffectPromptValue.URI, EffectPromptValue.PROJECTION, "effectPromptKey= ? AND effectKey= ?", new String[]{effectPrompt.getKey(), effectInfo.getKey()}, null);
        if (pp != null) {
          effectPrompt.fillValuesFromCursor(pp);
          pp.close();
        }

      }
      p.close();
    }
    c.close();

    return effectInfo;
  }
}
