package com.mm.buss.push;

/**
 * Remembers which list row opened a choice screen: its section and its index within it.
 */
public class IndexRecorder {
    private int mSection;
    private int mIndex;

    public IndexRecorder(int section, int index) {
        mSection = section;
        mIndex = index;
    }

    public void setSectionAndIndex(int section, int index) {
        mSection = section;
        mIndex = index;
    }

    public int getSection() {
        return mSection;
    }

    public int getIndex() {
        return mIndex;
    }
}
