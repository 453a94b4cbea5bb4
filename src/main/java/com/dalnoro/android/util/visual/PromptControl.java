/*
 * Holds a Prompt together with the PFControl shown for it. It is a plain mutable holder with no
 * checks, so either field can be null or replaced at any time.
 */
package com.dalnoro.android.util.visual;

import com.dalnoro.android.preview.obj.Prompt;

public class PromptControl {
    private Prompt _prompt;
    private PFControl _promptControl;



    public PromptControl(Prompt prompt, PFControl promptControl) {
        _prompt = prompt;
        _promptControl = promptControl;
    }

    public Prompt getPrompt() {
        return _prompt;
    }

    public void setPrompt(Prompt prompt) {
        _prompt = prompt;
    }

    public PFControl getPromptControl() {
        return _promptControl;
    }

    public void setPromptControl(PFControl promptControl) {
        _promptControl = promptControl;
    }



}
