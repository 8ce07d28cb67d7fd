/*
 * Entry point that passes a new boot instance to the inherited main overload.
 */
package jp.dralefen.kagura.xml;

import jp.common.Simplex;

/**
 * xmlユニットの起動クラス
 */
public class boot extends Simplex
{

    public static void main(String args[])
    {

        main(new boot());
    }

}
