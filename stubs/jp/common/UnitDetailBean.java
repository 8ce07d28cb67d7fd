package jp.common;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * Stand-in for the unit host: the values of one unit, kept in one map.
 */
public class UnitDetailBean
{

    /** 値を保持する */
    private HashMap values = new HashMap();

    /** ユニットが通知する名前 */
    private LinkedList lstListener = new LinkedList();

    /** デーモンフラグ */
    private boolean blnDaemon = false;

    public void set(String strKey, Object value)
    {
        values.put(strKey, value);
    }

    public Object get(String strKey)
    {
        return values.get(strKey);
    }

    public void setString(String strKey, String strValue)
    {
        values.put(strKey, strValue);
    }

    public String getString(String strKey)
    {
        return (String) values.get(strKey);
    }

    public void addUnitListener(String strName)
    {
        lstListener.add(strName);
    }

    public void setDaemon(boolean blnFlag)
    {
        blnDaemon = blnFlag;
    }
}
