/*
 * Keeps one key/value property file in memory. A load method reads the file's bytes, parses them
 * into mCurrProp and remembers the path, and setValue writes each change straight back to that
 * path. getValue returns "" in place of null for missing keys. Static helpers map language codes
 * to and from positions in a fixed table.
 */
package com.norlavex.manager.bean;

import com.norlavex.support.components.EglsBase;
import com.norlavex.support.utils.FileUtil;
import com.norlavex.support.utils.FormatUtil;

import java.io.File;
import java.util.HashMap;

public class AGMPropBase {
    /**
     * Positions 0 and 1 both hold zh_CN, so getLanguageIndexByStr("zh_CN") returns 0, while
     * getLanguageStrByIndex accepts only 1 to 11; for example, index 2 gives en_US.
     */
    private static String[] mLanguageArr = {
            "zh_CN",
            "zh_CN",
            "en_US",
            "zh_TW",
            "ko_KR",
            "ja_JP",
            "en_GB",
            "en_CA",
            "fr_FR",
            "de_DE",
            "it_IT",
            "fr_CA"
    };
    protected HashMap<String, String> mCurrProp = new HashMap<String, String>();
    protected String mFilePathString = null;

    /**
     * Null or empty names return before anything changes. Otherwise the path is updated even when
     * the read returns null, in which case the map keeps its earlier contents.
     */
    public void loadPropByName(String fileNameString) {
        if ((null == fileNameString) || fileNameString.equals(""))
            return;
        mFilePathString = EglsBase.externalFileDir + File.separator + fileNameString;
        byte []buffer = FileUtil.readByteFromFile(mFilePathString);

        if (null != buffer)
            FileUtil.loadPropData(buffer , mCurrProp);

    }

    public void loadPropByPath(String filePathString) {
        if ( (null == filePathString) || filePathString.equals(""))
            return;
        mFilePathString = filePathString;
        byte []buffer = FileUtil.readByteFromFile(mFilePathString);

        if (null != buffer)
            FileUtil.loadPropData(buffer , mCurrProp);
    }

    public String getValue(String key) {
        String value = "";
        // key must not be null, since equals is called on it. An empty key or a missing entry both
        // give "".
        if (null != mCurrProp &&  !key.equals("") )
            value =  mCurrProp.get(key);
        if(value == null)
            value = "";
        return value;
    }

    /**
     * Blank keys or values are ignored. Each accepted put rewrites the whole map to the most
     * recently loaded path.
     */
    public void setValue(String key ,String value ) {
        if (FormatUtil.isStringBlank(value) || FormatUtil.isStringBlank(key))
            return;
        mCurrProp.put(key ,value );
        FileUtil.savePropData(mFilePathString , mCurrProp);
    }

    public int getSize() {
        return (null != mCurrProp) ? mCurrProp.size() : 0;
    }

    public HashMap<String, String> getProp() {
        return mCurrProp;
    }

    public static int getLanguageIndexByStr(String languageStr) {
        for(int i = 0; i < mLanguageArr.length; i++) {
            if(mLanguageArr[i].equals(languageStr)){
                return i;
            }
        }
        return -1;
    }

    /**
     * Values outside 1 to 11 return "", so position 0 is never returned from here.
     */
    public static String getLanguageStrByIndex(int index) {
        if(index < 1 || index > 11) {
            return "";
        }
        return mLanguageArr[index];
    }
}
