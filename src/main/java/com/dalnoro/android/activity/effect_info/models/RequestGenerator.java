/*
 * Builds a Request for an effect from the values the user entered. It walks the effect's prompts
 * in order and looks up each prompt's value by the prompt key. Image prompts need a CroppedImage,
 * which becomes a file param holding its URI string, and other prompts need a String. Any other
 * type aborts the whole build with InvalidParameterException.
 */
package com.dalnoro.android.activity.effect_info.models;

import com.dalnoro.android.data.model.CroppedImage;
import com.dalnoro.android.data.model.EffectInfo;
import com.dalnoro.android.data.model.EffectPrompt;
import com.dalnoro.android.data.model.Request;
import com.dalnoro.android.data.model.RequestParam;

import java.security.InvalidParameterException;
import java.util.HashMap;

public class RequestGenerator {

    public Request generate(EffectInfo effectInfo, HashMap<String, Object> values) {

        HashMap<String, RequestParam> params = new HashMap<String, RequestParam>();

        for (EffectPrompt prompt : effectInfo.getPrompts()) {

            // Keys in values that match no prompt are ignored, because only prompt keys are looked
            // up.
            Object value = values.get(prompt.getKey());

            // Prompts with no value, such as an unchecked PFCheckBox that reports null, add no
            // param at all.
            if (value == null) continue;

            RequestParam param;
            if (prompt.isImage()) {
                if (value instanceof CroppedImage) {
                    param = RequestParam.fileParam(((CroppedImage) value).getImgUri().toString());
                } else {
                    throw new InvalidParameterException();
                }
            } else {
                if (value instanceof String) {
                    param = RequestParam.stringParam((String) value);
                } else {
                    throw new InvalidParameterException();
                }
            }
            // Prompt keys are map keys, so if two prompts share a key, the later prompt's param
            // replaces the earlier one.
            params.put(prompt.getKey(), param);

        }
        return new Request(effectInfo.getKey(), params);
    }
}
