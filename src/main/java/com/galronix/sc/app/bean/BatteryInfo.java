/*
 * Holds one labelled text and value pair with two boxed flags: whether the item leads on to a next
 * step, and whether it is in error.
 */
package com.galronix.sc.app.bean;

public class BatteryInfo {

    /**
     * Both constructors overwrite these default strings, even with null.
     */
    private String text = "标题";
    private String value = "内容";
    /**
     * Boxed, with no default, so getNext returns whatever the constructor was given, including
     * null.
     */
    private Boolean isNext;
    /**
     * Defaults to false for the three-argument constructor; the four-argument one may set it to
     * null.
     */
    private Boolean isError = false;

    public BatteryInfo(String text, String value, Boolean isNext) {
        this.text = text;
        this.value = value;
        this.isNext = isNext;
    }

    public BatteryInfo(String text, String value, Boolean isNext, Boolean isError) {
        this.text = text;
        this.value = value;
        this.isNext = isNext;
        this.isError = isError;
    }

    public Boolean getNext() {
        return isNext;
    }

    public void setNext(Boolean next) {
        isNext = next;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Boolean getError() {
        return isError;
    }

    public void setError(Boolean error) {
        isError = error;
    }
}
