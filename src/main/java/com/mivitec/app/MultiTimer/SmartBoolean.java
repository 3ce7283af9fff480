/*
 * A boolean that remembers its previous value: every setter copies the current value into mPrevVal
 * before writing. Example: new SmartBoolean(true) then setFalse gives value false and getPrevVal
 * true.
 */
package com.mivitec.app.MultiTimer;

public class SmartBoolean {
    private boolean mVal;
    private boolean mPrevVal;

    SmartBoolean(boolean b){
        mVal = b;
        mPrevVal = false;
    }

    public boolean value(){
        return mVal;
    }

    public void setTrue(){
        mPrevVal = mVal;
        mVal = true;
    }

    public void setFalse(){
        mPrevVal = mVal;
        mVal = false;
    }

    public boolean getPrevVal(){
        return mPrevVal;
    }

    public void setValue(boolean newVal){
        mPrevVal = mVal;
        mVal = newVal;
    }
}
