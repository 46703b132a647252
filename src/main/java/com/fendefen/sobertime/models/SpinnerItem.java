package com.fendefen.sobertime.models;

/**
 * A spinner entry: the label it shows and the value it stands for.
 */
public class SpinnerItem {
    public String label;
    public String value;

    public SpinnerItem(String label, String value) {
        this.label = label;
        this.value = value;
    }

    @Override
    public String toString() {
        return label;
    }
}
