/*
 * Manages one folder of intermediate prompt files per effect, under "Intermediate/prompts" in the
 * app's files directory. pathForIntermediatePromptFile creates the effect folder and returns a
 * file path without creating the file. clearAllFilesExceptOfEffect removes every entry in the
 * prompts folder except the kept effect's folder.
 */
package com.dalnoro.android.data;

import com.dalnoro.android.PFApp;
import com.dalnoro.android.util.Util;
import com.dalnoro.android.util.exceptions.PFCantCreateFileException;

import java.io.File;

public class IntermediateImageStorage {
    /**
     * For name "mask", effect "e1" and extension "png", returns
     * "<files>/Intermediate/prompts/e1/mask.png". Throws if the effect folder cannot be created.
     */
    public String pathForIntermediatePromptFile(String name, String effectId, String extension) throws PFCantCreateFileException {
        String effectPath = intermediatePromptFilesFolderForEffect(effectId);
        File effectFolder = new File(effectPath);
        if (!effectFolder.exists()) {
            if (!effectFolder.mkdirs()) {
                throw new PFCantCreateFileException("Can't create folder " + effectFolder);
            }
        }

        return intermediatePromptFilesFolderForEffect(effectId) + "/" + name + "." + extension;
    }

    private String intermediatePromptFilesFolderForEffect(String effectId) {
        return intermediatePromptFilesFolder() + "/" + effectId;
    }

    public void clearAllFilesExceptOfEffect(String effectIdToPreserve) {
        File promptFolder = new File(intermediatePromptFilesFolder());
        if (promptFolder.isDirectory() && promptFolder.exists()) {
            String[] files = promptFolder.list();
            if (files != null) {
                for (String file : files) {
                    // Entries are matched by name against the effect id, and anything else is
                    // deleted recursively, including loose files.
                    if (!file.equals(effectIdToPreserve))
                        Util.deleteFilesRecursively(new File(promptFolder, file));
                }
            }
        }
    }

    private String intermediatePromptFilesFolder() {
        return PFApp.getApplication().getPFFilesDir() + "/Intermediate/prompts";
    }
}
