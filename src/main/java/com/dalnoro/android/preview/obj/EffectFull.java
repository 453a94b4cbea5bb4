/*
 * Describes an effect with its id, key, texts, creation and update dates, labels, input prompts,
 * examples and an image map, and carries it across Android components as a Parcelable.
 * writeToParcel and the Parcel constructor must keep the same field order, and the nested prompt
 * and example lists are encoded through their own creators. Lookup helpers search the prompt list
 * for the first required image prompt or for a prompt by key, and a label check reports face
 * detection.
 */
package com.dalnoro.android.preview.obj;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class EffectFull  implements Parcelable {

    private int _id;
    private String _key;
    private String _title;
    private String _description;
    private Date _dIn;
    private Date _dUpdate;
    private List<String> _labels;
    private List<Prompt> _promptList;
    private List<Example> _exampleList;
    private HashMap<String, String> _imgMap;
    private String _previewPath;

    public EffectFull() {
    }

    public EffectFull(Parcel source) {
        _id = source.readInt();
        _key = source.readString();
        _title = source.readString();
        _description = source.readString();
        _dIn = new Date(source.readLong());
        // A stored 0 stands for no update date and is read back as null, which makes getDUpdate
        // fall back to the creation date.
        long dUpdate = source.readLong();
        _dUpdate = dUpdate != 0 ? new Date(dUpdate) : null;
        // Each list is created empty and then filled, since readList and readTypedList append into
        // an existing list.
        _labels = new ArrayList<String>();
        source.readList(_labels, getClass().getClassLoader());
        _promptList = new ArrayList<Prompt>();
        source.readTypedList(_promptList, Prompt.CREATOR);
        _exampleList = new ArrayList<Example>();
        source.readTypedList(_exampleList, Example.CREATOR);
        _imgMap = source.readHashMap(getClass().getClassLoader());
    }

    public List<Example> getExampleList() {
        return _exampleList;
    }

    public void setExampleList(List<Example> exampleList) {
        _exampleList = exampleList;
    }

    public Date getDIn() {
        return _dIn;
    }

    public void setDIn(Date din) {
        _dIn = din;
    }

    /**
     * Returns the creation date when no update date was set, so callers see a date whenever _dIn
     * is set.
     */
    public Date getDUpdate() {
        return _dUpdate != null ? _dUpdate : _dIn;
    }

    public void setDUpdate(Date dUpdate) {
        _dUpdate = dUpdate;
    }

    public List<String> getLabels() {
        return _labels;
    }

    public void setLabels(List<String> labels) {
        _labels = labels;
    }

    public int getId() {
        return _id;
    }

    public void setId(int id) {
        _id = id;
    }

    public List<Prompt> getPromptList() {
        return _promptList;
    }

    public void setPromptList(List<Prompt> promptList) {
        _promptList = promptList;
    }

    public String getTitle() {
        return _title;
    }

    public void setTitle(String title) {
        _title = title;
    }

    public HashMap<String, String> getImgMap() {
        return _imgMap;
    }

    public void setImgMap(HashMap<String, String> imgMap) {
        _imgMap = imgMap;
    }

    public String getKey() {
        return _key;
    }

    public void setKey(String key) {
        _key = key;
    }

    public String getDescription() {
        return _description;
    }

    public void setDescription(String description) {
        _description = description;
    }

    /**
     * Walks prompts in list order and returns the first that is both required and of type image,
     * skipping optional image prompts. Example: for [required text, optional image, required
     * image] the third is returned; a null list or no match gives null.
     */
    public Prompt getFirstImagePrompt() {
        if (_promptList != null) {
            for (Prompt prompt : _promptList) {
                if (prompt.isRequired() && prompt.isImage()) {
                    return prompt;
                }
            }
        }
        return null;
    }

    /**
     * Exact, case-sensitive match on each prompt's key; the first match wins if keys repeat, and
     * null comes back when nothing matches or the list is null.
     */
    public Prompt getPromptByName(String key) {
        if (_promptList != null) {
            for (Prompt prompt : _promptList) {
                if (prompt.getKey().equals(key)) {
                    return prompt;
                }
            }
        }
        return null;
    }

    /**
     * True only when the labels hold the exact string facedetect; a null labels list gives false.
     */
    public boolean isFaceDetection() {
        return isContainLabel("facedetect");
    }

    private boolean isContainLabel(String labelName) {
        return _labels != null && _labels.contains(labelName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(_id);
        parcel.writeString(_key);
        parcel.writeString(_title);
        parcel.writeString(_description);
        // _dIn is dereferenced without a check, so it must be set before parceling; a null update
        // date is written as 0.
        parcel.writeLong(_dIn.getTime());
        parcel.writeLong(_dUpdate != null ? _dUpdate.getTime() : 0);
        parcel.writeList(_labels);
        parcel.writeTypedList(_promptList);
        parcel.writeTypedList(_exampleList);
        parcel.writeMap(_imgMap);
    }

    public static final Parcelable.Creator<EffectFull> CREATOR = new Parcelable.Creator<EffectFull>() {
        public EffectFull createFromParcel(Parcel in) {
            return new EffectFull(in);
        }

        public EffectFull[] newArray(int size) {
            return new EffectFull[size];
        }
    };
}
